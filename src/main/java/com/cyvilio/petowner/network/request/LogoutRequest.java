/*
 * Posts the logout with the base class's body JSON and the current token, using
 * EmptyJsonObjectRequest so an empty answer still reaches the listener as {}.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.EmptyJsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

/**
 * Ends the session of the stored auth token. The answer carries "success".
 */
public class LogoutRequest extends JsonObjectRequestBase {

    @Override
    public JsonRequest getJsonRequest() {
        return new EmptyJsonObjectRequest(Request.Method.POST, Urls.Auth.LOGOUT, getBodyJson(), getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                // The token is read when Volley sends the request, not when it is built, so it
                // must still be stored at that moment; the shared headers are added after it and
                // win on a clash.
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
