package me.dwnld.utils;

import me.dwnld.core.models.StyleInfo;

/**
 * Article text sizes in sp: a base size plus the style's font size delta.
 */
public class TextSizeCalculator {

    private static final int TITLE_TABLET_BASE = 34;
    private static final int TITLE_PHONE_BASE = 26;
    private static final int TITLE_EXTRA = 4;
    private static final int AUTHOR_BASE = 14;
    private static final int BODY_BASE = 18;

    /**
     * The headline delta counts twice: a delta of 2 gives 42 sp on a tablet and 34 sp on a phone.
     */
    public static float getArticleTitleTextSize(StyleInfo styleInfo, boolean isTablet) {
        int delta = styleInfo.getTextStyles().getHeadline().getFontSize();
        return (isTablet ? TITLE_TABLET_BASE : TITLE_PHONE_BASE) + delta * 2 + TITLE_EXTRA;
    }

    /**
     * Author and channel labels use the subheadline delta over 14 sp.
     */
    public static float getArticleAuthorTextSize(StyleInfo styleInfo) {
        return AUTHOR_BASE + styleInfo.getTextStyles().getSubheadline().getFontSize();
    }

    public static float getArticleBodyTextSize(StyleInfo styleInfo) {
        return BODY_BASE + styleInfo.getTextStyles().getBody().getFontSize();
    }
}
