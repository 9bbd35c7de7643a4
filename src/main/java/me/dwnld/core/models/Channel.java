/*
 * Describes one channel: its identity, type, order under its parent, title, article list,
 * pagination token and thumbnail, plus a style that is not serialized. Identity rests only on
 * entityId, so equals and hashCode ignore all other fields. getArticles gives out a copy of the
 * list, but setArticles keeps the caller's list as is.
 */
package me.dwnld.core.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Channel implements Serializable {

    public static final String CHANNELS = "channels";
    public static final String TITLE = "title";
    public static final String API_VERSION = "api_version";
    public static final String ENTITY_ID = "entity_id";
    public static final String PARENT_ORDER = "parent_order";
    public static final String ARTICLES = "articles";
    public static final String STATIC_CHANNEL = "static_channel";
    public static final String NEXT_PAGE = "next_page";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String TYPE = "type";
    public static final String TYPE_SOCIAL = "social";
    public static final String TYPE_STATIC = "static";

    String apiVersion;
    String type;
    String entityId;
    /**
     * Position of this channel among its siblings; it defaults to 0 unless set.
     */
    int parentOrder;
    String title;
    ArrayList<Article> articles;
    // StyleInfo is not Serializable; a channel kept in saved state comes back without its own style.
    transient StyleInfo styleInfo;
    /**
     * Token or address for the next page of articles; it is stored and returned unchanged.
     */
    String nextPage;
    String thumbnailUrl;

    public String getThumbnailUrl() {
        // The text "null" counts as absent, so a missing thumbnail always comes back as a real
        // null.
        if(thumbnailUrl!=null && !thumbnailUrl.equals("null"))
            return thumbnailUrl;
        return null;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public StyleInfo getStyleInfo() {
        return styleInfo;
    }

    public void setStyleInfo(StyleInfo styleInfo) {
        this.styleInfo = styleInfo;
    }

    public int getParentOrder() {
        return parentOrder;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the title field; there is no separate name field.
     */
    public String getName() {
        return title;
    }

    public ArrayList<Article> getArticles() {
        // Returns a shallow copy, so adding or removing entries does not change the channel,
        // though the Article objects are shared. A null list stays null rather than becoming
        // empty.
        return articles != null ? new ArrayList<>(articles) : articles;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setParentOrder(int parentOrder) {
        this.parentOrder = parentOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the given list reference without copying, so later changes the caller makes to it are
     * visible here.
     */
    public void setArticles(ArrayList<Article> articles) {
        this.articles = articles;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel channel = (Channel) o;

        // Two channels with the same entityId are equal even if titles or articles differ, and two
        // channels with null IDs are equal to each other.
        return !(entityId != null ? !entityId.equals(channel.entityId) : channel.entityId != null);

    }

    @Override
    public int hashCode() {
        // Uses only entityId, matching equals; a null ID hashes to 0.
        return entityId != null ? entityId.hashCode() : 0;
    }
}
