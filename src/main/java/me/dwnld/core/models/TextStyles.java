/*
 * Gson mapping of per-role text styles. There is one TextStyle each for headline, subheadline,
 * body, navigation title and menu links. A role absent from the JSON stays null, so callers must
 * check each getter's result. A TextStyle holds a font name and two ints that read as 0 when their
 * keys are missing.
 */
package me.dwnld.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Per-role text styles (StyleInfo "text_styles").
 */
public class TextStyles {

    @SerializedName("headline")
    TextStyle headline;
    @SerializedName("subheadline")
    TextStyle subheadline;
    @SerializedName("body")
    TextStyle body;
    @SerializedName("nav_title")
    TextStyle navTitle;
    @SerializedName("menu_link")
    TextStyle menuLink;

    public TextStyle getHeadline() {
        return headline;
    }

    public TextStyle getSubheadline() {
        return subheadline;
    }

    public TextStyle getBody() {
        return body;
    }

    public TextStyle getNavTitle() {
        return navTitle;
    }

    public TextStyle getMenuLink() {
        return menuLink;
    }

    /**
     * Font name (see TypefaceHelper), font size delta in sp and extra line spacing in px.
     */
    public static class TextStyle {
        @SerializedName("font_name")
        String fontName;
        /**
         * A missing font_size reads as 0, which as a delta leaves the base size unchanged.
         */
        @SerializedName("font_size")
        int fontSize;
        @SerializedName("line_height")
        int lineHeight;

        public String getFontName() {
            return fontName;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public int getLineHeightSize() {
            return lineHeight;
        }
    }
}
