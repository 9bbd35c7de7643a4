/*
 * Builds the slide-out menu. Its header shows the app logo, name and published status, and below
 * it are the Preview, Advertising and Analytics items, a support link and a log-out action. Each
 * of the first three items shows the activity's content, starts its screen in ActivityMain only if
 * that screen is not already active, and then highlights itself. selectMenu keeps the highlight on
 * one item by clearing all four holders and then selecting one. The fragment must be hosted by
 * ActivityMain, and Preview is highlighted when the view is first created.
 */
package me.dwnld.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.utils.Utils;

public class FragmentLeftMenu extends NavFragment {

    /**
     * Set in initViews; selectMenu dereferences all four, so initViews must run before any
     * selection.
     */
    MenuItemHolder menuItemPreview, menuItemAnalytics, menuItemSupport, menuItemAdvertising;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.left_menu, null);

        initViews(layoutView);

        selectMenu(MenuItemType.PREVIEW);

        return layoutView;
    }

    private void initViews(View rootView) {
        // Captured once and used by the click listeners below; the cast assumes the host activity
        // is ActivityMain.
        final ActivityMain activityMain = ((ActivityMain) getActivity());
        menuItemPreview = new MenuItemHolder(
                (ImageView) rootView.findViewById(R.id.iv_preview),
                (TextView) rootView.findViewById(R.id.tv_preview));
        menuItemAnalytics = new MenuItemHolder(
                (ImageView) rootView.findViewById(R.id.iv_analytics),
                (TextView) rootView.findViewById(R.id.tv_analytics));
        menuItemSupport = new MenuItemHolder(
                (ImageView) rootView.findViewById(R.id.iv_support),
                (TextView) rootView.findViewById(R.id.tv_support));
        menuItemAdvertising = new MenuItemHolder(
                (ImageView) rootView.findViewById(R.id.iv_advertising),
                (TextView) rootView.findViewById(R.id.tv_advertising));

        ImageView ivLogout = (ImageView) rootView.findViewById(R.id.iv_log_out);
        // The log-out icon is tinted dimmed once here, and it is not one of the holders, so
        // selection never changes it.
        ivLogout.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.dimmed_text),
                PorterDuff.Mode.SRC_ATOP));

        rootView.findViewById(R.id.ll_preview_menu_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityMain.getMenu().showContent();

                // The guard keeps a second preview from starting when a FragmentTableOfContent
                // fragment already exists.
                if (!activityMain.ifAlreadyExistFragment(FragmentTableOfContent.class.getName()))
                    activityMain.showPreview();

                selectMenu(MenuItemType.PREVIEW);
            }
        });

        rootView.findViewById(R.id.ll_advertising_menu_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activityMain.getMenu().showContent();
                activityMain.getActionBarController().show();
                // The advertising screen starts only when the activity reports it is not already
                // showing it.
                if (!activityMain.isInAdvertising())
                    activityMain.startAdSettingsFragment();


                selectMenu(MenuItemType.ADVERTISING);
            }
        });

        rootView.findViewById(R.id.ll_analytics_menu_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activityMain.getMenu().showContent();
                activityMain.getActionBarController().show();
                if (!activityMain.isInAnalytic()) {
                    // The current plan name picks the analytics screen: null or Free opens the
                    // free-plan screen, Basic the simple one and Pro the pro one. Any other name
                    // starts nothing, yet the Analytics item is still highlighted below.
                    String planName = Gateway.content().previewInfoGet().getCurrentPlan();
                    if (planName == null || PreviewInfo.Plan.Free.isEquals(planName)) {
                        activityMain.startAnalyticsFreePlanFragment();
                    } else if (PreviewInfo.Plan.Basic.isEquals(planName)) {
                        activityMain.startSimpleAnalyticsFragment();
                    } else if (PreviewInfo.Plan.Pro.isEquals(planName)) {
                        activityMain.startAnalyticsProFragment();
                    }
                }

                selectMenu(MenuItemType.ANALYTICS);
            }
        });

        rootView.findViewById(R.id.ll_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Utils.SUPPORT_LINK));
                // Support opens the link in an external viewer and leaves the highlight unchanged;
                // no call in this class passes SUPPORT to selectMenu.
                startActivity(browserIntent);
            }
        });

        rootView.findViewById(R.id.ll_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login and demo flags are cleared before the restart, so the restarted
                // activity starts out logged out.
                Utils.logIn(false);
                PropertyManager.getInstance().setIsDemo(false);
                ((ActivityMain) getActivity()).restartActivity();
            }
        });

        ImageView ivAppLogo = (ImageView) rootView.findViewById(R.id.iv_app_logo);
        ImageView ivPublishingStatus = (ImageView) rootView.findViewById(R.id.iv_status);
        TextView tvAppName = (TextView) rootView.findViewById(R.id.tv_app_name);
        TextView tvPublishingStatus = (TextView) rootView.findViewById(R.id.tv_status);

        // The header is filled once when the view is created and is not refreshed if the preview
        // info changes later.
        PreviewInfo pi = Gateway.content().previewInfoGet();
        ImageLoader.getInstance().displayImage(pi.getAboutImageUrl(), ivAppLogo);

        // The same published flag drives both the green or red dot and the matching status text.
        ivPublishingStatus.setImageResource(pi.isPublished() ? R.drawable.circle_green : R.drawable.circle_red);
        tvPublishingStatus.setText(pi.isPublished() ? R.string.status_published : R.string.status_unpublished);

        tvAppName.setText(pi.getAppName());
    }

    /**
     * Every holder is cleared before the chosen one is set, so any earlier highlight is removed
     * whichever item is picked.
     */
    private void selectMenu(MenuItemType menuItem) {
        menuItemAdvertising.deselectMenuItem();
        menuItemAnalytics.deselectMenuItem();
        menuItemPreview.deselectMenuItem();
        menuItemSupport.deselectMenuItem();

        switch (menuItem) {
            case PREVIEW:
                menuItemPreview.selectMenuItem();
                break;
            case ADVERTISING:
                menuItemAdvertising.selectMenuItem();
                break;
            case ANALYTICS:
                menuItemAnalytics.selectMenuItem();
                break;
            case SUPPORT:
                menuItemSupport.selectMenuItem();
                break;
        }
    }

    public enum MenuItemType {
        PREVIEW,
        ADVERTISING,
        ANALYTICS,
        SUPPORT
    }

    private class MenuItemHolder {

        ImageView ivIcon;
        TextView tvLabel;

        public MenuItemHolder(ImageView ivIcon, TextView tvLabel) {
            this.ivIcon = ivIcon;
            this.tvLabel = tvLabel;
        }

        /**
         * A selected item gets white text and an icon tinted holo_blue with SRC_ATOP, which keeps
         * the icon's shape.
         */
        public void selectMenuItem() {
            tvLabel.setTextColor(Color.WHITE);
            Drawable drawable = ivIcon.getDrawable();
            drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.holo_blue), PorterDuff.Mode.SRC_ATOP));
        }

        public void deselectMenuItem() {
            // Deselecting returns both the label and the icon to the dimmed_text color.
            tvLabel.setTextColor(tvLabel.getResources().getColor(R.color.dimmed_text));
            Drawable drawable = ivIcon.getDrawable();
            drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.dimmed_text), PorterDuff.Mode.SRC_ATOP));
        }
    }
}
