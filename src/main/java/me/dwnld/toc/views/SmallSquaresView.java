/*
 * Groups articles into list rows holding several squares each and shows them in a parallax list.
 * The adapter counts rows rather than articles, and getView turns a row position into the index of
 * its first article by multiplying by the per-row count. Each slot is then filled, or hidden when
 * it falls past the end of the list or its entry is null. Taps add the inherited
 * topThreeArticlesOffset to the slot index so the article screen opens at the matching place in
 * allArticles.
 */
package me.dwnld.toc.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.adapters.toc.BaseTableOfContentAdapter;
import me.dwnld.core.models.Article;
import me.dwnld.fragments.FragmentTableOfContent;

/**
 * Parallax list whose rows hold two article squares on phones and three on tablets. The rows are
 * filled from articlesWithoutFirstThree, while taps open into allArticles.
 */
public class SmallSquaresView extends BaseTocView<ParallaxListView> {

    public SmallSquaresView(ParallaxListView mainView) {
        super(mainView);
    }

    /**
     * Takes two lists. The adapter pages through articlesWithoutFirstThree and hands allArticles to the
     * article screen.
     */
    public BaseTableOfContentAdapter initAdapter(FragmentTableOfContent fragmentTOC, ArrayList<Article> articlesWithoutFirstThree, ArrayList<Article> allArticles) {
        // The per-row count is fixed when the adapter is built from R.bool.isTablet, so rows are
        // only re-split by building a new adapter.
        BaseTableOfContentAdapter mAdapter = new AdapterTableOfContentGrid(R.layout.item_toc_layout_grid, articlesWithoutFirstThree, fragmentTOC, mainView, allArticles, fragmentTOC.getFragmentTextColor());
        mainView.setAdapter(mAdapter);
        return mAdapter;
    }

    @Override
    public void setHeaderView(View header, boolean toExcludeHeader) {
        super.setHeaderView(header, toExcludeHeader);

        // When toExcludeHeader is true the header scrolls as an ordinary list header; otherwise it
        // moves with the parallax effect.
        if (toExcludeHeader) {
            mainView.addHeaderView(header);
        } else {
            mainView.addParallaxedHeaderView(header);
        }
    }

    @Override
    public Type getType() {
        return Type.ParallaxHeader;
    }

    public class AdapterTableOfContentGrid extends BaseTableOfContentAdapter {

        private boolean isTablet;
        private int textColor;

        public AdapterTableOfContentGrid(int layoutResourceId, ArrayList<Article> data, FragmentTableOfContent fragmentTOC, AbsListView mainView, ArrayList<Article> allArticles, int textColor) {
            super(fragmentTOC.getActivity(), layoutResourceId, data, fragmentTOC, mainView, true, allArticles);
            // Read once here; getView and getCount both rely on this flag for the per-row count of
            // three or two.
            isTablet = fragmentTOC.getActivity().getResources().getBoolean(R.bool.isTablet);
            this.textColor = textColor;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            // Each image height is this fraction of the list width: a 1080 px list gives
            // (int)(1080 * .33) = 356 px on tablets and 540 px on phones.
            double heightRatio;
            if (isTablet)
                heightRatio = .33;
            else
                heightRatio = .5;
            // Index in mData of the row's first slot: phone row 3 covers articles 6 and 7, tablet
            // row 3 covers 9, 10 and 11.
            final int rowOffset = position * (isTablet ? 3 : 2);
            ItemHolder holder;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new ItemHolder();

                row = inflater.inflate(layoutResourceId, parent, false);

                holder.root1 = row.findViewById(R.id.ll_root1);
                holder.tvName1 = (TextView) row.findViewById(R.id.tv_title1);
                holder.ivImage1 = (ImageView) row.findViewById(R.id.iv_image1);

                holder.root2 = row.findViewById(R.id.ll_root2);
                holder.tvName2 = (TextView) row.findViewById(R.id.tv_title2);
                holder.ivImage2 = (ImageView) row.findViewById(R.id.iv_image2);

                // The third slot's views are looked up only on tablets; on phones they stay null
                // and are never touched, because later code checks isTablet first.
                if (isTablet) {
                    holder.root3 = row.findViewById(R.id.ll_root3);
                    holder.tvName3 = (TextView) row.findViewById(R.id.tv_title3);
                    holder.ivImage3 = (ImageView) row.findViewById(R.id.iv_image3);
                }

                row.setTag(holder);
            } else {
                holder = (ItemHolder) row.getTag();
            }

