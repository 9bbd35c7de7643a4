/*
 * Holds the article title and author with their text sizes, fonts and color for the head text
 * block. It reports type HEAD_TEXT and a fixed priority.
 */
package me.dwnld.core.view.article;

import android.graphics.Typeface;

public class HeadTextBlock extends ArticleBlock {

    private String title;
    private String author;
    private float titleTextSize;
    private float authorTextSize;
    private Typeface titleFont;
    private Typeface authorFont;
    private int textColor;

    private static final String AUTHOR_PREFIX = "By ";

    public HeadTextBlock(String title, String author, float titleTextSize, float authorTextSize, Typeface titleFont, Typeface authorFont, int textColor) {
        this.title = title;
        this.author = author;
        this.titleTextSize = titleTextSize;
        this.authorTextSize = authorTextSize;
        this.titleFont = titleFont;
        this.authorFont = authorFont;
        this.textColor = textColor;
    }

    public String getTitle() {
        // A null title comes back as an empty string.
        return title != null ? title : "";
    }

    public String getAuthor() {
        // Always adds the "By " prefix, so a null author gives "By null"; check isAuthorPresent
        // before showing it.
        return AUTHOR_PREFIX + author;
    }

    public float getTitleTextSize() {
        return titleTextSize;
    }

    public float getAuthorTextSize() {
        return authorTextSize;
    }

    public Typeface getTitleFont() {
        return titleFont;
    }

    public Typeface getAuthorFont() {
        return authorFont;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isAuthorPresent(){
        // True whenever an author was given, including an empty string.
        return ( author == null ) ? false : true;
    }

    @Override
    public int getType() {
        return BlockTypes.HEAD_TEXT;
    }

    @Override
    public int getPositionPriority() {
        // Fixed at -4 whatever the block holds.
        return -4;
    }
}
