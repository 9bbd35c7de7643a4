/*
 * Models one article as a set of nullable strings: title, summary, four thumbnail URL sizes,
 * channel, timestamps, web URL, type and entity ID. It can be passed between Android components as
 * a Parcelable, or serialized, and toString renders it as JSON through the shared Gson instance.
 * equals and hashCode both cover the same twelve fields, so two articles are equal only when every
 * field matches. The parcel writer and the parcel constructor must list fields in exactly the same
 * order, or values land in the wrong fields.
 */
package me.dwnld.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import me.dwnld.R;
import me.dwnld.utils.Utils;

public class Article implements Serializable, Parcelable {

    public static final String TITLE = "title";
    public static final String ENTITY_ID = "entity_id";
    public static final String UPDATED_AT = "updated_at";
    public static final String WEB_URL = "web_url";
    public static final String PUBLISHED_AT = "published_at";
    public static final String EFFECTIVE_SUMMARY = "effective_summary";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String THUMBNAIL_URL_IPHONE_320 = "thumbnail_url_iphone_320";
    public static final String THUMBNAIL_URL_IPHONE_160 = "thumbnail_url_iphone_160";
    public static final String THUMBNAIL_URL_IPAD_384 = "thumbnail_url_ipad_384";
    public static final String TYPE = "type";
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_TWEET = "tweet";
    public static final String TYPE_INSTA = "instagram";

    private String entityId;
    private String type;
    private String mTitle;
    private String mSummary;
    private String mImageUrl;
    private String mImageUrl_320;
    private String mImageUrl_160;
    private String mImageUrl_384;
    private String mChannel;
    private String mUpdated;
    private String mWebUrl;
    private String mPublished;

    /**
     * The literal text "null" is treated the same as a missing URL, so callers get a real null in
     * both cases.
     */
    public String getWebUrl() {
        if(mWebUrl!=null && !mWebUrl.equals("null"))
            return mWebUrl;
        return null;
    }

    public void setWebUrl(String webUrl) {
        mWebUrl = webUrl;
    }

    public String getPublished() {
        return mPublished;
    }

    public void setPublished(String mPublished) {
        this.mPublished = mPublished;
    }

    public String getImageUrl_320() {
        return mImageUrl_320;
    }

    public String getImageUrl_160() {
        return mImageUrl_160;
    }

    public void setImageUrl_320(String mImageUrl_320) {
        this.mImageUrl_320 = mImageUrl_320;
    }

    public void setImageUrl_160(String mImageUrl_160) {
        this.mImageUrl_160 = mImageUrl_160;
    }

    public String getImageUrl_384() {
        return mImageUrl_384;
    }

