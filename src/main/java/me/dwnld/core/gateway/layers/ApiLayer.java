/*
 * Builds publisher API URLs and queues Volley requests on the shared request queue from ApiHelper,
 * turning Volley's listener pairs into a single ApiCallback. Each URL is base URL, API version,
 * partner path, partner api id and then the resource. The article fetch is a GsonRequest whose URL
 * is signed with the user id unless the build is automated. Ad settings go out as a
 * SignedPostRequest carrying a JSON body.
 */
package me.dwnld.core.gateway.layers;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.dwnld.core.PropertyManager;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.article_elements.ConstructedArticle;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.core.network.GsonRequest;
import me.dwnld.core.network.VolleyResponseListener;
import me.dwnld.core.network.manager.ApiManager;
import me.dwnld.core.network.request.SignedPostRequest;
import me.dwnld.utils.DLog;
import me.dwnld.utils.Utils;

public class ApiLayer {

    private static final String TAG = "API_HELPER";
    /**
     * Read once at class load; setting the JVM system property "dwnld.server" redirects every
     * request to another host.
     */
    private static final String BASE_URL = System.getProperty("dwnld.server", "https://api.publisher.example");
    private static final String PARTNER_PATH = "/p/";
    private static final String API_VERSION = "/api/v10";

    private final ApiManager analyticsApiManager;

    private static RequestQueue getRequestQueue() {
        return ApiHelper.requestQueue;
    }

    public ApiLayer(Context context) {
        analyticsApiManager = new ApiManager(context);
    }

    public interface ApiCallback<T> {
        void onSuccess(T result);
        void onError(VolleyError error);
    }

    private static <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    public void constructedArticleGet(String apiId, Article article, String userApiId, final ApiCallback<ConstructedArticle> callback) {
        // Example: apiId "abc" and entity id 42 give BASE_URL + "/api/v10/p/abc/articles/42".
        String url = BASE_URL + API_VERSION + PARTNER_PATH + apiId + "/articles/"
                + article.getEntityId();
        final PropertyManager pm = PropertyManager.getInstance();
        // In automated builds the URL is sent unsigned, and userApiId is not used.
        if (!pm.isAutomatedBuild()) {
            url = Utils.signUrl(url, userApiId);
        }
        GsonRequest<ConstructedArticle> constructedArticleVolley = new GsonRequest<>(url, ConstructedArticle.class,
                null, new Response.Listener<ConstructedArticle>() {
            @Override
            public void onResponse(ConstructedArticle response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
        addToRequestQueue(constructedArticleVolley, "getConstructedArticleVolley");
    }

    public ApiManager getAnalyticsApiManager() {
        return analyticsApiManager;
    }

    public void adSettingsChanged(String json, String partnerApiId, String userApiId, long timestamp, final ApiCallback<Void> callback) {
        // The timestamp becomes the last path segment; InteractionLayer passes whole seconds since
        // the epoch.
        String url = BASE_URL + API_VERSION + PARTNER_PATH + partnerApiId +"/ad_options/"+timestamp;
        // The full request body is logged at info level.
        DLog.i(TAG, "adSettingsChanged json: "+json);
        SignedPostRequest<Void> request = new SignedPostRequest<>(url, userApiId, json, new VolleyResponseListener<Void>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }

            @Override
            public void onResponse(Void response) {
                callback.onSuccess(response);
            }
        });
        addToRequestQueue(request, "adSettingsChanged");
    }
}
