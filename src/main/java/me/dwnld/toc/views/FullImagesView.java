/*
 * Shows articles as a divider-free ListView with one row per article, each with a title, a channel
 * line and an image whose height matches the list's width. initAdapter creates the inner adapter
 * over the article list, attaches it to the list and returns it. The adapter's getView fills one
 * row per article and styles the texts through the inherited headline and sub-headline setters.
 * setHeaderView forwards to the base class, and adds the header to the list itself only when just
 * the logo is shown.
 */
package me.dwnld.toc.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.dwnld.R;
import me.dwnld.adapters.toc.BaseTableOfContentAdapter;
import me.dwnld.core.models.Article;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.toc.TOCAdapter;

public class FullImagesView extends BaseTocView<ListView> {

    public FullImagesView(ListView contentView) {
        super(contentView);
    }

    /**
     * Binds a single-column adapter to the list and removes the dividers, so the image rows sit
     * edge to edge.
     */
    @Override
    public TOCAdapter initAdapter(FragmentTableOfContent fragment, ArrayList<Article> articles) {
        BaseTableOfContentAdapter adapter = new FullImagesLayoutAdapter(R.layout.full_image_list_item,
                articles, fragment, mainView);
        mainView.setAdapter(adapter);
        mainView.setDividerHeight(0);
        return adapter;
    }

    @Override
    public Type getType() {
        return Type.Header;
    }

    /**
     * The base class always receives the header first; in logo-only mode the header is also added
     * to the list so it scrolls with the rows.
     */
    @Override
    public void setHeaderView(View headerView, boolean withLogoOnly) {
        super.setHeaderView(headerView, withLogoOnly);
        if (withLogoOnly) {
            mainView.addHeaderView(headerView);
        }
    }

    public class FullImagesLayoutAdapter extends BaseTableOfContentAdapter {
        public FullImagesLayoutAdapter(int layoutResourceId, ArrayList<Article> data,
                                        FragmentTableOfContent fragment, AbsListView list) {
            super(fragment.getActivity(), layoutResourceId, data, fragment, list, false, new ArrayList<Article>());
        }

        /**
         * Holder pattern: the views are looked up once when a row is inflated, then reused through
         * the row's tag whenever ListView recycles that row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ItemHolder holder;

            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new ItemHolder();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder.tvTitle = (TextView) row.findViewById(R.id.tv_title);
                holder.tvChannel = (TextView) row.findViewById(R.id.tv_channel);
                holder.ivImage = (ImageView) row.findViewById(R.id.iv_issue_image);
                row.setTag(holder);
            } else {
                holder = (ItemHolder) row.getTag();
            }
            
            // The image height is set to the list's width on every bind, so a 1080 px wide list
            // gives a 1080 px tall image even in a recycled row.
            holder.ivImage.getLayoutParams().height = parent.getWidth();

            final Article articleModel = mData.get(position);

            holder.tvTitle.setText(articleModel.getTitle());
            setHeadlineParameters(holder.tvTitle);

            holder.tvChannel.setText(articleModel.getChannel());
            setSubHeadlineParameters(holder.tvChannel);

            // ImageLoader fills the recycled ImageView with this position's image.
            ImageLoader.getInstance().displayImage(articleModel.getImageUrl(), holder.ivImage);

            return row;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        class ItemHolder {
            TextView tvTitle;
            TextView tvChannel;
            ImageView ivImage;
        }

    }
}
