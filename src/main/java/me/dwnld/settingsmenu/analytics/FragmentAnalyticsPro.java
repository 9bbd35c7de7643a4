/*
 * Builds on the basic plan's screen. super.onViewCreated creates mBaseAnalyticsInfo and adds the
 * traffic pager, and this class then adds a second pager of popular-article pages. That pager gets
 * the same info and its own indicator dots. onDestroyView clears the adapter and drops it along
 * with the view.
 */
package me.dwnld.settingsmenu.analytics;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import me.dwnld.R;
import me.dwnld.adapters.analytics.PopularStatePagerAdapter;

/**
 * Analytics screen of the pro plan: the traffic pager of the basic plan plus the popular pager
 * (top viewed and top shared articles).
 */
public class FragmentAnalyticsPro extends FragmentAnalyticsSimple {

    private PopularStatePagerAdapter mPopularAdapter;

    public FragmentAnalyticsPro() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the basic layout; it must still hold the traffic frame that the parent's
        // onViewCreated fills.
        return inflater.inflate(R.layout.fragment_analytics_pro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because it sets mBaseAnalyticsInfo, which the adapter below receives.
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_analytics_popular);
        // Uses the child fragment manager, so the popular pages belong to this fragment.
        mPopularAdapter = new PopularStatePagerAdapter(getChildFragmentManager(), mBaseAnalyticsInfo, getActivity());
        viewPager.setAdapter(mPopularAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.cpi_analytics_popular_indicator);
        indicator.setViewPager(viewPager);
        indicator.setFillColor(getResources().getColor(R.color.peterriver_light));
        indicator.setStrokeColor(getResources().getColor(R.color.peterriver_light));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is cleared before it is dropped. A new one is made with each new view.
        mPopularAdapter.clear();
        mPopularAdapter = null;
    }
}
