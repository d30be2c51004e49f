/*
 * Builds an authenticated PUT that saves an existing reminder. The URL is fixed from the
 * reminder's pet id and id at construction, while the body is taken from the reminder itself when
 * getJsonRequest runs.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.Reminder;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UpdateReminderRequest extends JsonObjectRequestBase {

    private String url = Urls.Reminder.UPDATE_PET_REMINDER;
    private Reminder reminder;

    public UpdateReminderRequest(Reminder reminder) {
        super();

        // The pet id fills the first placeholder and the reminder id the second, formatted with
        // Locale.US.
        this.url = String.format(Locale.US, this.url, reminder.getPetId(), reminder.getId());
        this.reminder = reminder;
    }

    @Override
    public JsonRequest getJsonRequest() {

        // Serialised at send time, so edits made to the reminder after construction are included,
        // while the id in the URL stays as it was.
        JSONObject toSend = this.reminder.toJSON();

        return new JsonObjectRequest(Request.Method.PUT, this.url, toSend,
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
