/*
 * Base for Volley requests whose single VolleyResponseListener takes both outcomes: it is
 * registered as the error listener, and deliverResponse passes parsed results to it. Each request
 * carries the stored auth token plus a fixed header set. Subclasses must supply
 * parseNetworkResponse.
 */
package com.cyvilio.petowner.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cyvilio.petowner.manager.DataManager;

import java.util.HashMap;
import java.util.Map;

public abstract class MultipartRequestBase<T> extends Request<T> {
    private static final String TAG = "NET_REQUEST";

    private VolleyResponseListener<T> mListener;

    public MultipartRequestBase(String url, int method, String requestUrl, VolleyResponseListener<T> listener) {
        // Volley sends the request to requestUrl, not url.
        super(method, requestUrl, listener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        // Skips delivery when the listener passed in was null.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Errors reach the listener exactly as Volley produced them.
        return volleyError;
    }

    public static Map<String, String> getHeadersMap() {
        Map<String, String> headers = new HashMap<>();
        // Accept-Language is a constant here, not the LocaleManager value the other request
        // classes send.
        headers.put("Accept-Language", "en_EN");
        headers.put("platform_name", "android");
        headers.put("platform_application", "pet_owner");
        headers.put("platform_version", "4.2.1");
        headers.put("timezone", "GMT+4");
        return headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The token is read each time Volley builds the headers.
        headers.put("X-Auth-Token", DataManager.getInstance().getToken());
        headers.putAll(getHeadersMap());
        return headers;
    }
}
