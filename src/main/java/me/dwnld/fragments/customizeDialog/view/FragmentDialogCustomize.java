/*
 * Runs a settings dialog as a stack of pages kept in mPages, head first. onCreateView seeds the
 * stack with the main page, onOpenScreen and showOneOfCustomizeFragment push onto it, and
 * onNavigateBack pops. Each push first hides the page below through hideCurrent, and each push or
 * pop ends with updateHeader, so the back button and title follow the stack's head. Page screens
 * call back through the CustomizationScreenListener methods, which open pickers, start an image
 * pick, or pass style changes to the activity when it is an ActivityMain or IMenuHandler.
 * Sub-screens are built lazily and kept in fields, so reopening one reuses the same object.
 */
package me.dwnld.fragments.customizeDialog.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.LinkedList;

import me.dwnld.ActivityMain;
import me.dwnld.IMenuHandler;
import me.dwnld.R;
import me.dwnld.adapters.customize.LayoutsAdapter;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.fragments.BaseDialogFragment;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.fragments.NavFragment;
import me.dwnld.fragments.colorpicker.ColorPickerFragment;
import me.dwnld.fragments.customizeDialog.CustomizeDialogWithTitleFragment;
import me.dwnld.fragments.customizeDialog.FragmentWelcomeColors;
import me.dwnld.fragments.customizeDialog.OnColorPickedListener;
import me.dwnld.fragments.customizeDialog.OnFontPickedListener;
import me.dwnld.fragments.customizeDialog.data.CustomizeAnimatedScreen;
import me.dwnld.fragments.customizeDialog.data.CustomizeBrandingScreen;
import me.dwnld.fragments.customizeDialog.data.CustomizeMenuScreen;
import me.dwnld.fragments.customizeDialog.data.CustomizeNavBarScreen;
import me.dwnld.fragments.customizeDialog.data.CustomizeScreen;
import me.dwnld.fragments.customizeDialog.data.CustomizeSubHeadlineScreen;
import me.dwnld.utils.DLog;
import me.dwnld.utils.NavigationUtils;
import me.dwnld.utils.Utils;

/**
 * The customize dialog. It opens on a list of the customize screens (layout, colours,
 * subheadline, menu, navigation bar, branding) and keeps a stack of pages: CustomizeScreens,
 * which slide in and out, and fragment pages (CustomizeDialogWithTitleFragment), which set the
 * header title.
 * Back goes one page up; at the first page it closes the dialog. Changes reach the host through
 * ActivityMain.
 */
