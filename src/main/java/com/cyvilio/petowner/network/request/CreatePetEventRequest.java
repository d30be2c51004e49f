/*
 * Creates a pet event by posting a caller-built JSONObject as the body, with the auth token and
 * shared headers attached.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreatePetEventRequest extends JsonObjectRequestBase {

    /**
     * Holds the caller's object by reference, so changes made to it before getJsonRequest runs are
     * what gets sent.
     */
    private JSONObject body;

    public CreatePetEventRequest(JSONObject body) {
        this.body = body;
    }

    @Override
    public JsonRequest getJsonRequest() {
        // The body is this stored object; getBodyJson() is not used, unlike the parameter-based
        // requests.
        return new JsonObjectRequest(Request.Method.POST, Urls.Events.CREATE_EVENTS, body, getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                String token = DataManager.getInstance().getToken();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", token);
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }

}
