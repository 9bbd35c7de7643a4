/*
 * Runs the welcome wizard: onCreateView builds a WelcomeBoard from the current table-of-contents
 * layout type and accent colour, starts it with this fragment as the hide target, and logs a
 * "presented" event. The board reports the user's choices through the CustomizationAction
 * callbacks, which store each style setting and then ask ActivityMain to refresh the table of
 * contents or the menu. Every callback casts the host to ActivityMain, so the dialog works only
 * inside that activity. Hiding and finishing both close the activity's customize dialog before
 * dismissing.
 */
package me.dwnld.fragments.welcome.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.BaseDialogFragment;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.fragments.welcome.data.CustomizationAction;
import me.dwnld.fragments.welcome.data.WelcomeBoard;
import me.dwnld.fragments.welcome.dynamic.WelcomeBoardBuilder;
import me.dwnld.utils.DLog;
import me.dwnld.utils.Utils;

public class DialogFragmentWelcome extends BaseDialogFragment
        implements WelcomeBoardHideAction, CustomizationAction {

    private static final String TAG = DialogFragmentWelcome.class.getSimpleName();

    private static final String OVERLAY_PARENT_RESOURCE_ID_KEY = "overlay resource key";

    private WelcomeBoard welcomeBoard;
    private View toolbar;

    public static DialogFragmentWelcome newInstance() {
        DialogFragmentWelcome fragment = new DialogFragmentWelcome();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_dialog_welcome_core, container, false);

        getArguments();

        toolbar = view.findViewById(R.id.rl_welcome_toolbar);

        // The board gets this fragment for callbacks, plus the inflated view and toolbar it works
        // inside.
        welcomeBoard =
                new WelcomeBoardBuilder()
                        .withCurrentLayoutType(StyleInfo.getTOCLayoutType(getActivity()))
                        .withColors(Gateway.content().styleInfoGet().getAccentColor(getActivity(), Utils.ACCENT_COLOR))
                        .build(this, view, toolbar);
        welcomeBoard.start(this);

        AnalyticsApp.getInstance().partnerAppWizardAction("presented");
        return view;
    }

    @Override
    public void onHideNeed() {
        ((ActivityMain) getActivity()).closeCustomizeDialog();
        dismiss();
    }

    @Override
    public void onFinish() {
        ((ActivityMain) getActivity()).closeCustomizeDialog();

        dismiss();
        DLog.e(TAG, "Welcome finished without implementation!");
        AnalyticsApp.getInstance().partnerAppWizardAction("completed");
    }

    @Override
    public void onLayoutTypeChanged(int position) {
        // Saves the layout type with the application context, then passes the same position on so
        // the table of contents switches to it.
        StyleInfo.saveTOCLayoutType(position, getActivity().getApplicationContext());
        ((ActivityMain) getActivity()).updateTocLayout(position);
    }

    @Override
    public void onThemeColorChanged(int themeType) {
        // A theme change keeps the layout type: NO_UPDATE_LAYOUT_TYPE is passed instead of a
        // position.
        StyleInfo.saveColorTheme(themeType);
        ((ActivityMain) getActivity()).updateMenuStyle();
        ((ActivityMain) getActivity()).updateTocLayout(FragmentTableOfContent.NO_UPDATE_LAYOUT_TYPE);
    }

    @Override
    public void onColorPicked(int color) {
        // The one colour becomes the accent, nav bar background, menu highlight and article link
        // colour; a contrasting title and button colour is then chosen for that background.
        Gateway.content().styleInfoGet().saveAccentColor(getActivity(), color, Utils.ACCENT_COLOR);

        StyleInfo.saveNavBarBGColor(color);
        StyleInfo.saveMenuHighLightColor(color);
        StyleInfo.saveArticleLinkColor(color);

        updateNavBarTitleButtonColor(color);
        ((ActivityMain) getActivity()).updateTocLayout(FragmentTableOfContent.NO_UPDATE_LAYOUT_TYPE);
        ((ActivityMain) getActivity()).updateMenuStyle();
    }

    @Override
    public void onFontsChanged(String bodyFontName, String headLineFontName, String subHeadLineFontName) {
        // Sets the font name on each of the three text styles, then the table of contents is
        // redrawn with its layout type unchanged.
        Gateway.content().styleInfoGet().getTextStyles().getSubheadline().setFontName(subHeadLineFontName);
        Gateway.content().styleInfoGet().getTextStyles().getHeadline().setFontName(headLineFontName);
        Gateway.content().styleInfoGet().getTextStyles().getBody().setFontName(bodyFontName);
        ((ActivityMain) getActivity()).updateTocLayout(FragmentTableOfContent.NO_UPDATE_LAYOUT_TYPE);
    }

    // Black title and buttons on a light nav bar, white on a dark one
    private void updateNavBarTitleButtonColor(int color) {
        // Weighted luminance on the 0–255 scale, with green weighted most and blue least.
        double lum = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
        int controlColor =255;
        // True when lum is above 127.5. Pure red gives lum 76.2 and 1 - 76.2/255 = 0.70, so the
        // controls stay white; yellow (255,255,0) gives 225.9 and 0.11, so they become black.
        if ((1.0 - lum / 255.0) < 0.5) {
            controlColor =0;
        }
        // Turns the grey level into an opaque grey: 0 gives black and 255 gives white.
        controlColor = Color.rgb(controlColor, controlColor, controlColor);
        StyleInfo.saveNavBarTitleColor(controlColor);
        StyleInfo.saveNavBarButtonColor(controlColor);
    }
}
