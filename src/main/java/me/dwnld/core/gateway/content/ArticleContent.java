/*
 * Loads the full constructed form of an article and hands it to the callback registered for that
 * article. A raw copy cached in the database is used first, and an API request is made only when
 * no copy is cached. Callbacks are kept in a map keyed by article. Each notify removes the entry,
 * so a callback fires at most once, and a cancelled callback is gone before a late response
 * arrives. When the article was opened from a push, the request ids come from stored values;
 * otherwise they come from the preview info.
 */
package me.dwnld.core.gateway.content;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.gateway.content.callback.IArticleContent;
import me.dwnld.core.gateway.layers.ApiLayer;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.models.article_elements.ConstructedArticle;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.core.network.Parser;
import me.dwnld.utils.Utils;

public class ArticleContent {

    /**
     * Lookup uses Article's equals and hashCode; a second request for an equal article replaces
     * the earlier callback, so only the latest one is notified.
     */
    private HashMap<Article, IArticleContent.GetConstructedArticleCallback> constructedArticleCallbacks;

    public ArticleContent() {
        constructedArticleCallbacks = new HashMap<>();
    }

    public void constructedArticleCancel(Article articleForLoading) {
        constructedArticleCallbacks.remove(articleForLoading);
    }

    public void constructedArticleCancel() {
        // Swapping in a fresh map drops every pending callback; responses that arrive afterward
        // find no entry and are ignored.
        constructedArticleCallbacks = new HashMap<>();
    }

    public void constructedArticleGet(final boolean isFromPush, final Context context, final Article infoArticle, IArticleContent.GetConstructedArticleCallback contentCallback) {
        // Registered before either branch because the cache path notifies synchronously inside
        // this call and must find the callback already in the map.
        constructedArticleCallbacks.put(infoArticle, contentCallback);
        PreviewInfo previewInfo = Gateway.content().previewInfoGet();
        // Article style 1 and tweets are shown without an image
        final boolean imagePresent = StyleInfo.getArticleStyle() != StyleInfo.ARTICLE_STYLE_TITLE_TEXT &&
                !Article.TYPE_TWEET.equals(infoArticle.getType());
        final String apiId;
        if (isFromPush) {
            apiId = Utils.getStringValue(Utils.API_ID);
        }else {
            apiId = previewInfo.getPartnerApiId();
        }
        final String userApiId;
        if (isFromPush) {
            userApiId = Utils.getStringValue(Utils.USER_ID);
        }else {
            userApiId = previewInfo.getUserApiId();
        }

        String constructedArticleRaw = Gateway.database().constructedArticleRawGet(infoArticle.getEntityId());
        // Cache hit: the raw text is parsed and delivered before this method returns, with no
        // network call.
        if (constructedArticleRaw != null) {
            notifyWithSuccessConstructedArticle(infoArticle, Parser.parseConstructedArticle(constructedArticleRaw), imagePresent);
        } else {
            Gateway.api().constructedArticleGet(apiId, infoArticle, userApiId, new ApiLayer.ApiCallback<ConstructedArticle>() {

                @Override
                public void onSuccess(ConstructedArticle result) {
                    notifyWithSuccessConstructedArticle(infoArticle, result, imagePresent);
                }

                @Override
                public void onError(VolleyError error) {
                    // The toast is shown even when the callback has already been cancelled, since
                    // it does not depend on the map.
                    Toast.makeText(context, ApiHelper.errorText(context, error), Toast.LENGTH_SHORT).show();
                    notifyWithErrorConstructedArticle(infoArticle, error);
                }
            });
        }
    }

    private void notifyWithSuccessConstructedArticle(Article articleForLoading, ConstructedArticle result, boolean imagePresent) {
        IArticleContent.GetConstructedArticleCallback callback = constructedArticleCallbacks.remove(articleForLoading);
        if (callback != null) {
            callback.onReceive(result, imagePresent);
        }
    }

    private void notifyWithErrorConstructedArticle(Article articleForLoading, VolleyError error) {
        IArticleContent.GetConstructedArticleCallback callback = constructedArticleCallbacks.remove(articleForLoading);
        if (callback != null) {
            // Only the error's message text is passed on, which may be null.
            callback.onError(error.getMessage());
        }
    }
}
