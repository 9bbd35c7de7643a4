package me.dwnld.core.view.article;

/**
 * A video with its poster image; a null poster makes the adapter derive one from the video URL.
 */
public class VideoBlock extends ArticleBlock {

    private final String imageUrl;
    private final String videoUrl;
    private final double aspectRatio;

    public VideoBlock(String imageUrl, String videoUrl, double aspectRatio, int positionPriority) {
        super(positionPriority);
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.aspectRatio = aspectRatio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public int getType() {
        return BlockTypes.VIDEO;
    }
}
