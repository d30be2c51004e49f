/*
 * Deletes one reminder of a pet with an authenticated DELETE whose path holds both IDs. The
 * constructor copies the two int IDs out of the Pet and Reminder, so the request keeps no
 * reference to either object. getJsonRequest formats them into the template each time it is
 * called.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.EmptyJsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.Reminder;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RemovePetReminderRequest extends JsonObjectRequestBase
{
    private int petID;
    private int reminderID;

    public RemovePetReminderRequest(Pet pet, Reminder reminder)
    {
        // Both arguments must be non-null, or construction fails with a NullPointerException.
        this.petID = pet.getPetID();
        this.reminderID = reminder.getId();
    }

    @Override
    public JsonRequest getJsonRequest()
    {
        // The arguments go in template order, pet first and reminder second. Pet 3 with reminder 8
        // fills the first slot with 3 and the second with 8.
        String url = String.format(Locale.US, Urls.Reminder.REMOVE_PET_REMINDER, petID, reminderID);

        return new EmptyJsonObjectRequest(Request.Method.DELETE,
                url,
                null,
                getListener(),
                getErrorListener())
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                // The token is read at send time, then the shared headers are added over it.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }

}
