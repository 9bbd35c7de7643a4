package me.dwnld.core.view.article;

import java.io.Serializable;

/**
 * One image with its caption and the size the server recommends for it. It is put into fragment
 * arguments for the full-screen view, hence Serializable.
 */
public class ImageBlock extends ArticleBlock implements Serializable {

    private final String imageUrl;
    private final String title;
    private final int recommendedWidth;
    private final int recommendedHeight;

    public ImageBlock(String imageUrl, String title, int recommendedWidth, int recommendedHeight, int positionPriority) {
        super(positionPriority);
        this.imageUrl = imageUrl;
        this.title = title;
        this.recommendedWidth = recommendedWidth;
        this.recommendedHeight = recommendedHeight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getRecommendedWidth() {
        return recommendedWidth;
    }

    public int getRecommendedHeight() {
        return recommendedHeight;
    }

    @Override
    public int getType() {
        return BlockTypes.IMAGE;
    }
}
