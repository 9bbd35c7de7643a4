/*
 * Copies the title, image URL and article id out of an ArticleRelatedItem once, so the related
 * list holds only the values it shows and opens.
 */
package me.dwnld.core.view.article;

import me.dwnld.core.models.article_elements.ArticleRelatedItem;

/**
 * A related article in the related list.
 */
public class RelativeToArticleSubBlock {

    private final String title;
    private final String imageUrl;
    private final String articleId;

    /**
     * The item must be non-null; it is read only here.
     */
    public RelativeToArticleSubBlock(ArticleRelatedItem item) {
        title = item.getTitle();
        imageUrl = item.getImageUrl();
        articleId = item.getArticleId();
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getArticleId() {
        return articleId;
    }
}
