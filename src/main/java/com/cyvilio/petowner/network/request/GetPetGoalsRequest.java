/*
 * Loads a pet's goals as a JSON array by appending the pet id as a path segment to the goals
 * endpoint and sending an authenticated GET.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonArrayRequestBase;
import com.cyvilio.petowner.network.JsonObjectArrayRequest;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

public class GetPetGoalsRequest extends JsonArrayRequestBase {

    /**
     * Holds "/" plus the id, e.g. "/12" for pet 12, so getJsonRequest only has to concatenate.
     */
    private String petIdPath;

    public GetPetGoalsRequest(int petID) {

        // Plain int concatenation is not locale-sensitive, so no Locale is needed here.
        this.petIdPath = "/" + petID;
    }

    @Override
    public JsonRequest getJsonRequest() {
        String url = Urls.Pets.PET_GOALS + petIdPath;

        return new JsonObjectArrayRequest(Request.Method.GET, url, null, getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                // A fresh header map per call: the current token first, then the shared headers,
                // which override duplicates.
                String token = DataManager.getInstance().getToken();

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", token);
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
