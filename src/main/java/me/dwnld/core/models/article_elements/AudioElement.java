/*
 * Gson mapping of an article's audio block. It holds the audio URL, its title and the parent_order
 * number, which reads as 0 when absent from the JSON.
 */
package me.dwnld.core.models.article_elements;

import com.google.gson.annotations.SerializedName;

/**
 * Audio block of an article.
 */
public class AudioElement {
    @SerializedName("audio_url")
    private String audioUrl;
    @SerializedName("title")
    private String title;
    @SerializedName("parent_order")
    private int parentOrder;

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getParentOrder() {
        return parentOrder;
    }
}
