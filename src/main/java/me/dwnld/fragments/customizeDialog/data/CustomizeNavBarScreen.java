/*
 * Builds the navigation bar panel, where the user picks a bar layout by paging through previews
 * and then sets its background, button and title colors and its title font. The constructor stores
 * the FragmentManager before calling init, because init builds the NavBarsAdapter from it. Page
 * selection toggles the title rows at once, then saves whether page 0 was chosen and refreshes the
 * action bar after a short delay. Each color or font pick is saved, shown on its swatch or label,
 * pushed to the adapter's previews, sent to the host as an action bar update and logged to
 * analytics.
 */
package me.dwnld.fragments.customizeDialog.data;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import me.dwnld.R;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.customizeDialog.NavBarsAdapter;
import me.dwnld.fragments.customizeDialog.OnColorPickedListener;
import me.dwnld.fragments.customizeDialog.OnFontPickedListener;
import me.dwnld.utils.DLog;
import me.dwnld.utils.TypefaceHelper;

public class CustomizeNavBarScreen extends CustomizeAnimatedScreen {

    /**
     * Needed by init to build the page adapter.
     */
    private final FragmentManager mFragmentManager;
    private View llTitleColor;
    private View llTitleFont;

    public CustomizeNavBarScreen(Context context, FragmentManager fragmentManager) {
        super(context);
        // Assigned before init, because init creates the NavBarsAdapter from this manager.
        mFragmentManager = fragmentManager;
        init(R.layout.fragment_customize_nav_bar);
    }

    @Override
    protected void init(int viewResId) {
        super.init(viewResId);

        setTitle(mContext.getString(R.string.navigation_bar));
        setIcon(R.drawable.ic_customization_navbar);

        // Rows for the title color and font, shown only on the first pager page by switchLayout.
        llTitleColor = mView.findViewById(R.id.ll_title_color);
        llTitleFont = mView.findViewById(R.id.ll_title_font);

        final ViewPager viewPager = (ViewPager) mView.findViewById(R.id.vp_nav_bar);
        final NavBarsAdapter adapter = new NavBarsAdapter(mFragmentManager);
        // Keeps pages up to two positions away from the current page instantiated instead of
        // destroyed.
        viewPager.setOffscreenPageLimit(2);
        CirclePageIndicator pageIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
        pageIndicator.setFillColor(Color.GRAY);
        pageIndicator.setStrokeColor(Color.GRAY);
        // Registered on the indicator rather than the pager, because once setViewPager below binds
        // them, the indicator forwards page changes here.
        pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int i) {
                // The title rows switch at once, while the choice is saved and the action bar
                // refreshed 250 ms later from a runnable posted on the pager. Page 0 saves true
                // and any other page saves false.
                switchLayout(i);

                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StyleInfo.saveDefaultNavigationBar(i == 0);
                        notifyUpdateActionBar();
                        AnalyticsApp.getInstance().partnerAppCustomize("changed");
                    }
                }, 250);
            }
        });
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        // Restores the stored choice: a static default action bar maps to page 0 and anything else
        // to page 1, matching the i == 0 rule used when saving.
        int position = StyleInfo.isDefaultActionBarStatic() ? 0 : 1;
        // Logs the restored page position under the "panel" tag.
        DLog.log("panel", "Utils.getTOCLayoutType(getActivity()) " + position);
        viewPager.setCurrentItem(position);

        final TextView tvBgColor = (TextView) mView.findViewById(R.id.tv_bg_color);
        tvBgColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyPickColor(new OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        // Each color is saved first, then shown on its swatch and pushed to the
                        // adapter's previews before the host refreshes the action bar.
                        StyleInfo.saveNavBarBGColor(color);
                        tvBgColor.setBackgroundColor(color);
                        adapter.setBackGroundColor(color);
                        notifyUpdateActionBar();
                        AnalyticsApp.getInstance().partnerAppCustomize("changed");
                    }
                }, StyleInfo.getNavBarBGColor());
            }
        });
        final TextView tvButtonColor = (TextView) mView.findViewById(R.id.tv_button_color);
        tvButtonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyPickColor(new OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        StyleInfo.saveNavBarButtonColor(color);
                        tvButtonColor.setBackgroundColor(color);
                        adapter.setButtonColor(color);
                        notifyUpdateActionBar();
                        AnalyticsApp.getInstance().partnerAppCustomize("changed");
                    }
                }, StyleInfo.getNavBarButtonColor());
            }
        });
        final TextView tvTitleColor = (TextView) mView.findViewById(R.id.tv_title_color);
        tvTitleColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyPickColor(new OnColorPickedListener() {
                    @Override
                    public void onColorPicked(int color) {
                        StyleInfo.saveNavBarTitleColor(color);
                        tvTitleColor.setBackgroundColor(color);
                        adapter.setTitleColor(color);
                        notifyUpdateActionBar();
                        AnalyticsApp.getInstance().partnerAppCustomize("changed");
                    }
                }, StyleInfo.getNavBarTitleColor());
            }
        });
        final TextView tvFont = (TextView) mView.findViewById(R.id.tv_font);
        // A failed font lookup is only printed, and the label keeps its layout state. The click
        // listener below is still attached.
        try {
            String fontFamily = Gateway.content().styleInfoGet().getTextStyles().getNavTitle().getFontName();
            Typeface font = TypefaceHelper.getFontByName(fontFamily);
            tvFont.setText(fontFamily);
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
                        // The picked typeface goes to the adapter's title previews and to the
                        // label, and the family name is saved on the nav title style.
                        adapter.setTitleFont(typeface);
                        tvFont.setTypeface(typeface);
                        tvFont.setText(fontFamily);
                        Gateway.content().styleInfoGet().getTextStyles().getNavTitle().setFontName(fontFamily);
                        notifyUpdateActionBar();
                        AnalyticsApp.getInstance().partnerAppCustomize("changed");
                    }
                }, Gateway.content().styleInfoGet().getTextStyles().getNavTitle().getFontName());
            }
        });

        // The swatches start from the stored navigation bar colors, so they match what the pickers
        // receive as current colors.
        int bgColor = StyleInfo.getNavBarBGColor();
        tvBgColor.setBackgroundColor(bgColor);
        int btColor = StyleInfo.getNavBarButtonColor();
        tvButtonColor.setBackgroundColor(btColor);
        int titleColor = StyleInfo.getNavBarTitleColor();
        tvTitleColor.setBackgroundColor(titleColor);
    }

    /**
     * The title color and font rows show only on page 0; other pages hide them with GONE so they
     * take no space.
     */
    private void switchLayout(int i) {
        llTitleColor.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        llTitleFont.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
    }
}
