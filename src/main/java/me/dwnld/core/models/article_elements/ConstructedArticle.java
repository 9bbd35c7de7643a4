/*
 * Models a complete article parsed from JSON by Gson: metadata such as title, author, summary,
 * thumbnails and flags sits beside one list per kind of content block and related item, each list
 * holding element models from this package or untyped values. Callers reach the data only through
 * getters and setters, which hand out and store the very list and object references with no
 * copying or checks. toString renders the whole graph back to JSON through the shared Gson
 * instance from Utils, so nested blocks, buttons and related items are rendered with it too.
 */
package me.dwnld.core.models.article_elements;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import me.dwnld.core.models.StyleInfo;
import me.dwnld.utils.Utils;

public class ConstructedArticle {

    /**
     * Every list starts empty, and because Gson builds this class through its no-argument
     * constructor these initializers run first, so a block key missing from the JSON leaves an
     * empty list rather than null; a key present with an explicit JSON null still replaces the
     * list with null.
     */
    @SerializedName("text_blocks")
    @Expose
    private List<TextElement> textElements = new ArrayList<>();
    @SerializedName("image_gallery_blocks")
    @Expose
    private List<ImageGalleryElement> imageGalleryElements = new ArrayList<>();
    @SerializedName("video_blocks")
    @Expose
    private List<VideoElement> videoElements = new ArrayList<>();
    @SerializedName("audio_blocks")
    @Expose
    private List<AudioElement> audioElements = new ArrayList<>();
    /**
     * The element type is Object, so Gson's default Object handling yields maps, lists, strings,
     * Doubles and Booleans rather than typed models; the same holds for the twitter, shoppable,
     * map, video-related and image-gallery-related lists.
     */
    @Expose
    private List<Object> rules = new ArrayList<>();
    @Expose
    private List<Button> buttons = new ArrayList<>();
    @SerializedName("web_related_items")
    @Expose
    private List<WebRelatedItem> webRelatedItems = new ArrayList<>();
    @SerializedName("article_related_items")
    @Expose
    private List<ArticleRelatedItem> articleRelatedItems = new ArrayList<>();
    @SerializedName("twitter_blocks")
    @Expose
    private List<Object> twitterBlocks = new ArrayList<>();
    @SerializedName("shoppable_blocks")
    @Expose
    private List<Object> shoppableBlocks = new ArrayList<>();
    @SerializedName("map_blocks")
    @Expose
    private List<Object> mapBlocks = new ArrayList<>();
    @Expose
    private String title;
    @Expose
    private Sharing sharing;
    @Expose
    private String author;
    @SerializedName("effective_summary")
    @Expose
    private String effectiveSummary;
    @SerializedName("thumbnail_presentation_style")
    @Expose
    private String thumbnailPresentationStyle;
    @Expose
    private StyleInfo style;
    /**
     * Object rather than String, so any JSON value, including null or a nested object, is held as
     * parsed.
     */
    @SerializedName("web_url")
    @Expose
    private Object webUrl;
    @SerializedName("web_html")
    @Expose
    private Object webHtml;
    @SerializedName("ads_allowed")
    @Expose
    private Boolean adsAllowed;
    @SerializedName("comments_allowed")
    @Expose
    private Boolean commentsAllowed;
    /**
     * Unlike the other two boolean flags, this field has no SerializedName, so its JSON key comes
     * from Gson's field naming policy and is the camel-case field name under the default policy.
     */
    @Expose
    private Boolean hideTitleAuthorInArticleView;
    /**
     * Stored as a boxed Double exactly as parsed; this class applies no unit conversion, and the
     * field is null when published_at is absent.
     */
    @SerializedName("published_at")
    @Expose
    private Double publishedAt;
    @SerializedName("thumbnail_url")
    @Expose
    private String thumbnailUrl;
    /**
     * Each thumbnail URL field is read independently from its own key; none falls back to
     * thumbnailUrl when missing.
     */
    @SerializedName("thumbnail_url_iphone_160")
    @Expose
    private String thumbnailUrlIphone160;
    @SerializedName("thumbnail_url_iphone_320")
    @Expose
    private String thumbnailUrlIphone320;
    @SerializedName("thumbnail_url_ipad_384")
    @Expose
    private String thumbnailUrlIpad384;
    @SerializedName("data_path")
    @Expose
    private String dataPath;
    @SerializedName("api_version")
    @Expose
    private String apiVersion;
    /**
     * Boxed, so it is null when entity_id is absent; unboxing it to int in caller code would then
     * throw.
     */
    @SerializedName("entity_id")
    @Expose
    private Integer entityId;
    @SerializedName("video_related_items")
    @Expose
    private List<Object> videoRelatedItems = new ArrayList<>();
    @SerializedName("image_gallery_related_items")
    @Expose
    private List<Object> imageGalleryRelatedItems = new ArrayList<>();


    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getEffectiveSummary()
    {
        return effectiveSummary;
    }

