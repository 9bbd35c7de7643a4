package me.dwnld.core.models.article_elements.deprecated;

import java.util.ArrayList;
import java.util.List;

import me.dwnld.core.models.ArticleViewElement;

/**
 * Deprecated gallery model: the images of one gallery.
 */
public class ImageGalleryBlock extends ArticleViewElement {

    private List<ImageGalleryElement> images = new ArrayList<>();

    public List<ImageGalleryElement> getImages() {
        return images;
    }
}
