/*
 * Builds an authenticated POST that activates a collar, sending the collar UUID and partner id
 * from the constructor in the JSON body returned by getBodyJson().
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

public class ActivateCollarRequest extends JsonObjectRequestBase {
    public ActivateCollarRequest(String uuid, String partnerId) {
        // The two values are stored under the keys "collarUUID" and "partnerId";
        // AssignCollarRequest sends the UUID under a different key.
        this.addParameter("collarUUID", uuid);
        this.addParameter("partnerId", partnerId);
    }

    @Override
    public JsonRequest getJsonRequest() {
        return new JsonObjectRequest(Request.Method.POST, Urls.Collar.ACTIVATE_COLLAR, getBodyJson(), getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                // The token is read each time Volley asks for headers, not when the request is
                // built. The shared headers are merged after it, so an "X-Auth-Token" entry in
                // RequestBase.getHeadersMap() would replace this one.
                String token = DataManager.getInstance().getToken();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", token);
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
