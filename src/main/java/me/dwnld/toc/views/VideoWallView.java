/*
 * Shows articles as a list of full-width image rows with a title and channel, on a light gray
 * background with no dividers. The list fades in once the adapter is attached. Taps go through one
 * list-level item click listener, which subtracts the header count and opens the article from the
 * same list. The view reports Type.Header and adds a header to the list only when toExcludeHeader
 * is true.
 */
package me.dwnld.toc.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.adapters.toc.BaseTableOfContentAdapter;
import me.dwnld.core.models.Article;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.toc.TOCAdapter;
import me.dwnld.utils.AnimationHelper;

public class VideoWallView extends BaseTocView<ListView> {

    public VideoWallView(ListView mainView) {
        super(mainView);
    }

    @Override
    public TOCAdapter initAdapter(final FragmentTableOfContent fragmentTOC, final ArrayList<Article> articles) {
        BaseTableOfContentAdapter mAdapter = new VideoWallAdapter(R.layout.video_wall_list_item, articles, fragmentTOC, mainView);
        mainView.setAdapter(mAdapter);
        // The position given here counts any header added through addHeaderView; the header rows
        // are taken off to index articles, and a tap on a header opens nothing.
        mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int index = position - mainView.getHeaderViewsCount();
                if (index >= 0) {
                    ((ActivityMain) fragmentTOC.getActivity()).startArticlesFragment(index, articles);
                }
            }
        });
        // A divider height of zero removes the separators, so image rows sit directly against each
        // other.
        mainView.setDividerHeight(0);
        mainView.setBackgroundColor(fragmentTOC.getResources().getColor(R.color.light_gray));
        // The fade starts after the adapter is set, so the rows are already bound when the list
        // appears.
        AnimationHelper.fadeIn(mainView);
        return mAdapter;
    }

    @Override
    public void setHeaderView(View header, boolean toExcludeHeader) {
        super.setHeaderView(header, toExcludeHeader);

        if (toExcludeHeader) {
            // With toExcludeHeader false nothing is added here, so getHeaderViewsCount stays 0 and
            // tap positions map directly to articles.
            mainView.addHeaderView(header);
        }
    }

    @Override
    public Type getType() {
        return Type.Header;
    }

    public class VideoWallAdapter extends BaseTableOfContentAdapter {

        /**
         * Holds the position given to the latest getView call; it is -1 until a row has been
         * bound.
         */
        private int lastPosition = -1;

        public VideoWallAdapter(int layoutResourceId, ArrayList<Article> data, FragmentTableOfContent fragmentTOC, AbsListView mainView) {
            super(fragmentTOC.getActivity(), layoutResourceId, data, fragmentTOC, mainView, false, new ArrayList<>());
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            ItemHolder holder;
            // A null row means nothing can be recycled, so the layout is inflated and its views
            // cached in a holder set as the tag.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new ItemHolder();

                row = inflater.inflate(layoutResourceId, parent, false);
                holder.tvTitle = (TextView) row.findViewById(R.id.tv_title);
                holder.tvChannel = (TextView) row.findViewById(R.id.tv_channel);
                holder.ivImage = (ImageView) row.findViewById(R.id.iv_image);

                row.setTag(holder);
            } else {
                holder = (ItemHolder) row.getTag();
            }

            // The image height equals the parent width, so a 1080 px list gives 1080 px tall
            // images; before layout the width is 0.
            holder.ivImage.getLayoutParams().height = parent.getWidth();

            Article item = mData.get(position);
            holder.tvTitle.setText(item.getTitle());
            setHeadlineParameters(holder.tvTitle);

            holder.tvChannel.setText(item.getChannel());
            setSubHeadlineParameters(holder.tvChannel);

            // loads the image
            ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.ivImage);

            lastPosition = position;
            return row;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        class ItemHolder {
            ImageView ivImage;
            TextView tvTitle, tvChannel;
        }
    }
}
