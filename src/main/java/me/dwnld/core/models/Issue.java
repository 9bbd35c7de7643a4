/*
 * Represents one magazine-style issue with its title, summary, date, table-of-contents path,
 * interstitial image URL, API version, featured article ID and a numeric entity ID. The bitmap
 * constructor fills only the image, leaving text fields null and the ID 0, for an issue shown by
 * its picture alone.
 */
package me.dwnld.core.models;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Issue implements Serializable {

    public static final String TITLE = "title";
    public static final String ENTITY_ID = "entity_id";
    public static final String TOC_PATH = "toc_path";
    public static final String ARTICLE_ID = "featured_article_id";
    public static final String API_VERSION = "api_version";
    public static final String DATE_KEY = "published_at";
    public static final String SUMMARY = "summary";
    /**
     * The issue's image URL is read from the interstitial_url key, not from a thumbnail key.
     */
    public static final String IMAGE_URL = "interstitial_url";

    String mTitle;
    String mSummary;
    String mDate;
    String mTocPath;
    String mImageUrl;
    String mApiVersion;
    // A Bitmap is not Serializable; the image is not carried with a serialized issue.
    transient Bitmap image;
    String mArticleId;
    int mEntityId;

    /**
     * Takes all text fields plus the numeric ID in one call; there are no setters except for the
     * image.
     */
    public Issue(String title, String summary, String date, String imageUrl, String tocPath, String apiVersion,String articleId,int entityId) {
        mTitle  = title;
        mSummary = summary;
        mDate = date;
        mImageUrl = imageUrl;
        mTocPath = tocPath;
        mApiVersion = apiVersion;
        mArticleId = articleId;
        mEntityId = entityId;
    }

    public Issue(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public String toString() {
        // Null title or URL fields print as the text "null".
        return mTitle + " " + mImageUrl;
    }

    /**
     * Returns the image URL, which getUrl exposes under a shorter name.
     */
    public String getUrl() {
        return mImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getId() {
        return mEntityId;
    }
}
