/*
 * Holds one button of an article as a plain Gson data object, read from and written to JSON under
 * the snake_case keys given by each SerializedName. Every property is a boxed or reference type,
 * so a key missing from the JSON leaves its field null, and no getter supplies a default; the
 * class has no logic beyond field access.
 */
package me.dwnld.core.models.article_elements;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Button {

    @SerializedName("width_percentage")
    @Expose
    private Integer widthPercentage;
    @SerializedName("display_float")
    @Expose
    private String displayFloat;
    @SerializedName("display_clear")
    @Expose
    private String displayClear;
    @SerializedName("is_centered")
    @Expose
    private Boolean isCentered;
    /**
     * body, url and title have no SerializedName, so their JSON keys come from Gson's field naming
     * policy, which by default uses the field name unchanged.
     */
    @Expose
    private String body;
    @Expose
    private String url;
    @Expose
    private String title;
    /**
     * Declared as Object so any JSON value fits; Gson's default Object handling turns a JSON
     * object into a map, an array into a list and a number into a Double.
     */
    @Expose
    private Object html;
    @SerializedName("button_type")
    @Expose
    private String buttonType;
    @SerializedName("api_version")
    @Expose
    private String apiVersion;
    @SerializedName("parent_order")
    @Expose
    private Integer parentOrder;

    public Integer getParentOrder()
    {
        return parentOrder;
    }

    public void setParentOrder(Integer parentOrder)
    {
        this.parentOrder = parentOrder;
    }

    public Integer getWidthPercentage ()
    {
        return widthPercentage;
    }

    public void setWidthPercentage (Integer widthPercentage)
    {
        this.widthPercentage = widthPercentage;
    }

    public String getDisplayFloat ()
    {
        return displayFloat;
    }

    public void setDisplayFloat (String displayFloat)
    {
        this.displayFloat = displayFloat;
    }

    public String getDisplayClear ()
    {
        return displayClear;
    }

    public void setDisplayClear (String displayClear)
    {
        this.displayClear = displayClear;
    }

    /**
     * Returns the boxed value, which is null when is_centered was absent; unboxing it in a
     * condition would then throw a NullPointerException.
     */
    public Boolean getIsCentered ()
    {
        return isCentered;
    }

    public void setIsCentered (Boolean isCentered)
    {
        this.isCentered = isCentered;
    }

    public String getBody ()
    {
        return body;
    }

    public void setBody (String body)
    {
        this.body = body;
    }

    public String getUrl ()
    {
        return url;
    }

    public void setUrl (String url)
    {
        this.url = url;
    }

    public String getTitle ()
    {
        return title;
    }

    public void setTitle (String title)
    {
        this.title = title;
    }

    public Object getHtml ()
    {
        return html;
    }

    public void setHtml (Object html)
    {
        this.html = html;
    }

    public String getButtonType ()
    {
        return buttonType;
    }

    public void setButtonType (String buttonType)
    {
        this.buttonType = buttonType;
    }

    public String getApiVersion ()
    {
        return apiVersion;
    }

    public void setApiVersion (String apiVersion)
    {
        this.apiVersion = apiVersion;
    }

}
