package me.dwnld.adapters.toc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.utils.TextSizeCalculator;
import me.dwnld.utils.TypefaceHelper;
import me.dwnld.utils.UIHelper;
import me.dwnld.view.RoundedImageView;

/**
 * Shows articles as album cards in a RecyclerView: each card has a square oval image, a title and,
 * when showSummary is set, a summary. The headline, body and subheadline fonts and size deltas are
 * read from the Gateway style info once, in the constructor. The light or dark colour theme is
 * checked again on every bind. The item width is held in a static field, because the static
 * ViewHolder reads it when it is created. A click on a card opens the articles screen at that
 * card's position with a copy of the list.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private ArrayList<Article> mData = new ArrayList<>();
    /**
     * Static, so the most recently built adapter's width applies to every ViewHolder created
     * afterwards, including those of other adapters.
     */
    private static int width;
    private final int imageWidth;
    private boolean showSummary;
    private final Typeface subHeadlineTypeFace,
            headlineTypeFace;
    private final int headlineFontSizeDelta, headlineLineHeightDelta;
    private final Typeface bodyTypeFace;
    private final int bodyFontSizeDelta;

    public AlbumAdapter(ArrayList<Article> data, Context context, int width, boolean showSummary) {
        mData = data;
        AlbumAdapter.width = width;
        // The image side is the item width minus 34 dp, e.g. 300 px minus 68 px at a density of 2
        // gives 232 px.
        imageWidth = width - UIHelper.dpToPx(34,context);
        this.showSummary = showSummary;

        // Style values are read only here, so later style changes show only in a newly built
        // adapter.
        String subHeadlineFontName = Gateway.content().styleInfoGet().getTextStyles().getSubheadline().getFontName();
        subHeadlineTypeFace = TypefaceHelper.getFontByName(subHeadlineFontName);

        String headlineFontName = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getFontName();
        headlineTypeFace = TypefaceHelper.getFontByName(headlineFontName);
        headlineFontSizeDelta = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getFontSize();
        headlineLineHeightDelta = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getLineHeightSize();

        String bodyFontName = Gateway.content().styleInfoGet().getTextStyles().getBody().getFontName();
        bodyTypeFace = TypefaceHelper.getFontByName(bodyFontName);
        bodyFontSizeDelta = Gateway.content().styleInfoGet().getTextStyles().getBody().getFontSize();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResId;
        // The layout with a summary view is used only when showSummary is set.
        if (showSummary) {
            layoutResId = R.layout.item_album_list_single_channel;
        } else {
            layoutResId = R.layout.item_album_list;
        }
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        // Both layouts must use RoundedImageView for iv_image, or the casts below throw
        // ClassCastException.
        ViewHolder vh = new ViewHolder(v);
        ((RoundedImageView)vh.ivImage).mutateBackground(true);
        ((RoundedImageView)vh.ivImage).setOval(true);
        // Width and height are both set to imageWidth, which keeps the image square.
        final ViewGroup.LayoutParams layoutParams = vh.ivImage.getLayoutParams();
        if(layoutParams != null) {
            layoutParams.height = imageWidth;
            layoutParams.width = imageWidth;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Article article = mData.get(position);
        // The listener captures the position from bind time and passes a copy of the list, so
        // later list changes do not alter what was handed over.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) holder.itemView.getContext()).startArticlesFragment(position, new ArrayList<>(mData));
            }
        });
        holder.tvTitle.setText(article.getTitle());
        setHeadlineParameters(holder.tvTitle);

        if (showSummary) {
            holder.tvSummary.setText(article.getSummary());
            setBodyParameters(holder.tvSummary);
        }

        // The theme is read on each bind, so rebinding a card picks up a theme change.
        if (Gateway.content().styleInfoGet().getColorTheme() == StyleInfo.COLOR_THEME_LIGHT) {
            holder.container.setBackgroundColor(Color.WHITE);

            // tvSummary is null when the layout has no summary view, so the colour is set only
            // when it exists.
            if(holder.tvSummary != null) {
                holder.tvSummary.setTextColor(Color.BLACK);
            }
            holder.tvTitle.setTextColor(Color.BLACK);

            holder.ivImage.setBackgroundColor(Color.WHITE);
        } else {
            holder.container.setBackgroundColor(Color.BLACK);

            if(holder.tvSummary != null) {
                holder.tvSummary.setTextColor(Color.WHITE);
            }
            holder.tvTitle.setTextColor(Color.WHITE);

            holder.ivImage.setBackgroundColor(Color.BLACK);
        }

        ImageLoader.getInstance().displayImage(article.getImageUrl(), holder.ivImage);
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 items.
        return mData == null ? 0 : mData.size();
    }

    protected void setHeadlineParameters(TextView headline) {
        headline.setTypeface(headlineTypeFace);
        // The headline is 18 sp plus the style's delta, e.g. delta 2 gives 20 sp; the line-height
        // delta is added as extra line spacing.
        headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 + headlineFontSizeDelta);
        headline.setLineSpacing(headlineLineHeightDelta, 1f);
    }

    protected void setBodyParameters(TextView body) {
        body.setTypeface(bodyTypeFace);
        // The body is 14 sp plus the style's delta, e.g. delta -1 gives 13 sp.
        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + bodyFontSizeDelta);
    }

    protected void setSubHeadlineParameters(TextView tvChannel) {
        tvChannel.setTypeface(subHeadlineTypeFace);
        // The size comes from TextSizeCalculator and the colour from the app's category label
        // colour, not from the cached deltas.
        tvChannel.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));
        tvChannel.setTextColor(Gateway.content().styleInfoGet().getAppColors().getCategoryLabelColor());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;
        TextView tvTitle;
        TextView tvSummary;
        View root;
        View container;

        public ViewHolder(View row) {
            super(row);
            tvTitle = (TextView) row.findViewById(R.id.tv_title);
            ivImage = (ImageView) row.findViewById(R.id.iv_image);
            container = row.findViewById(R.id.ll_holder);
            try {
                // findViewById returns null when the layout has no tv_summary view, which leaves
                // tvSummary null for onBindViewHolder to check.
                tvSummary = (TextView) row.findViewById(R.id.tv_summary);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            root = row;
            // The row's layout parameters come from inflating with a parent, and their width is
            // taken from the static width field.
            row.getLayoutParams().width = width;
        }
    }
}
