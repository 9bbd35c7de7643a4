package me.dwnld.core;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colour helpers for the server's colour strings.
 */
public class UiUtils {

    /**
     * Parses a colour given as hex, with or without the leading '#' ("1E88E5", "#801E88E5").
     * An empty value gives transparent.
     */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.TRANSPARENT;
        }
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }
}
