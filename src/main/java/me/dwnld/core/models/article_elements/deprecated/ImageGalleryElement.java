package me.dwnld.core.models.article_elements.deprecated;

import me.dwnld.core.models.article_elements.ImageGalleryBlockElement;

/**
 * Deprecated name of one gallery image; the model is ImageGalleryBlockElement.
 */
public class ImageGalleryElement extends ImageGalleryBlockElement {
}
