/*
 * Each page takes its series type from its title and its interval from a radio group, then draws
 * from mSeries, a cache that onDataLoaded fills. Both new results and interval changes go through
 * updateInfo, which redraws only while the view exists. draw shows a loading text until the needed
 * results arrive, a failure text if one failed, and a no-data text if the series is empty.
 * Otherwise it adds one bar row per time frame through addRow, which the popular pages also use.
 * Sessions per user is the sessions series divided by the users series, frame by frame.
 */
package me.dwnld.settingsmenu.analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.dwnld.R;
import me.dwnld.core.models.analytics.TimeFrameValue;

/**
 * One page of the traffic pager: the series its title names (unique active users, user sessions or
 * average sessions per user), daily, weekly or monthly, drawn as a list of bars.
 */
public class FragmentAnalyticsTrafficPage extends FragmentAnalyticsInfoUser {

    /**
     * The argument key is the constant's name, "TITLE_TEXT".
     */
    public enum ARGUMENTS {
        TITLE_TEXT
    }

    /**
     * Only types 0 and 1 arrive through onDataLoaded; type 2 is computed from them.
     */
    private static final int TYPE_UNIQUE_ACTIVE_USERS = 0;
    private static final int TYPE_USER_SESSIONS = 1;
    private static final int TYPE_SESSIONS_PER_USER = 2;
    /**
     * The stride of the cache key, e.g. user sessions weekly gives 1 * 3 + 1 = 4.
     */
    private static final int INTERVALS = 3;

    /**
     * Every result the pager hands on, by type * INTERVALS + interval; null marks a failed request.
     */
    private final HashMap<Integer, List<TimeFrameValue>> mSeries = new HashMap<Integer, List<TimeFrameValue>>();
    /**
     * mType is set again from the title on each onCreateView. mInterval (0 daily, 1 weekly, 2
     * monthly) outlives the view, so a rebuilt page keeps its choice.
     */
    private int mType;
    private int mInterval;
    /**
     * Set only while the view exists; updateInfo checks llRows for that.
     */
    private TextView tvStatus;
    private LinearLayout llRows;

