/*
 * Holds app styling settings under the JSON keys named by @SerializedName, mostly as strings, and
 * turns them into int constants and back. Instance getters parse the stored text for article view,
 * TOC layout, color theme, navigation bar and dynamic background. The matching setters write the
 * exact text those getters recognise, so for each constant that has a name, setting and then
 * getting returns the same constant. The static methods fetch the current instance from
 * Gateway.content().styleInfoGet() on each call and forward to it; only isDefaultActionBarStatic
 * and getNavBarBGColor check that instance for null. Accent colors live apart from these fields,
 * in the "accent color" SharedPreferences file.
 */
package me.dwnld.core.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class StyleInfo {
    /**
     * Branding data; getBrandingImageInfo assigns an empty BrandingModel here when it is null
     * before returning it.
     */
    @SerializedName("branding")
    BrandingModel branding;
    /**
     * Read by the static nav-bar, menu and link color helpers below, which call into it directly
     * and so need it to be present.
     */
    @SerializedName("app_colors")
    AppColors appColors;


    /**
     * Channels layout name; isShowCategories treats null and the literal "none" as hidden and any
     * other value as shown.
     */
    @SerializedName("channelsLayoutStyleEnum")
    String channelsLayoutStyle;
    /**
     * Holds "Default" or "Transparent" when written by setIsDefaultActionBar; isDefaultActionBar
     * is true only for the exact text "Default".
     */
    @SerializedName("navigationBarStyleEnum")
    String navigationBarStyle;
    /**
     * Values returned by getColorTheme and accepted by setColorTheme; setColorTheme saves any int
     * other than COLOR_THEME_DARK as light, for example 0 or 5.
     */
    public static final int COLOR_THEME_LIGHT = 0, COLOR_THEME_DARK = 1;
    public static final int STYLE_WITHOUT_IMAGE = 1, STYLE_WITH_IMAGE = 0;
    /**
     * Kept as text rather than a boolean: setIsDynamicBG writes "true" or "false", and isDynamicBG
     * treats any text except exactly "false" as enabled, so "False" or "0" read as on.
     */
    @SerializedName("dynamicBackgroundEnabled")
    String dynamicBackgroundEnabled;
    /**
     * Keys that getPhoneTabletPair reads from a settings JSONObject to build a PhoneTabletPair.
     */
    public static final String PHONE = "iphone";
    public static final String TABLET = "ipad";
    /**
     * The default layout, side image with text, is SIDE_IMAGE_WITH_TEXT below. TYPE_SOCIAL (100) has
     * no layout name, so it is never stored or read back.
     */
    public static final int TYPE_SMALL_IMAGE_SQUARES = 0,
            TYPE_FULL = 2,
            TYPE_CARDS = 3,
            TYPE_TEXT = 5,
            TYPE_MIXED_GRID = 6,
            TYPE_WATER_FALL = 7,
            TYPE_ALBUM = 8,
            TYPE_SOCIAL = 100,
            TYPE_EXPANDABLE_1 = 9,
            TYPE_EXPANDABLE_2 = 10,
            SMALL_SQUARES = 4,
            TYPE_VIDEO_WALL = 11;


    static final String TYPE_EXPANDABLE_STRING1 = "Expandable1";
    static final String TYPE_EXPANDABLE_STRING2 = "Expandable2";
    static final String TYPE_VIDEO_WALL_STRING = "Video-Wall";
    /**
     * Fills index 1, which no TYPE_* constant uses, so the TOC indexes run from 0 to 11 without
     * gaps, with TYPE_SOCIAL outside that range.
     */
    public static final int SIDE_IMAGE_WITH_TEXT = 1;
    /**
     * Holds "Image-Top", "Title-Top" or "Overlay-Image" after setArticleViewStyle;
     * getArticleViewStyleType maps any other non-null text to ARTICLE_STYLE_LARGE_IMAGE.
     */
    @SerializedName("articleViewStyleEnum")
    String articleViewStyle;
    /**
     * Index values exchanged with setArticleViewStyle and getArticleViewStyleType;
     * setArticleViewStyle stores ints outside 0 to 2 under the large-image name.
     */
    public static final int ARTICLE_STYLE_LARGE_IMAGE = 0, ARTICLE_STYLE_TITLE_TEXT = 1, ARTICLE_STYLE_TITLE_ON_IMAGE = 2;
    @SerializedName("tocLayoutStyleEnum")
    String tocLayoutStyle;
    /**
     * Set from the isTablet boolean resource, both by the constructor and by setContext.
     */
    private boolean isTablet;
    @SerializedName("text_styles")
    TextStyles textStyles;

    /**
     * Boxed so the JSON may omit it; isTocIssueHeaderEnabled unboxes it, so it must hold a value
     * before that call.
     */
    @SerializedName("tocIssueHeaderEnabled")
    Boolean tocIssueHeaderEnabled;
    @SerializedName("copromoteDisabled")
    Boolean copromoteDisabled;

    /**
     * Unboxes copromoteDisabled, so a null field throws NullPointerException here.
     */
    public boolean isCopromoteDisabled() {
        return copromoteDisabled;
    }

    public TextStyles getTextStyles() {
        return textStyles;
    }

    public AppColors getAppColors() {
        return appColors;
    }

    /**
     * Reads only the device class from resources; the style fields start null in an object built
     * this way.
     */
    public StyleInfo(Context context) {

        isTablet = context.getResources().getBoolean(R.bool.isTablet);

    }


    public String getChannelsLayoutStyle() {
        return channelsLayoutStyle;
    }

    /**
     * Example: 2 stores "Overlay-Image", which getArticleViewStyleType turns back into 2; an
     * unknown int such as 7 stores "Image-Top".
     */
    public void setArticleViewStyle(int articleViewStyle) {
        switch (articleViewStyle) {
            case ARTICLE_STYLE_LARGE_IMAGE:
                this.articleViewStyle = "Image-Top";
                break;
            case ARTICLE_STYLE_TITLE_TEXT:
                this.articleViewStyle = "Title-Top";
                break;
            case ARTICLE_STYLE_TITLE_ON_IMAGE:
                this.articleViewStyle = "Overlay-Image";
                break;
            default:
                this.articleViewStyle = "Image-Top";
                break;
        }
    }

    public String getArticleViewStyle() {
        return articleViewStyle;
    }

    public int getArticleViewStyleType() {
        // The starting value covers text that matches none of the three names; articleViewStyle
        // must be non-null, since equals is called on it.
        int i = ARTICLE_STYLE_LARGE_IMAGE;
        if (articleViewStyle.equals("Image-Top"))
            i = ARTICLE_STYLE_LARGE_IMAGE;
        else if (articleViewStyle.equals("Overlay-Image"))
            i = ARTICLE_STYLE_TITLE_ON_IMAGE;
        else if (articleViewStyle.equals("Title-Top"))
            i = ARTICLE_STYLE_TITLE_TEXT;
        return i;
    }

    public String getContentColorsEnum() {
        return contentColors;
    }

    public String getDynamicBackgroundEnabled() {
        return dynamicBackgroundEnabled;
    }

    /**
     * Theme text, "Light" or "Dark" when written by setColorTheme; getColorTheme compares it
     * case-sensitively.
     */
    @SerializedName("contentColorsEnum")
    String contentColors;
    @SerializedName("fontPackEnum")
    String fontPack;
    @SerializedName("themeColorsEnum")
    String themeColors;


    public String getFontPackEnum() {
        return fontPack;
    }

    public String getNavigationBarStyleEnum() {
        return navigationBarStyle;
    }

    public boolean isTocIssueHeaderEnabled() {
        return tocIssueHeaderEnabled;
    }

    public String getTocLayoutStyle() {
        return tocLayoutStyle;
    }

    public String getThemeColorsEnum() {
        return themeColors;
    }

    /**
     * Builds the pair from the "iphone" and "ipad" keys; if either key is missing, getString
     * throws JSONException, which is printed and turned into a null return, so callers must handle
     * null.
     */
    public static PhoneTabletPair getPhoneTabletPair(JSONObject settings) {
        try {
            return new PhoneTabletPair(settings.getString(PHONE), settings.getString(TABLET));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    // Maps the stored layout name to its TYPE_* index; unknown names fall back to TYPE_SMALL_IMAGE_SQUARES.
    public int getTocLayoutStyleIndex(Context activity) {

        int i = TYPE_SMALL_IMAGE_SQUARES;
        // getTocLayoutStyle must not return null, since equals is called on its result. Example: a
        // stored "Expandable2" that equals none of the resource texts returns TYPE_EXPANDABLE_2,
        // 10.
        String templateString = getTocLayoutStyle();
        // Resource-backed names are compared with the text of the current string resources, so a
        // stored name only matches when it equals that text exactly. The expandable and video-wall
        // names are fixed literals instead. "Default" maps to SIDE_IMAGE_WITH_TEXT.
        if (templateString.equals(activity.getString(R.string.default_)))
            i = SIDE_IMAGE_WITH_TEXT;
        else if (templateString.equals(activity.getString(R.string.full_image_cells)))
            i = TYPE_FULL;
        else if (templateString.equals(activity.getString(R.string.articles_cards)))
            i = TYPE_CARDS;
        else if (templateString.equals(activity.getString(R.string.small_squares)))
            i = SMALL_SQUARES;
        else if (templateString.equals(activity.getString(R.string.small_image_squares)))
            i = TYPE_SMALL_IMAGE_SQUARES;
        else if (templateString.equals(activity.getString(R.string.text_only)))
            i = TYPE_TEXT;
        else if (templateString.equals(activity.getString(R.string.waterfall)))
            i = TYPE_WATER_FALL;
        else if (templateString.equals(activity.getString(R.string.mixed_grid)))
            i = TYPE_MIXED_GRID;
        else if (templateString.equals(activity.getString(R.string.channels_list)))
            i = TYPE_ALBUM;
        else if (templateString.equals(TYPE_EXPANDABLE_STRING1))
            i = TYPE_EXPANDABLE_1;
        else if (templateString.equals(TYPE_EXPANDABLE_STRING2))
            i = TYPE_EXPANDABLE_2;
        else if (templateString.equals(TYPE_VIDEO_WALL_STRING))
            i = TYPE_VIDEO_WALL;
        return i;
    }

    public void setTocLayoutStyleIndex(int tocLayoutStyle, Context activity) {
        // Inverse of getTocLayoutStyleIndex: SIDE_IMAGE_WITH_TEXT writes the default name, and each
        // other TYPE_* writes the name that maps back to it. Indexes with no name, such as
        // TYPE_SOCIAL (100), fall to default and leave the stored style unchanged.
        switch (tocLayoutStyle) {
            case TYPE_SMALL_IMAGE_SQUARES:
                setTocLayoutStyle(activity.getString(R.string.small_image_squares));
                break;
            case SIDE_IMAGE_WITH_TEXT:
                setTocLayoutStyle(activity.getString(R.string.default_));
                break;
            case TYPE_FULL:
                setTocLayoutStyle(activity.getString(R.string.full_image_cells));
                break;
            case TYPE_CARDS:
                setTocLayoutStyle(activity.getString(R.string.articles_cards));
                break;
            case TYPE_TEXT:
                setTocLayoutStyle(activity.getString(R.string.text_only));
                break;
            case TYPE_MIXED_GRID:
                setTocLayoutStyle(activity.getString(R.string.mixed_grid));
                break;
            case TYPE_WATER_FALL:
                setTocLayoutStyle(activity.getString(R.string.waterfall));
                break;
            case TYPE_ALBUM:
                setTocLayoutStyle(activity.getString(R.string.channels_list));
                break;
            case SMALL_SQUARES:
                setTocLayoutStyle(activity.getString(R.string.small_squares));
                break;
            case TYPE_EXPANDABLE_2:
                setTocLayoutStyle(TYPE_EXPANDABLE_STRING2);
                break;
            case TYPE_EXPANDABLE_1:
                setTocLayoutStyle(TYPE_EXPANDABLE_STRING1);
                break;
            case TYPE_VIDEO_WALL:
                setTocLayoutStyle(TYPE_VIDEO_WALL_STRING);
                break;
            default:
                break;
        }
    }

    /**
     * Being private, the TOC name is changed from outside only through setTocLayoutStyleIndex,
     * which picks text that getTocLayoutStyleIndex can read back.
     */
    private void setTocLayoutStyle(String tocLayoutStyle) {
        this.tocLayoutStyle = tocLayoutStyle;
    }

    public int getColorTheme() {


        // Only the exact text "Light" yields the light theme; "Dark", "light" or any other value
        // yields COLOR_THEME_DARK, and a null field throws.
        return contentColors.equals("Light") ? COLOR_THEME_LIGHT : COLOR_THEME_DARK;


    }

    public boolean isDefaultActionBar() {


        return navigationBarStyle.equals(DEFAULT);

    }

    public boolean isDynamicBG() {
        return !dynamicBackgroundEnabled.equals("false");
    }

    public void setContext(Activity context) {
        // Recomputes isTablet the way the constructor does, from the resources of the given
        // Activity.
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

    }


    public void setColorTheme(int colorTheme) {

        contentColors = (colorTheme == COLOR_THEME_DARK) ? "Dark" : "Light";


    }

    public void setIsDynamicBG(boolean isBlur) {
        dynamicBackgroundEnabled = String.valueOf(isBlur);
    }

    public void setIsDefaultActionBar(boolean isDefaultActionBar) {
        if (isDefaultActionBar)
            this.navigationBarStyle = DEFAULT;
        else this.navigationBarStyle = TRANSPARENT;

    }

    public void setIsShowBrandedHeader(boolean showBrandedHeader) {
        // Stores the flag boxed, which also gives isTocIssueHeaderEnabled a value to unbox.
        tocIssueHeaderEnabled = showBrandedHeader;
    }

    public void setChannelsLayoutStyle(String channelsLayoutStyle) {
        this.channelsLayoutStyle = channelsLayoutStyle;
    }

    /**
     * These color helpers go through getColorThemeStatic, so they follow the contentColors text of
     * the Gateway's StyleInfo: dark gives a black background with white text, and light gives the
     * reverse.
     */
    public static int getBGColor() {

        return getColorThemeStatic() == COLOR_THEME_DARK ? Color.BLACK : Color.WHITE;
    }

    public static int getTextColor() {

        return getColorThemeStatic() == COLOR_THEME_DARK ? Color.WHITE : Color.BLACK;
    }

    public static int getArticleBackgroundColor(Context activity) {

        // The dark theme uses the dark_gray color resource rather than black; the light theme uses
        // white, as getBGColor does.
        return getColorThemeStatic() == COLOR_THEME_DARK ? activity.getResources().getColor(R.color.dark_gray) : Color.WHITE;
    }

    public static void saveIsBlurBG(boolean isBlur) {
        // From here on, static wrappers fetch the instance from the Gateway on each call and
        // forward to its method; they expect a non-null instance unless they check for one.
        Gateway.content().styleInfoGet().setIsDynamicBG(isBlur);
    }

    public static boolean isBlurBG() {
        return Gateway.content().styleInfoGet().isDynamicBG();
    }

    public static void saveDefaultNavigationBar(boolean isDefault) {
        Gateway.content().styleInfoGet().setIsDefaultActionBar(isDefault);

    }

    public static boolean isDefaultActionBarStatic() {

        StyleInfo styleInfo = Gateway.content().styleInfoGet();
        // Returns false instead of throwing when the Gateway has no StyleInfo.
        return styleInfo != null && styleInfo.isDefaultActionBar();
    }


    public static int getTOCLayoutType(Context activity) {
        return Gateway.content().styleInfoGet().getTocLayoutStyleIndex(activity);
    }

    public static StyleInfo getStyleInfo() {
        return Gateway.content().styleInfoGet();
    }

    public static void saveTOCLayoutType(int tocType, Context activity) {
        Gateway.content().styleInfoGet().setTocLayoutStyleIndex(tocType, activity);
    }


    public static int getArticleStyle() {
        return Gateway.content().styleInfoGet().getArticleViewStyleType();
    }

    public static int getColorThemeStatic() {
        return Gateway.content().styleInfoGet().getColorTheme();
    }

    public static void saveColorTheme(int colorTheme) {

        Gateway.content().styleInfoGet().setColorTheme(colorTheme);
    }

    public static String getStyleInfoJson() {
        // Serializes the Gateway's instance with the shared Gson from Utils under the
        // @SerializedName keys; isTablet is not transient, so Gson writes it as well.
        return Utils.getGson().toJson(Gateway.content().styleInfoGet());
    }

    public static void setIsShowBrandedHeaderStatic(boolean showBrandedHeader) {
        Gateway.content().styleInfoGet().setIsShowBrandedHeader(showBrandedHeader);

    }

    public static boolean isShowBrandedHeader() {
        return Gateway.content().styleInfoGet().isTocIssueHeaderEnabled();
    }

    public static boolean isShowCategories() {
        String layoutStyle = Gateway.content().styleInfoGet().getChannelsLayoutStyle();
        return layoutStyle != null && !layoutStyle.equals("none");
    }

    public static void saveShowChannelsLayoutStyle(String showChannelsLayoutStyle) {
        Gateway.content().styleInfoGet().setChannelsLayoutStyle(showChannelsLayoutStyle);
    }

    public static int getNavBarBGColor() {

        StyleInfo styleInfo = Gateway.content().styleInfoGet();
        // Unlike the other nav-bar getters, returns 0 (Color.TRANSPARENT) when the Gateway has no
        // StyleInfo; a present StyleInfo still needs appColors.
        return styleInfo != null ? styleInfo.getAppColors().getNavBarColor() : 0;
    }

    public static int getNavBarTitleColor() {

        return Gateway.content().styleInfoGet().getAppColors().getNavTitleColor();
    }

    public static int getNavBarButtonColor() {
        return Gateway.content().styleInfoGet().getAppColors().getNavButtonColor();
    }

    public static BrandingModel getBrandingImageInfo() {
        // Calls styleInfoGet three times, so the new BrandingModel is the one returned only if the
        // Gateway hands back the same instance each time.
        if (Gateway.content().styleInfoGet().branding == null)
            Gateway.content().styleInfoGet().branding = new BrandingModel();

        return Gateway.content().styleInfoGet().branding;
    }

    public static void saveNavBarBGColor(int color) {
        Gateway.content().styleInfoGet().getAppColors().setNavBar(color);


    }

    public static void saveNavBarTitleColor(int color) {
        Gateway.content().styleInfoGet().getAppColors().setNavTitle(color);


    }

    public static void saveNavBarButtonColor(int color) {
        Gateway.content().styleInfoGet().getAppColors().setNavButton(color);


    }

    public static int getMenuTextColor() {

        return Gateway.content().styleInfoGet().getAppColors().getMenuForegroundColor();
    }

    public static int getMenuBGColor() {

        return Gateway.content().styleInfoGet().getAppColors().getMenuBackgroundColor();
    }


    public static int getMenuHighLightColor() {

        return Gateway.content().styleInfoGet().getAppColors().getMenuHighlightColor();
    }

    public static void saveMenuTextColor(int color) {


        Gateway.content().styleInfoGet().getAppColors().setMenuForegroundColor(color);

    }

    public static void saveMenuBGColor(int color) {

        Gateway.content().styleInfoGet().getAppColors().setMenuBackgroundColor(color);
    }

    public static void saveMenuHighLightColor(int color) {

        Gateway.content().styleInfoGet().getAppColors().setMenuHighlightColor(color);
    }

    public static int getLinkColor() {

        return Gateway.content().styleInfoGet().getAppColors().getArticleLinkColor();
    }


    public static void saveArticleLinkColor(int color) {
        Gateway.content().styleInfoGet().getAppColors().setArticleLinkColor(color);

    }

    private static final String DEFAULT = "Default";
    private static final String TRANSPARENT = "Transparent";

    public int getAccentColor(Context activity, String accentColorKey) {
        // Reads from the "accent color" preferences file rather than from the JSON fields, and
        // returns -1 when the key is absent.
        SharedPreferences sp = activity.getSharedPreferences("accent color", Context.MODE_PRIVATE);
        return sp.getInt(accentColorKey, -1);
    }

    public void saveAccentColor(Context activity, int color, String accentColorKey) {
        SharedPreferences sp = activity.getSharedPreferences("accent color", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background, so a getAccentColor call that follows sees the new value.
        sp.edit().putInt(accentColorKey, color).apply();
    }

    private static final String INTERSTITIAL_FREQUENCY_TIME_ELAPSED = "timeElapsed";
    private static final String INTERSTITIAL_FREQUENCY_ARTICLE_VIEWS = "articleViews";

    private static final String AD_DISPLAY_OPTION_SHOW_BANNERS = "showBanners";
    private static final String AD_DISPLAY_OPTION_SHOW_ADS = "showAds";
    private static final String AD_DISPLAY_OPTION_SHOW_INTERSTITIALS = "showInterstitials";
    private static final String AD_DISPLAY_OPTION_NETWORK = "network";
    private static final String AD_DISPLAY_INTERSTITIAL_FREQUENCY = "interstitialFrequency";

    @Override
    public String toString() {
        // Produces the same Gson output as getStyleInfoJson, but for this instance rather than for
        // the Gateway's.
        return Utils.getGson().toJson(this);
    }

    /**
     * Holder for the phone and tablet values from getPhoneTabletPair; its fields are public and
     * mutable, and only code in this package can call its constructor.
     */
    static class PhoneTabletPair {

        public String phone, tablet;

        PhoneTabletPair(String phone, String tablet) {

            this.phone = phone;
            this.tablet = tablet;
        }
    }
}
