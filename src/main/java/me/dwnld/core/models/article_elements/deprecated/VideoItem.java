/*
 * A related item for a video. Gson fills it from the JSON keys title, thumbnail_url and video_url,
 * and the thumbnail doubles as the item's image.
 */
package me.dwnld.core.models.article_elements.deprecated;

import com.google.gson.annotations.SerializedName;

public class VideoItem extends RelatedItem {

    String title;
    @SerializedName("thumbnail_url")
    String thumbNailUrl;
    @SerializedName("video_url")
    String videoUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbNailUrl(String thumbNailUrl) {
        this.thumbNailUrl = thumbNailUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The list image is the thumbnail, the same value getThumbNailUrl returns.
     */
    @Override
    public String getImageUrl() {
        return thumbNailUrl;
    }

    public String getThumbNailUrl() {
        return thumbNailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
