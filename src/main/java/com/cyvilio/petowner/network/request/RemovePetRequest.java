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

/**
 * Removes a pet by sending an authenticated PUT, not a DELETE, to a pet-specific URL. The
 * constructor only stores the ID. getJsonRequest formats the ID into the template and attaches
 * whatever getBodyJson yields, since no parameters are added here.
 */
public class RemovePetRequest extends JsonObjectRequestBase {
    int petId;
    public RemovePetRequest(int petId) {
        this.petId = petId;
    }

    @Override
    public JsonRequest getJsonRequest() {
        // The ID fills the template's slot, so pet 4 renders as "4" under Locale.US.
        return new EmptyJsonObjectRequest(Request.Method.PUT,
                String.format(Locale.US, Urls.Pets.REMOVE_PET, petId),
                getBodyJson(),
                getListener(),
                getErrorListener()) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read when headers are requested, and the shared headers are merged
                // after it.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };

    }
}
