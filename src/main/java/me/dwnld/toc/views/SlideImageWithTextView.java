/*
 * Shows articles in a parallax list, one row per article, each with a square image, a title, a
 * channel label and, on tablets only, a summary. initAdapter builds the inner adapter from the
 * fragment's text and background colours and attaches it to the list. setHeaderView adds a header
 * either as a plain list header or as a parallaxed one. The adapter reuses recycled rows through a
 * holder kept in each row's tag and rebinds every field on each call.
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

import me.dwnld.R;
import me.dwnld.adapters.toc.BaseTableOfContentAdapter;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.toc.TOCAdapter;
import me.dwnld.utils.TextSizeCalculator;

public class SlideImageWithTextView extends BaseTocView<ParallaxListView> {

    public SlideImageWithTextView(ParallaxListView mainView) {
        super(mainView);
    }

    @Override
    public TOCAdapter initAdapter(FragmentTableOfContent fragmentTOC, ArrayList<Article> articles) {
        // The background colour passed here is replaced by transparent in the adapter constructor
        // whenever StyleInfo reports a blurred background.
        BaseTableOfContentAdapter mAdapter = new AdapterTableOfContentDefault(R.layout.item_toc_list, articles, fragmentTOC, mainView, fragmentTOC.getFragmentTextColor(), fragmentTOC.getBackGroundColor());
        mainView.setAdapter(mAdapter);
        return mAdapter;
    }

    @Override
    public Type getType() {
        return Type.ParallaxHeader;
    }

    @Override
    public void setHeaderView(View header, boolean toExcludeHeader) {
        super.setHeaderView(header, toExcludeHeader);

        // When toExcludeHeader is true the header scrolls as an ordinary list header; otherwise it
        // is added so it moves with the parallax effect.
        if (toExcludeHeader) {
            mainView.addHeaderView(header);
        } else {
            mainView.addParallaxedHeaderView(header);
        }

    }

    public class AdapterTableOfContentDefault extends BaseTableOfContentAdapter {

        private int backGroundColor;
        private int textColor;

        public AdapterTableOfContentDefault(int layoutResourceId, ArrayList<Article> data, FragmentTableOfContent fragmentTOC, AbsListView mainView, int textColor, int backGroundColor) {
            // Passes true and a fresh empty list to the base adapter, where SmallSquaresView
            // passes its full article list.
            super(fragmentTOC.getActivity(), layoutResourceId, data, fragmentTOC, mainView, true, new ArrayList<>());
            // With a blurred background the rows are transparent, so the blur shows through.
            if(StyleInfo.isBlurBG()){
                this.backGroundColor = Color.TRANSPARENT;
            }
            else
                this.backGroundColor = backGroundColor;
            this.textColor = textColor;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            ItemHolder holder;
            // A null row means nothing can be recycled, so the layout is inflated and its child
            // lookups are cached in a holder stored as the row tag, which lets later calls skip
            // findViewById.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new ItemHolder();

                row = inflater.inflate(R.layout.item_toc_list, parent, false);
                holder.tvName = (TextView) row.findViewById(R.id.tv_title);
                holder.tvChannel = (TextView) row.findViewById(R.id.tv_channel);
                holder.tvSummary = (TextView) row.findViewById(R.id.tv_summary);
                holder.ivImage = (ImageView) row.findViewById(R.id.iv_image);

                row.setTag(holder);
            } else {
                holder = (ItemHolder) row.getTag();
            }
            // Background, image size and texts are set on every call, not only after inflation,
            // because a recycled row still carries the previous article's values.
            row.setBackgroundColor(backGroundColor);
            // The image is a square one third of the parent width, so a 900 px list gives a 300 x
            // 300 image; before layout getWidth returns 0 and the image gets size 0.
            holder.ivImage.getLayoutParams().height = parent.getWidth() / 3;
            holder.ivImage.getLayoutParams().width = parent.getWidth() / 3;
            final Article item = mData.get(position);

            holder.tvName.setText(item.getTitle());
            holder.tvName.setTextColor(textColor);
            setHeadlineParameters(holder.tvName);

            holder.tvSummary.setText(item.getSummary());
            setBodyParameters(holder.tvSummary);

            // R.bool.isTablet is a resource flag; when it is false the summary is hidden.
            if (!getContext().getResources().getBoolean(R.bool.isTablet))
                holder.tvSummary.setVisibility(View.GONE);

            holder.tvChannel.setText(item.getChannel());
            holder.tvChannel.setTypeface(subHeadlineTypeFace);
            holder.tvChannel.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));
            // The stored category label colour has no leading '#', so one is prepended;
            // Color.parseColor throws IllegalArgumentException if the result is not a valid colour
            // string.
            holder.tvChannel.setTextColor(Color.parseColor("#" + Gateway.content().styleInfoGet().getAppColors().getCategoryLabel()));

            // loads the image
            ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.ivImage);

            return row;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        class ItemHolder {
            ImageView ivImage;
            TextView tvName;
            TextView tvChannel;
            TextView tvSummary;
        }
    }
}
