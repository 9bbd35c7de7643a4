/*
 * Adds an image URL to the head text block, so the adapter can lay the title and author over that
 * image under a separate view type.
 */
package me.dwnld.core.view.article;

import android.graphics.Typeface;

/**
 * Title and author drawn over the head image, in one block.
 */
public class HeadImageWithTextBlock extends HeadTextBlock {

    private final String imageUrl;

    public HeadImageWithTextBlock(String title, String author, float titleTextSize, float authorTextSize, Typeface titleFont,
                                  Typeface authorFont, int textColor, String imageUrl) {
        super(title, author, titleTextSize, authorTextSize, titleFont, authorFont, textColor);
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int getType() {
        // A view type separate from HEAD_IMAGE, so the adapter picks the layout that has text over
        // the image.
        return BlockTypes.HEAD_IMAGE_WITH_TEXT;
    }
}
