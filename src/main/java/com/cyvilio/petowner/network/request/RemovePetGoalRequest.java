/*
 * Deletes one goal of a pet by sending an authenticated DELETE to the shared goals URL. The pet
 * ID, goal target and goal ID go in a JSON body rather than the path. All three values are read
 * from the Pet and Goal in the constructor.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.EmptyJsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.Goal;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

public class RemovePetGoalRequest extends JsonObjectRequestBase {

    public RemovePetGoalRequest(Pet pet, Goal goal) {
        // Pet and goal must both be non-null here, or construction throws a NullPointerException.
        addParameter("petId", pet.getPetID());
        addParameter("target", goal.getTarget());
        addParameter("id", goal.getGoalId());
    }

    @Override
    public JsonRequest getJsonRequest() {
        // This DELETE carries a body. The URL is the same for every goal, so the body's petId,
        // target and id are what identify the goal.
        return new EmptyJsonObjectRequest(Request.Method.DELETE,
                Urls.Pets.PET_GOALS,
                getBodyJson(),
                getListener(),
                getErrorListener()) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read at send time, and the shared headers are merged over it.
                headers.put("X-Auth-Token", DataManager.getInstance().getToken());
                headers.putAll(RequestBase.getHeadersMap());
                return headers;
            }
        };
    }
}
