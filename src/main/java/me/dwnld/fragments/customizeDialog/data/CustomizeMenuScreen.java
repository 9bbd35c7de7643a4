/*
 * Builds the menu customization panel, which shows a sample menu and lets the user change its font
 * size, font and three colors. The superclass init inflates the layout, and this class then caches
 * the preview rows and wires a size stepper, a font chooser and background, text and highlight
 * color swatches. Each change is written to the stored style, repainted on the preview through the
 * private setters, passed to the host as a menu-style update and logged as an analytics "changed"
 * event. The setters write to the cached view fields, so each field must be found before the first
 * setter call that uses it.
 */
package me.dwnld.fragments.customizeDialog.data;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.dwnld.R;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.customizeDialog.OnColorPickedListener;
import me.dwnld.fragments.customizeDialog.OnFontPickedListener;
import me.dwnld.utils.TypefaceHelper;
import me.dwnld.utils.Utils;
import me.dwnld.view.IncrementDecrementBar;

public class CustomizeMenuScreen extends CustomizeAnimatedScreen {

    /**
     * Menu link font size offset, read from the style when the screen opens. It only seeds the
     * preview and the stepper and is not updated later, because the stepper listener works from
     * newProgress.
     */
    private int mFontSizeOffset;

    private LinearLayout llSample;
    private TextView tvLatest;
    private TextView tvMenuLink1;
    private TextView tvMenuLink2;
    private TextView tvBookmarks;
    private TextView tvFont;
    private TextView tvBGColor;
    private TextView tvTextColor;
    private TextView tvHighLightColor;

    public CustomizeMenuScreen(Context context) {
        super(context);
        init(R.layout.fragment_customize_menu);
    }

