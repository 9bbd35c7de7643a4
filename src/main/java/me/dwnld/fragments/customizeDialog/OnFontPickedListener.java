package me.dwnld.fragments.customizeDialog;

import android.graphics.Typeface;

/**
 * Result of the font picker: the typeface and the font name it was looked up by.
 */
public interface OnFontPickedListener {
    void onFontPicked(Typeface typeface, String fontName);
}
