/*
 * Copies the title, image URL and web address out of a WebRelatedItem once, giving the related
 * list fixed values for each web entry.
 */
package me.dwnld.core.view.article;

import me.dwnld.core.models.article_elements.WebRelatedItem;

/**
 * A related web page in the related list.
 */
public class RelativeToWebSubBlock {

    private final String title;
    private final String imageUrl;
    private final String webUrl;

    /**
     * The item must be non-null; it is read only here.
     */
    public RelativeToWebSubBlock(WebRelatedItem item) {
        title = item.getTitle();
        imageUrl = item.getImageUrl();
        webUrl = item.getWebUrl();
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
