/*
 * Lays out articles as a grid of cells, each with a title and an image whose height is half the
 * grid width. GridAdapter recycles cells through a holder kept in the row tag and shows a gray
 * placeholder while the image loader fetches the picture. A tap on a cell opens the article screen
 * at that cell's position in the same list the grid shows. The view reports Type.Simple and does
 * not override header handling.
 */
package me.dwnld.toc.views;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.adapters.toc.BaseTableOfContentAdapter;
import me.dwnld.core.models.Article;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.toc.TOCAdapter;

public class SmallImageSquaresView extends BaseTocView<GridView> {

    public SmallImageSquaresView(GridView mainView) {
        super(mainView);
    }

    @Override
    public TOCAdapter initAdapter(FragmentTableOfContent fragmentTOC, ArrayList<Article> articles) {
        BaseTableOfContentAdapter mAdapter = new GridAdapter(R.layout.item_toc_layout_sis_grid, articles, fragmentTOC, mainView);
        mainView.setAdapter(mAdapter);
        return mAdapter;
    }

    @Override
    public Type getType() {
        return Type.Simple;
    }

    public class GridAdapter extends BaseTableOfContentAdapter {


        public GridAdapter(int layoutResourceId, ArrayList<Article> data, FragmentTableOfContent fragmentTOC, AbsListView mainView) {
            // Passes false and a fresh empty list to the base adapter, as the other non-parallax
            // views do.
            super(fragmentTOC.getActivity(), layoutResourceId, data, fragmentTOC, mainView, false, new ArrayList<>());

        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            final ItemHolder holder;
            // A null row means nothing can be recycled, so the cell is inflated and its views
            // cached in a holder set as the tag.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new ItemHolder();

                row = inflater.inflate(layoutResourceId, parent, false);
                holder.root = row.findViewById(R.id.ll_root);
                holder.tvName = (TextView) row.findViewById(R.id.tv_title);
                holder.ivImage = (ImageView) row.findViewById(R.id.iv_image);

                row.setTag(holder);
            } else {
                holder = (ItemHolder) row.getTag();
            }
            Article item = mData.get(position);

            holder.tvName.setText(item.getTitle());
            setHeadlineParameters(holder.tvName);

            // Only the height is set, at half the parent width: a 720 px grid gives 360 px tall
            // images.
            holder.ivImage.getLayoutParams().height = parent.getWidth() / 2;
            // A gray placeholder is shown first so a recycled cell does not keep the previous
            // article's picture while the new one loads.
            holder.ivImage.setImageDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.gray)));
            ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.ivImage);

            // The listener is set again on every call so it captures this call's position; the
            // context cast throws ClassCastException unless the context is an ActivityMain.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActivityMain) getContext()).startArticlesFragment(position, mData);
                }
            });
            return row;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        class ItemHolder {
            View root;
            ImageView ivImage;
            TextView tvName;
        }
    }


}
