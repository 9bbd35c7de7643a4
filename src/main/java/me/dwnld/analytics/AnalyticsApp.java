/*
 * Process-wide singleton that records analytics events. Each public method builds a JSON property
 * object and hands it to send. send adds the partner, user, session and device ids and posts the
 * object with Volley to the events URL of its collection. The partner id comes from preview info,
 * then a stored value, then PropertyManager; without one, events are dropped. appLaunch sends
 * once, and while no partner is known it sets launchPending so that the next sendable event sends
 * it first.
 */
package me.dwnld.analytics;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.Issue;
import me.dwnld.core.models.Partner;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.core.network.manager.ApiKeenIOManager;
import me.dwnld.utils.DLog;
import me.dwnld.utils.Utils;

/**
 * Analytics event tracker. Each event is posted (Keen-IO style) to
 * {server}/3.0/projects/{partner_api_id}/events/{collection} with the partner, user, session and
 * device ids added to its properties.
 */
public class AnalyticsApp {

    private static final String TAG = Utils.createLogTag(AnalyticsApp.class);
    /**
     * Preferences key holding a generated device id for when Utils supplies none.
     */
    private static final String DEVICE_ID_KEY = "analytics device id";

    private static AnalyticsApp instance;

    /**
     * One session per app start (per process).
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * launched is set once the launch event has been handed to send. launchPending is set when a
     * launch was asked for while no partner id was known.
     */
    private boolean launched;
    private boolean launchPending;

    private AnalyticsApp() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized AnalyticsApp getInstance() {
        if (instance == null) {
            instance = new AnalyticsApp();
        }
        return instance;
    }

    /**
     * Records the app start once per process. Before the partner is known (first start, not yet
     * logged in) it is sent with the first event that has one.
     */
    public synchronized void appLaunch() {
        // After the first launch is recorded, later calls have no effect.
        if (launched) {
            return;
        }
        if (partnerApiId() == null) {
            launchPending = true;
            return;
        }
        // send with the app-launch collection never calls back into appLaunch, so setting the
        // flags first cannot recurse.
        launched = true;
        launchPending = false;
        send(ApiKeenIOManager.COLLECTION_APP_LAUNCH, new JSONObject());
    }

    public void articleView(Article article) {
        send(ApiKeenIOManager.COLLECTION_ARTICLE_VIEW, articleProperties(article));
    }

    public void articleShare(Article article) {
        send(ApiKeenIOManager.COLLECTION_ARTICLE_SHARE, articleProperties(article));
    }

    public void allIssuesDidSelectIssue(Issue issue) {
        send("all_issues_did_select_issue", properties("issue_id", issue.getId(), "issue_title", issue.getTitle()));
    }

    public void copromoteDidTapPartner(Partner partner, boolean isInstalled) {
        send("copromote_did_tap_partner", properties("partner", partner.getApiName(), "partner_name", partner.getName(),
                "installed", isInstalled));
    }

    public void partnerAppChangesPublished(boolean success) {
        send("partner_app_changes_published", properties("success", success));
    }

    public void partnerAppCustomize(String action) {
        send("partner_app_customize", properties("action", action));
    }

    public void partnerAppWizardAction(String action) {
        send("partner_app_wizard_action", properties("action", action));
    }

    public void partnerPlanSelect(String planName, String action) {
        send("partner_plan_select", properties("plan", planName, "action", action));
    }

    public void partnerPlanPurchase(String planName, String action) {
        send("partner_plan_purchase", properties("plan", planName, "action", action));
    }

    public void partnerUpdatePassword(boolean success) {
        send("partner_update_password", properties("success", success));
    }

    public void pushNotificationAppDidBecomeActive() {
        send("push_notification_app_did_become_active", new JSONObject());
    }

    public void pushNotificationAppLaunchedWithPush() {
        send("push_notification_app_launched_with_push", new JSONObject());
    }

