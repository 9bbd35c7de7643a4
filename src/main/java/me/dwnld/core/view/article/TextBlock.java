/*
 * Holds a styled body together with the size, colours and typeface the adapter applies when it
 * binds a text view.
 */
package me.dwnld.core.view.article;

import android.graphics.Typeface;
import android.text.Spannable;

/**
 * Body text, already turned into spans (links, bold, italic, underline).
 */
public class TextBlock extends ArticleBlock {

    /**
     * Spannable and Typeface are transient, so a deserialized block keeps its size and colours but
     * has a null body and a null font.
     */
    private final transient Spannable body;
    private final float textSize;
    private final int textColor;
    /**
     * The colour for link spans, kept apart from the plain text colour.
     */
    private final int linkColor;
    private final transient Typeface textFont;

    public TextBlock(Spannable body, float textSize, int textColor, int linkColor, Typeface textFont, int positionPriority) {
        super(positionPriority);
        this.body = body;
        this.textSize = textSize;
        this.textColor = textColor;
        this.linkColor = linkColor;
        this.textFont = textFont;
    }

    public Spannable getBody() {
        return body;
    }

    /**
     * In sp.
     */
    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public Typeface getTextFont() {
        return textFont;
    }

    @Override
    public int getType() {
        return BlockTypes.TEXT;
    }
}
