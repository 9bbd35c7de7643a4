package me.dwnld.core.network;

import com.android.volley.Response;

/**
 * One listener for both outcomes of a Volley request.
 */
public interface VolleyResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
