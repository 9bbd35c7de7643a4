/*
 * Lists articles as text-only rows of title and summary, both in the fragment's text colour, in a
 * ListView with thin dividers. It reports Type.Header. setHeaderView adds the header to the list
 * only when toExcludeHeader is true; otherwise only the base class sees it.
 */
package me.dwnld.toc.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.dwnld.R;
import me.dwnld.adapters.toc.BaseTableOfContentAdapter;
import me.dwnld.core.models.Article;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.toc.TOCAdapter;

public class TextOnlyView extends BaseTocView<ListView> {

    public TextOnlyView(ListView mainView) {
        super(mainView);
    }

    @Override
    public TOCAdapter initAdapter(FragmentTableOfContent fragmentTOC, ArrayList<Article> articles) {

        BaseTableOfContentAdapter mAdapter = new AdapterTableOfContentText(R.layout.item_toc_layout_text, articles, fragmentTOC, mainView, fragmentTOC.getFragmentTextColor());
        mainView.setAdapter(mAdapter);
        // The divider height is in pixels, so it stays 2 px on every screen density.
        mainView.setDividerHeight(2);
        return mAdapter;
    }

    @Override
    public void setHeaderView(View header, boolean toExcludeHeader) {
        super.setHeaderView(header, toExcludeHeader);

        // With toExcludeHeader false nothing is added to the list here, so the header appears only
        // where the base class places it.
        if (toExcludeHeader) {
            mainView.addHeaderView(header);
        }
    }

    @Override
    public Type getType() {
        return Type.Header;
    }

    public class AdapterTableOfContentText extends BaseTableOfContentAdapter {

        int textColor;

        public AdapterTableOfContentText(int layoutResourceId, ArrayList<Article> data, FragmentTableOfContent fragmentTOC, AbsListView mainView, int textColor) {
            super(fragmentTOC.getActivity(), layoutResourceId, data, fragmentTOC, mainView, false, new ArrayList<>());
            this.textColor = textColor;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            ItemHolder holder;
            // A null row means nothing can be recycled, so the layout is inflated and both text
            // views are cached in a holder set as the tag.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new ItemHolder();

                row = inflater.inflate(layoutResourceId, parent, false);
                holder.tvTitle = (TextView) row.findViewById(R.id.tv_title);
                holder.tvSummary = (TextView) row.findViewById(R.id.tv_summary);

                row.setTag(holder);
            } else {
                holder = (ItemHolder) row.getTag();
            }
            Article item = mData.get(position);

            holder.tvTitle.setText(item.getTitle());
            // The colour is set before setHeadlineParameters, so any colour that call applies
            // takes precedence.
            holder.tvTitle.setTextColor(textColor);
            setHeadlineParameters(holder.tvTitle);

            holder.tvSummary.setText(item.getSummary());
            setBodyParameters(holder.tvSummary);
            // Set after setBodyParameters, so this colour replaces any colour that call applies to
            // the summary.
            holder.tvSummary.setTextColor(textColor);

            return row;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        class ItemHolder {
            TextView tvTitle, tvSummary;
        }
    }


}
