/*
 * Serves the two pages of a popular-articles analytics pager: position 0 shows the top-viewed
 * articles and any other position shows the top-shared ones. Page titles are read from string
 * resources at construction, and their count sets getCount. getItem builds each fragment once,
 * hands it the shared analytics info and its title, and caches it by position so later calls
 * return the same instance. destroyItem and clear remove fragments from the fragment manager as
 * well as from that cache, and clear also drops the references to the cache and the manager.
 */
package me.dwnld.adapters.analytics;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import me.dwnld.R;
import me.dwnld.core.models.analytics.BaseAnalyticsInfo;
import me.dwnld.pageradapter.FragmentStatePagerAdapter;
import me.dwnld.settingsmenu.analytics.FragmentAnalyticsInfoUser;
import me.dwnld.settingsmenu.analytics.FragmentAnalyticsPopularShared;
import me.dwnld.settingsmenu.analytics.FragmentAnalyticsPopularViews;
import me.dwnld.settingsmenu.analytics.FragmentAnalyticsTrafficPage;
import me.dwnld.utils.DLog;

public class PopularStatePagerAdapter extends FragmentStatePagerAdapter {

FragmentManager fragmentManager;
	private ArrayList<String> mData;

/**
 * Cache of the fragments already built, keyed by page position; destroyItem removes entries and
 * clear empties it.
 */
private HashMap<Integer,FragmentAnalyticsInfoUser> mPageReferenceMap = new HashMap<>();
private BaseAnalyticsInfo mBaseAnalyticsInfo;

public PopularStatePagerAdapter(FragmentManager fm, BaseAnalyticsInfo baseInfo, Context ctx) {
        super(fm);
        fragmentManager = fm;
        mData = new ArrayList<String>();
        mBaseAnalyticsInfo = baseInfo;
        mData.add(ctx.getResources().getString(R.string.popular_top_views_articles));
        mData.add(ctx.getResources().getString(R.string.popular_top_shared_articles));
}

@Override
public Fragment getItem(int position) {
        FragmentAnalyticsInfoUser fragment;
        // A cached fragment is returned as is, without building new arguments for it.
        if(mPageReferenceMap.containsKey(position)){
                fragment = mPageReferenceMap.get(position);
        }
        else {
                // Any position other than 0 gets the shared-articles page, not only position 1.
                if (position == 0) {
                        fragment = new FragmentAnalyticsPopularViews();
                } else {
                        fragment = new FragmentAnalyticsPopularShared();
                }
                fragment.setBaseAnalyticsInfo(mBaseAnalyticsInfo);
                Bundle bundle = new Bundle();
                // The title comes from the same index in mData, so position must be below
                // getCount().
                bundle.putString(FragmentAnalyticsTrafficPage.ARGUMENTS.TITLE_TEXT.toString(), mData.get(position));
                fragment.setArguments(bundle);
                mPageReferenceMap.put(position, fragment);
        }
        return fragment;
}

@Override
public int getCount() {
        return mData.size();
}

public void clear(){
        for (Fragment fragment : mPageReferenceMap.values()){
                // commitAllowingStateLoss lets these removals run even after the host's state has
                // been saved.
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        mPageReferenceMap.clear();
        mPageReferenceMap = null;
        fragmentManager = null;
}

@Override
public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        try {
                // The fragment is also removed from the manager and the cache, so a revisited page
                // is built fresh by getItem; any exception, such as one after clear has nulled
                // these fields, is only logged.
                fragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
                mPageReferenceMap.remove(position);
        } catch (Exception e) {
                DLog.e(PopularStatePagerAdapter.class.getSimpleName(), e.toString());
        }
}


}
