package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.network.JsonArrayRequestBase;
import com.cyvilio.petowner.network.JsonObjectArrayRequest;

public class CountriesInfoRequest extends JsonArrayRequestBase {

    @Override
    public JsonRequest getJsonRequest() {
        String url = "https://api.service.example/static/countries";

        // There is no headers override here, so neither the auth token nor the shared headers are
        // sent.
        return new JsonObjectArrayRequest(Request.Method.GET, url, null, getListener(), getErrorListener());
    }
}
