package me.dwnld.adapters.toc;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.Channel;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.toc.TOCAdapter;
import me.dwnld.utils.AnimationHelper;
import me.dwnld.utils.TextSizeCalculator;
import me.dwnld.utils.TypefaceHelper;

/**
 * Abstract base for the table-of-contents list adapters. It keeps the rows being shown in mData
 * and the full article list in allArticles. When withTopThreeArticles is set, the shown rows
 * exclude the first three articles, which the fragment's helper strips. updateChannel and
 * showAllArticles refill both lists, recompute the top-three offset, notify the list and fade it
 * in. The constructor reads fonts and size deltas from the Gateway style info once, and the
 * protected helpers apply them to the subclasses' text views.
 */
public abstract class BaseTableOfContentAdapter extends ArrayAdapter<Article> implements TOCAdapter {
	
	/** The mData. */
	protected ArrayList<Article> mData;
	
	/** The layout resource id. */
	protected final int layoutResourceId;

	/** The fragment table of content. */
	protected FragmentTableOfContent fragmentTableOfContent;
	
	/** The all articles. */
	public ArrayList<Article> allArticles;

	/** The top three articles offset. */
	public int topThreeArticlesOffset;

	/** The with top three articles. */
	protected boolean withTopThreeArticles;

    protected AbsListView associatedView;

    public Typeface subHeadlineTypeFace,
            headlineTypeFace;
    public int headlineFontSizeDelta, headlineLineHeightDelta;
    private final Typeface bodyTypeFace;
    private final int bodyFontSizeDelta;

    /**
	 * Instantiates a new base table of content adapter.
	 *
	 * @param context            the context
	 * @param layoutResourceId   the layout resource id
	 * @param data               the data
	 * @param fragmentTableOfContent the fragment table of content
	 * @param list               the list
	 * @param withTopThreeArticles the with top three articles
	 * @param articles the articles
	 */
	public BaseTableOfContentAdapter(Context context,
										   int layoutResourceId,
										   ArrayList<Article> data,
										   FragmentTableOfContent fragmentTableOfContent, AbsListView list, boolean withTopThreeArticles, ArrayList<Article> articles) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		// mData is a copy, so later updates do not touch the list handed to the ArrayAdapter
		// constructor.
		this.mData = new ArrayList<>(data);
		this.fragmentTableOfContent = fragmentTableOfContent;
		this.withTopThreeArticles = withTopThreeArticles;
		// Until the first update this is the caller's own list, not a copy.
		this.allArticles = articles;
        associatedView = list;
		// fragmentTableOfContent must be non-null, because the offset is computed from its current
		// channel.
		updateTopThreeArticlesOffset();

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
	
	/**
	 * Update channel.
	 *
	 * @param channel the channel
	 */
	public void updateChannel(Channel channel){
		// An empty channel only shows a toast, and the current data stays on screen.
		if(channel.getArticles().size() == 0){
			Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.no_articles), Toast.LENGTH_SHORT).show();
		}else{
			if(withTopThreeArticles){
                // With the top three shown elsewhere, mData is swapped for the helper's new list;
                // otherwise it is refilled in place.
                mData = fragmentTableOfContent.getArticlesWithoutFirstThree(channel.getArticles());
            } else {
                mData.clear();
                mData.addAll(channel.getArticles());
            }

			// A copy, so later changes to the channel's own list do not reach allArticles.
			allArticles = new ArrayList<>(channel.getArticles());
            updateTopThreeArticlesOffset();
            notifyDataSetChanged();
            AnimationHelper.fadeIn(associatedView);
		}
	}

	/**
	 * Update top three articles offset.
	 */
	public void updateTopThreeArticlesOffset() {
		// The offset is 0 only when there is no current channel and the branded header is shown;
		// otherwise it is 3.
		topThreeArticlesOffset = fragmentTableOfContent.getCurrentChannel() == null && StyleInfo.isShowBrandedHeader() ? 0 : 3;
	}

	/* (non-Javadoc)
	 * @see me.dwnld.toc.TOCAdapter#showAllArticles()
	 */
	@Override
	public void showAllArticles() {
		// Works like updateChannel, but takes its articles from the fragment's full list and has
		// no empty-list check.
		if(withTopThreeArticles){
            mData = fragmentTableOfContent.getArticlesWithoutFirstThree(fragmentTableOfContent.getAllArticles());
        } else {
            mData.clear();
            mData.addAll(fragmentTableOfContent.getAllArticles());
        }

		allArticles = new ArrayList<>(fragmentTableOfContent.getAllArticles());
        updateTopThreeArticlesOffset();
        // Fade out, then notify, then fade in, so the list change runs between the two animations.
        AnimationHelper.fadeOut(associatedView);
        notifyDataSetChanged();
        AnimationHelper.fadeIn(associatedView);
	}

	@Override
	public ArrayList<Article> getData() {
		return mData;
	}

	/**
	 * Replaces the shown rows without notifying the list; the caller must call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<Article> data) {
		mData = data;
	}

	/* (non-Javadoc)
	 * @see me.dwnld.toc.TOCAdapter#updateListView(android.widget.AbsListView)
	 */
	@Override
	public void updateListView(AbsListView list) {

        associatedView = list;
        // The list is hidden here and only becomes visible through a later fade-in, such as the
        // ones in updateChannel and showAllArticles.
        associatedView.setVisibility(View.INVISIBLE);
        associatedView.setAdapter(this);
	}

    protected void setHeadlineParameters(TextView headline) {
        headline.setTypeface(headlineTypeFace);
        // The headline is 18 sp plus the style's delta, e.g. delta 3 gives 21 sp, with the
        // line-height delta added as extra spacing.
        headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 + headlineFontSizeDelta);
        headline.setLineSpacing(headlineLineHeightDelta, 1f);
    }

    protected void setBodyParameters(TextView body) {
        body.setTypeface(bodyTypeFace);
        // The body is 14 sp plus the style's delta.
        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + bodyFontSizeDelta);
    }

    protected void setSubHeadlineParameters(TextView tvChannel) {
        tvChannel.setTypeface(subHeadlineTypeFace);
        // The size comes from TextSizeCalculator and the colour from the category label colour,
        // both read from the style info on each call.
        tvChannel.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));
        tvChannel.setTextColor(Gateway.content().styleInfoGet().getAppColors().getCategoryLabelColor());
    }
}