            // getCount never yields a row whose first index is past the end, so this get stays in
            // range: 5 articles on a phone give rows at 0, 2 and 4. A null entry hides the slot
            // but keeps its space.
            Article item = mData.get(rowOffset);
            if (item == null) {
                holder.root1.setVisibility(View.INVISIBLE);
            } else {
                // If the inflated layout has no tv_title1, the row is returned without filling any
                // slot.
                if (holder.tvName1 != null) {
                    holder.root1.setVisibility(View.VISIBLE);
                    holder.tvName1.setText(item.getTitle());
                    holder.tvName1.setTextColor(textColor);
                    setHeadlineParameters(holder.tvName1);

                    holder.ivImage1.getLayoutParams().height = (int) (parent.getWidth() * heightRatio);

                    ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.ivImage1);

                    // The tap index is the slot's index in mData plus topThreeArticlesOffset,
                    // which moves it into allArticles; with an offset of k, slot 6 opens article 6
                    // + k.
                    holder.root1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ActivityMain) getContext()).startArticlesFragment(rowOffset + topThreeArticlesOffset, allArticles);
                        }
                    });
                } else {
                    return row;
                }
            }

            // On the last row the second slot may lie past the end: with 5 articles on a phone,
            // row 2 starts at 4, get(5) throws IndexOutOfBoundsException and the catch hides the
            // slot.
            try {
                item = mData.get(rowOffset + 1);
                if (item == null) {
                    holder.root2.setVisibility(View.INVISIBLE);
                } else {
                    holder.root2.setVisibility(View.VISIBLE);
                    holder.tvName2.setText(item.getTitle());
                    holder.tvName2.setTextColor(textColor);
                    setHeadlineParameters(holder.tvName2);

                    holder.ivImage2.getLayoutParams().height = (int) (parent.getWidth() * heightRatio);

                    ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.ivImage2);

                    holder.root2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ActivityMain) getContext()).startArticlesFragment(rowOffset + 1 + topThreeArticlesOffset, allArticles);
                        }
                    });
                }
            } catch (Exception e) {
                // Hiding the slot here also keeps a recycled row from showing the previous article
                // in the empty slot.
                holder.root2.setVisibility(View.INVISIBLE);
            }

            if (isTablet) {
                try {
                    // With 7 articles on a tablet, row 2 starts at 6, so the second slot's get(7)
                    // throws and this get(8) throws too, hiding both slots.
                    item = mData.get(rowOffset + 2);
                    if (item == null) {
                        holder.root3.setVisibility(View.INVISIBLE);
                    } else {
                        holder.root3.setVisibility(View.VISIBLE);
                        holder.tvName3.setText(item.getTitle());
                        holder.tvName3.setTextColor(textColor);
                        setHeadlineParameters(holder.tvName3);
                        holder.ivImage3.getLayoutParams().height = (int) (parent.getWidth() * heightRatio);

                        ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.ivImage3);


                        holder.root3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivityMain) getContext()).startArticlesFragment(rowOffset + 2 + topThreeArticlesOffset, allArticles);
                            }
                        });
                    }
                } catch (Exception e) {
                    holder.root3.setVisibility(View.INVISIBLE);
                }
            }
            return row;
        }

        @Override
        public int getCount() {
            // Rounds the row count up: 7 articles on a tablet give 7 / 3 = 2 plus 1 = 3 rows, 6
            // give exactly 2, and an empty list gives 0.
            int lastLine = 1;
            if (mData.size() % (isTablet ? 3 : 2) == 0)
                lastLine = 0;
            return mData.size() / (isTablet ? 3 : 2) + lastLine;
        }

        class ItemHolder {

            View root1, root2, root3;
            ImageView ivImage1, ivImage2, ivImage3;
            TextView tvName1, tvName2, tvName3;
        }
    }
}
