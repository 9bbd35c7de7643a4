/*
 * Holds one AudioElement at a given place in the article's block order.
 */
package me.dwnld.core.view.article;

import me.dwnld.core.models.article_elements.AudioElement;

/**
 * One audio track; AudioWidgetController plays it.
 */
public class AudioBlock extends ArticleBlock {

    /**
     * Transient, so a deserialized copy of this block has a null element.
     */
    private final transient AudioElement audioElement;

    public AudioBlock(AudioElement audioElement, int positionPriority) {
        super(positionPriority);
        this.audioElement = audioElement;
    }

    public AudioElement getAudioElement() {
        return audioElement;
    }

    @Override
    public int getType() {
        return BlockTypes.AUDIO;
    }
}
