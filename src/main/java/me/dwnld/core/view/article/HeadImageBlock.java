package me.dwnld.core.view.article;

/**
 * The article's thumbnail shown as the head of the article.
 */
public class HeadImageBlock extends ArticleBlock {

    private final String imageUrl;

    public HeadImageBlock(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int getType() {
        return BlockTypes.HEAD_IMAGE;
    }
}
