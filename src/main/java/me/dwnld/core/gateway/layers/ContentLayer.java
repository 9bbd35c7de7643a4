/*
 * Acts as a facade that forwards article loading to one ArticleContent and the preview, style and
 * ad-option reads and saves to one InfoContent. Both are created in the constructor and kept for
 * the layer's lifetime, so callers share their state through this object. Apart from userApiIdGet,
 * every method only delegates.
 */
package me.dwnld.core.gateway.layers;

import android.content.Context;

import me.dwnld.core.gateway.content.ArticleContent;
import me.dwnld.core.gateway.content.InfoContent;
import me.dwnld.core.gateway.content.callback.IArticleContent;
import me.dwnld.core.models.AdDisplayOptions;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.core.models.StyleInfo;

public class ContentLayer {

    private ArticleContent articleContent;
    private InfoContent infoContent;

    public ContentLayer() {
        articleContent = new ArticleContent();
        infoContent = new InfoContent();
    }

    public void constructedArticleCancel(Article articleForLoading) {
        // Removes only this article's pending callback; the request itself is not cancelled, and
        // its result is discarded when it arrives.
        articleContent.constructedArticleCancel(articleForLoading);
    }

    public void constructedArticleCancel() {
        // Drops every pending article callback at once.
        articleContent.constructedArticleCancel();
    }

    public void constructedArticleGet(final boolean isFromPush, final Context context, final Article infoArticle, IArticleContent.GetConstructedArticleCallback contentCallback) {
        articleContent.constructedArticleGet(isFromPush, context, infoArticle, contentCallback);
    }

    public PreviewInfo previewInfoGet() {
        return infoContent.getPreviewInfo();
    }

    public StyleInfo styleInfoGet() {
        return infoContent.getStyleInfo();
    }

    public AdDisplayOptions adDisplayOptionsGet() {
        return infoContent.getAdDisplayOptions();
    }

    public void previewInfoUpdate(PreviewInfo previewInfo) {
        infoContent.savePreviewInfo(previewInfo);
    }

    public void styleInfoUpdate(StyleInfo styleInfo) {
        infoContent.saveStyleInfo(styleInfo);
    }

    public void previewInfoUpdate() {
        infoContent.savePreviewInfo();
    }

    public void styleInfoUpdate() {
        infoContent.saveStyleInfo();
    }

    public String userApiIdGet(){
        // Returns null when no preview info is available instead of throwing.
        return (previewInfoGet() != null) ? previewInfoGet().getUserApiId() : null;
    }

    /**
     * The argument form calls saveAdOptions, while the no-argument form below calls
     * saveAdDisplayOptions, which is a different InfoContent method.
     */
    public void adDisplayOptionsUpdate(AdDisplayOptions adDisplayOptions) { infoContent.saveAdOptions(adDisplayOptions); }

    public void adDisplayOptionsUpdate() {
        infoContent.saveAdDisplayOptions();
    }
}
