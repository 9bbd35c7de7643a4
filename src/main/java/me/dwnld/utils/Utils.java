/*
 * Static helpers shared across the app. A lazily opened SharedPreferences store backs the flag,
 * string and float getters and setters, and the newsletter prompt check reads its stored date and
 * signed-up flag from that same store. Other helpers style TextViews from the style info returned
 * by Gateway.content(), downsample images read from a content Uri, and build a device identifier.
 * They also sign URLs with HMAC-SHA512 rendered as lowercase hex, and format durations and video
 * thumbnail addresses. All state is static: the preferences object and the Gson instance are
 * created once and reused by every caller.
 */
package me.dwnld.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import me.dwnld.App;
import me.dwnld.core.gateway.Gateway;

/**
 * Holds only static members; the private constructor below blocks instantiation.
 */
public final class Utils {

    public static final boolean TEST = true;
    private static final boolean DEBUG = true;
    /**
     * These are unit counts, not millisecond lengths: seconds per minute, minutes per hour and
     * hours per day.
     */
    public static final long SECONDS = 60;
    public static final long MINUTES = 60;
    public static final long HOURS = 24;
    /**
     * Millisecond lengths built from one another: a minute is 60,000, an hour 3,600,000 and a day
     * 86,400,000; getTimeAgo divides by these.
     */
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final int CUSTOMIZE_DIALOG_ANIM_DURATION = 400;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;
    /**
     * The product is computed in int arithmetic before widening; 604,800,000 fits in an int, so
     * this is one week in milliseconds.
     */
    private static final long WEEK = 1000 * 60 * 60 * 24 * 7;
    /**
     * Keys into the default preferences file; these strings are what is stored on disk, so
     * renaming one leaves values saved under the old key unread.
     */
    private static final String NEWS_LETTER_KEY = "news letter";
    private static final String SIGN_UP_TITLE_KEY = "sign up title";
    private static final String SIGN_UP_URL_KEY = "sign up url";
    private static final String NEWS_SIGNED = "is signed up";
    public static final String PREFS_NAME = "default prefs";
    public static final String ACCENT_COLOR = "accent color";
    private static final String IS_DEFAULT_AB = "is default action bar";
    public static final String TOC_TEMPLATE = "TOC TEMPLATE";
    public static final String API_ID = "api id";
    public static final String USER_ID = "user id";
    public static final int NO_UPDATE_LAYOUT_TYPE = -1;
    private static final String COLOR_THEME = "color theme";
    private static final String COLORS_AB = "action bar color";
    private static final String COLORS_ICONS = "icons color";
    private static final String TOC_LAYOUT_TYPE = "TOC LAYOUT";
    private static final String FONT_INDEX = "font index";
    private static final String FONT_STRING = "font string";
    private static final String COLORS_INDEX = "colors index";
    private static final String IS_LOGIN = "is login";
    public static final String HEADLINE_FONT_STRING = "headline font string";
    public static final String SUB_HEADLINE_FONT_STRING = "sub headline font string";
    public static final String HEADLINE_FONT = "headline font index";
    public static final String SUB_HEADLINE_FONT = "subheadline font index";
    private static final String CATEGORIES_STYLE = "categories style";
    private static final String ARTICLE_STYLE = "article style";
    public static final String HEADLINE_FONT_SIZE = "headline font size";
    public static final String SUB_HEADLINE_FONT_SIZE = "sub headline font size";
    public static final String MENU_FONT_STRING = "menu font string";
    public static final String MENU_FONT_INDEX = "menu font index";
    public static final String MENU_FONT_SIZE = "menu font size";
    public static final String MENU_BG_COLOR = "menu bg color";
    public static final String MENU_TEXT_COLOR = "menu text color";
    public static final String BODY_FONT_SIZE = "body font size";
    public static final String BODY_FONT_STRING = "body font string";
    public static final String BODY_FONT_INDEX = "body font index";
    public static final String SUB_HEADLINE_COLOR = "sub headline";
    public static final String ARTICLE_LINK_COLOR = "article link color";
    public static final int LINE_HEIGHT_MAX_VALUE = 4;
    public static final int LETTER_SPACING_MAX_VALUE = 4;
    public static final int FONT_SIZE_MAX_VALUE = 4;
    public static final float SUB_HEADLINE_FONT_SIZE_VALUE = 14f;
    public static final int HEADLINE_TEXT_SIZE_VALUE = 18;
    public static final int TOP_THREE_ARTICLES_HEADLINE_TEXT_SIZE_VALUE = 25;
    public static final int BODY_FEED_TEXT_SIZE_VALUE = 14;
    public static final float MENU_MAIN_TEXT_SIZE_VALUE = 20f;
    public static final float MENU_SECOND_TEXT_SIZE_VALUE = 15f;
    public static final int DEFAULT = -1;
    public static final String HEADLINE_LINE_HEIGHT = "headline line height";
    public static final String HEADLINE_LETTER_SPACING = "headline letter spacing";
    public static final String SUPPORT_LINK = "https://helpdesk.example/hc/en-us";
    public static final String NAV_BAR_BG_COLOR = "nav bar bg color";
    public static final String NAV_BAR_TITLE_COLOR = "nav bar title color";
    public static final String NAV_BAR_BUTTON_COLOR = "nav bar button color";
    private static final String IS_BLUR = "is blur";
    private static final String IS_SHOW_BRANDED_HEADER = "is show branded header";
    private static final String IS_BANNER_ADS = "is banner ads";
    private static final String IS_FULL_SCREEN_BANNER_ADS = "is  full screen banner ads";
    private static final String CUSTOMIZE_TAB_LAST_SELECTED = "last selected customize tab";
    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final String HMAC_SHA512 = "HmacSHA512";
    /**
     * Lowercase hex digits indexed by a 4-bit nibble in bytesToHex.
     */
    protected static final char[] hexArray = "0123456789abcdef".toCharArray();
    /**
     * Set on first use by getPrefs and reused afterwards.
     */
    private static SharedPreferences sPrefs;
    private static int sTheme;
    private static final Gson sGson = new Gson();

