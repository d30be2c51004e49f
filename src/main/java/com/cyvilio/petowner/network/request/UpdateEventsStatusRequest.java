/*
 * Builds an authenticated PUT with no body that sets one event's status. The whole URL, including
 * its query string, is fixed in the constructor and reused by getJsonRequest.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.PetEvent;
import com.cyvilio.petowner.enums.AlertEventInsightActivityStatus;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sets the status of a pet's event; status and event id are passed as query parameters.
 */
public class UpdateEventsStatusRequest extends JsonObjectRequestBase {

    /**
     * Starts as the unformatted template and is overwritten with the final URL in the constructor.
     */
    private String url = Urls.Events.UPDATE_EVENTS_STATUS;

    public UpdateEventsStatusRequest(int petId, PetEvent event, AlertEventInsightActivityStatus status) {
        // The pet id fills the template with Locale.US formatting, then the status displayName and
        // the event id are appended as raw query values. For event 42 the URL ends in "&ids=42".
        this.url = String.format(Locale.US, this.url, petId) + "?status=" + status.displayName + "&ids=" + event.getId();
    }

    @Override
    public JsonRequest getJsonRequest() {
        // The null body means all data travels in the URL.
        return new JsonObjectRequest(Request.Method.PUT, this.url, null,
                this.getListener(), this.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                header.put("X-Auth-Token", DataManager.getInstance().getToken());
                header.putAll(RequestBase.getHeadersMap());
                return header;
            }
        };
    }
}
