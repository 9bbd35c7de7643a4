package me.dwnld.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.lang.ref.SoftReference;

import me.dwnld.App;
import me.dwnld.R;

/**
 * Screen and density helpers. getSoftInstance holds common dp sizes in pixels; it is kept through
 * a soft reference and rebuilt when collected.
 */
public class UIHelper {

    private static final int BLUR_SCALE = 4;
    private static final int BLUR_RADIUS = 6;
    private static final int BLUR_PASSES = 3;

    private static SoftReference<UIHelper> sSoftInstance = new SoftReference<>(null);

    public final int DP_5;
    public final int DP_10;
    public final int DP_20;

    private UIHelper(Context context) {
        DP_5 = dpToPx(5, context);
        DP_10 = dpToPx(10, context);
        DP_20 = dpToPx(20, context);
    }

    public static synchronized UIHelper getSoftInstance() {
        UIHelper instance = sSoftInstance.get();
        if (instance == null) {
            instance = new UIHelper(App.getInstance());
            sSoftInstance = new SoftReference<>(instance);
        }
        return instance;
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(App.getInstance());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of the app's own action bar (layout top_action_bar_height).
     */
    public static int getActionBarHeight() {
        return App.getInstance().getResources().getDimensionPixelSize(R.dimen.top_action_bar_height);
    }

    /**
     * Returns a blurred copy of the bitmap; the bitmap itself is left as it is. The picture is
     * scaled down, blurred with repeated box blurs (close to a gaussian) and scaled back up.
     */
    public static Bitmap blurImage(Bitmap bitmap, Context context) {
        int width = Math.max(1, bitmap.getWidth() / BLUR_SCALE);
        int height = Math.max(1, bitmap.getHeight() / BLUR_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, BLUR_RADIUS);
            boxBlur(buffer, pixels, height, width, BLUR_RADIUS);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * One horizontal box blur pass over rows of "in" (width w, height h); the result is written
     * transposed into "out", so calling it twice blurs both directions.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius) {
        int window = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + clamp(i, w)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int pOut = in[row + clamp(x - radius, w)];
                int pIn = in[row + clamp(x + radius + 1, w)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int index, int size) {
        return index < 0 ? 0 : (index >= size ? size - 1 : index);
    }

    /**
     * Keeps the links of the text clickable but draws them without underline.
     */
    public void stripUnderlines(TextView textView) {
        Spannable text = new SpannableString(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        textView.setText(text);
    }

    private static class URLSpanNoUnderline extends URLSpan {
        URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
