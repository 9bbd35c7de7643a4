/*
 * Customize screen for fonts: a ViewPager backed by FontPacksAdapter pages through font packs, and
 * a CirclePageIndicator marks the current page. Selecting a page applies that pack at once through
 * FontPacksAdapter.apply, then after a short delay asks the hosting ActivityMain to refresh its
 * table of contents. Next moves the flow to the finish screen.
 */
package me.dwnld.fragments.customizeDialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.fragments.NavFragment;

public class FragmentWelcomeFonts extends NavFragment implements CustomizeDialogWithTitleFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_fonts, null);
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.vp_fonts);
        // Keeps up to two pages on each side of the current one alive instead of recreating them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FontPacksAdapter());
        CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setFillColor(Color.WHITE);
        indicator.setStrokeColor(Color.WHITE);
        // In this indicator library, setViewPager registers the indicator as the pager's
        // page-change listener, which would replace one set directly on the pager; events reach
        // this listener by being forwarded through the indicator.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                FontPacksAdapter.apply(position);
                // Posting with a 250 ms delay runs the refresh on the pager's message queue, after
                // apply has returned and the current selection event has finished.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ActivityMain) getActivity()).updateTocLayout(FragmentTableOfContent.NO_UPDATE_LAYOUT_TYPE);
                    }
                }, 250);
            }
        });
        // Called last, after the adapter and listener are in place.
        indicator.setViewPager(viewPager);

        rootView.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).showOneOfCustomizeFragment(new FragmentWelcomeFinish
                        (), -1);
            }
        });
        return rootView;
    }

    @Override
    public String getTitle(Context activity) {
        return activity.getString(R.string.fonts);
    }

    @Override
    public int getIcon(Context activity) {
        return R.drawable.icon_customization_type;
    }
}