    public void setEffectiveSummary(String effectiveSummary)
    {
        this.effectiveSummary = effectiveSummary;
    }

    public String getThumbnailPresentationStyle()
    {
        return thumbnailPresentationStyle;
    }

    public void setThumbnailPresentationStyle(String thumbnailPresentationStyle)
    {
        this.thumbnailPresentationStyle = thumbnailPresentationStyle;
    }

    public StyleInfo getStyle()
    {
        return style;
    }

    public void setStyle(StyleInfo style)
    {
        this.style = style;
    }

    /**
     * Boxed Boolean: null when ads_allowed was absent, which is distinct from an explicit false.
     */
    public Boolean getAdsAllowed()
    {
        return adsAllowed;
    }

    public void setAdsAllowed(Boolean adsAllowed)
    {
        this.adsAllowed = adsAllowed;
    }

    public Boolean getCommentsAllowed()
    {
        return commentsAllowed;
    }

    public void setCommentsAllowed(Boolean commentsAllowed)
    {
        this.commentsAllowed = commentsAllowed;
    }

    /**
     * Returns the live list, so adding or removing elements through it changes this article and
     * what toString later prints.
     */
    public List<TextElement> getTextElements()
    {
        return textElements;
    }

    /**
     * Stores the given reference as is; passing null makes the getter return null instead of an
     * empty list, and later changes to the caller's list show through here.
     */
    public void setTextElements(List<TextElement> textElements)
    {
        this.textElements = textElements;
    }

    public List<ImageGalleryElement> getImageGalleryElements()
    {
        return imageGalleryElements;
    }

    public void setImageGalleryElements(List<ImageGalleryElement> imageGalleryElements)
    {
        this.imageGalleryElements = imageGalleryElements;
    }

    public List<VideoElement> getVideoElements()
    {
        return videoElements;
    }

    public void setVideoElements(List<VideoElement> videoElements)
    {
        this.videoElements = videoElements;
    }

    public List<AudioElement> getAudioElements()
    {
        return audioElements;
    }

    public void setAudioElements(List<AudioElement> audioElements)
    {
        this.audioElements = audioElements;
    }

    public List<Object> getRules()
    {
        return rules;
    }

    public void setRules(List<Object> rules)
    {
        this.rules = rules;
    }

    /**
     * The list keeps the JSON array order; each Button also carries its own parent_order value,
     * which this class never sorts by.
     */
    public List<Button> getButtons()
    {
        return buttons;
    }

    public void setButtons(List<Button> buttons)
    {
        this.buttons = buttons;
    }

    public List<WebRelatedItem> getWebRelatedItems()
    {
        return webRelatedItems;
    }

    public void setWebRelatedItems(List<WebRelatedItem> webRelatedItems)
    {
        this.webRelatedItems = webRelatedItems;
    }

    public List<ArticleRelatedItem> getArticleRelatedItems()
    {
        return articleRelatedItems;
    }

