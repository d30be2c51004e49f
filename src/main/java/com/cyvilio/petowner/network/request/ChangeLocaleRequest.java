/*
 * Sends the user's chosen language to the server as an authenticated PUT; the constructor turns a
 * list index into a server locale code taken from an app string-array resource.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

public class ChangeLocaleRequest extends JsonObjectRequestBase {

    private String url = Urls.Auth.CHANGE_LOCALE;

    public ChangeLocaleRequest(int languageIndex){
        // Resources are read through PPApplication.getContext() at construction time, so that
        // context must be available before this request is created.
        String languageCodes[] = PPApplication.getContext().getResources().getStringArray(R.array.available_locale_codes_for_server);
        // languageIndex must lie within the array; a negative index or one equal to its length
        // throws ArrayIndexOutOfBoundsException. Index 0 sends the first code in the array.
        String language = languageCodes[languageIndex];
        this.addParameter("locale", language);
    }

    @Override
    public JsonRequest getJsonRequest() {
        // The URL never changes; only the "locale" body value differs between requests.
        return new JsonObjectRequest(Request.Method.PUT, url, getBodyJson(), getListener(), getErrorListener()) {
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
