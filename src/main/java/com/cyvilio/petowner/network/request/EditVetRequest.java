/*
 * Updates an existing vet with an authenticated PUT: the vet id picks the URL, and the same six
 * detail fields as AddVetRequest form the body.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.Vet;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EditVetRequest extends JsonObjectRequestBase{

    /**
     * Copied from the Vet at construction as an int, so later changes to that Vet do not change
     * the target URL.
     */
    int vetID;

    public EditVetRequest(Vet vet) {
        // The Vet must already carry its server id; the body keys match AddVetRequest, with
        // getTitle() sent as "suffix" and getPhoneNumber() as "phone".
        this.vetID = vet.getVetId();
        this.addParameter("fullname", vet.getFullName());
        this.addParameter("clinic", vet.getClinic());
        this.addParameter("email", vet.getEmail());
        this.addParameter("suffix", vet.getTitle());
        this.addParameter("phone", vet.getPhoneNumber());
        this.addParameter("fax", vet.getFax());
    }

    @Override
    public JsonRequest getJsonRequest() {
        // Locale.US formatting keeps the vet id's digits in the URL independent of the device
        // locale.
        return new JsonObjectRequest(Request.Method.PUT, String.format(Locale.US, Urls.Vet.EDIT_VET, vetID), getBodyJson(),getListener(),getErrorListener()) {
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