    public FragmentAnalyticsTrafficPage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics_page, container, false);
        String title = getArguments() != null ? getArguments().getString(ARGUMENTS.TITLE_TEXT.toString()) : null;
        ((TextView) view.findViewById(R.id.tv_analytics_page_title)).setText(title);
        // The pager names each page only by its title.
        if (getString(R.string.user_sessions).equals(title)) {
            // The title is matched against the localized resource strings.
            mType = TYPE_USER_SESSIONS;
        } else if (getString(R.string.ave_sessions_per_user).equals(title)) {
            mType = TYPE_SESSIONS_PER_USER;
        } else {
            // Any other title, null included, gives unique active users.
            mType = TYPE_UNIQUE_ACTIVE_USERS;
        }
        tvStatus = (TextView) view.findViewById(R.id.tv_analytics_page_status);
        llRows = (LinearLayout) view.findViewById(R.id.ll_analytics_rows);
        RadioGroup rgInterval = (RadioGroup) view.findViewById(R.id.rg_analytics_interval);
        rgInterval.setVisibility(View.VISIBLE);
        // Re-checks the stored interval when the view is rebuilt.
        rgInterval.check(mInterval == 2 ? R.id.rb_analytics_monthly : mInterval == 1 ? R.id.rb_analytics_weekly : R.id.rb_analytics_daily);
        rgInterval.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only redraws from the cache; no request is made here.
                mInterval = checkedId == R.id.rb_analytics_monthly ? 2 : checkedId == R.id.rb_analytics_weekly ? 1 : 0;
                updateInfo();
            }
        });
        // Draws any results that arrived before the view existed.
        draw();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tvStatus = null;
        llRows = null;
    }

    /**
     * A result of one query (type 0 = unique active users, 1 = user sessions; interval 0..2). Kept
     * whether or not the view exists yet.
     */
    public void onDataLoaded(boolean success, int type, int interval, List<TimeFrameValue> timeFrameValues) {
        // A failed result is stored as null, so draw can tell a failure (null value) from a result
        // not yet arrived (absent key).
        mSeries.put(type * INTERVALS + interval, success ? timeFrameValues : null);
        updateInfo();
    }

    @Override
    protected void updateInfo() {
        // Without a view the result simply waits in mSeries until onCreateView draws it.
        if (llRows != null) {
            draw();
        }
    }

    private void draw() {
        llRows.removeAllViews();
        // Sessions per user needs both series; the others need their own.
        int[] types = mType == TYPE_SESSIONS_PER_USER
                ? new int[]{TYPE_UNIQUE_ACTIVE_USERS, TYPE_USER_SESSIONS} : new int[]{mType};
        for (int type : types) {
            Integer key = type * INTERVALS + mInterval;
            // Types are checked in order, so a missing users result shows loading even if sessions
            // failed.
            if (!mSeries.containsKey(key)) {
                showStatus(R.string.analytics_loading);
                return;
            }
            if (mSeries.get(key) == null) {
                showStatus(R.string.analytics_load_failed);
                return;
            }
        }
        // The last type is mType's own series, or the sessions series for the ratio.
        List<TimeFrameValue> series = mSeries.get(types[types.length - 1] * INTERVALS + mInterval);
        List<TimeFrameValue> users = mSeries.get(TYPE_UNIQUE_ACTIVE_USERS * INTERVALS + mInterval);
        if (series.isEmpty()) {
            showStatus(R.string.analytics_no_data);
            return;
        }
        double[] values = new double[series.size()];
        double max = 0;
        for (int i = 0; i < values.length; i++) {
            values[i] = series.get(i).getValue();
            if (mType == TYPE_SESSIONS_PER_USER) {
                // Both series cover the same time frames, point by point.
                double userCount = i < users.size() ? users.get(i).getValue() : 0;
                // E.g. 120 sessions over 40 users gives 3.0. A frame with no user count, or zero
                // users, gives 0.
                values[i] = userCount > 0 ? values[i] / userCount : 0;
            }
            // max starts at 0, so an all-zero series keeps max at 0 and addRow then draws empty
            // bars.
            max = Math.max(max, values[i]);
        }
        tvStatus.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < values.length; i++) {
            String start = series.get(i).getStart();
            // Keeps the first 10 characters of the frame start. A null or shorter start is shown
            // as it is.
            String label = start != null && start.length() > 10 ? start.substring(0, 10) : start;
            String value = mType == TYPE_SESSIONS_PER_USER
                    ? String.format(Locale.US, "%.2f", values[i]) : String.valueOf(Math.round(values[i]));
            addRow(inflater, llRows, label, value, values[i], max);
        }
    }

    private void showStatus(int textId) {
        tvStatus.setText(textId);
        tvStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Appends one row: label, a bar whose length is value / max of the row's width, and the value.
     */
    static void addRow(LayoutInflater inflater, LinearLayout rows, String label, String valueText, double value, double max) {
        // Inflated with the rows as parent but not attached, so addView below adds it exactly
        // once.
        View row = inflater.inflate(R.layout.analytics_row, rows, false);
        ((TextView) row.findViewById(R.id.tv_analytics_row_label)).setText(label);
        ((TextView) row.findViewById(R.id.tv_analytics_row_value)).setText(valueText);
        // The bar and the rest of the row split the width by weight, e.g. value 30 and max 120
        // give 0.25 and 0.75. A max of 0 gives an empty bar.
        float share = max > 0 ? (float) (value / max) : 0f;
        ((LinearLayout.LayoutParams) row.findViewById(R.id.v_analytics_row_bar).getLayoutParams()).weight = share;
        ((LinearLayout.LayoutParams) row.findViewById(R.id.v_analytics_row_rest).getLayoutParams()).weight = 1f - share;
        rows.addView(row);
    }
}
