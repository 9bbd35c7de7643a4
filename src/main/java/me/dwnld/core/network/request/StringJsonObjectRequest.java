/*
 * Sends a JSON object through Volley's JsonRequest and decodes the reply bytes into a string,
 * without parsing them as JSON.
 */
package me.dwnld.core.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Sends a JSONObject body and hands the raw answer text to the listener.
 */
public class StringJsonObjectRequest extends JsonRequest<String> {

    public StringJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A null object sends no body, rather than the text "null".
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // The charset comes from the Content-Type header and falls back to PROTOCOL_CHARSET
            // when none is declared. An unknown charset name falls through to the platform default
            // below.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }
}