    private Utils() {
        //do nothing
    }

    /**
     * Synchronized on the class so that two threads making the first call do not each open the
     * store; later calls return the cached instance.
     */
    public static synchronized SharedPreferences getPrefs() {
        if (sPrefs == null) {
            sPrefs = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sPrefs;
    }

    public static boolean isNewsLetterPromptNeeded() {
        if (!isNewsLettersSignedUp()) {
            long newsLetterPromptDate = getNewsLetterPromptDate();
            long today = System.currentTimeMillis();
            // With no stored date the default 0 makes the difference the whole current epoch time,
            // so a user who has not signed up is prompted at once; otherwise more than 604,800,000
            // ms must have passed.
            return today - newsLetterPromptDate > WEEK;
        } else {
            return false;
        }
    }

    private static long getNewsLetterPromptDate() {
        return getPrefs().getLong(NEWS_LETTER_KEY, 0);
    }

    private static boolean isNewsLettersSignedUp() {
        return getPrefs().getBoolean(NEWS_SIGNED, false);
    }

    public static String getSignUpTitle() {
        // Returns null when no title has been stored; the same holds for the URL below.
        return getPrefs().getString(SIGN_UP_TITLE_KEY, null);
    }

    public static String getSignUpUrl() {
        return getPrefs().getString(SIGN_UP_URL_KEY, null);
    }

    public static float getFloat(String key) {
        return getPrefs().getFloat(key, 0);
    }

    /**
     * This method is responsible for saving specified float value to shared preferences.
     */
    public static void saveFloat(float value, String key) {
        // apply makes the value visible to readers at once and writes it to disk in the
        // background.
        getPrefs().edit().putFloat(key, value).apply();
    }

    public static boolean isLogIn() {
        return getPrefs().getBoolean(IS_LOGIN, false);
    }

    public static void logIn(boolean logIn) {
        getPrefs().edit().putBoolean(IS_LOGIN, logIn).apply();
    }

    public static void setSubHeadlineParameters(TextView tvChannel) {
        // Each property fetches the style info again: the typeface comes from the subheadline font
        // name, the size in sp from the article author size and the colour from the category label
        // colour.
        tvChannel.setTypeface(TypefaceHelper.getFontByName(Gateway.content().styleInfoGet().getTextStyles().getSubheadline().getFontName()));
        tvChannel.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));
        tvChannel.setTextColor(Gateway.content().styleInfoGet().getAppColors().getCategoryLabelColor());
    }

    public static void setBodyParameters(TextView body) {
        body.setTypeface(TypefaceHelper.getFontByName(Gateway.content().styleInfoGet().getTextStyles().getBody().getFontName()));
        // Size is the stored body font size added to the base of 14 sp, so a stored 2 gives 16 sp.
        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, Gateway.content().styleInfoGet().getTextStyles().getBody().getFontSize() + BODY_FEED_TEXT_SIZE_VALUE);
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input fails before the pattern runs; matches requires the whole sequence
        // to be an address.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String getProgressText(int progress) {
        // Input is milliseconds, and integer division drops the fraction: 125,500 ms becomes 125
        // s, which gives 2 min 5 s and "02:05". Minutes are not folded into hours, so 3,725,000 ms
        // gives "62:05".
        progress /= 1000;
        int m = progress / 60;
        int s = progress % 60;

        return String.format("%02d:%02d", m, s);
    }

    public static Bitmap decodeUri(Activity activity, Uri selectedImage, int requiredSize) throws IOException {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass decodes only the bounds into outWidth and outHeight and allocates no
        // pixels.
        o.inJustDecodeBounds = true;
        try (InputStream bounds = activity.getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(bounds, null, o);
        }

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves while both halved sides stay at least requiredSize. For 4000x3000 and 500, it
        // goes to 2000x1500 with scale 2, then 1000x750 with scale 4, and stops because 375 < 500.
        while (true) {
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = scale;
        // The stream is opened again because the bounds pass consumed and closed the first one;
        // the power-of-two sample size gives roughly 1000x750 in the example above.
        try (InputStream image = activity.getContentResolver().openInputStream(selectedImage)) {
            return BitmapFactory.decodeStream(image, null, sampleOptions);
        }
    }

    /**
     * Returns an empty string when the telephony service is unavailable.
     */
    public static String getDeviceUniqueId() {
        Context context = App.getInstance().getBaseContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId, deviceId = "";
        if (null != tm) {
            ContentResolver cr = context.getContentResolver();
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(cr, android.provider.Settings.Secure.ANDROID_ID);
            // The most significant 64 bits come from the android id hash. The least significant 64
            // bits hold the device id hash shifted into the upper half, OR'd with the SIM serial
            // hash in the lower half. String concatenation turns a null value into "null", so a
            // missing value still hashes.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            deviceId = deviceUuid.toString();
        }
        return deviceId;
    }

    /**
     * For example, Utils gives "app_Utils".
     */
    public static String createLogTag(Class clazz) {
        return "app_" + clazz.getSimpleName();
    }

    public static synchronized Gson getGson() {
        return sGson;
    }

    public static String getStringValue(String key) {
        return getPrefs().getString(key, null);
    }

    /**
     * The value comes first and the key second, the reverse of getStringValue.
     */
    public static void saveStringValue(String json, String key) {
        getPrefs().edit().putString(key, json).apply();
    }

    /**
     * The HMAC covers the URL string exactly as passed. The query parameter name is the userApiId
     * value itself, and its value is the 128-character hex form of the 64-byte signature;
     * user_api_id then repeats the id.
     */
    public static String signUrl(String url, String userApiId, String signingApiKey) {
        byte[] bytes = hmacSha512(url, signingApiKey);
        return url + "?" + userApiId + "=" + bytesToHex(bytes) + "&user_api_id=" + userApiId;
    }

    /**
     * Key and message are both encoded as UTF-8. Any checked exception from the algorithm lookup,
     * key init or encoding is wrapped in a RuntimeException, so callers handle no checked
     * exceptions.
     */
    private static byte[] hmacSha512(String value, String key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(DEFAULT_ENCODING), HMAC_SHA512);
            // A new Mac is created on each call, so concurrent signers share no Mac state.
            Mac mac = Mac.getInstance(HMAC_SHA512);
            mac.init(signingKey);
            return mac.doFinal(value.getBytes(DEFAULT_ENCODING));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String signUrl(String url, String userApiId) {
        // The key comes from the gateway preview info; the output has the same format as the
        // three-argument overload.
        String signingKey = Gateway.getPreviewInfo().getSigningKey();
        DLog.log("sign url", "url" + url);
        byte[] bytes = hmacSha512(url, signingKey);
        return url + "?" + userApiId + "=" + bytesToHex(bytes) + "&user_api_id=" + userApiId;
    }

    /**
     * Its body matches signUrl(url, userApiId) step for step.
     */
    public static String signUrlWithoutActivity(String url, String userApiId) {
        String signingKey = Gateway.getPreviewInfo().getSigningKey();
        DLog.log("sign url", "url" + url);
        byte[] bytes = hmacSha512(url, signingKey);
        return url + "?" + userApiId + "=" + bytesToHex(bytes) + "&user_api_id=" + userApiId;
    }


    public static String getBase64FromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect. Base64.DEFAULT breaks the output
        // into lines.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] image = stream.toByteArray();
        return Base64.encodeToString(image, Base64.DEFAULT);
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns the signed byte into 0 to 255 before splitting it into nibbles: byte
            // -1 becomes 255 and "ff", and 0x0A becomes "0a".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * This method formats a duration in the format:
     * (15 days, 2 hours, 21 minutes)
     */
    public static String getTimeAgo(long duration) {
        StringBuffer res = new StringBuffer();
        // Seconds below a minute are dropped. For 90,061,000 ms, one day leaves 3,661,000, one
        // hour leaves 61,000, one minute leaves 1,000, and the result is "1 day, 1 hour, 1
        // minute".
        if (duration >= Utils.ONE_MINUTE) {
            long temp = 0;
            if (duration >= Utils.ONE_DAY) {
                temp = duration / Utils.ONE_DAY;
                if (temp > 0) {
                    duration -= temp * Utils.ONE_DAY;
                    // The separator is added only while at least a minute remains, so exactly two
                    // days gives "2 days" with no trailing comma.
                    res.append(temp).append(" day").append(temp > 1 ? "s" : "").append(duration >= Utils.ONE_MINUTE ? ", " : "");
                }
            }

            // A zero-hour remainder skips this part, so one day and five minutes gives "1 day, 5
            // minutes".
            if (duration >= Utils.ONE_HOUR) {
                temp = duration / Utils.ONE_HOUR;
                if (temp > 0) {
                    duration -= temp * Utils.ONE_HOUR;
                    res.append(temp).append(" hour").append(temp > 1 ? "s" : "").append(duration >= Utils.ONE_MINUTE ? ", " : "");
                }
            }

            if (duration >= Utils.ONE_MINUTE) {
                temp = duration / Utils.ONE_MINUTE;
                if (temp > 0) {
                    res.append(temp).append(" minute").append(temp > 1 ? "s" : "");
                }
            }
            return res.toString();
        } else {
            // Any duration under 60,000 ms, including negative ones, yields this fixed text.
            return "0 minute";
        }
    }

    /**
     * This method will be used to get youtube video thumbnail url
     */
    public static String getYoutubeVideoThumbnailUrl(String videoUrl) {
        // The lookbehind starts the match right after "watch?v=", "/videos/" or "embed/" and runs
        // until '#', '&' or '?'; "watch?v=abc123&t=10" yields "abc123".
        String pattern = "(?<=watch\\?v=|/videos/|embed/)[^#&\\?]*";
        String videoId = null;
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(videoUrl);
        // Only the first occurrence is used; with no match the method returns null.
        if (matcher.find()) {
            videoId = matcher.group();
        }
        if (null != videoId) {
            return "http://img.youtube.com/vi/" + videoId + "/default.jpg";
        } else {
            return null;
        }
    }
}
