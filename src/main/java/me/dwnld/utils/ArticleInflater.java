/*
 * Builds the article screen's views in code, one static factory per element: headline, author
 * line, image gallery, body text, bookmark icon, related-content title and divider, plus setup for
 * a video-playing WebView. Sizes, fonts and colours mostly come from the global style returned by
 * Gateway.content().styleInfoGet(); the author line prefers the article's own style when it has
 * one. Title and author use RelativeLayout parameters and ids, so the caller can chain them with
 * the BELOW rule. The gallery factory keeps no state of its own: it adds its pager adapter to a
 * caller-owned list and passes its views to a caller-supplied listener.
 */
package me.dwnld.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import me.dwnld.CustomViewPager;
import me.dwnld.R;
import me.dwnld.adapters.ImageFragmentStatePagerAdapter;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.models.article_elements.ConstructedArticle;
import me.dwnld.core.models.article_elements.deprecated.ImageGalleryBlock;
import me.dwnld.core.models.article_elements.deprecated.TextBlock;

public class ArticleInflater {
    /**
     * Base body size in sp; inflateTextBlock adds the style's body font-size delta to it.
     */
    private static final float TEXT_SIZE = 18f;

    /**
     * The title is wrapped in bold tags and parsed as HTML, so markup inside the title is rendered
     * rather than shown as text.
     */
    public static TextView inflateTitleTextView(Context context, String title, int textColor, int id) {
        TextView tvTitle = new TextView(context);
        tvTitle.setText(Html.fromHtml("<b>" + title + "</b>"));

        LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, UIHelper.getSoftInstance().DP_5, 0, 0);
        tvTitle.setId(id);
        tvTitle.setLayoutParams(layoutParams);
        final int headlineTextSizeDelta = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getFontSize();
        // The size is a base plus twice the headline delta plus 4 sp: a delta of 1 gives 34 + 2 +
        // 4 = 40 sp on a tablet and 26 + 2 + 4 = 32 sp otherwise.
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34 + (headlineTextSizeDelta * 2) + 4);
        } else {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26 + (headlineTextSizeDelta * 2) + 4);
        }
        tvTitle.setTextColor(textColor);
        String headLineFontName = Gateway.content().styleInfoGet().getTextStyles().getHeadline()
                .getFontName();
        Typeface headLineTypeFace = TypefaceHelper.getFontByName(headLineFontName);
        tvTitle.setTypeface(headLineTypeFace);
        // The headline line-height value is added as extra spacing between lines, and the
        // multiplier of 1 leaves the font's own line height unchanged.
        tvTitle.setLineSpacing(Gateway.content().styleInfoGet().getTextStyles()
                .getHeadline().getLineHeightSize(), 1f);
        return tvTitle;
    }

    /**
     * The author line sits below the view whose id is backToID and leaves a 20 dp gap under itself
     * for the content that follows.
     */
    public static TextView inflateAuthorTextView(Context context, String author, int backToID, int id,
                                                 ConstructedArticle article) {
        TextView tvAuthor = new TextView(context);

        // A null author gives an empty line rather than "by null", so the view still takes up
        // space in the layout.
        tvAuthor.setText(author == null ? "" : context.getString(R.string.by) + " " + author);
        String subHeaderFontName = Gateway.content().styleInfoGet().getTextStyles().getSubheadline()
                .getFontName();
        // The article's subheadline font replaces the global one only when both its style and its
        // text styles are non-null.
        if (article.getStyle() != null)
            if (article.getStyle().getTextStyles() != null)
                subHeaderFontName = article.getStyle().getTextStyles().getSubheadline()
                        .getFontName();

        Typeface subHeaderTypeFace = TypefaceHelper.getFontByName(subHeaderFontName);
        tvAuthor.setTypeface(subHeaderTypeFace);
        tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));

        // The colour is a hex string without '#', so one is prefixed; Color.parseColor throws
        // IllegalArgumentException if the result is not a valid colour.
        if (article.getStyle() != null && article.getStyle().getAppColors() != null)
            tvAuthor.setTextColor(Color.parseColor("#"
                    + article.getStyle().getAppColors().getCategoryLabel()));
        else
            tvAuthor.setTextColor(Color.parseColor("#"
                    + Gateway.content().styleInfoGet().getAppColors().getCategoryLabel()));

        LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, UIHelper.getSoftInstance().DP_5, 0, UIHelper.getSoftInstance().DP_20);
        layoutParams.addRule(RelativeLayout.BELOW, backToID);
        tvAuthor.setId(id);

        tvAuthor.setLayoutParams(layoutParams);
        return tvAuthor;
    }

    /**
     * Nests a pager, and an indicator when there is more than one image, inside a vertical
     * LinearLayout, which sits inside the returned FrameLayout; the pager takes the id passed in.
     */
    public static FrameLayout inflateImageGalleryBlock(final Activity context, ImageGalleryBlock imageBlock, int id,
                                                       ArrayList<ImageFragmentStatePagerAdapter> pagerAdapters, ScaleInListener listener) {
        FrameLayout contentFrameForPlaceInLayout = new FrameLayout(context);

        LinearLayout viewPagerWithOther = new LinearLayout(context);
        CustomViewPager viewPager = new CustomViewPager(context);

        viewPagerWithOther.setOrientation(LinearLayout.VERTICAL);
        viewPagerWithOther.setGravity(Gravity.CENTER);
        viewPager.setId(id);
        ImageFragmentStatePagerAdapter pagerAdapter = new ImageFragmentStatePagerAdapter(context
                .getFragmentManager(), imageBlock.getImages());
        // The caller's list keeps every gallery's adapter, one per call, so it can reach them
        // after these views are built.
        pagerAdapters.add(pagerAdapter);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to five pages on each side of the current one alive instead of recreating them
        // while swiping.
        viewPager.setOffscreenPageLimit(5);

        viewPager.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        viewPagerWithOther.addView(viewPager);

        // A single image gets no indicator; the pager's weight of 1 then fills the whole height,
        // while the indicator, with weight 0, keeps its fixed 20 dp.
        if (pagerAdapter.getCount() > 1) {
            CirclePageIndicator indicator = new CirclePageIndicator(context);
            indicator.setFillColor(Color.GRAY);
            indicator.setStrokeColor(Color.GRAY);

            indicator.setPadding(UIHelper.getSoftInstance().DP_5, UIHelper.getSoftInstance().DP_5,
                    UIHelper.getSoftInstance().DP_5, UIHelper.getSoftInstance().DP_5);
            indicator.setViewPager(viewPager);

            indicator.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, UIHelper.getSoftInstance().DP_20, 0));
            viewPagerWithOther.addView(indicator);
        }
        viewPagerWithOther.setClickable(true);
        viewPager.setClickable(true);

        // The background can fade from transparent to the article background colour; the drawable
        // is handed to the listener, which decides when to run the transition.
        final ColorDrawable[] color = {new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(StyleInfo.getArticleBackgroundColor(context))};
        final TransitionDrawable transitionDrawable = new TransitionDrawable(color);
        viewPagerWithOther.setBackgroundDrawable(transitionDrawable);
        listener.setScaleInListener(viewPagerWithOther, viewPager, contentFrameForPlaceInLayout, transitionDrawable);

        contentFrameForPlaceInLayout.addView(viewPagerWithOther);
        return contentFrameForPlaceInLayout;
    }

    /**
     * Body text runs through TextProcessor.processInlineLinks before HTML parsing, and
     * LinkMovementMethod makes the resulting links respond to taps.
     */
    public static TextView inflateTextBlock(Context context, TextBlock textBlock, int textColor,
                                            int linkTextColor, Typeface typeface) {

        TextView textView = new TextView(context);
        Spanned html_text = Html.fromHtml(TextProcessor.processInlineLinks(textBlock));
        textView.setTextColor(textColor);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinkTextColor(linkTextColor);
        textView.setText(html_text);
        textView.setTypeface(typeface);
        // A body font-size delta of 2 gives 18 + 2 = 20 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE
                + Gateway.content().styleInfoGet().getTextStyles().getBody().getFontSize());
        UIHelper.getSoftInstance().stripUnderlines(textView);

        return textView;
    }

    /**
     * The icon text from Article.getBookmarkIcon is drawn with the FontAwesome font loaded from
     * assets, and that font is loaded again on every call.
     */
    public static TextView inflateBookmark(Context context, boolean isBookMarked) {
        TextView tvBookmark = new TextView(context);

        tvBookmark.setText(Article.getBookmarkIcon(isBookMarked));
        tvBookmark.setTextSize(25);
        // These paddings are raw pixels, not dp, so the gap around the icon looks smaller on
        // denser screens.
        tvBookmark.setPadding(50, 5, 25, 5);
        tvBookmark.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf"));
        tvBookmark.setTextColor(StyleInfo.getNavBarButtonColor());
        return tvBookmark;
    }

    /**
     * Title line for the related-content section, given the supplied id so later views can be
     * placed below it.
     */
    public static TextView inflateRelatedContentTitle(Context context, int relatedContentTitleId) {
        TextView tvRelatedContentTitle = new TextView(context);
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(UIHelper.getSoftInstance().DP_20,
                UIHelper.getSoftInstance().DP_10,
                UIHelper.getSoftInstance().DP_20,
                0);

        tvRelatedContentTitle.setText(context.getString(R.string.related_content));
        tvRelatedContentTitle.setTextColor(Color.BLACK);
        tvRelatedContentTitle.setLayoutParams(layoutParams);
        tvRelatedContentTitle.setId(relatedContentTitleId);
        tvRelatedContentTitle.setTextSize(19);
        tvRelatedContentTitle.setPadding(0, 0, 0, UIHelper.getSoftInstance().DP_5);
        return tvRelatedContentTitle;
    }

    /**
     * A black rule 2 px high, with 20 dp side margins and 5 dp above.
     */
    public static View inflateDivider(Context context) {
        View dividerView = new View(context);

        LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        layoutParams.setMargins(UIHelper.getSoftInstance().DP_20, UIHelper.getSoftInstance().DP_5,
                UIHelper.getSoftInstance().DP_20, 0);
        dividerView.setBackgroundResource(R.color.black);
        dividerView.setLayoutParams(layoutParams);
        return dividerView;
    }

    /**
     * Sets up the given WebView for embedded video: a WebChromeClient, plugin state, a plain
     * WebViewClient and JavaScript.
     */
    public static void setupWebViewForVideoPlaying(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setPluginState(PluginState.ON);
        webView.getSettings().setPluginState(PluginState.ON_DEMAND);
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is enabled last, after both clients are set.
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
