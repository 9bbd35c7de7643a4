/*
 * Shows traffic analytics as a three-page swipeable pager with a circle indicator. The nested
 * adapter builds all three pages first, then sends six requests through the app's API manager: two
 * metric types, each for intervals 0 to 2. Each response or error goes to every cached page along
 * with its type and interval. When the view is destroyed, the adapter removes its page fragments
 * from the fragment manager and drops its references, so it can't be reused.
 */
package me.dwnld.settingsmenu.analytics;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dwnld.App;
import me.dwnld.CustomViewPager;
import me.dwnld.R;
import me.dwnld.core.models.analytics.TimeFrameValue;
import me.dwnld.core.network.VolleyResponseListener;
import me.dwnld.pageradapter.FragmentStatePagerAdapter;
import me.dwnld.utils.DLog;

public class FragmentAnalyticsTraffic extends FragmentAnalyticsInfoUser {

    /**
     * Set in onCreateView and nulled in onDestroyView, so it is only valid while the view exists.
     */
    private TrafficStatePagerAdapter mAdapter;

    public FragmentAnalyticsTraffic() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_analytics_traffic, null);
        CustomViewPager viewPager = (CustomViewPager) rootView
                .findViewById(R.id.cvp_analytics_sc_traffic_pager);

        viewPager.setPagingEnabled(true);

        // Each new view gets a new adapter, which means a fresh set of pages and six new requests
        // every time the view is rebuilt. The pages go into getFragmentManager(), the manager this
        // fragment itself lives in, so they stay there unless onDestroyView removes them.
        mAdapter = new TrafficStatePagerAdapter(getFragmentManager());
        viewPager.setAdapter(mAdapter);
        // With only three pages, a limit of 3 keeps every page alive from any position. Normal
        // swiping therefore never reaches destroyItem, and all pages stay in the map to receive
        // responses.
        viewPager.setOffscreenPageLimit(3);
        // Opens on index 1, the user sessions page.
        viewPager.setCurrentItem(1);

        CirclePageIndicator indicator = (CirclePageIndicator) rootView
                .findViewById(R.id.cpi_analytics_sc_traffic_indicator);
        indicator.setViewPager(viewPager);
        indicator.setFillColor(getResources().getColor(R.color.peterriver_light));
        indicator.setStrokeColor(getResources().getColor(R.color.peterriver_light));
        return rootView;
    }

    @Override
    protected void updateInfo() {
        DLog.log("updateInfo", "FragmentAnalyticsTraffic");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the pages are removed while the manager is still usable; clear nulls
        // its own fields, so the adapter is also dropped here.
        mAdapter.clear();
        mAdapter = null;
    }

    public class TrafficStatePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Kept for clear and destroyItem; once clear nulls it, a later destroyItem fails inside
         * its try block and the error is only printed.
         */
        FragmentManager fragmentManager;
        private ArrayList<String> mData;

        /**
         * Keyed by pager position, so getItem returns the same instance each time and
         * notifyDataLoaded reaches the pages the pager shows.
         */
        private HashMap<Integer, FragmentAnalyticsTrafficPage> mPageReferenceMap = new HashMap<Integer, FragmentAnalyticsTrafficPage>();

        public TrafficStatePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            mData = new ArrayList<String>();
            // The order added sets the page order: 0 unique active users, 1 user sessions, 2
            // average sessions per user.
            mData.add(FragmentAnalyticsTraffic.this.getString(R.string.unique_active_users));
            mData.add(FragmentAnalyticsTraffic.this.getString(R.string.user_sessions));
            mData.add(FragmentAnalyticsTraffic.this.getString(R.string.ave_sessions_per_user));
            // The pages are made before the requests start, so every response reaches them.
            for (int i = 0; i < mData.size(); i++) {
                getItem(i);
            }
            loadInfo();
        }

        /**
         * Returns the cached page, or builds one with the inherited base analytics info and its
         * title argument and caches it. For example, the constructor creates pages 0 to 2, and the
         * pager's later getItem(1) gets that same instance.
         */
        @Override
        public Fragment getItem(int i) {
            FragmentAnalyticsTrafficPage fragment;
            if (mPageReferenceMap.containsKey(i)) {
                fragment = mPageReferenceMap.get(i);
            } else {
                fragment = new FragmentAnalyticsTrafficPage();
                fragment.setBaseAnalyticsInfo(mBaseAnalyticsInfo);
                Bundle bundle = new Bundle();
                bundle.putString(FragmentAnalyticsTrafficPage.ARGUMENTS.TITLE_TEXT.toString(), mData.get(i));
                fragment.setArguments(bundle);
                mPageReferenceMap.put(i, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * Each page is removed in its own transaction. Afterwards the map and manager are null, so
         * getItem or notifyDataLoaded can no longer use this adapter.
         */
        public void clear() {
            for (Fragment fragment : mPageReferenceMap.values()) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }

            mPageReferenceMap.clear();
            mPageReferenceMap = null;
            fragmentManager = null;
        }

        /**
         * Besides the pager's own handling, this removes the fragment and forgets it. The next
         * getItem for that position builds a new page, which gets no responses that arrived
         * earlier.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            try {
                fragmentManager.beginTransaction().remove((Fragment) object)
                        .commitAllowingStateLoss();
                mPageReferenceMap.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends every result to every cached page; the pages filter by type and interval. For
         * example, a user-sessions reply for interval 2 reaches pages 0, 1 and 2. An exception
         * ends the loop early and is only printed.
         */
        private void notifyDataLoaded(boolean success, int type, int interval,
                List<TimeFrameValue> timeFrameValues) {
            try {
                for (Integer key : mPageReferenceMap.keySet()) {
                    FragmentAnalyticsTrafficPage fragmentResult = mPageReferenceMap.get(key);
                    fragmentResult.onDataLoaded(success, type, interval, timeFrameValues);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Requests each metric type (0 = unique active users, 1 = user sessions) for intervals 0..2
        private void loadInfo() {
            App.getInstance().getApiManager().getApiKeenIOManager()
                    .getKeenIOUniqueActiveUsers(
                            new ResponseListener(0, 0),
                            mBaseAnalyticsInfo, 0);
            App.getInstance().getApiManager().getApiKeenIOManager()
                    .getKeenIOUniqueActiveUsers(
                            new ResponseListener(1, 0),
                            mBaseAnalyticsInfo, 1);
            App.getInstance().getApiManager().getApiKeenIOManager()
                    .getKeenIOUniqueActiveUsers(
                            new ResponseListener(2, 0),
                            mBaseAnalyticsInfo, 2);

            App.getInstance().getApiManager().getApiKeenIOManager()
                    .getKeenIOUserSessions(
                            new ResponseListener(0, 1), mBaseAnalyticsInfo,
                            0);
            App.getInstance().getApiManager().getApiKeenIOManager()
                    .getKeenIOUserSessions(
                            new ResponseListener(1, 1), mBaseAnalyticsInfo,
                            1);
            App.getInstance().getApiManager().getApiKeenIOManager()
                    .getKeenIOUserSessions(
                            new ResponseListener(2, 1), mBaseAnalyticsInfo,
                            2);
        }

        /**
         * The constructor takes interval first and type second, the opposite of notifyDataLoaded's
         * order; new ResponseListener(2, 1) means interval 2, type 1.
         */
        class ResponseListener implements VolleyResponseListener<List<TimeFrameValue>> {

            private int type;
            private int interval;

            public ResponseListener(int interval, int type) {
                this.type = type;
                this.interval = interval;
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure reports success as false with an empty list instead of null.
                notifyDataLoaded(false, type, interval, new ArrayList<TimeFrameValue>());
            }

            @Override
            public void onResponse(List<TimeFrameValue> list) {
                notifyDataLoaded(true, type, interval, list);
            }
        }
    }
}