    public void setImageUrl_384(String mImageUrl_384) {
        this.mImageUrl_384 = mImageUrl_384;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setUpdated(String updated) {
        this.mUpdated = updated;
    }

    public Article() {
    }

    public String getUpdated() {
        return mUpdated;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public Article(String title, String summary, String imageUrl) {
        mTitle = title;
        mSummary = summary;
        mImageUrl = imageUrl;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * Returns a string resource ID, not an icon itself: the saved glyph when bookmarked, otherwise
     * the plain one.
     */
    public static int getBookmarkIcon(boolean isBookmark) {
        return isBookmark ? R.string.icon_bookmark_saved : R.string.icon_bookmark;
    }

    @Override
    public String toString() {
        // Renders the object as JSON with the shared Gson instance, so every non-transient field
        // appears in the output.
        return Utils.getGson().toJson(this);

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance is never equal to a plain Article.
        if (o == null || getClass() != o.getClass()) return false;

        Article article = (Article) o;

        // Each check is null-safe: two nulls match, and null against a value does not. mWebUrl is
        // compared raw, so "null" and a real null differ here even though getWebUrl returns null
        // for both.
        if (mTitle != null ? !mTitle.equals(article.mTitle) : article.mTitle != null) return false;
        if (mSummary != null ? !mSummary.equals(article.mSummary) : article.mSummary != null)
            return false;
        if (mImageUrl != null ? !mImageUrl.equals(article.mImageUrl) : article.mImageUrl != null)
            return false;
        if (mChannel != null ? !mChannel.equals(article.mChannel) : article.mChannel != null)
            return false;
        if (mUpdated != null ? !mUpdated.equals(article.mUpdated) : article.mUpdated != null)
            return false;
        if (mWebUrl != null ? !mWebUrl.equals(article.mWebUrl) : article.mWebUrl != null)
            return false;
        if (mPublished != null ? !mPublished.equals(article.mPublished) : article.mPublished != null)
            return false;
        if (mImageUrl_320 != null ? !mImageUrl_320.equals(article.mImageUrl_320) : article.mImageUrl_320 != null)
            return false;
        if (mImageUrl_160 != null ? !mImageUrl_160.equals(article.mImageUrl_160) : article.mImageUrl_160 != null)
            return false;
        if (mImageUrl_384 != null ? !mImageUrl_384.equals(article.mImageUrl_384) : article.mImageUrl_384 != null)
            return false;
        if (type != null ? !type.equals(article.type) : article.type != null) return false;
        // entityId is the last field compared; its result becomes the return value instead of
        // another early exit.
        return !(entityId != null ? !entityId.equals(article.entityId) : article.entityId != null);

    }

    @Override
    public int hashCode() {
        // Folds the same twelve fields used by equals with a multiplier of 31, treating null as 0.
        // If every field is null the result is 0. If only mTitle is set, the result is
        // mTitle.hashCode() times 31 to the eleventh power, with int overflow wrapping.
        int result = mTitle != null ? mTitle.hashCode() : 0;
        result = 31 * result + (mSummary != null ? mSummary.hashCode() : 0);
        result = 31 * result + (mImageUrl != null ? mImageUrl.hashCode() : 0);
        result = 31 * result + (mChannel != null ? mChannel.hashCode() : 0);
        result = 31 * result + (mUpdated != null ? mUpdated.hashCode() : 0);
        result = 31 * result + (mWebUrl != null ? mWebUrl.hashCode() : 0);
        result = 31 * result + (mPublished != null ? mPublished.hashCode() : 0);
        result = 31 * result + (mImageUrl_320 != null ? mImageUrl_320.hashCode() : 0);
        result = 31 * result + (mImageUrl_160 != null ? mImageUrl_160.hashCode() : 0);
        result = 31 * result + (mImageUrl_384 != null ? mImageUrl_384.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (entityId != null ? entityId.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor below; adding a field means
        // adding it at the same spot in both places.
        dest.writeString(this.mTitle);
        dest.writeString(this.mSummary);
        dest.writeString(this.mImageUrl);
        dest.writeString(this.mChannel);
        dest.writeString(this.mUpdated);
        dest.writeString(this.mWebUrl);
        dest.writeString(this.mPublished);
        dest.writeString(this.mImageUrl_320);
        dest.writeString(this.mImageUrl_160);
        dest.writeString(this.mImageUrl_384);
        dest.writeString(this.type);
        dest.writeString(this.entityId);
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; strings are read by
     * position, not by name.
     */
    protected Article(Parcel in) {
        this.mTitle = in.readString();
        this.mSummary = in.readString();
        this.mImageUrl = in.readString();
        this.mChannel = in.readString();
        this.mUpdated = in.readString();
        this.mWebUrl = in.readString();
        this.mPublished = in.readString();
        this.mImageUrl_320 = in.readString();
        this.mImageUrl_160 = in.readString();
        this.mImageUrl_384 = in.readString();
        this.type = in.readString();
        this.entityId = in.readString();
    }

    /**
     * The Android Parcelable mechanism finds this factory by the field name CREATOR, so it must
     * stay public, static and named this way.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
