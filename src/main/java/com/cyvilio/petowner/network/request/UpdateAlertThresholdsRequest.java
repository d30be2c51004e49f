/*
 * Builds an authenticated POST that sends a pet's alert thresholds to the server. The constructor
 * serialises the thresholds into a JSON array stored as the body parameter "thresholds".
 * getJsonRequest formats the pet id into the URL and wraps that body in a Volley request whose
 * headers are assembled when Volley asks for them.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.alert.AlertThreshold;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAlertThresholdsRequest extends JsonObjectRequestBase {

    private int petId;

    public UpdateAlertThresholdsRequest(int petId, List<AlertThreshold> thresholds) {
        super();

        this.petId = petId;

        JSONArray array = new JSONArray();

        // Each threshold writes its own fields into a fresh object. An empty list still sends an
        // empty array.
        for (AlertThreshold threshold : thresholds) {
            JSONObject json = new JSONObject();
            threshold.fillJson(json);
            array.put(json);
        }

        this.addParameter("thresholds", array);
    }

    @Override
    public JsonRequest getJsonRequest() {

        // Locale.US keeps the pet id formatted with ASCII digits whatever the device locale.
        String url = String.format(Locale.US, Urls.Alerts.UPDATE_ALERT_THRESHOLDS, this.petId);

        return new JsonObjectRequest(Request.Method.POST, url, this.getBodyJson(),
                this.getListener(), this.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                // The token is read when headers are requested, not at construction. Shared
                // headers added next replace this entry if they carry the same key.
                header.put("X-Auth-Token", DataManager.getInstance().getToken());
                header.putAll(RequestBase.getHeadersMap());
                return header;
            }
        };
    }
}
