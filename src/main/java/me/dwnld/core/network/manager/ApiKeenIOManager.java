/*
 * Builds analytics query URLs for a partner project and sends them as GET requests on the shared
 * Volley queue. Series queries, for unique users and sessions, add an interval and a target
 * property and decode into a list of time frame points. Top-article queries count events grouped
 * by article id. Each public method takes an interval index, 0, 1 or 2, that selects both the
 * bucket size and the time frame. Results reach the caller's listener as a list, which is empty
 * when the response has no result. Network and parse errors go to the error side of the same
 * listener.
 */
package me.dwnld.core.network.manager;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.core.models.analytics.BaseAnalyticsInfo;
import me.dwnld.core.models.analytics.PopularArticleValue;
import me.dwnld.core.models.analytics.TimeFrameValue;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.core.network.GsonRequest;
import me.dwnld.core.network.VolleyResponseListener;

/**
 * Keen-IO-style analytics queries (count / count_unique over the events AnalyticsApp sends) on the
 * analytics server, through the shared Volley queue.
 */
public class ApiKeenIOManager {

    public static final String COLLECTION_APP_LAUNCH = "app_launch";
    public static final String COLLECTION_ARTICLE_VIEW = "article_view";
    public static final String COLLECTION_ARTICLE_SHARE = "article_share";

    /**
     * Index-aligned with TIMEFRAMES. Interval 0 gives daily buckets over this_7_days, 1 gives
     * weekly over this_28_days, and 2 gives monthly over this_90_days. Any other index throws
     * ArrayIndexOutOfBoundsException while the URL is built, before a request is queued.
     */
    private static final String[] INTERVALS = {"daily", "weekly", "monthly"};
    private static final String[] TIMEFRAMES = {"this_7_days", "this_28_days", "this_90_days"};

    /**
     * Unique devices that launched the app, per day (interval 0), week (1) or month (2).
     */
    public void getKeenIOUniqueActiveUsers(VolleyResponseListener<List<TimeFrameValue>> listener, BaseAnalyticsInfo info, int interval) {
        // count_unique over device_id counts each distinct device once per bucket.
        querySeries(listener, info, "count_unique", COLLECTION_APP_LAUNCH, "device_id", interval);
    }

    /**
     * App sessions (one per app start), per day (interval 0), week (1) or month (2).
     */
    public void getKeenIOUserSessions(VolleyResponseListener<List<TimeFrameValue>> listener, BaseAnalyticsInfo info, int interval) {
        // Same analysis keyed on session_id, so each distinct session counts once per bucket.
        querySeries(listener, info, "count_unique", COLLECTION_APP_LAUNCH, "session_id", interval);
    }

    /**
     * Articles by number of views, most viewed first, over the time frame of interval 0|1|2.
     */
    public void getKeenIOTopViewedArticles(VolleyResponseListener<List<PopularArticleValue>> listener, BaseAnalyticsInfo info, int interval) {
        queryTop(listener, info, COLLECTION_ARTICLE_VIEW, interval);
    }

    /**
     * Articles by number of shares, most shared first, over the time frame of interval 0|1|2.
     */
    public void getKeenIOTopSharedArticles(VolleyResponseListener<List<PopularArticleValue>> listener, BaseAnalyticsInfo info, int interval) {
        queryTop(listener, info, COLLECTION_ARTICLE_SHARE, interval);
    }

    private void querySeries(final VolleyResponseListener<List<TimeFrameValue>> listener, BaseAnalyticsInfo info,
                             String analysis, String collection, String target, int interval) {
        // Example: unique users with interval 1 gives
        // .../queries/count_unique?event_collection=app_launch&timeframe=this_28_days&interval=weekly&target_property=device_id.
        // Uri.Builder encodes each value.
        Uri.Builder url = queryUrl(info, analysis, collection, interval)
                .appendQueryParameter("interval", INTERVALS[interval])
                .appendQueryParameter("target_property", target);
        // The caller's listener is passed straight through as the error listener, while the
        // success side first unwraps the list from SeriesResult.
        ApiHelper.requestQueue.add(new GsonRequest<>(url.build().toString(), SeriesResult.class, null,
                new Response.Listener<SeriesResult>() {
                    @Override
                    public void onResponse(SeriesResult response) {
                        // A missing result key yields an empty list instead of null.
                        listener.onResponse(response.result != null ? response.result : new ArrayList<TimeFrameValue>());
                    }
                }, listener));
    }

    private void queryTop(final VolleyResponseListener<List<PopularArticleValue>> listener, BaseAnalyticsInfo info,
                          String collection, int interval) {
        // group_by=article_id returns one count per article, and these counts map onto
        // PopularArticleValue rows.
        Uri.Builder url = queryUrl(info, "count", collection, interval)
                .appendQueryParameter("group_by", "article_id");
        ApiHelper.requestQueue.add(new GsonRequest<>(url.build().toString(), TopResult.class, null,
                new Response.Listener<TopResult>() {
                    @Override
                    public void onResponse(TopResult response) {
                        listener.onResponse(response.result != null ? response.result : new ArrayList<PopularArticleValue>());
                    }
                }, listener));
    }

    /**
     * {server}/3.0/projects/{partner}/queries/{analysis}?event_collection=..&timeframe=..; the
     * partner comes from info, or from the logged-in preview info when info has none.
     */
    private static Uri.Builder queryUrl(BaseAnalyticsInfo info, String analysis, String collection, int interval) {
        // The partner id comes from info first. When info or its id is null, it comes from the
        // stored preview info. When no preview info is stored, an empty string is used.
        String partner = info != null ? info.getPartnerApiId() : null;
        if (partner == null) {
            PreviewInfo previewInfo = Gateway.getPreviewInfo();
            partner = previewInfo != null ? previewInfo.getPartnerApiId() : "";
        }
        // BASE_URL has to end with '/', because "3.0/projects/" is appended to it directly.
        // appendPath encodes each segment.
        return Uri.parse(ApiHelper.BASE_URL + "3.0/projects/").buildUpon()
                .appendPath(partner).appendPath("queries").appendPath(analysis)
                .appendQueryParameter("event_collection", collection)
                .appendQueryParameter("timeframe", TIMEFRAMES[interval]);
    }

    /**
     * Gson maps the response's top-level "result" array into this field and ignores other keys.
     */
    static class SeriesResult {
        List<TimeFrameValue> result;
    }

    static class TopResult {
        List<PopularArticleValue> result;
    }
}
