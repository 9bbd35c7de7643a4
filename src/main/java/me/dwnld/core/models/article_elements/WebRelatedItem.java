/*
 * Gson mapping of a related web page entry: its title, image URL, the web URL it links to and a
 * parent_order number. Missing strings give null, and a missing order gives 0.
 */
package me.dwnld.core.models.article_elements;

import com.google.gson.annotations.SerializedName;

/**
 * Related web page shown in the article's related list.
 */
public class WebRelatedItem {
    @SerializedName("title")
    private String title;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("web_url")
    private String webUrl;
    @SerializedName("parent_order")
    private int parentOrder;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getParentOrder() {
        return parentOrder;
    }
}
