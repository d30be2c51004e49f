/*
 * Creates a pet reminder by posting a JSONObject built by the caller, with the auth token and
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

public class CreatePetReminderRequest extends JsonObjectRequestBase {

    /**
     * The same reference the caller passed in; edits made to it before getJsonRequest runs end up
     * in the request.
     */
    private JSONObject body;

    public CreatePetReminderRequest(JSONObject body) {
        this.body = body;
    }

    @Override
    public JsonRequest getJsonRequest() {
        // Sends the stored object directly instead of getBodyJson(), so the caller alone decides
        // the body's shape.
        return new JsonObjectRequest(Request.Method.POST, Urls.Reminder.CREATE_PET_REMINDER, body, getListener(), getErrorListener()) {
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
