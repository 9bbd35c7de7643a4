/*
 * Binds a list of articles to RecyclerView rows that show a title, category label, summary and
 * square image, styled from the text styles held by Gateway.content(). The constructor reads fonts
 * and size deltas once, so later style changes show only in a new adapter. It also stores the row
 * width in a static field that each ViewHolder reads while it is being built. Binding fills the
 * views for each position and wires a tap to hand that position and a copy of the list to
 * ActivityMain.
 */
package me.dwnld.adapters.toc;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.utils.TextSizeCalculator;
import me.dwnld.utils.TypefaceHelper;
import me.dwnld.utils.UIHelper;

public class ExpandableArticlesAdapter extends RecyclerView.Adapter<ExpandableArticlesAdapter.ViewHolder>{

    /**
     * Style deltas are added to fixed base sizes: the headline starts at 18sp and the body at
     * 14sp.
     */
    private final int headlineFontSizeDelta;
    private final int headlineLineHeightDelta;
    private final Typeface headlineTypeFace;
    private final Typeface subHeadlineTypeFace;
    private final Typeface bodyTypeFace;
    private final int bodyFontSizeDelta;
    int backgroundColor;
    int textColor;

    /**
     * Static so the static ViewHolder can read it, which means every adapter instance shares it
     * and the most recently constructed adapter sets the row width for all of them.
     */
    private static int width;
    private final int imageWidth;

    private ArrayList<Article> mData = new ArrayList<>();

    public ExpandableArticlesAdapter(final ArrayList<Article> data, final Context context, final int width, final int textColor, final int backgroundColor) {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        mData = data;
        ExpandableArticlesAdapter.width = width;
        // Image side is the row width less 34dp of horizontal space; for example, 1080 px at
        // density 3 gives 1080 - 102 = 978 px.
        imageWidth = width - UIHelper.dpToPx(34, context);

        String subHeadlineFontName = Gateway.content()
                .styleInfoGet()
                .getTextStyles()
                .getSubheadline()
                .getFontName();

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
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        int layoutResId = R.layout.expandable1_item;

        // Inflated against the parent without attaching, so the row gets layout params that
        // ViewHolder can resize.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ViewHolder vh = new ViewHolder(v);

        // square image: height equals the available width
        vh.ivImage.getLayoutParams().height = imageWidth;

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Article article = mData.get(position);

        // The listener captures this bind's position, and the fragment gets a new list object, so
        // changes it makes to that list do not touch mData.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain)holder.itemView.getContext()).startArticlesFragment(position, new ArrayList<>(mData));
            }
        });

        holder.tvTitle.setText(article.getTitle());
        holder.tvTitle.setTextColor(textColor);
        setHeadlineParameters(holder.tvTitle);
        holder.tvCategory.setText(article.getChannel());
        setSubHeadlineParameters(holder.tvCategory);
        holder.tvSummary.setText(article.getSummary());
        setBodyParameters(holder.tvSummary);
        holder.llBackground.setBackgroundColor(backgroundColor);
        ImageLoader.getInstance().displayImage(article.getImageUrl(), holder.ivImage);
    }

    @Override
    public int getItemCount() {
        // The constructor stores the caller's list as given, so a null list yields zero rows
        // instead of a crash here.
        return mData == null ? 0 : mData.size();
    }

    protected void setHeadlineParameters(TextView headline) {
        headline.setTypeface(headlineTypeFace);

        // For example, a headline delta of 2 gives 20sp and a delta of -2 gives 16sp.
        headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 + headlineFontSizeDelta);

        // The delta is added as extra pixels between lines with a multiplier of 1, so a delta of 0
        // keeps the default spacing.
        headline.setLineSpacing(headlineLineHeightDelta, 1);
    }

    protected void setBodyParameters(TextView body) {
        body.setTypeface(bodyTypeFace);

        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + bodyFontSizeDelta);
    }

    protected void setSubHeadlineParameters(TextView tvChannel) {
        tvChannel.setTypeface(subHeadlineTypeFace);

        // Size and color are looked up from the style info on every bind rather than cached like
        // the font.
        tvChannel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));

        tvChannel.setTextColor(Gateway.content().styleInfoGet().getAppColors().getCategoryLabelColor());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvCategory;
        TextView tvSummary;
        ImageView ivImage;
        LinearLayout llBackground;
        View root;


        public ViewHolder(final View row){
            super(row);
            tvTitle = (TextView) row.findViewById(R.id.tv_title);
            llBackground = (LinearLayout) row.findViewById(R.id.expandable_layout_background);
            ivImage = (ImageView) row.findViewById(R.id.iv_image);
            tvSummary = (TextView) row.findViewById(R.id.tv_summary);
            tvCategory = (TextView) row.findViewById(R.id.tv_category);
            root = row;
            // Forces every row to the adapter's width, whatever the layout file says.
            row.getLayoutParams().width = width;
        }
    }
}