    @Override
    protected void init(int viewResId) {
        super.init(viewResId);
        setTitle(mContext.getString(R.string.menu));
        setIcon(R.drawable.icon_customization_menu);


        llSample = (LinearLayout)mView.findViewById(R.id.ll_sample);
        tvLatest = (TextView)mView.findViewById(R.id.tv_latest);
        tvMenuLink1 = (TextView)mView.findViewById(R.id.tv_menu_link_1);
        tvMenuLink2 = (TextView)mView.findViewById(R.id.tv_menu_link_2);
        tvBookmarks = (TextView)mView.findViewById(R.id.tv_bookmarks);

        // The stepper's progress is the offset itself, capped by the shared font size maximum; the
        // subheadline screen halves its stored value instead.
        IncrementDecrementBar fontSizePicker = (IncrementDecrementBar)mView.findViewById(R.id.fontSizeSetter);
        fontSizePicker.setMaxProgress(Utils.FONT_SIZE_MAX_VALUE);
        mFontSizeOffset = Gateway.content().styleInfoGet().getTextStyles().getMenuLink().getFontSize();
        // Sizes the preview before the stepper is set up. For example, a stored offset of 3 gives
        // 23sp link rows and an 18sp bookmarks row.
        setTextSize(mFontSizeOffset);

        fontSizePicker.setProgress(mFontSizeOffset);
        fontSizePicker.setOnProgressChangeListener(new IncrementDecrementBar.OnProgressChangeListener() {
            @Override
            public void onProgressChange(int newProgress) {
                // Each step writes the new offset to the menu link style first, then repaints the
                // preview and asks the host to restyle the menu.
                Gateway.content().styleInfoGet().getTextStyles().getMenuLink().setFontSize(newProgress);
                setTextSize(newProgress);
                notifyUpdateMenuStyle();
                AnalyticsApp.getInstance().partnerAppCustomize("changed");
            }
        });

        // Must be found before setFontTypeface runs below, because that setter also restyles this
        // label.
        tvFont = (TextView)mView.findViewById(R.id.tv_font);
        // A failed font lookup is only printed, and the label keeps its layout text and font. The
        // click listener below is still attached.
        try {
            String fontFamily = Gateway.content().styleInfoGet().getTextStyles().getMenuLink().getFontName();
            Typeface font = TypefaceHelper.getFontByName(fontFamily);
            tvFont.setText(fontFamily);
            setFontTypeface(font);
            tvFont.setTypeface(font);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        tvFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the host's font picker with the current menu font name; nothing opens if
                // no screen listener has been set.
                notifyPickFont(new OnFontPickedListener() {
                    @Override
                    public void onFontPicked(Typeface typeface, String fontFamily) {
                        setFontTypeface(typeface);
                        tvFont.setTypeface(typeface);
                        tvFont.setText(fontFamily);
                        Gateway.content().styleInfoGet().getTextStyles().getMenuLink().setFontName(fontFamily);
                        notifyUpdateMenuStyle();
                        AnalyticsApp.getInstance().partnerAppCustomize("changed");
                    }
                }, Gateway.content().styleInfoGet().getTextStyles().getMenuLink().getFontName());
            }
        });

        tvBGColor = (TextView)mView.findViewById(R.id.tv_bg_color);
        tvBGColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Colors go through StyleInfo's static save and get helpers, while font size and
                // font name are set on the style model reached through the gateway.
                notifyPickColor(new OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        setBGColor(color);
                        StyleInfo.saveMenuBGColor(color);
                        notifyUpdateMenuStyle();
                        AnalyticsApp.getInstance().partnerAppCustomize("changed");
                    }
                }, StyleInfo.getMenuBGColor());
            }
        });

        tvTextColor = (TextView)mView.findViewById(R.id.tv_text_color);
        tvTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyPickColor(new OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        setTextColor(color);
                        StyleInfo.saveMenuTextColor(color);
                        notifyUpdateMenuStyle();
                        AnalyticsApp.getInstance().partnerAppCustomize("changed");
                    }
                }, StyleInfo.getMenuTextColor());
            }
        });

        tvHighLightColor = (TextView)mView.findViewById(R.id.tv_high_light_color);
        tvHighLightColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyPickColor(new OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        setHighLightColor(color);
                        StyleInfo.saveMenuHighLightColor(color);
                        notifyUpdateMenuStyle();
                        AnalyticsApp.getInstance().partnerAppCustomize("changed");
                    }
                }, StyleInfo.getMenuHighLightColor());
            }
        });
        // Paints the preview from stored colors only after all three swatch views are found, since
        // each setter also colors its own swatch.
        setBGColor(StyleInfo.getMenuBGColor());
        setHighLightColor(StyleInfo.getMenuHighLightColor());
        setTextColor(StyleInfo.getMenuTextColor());
    }

    /**
     * Applies one typeface to the latest row, both link rows, the bookmarks row and the font
     * chooser label.
     */
    private void setFontTypeface(Typeface typeface) {
        tvLatest.setTypeface(typeface);
        tvMenuLink1.setTypeface(typeface);
        tvMenuLink2.setTypeface(typeface);
        tvBookmarks.setTypeface(typeface);
        tvFont.setTypeface(typeface);
    }

    /**
     * Offsets add to fixed bases: 20sp for the latest and link rows and 15sp for bookmarks. An
     * offset of -2 therefore gives 18sp and 13sp.
     */
    private void setTextSize(float newSize) {
        tvLatest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 + newSize);
        tvMenuLink1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 + newSize);
        tvMenuLink2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 + newSize);
        tvBookmarks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15 + newSize);
    }

    /**
     * The background color goes to the sample container and to its own swatch.
     */
    private void setBGColor(int newColor) {
        llSample.setBackgroundColor(newColor);
        tvBGColor.setBackgroundColor(newColor);
    }

    /**
     * The highlight color changes only the latest row's text, plus the highlight swatch.
     */
    private void setHighLightColor(int newColor) {
        tvLatest.setTextColor(newColor);
        tvHighLightColor.setBackgroundColor(newColor);
    }

    /**
     * The text color covers both link rows and the bookmarks row, but not the latest row, which
     * takes the highlight color.
     */
    private void setTextColor(int newColor) {
        tvMenuLink1.setTextColor(newColor);
        tvMenuLink2.setTextColor(newColor);
        tvBookmarks.setTextColor(newColor);
        tvTextColor.setBackgroundColor(newColor);
    }
}
