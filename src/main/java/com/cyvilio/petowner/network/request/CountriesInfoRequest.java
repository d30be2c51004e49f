/*
 * Fetches country information as a JSON array with a plain GET and no body.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.network.JsonArrayRequestBase;
import com.cyvilio.petowner.network.JsonObjectArrayRequest;
import com.cyvilio.petowner.network.Urls;

public class CountriesInfoRequest extends JsonArrayRequestBase {

    @Override
    public JsonRequest getJsonRequest() {
        String url = Urls.Countries.COUNTRIES;

        // There is no getHeaders override here, so neither the auth token nor the shared
        // RequestBase headers are added by this class.
        return new JsonObjectArrayRequest(Request.Method.GET, url, null, getListener(), getErrorListener());
    }
}
