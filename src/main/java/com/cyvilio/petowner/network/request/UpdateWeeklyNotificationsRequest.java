/*
 * Builds an authenticated PUT that turns weekly notifications on or off, with the flag placed in
 * the URL.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

public class UpdateWeeklyNotificationsRequest extends JsonObjectRequestBase {
    private boolean enabled;

    public UpdateWeeklyNotificationsRequest(boolean enabled) {
        super();

        this.enabled = enabled;
    }

    @Override
    public JsonRequest getJsonRequest() {

        // The boolean is formatted straight into the template; this class adds no body parameters.
        String url = String.format(Urls.Notifications.UPDATE_WEEKLY_NOTIFICATIONS, this.enabled);

        return new JsonObjectRequest(Request.Method.PUT, url, getBodyJson(),
                getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                // Rebuilt on every header request, so the current token is used. Shared headers
                // added after it replace it on a key clash.
                header.put("X-Auth-Token", DataManager.getInstance().getToken());
                header.putAll(RequestBase.getHeadersMap());
                return header;
            }
        };
    }
}
