/*
 * Lays out articles in a parallax list whose rows alternate between two kinds, packing three
 * articles into each pair of rows on phones (2 then 1) and five on tablets (3 then 2). initAdapter
 * builds AdapterMixedGrid from the list to lay out, plus a full list that is handed on when a cell
 * is tapped, binds it to the parallax list and returns it. setHeaderView chooses between a plain
 * header and a parallaxed one. The adapter works out the row count from the list size and maps
 * each row position to article offsets. It fills two or three cells per row and hides any cell
 * whose article lies past the end.
 */
package me.dwnld.toc.views;

import android.graphics.Color;
import android.util.TypedValue;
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
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.utils.TextSizeCalculator;

public class MixedGridView extends BaseTocView<ParallaxListView> {

    public MixedGridView(ParallaxListView mainView) {
        super(mainView);
    }

    /**
     * Builds the grid adapter with the fragment's text and background colours and sets it on the
     * parallax list before returning it. The second list is what tapped cells pass on to the
     * article pager.
     */
    public BaseTableOfContentAdapter initAdapter(FragmentTableOfContent fragment,
                                        ArrayList<Article> articlesWithoutFirstThree, ArrayList<Article> allArticles) {
        BaseTableOfContentAdapter tocAdapter =
                new AdapterMixedGrid(articlesWithoutFirstThree, fragment, mainView, allArticles,
                        fragment.getFragmentTextColor(), fragment.getBackGroundColor());
        mainView.setAdapter(tocAdapter);

        return tocAdapter;
    }

    /**
     * The base class always gets the header first. A logo-only header is added as a plain list
     * header, and any other header scrolls with the parallax effect.
     */
    @Override
    public void setHeaderView(View headerView, boolean withLogoOnly) {
        super.setHeaderView(headerView, withLogoOnly);
        if (withLogoOnly) {
            mainView.addHeaderView(headerView);
        } else {
            mainView.addParallaxedHeaderView(headerView);
        }
    }

    @Override
    public Type getType() {
        return Type.ParallaxHeader;
    }

    /**
     * Each list row holds several articles, so list positions differ from article indices;
     * getCount and getView must use the same grouping for them to agree.
     */
    public class AdapterMixedGrid extends BaseTableOfContentAdapter {
        /**
         * Read once from the isTablet boolean resource. It picks the group size (5 or 3), the row
         * layouts and the image height ratio.
         */
        boolean isTablet;
        /**
         * Title colour and cell background from the fragment, applied to every cell that gets
         * filled.
         */
        private int textColor;
        private int backGroundColor;

        public AdapterMixedGrid(ArrayList<Article> data, FragmentTableOfContent fragment, AbsListView list,
                                ArrayList<Article> allArticles, int textColor, int backGroundColor) {
            // getView chooses its layouts by row type and never reads the layout id, so -1 is
            // passed for it.
            super(fragment.getActivity(), -1, data, fragment, list, true, allArticles);
            this.backGroundColor = backGroundColor;
            this.textColor = textColor;
            isTablet = fragment.getActivity().getResources().getBoolean(R.bool.isTablet);
        }

        /**
         * Two rows for each full group, plus one or two rows for the leftover articles.
         */
        @Override
        public int getCount() {
            // Articles left over after the full groups: groups hold 3 on phones (2 in the first
            // row, 1 in the second) and 5 on tablets (3, then 2).
            int elementsRest = mData.size() % (isTablet ? 5 : 3);
            int elementsRestCount = 0;

            // A remainder larger than the first row's capacity spills into a second row. Tablet
            // with 9 articles: 9 % 5 = 4 > 3, giving 2 extra rows; a smaller nonzero remainder
            // needs only one.
            if (elementsRest > (isTablet ? 3 : 2)) {
                elementsRestCount = 2;
            } else if (elementsRest > 0) {
                elementsRestCount = 1;
            }

            // Phone with 7 articles: 7 / 3 = 2 groups give 4 rows, and remainder 1 adds 1, so 5
            // rows in all. An empty list gives 0.
            return (mData.size() / (isTablet ? 5 : 3)) * 2 + elementsRestCount;
        }