    public void setArticleRelatedItems(List<ArticleRelatedItem> articleRelatedItems)
    {
        this.articleRelatedItems = articleRelatedItems;
    }

    public List<Object> getTwitterBlocks()
    {
        return twitterBlocks;
    }

    public void setTwitterBlocks(List<Object> twitterBlocks)
    {
        this.twitterBlocks = twitterBlocks;
    }

    public List<Object> getShoppableBlocks()
    {
        return shoppableBlocks;
    }

    public void setShoppableBlocks(List<Object> shoppableBlocks)
    {
        this.shoppableBlocks = shoppableBlocks;
    }

    public List<Object> getMapBlocks()
    {
        return mapBlocks;
    }

    public void setMapBlocks(List<Object> mapBlocks)
    {
        this.mapBlocks = mapBlocks;
    }

    /**
     * Returns null, not false, when the key was absent, so callers should compare with
     * Boolean.TRUE or check for null before unboxing.
     */
    public Boolean getHideTitleAuthorInArticleView()
    {
        return hideTitleAuthorInArticleView;
    }

    public void setHideTitleAuthorInArticleView(Boolean hideTitleAuthorInArticleView)
    {
        this.hideTitleAuthorInArticleView = hideTitleAuthorInArticleView;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrlIphone160()
    {
        return thumbnailUrlIphone160;
    }

    public void setThumbnailUrlIphone160(String thumbnailUrlIphone160)
    {
        this.thumbnailUrlIphone160 = thumbnailUrlIphone160;
    }

    public String getThumbnailUrlIpad384()
    {
        return thumbnailUrlIpad384;
    }

    public void setThumbnailUrlIpad384(String thumbnailUrlIpad384)
    {
        this.thumbnailUrlIpad384 = thumbnailUrlIpad384;
    }

    public String getThumbnailUrlIphone320()
    {
        return thumbnailUrlIphone320;
    }

    public void setThumbnailUrlIphone320(String thumbnailUrlIphone320)
    {
        this.thumbnailUrlIphone320 = thumbnailUrlIphone320;
    }

    public String getDataPath()
    {
        return dataPath;
    }

    public void setDataPath(String dataPath)
    {
        this.dataPath = dataPath;
    }

    public String getApiVersion()
    {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion)
    {
        this.apiVersion = apiVersion;
    }

    public Integer getEntityId()
    {
        return entityId;
    }

    public void setEntityId(Integer entityId)
    {
        this.entityId = entityId;
    }

    public Object getWebUrl()
    {
        return webUrl;
    }

    public void setWebUrl(Object webUrl)
    {
        this.webUrl = webUrl;
    }


    public Object getWebHtml()
    {
        return webHtml;
    }

    public void setWebHtml(Object webHtml)
    {
        this.webHtml = webHtml;
    }

    public Sharing getSharing()
    {
        return sharing;
    }

    public void setSharing(Sharing sharing)
    {
        this.sharing = sharing;
    }

    public Double getPublishedAt()
    {
        return publishedAt;
    }

    public void setPublishedAt(Double publishedAt)
    {
        this.publishedAt = publishedAt;
    }

    public List<Object> getVideoRelatedItems() {
        return videoRelatedItems;
    }

    public void setVideoRelatedItems(List<Object> videoRelatedItems) {
        this.videoRelatedItems = videoRelatedItems;
    }

    public List<Object> getImageGalleryRelatedItems() {
        return imageGalleryRelatedItems;
    }

    public void setImageGalleryRelatedItems(List<Object> imageGalleryRelatedItems) {
        this.imageGalleryRelatedItems = imageGalleryRelatedItems;
    }

    /**
     * Output depends entirely on how Utils.getGson() is configured, such as whether null fields
     * are written; a list set to null through a setter therefore appears as null or is dropped
     * accordingly.
     */
    @Override
    public String toString()
    {
        return Utils.getGson().toJson(this);
    }
}
