/*
 * Holds the array success listener that subclasses read in getJsonRequest and hand to the Volley
 * request, so it must be set before that call.
 */
package com.cyvilio.petowner.network;

import com.android.volley.Response;

import org.json.JSONArray;

/**
 * Base for API requests whose answer is a JSON array.
 */
public abstract class JsonArrayRequestBase extends RequestBase {

    private Response.Listener<JSONArray> listener;

    public Response.Listener<JSONArray> getListener() {
        return listener;
    }

    public void setListener(Response.Listener<JSONArray> listener) {
        this.listener = listener;
    }
}
