/*
 * Fetches the breed list for either dogs or cats as a JSON array, sending only the shared headers
 * and no auth token.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.network.JsonArrayRequestBase;
import com.cyvilio.petowner.network.JsonObjectArrayRequest;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

public class BreedsRequest extends JsonArrayRequestBase {

    private String petType;

    public BreedsRequest(boolean isDog) {
        // true selects "Dog" and false selects "Cat"; no other pet type can be requested through
        // this class.
        if (isDog) {
            petType = "Dog";
        } else {
            petType = "Cat";
        }
    }

    @Override
    public JsonRequest getJsonRequest() {
        // petType is substituted into the GET_BREEDS template, e.g. "Dog" for new
        // BreedsRequest(true).
        String url = String.format(Urls.Pets.GET_BREEDS, petType);

        return new JsonObjectArrayRequest(Request.Method.GET, url, null, getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns a copy of the shared headers, without an X-Auth-Token entry.
                return new HashMap<String, String>(RequestBase.getHeadersMap());
            }
        };
    }
}
