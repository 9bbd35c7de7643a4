/*
 * Keeps three settings objects and reads each one from its preferences key only on first access,
 * then caches it in a field. Each save method writes its object back as JSON. The one-argument
 * save methods replace the cached object and persist it. The no-argument ones persist the object
 * already cached, for callers that changed it in place. A stored value that fails to parse reads
 * as null and is read from storage again on the next get.
 */
package me.dwnld.core.gateway.content;

import me.dwnld.core.models.AdDisplayOptions;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.utils.DLog;
import me.dwnld.utils.Utils;

/**
 * Holds the PreviewInfo, StyleInfo and AdDisplayOptions in memory and keeps them as Gson JSON in
 * the shared preferences, so they survive a restart.
 */
public class InfoContent {

    private static final String TAG = Utils.createLogTag(InfoContent.class);
    private static final String PREVIEW_INFO_KEY = "preview info json";
    private static final String STYLE_INFO_KEY = "style info json";
    private static final String AD_DISPLAY_OPTIONS_KEY = "ad display options json";

    private PreviewInfo previewInfo;
    private StyleInfo styleInfo;
    private AdDisplayOptions adDisplayOptions;

    public InfoContent() {
    }

    public PreviewInfo getPreviewInfo() {
        // Null here means either not loaded yet or nothing stored. In the second case every call
        // reads the preferences again until something is saved.
        if (previewInfo == null) {
            previewInfo = load(PREVIEW_INFO_KEY, PreviewInfo.class);
        }
        return previewInfo;
    }

    public StyleInfo getStyleInfo() {
        if (styleInfo == null) {
            styleInfo = load(STYLE_INFO_KEY, StyleInfo.class);
        }
        return styleInfo;
    }

    public AdDisplayOptions getAdDisplayOptions() {
        if (adDisplayOptions == null) {
            adDisplayOptions = load(AD_DISPLAY_OPTIONS_KEY, AdDisplayOptions.class);
        }
        return adDisplayOptions;
    }

    public void savePreviewInfo(PreviewInfo previewInfo) {
        this.previewInfo = previewInfo;
        savePreviewInfo();
    }

    /**
     * Call this after changing the object returned by getPreviewInfo in place. Without it the
     * change stays in memory only and is gone after a restart.
     */
    public void savePreviewInfo() {
        save(PREVIEW_INFO_KEY, previewInfo);
    }

    public void saveStyleInfo(StyleInfo styleInfo) {
        this.styleInfo = styleInfo;
        saveStyleInfo();
    }

    public void saveStyleInfo() {
        save(STYLE_INFO_KEY, styleInfo);
    }

    public void saveAdOptions(AdDisplayOptions adDisplayOptions) {
        this.adDisplayOptions = adDisplayOptions;
        saveAdDisplayOptions();
    }

    public void saveAdDisplayOptions() {
        save(AD_DISPLAY_OPTIONS_KEY, adDisplayOptions);
    }

    /**
     * A null value removes the stored copy.
     */
    private static void save(String key, Object value) {
        Utils.saveStringValue(value != null ? Utils.getGson().toJson(value) : null, key);
    }

    /**
     * Null when nothing is stored or the stored JSON no longer fits the model.
     */
    private static <T> T load(String key, Class<T> clazz) {
        String json = Utils.getStringValue(key);
        if (json == null) {
            return null;
        }
        try {
            // Catching RuntimeException also covers JsonSyntaxException, which Gson throws for
            // malformed JSON, so a bad stored value turns into null instead of an exception thrown
            // to the caller.
            return Utils.getGson().fromJson(json, clazz);
        } catch (RuntimeException e) {
            DLog.e(TAG, e.toString());
            return null;
        }
    }
}