    public void pushNotificationAppReceivedPush(String userApiId, boolean opened) {
        send("push_notification_app_received_push", properties("push_user_api_id", userApiId, "opened", opened));
    }

    public void trackViewEvent(String screen, String name) {
        send("track_view_event", properties("screen", screen, "name", name));
    }

    public void trackViewEvent(String screen, String articleId, boolean fromPush, String title) {
        send("track_view_event", properties("screen", screen, "article_id", articleId, "from_push", fromPush, "title", title));
    }

    private static JSONObject articleProperties(Article article) {
        return properties("article_id", article.getEntityId(), "title", article.getTitle());
    }

    /**
     * Properties from name/value pairs; null values are left out.
     */
    private static JSONObject properties(Object... pairs) {
        // Names sit at even indices and values at odd ones, e.g. properties("success", true) gives
        // {"success": true}.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                // putOpt skips a pair whose value is null, so a null title leaves "title" out.
                json.putOpt((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            DLog.e(TAG, e.toString());
        }
        return json;
    }

    private void send(String collection, JSONObject properties) {
        String partnerApiId = partnerApiId();
        // With no partner or no request queue, the event is dropped and a pending launch stays
        // pending.
        if (partnerApiId == null || ApiHelper.requestQueue == null) {
            return;
        }
        // The pending launch is queued ahead of the event that triggered it.
        if (launchPending && !collection.equals(ApiKeenIOManager.COLLECTION_APP_LAUNCH)) {
            appLaunch();
        }
        try {
            // put overwrites any event property of the same name. A null user id is left out.
            properties.put("partner_api_id", partnerApiId);
            properties.putOpt("user_api_id", userApiId());
            properties.put("session_id", sessionId);
            properties.put("device_id", deviceId());
        } catch (JSONException e) {
            DLog.e(TAG, e.toString());
        }
        // For example, partner "abc" and collection "partner_plan_select" give BASE_URL +
        // "3.0/projects/abc/events/partner_plan_select"; only the partner id is URL-encoded.
        String url = ApiHelper.BASE_URL + "3.0/projects/" + Uri.encode(partnerApiId) + "/events/" + collection;
        ApiHelper.requestQueue.add(new JsonObjectRequest(Request.Method.POST, url, properties,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failed events are logged and not retried.
                        DLog.e(TAG, "event not recorded: " + error);
                    }
                }));
    }

    private static String partnerApiId() {
        PreviewInfo previewInfo = Gateway.content().previewInfoGet();
        // A preview's partner id takes precedence over the stored and configured ones.
        if (previewInfo != null && previewInfo.getPartnerApiId() != null) {
            return previewInfo.getPartnerApiId();
        }
        String partnerApiId = Utils.getStringValue(Utils.API_ID);
        if (partnerApiId == null) {
            partnerApiId = PropertyManager.getInstance().getPartnerId();
        }
        // A publisher app's config has an empty partner id: no partner is known before login.
        return TextUtils.isEmpty(partnerApiId) ? null : partnerApiId;
    }

    /**
     * Uses the preview user id first, otherwise the stored USER_ID; either may be null.
     */
    private static String userApiId() {
        PreviewInfo previewInfo = Gateway.content().previewInfoGet();
        return previewInfo != null && previewInfo.getUserApiId() != null ? previewInfo.getUserApiId()
                : Utils.getStringValue(Utils.USER_ID);
    }

    /**
     * The device id from Utils, or a random id kept in the prefs where the phone id cannot be read.
     */
    private static String deviceId() {
        String deviceId = null;
        // A runtime exception from Utils.getDeviceUniqueId is logged and treated as no id.
        try {
            deviceId = Utils.getDeviceUniqueId();
        } catch (RuntimeException e) {
            DLog.e(TAG, e.toString());
        }
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = Utils.getStringValue(DEVICE_ID_KEY);
            // The id is generated once and saved, so later calls and later runs reuse it.
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                Utils.saveStringValue(deviceId, DEVICE_ID_KEY);
            }
        }
        return deviceId;
    }
}
