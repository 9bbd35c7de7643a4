/*
 * Holds the URLs and thumbnail aspect ratio of a video element shown in an article, together with
 * string key constants matching those fields. Values are stored through setters and returned
 * unchanged by getters. The exception is two setters that ignore the literal text "null".
 */
package me.dwnld.core.models.article_elements.deprecated;

import me.dwnld.core.models.ArticleViewElement;

public class ArticleVideo extends ArticleViewElement {

    public ArticleVideo() {
    }

    private String thumbnailUrl;
    private String videoUrl;
    private String thumbnailAspectRatio;
    private String embeddableVideoUrl;
	private String directVideoUrl;

    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String VIDEO_URL = "video_url";
    public static final String THUMBNAIL_ASPECT_RATIO = "thumbnail_aspect_ratio";
    public static final String EMBEDDABLE_VIDEO_URL = "embeddable_video_url";
    public static final String DIRECT_VIDEO_URL = "direct_video_url";

    public String getDirectVideoUrl() {
        return directVideoUrl;
    }

    /**
     * The literal text "null" is skipped, so the field keeps its earlier value, or null if it was
     * never set. The argument itself must not be null, because equals is called on it.
     */
    public void setDirectVideoUrl(String directVideoUrl) {
        if(!directVideoUrl.equals("null"))
            this.directVideoUrl = directVideoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailAspectRatio() {
        return thumbnailAspectRatio;
    }

    public String getEmbeddableVideoUrl() {
        return embeddableVideoUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setThumbnailAspectRatio(String thumbnailAspectRatio) {
        this.thumbnailAspectRatio = thumbnailAspectRatio;
    }

    /**
     * Same filter as setDirectVideoUrl: the text "null" leaves the old value in place, and a null
     * argument must not be passed.
     */
    public void setEmbeddableVideoUrl(String embeddableVideoUrl) {
        if(!embeddableVideoUrl.equals("null"))
            this.embeddableVideoUrl = embeddableVideoUrl;
    }
}
