/*
 * Builds an authenticated request that creates a pet goal when the goal has no id and updates it
 * otherwise. The constructor decides the case once and fills the body with the pet id, the target,
 * and either the goal type or the goal id. getJsonRequest picks POST or PUT from the same flag
 * against one fixed URL.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.Goal;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.util.HashMap;
import java.util.Map;

public class UpdateGoalForPetRequest extends JsonObjectRequestBase {
    private boolean                isNewGoal;

    public UpdateGoalForPetRequest(Pet pet, Goal goal, int target) {
        super();

        // A null goal id marks an unsaved goal. This single flag drives both the body keys and the
        // HTTP method, so they stay consistent.
        this.isNewGoal = goal.getGoalId() == null;

        this.addParameter("petId", pet.getPetID());
        this.addParameter("target", target);

        //if isNewGoal --> add type else --> add goal id
        if (this.isNewGoal) {
            this.addParameter("type", goal.getType().displayType);
        } else {
            this.addParameter("id", goal.getGoalId());
        }
    }

    @Override
    public JsonRequest getJsonRequest() {
        //if isNewGoal --> create with POST else --> update with PUT
        int method = this.isNewGoal ? Request.Method.POST : Request.Method.PUT;

        // Create and update share Urls.Pets.PET_GOALS; only the method and body differ.
        return new JsonObjectRequest(
                method, Urls.Pets.PET_GOALS, this.getBodyJson(),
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
