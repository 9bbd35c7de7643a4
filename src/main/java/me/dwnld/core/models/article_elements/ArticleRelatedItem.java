/*
 * Gson mapping of a related-article entry. It holds the title, the image URL, the id of the
 * article it opens and a parent_order number, which reads as 0 when missing.
 */
package me.dwnld.core.models.article_elements;

import com.google.gson.annotations.SerializedName;

/**
 * Related article shown in the article's related list.
 */
public class ArticleRelatedItem {
    @SerializedName("title")
    private String title;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("article_id")
    private String articleId;
    @SerializedName("parent_order")
    private int parentOrder;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getArticleId() {
        return articleId;
    }

    public int getParentOrder() {
        return parentOrder;
    }
}
