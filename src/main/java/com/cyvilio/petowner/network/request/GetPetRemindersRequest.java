/*
 * Issues an authenticated GET for one pet's reminders and expects a JSON array back. The
 * constructor only keeps the pet ID. It is formatted into the reminder URL template each time
 * getJsonRequest runs, so every call builds a fresh request.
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

public class GetPetRemindersRequest extends JsonArrayRequestBase
{
    private int petID;

    public GetPetRemindersRequest(int petID)
    {
        this.petID = petID;
    }

    @Override
    public JsonRequest getJsonRequest()
    {
        // Locale.US keeps the ID in ASCII digits whatever the device locale, so 12 always renders
        // as "12".
        String url = String.format(Locale.US, Urls.Reminder.GET_PET_REMINDERS, petID);

        return new JsonObjectArrayRequest(Request.Method.GET,
                url,
                null,
                getListener(),
                getErrorListener())
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                // Headers are rebuilt on every getHeaders call. The token goes in first, so a
                // same-named key from the shared headers would override it.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }

}
