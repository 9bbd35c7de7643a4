/*
 * A related item backed by an image gallery block; its title is always empty and its image is the
 * gallery's first picture.
 */
package me.dwnld.core.models.article_elements.deprecated;

public class RelatedImage extends RelatedItem {

    public static final String IMAGE_GALLERY_BLOCK = "image_gallery_block";
    ImageGalleryBlock imageGalleryBlock;

    public void setImageGalleryBlock(ImageGalleryBlock imageGalleryBlock) {
        this.imageGalleryBlock = imageGalleryBlock;
    }

    public ImageGalleryBlock getImageGalleryBlock() {
        return imageGalleryBlock;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * The gallery block must be set and must hold at least one image, or this call throws.
     */
    @Override
    public String getImageUrl() {
        return imageGalleryBlock.getImages().get(0).getImageUrl();
    }
}
