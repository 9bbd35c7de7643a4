/*
 * Builds the subheadline customization panel: a preview line plus controls for its font size, text
 * color and font. Each control writes straight to the style model reached through the gateway,
 * updates the preview and logs an analytics "changed" event. Unlike the menu and navigation bar
 * panels, it sends no style update to the host. The font size stepper works in half steps of the
 * stored offset.
 */
package me.dwnld.fragments.customizeDialog.data;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import me.dwnld.R;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.fragments.customizeDialog.OnColorPickedListener;
import me.dwnld.fragments.customizeDialog.OnFontPickedListener;
import me.dwnld.utils.TypefaceHelper;
import me.dwnld.utils.Utils;
import me.dwnld.view.IncrementDecrementBar;

public class CustomizeSubHeadlineScreen extends CustomizeAnimatedScreen {
    public CustomizeSubHeadlineScreen(Context context) {
        super(context);
        init(R.layout.fragment_customize_sub_headline);
    }

    @Override
    protected void init(int viewResId) {
        super.init(viewResId);
        setTitle(mContext.getString(R.string.subheadline));
        setIcon(R.drawable.icon_customization_type);

        final TextView tvPreviewText = (TextView) mView.findViewById(R.id.subheadline_text);
        final IncrementDecrementBar fontSizePicker = (IncrementDecrementBar) mView.findViewById(R.id.fontSizePicker);
        fontSizePicker.setMaxProgress(Utils.FONT_SIZE_MAX_VALUE);
        // The preview and the text color swatch both start from the app's category label color,
        // which this screen edits as the subheadline color.
        tvPreviewText.setTextColor(Gateway.content().styleInfoGet().getAppColors().getCategoryLabelColor());
        int fontSizeOffset = Gateway.content().styleInfoGet().getTextStyles().getSubheadline().getFontSize();
        // Adds the stored offset to a 14sp base, so an offset of 4 gives 18sp.
        tvPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + fontSizeOffset);

        // The stepper shows half the stored offset. Because of integer division, an odd offset
        // such as 5 shows as 2.
        fontSizePicker.setProgress(fontSizeOffset / 2);
        fontSizePicker.setOnProgressChangeListener(new IncrementDecrementBar.OnProgressChangeListener() {
            @Override
            public void onProgressChange(int newProgress) {
                // Stores twice the step value, so progress 3 saves 6 and the preview becomes 20sp.
                Gateway.content().styleInfoGet().getTextStyles().getSubheadline().setFontSize(newProgress * 2);
                // The preview is sized from the value read back from the style model, not from the
                // local product.
                int fontSizeOffset = Gateway.content().styleInfoGet().getTextStyles().getSubheadline().getFontSize();
                tvPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + fontSizeOffset);
                AnalyticsApp.getInstance().partnerAppCustomize("changed");
            }
        });

        final TextView tvTextColor = (TextView) mView.findViewById(R.id.tv_text_color);
        tvTextColor.setBackgroundColor(Gateway.content().styleInfoGet().getAppColors().getCategoryLabelColor());
        tvTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyPickColor(new OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        // A picked color updates the swatch and the preview and replaces the
                        // category label color in the app colors model.
                        tvTextColor.setBackgroundColor(color);
                        tvPreviewText.setTextColor(color);
                        Gateway.content().styleInfoGet().getAppColors().setCategoryLabelColor(color);
                        AnalyticsApp.getInstance().partnerAppCustomize("changed");
                    }
                }, Gateway.content().styleInfoGet().getAppColors().getCategoryLabelColor());
            }
        });

        final TextView tvFont = (TextView) mView.findViewById(R.id.tv_font);
        // A failed font lookup is only printed, leaving the preview and label fonts unchanged. The
        // click listener is still attached.
        try {
            String fontFamily = Gateway.content().styleInfoGet().getTextStyles().getSubheadline().getFontName();
            Typeface font = TypefaceHelper.getFontByName(fontFamily);
            tvFont.setText(fontFamily);
            tvPreviewText.setTypeface(font);
            tvFont.setTypeface(font);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        tvFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyPickFont(new OnFontPickedListener() {
                    @Override
                    public void onFontPicked(Typeface typeface, String fontFamily) {
                        // The typeface goes to the preview and the label, and the family name is
                        // saved on the subheadline style.
                        tvPreviewText.setTypeface(typeface);
                        tvFont.setTypeface(typeface);
                        tvFont.setText(fontFamily);
                        Gateway.content().styleInfoGet().getTextStyles().getSubheadline().setFontName(fontFamily);
                        AnalyticsApp.getInstance().partnerAppCustomize("changed");
                    }
                }, Gateway.content().styleInfoGet().getTextStyles().getSubheadline().getFontName());
            }
        });
    }
}
