/*
 * Assigns a collar to a pet: the pet id is kept and formatted into the URL when the request is
 * built, while the collar UUID and partner id travel in the JSON body of an authenticated POST.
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

public class AssignCollarRequest extends JsonObjectRequestBase {

    /**
     * Kept until getJsonRequest, because the URL is only formatted there.
     */
    private int petId;

    public AssignCollarRequest(int petId, String uuid, String partnerId) {
        this.petId = petId;
        // The key here is "UUID", whereas ActivateCollarRequest sends a collar UUID as
        // "collarUUID".
        this.addParameter("UUID", uuid);
        this.addParameter("partnerId", partnerId);
    }

    @Override
    public JsonRequest getJsonRequest() {
        // Locale.US keeps any locale-sensitive formatting of the id independent of the device
        // language.
        String url = String.format(Locale.US, Urls.Collar.ASSIGN_COLLAR, petId);

        // Built as an EmptyJsonObjectRequest rather than the JsonObjectRequest used by the other
        // POST requests, with the same body, listeners and headers.
        return new EmptyJsonObjectRequest(Request.Method.POST, url, getBodyJson(), getListener(), getErrorListener()) {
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
