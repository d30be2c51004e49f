/*
 * Loads one pet's details as a JSON object with an authenticated GET on the pets-list endpoint
 * followed by "/" and the pet id.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

public class GetPetInfoRequest extends JsonObjectRequestBase {

    /**
     * Stored raw; the URL is built from it on each getJsonRequest call.
     */
    private int petID;

    public GetPetInfoRequest(int petID) {
        this.petID = petID;
    }

    @Override
    public JsonRequest getJsonRequest() {
        // For pet 12 the URL is PETS_LIST + "/12"; int concatenation does not depend on the device
        // locale.
        String url = Urls.Pets.PETS_LIST + "/" + petID;

        return new JsonObjectRequest(Request.Method.GET, url, null, getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read when Volley requests headers, and the shared headers are
                // merged over it, so a shared "X-Auth-Token" would win.
                String token = DataManager.getInstance().getToken();

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", token);
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
