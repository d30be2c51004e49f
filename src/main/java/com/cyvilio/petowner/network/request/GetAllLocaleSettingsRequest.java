/*
 * Fetches the server's locale settings with a GET that has no body and no auth token.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.Urls;

public class GetAllLocaleSettingsRequest extends JsonObjectRequestBase {

    @Override
    public JsonRequest getJsonRequest() {

        // No headers are added here, so the shared RequestBase headers are not sent by this class
        // either.
        return new JsonObjectRequest(Request.Method.GET, Urls.Locale.GET_LOCALE_SETTINGS, null, getListener(), getErrorListener());
    }
}
