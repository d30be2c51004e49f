/*
 * Sends a new vet's details as an authenticated POST, copying six Vet fields into body parameters
 * and attaching the stored auth token plus the shared headers.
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
import java.util.Map;

public class AddVetRequest extends JsonObjectRequestBase {

    public AddVetRequest(Vet vet) {
        // The body keys do not all match the getter names: getTitle() goes out as "suffix" and
        // getPhoneNumber() as "phone". EditVetRequest uses the same six keys, so both must change
        // together.
        this.addParameter("fullname", vet.getFullName());
        this.addParameter("clinic", vet.getClinic());
        this.addParameter("email", vet.getEmail());
        this.addParameter("suffix", vet.getTitle());
        this.addParameter("phone", vet.getPhoneNumber());
        this.addParameter("fax", vet.getFax());
    }

    @Override
    public JsonRequest getJsonRequest() {
        return new JsonObjectRequest(Request.Method.POST, Urls.Vet.ADD_VET, getBodyJson(), getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                // A new map is built on every call, with the token first and the shared headers
                // merged over it, so a shared entry with the same key wins.
                String token = DataManager.getInstance().getToken();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", token);
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
