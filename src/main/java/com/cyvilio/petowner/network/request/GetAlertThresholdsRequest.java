/*
 * Loads a pet's alert thresholds as a JSON array through an authenticated GET whose URL is
 * formatted from the pet id.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonArrayRequestBase;
import com.cyvilio.petowner.network.JsonObjectArrayRequest;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetAlertThresholdsRequest extends JsonArrayRequestBase {

    /**
     * Stored as given and only turned into a URL when getJsonRequest runs, so each call formats a
     * fresh URL.
     */
    private int petId;

    public GetAlertThresholdsRequest(int petId) {
        this.petId = petId;
    }

    @Override
    public JsonRequest getJsonRequest() {
        // Locale.US keeps the formatting of the id free of device-locale digits.
        String url = String.format(Locale.US, Urls.Alerts.GET_ALERT_THRESHOLDS, petId);

        return new JsonObjectArrayRequest(Request.Method.GET, url, null, getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is fetched at header time; the signature allows AuthFailureError as
                // Volley declares it, though this body never throws it.
                String token = DataManager.getInstance().getToken();

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", token);
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
