/*
 * Unlinks a collar, identified by a UUID string, from a pet with an authenticated DELETE. The
 * constructor stores both values. They are substituted into the URL template, pet ID first and
 * then UUID, when getJsonRequest runs.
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
import java.util.Locale;
import java.util.Map;

public class UnAssignCollarRequest extends JsonObjectRequestBase {
    private int petId;
    private String uuid;

    public  UnAssignCollarRequest(int petId, String uuid) {
        this.petId = petId;
        this.uuid = uuid;
    }

    @Override
    public JsonRequest getJsonRequest() {
        // Argument order decides placement. Locale.US affects only how the numeric pet ID is
        // rendered.
        String url = String.format(Locale.US, Urls.Collar.UN_ASSIGN_COLLAR, petId, uuid);

        // The body comes from getBodyJson(), although this class adds no parameters.
        return new EmptyJsonObjectRequest(Request.Method.DELETE,
                url,
                getBodyJson(),
                getListener(),
                getErrorListener()) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read when headers are requested, and the shared headers are merged
                // over it.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
