/*
 * Feeds two NavBarPage fragments to a ViewPager and holds the state they draw from: the
 * background, button and title colours and the title typeface, which each page reads in paint.
 * getItem records every page it makes in mPages, so each setter can repaint the pages already
 * made. A page whose view is not built yet skips painting and reads the values when onCreateView
 * runs.
 */
package me.dwnld.fragments.customizeDialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.pageradapter.FragmentStatePagerAdapter;
import me.dwnld.utils.TypefaceHelper;

/**
 * Previews of the two navigation bars: page 0 the static bar (coloured bar with the title), page
 * 1 the floating one (no bar, a round button in the bar colour). The colours and title font start
 * from the saved style; each setter repaints the pages already made.
 */
public class NavBarsAdapter extends FragmentStatePagerAdapter {
    /**
     * The index of the static bar page; any other position gives the floating preview.
     */
    private static final int STATIC_BAR = 0;

    /**
     * Its fixed length of two also sets getCount. Slots stay null until getItem fills them.
     */
    private final NavBarPage[] mPages = new NavBarPage[2];
    private int mBackGroundColor;
    private int mButtonColor;
    private int mTitleColor;
    private Typeface mTitleFont;

    public NavBarsAdapter(FragmentManager fm) {
        super(fm);
        mBackGroundColor = StyleInfo.getNavBarBGColor();
        mButtonColor = StyleInfo.getNavBarButtonColor();
        mTitleColor = StyleInfo.getNavBarTitleColor();
        mTitleFont = TypefaceHelper.getFontByName(
                Gateway.content().styleInfoGet().getTextStyles().getNavTitle().getFontName());
    }

    @Override
    public Fragment getItem(int position) {
        NavBarPage page = NavBarPage.newInstance(position == STATIC_BAR);
        // The page reads its colours through this back-reference, so it must be set before the
        // page's view is created.
        page.mAdapter = this;
        // A later getItem for the same position replaces the stored page, and only the newest one
        // is repainted.
        mPages[position] = page;
        return page;
    }

    @Override
    public int getCount() {
        return mPages.length;
    }

    public void setBackGroundColor(int color) {
        mBackGroundColor = color;
        updatePages();
    }

    public void setButtonColor(int color) {
        mButtonColor = color;
        updatePages();
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
        updatePages();
    }

    public void setTitleFont(Typeface typeface) {
        mTitleFont = typeface;
        updatePages();
    }

    private void updatePages() {
        for (NavBarPage page : mPages) {
            if (page != null) {
                page.paint();
            }
        }
    }

    /**
     * One bar preview. A page the system recreates without its adapter shows the saved style.
     */
    public static class NavBarPage extends Fragment {
        private static final String STATIC_KEY = "static";
        /**
         * Package-private so the adapter can assign it directly.
         */
        NavBarsAdapter mAdapter;
        private View vBar;
        private TextView tvTitle;
        private ImageView ivButton;

        public static NavBarPage newInstance(boolean isStatic) {
            NavBarPage page = new NavBarPage();
            Bundle args = new Bundle();
            args.putBoolean(STATIC_KEY, isStatic);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.nav_bar_preview, container, false);
            vBar = rootView.findViewById(R.id.nav_preview_bar);
            tvTitle = (TextView) rootView.findViewById(R.id.nav_preview_title);
            ivButton = (ImageView) rootView.findViewById(R.id.nav_preview_button);
            if (mAdapter == null) {
                // A page the system restores has no back-reference, so it builds its own adapter,
                // which loads the saved style values.
                mAdapter = new NavBarsAdapter(getFragmentManager());
            }
            paint();
            return rootView;
        }

        void paint() {
            // vBar is null until onCreateView runs, so setter calls made before then paint nothing
            // here.
            if (vBar == null) {
                return;
            }
            boolean isStatic = getArguments().getBoolean(STATIC_KEY);
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // users of the same icon.
            Drawable icon = ivButton.getDrawable().mutate();
            icon.setColorFilter(new PorterDuffColorFilter(mAdapter.mButtonColor, PorterDuff.Mode.SRC_ATOP));
            if (isStatic) {
                vBar.setBackgroundColor(mAdapter.mBackGroundColor);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setTextColor(mAdapter.mTitleColor);
                tvTitle.setTypeface(mAdapter.mTitleFont);
                // The static bar carries the colour on the bar itself, so the button's background
                // is cleared.
                ivButton.setBackgroundColor(Color.TRANSPARENT);
            } else {
                vBar.setBackgroundColor(Color.TRANSPARENT);
                tvTitle.setVisibility(View.INVISIBLE);
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(mAdapter.mBackGroundColor);
                // A new oval filled with the bar colour is made on each paint and becomes the
                // button's backdrop.
                ivButton.setBackground(circle);
            }
        }
    }
}
