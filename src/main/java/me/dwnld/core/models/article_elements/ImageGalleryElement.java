package me.dwnld.core.models.article_elements;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Image block of an article: one image, or a gallery when it holds several.
 */
public class ImageGalleryElement {
    @SerializedName("image_gallery_block_elements")
    private List<ImageGalleryBlockElement> imageGalleryBlockElements = new ArrayList<>();
    @SerializedName("parent_order")
    private int parentOrder;

    public List<ImageGalleryBlockElement> getImageGalleryBlockElements() {
        return imageGalleryBlockElements;
    }

    public int getParentOrder() {
        return parentOrder;
    }
}
