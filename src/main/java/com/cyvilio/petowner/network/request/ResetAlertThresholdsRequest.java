/*
 * Resets a pet's alert thresholds for one alert parent type with an authenticated PUT and reads a
 * JSON array in reply. The constructor stores the pet ID and type. They are formatted into the URL
 * only when getJsonRequest runs.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.alert.AlertParentType;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonArrayRequestBase;
import com.cyvilio.petowner.network.JsonObjectArrayRequest;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ResetAlertThresholdsRequest extends JsonArrayRequestBase {
    private int petId;
    /**
     * The type supplies its server-side name for the URL, so it must be non-null by the time
     * getJsonRequest runs.
     */
    private AlertParentType alertParentType;

    public ResetAlertThresholdsRequest(int petId, AlertParentType type) {
        this.petId = petId;
        this.alertParentType = type;
    }

    @Override
    public JsonRequest getJsonRequest() {
        // The pet ID fills the first slot and getServerName() the second. Locale.US keeps the
        // number in ASCII digits.
        String url = String.format(Locale.US, Urls.Alerts.RESET_ALERT_THRESHOLDS, petId, alertParentType.getServerName());

        // This is a PUT whose body comes from getBodyJson(), although the constructor adds no
        // parameters. The reply is parsed as an array.
        return new JsonObjectArrayRequest(Request.Method.PUT,
                url,
                getBodyJson(),
                getListener(),
                getErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read at send time, and the shared headers are merged over it.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
