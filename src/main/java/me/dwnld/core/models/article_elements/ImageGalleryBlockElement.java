/*
 * Describes one image inside an image gallery block as a Gson data object, with layout hints such
 * as width percentage, float, clear and centring beside the image URL, size and caption fields.
 * Values arrive through the SerializedName keys and leave through plain getters and setters;
 * several fields are declared as Object, so any JSON value is kept as parsed.
 */
package me.dwnld.core.models.article_elements;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageGalleryBlockElement {

    /**
     * Object-typed like displayUrl, summary and attribution, so a JSON null, string or nested
     * object all fit, and callers must check the runtime type before use.
     */
    @SerializedName("tappable_url")
    @Expose
    private Object tappableUrl;

    @Expose
    private String title;

    /**
     * Stored boxed so an absent image_width stays null, even though the accessors below work in
     * int.
     */
    @SerializedName("image_width")
    @Expose
    private Integer imageWidth;
    @SerializedName("image_height")
    @Expose
    private Integer imageHeight;
    /**
     * widthPercentage is not checked against any range here; whatever integer the JSON holds is
     * stored.
     */
    @SerializedName("width_percentage")
    @Expose
    private Integer widthPercentage;
    @SerializedName("parent_order")
    @Expose
    private Integer parentOrder;
    @SerializedName("display_float")
    @Expose
    private String displayFloat;
    @SerializedName("display_clear")
    @Expose
    private String displayClear;
    @SerializedName("is_centered")
    @Expose
    private Boolean isCentered;
    @SerializedName("display_url")
    @Expose
    private Object displayUrl;
    @Expose
    private Object summary;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @Expose
    private Object attribution;
    @SerializedName("api_version")
    @Expose
    private String apiVersion;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Object getDisplayUrl()
    {
        return displayUrl;
    }

    public void setDisplayUrl(Object displayUrl)
    {
        this.displayUrl = displayUrl;
    }

    public Object getTappableUrl()
    {
        return tappableUrl;
    }

    public void setTappableUrl(Object tappableUrl)
    {
        this.tappableUrl = tappableUrl;
    }

    public Object getSummary()
    {
        return summary;
    }

    public void setSummary(Object summary)
    {
        this.summary = summary;
    }

    public Object getAttribution()
    {
        return attribution;
    }

    public void setAttribution(Object attribution)
    {
        this.attribution = attribution;
    }

    public Integer getParentOrder()
    {
        return parentOrder;
    }

    public void setParentOrder(Integer parentOrder)
    {
        this.parentOrder = parentOrder;
    }

    /**
     * Unboxes the stored Integer, so it throws a NullPointerException when image_width was missing
     * from the JSON or never set; the height getter behaves the same way.
     */
    public int getImageWidth()
    {
        return imageWidth;
    }

    /**
     * Autoboxes the int, so once set through here the width can no longer be null.
     */
    public void setImageWidth(int imageWidth)
    {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight()
    {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight)
    {
        this.imageHeight = imageHeight;
    }

    public Integer getWidthPercentage()
    {
        return widthPercentage;
    }

    public void setWidthPercentage(Integer widthPercentage)
    {
        this.widthPercentage = widthPercentage;
    }

    public String getDisplayFloat()
    {
        return displayFloat;
    }

    public void setDisplayFloat(String displayFloat)
    {
        this.displayFloat = displayFloat;
    }

    public String getDisplayClear()
    {
        return displayClear;
    }

    public void setDisplayClear(String displayClear)
    {
        this.displayClear = displayClear;
    }

    public Boolean getIsCentered()
    {
        return isCentered;
    }

    public void setIsCentered(Boolean isCentered)
    {
        this.isCentered = isCentered;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getApiVersion()
    {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion)
    {
        this.apiVersion = apiVersion;
    }

}
