/*
 * Holds the app colour scheme as Gson-mapped hex strings and converts them on access. Each int
 * getter prefixes '#' and parses the result with Color.parseColor, and each int setter formats the
 * colour back to hex. A round trip keeps the colour: setting 0xFF1E88E5 stores "1E88E5", and the
 * getter yields 0xFF1E88E5 again. getCategoryLabel is the only getter that returns the raw string.
 */
package me.dwnld.core.models;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

/**
 * App colour scheme (StyleInfo "app_colors"). Colours are kept as hex strings without '#', as the
 * server sends them; the int getters and setters convert.
 */
public class AppColors {

    @SerializedName("category_label")
    String categoryLabel;
    @SerializedName("nav_bar")
    String navBar;
    @SerializedName("nav_title")
    String navTitle;
    @SerializedName("nav_button")
    String navButton;
    @SerializedName("menu_foreground")
    String menuForeground;
    @SerializedName("menu_background")
    String menuBackground;
    @SerializedName("menu_highlight")
    String menuHighlight;
    @SerializedName("article_link")
    String articleLink;

    private static int toColor(String hex) {
        // Each field must hold valid hex before its int getter is called. A null field gives
        // "#null", which Color.parseColor rejects with IllegalArgumentException.
        return Color.parseColor("#" + hex);
    }

    /**
     * Six hex digits for an opaque colour, eight (AARRGGBB) otherwise.
     */
    private static String toHex(int color) {
        // Opaque colours drop the alpha byte: 0xFF1E88E5 gives "1E88E5", while 0x801E88E5 gives
        // "801E88E5". The mask keeps the low 24 bits, because without it %06X would print all
        // eight digits of the negative int.
        return Color.alpha(color) == 0xFF ? String.format("%06X", color & 0xFFFFFF) : String.format("%08X", color);
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public int getCategoryLabelColor() {
        return toColor(categoryLabel);
    }

    public void setCategoryLabelColor(int color) {
        categoryLabel = toHex(color);
    }

    public int getNavBarColor() {
        return toColor(navBar);
    }

    public void setNavBar(int color) {
        navBar = toHex(color);
    }

    public int getNavTitleColor() {
        return toColor(navTitle);
    }

    public void setNavTitle(int color) {
        navTitle = toHex(color);
    }

    public int getNavButtonColor() {
        return toColor(navButton);
    }

    public void setNavButton(int color) {
        navButton = toHex(color);
    }

    public int getMenuForegroundColor() {
        return toColor(menuForeground);
    }

    public void setMenuForegroundColor(int color) {
        menuForeground = toHex(color);
    }

    public int getMenuBackgroundColor() {
        return toColor(menuBackground);
    }

    public void setMenuBackgroundColor(int color) {
        menuBackground = toHex(color);
    }

    public int getMenuHighlightColor() {
        return toColor(menuHighlight);
    }

    public void setMenuHighlightColor(int color) {
        menuHighlight = toHex(color);
    }

    public int getArticleLinkColor() {
        return toColor(articleLink);
    }

    public void setArticleLinkColor(int color) {
        articleLink = toHex(color);
    }
}
