/*
 * Displays articles as a staggered grid of cards, with an optional header row above them.
 * initAdapter builds the nested card adapter over the article list and attaches it to the grid,
 * and setHeaderView later slips a header in by briefly detaching that adapter. Each card's getView
 * reuses a cached holder of child views and binds title, channel, summary, colours and a picture
 * whose height follows the grid's width. Tapping a card hands its position and the adapter's whole
 * article list to ActivityMain.
 */
package me.dwnld.toc.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.adapters.toc.AdapterTableOfContentSocial;
import me.dwnld.adapters.toc.BaseTableOfContentAdapter;
import me.dwnld.core.models.Article;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.toc.TOCAdapter;

public class WaterFallListView extends BaseTocView<StaggeredGridView> {
    public WaterFallListView(StaggeredGridView mainView) {
        super(mainView);
    }

    /**
     * Creates the card adapter from the item_water_fall layout and the fragment's background and
     * text colours, attaches it to the grid, and returns the same instance so the caller can drive
     * it as a TOCAdapter.
     */
    @Override
    public TOCAdapter initAdapter(FragmentTableOfContent fragment, ArrayList<Article> articles) {
        BaseTableOfContentAdapter adapter = new AdapterTableOfContentWaterFall(R.layout.item_water_fall, articles,
                fragment, mainView, fragment.getBackGroundColor(), fragment.getFragmentTextColor());
        mainView.setAdapter(adapter);
        return adapter;
    }

    @Override
    public Type getType() {
        return Type.ParallaxHeader;
    }

    /**
     * The base class handles the header first; then the current adapter, possibly null, is removed
     * and the same instance re-attached once the header is added, so its data stays as it was.
     */
    @Override
    public void setHeaderView(View headerView, boolean isBranded) {
        super.setHeaderView(headerView, isBranded);

        // The header can only be added while no adapter is attached
        final ListAdapter adapter = mainView.getAdapter();
        mainView.setAdapter(null);
        mainView.addHeaderView(headerView);
        mainView.setAdapter(adapter);
    }

    /**
     * Binds one article per grid cell and keeps the two colours it was built with for every cell
     * it draws.
     */
    public static class AdapterTableOfContentWaterFall extends BaseTableOfContentAdapter {
        int backGroundColor;
        int textColor;

        /**
         * The fragment's activity becomes the adapter's context, which the click handler in
         * getView later casts to ActivityMain.
         */
        public AdapterTableOfContentWaterFall(int layoutResourceId, ArrayList<Article> data,
                                              FragmentTableOfContent fragment,
                                              AbsListView mainView, int backGroundColor, int textColor) {
            super(fragment.getActivity(), layoutResourceId, data, fragment, mainView, false, new ArrayList<Article>());
            this.backGroundColor = backGroundColor;
            this.textColor = textColor;
        }

        /**
         * A new row is inflated and its child views cached in a fresh holder; a reused row keeps
         * its holder, so findViewById runs once per inflated row.
         */
        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            ItemHolder holder;
            // Rows recycled from the social layout carry a different holder and must be re-inflated
            if (row == null || row.getTag().getClass().getCanonicalName().
                    contains(AdapterTableOfContentSocial.ItemHolder.class.getCanonicalName())) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new ItemHolder();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder.root = row.findViewById(R.id.ll_root);
                holder.tvName = (TextView) row.findViewById(R.id.tv_title);
                holder.tvChannel = (TextView) row.findViewById(R.id.tv_channel);
                holder.tvSummary = (TextView) row.findViewById(R.id.tv_summary);
                holder.ivImage = (ImageView) row.findViewById(R.id.iv_image);

                row.setTag(holder);
            } else {
                holder = (ItemHolder) row.getTag();
            }

            // Every field is rebound on each call because a reused row still shows the previous
            // article's text, colours and image.
            final Article item = mData.get(position);
            holder.root.setBackgroundColor(backGroundColor);
            holder.tvName.setText(item.getTitle());
            holder.tvName.setTextColor(textColor);
            holder.tvSummary.setText(item.getSummary());
            setBodyParameters(holder.tvSummary);
            holder.tvChannel.setText(item.getChannel());

            // The image is half as tall as the grid is wide, in pixels: a 1080 px wide grid gives
            // a 540 px tall image in every cell.
            holder.ivImage.getLayoutParams().height = parent.getWidth() / 2;
            ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.ivImage);
            // A new listener replaces the one left on a reused row, so a tap reports this row's
            // position; the context must be an ActivityMain or the cast throws ClassCastException.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityMain) getContext()).startArticlesFragment(position, mData);
                }
            });
            return row;
        }

        /**
         * Counts only the articles in mData; the header added in setHeaderView is left to the
         * grid.
         */
        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * Caches the views found in one inflated row so reused rows can be rebound without
         * searching again.
         */
        static class ItemHolder {
            View root;
            TextView tvName;
            TextView tvChannel;
            TextView tvSummary;
            ImageView ivImage;
        }
    }
}
