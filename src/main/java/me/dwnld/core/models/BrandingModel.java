/*
 * Gson mapping of the branding options read from the style info. It holds which logo style and
 * placement to use, the logo image URL, and whether the logo gets a shadow and rounded corners.
 */
package me.dwnld.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Branding logo settings (StyleInfo "branding"): style "small|large|none", location "center|side".
 */
public class BrandingModel {
    @SerializedName("style")
    public String style;
    @SerializedName("location")
    public String location;
    @SerializedName("image_url")
    public String imageUrl;
    /**
     * Both flags read as false when their keys are absent from the JSON.
     */
    @SerializedName("with_shadow")
    public boolean isWithShadow;
    @SerializedName("rounded_corners")
    public boolean isRoundedCorners;

    public BrandingModel() {
    }
}
