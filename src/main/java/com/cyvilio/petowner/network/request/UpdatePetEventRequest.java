/*
 * Builds an authenticated PUT that edits an existing pet event's notes, time and optional value.
 * It keeps its own JSON body instead of base-class parameters, and getJsonRequest sends that body
 * to a URL fixed in the constructor.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.EventDataTypeValidator;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.PetEvent;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePetEventRequest extends JsonObjectRequestBase {

    private String url;
    /**
     * getBodyJson is not used, so values added through addParameter are not sent.
     */
    private JSONObject body = new JSONObject();

    public UpdatePetEventRequest(Pet pet, PetEvent event, String notes,
                                 long dateTime, String addInfo) {
        super();

        try {
            this.body.put("notes", notes);
            this.body.put("time", dateTime);

            // The value is included only when addInfo is given. A validator on the event converts
            // it if present; otherwise the event maps it to a server key, and a null mapping
            // leaves value out.
            if (addInfo != null) {
                final EventDataTypeValidator validator = event.getValidator();

                if (validator != null) {
                    this.body.put("value", validator.valueForServer(addInfo));
                } else {
                    String additInfoValue = event.serverKeyForAdditionInfo(addInfo);
                    if (additInfoValue != null) {
                        this.body.put("value", additInfoValue);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error is only logged, so the request still goes out with the fields set
            // before it.
            e.printStackTrace();
        }

        // The event id is passed before the pet id, so the template's placeholders must expect
        // them in that order.
        this.url = String.format(Locale.US, Urls.Events.UPDATE_EVENT,
                event.getId(),
                pet.getPetID()
        );

    }

    @Override
    public JsonRequest getJsonRequest() {
        return new JsonObjectRequest(Request.Method.PUT, this.url, this.body,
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
