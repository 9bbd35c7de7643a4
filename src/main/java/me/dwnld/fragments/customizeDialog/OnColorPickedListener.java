package me.dwnld.fragments.customizeDialog;

/**
 * Result of the colour picker.
 */
public interface OnColorPickedListener {
    void onColorPicked(int color);
}
