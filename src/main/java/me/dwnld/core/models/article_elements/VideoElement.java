/*
 * Gson mapping of an article's video block. It holds a thumbnail URL and the thumbnail's aspect
 * ratio, an embeddable video URL, a direct video URL and parent_order.
 */
package me.dwnld.core.models.article_elements;

import com.google.gson.annotations.SerializedName;

/**
 * Video block of an article.
 */
public class VideoElement {
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("embeddable_video_url")
    private String embeddableVideoUrl;
    @SerializedName("video_url")
    private String videoUrl;
    /**
     * A missing ratio parses as 0.0. Code that sizes a view from it or divides by it has to treat
     * 0 as unknown.
     */
    @SerializedName("thumbnail_aspect_ratio")
    private double thumbnailAspectRatio;
    @SerializedName("parent_order")
    private int parentOrder;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getEmbeddableVideoUrl() {
        return embeddableVideoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public double getThumbnailAspectRatio() {
        return thumbnailAspectRatio;
    }

    public int getParentOrder() {
        return parentOrder;
    }
}
