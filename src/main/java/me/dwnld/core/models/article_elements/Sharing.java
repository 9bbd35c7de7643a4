/*
 * Gson mapping of the texts and image used to share an article: an image URL, an email subject and
 * body, and a message text. Each getter returns its field as parsed, so a key missing from the
 * JSON gives null.
 */
package me.dwnld.core.models.article_elements;

import com.google.gson.annotations.SerializedName;

/**
 * Share texts and image of an article.
 */
public class Sharing {
    @SerializedName("sharing_image_url")
    private String sharingImageUrl;
    @SerializedName("sharing_email_subject")
    private String sharingEmailSubject;
    @SerializedName("sharing_email_content")
    private String sharingEmailContent;
    @SerializedName("sharing_message_content")
    private String sharingMessageContent;

    public String getSharingImageUrl() {
        return sharingImageUrl;
    }

    public String getSharingEmailSubject() {
        return sharingEmailSubject;
    }

    public String getSharingEmailContent() {
        return sharingEmailContent;
    }

    public String getSharingMessageContent() {
        return sharingMessageContent;
    }
}
