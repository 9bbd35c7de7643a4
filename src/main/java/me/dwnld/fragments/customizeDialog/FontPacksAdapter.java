/*
 * Serves one page per PACKS row to a ViewPager. Each page is built in code as three stacked text
 * samples, each drawn in one of the pack's fonts. apply is static and works apart from the pager:
 * it copies the chosen row's font names into the shared text styles from Gateway.content(). A page
 * position picked by the caller therefore maps straight to a PACKS row.
 */
package me.dwnld.fragments.customizeDialog;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.TextStyles;
import me.dwnld.utils.TypefaceHelper;

/**
 * Pages of font packs: a headline, a subheadline and a body font that go together. Each page
 * previews its three fonts; apply writes a pack into the text styles.
 */
public class FontPacksAdapter extends PagerAdapter {
    /**
     * Each pack is {body, headline, subheadline}, the order of CustomizationAction.onFontsChanged.
     */
    public static final String[][] PACKS = {
            {"LyonText-Regular", "LyonDisplay-Bold", "Avenir-Medium"},
            {"PTSerif-Regular", "Futura-Bold", "Futura-Book"},
            {"Baskerville", "Baskerville-Bold", "Helvetica-Light"},
            {"Lora-Regular", "Interstate-Bold", "Interstate-Regular"},
    };

    public static void apply(int position) {
        // The position must be a valid PACKS index (0 to 3 here); any other value throws
        // ArrayIndexOutOfBoundsException.
        String[] pack = PACKS[position];
        TextStyles textStyles = Gateway.content().styleInfoGet().getTextStyles();
        // Only font names change; the sizes and colours in the styles stay as they were.
        textStyles.getBody().setFontName(pack[0]);
        textStyles.getHeadline().setFontName(pack[1]);
        textStyles.getSubheadline().setFontName(pack[2]);
    }

    @Override
    public int getCount() {
        return PACKS.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        String[] pack = PACKS[position];
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        // Samples go headline, subheadline, body, so pack indices 1, 2 and 0 are read here, with
        // sizes falling from 24 to 14 sp.
        page.addView(sample(context, context.getString(R.string.font_pack_headline), pack[1], 24));
        page.addView(sample(context, context.getString(R.string.font_pack_subheadline), pack[2], 18));
        page.addView(sample(context, context.getString(R.string.font_pack_body), pack[0], 14));
        // The page must be added to the container here. The returned view is also the key that
        // isViewFromObject matches.
        container.addView(page);
        return page;
    }

    private TextView sample(Context context, String text, String fontName, int sizeSp) {
        TextView textView = new TextView(context);
        // Example: the first pack's headline sample reads the headline string, an en dash, then
        // LyonDisplay-Bold.
        textView.setText(text + " \u2013 " + fontName);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.text_dark));
        textView.setTypeface(TypefaceHelper.getFontByName(fontName));
        return textView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
