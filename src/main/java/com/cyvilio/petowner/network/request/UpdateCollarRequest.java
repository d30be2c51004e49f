/*
 * Builds an authenticated PUT that sets the operating mode of the collar identified by a UUID. The
 * constructor stores the mode in the body, and getJsonRequest places the UUID in the URL.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.EmptyJsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.Collar;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

public class UpdateCollarRequest extends JsonObjectRequestBase {

    private String uuid;

    public UpdateCollarRequest(String uuid, Collar.OperationMode mode) {
        this.uuid = uuid;
        // The mode is sent as its enum position, so reordering the constants in
        // Collar.OperationMode changes the number the server receives.
        this.addParameter("mode", mode.ordinal());
    }

    @Override
    public JsonRequest getJsonRequest() {

        String url = String.format(Urls.Collar.UPDATE_COLLAR, this.uuid);

        return new EmptyJsonObjectRequest(Request.Method.PUT, url, this.getBodyJson(), this.getListener(), this.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                // The token is read each time headers are requested, and shared headers put
                // afterwards override a same-named key.
                header.put("X-Auth-Token", DataManager.getInstance().getToken());
                header.putAll(RequestBase.getHeadersMap());
                return header;
            }
        };
    }
}
