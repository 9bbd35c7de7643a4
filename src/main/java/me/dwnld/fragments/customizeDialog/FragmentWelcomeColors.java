/*
 * Customize screen for the color step: it shows the current accent color as a swatch and a hex
 * code, and offers light and dark theme tabs. The tab matching the stored theme is highlighted on
 * creation. Tapping a tab restyles both tabs, saves the choice through StyleInfo, and asks the
 * hosting ActivityMain to refresh its menu style and table of contents. The Next button moves the
 * customize flow on to the fonts screen.
 */
package me.dwnld.fragments.customizeDialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.fragments.NavFragment;
import me.dwnld.utils.Utils;

public class FragmentWelcomeColors extends NavFragment implements CustomizeDialogWithTitleFragment {
    /**
     * Theme values that are saved through StyleInfo.saveColorTheme and compared with
     * StyleInfo.getColorThemeStatic.
     */
    public static final int COLOR_THEME_LIGHT = 0;
    public static final int COLOR_THEME_DARK = 1;
    private TextView tvLight;
    private TextView tvDark;
    private TextView tvColorHex;
    private TextView tvColor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_colors, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        tvLight = (TextView) rootView.findViewById(R.id.tv_light);
        tvDark = (TextView) rootView.findViewById(R.id.tv_dark);
        tvColorHex = (TextView) rootView.findViewById(R.id.tv_color_hex);
        // The accent color is read with the activity context and Utils.ACCENT_COLOR as arguments,
        // and the same value feeds both the hex label and the swatch.
        final int color = Gateway.content().styleInfoGet().getAccentColor(getActivity(), Utils.ACCENT_COLOR);
        // Masking with 0xFFFFFF drops the alpha byte so the code always has six hex digits; for
        // example, 0xFF3366CC becomes "#3366CC".
        tvColorHex.setText(String.format("#%06X", (0xFFFFFF & color)));
        tvColor = (TextView) rootView.findViewById(R.id.color);
        tvColor.setBackgroundColor(color);
        tvColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView textViewSelect;
        TextView textViewDeselect;

        // Any stored theme other than COLOR_THEME_DARK is shown as light.
        if (StyleInfo.getColorThemeStatic() == COLOR_THEME_DARK) {
            textViewSelect = tvDark;
            textViewDeselect = tvLight;
        } else {
            textViewDeselect = tvDark;
            textViewSelect = tvLight;
        }

        // Uses the same styling as changeLightOrDark: a white background and black text for the
        // selected tab, and a transparent background and gray text for the other.
        textViewSelect.setBackgroundColor(Color.WHITE);
        textViewSelect.setTextColor(Color.BLACK);
        textViewDeselect.setBackgroundColor(Color.TRANSPARENT);
        textViewDeselect.setTextColor(Color.GRAY);
        tvLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightOrDark(tvLight, tvDark, COLOR_THEME_LIGHT);
            }
        });
        tvDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightOrDark(tvDark, tvLight, COLOR_THEME_DARK);
            }
        });

        // Passes -1 as the second argument, as the other customize screens do when advancing.
        rootView.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).showOneOfCustomizeFragment(new FragmentWelcomeFonts(), -1);
            }
        });
    }

    private void updateNavBarTitleButtonColor(int color) {
        double y = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        int d = 1.0 - y < 0.5 ? 0 : 255;
        int rgbColor = Color.rgb(d, d, d);
        StyleInfo.saveNavBarTitleColor(rgbColor);
        StyleInfo.saveNavBarButtonColor(rgbColor);
    }

    /**
     * The save and both activity refreshes run on every tap, even when the tapped tab is already
     * selected. Casting getActivity() to ActivityMain requires the fragment to be hosted by that
     * activity.
     */
    private void changeLightOrDark(TextView textViewSelect, TextView textViewDeselect, int theme) {
        textViewSelect.setBackgroundColor(Color.WHITE);
        textViewSelect.setTextColor(Color.BLACK);
        textViewDeselect.setBackgroundColor(Color.TRANSPARENT);
        textViewDeselect.setTextColor(Color.GRAY);
        StyleInfo.saveColorTheme(theme);
        ((ActivityMain) getActivity()).updateMenuStyle();
        ((ActivityMain) getActivity()).updateTocLayout(FragmentTableOfContent.NO_UPDATE_LAYOUT_TYPE);
    }

    @Override
    public String getTitle(Context activity) {
        return activity.getString(R.string.colors);
    }

    @Override
    public int getIcon(Context activity) {
        return R.drawable.ic_color_rings;
    }
}