        private static final int TYPE_TWO = 0;
        private static final int TYPE_THREE = 1;

        /**
         * Keeping the two row layouts in separate recycling pools means ListView hands getView a
         * convertView of the matching type, which the holder casts below rely on.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Even positions are the first row of a group and odd positions the second. This must
         * match the offsets computed in getView.
         */
        @Override
        public int getItemViewType(int position) {
            return position % 2 == 0 ? TYPE_THREE : TYPE_TWO;
        }

        /**
         * Row positions are turned into article offsets. Each cell is then filled from mData,
         * hidden when no article exists for it, and wired to open the pager at that article's
         * index.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Image height as a share of the list width: half on phones and about a third on
            // tablets. For a 1080 px wide phone list the images are 540 px tall.
            double heightRatio = isTablet ? 0.33 : 0.5;
            // Index of the group's first article. Two rows make one group, so phone row 3 maps to
            // (3 / 2) * 3 = 3.
            final int offsetForItem = (position / 2) * (isTablet ? 5 : 3);
            // The second row starts after the first row's cells; for that phone row, 3 + 2 = 5.
            final int offsetForSecondRow = offsetForItem + (isTablet ? 3 : 2);

            switch (getItemViewType(position)) {
                case TYPE_TWO: {
                    ItemHolderTwo holderTwo;
                    if (row == null) {
                        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                        holderTwo = new ItemHolderTwo();

                        // Phones inflate a one-cell card for this row and tablets a two-cell
                        // layout; the second-cell views are looked up only on tablets.
                        if (isTablet) {
                            row = inflater.inflate(R.layout.item_toc_mixed_grid_two, parent, false);
                        } else {
                            row = inflater.inflate(R.layout.item_card_toc_layout, parent, false);
                        }

                        holderTwo.root1 = row.findViewById(R.id.ll_root1);
                        holderTwo.tvName1 = (TextView) row.findViewById(R.id.tv_title1);
                        holderTwo.tvChannel1 = (TextView) row.findViewById(R.id.tv_channel1);
                        holderTwo.tvSummary1 = (TextView) row.findViewById(R.id.tv_summary1);
                        holderTwo.ivImage1 = (ImageView) row.findViewById(R.id.iv_image1);


                        if ( isTablet ) {

                            holderTwo.root2 = row.findViewById(R.id.ll_root2);
                            holderTwo.tvName2 = (TextView) row.findViewById(R.id.tv_title2);
                            holderTwo.tvChannel2 = (TextView) row.findViewById(R.id.tv_channel2);
                            holderTwo.tvSummary2 = (TextView) row.findViewById(R.id.tv_summary2);
                            holderTwo.ivImage2 = (ImageView) row.findViewById(R.id.iv_image2);
                        }

                        row.setTag(holderTwo);
                    } else {
                        holderTwo = (ItemHolderTwo) row.getTag();
                    }

                    // When the list is too short for this row's article, the cell is made
                    // INVISIBLE. It keeps its space in the layout rather than collapsing.
                    if (mData.size() <= offsetForSecondRow) {
                        holderTwo.root1.setVisibility(View.INVISIBLE);
                    } else {

                        Article articleTwo1 = mData.get(offsetForSecondRow);

                        // If the inflated layout has no title view, the row is returned unfilled,
                        // which also skips the second tablet cell.
                        if (holderTwo.tvName1 == null) {
                            return row;
                        }


                        // Visibility and background are reset on each bind because a recycled row
                        // may have been hidden for an earlier position.
                        holderTwo.root1.setVisibility(View.VISIBLE);
                        holderTwo.root1.setBackgroundColor(backGroundColor);


                        holderTwo.tvName1.setText(articleTwo1.getTitle());
                        holderTwo.tvName1.setTextColor(textColor);
                        setHeadlineParameters(holderTwo.tvName1);


                        holderTwo.tvSummary1.setText(articleTwo1.getSummary());
                        setBodyParameters(holderTwo.tvSummary1);


                        // The channel line takes its typeface, size and colour from the shared
                        // style info, unlike the title and background, which use the fragment's
                        // colours.
                        holderTwo.tvChannel1.setText(articleTwo1.getChannel());
                        holderTwo.tvChannel1.setTypeface(subHeadlineTypeFace);
                        holderTwo.tvChannel1.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));
                        holderTwo.tvChannel1.setTextColor(Color.parseColor("#" +
                                Gateway.content().styleInfoGet().getAppColors().getCategoryLabel()));


                        // The height is set before loading, so ImageLoader fills a cell sized from
                        // the list width.
                        holderTwo.ivImage1.getLayoutParams().height = (int) (parent.getWidth() * heightRatio);
                        ImageLoader.getInstance().displayImage(articleTwo1.getImageUrl(), holderTwo.ivImage1);


                        // A fresh listener is attached on each bind so a recycled row opens its
                        // current article. The index is shifted by topThreeArticlesOffset, and the
                        // pager receives a new copy of allArticles.
                        holderTwo.root1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ActivityMain) getContext()).startArticlesFragment(topThreeArticlesOffset + offsetForSecondRow,
                                        new ArrayList<>(allArticles));
                            }
                        });
                    }

                    // Only tablet second rows have a second cell, at offsetForSecondRow + 1.
                    if (isTablet) {

                        // Reading past the end of mData throws. The catch turns that, or any other
                        // exception raised while filling, into an invisible cell. Tablet with 9
                        // articles: row 3 reads index 8, then 9, which throws.
                        try {
                            Article articleTwo2 = mData.get(offsetForSecondRow + 1);

                            // A null entry hides the cell. Returning here is harmless because this
                            // is the last cell of the row.
                            if (articleTwo2 == null) {
                                holderTwo.root2.setVisibility(View.INVISIBLE);
                                return row;
                            }

                            holderTwo.root2.setVisibility(View.VISIBLE);
                            holderTwo.root2.setBackgroundColor(backGroundColor);


                            holderTwo.tvName2.setText(articleTwo2.getTitle());
                            holderTwo.tvName2.setTextColor(textColor);
                            setHeadlineParameters(holderTwo.tvName2);


                            holderTwo.tvSummary2.setText(articleTwo2.getSummary());
                            setBodyParameters(holderTwo.tvSummary2);

                            holderTwo.tvChannel2.setText(articleTwo2.getChannel());
                            holderTwo.tvChannel2.setTypeface(subHeadlineTypeFace);
                            holderTwo.tvChannel2.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                    TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));
                            holderTwo.tvChannel2.setTextColor(Color.parseColor("#" +
                                    Gateway.content().styleInfoGet().getAppColors().getCategoryLabel()));


                            holderTwo.ivImage2.getLayoutParams().height = (int) (parent.getWidth() * heightRatio);
                            ImageLoader.getInstance().displayImage(articleTwo2.getImageUrl(), holderTwo.ivImage2);


                            holderTwo.root2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((ActivityMain) getContext()).startArticlesFragment(topThreeArticlesOffset + offsetForSecondRow + 1,
                                            new ArrayList<>(allArticles));
                                }
                            });
                        } catch (Exception e) {
                            // Also hides a cell that may have been shown for an earlier position
                            // of this recycled row.
                            holderTwo.root2.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }

                case TYPE_THREE: {
                    ItemHolderThree holder;

                    if (row == null) {
                        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                        holder = new ItemHolderThree();

                        // Phones reuse the two-cell layout for this row, and tablets inflate the
                        // three-cell one.
                        if (isTablet) {
                            row = inflater.inflate(R.layout.item_toc_mixed_grid_three, parent, false);
                        } else {
                            row = inflater.inflate(R.layout.item_toc_mixed_grid_two, parent, false);
                        }

                        holder.root1 = row.findViewById(R.id.ll_root1);
                        holder.tvName1 = (TextView) row.findViewById(R.id.tv_title1);
                        holder.tvChannel1 = (TextView) row.findViewById(R.id.tv_channel1);
                        holder.tvSummary1 = (TextView) row.findViewById(R.id.tv_summary1);
                        holder.ivImage1 = (ImageView) row.findViewById(R.id.iv_image1);

                        holder.root2 = row.findViewById(R.id.ll_root2);
                        holder.tvName2 = (TextView) row.findViewById(R.id.tv_title2);
                        holder.tvChannel2 = (TextView) row.findViewById(R.id.tv_channel2);
                        holder.tvSummary2 = (TextView) row.findViewById(R.id.tv_summary2);
                        holder.ivImage2 = (ImageView) row.findViewById(R.id.iv_image2);

                        // The third-cell views are looked up only on tablets, and on phones they
                        // are never touched.
                        if (isTablet) {

                            holder.root3 = row.findViewById(R.id.ll_root3);
                            holder.tvName3 = (TextView) row.findViewById(R.id.tv_title3);
                            holder.tvChannel3 = (TextView) row.findViewById(R.id.tv_channel3);
                            holder.tvSummary3 = (TextView) row.findViewById(R.id.tv_summary3);
                            holder.ivImage3 = (ImageView) row.findViewById(R.id.iv_image3);
                        }

                        row.setTag(holder);
                    } else {
                        holder = (ItemHolderThree) row.getTag();
                    }

                    // This read is not guarded. For every row that getCount produces, the group
                    // has at least one article, so offsetForItem stays inside the list.
                    Article article1 = mData.get(offsetForItem);

                    // A null article hides the first cell. A layout without a title view returns
                    // the row before any cell is filled.
                    if (article1 == null) {
                        holder.root1.setVisibility(View.INVISIBLE);
                    } else {

                        if (holder.tvName1 == null) {
                            return row;
                        }


                        holder.root1.setVisibility(View.VISIBLE);
                        holder.root1.setBackgroundColor(backGroundColor);


                        holder.tvName1.setText(article1.getTitle());
                        holder.tvName1.setTextColor(textColor);
                        setHeadlineParameters(holder.tvName1);


                        holder.tvSummary1.setText(article1.getSummary());
                        setBodyParameters(holder.tvSummary1);

                        holder.tvChannel1.setText(article1.getChannel());
                        holder.tvChannel1.setTypeface(subHeadlineTypeFace);
                        holder.tvChannel1.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));
                        holder.tvChannel1.setTextColor(Color.parseColor("#" +
                                Gateway.content().styleInfoGet().getAppColors().getCategoryLabel()));


                        holder.ivImage1.getLayoutParams().height = (int) (parent.getWidth() * heightRatio);
                        ImageLoader.getInstance().displayImage(article1.getImageUrl(), holder.ivImage1);


                        holder.root1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ActivityMain) getContext()).startArticlesFragment(topThreeArticlesOffset + offsetForItem,
                                        new ArrayList<>(allArticles));
                            }
                        });
                    }

                    // The second cell is optional. Phone with 7 articles: row 4 shows index 6,
                    // then reads index 7, which throws, and the catch hides that cell.
                    try {
                        Article article2 = mData.get(offsetForItem + 1);

                        if (article2 == null) {
                            holder.root2.setVisibility(View.INVISIBLE);
                        } else {
                            holder.root2.setVisibility(View.VISIBLE);
                            holder.root2.setBackgroundColor(backGroundColor);


                            holder.tvName2.setText(article2.getTitle());
                            holder.tvName2.setTextColor(textColor);
                            setHeadlineParameters(holder.tvName2);


                            holder.tvSummary2.setText(article2.getSummary());
                            setBodyParameters(holder.tvSummary2);

                            holder.tvChannel2.setText(article2.getChannel());
                            holder.tvChannel2.setTypeface(subHeadlineTypeFace);
                            holder.tvChannel2.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                    TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));
                            holder.tvChannel2.setTextColor(Color.parseColor("#" +
                                    Gateway.content().styleInfoGet().getAppColors().getCategoryLabel()));


                            holder.ivImage2.getLayoutParams().height = (int) (parent.getWidth() * heightRatio);
                            ImageLoader.getInstance().displayImage(article2.getImageUrl(), holder.ivImage2);


                            holder.root2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((ActivityMain) getContext()).startArticlesFragment(topThreeArticlesOffset + offsetForItem + 1,
                                            new ArrayList<>(allArticles));
                                }
                            });
                        }
                    } catch (Exception e) {
                        holder.root2.setVisibility(View.INVISIBLE);
                    }

                    // Tablets fill a third cell at offsetForItem + 2 in the same way. With 6
                    // articles, row 2 reads indices 5, 6 and 7, so its second and third cells are
                    // hidden.
                    if (isTablet) {


                        try {
                            Article article3 = mData.get(offsetForItem + 2);

                            if (article3 == null) {
                                holder.root3.setVisibility(View.INVISIBLE);
                                // Nothing else follows in this row, so returning early skips no
                                // work.
                                return row;
                            }

                            holder.root3.setVisibility(View.VISIBLE);
                            holder.root3.setBackgroundColor(backGroundColor);


                            holder.tvName3.setText(article3.getTitle());
                            holder.tvName3.setTextColor(textColor);
                            setHeadlineParameters(holder.tvName3);


                            holder.tvSummary3.setText(article3.getSummary());
                            setBodyParameters(holder.tvSummary3);

                            holder.tvChannel3.setText(article3.getChannel());
                            holder.tvChannel3.setTypeface(subHeadlineTypeFace);
                            holder.tvChannel3.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                    TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));
                            holder.tvChannel3.setTextColor(Color.parseColor("#" +
                                    Gateway.content().styleInfoGet().getAppColors().getCategoryLabel()));


                            holder.ivImage3.getLayoutParams().height = (int) (parent.getWidth() * heightRatio);
                            ImageLoader.getInstance().displayImage(article3.getImageUrl(), holder.ivImage3);


                            holder.root3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((ActivityMain) getContext()).startArticlesFragment(topThreeArticlesOffset + offsetForItem + 2,
                                            new ArrayList<>(allArticles));
                                }
                            });
                        } catch (Exception e) {
                            // Hides the third cell whenever its index is past the end or filling
                            // it fails.
                            holder.root3.setVisibility(View.INVISIBLE);
                        }
                    }

                    break;

                }
            }

            return row;
        }

        /**
         * Views of a group's second row. The slot-2 fields stay null on phones, where only one
         * cell is inflated.
         */
        class ItemHolderTwo {
            TextView tvName1;
            TextView tvChannel1;
            TextView tvSummary1;
            ImageView ivImage1;

            TextView tvName2;
            TextView tvChannel2;
            TextView tvSummary2;
            ImageView ivImage2;

            View root1;
            View root2;
        }


        /**
         * Views of a group's first row. Slot 3 is filled only on tablets, so on phones those
         * fields stay null.
         */
        class ItemHolderThree {
            TextView tvName1;
            TextView tvChannel1;
            TextView tvSummary1;
            ImageView ivImage1;

            TextView tvName2;
            TextView tvChannel2;
            TextView tvSummary2;
            ImageView ivImage2;

            TextView tvName3;
            TextView tvChannel3;
            TextView tvSummary3;
            ImageView ivImage3;

            View root1;
            View root2;
            View root3;
        }
    }


}
