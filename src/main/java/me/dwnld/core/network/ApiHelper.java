/*
 * Sends the app's calls to the publisher server. A few blocking Apache HttpClient calls return
 * parsed results, or null or false on failure. Many Volley requests report through the listeners
 * passed in. Every Volley call goes through addToRequestQueue into one shared static queue, so
 * initRequestQueue must run first. Calls that update the partner's app (style, image, billing,
 * reminder, password) append a seconds timestamp to the path and sign the URL with Utils.signUrl.
 * Callbacks that handle their own UI hide a progress view or dialog and show a toast on both
 * success and failure.
 */
package me.dwnld.core.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dwnld.App;
import me.dwnld.IMenuHandler;
import me.dwnld.R;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Issue;
import me.dwnld.core.models.PartnerPair;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.network.request.StringJsonObjectRequest;
import me.dwnld.utils.DLog;
import me.dwnld.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {
	/**
	 * The server root comes from the dwnld.server system property when set. The trailing slash
	 * lets paths without a leading slash be appended directly.
	 */
	public final static String BASE_URL = System.getProperty("dwnld.server", "https://api.publisher.example") + "/";

	/**
	 * Filled with the partner api id and then a seconds timestamp, for example
	 * abc/billing_reminder/1234.
	 */
	private final static String PUBLISH_SUBSCRIBE = "%s/billing_reminder/%s";
	private final static String FORGOT_PASSWORD_URL = "users/password";
	/**
	 * Starts with a slash because it is appended right after the partner id, giving
	 * .../p/abc/charges/plans.
	 */
	private final static String PLANS_URL = "/charges/plans";
	/**
	 * Reads the same dwnld.server property as BASE_URL, so setting that property redirects invite
	 * requests too.
	 */
	private final static String REQUEST_INVITE_URL = System.getProperty("dwnld.server", "https://forms.hubspot.com") + "/uploads/form/v2/PORTAL_ID/FORM_ID";
	public final static String PREVIEW_INFO = "api/v10/preview_info";
	public final static String API_VERSION = "api/v10";

	/**
	 * Returned by sendRequest instead of a body for any non-200 status. Callers either compare
	 * against it or fail when parsing it as JSON.
	 */
	public final static String ERROR = "Error";
	public final static String CHECK_CONNECTION = "Error, please check internet connection!";
	public final static String SUCCESS = "Success";

	public final static String TAG = "API";
	/**
	 * The single static Volley queue shared by every asynchronous call here. It stays null until
	 * initRequestQueue runs.
	 */
	public static RequestQueue requestQueue;

	/**
	 * Must run before any Volley-based method in this class, or adding a request fails on the null
	 * queue.
	 */
	public static void initRequestQueue(Context context){
		requestQueue = Volley.newRequestQueue(context);
	}

	private static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * Every request gets a tag, falling back to TAG when none is given, so a group of requests can
	 * be cancelled by tag on the queue.
	 */
	private static <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	/**
	 * Blocks the calling thread. A non-200 reply comes back as the ERROR text, which fails JSON
	 * array parsing. The result is therefore null for network, status and parse failures alike.
	 */
	public static ArrayList<Issue> getIssues(String apiId) {
		HttpGet httpGet = new HttpGet(BASE_URL + "api/v10/p/" + apiId + "/issues");
		ArrayList<Issue> list = null;
		try {
			String jsonString = sendRequest(httpGet);
			JSONArray jsonArray = new JSONArray(jsonString);
			list = Parser.parseIssues(jsonArray);
		} catch (Exception ex) {
			DLog.e(TAG, ex.toString());
		}
		return list;
	}

	/**
	 * Same blocking pattern as getIssues: any failure leaves the result null.
	 */
	public static ArrayList<PartnerPair> getPartners(String partnerApiId) {
		HttpGet httpGet = new HttpGet(BASE_URL + "api/v10/displayee_partners_for/" + partnerApiId);
		ArrayList<PartnerPair> list = null;
		try {
			String jsonString = sendRequest(httpGet);
			JSONArray jsonArray = new JSONArray(jsonString);
			list = Parser.parsePartners(jsonArray);
		} catch (Exception ex) {
			DLog.e(TAG, ex.toString());
		}
		return list;
	}

	/**
	 * Posts a form-encoded invite request. It returns true only when the server answered 200 and
	 * nothing threw. The hs_context field carries a JSON object naming the calling page.
	 */
	public static boolean requestInvite(String name, String email, String website, String referralCode) {
		HttpPost httpPost = new HttpPost(REQUEST_INVITE_URL);
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pageUrl", "http://site.example/app/android");
			jsonObject.put("pageName", "Reader Android App");

			List<NameValuePair> pairs = new ArrayList<>(6);
			pairs.add(new BasicNameValuePair("email", email));
			pairs.add(new BasicNameValuePair("website", website));
			pairs.add(new BasicNameValuePair("firstname", name));
			pairs.add(new BasicNameValuePair("lastname", name));
			pairs.add(new BasicNameValuePair("invite_code", referralCode));
			pairs.add(new BasicNameValuePair("hs_context", jsonObject.toString()));
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(pairs);
			httpPost.setEntity(urlEncodedFormEntity);

			result = sendRequest(httpPost);
		} catch (Exception ex) {
			DLog.e(TAG, ex.toString());
		}
		// result is still null if an exception was thrown while building or sending the request.
		return result != null && !result.equals(ERROR);
	}


	/**
	 * Opens a new client for each call and runs synchronously on the caller's thread. Only status
	 * 200 returns the body; any other status returns ERROR, and I/O failures propagate as
	 * IOException. Lines are joined without their line breaks, which is harmless for JSON but
	 * changes multi-line text.
	 */
	private static String sendRequest(HttpRequestBase httpRequestBase) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();

		DLog.log(TAG, httpRequestBase.getURI().toString());
		long methodTime = System.currentTimeMillis();
		HttpResponse response = httpClient.execute(httpRequestBase);
		long delta1 = System.currentTimeMillis() - methodTime;
		DLog.log("timer","client.execute time " + delta1);
		int statusCode = response.getStatusLine().getStatusCode();
		if(statusCode == 200)
		{
			long methodTime2 = System.currentTimeMillis();
			HttpEntity entity = response.getEntity();

			InputStream content = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			String line;
			while((line = reader.readLine())!= null)
		{
			builder.append(line);
		}
			String jsonString = builder.toString();
			DLog.log(TAG, jsonString);
			long delta2 = System.currentTimeMillis() - methodTime2;
			DLog.log("timer","getContent time " + delta2);
			return jsonString;
		}
		else
		{
			return ERROR;
		}
	}

	/**
	 * One shared listener that ignores both the response and any error, used for fire-and-forget
	 * calls.
	 */
	private static final EmptyListener<JSONObject> emptyJsonListener = new EmptyListener<>();

	/**
	 * Posts an empty JSON object to the billing reminder path. The seconds timestamp goes into the
	 * path before signing; for example, 1234567 ms gives 1234. Gateway's preview info must already
	 * be loaded, since both ids are read from it.
	 */
	public static void publishSubscriptionPlanReminder(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		String url = BASE_URL + API_VERSION + "/p/" + String.format(PUBLISH_SUBSCRIBE,
				Gateway.getPreviewInfo().getPartnerApiId(),
				String.valueOf(System.currentTimeMillis()/1000));

		url = Utils.signUrl(url, Gateway.getPreviewInfo().getUserApiId());
		DLog.d(TAG, "url : " + url);
		JSONObject jsonObject = new JSONObject();
		JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, listener, errorListener);
		addToRequestQueue(objRequest, "subscribe");
	}

	/**
	 * Fire-and-forget form: both the response and any error are discarded.
	 */
	public static void publishSubscriptionPlanReminder() {
		publishSubscriptionPlanReminder(emptyJsonListener, emptyJsonListener);
	}

	/**
	 * The text to show for a failed request: Volley gives no message for an HTTP error status, so
	 * the app's error text stands in.
	 */
	public static String errorText(Context context, VolleyError error) {
		return error.getMessage() != null ? error.getMessage() : context.getString(R.string.error);
	}

	/**
	 * Sends the bitmap as a base64 PNG data URL inside
	 * {"app":{"branding_image":{"image_url":...}}} to a signed, timestamped upload path. Toasts
	 * use the given activity.
	 */
	public static void uploadImage(final Activity activity, Bitmap bitmap) {
		String url = BASE_URL + API_VERSION + "/p/" + Gateway.getPreviewInfo().getPartnerApiId() + "/upload_app_image/" + System.currentTimeMillis()/1000;

		url = Utils.signUrl(url, Gateway.getPreviewInfo().getUserApiId());

		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject brandingImage = new JSONObject();
			brandingImage.put("image_url", "data:image/png;base64," + Utils.getBase64FromBitmap(bitmap));
			JSONObject app = new JSONObject();
			app.put("branding_image", brandingImage);
			jsonObject.put("app", app);
		} catch (JSONException ex) {
			DLog.e(ApiHelper.class.getSimpleName(), ex.toString());
		}
		JsonObjectRequest obj = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The answer names the uploaded image: it becomes the logo, and a later publish keeps it.
						StyleInfo.getBrandingImageInfo().imageUrl = response.optString("image_url", StyleInfo.getBrandingImageInfo().imageUrl);
						// optString above keeps the current URL when the reply has no image_url.
						// Only activities implementing IMenuHandler get their logo refreshed; any
						// other activity just shows the toast.
						if (activity instanceof IMenuHandler) {
							((IMenuHandler) activity).getActionBarController().initBrandingLogo(true);
						}
						Toast.makeText(activity, activity.getString(R.string.photo_uploaded), Toast.LENGTH_SHORT).show();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
					}
				});

		addToRequestQueue(obj, "uploadImage");
	}

	/**
	 * Posts the whole current style JSON to a signed, timestamped style_info path. Callbacks use
	 * the App instance as context rather than an Activity. On either outcome they hide the
	 * optional progress view, show a toast and report success or failure to analytics.
	 */
	public static void publish(final View progressBar) {
		String url = BASE_URL + API_VERSION + "/p/" + Gateway.getPreviewInfo().getPartnerApiId() + "/style_info/" + System.currentTimeMillis()/1000;
		url = Utils.signUrl(url, Gateway.getPreviewInfo().getUserApiId());

		JSONObject jsonObject = null;
		try {
			// StyleInfo serializes the style to text, and it is parsed back here to form the
			// request body.
			jsonObject = new JSONObject(StyleInfo.getStyleInfoJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final App context = App.getInstance();
		JsonObjectRequest obj = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (progressBar != null) {
							progressBar.setVisibility(View.INVISIBLE);
						}

						Toast.makeText(context, context.getString(R.string.customize_settings_saved), Toast.LENGTH_SHORT).show();
						AnalyticsApp.getInstance().partnerAppChangesPublished(true);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DLog.log("response", "error " + error.toString());
						if (progressBar != null) {
							progressBar.setVisibility(View.INVISIBLE);
						}
						Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
						AnalyticsApp.getInstance().partnerAppChangesPublished(false);
					}
				});

		addToRequestQueue(obj, "json_obj_req");
		// Queued right after the publish request without waiting for its result, so the reminder
		// goes out whether or not publishing succeeds.
		publishSubscriptionPlanReminder();
	}

	/**
	 * The activity is used only to reach PropertyManager. Automated builds request the channels
	 * URL unsigned; all other builds sign it with userApiId.
	 */
	public static void getArticlesVolley(final Activity activity, String partnerApiId, String userApiId, int issueId,
										 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		String url = BASE_URL +  API_VERSION + "/p/" + partnerApiId + "/issues/" + issueId + "/channels";
		PropertyManager pm = PropertyManager.getInstance(activity);
		if (!pm.isAutomatedBuild()) {
			url = Utils.signUrl(url, userApiId);
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
				(JSONObject) null, listener, errorListener
		);
		addToRequestQueue(jsObjRequest, "getArticlesVolley");
	}

	/**
	 * Unsigned GET of a partner's style info; results go straight to the given listeners.
	 */
	public static void getStyleInfoVolley(String partnerApiId,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		String url = BASE_URL +  API_VERSION + "/p/" + partnerApiId + "/style_info";
		DLog.log("styleInfoGet","url "  + url);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
				(JSONObject) null, listener, errorListener);

		addToRequestQueue(jsObjRequest, "getStyleInfoVolley");
	}

	/**
	 * requestUrl must begin with a slash, because BASE_URL loses its trailing slash first; /api/x
	 * becomes host/api/x. No error listener is passed, so failures never reach the caller.
	 */
	public static void getChannelArticles(String requestUrl, Response.Listener<JSONObject> listener) {
		String preparedUrl = BASE_URL.substring(0, BASE_URL.length() - 1);
		preparedUrl += requestUrl;
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, preparedUrl,
                (JSONObject) null, listener, null);

		addToRequestQueue(jsObjRequest, "getChannelArticles");
	}

	public static void setPassword(String password, String partnerApiId, String userApiId, String signingKey, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Signed with the signingKey passed in, unlike the other signed calls.
		String url = BASE_URL + API_VERSION + "/p/" + partnerApiId + "/account/" + String.valueOf(System.currentTimeMillis()/1000);
		url = Utils.signUrl(url, userApiId, signingKey);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("password", password);
		} catch (JSONException ex) {
			DLog.e(ApiHelper.class.getSimpleName(), ex.toString());
		}
		// The JSON body is posted, and the reply is handed to the listener as a String.
		StringJsonObjectRequest objRequest =
				new StringJsonObjectRequest(Request.Method.POST, url, jsonObject, listener,
                        errorListener);

		addToRequestQueue(objRequest, "setPassword");
	}

	/**
	 * Asks the server to send a password reset for the email, on an unversioned and unsigned path
	 * with body {"user":{"email":...}}. The dialog is dismissed on both outcomes, so the caller
	 * shows it before calling.
	 */
	public static void restorePassword(String email, final ProgressDialog progressDialog, final Activity activity) {
		String url = BASE_URL + FORGOT_PASSWORD_URL;

		JSONObject jsonRoot = new JSONObject();
		try {
			JSONObject jsonUser = new JSONObject();
			jsonUser.put("email", email);
			jsonRoot.put("user", jsonUser);
		} catch (JSONException ex) {
			DLog.e(ApiHelper.class.getSimpleName(), ex.toString());
		}
		StringJsonObjectRequest objRequest = new StringJsonObjectRequest(Request.Method.POST, url, jsonRoot,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DLog.log("response", response);
						Toast.makeText(activity, activity.getString(R.string.password_send), Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DLog.log("response", "error " + error.toString());
						progressDialog.dismiss();
						Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
					}
				});
		addToRequestQueue(objRequest, "restorePassword");
	}

	public static void getPreviewInfoVolley(String partnerApiId, final String login, final String password,
											   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		String url;
		// An empty partnerApiId leaves out the query parameter. It must not be null, since its
		// length is read.
		if (partnerApiId.length() > 0) {
			url = BASE_URL + PREVIEW_INFO + "?partner_api_id=" + partnerApiId;
		} else {
			url = BASE_URL + PREVIEW_INFO;
		}
		JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, url,
				(JSONObject) null, listener, errorListener)
		{
			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Headers are built when Volley sends the request, from the captured login and
				// password; login a with password b gives Basic YTpi. NO_WRAP keeps line breaks
				// out of the encoded header value.
				Map<String, String> params = new HashMap<>();
				final String basicAuthorization = "Basic " + Base64.encodeToString((login + ":" + password).getBytes(),
						Base64.NO_WRAP);
				params.put("Authorization", basicAuthorization);

				return params;
			}
		};
		addToRequestQueue(objRequest, "getPreviewInfoVolley");
	}

	/**
	 * Unsigned GET; PLANS_URL supplies the slash after the partner id.
	 */
	public static void getPlanInfo(String partnerApiId,
								   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		String url = BASE_URL + API_VERSION + "/p/" + partnerApiId + PLANS_URL;

		JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, url,
				(JSONObject) null, listener, errorListener);

		addToRequestQueue(objRequest, "getPlanInfo");
	}

	/**
	 * Posts the email, plan, payment token and token type to the signed, timestamped billing path
	 * of the partner in Gateway's preview info. The reply arrives as a String.
	 */
	public static void postPlanSelection(String email, String plan, String token, String tokenType,
										 Response.Listener<String> listener, Response.ErrorListener errorListener) {
		String url = BASE_URL + API_VERSION + "/p/" + Gateway.getPreviewInfo().getPartnerApiId() + "/billing/" + String.valueOf(System.currentTimeMillis()/1000);
		url = Utils.signUrl(url, Gateway.getPreviewInfo().getUserApiId());

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("email", email);
			jsonObject.put("plan", plan);
			jsonObject.put("token", token);
			jsonObject.put("token_type", tokenType);
		} catch (JSONException ex) {
			DLog.e(ApiHelper.class.getSimpleName(), ex.toString());
		}
		StringJsonObjectRequest objRequest =
				new StringJsonObjectRequest(Request.Method.POST, url,
						jsonObject, listener, errorListener);

		addToRequestQueue(objRequest, "postPlanSelection");
	}


    /*
	Fetches preview info, authenticating with an invite code as a token.
	*/
	public static void inviteCodeLogin(String inviteCode, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		String url = BASE_URL + PREVIEW_INFO;

		// With invite code xyz the header reads Token token="xyz"; the code is inserted as given.
		final String tokenAuthParameter = String.format("Token token=\"%s\"", inviteCode);
		JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, url,
				(JSONObject) null, listener, errorListener)
		{
			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("Authorization", tokenAuthParameter);

				return params;
			}
		};
		addToRequestQueue(objRequest, "inviteCodeLogin");
	}

    /**
     * Sends both outcomes to the one listener: a failed request delivers null, so the listener
     * must treat null as failure.
     */
    public static void getAdSettings(String partnerApiId, final Response.Listener<JSONObject> listener) {
        String url = BASE_URL + API_VERSION + "/p/" + partnerApiId + "/ad_options";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
                (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				listener.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onResponse(null);
			}
		});

        addToRequestQueue(jsObjRequest, "getAdSettings");
    }

	/**
	 * Passed as both the listener and the error listener, so VolleyResponseListener covers both
	 * Volley callback types. Both methods do nothing.
	 */
	public static class EmptyListener<T> implements VolleyResponseListener<T> {
		@Override
		public void onErrorResponse(VolleyError error) {}

		@Override
		public void onResponse(T response) {}
	}
}
