/*
 * Sends a JSON string as a Volley POST. The URL is signed once, in the constructor. The body is
 * encoded to UTF-8 bytes when Volley asks for it. Success is reported with a null value that
 * carries only the response's cache headers.
 */
package me.dwnld.core.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import me.dwnld.core.network.VolleyResponseListener;
import me.dwnld.utils.Utils;

/**
 * POST of a JSON body to a URL signed with the user api id (Utils.signUrl). The answer body is
 * not read: the listener gets null on success.
 */
public class SignedPostRequest<T> extends Request<T> {

    private final String jsonBody;
    private final VolleyResponseListener<T> listener;

    public SignedPostRequest(String url, String userApiId, String jsonBody, VolleyResponseListener<T> listener) {
        // The URL is signed before super stores it, so Volley only ever sees the signed URL. The
        // same listener also serves as Volley's error listener.
        super(Method.POST, Utils.signUrl(url, userApiId), listener);
        this.jsonBody = jsonBody;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends no payload. UTF-8 is always present on Android, so the catch is
            // reached only in theory.
            return jsonBody == null ? null : jsonBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
