/*
 * Holds the object success listener that a subclass such as LogoutRequest passes on while building
 * its request, so it must be set before that.
 */
package com.cyvilio.petowner.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Base for API requests whose answer is a JSON object.
 */
public abstract class JsonObjectRequestBase extends RequestBase {

    private Response.Listener<JSONObject> listener;

    public Response.Listener<JSONObject> getListener() {
        return listener;
    }

    public void setListener(Response.Listener<JSONObject> listener) {
        this.listener = listener;
    }
}
