package com.cyvilio.petowner.network;

import com.android.volley.Response;

/**
 * Single listener for both the success and the error callbacks of a Volley request.
 */
public interface VolleyResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
