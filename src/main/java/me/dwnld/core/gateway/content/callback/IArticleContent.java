/*
 * Declares the callback that receives either a constructed article, together with whether it holds
 * an image, or an error message.
 */
package me.dwnld.core.gateway.content.callback;

import me.dwnld.core.models.article_elements.ConstructedArticle;

/**
 * Callbacks of ArticleContent.
 */
public interface IArticleContent {

    interface GetConstructedArticleCallback {
        void onReceive(ConstructedArticle constructedArticle, boolean isImagePresent);

        void onError(String message);
    }
}
