/*
 * A view element holding only a background color, kept as text and converted through
 * UiUtils.parseColor on every read.
 */
package me.dwnld.core.models.article_elements.deprecated;

import me.dwnld.core.UiUtils;
import me.dwnld.core.models.ArticleViewElement;

public class Rule extends ArticleViewElement {

    public static final String BG_COLOR = "background_color";
    public Rule(){
    }

    private String bgColor;

    public int getBgColor() {
        return UiUtils.parseColor(bgColor);
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
