package me.dwnld.fragments.welcome.data;

/**
 * Callbacks from the welcome wizard to its host: each step reports the user's choice here.
 */
public interface CustomizationAction {
    void onFinish();

    void onLayoutTypeChanged(int position);

    void onThemeColorChanged(int themeType);

    void onColorPicked(int color);

    void onFontsChanged(String bodyFontName, String headLineFontName, String subHeadLineFontName);
}
