/*
 * Changes the status of one alert with an authenticated PUT that carries everything in the URL.
 * The constructor formats the pet ID into the template and appends the status and alert ID.
 * getJsonRequest wraps that URL with a null body.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.Alert;
import com.cyvilio.petowner.enums.AlertEventInsightActivityStatus;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UpdateAlertStatusRequest extends JsonObjectRequestBase
{
    private String url = Urls.Alerts.UPDATE_ALERT_STATUS;

    public UpdateAlertStatusRequest(int petId, Alert alert, AlertEventInsightActivityStatus status)
    {
        url = String.format(Locale.US, url, petId);
        // The query starts with "?" here, and the status contributes its displayName. Alert 15
        // gives "?status=<displayName>&ids=15".
        url += "?status=" + status.displayName + "&ids=" + alert.getId();
    }

    @Override
    public JsonRequest getJsonRequest()
    {
        return new JsonObjectRequest(Request.Method.PUT,
                url,
                null,
                getListener(),
                getErrorListener())
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                // The token is read at send time, then the shared headers are added on top.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