public class FragmentDialogCustomize extends BaseDialogFragment
        implements CustomizeScreen.CustomizationScreenListener {

    /**
     * Computed once when the class loads, so every instance matches results in onActivityResult
     * against the same code.
     */
    private static final int PICK_PHOTO_REQUEST_CODE = NavigationUtils.getFreshRequestCode();
    /**
     * Passed to Utils.decodeUri as the size for a picked logo image.
     */
    private static final int LOGO_SIZE = 512;

    /**
     * Head is the page on show: a CustomizeScreen or a Fragment.
     */
    private final LinkedList<Object> mPages = new LinkedList<>();
    /**
     * Container the pages are drawn into; screens slide inside it and fragment pages are added to
     * it by id.
     */
    private ViewGroup flScreens;
    private TextView tvTitle;
    private View tvBack;
    /**
     * Cached sub-screens, each built on first use by its getter below and then reused on every
     * later visit.
     */
    private CustomizeScreen mLayoutsScreen;
    private CustomizeScreen mSubHeadlineScreen;
    private CustomizeScreen mMenuScreen;
    private CustomizeScreen mNavBarScreen;
    private CustomizeScreen mBrandingScreen;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Returns false for any key other than back, and for back on the first page, so the
        // dialog's own handling applies then.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || mPages.size() < 2) {
                    return false;
                }
                // Both the down and up events are consumed, but only the up event navigates, so
                // one press moves back one page.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onNavigateBack();
                }
                return true;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_customize, container, false);
        flScreens = (ViewGroup) rootView.findViewById(R.id.fl_customize_screens);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_customize_title);
        tvBack = rootView.findViewById(R.id.tv_customize_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigateBack();
            }
        });
        rootView.findViewById(R.id.tv_customize_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Cleared so that a recreated view starts again from the main screen alone; the cached
        // sub-screens in fields are kept.
        mPages.clear();
        CustomizeScreen mainScreen = new MainScreen(getActivity());
        mainScreen.setCustomizationScreenListener(this);
        // push adds at the head of the list, so peek returns the page on show.
        mPages.push(mainScreen);
        mainScreen.showFromRight(flScreens);
        updateHeader();
        return rootView;
    }

    /**
     * Shows a fragment page over the current one, e.g. the colours step and the steps it leads to.
     */
    public void showOneOfCustomizeFragment(NavFragment fragment) {
        // The page below is hidden before the push, so the stack head is the new fragment by the
        // time updateHeader reads it.
        hideCurrent();
        mPages.push(fragment);
        // Fragment pages go through the child fragment manager into the same container the screens
        // use.
        getChildFragmentManager().beginTransaction().add(R.id.fl_customize_screens, fragment).commit();
        updateHeader();
    }

    @Override
    public void onOpenScreen(CustomizeScreen from, CustomizeScreen to) {
        // The listener is set before the screen is shown, so its callbacks reach this dialog from
        // the start.
        to.setCustomizationScreenListener(this);
        hideCurrent();
        mPages.push(to);
        to.showFromRight(flScreens);
        updateHeader();
    }

    @Override
    public void onNavigateBack() {
        // With only the main page left there is nothing to go back to, so the dialog closes
        // instead.
        if (mPages.size() < 2) {
            dismiss();
            return;
        }
        // The top page leaves the way it came: a screen slides out to the right, and a fragment is
        // removed rather than hidden, so it is dropped for good.
        Object top = mPages.pop();
        if (top instanceof CustomizeScreen) {
            ((CustomizeScreen) top).hideToRight(flScreens);
        } else {
            getChildFragmentManager().beginTransaction().remove((Fragment) top).commit();
        }
        // The stack held at least two pages, so a page remains here. It was hidden by hideCurrent
        // when the top was pushed, and is now slid back in from the left or shown again.
        Object previous = mPages.peek();
        if (previous instanceof CustomizeScreen) {
            ((CustomizeScreen) previous).showFromLeft(flScreens);
        } else {
            getChildFragmentManager().beginTransaction().show((Fragment) previous).commit();
        }
        updateHeader();
    }

    private void hideCurrent() {
        // peek returns null on an empty stack, so nothing is hidden then. A screen slides out to
        // the left; a fragment page is only hidden, so back can show it again.
        Object current = mPages.peek();
        if (current instanceof CustomizeScreen) {
            ((CustomizeScreen) current).hideToLeft(flScreens);
        } else if (current != null) {
            getChildFragmentManager().beginTransaction().hide((Fragment) current).commit();
        }
    }

    /**
     * A fragment page names itself (a null title keeps the current one, icon -1 means none);
     * screens carry their own title, so the header then reads "Customization".
     */
    private void updateHeader() {
        // INVISIBLE rather than GONE keeps the back button's space, so the title does not shift
        // between the first page and the rest.
        tvBack.setVisibility(mPages.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        Object current = mPages.peek();
        if (current instanceof CustomizeDialogWithTitleFragment) {
            CustomizeDialogWithTitleFragment page = (CustomizeDialogWithTitleFragment) current;
            String title = page.getTitle(getActivity());
            if (title != null) {
                tvTitle.setText(title);
            }
            int icon = page.getIcon(getActivity());
            // Passing 0 as the left drawable clears it, so an icon of -1 shows no icon.
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(icon != -1 ? icon : 0, 0, 0, 0);
        } else {
            tvTitle.setText(R.string.customization);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onPickColor(OnColorPickedListener listener, int currentColor) {
        // The picker is shown on the fragment manager that holds this dialog, not on its child
        // manager, and it reports the chosen colour straight to the given listener.
        ColorPickerFragment.createInstance(listener, null, currentColor)
                .show(getFragmentManager(), ColorPickerFragment.class.getSimpleName());
    }

    @Override
    public void onPickFont(OnFontPickedListener listener, String currentFont) {
        // Same pattern as the colour picker: the listener gets the picked font directly.
        FontPicker fontPicker = FontPicker.newInstance(currentFont);
        fontPicker.setOnFontPickedListener(listener);
        fontPicker.show(getFragmentManager(), FontPicker.class.getSimpleName());
    }

    @Override
    public void onPhotoPick() {
        // Asks for content of any image type; the answer arrives in onActivityResult under
        // PICK_PHOTO_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result without a URI.
        if (requestCode != PICK_PHOTO_REQUEST_CODE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        // An IOException while decoding or uploading is only logged here.
        try {
            Bitmap bitmap = Utils.decodeUri(getActivity(), data.getData(), LOGO_SIZE);
            ApiHelper.uploadImage(getActivity(), bitmap);
        } catch (IOException e) {
            DLog.logException(TAG, e);
        }
    }

    @Override
    public void onUpdateMenu() {
        // Only an ActivityMain has its menu style updated; under any other host nothing happens.
        if (getActivity() instanceof ActivityMain) {
            ((ActivityMain) getActivity()).updateMenuStyle();
        }
    }

    @Override
    public void onUpdateTocLayout(int layoutType) {
        Activity activity = getActivity();
        // Detached from its activity, there is nothing to save to or update.
        if (activity == null) {
            return;
        }
        // The layout type is saved first, so it is stored even when the host is not an
        // ActivityMain.
        StyleInfo.saveTOCLayoutType(layoutType, activity);
        if (activity instanceof ActivityMain) {
            ((ActivityMain) activity).updateTocLayout(layoutType);
        }
    }

    /**
     * Rebuilding the TOC with its saved layout sets its action bar up again from the style.
     */
    @Override
    public void onUpdateActionBar() {
        if (getActivity() instanceof ActivityMain) {
            ((ActivityMain) getActivity()).updateTocLayout(FragmentTableOfContent.NO_UPDATE_LAYOUT_TYPE);
        }
    }

    @Override
    public void onUpdateBrandingLogo(boolean changeLogoImage) {
        // The logo change goes through the action bar controller of any IMenuHandler host, with
        // changeLogoImage passed on as is.
        if (getActivity() instanceof IMenuHandler) {
            ((IMenuHandler) getActivity()).getActionBarController().initBrandingLogo(changeLogoImage);
        }
    }

    /**
     * Built on first use and kept, so returning to Layout shows the same screen object.
     */
    private CustomizeScreen layoutsScreen() {
        if (mLayoutsScreen == null) {
            mLayoutsScreen = new LayoutsScreen(getActivity());
        }
        return mLayoutsScreen;
    }

    private CustomizeScreen subHeadlineScreen() {
        if (mSubHeadlineScreen == null) {
            mSubHeadlineScreen = new CustomizeSubHeadlineScreen(getActivity());
        }
        return mSubHeadlineScreen;
    }

    private CustomizeScreen menuScreen() {
        if (mMenuScreen == null) {
            mMenuScreen = new CustomizeMenuScreen(getActivity());
        }
        return mMenuScreen;
    }

    private CustomizeScreen navBarScreen() {
        if (mNavBarScreen == null) {
            // The only sub-screen built with the child fragment manager as well as the activity.
            mNavBarScreen = new CustomizeNavBarScreen(getActivity(), getChildFragmentManager());
        }
        return mNavBarScreen;
    }

    private CustomizeScreen brandingScreen() {
        if (mBrandingScreen == null) {
            mBrandingScreen = new CustomizeBrandingScreen(getActivity());
        }
        return mBrandingScreen;
    }

    /**
     * First page: one row per customize screen.
     */
    private class MainScreen extends CustomizeAnimatedScreen {
        /**
         * init is called explicitly after the base constructor, with the layout of the main list.
         */
        MainScreen(Context context) {
            super(context);
            init(R.layout.customize_main_screen);
        }

        @Override
        protected void init(int viewResId) {
            super.init(viewResId);
            setTitle(mContext.getString(R.string.customization));
            setIcon(R.drawable.icon_customization_colors);
            // Each screen row opens its page through the lazy getters above; only the Colors row
            // pushes a fragment page instead of a screen.
            mView.findViewById(R.id.tv_customize_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyOpenScreen(layoutsScreen());
                }
            });
            mView.findViewById(R.id.tv_customize_colors).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new FragmentWelcomeColors is made on each tap, unlike the cached screens.
                    showOneOfCustomizeFragment(new FragmentWelcomeColors());
                }
            });
            mView.findViewById(R.id.tv_customize_subheadline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyOpenScreen(subHeadlineScreen());
                }
            });
            mView.findViewById(R.id.tv_customize_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyOpenScreen(menuScreen());
                }
            });
            mView.findViewById(R.id.tv_customize_nav_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyOpenScreen(navBarScreen());
                }
            });
            mView.findViewById(R.id.tv_customize_branding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyOpenScreen(brandingScreen());
                }
            });
        }
    }

    /**
     * The TOC layout templates in a pager. The page the user stops on (for 250 ms) becomes the
     * TOC layout.
     */
    private class LayoutsScreen extends CustomizeAnimatedScreen {
        LayoutsScreen(Context context) {
            super(context);
            init(R.layout.customize_layouts_screen);
        }

        @Override
        protected void init(int viewResId) {
            super.init(viewResId);
            setTitle(mContext.getString(R.string.layout));
            setIcon(R.drawable.icon_customization_templates);

            final ViewPager vpLayouts = (ViewPager) mView.findViewById(R.id.vp_layouts);
            // Pages come from LayoutsAdapter on the dialog's child fragment manager, and a page's
            // position is used as the TOC layout type.
            vpLayouts.setAdapter(new LayoutsAdapter(getChildFragmentManager(), mContext));
            CirclePageIndicator indicator = (CirclePageIndicator) mView.findViewById(R.id.indicator_layouts);
            indicator.setFillColor(Color.GRAY);
            indicator.setStrokeColor(Color.GRAY);
            indicator.setViewPager(vpLayouts);
            // Set before the listener, so opening the screen saves nothing.
            vpLayouts.setCurrentItem(StyleInfo.getTOCLayoutType(mContext), false);
            // The listener goes on the indicator, which takes over the pager's page changes once
            // setViewPager is called and passes them on.
            indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    // Each selection schedules a check 250 ms later that saves only if the pager
                    // is still on that page. For example, swiping from page 2 through 3 to 4
                    // within 250 ms skips page 3, because its check sees item 4, and saves 4
                    // alone.
                    vpLayouts.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (vpLayouts.getCurrentItem() == position) {
                                notifyUpdateTocLayout(position);
                                AnalyticsApp.getInstance().partnerAppCustomize("changed");
                            }
                        }
                    }, 250);
                }
            });
        }
    }
}
