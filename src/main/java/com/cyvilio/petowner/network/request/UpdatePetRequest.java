/*
 * Builds an authenticated request that creates a pet when it has no id and updates it otherwise.
 * The constructor chooses the URL and HTTP method together and adds the profile fields and a
 * date-of-birth string. It also packs six free-text details into an attributes array of name and
 * value objects. getJsonRequest then sends that body with the chosen method and URL.
 */
package com.cyvilio.petowner.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.JsonObjectRequestBase;
import com.cyvilio.petowner.network.RequestBase;
import com.cyvilio.petowner.network.Urls;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePetRequest extends JsonObjectRequestBase {

    /**
     * Starts as the pets list URL; an existing pet's id is appended to it.
     */
    private String url = Urls.Pets.PETS_LIST;
    private int    method;

    public UpdatePetRequest(Pet pet) {
        super();

        // Formatted as zero-padded year-month-day with Locale.US, so digits stay ASCII whatever
        // the device locale.
        String dateOfBirth = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(pet.getDateOfBirth());
        Integer petID = pet.getPetID();
        // an existing pet is updated with PUT, a new one is created with POST
        if (petID != null) {
            // For pet id 12 the URL becomes the list URL plus "/12", sent with PUT. The id is also
            // repeated in the body.
            this.url += "/" + petID;
            this.method = Request.Method.PUT;

            this.addParameter("petId", petID);
        } else {
            // Without an id the list URL is used as is, with POST.
            this.method = Request.Method.POST;
        }

        this.addParameter("name", pet.getName());
        this.addParameter("breed", pet.getBreed());
        this.addParameter("pettype", pet.getType());
        this.addParameter("sex", pet.getSex());
        this.addParameter("dob", dateOfBirth);

        // The details go out as one array of name and value objects rather than as top-level body
        // fields.
        this.addParameter("attributes",
                attributesArray(pet.getLbsWeight(), pet.getMicrochipID(),
                        pet.getMedications(), pet.getDiet(),
                        pet.getMedicalCondition(), pet.getHealthCondition()));
    }

    @Override
    public JsonRequest getJsonRequest() {

        return new JsonObjectRequest(method, this.url, getBodyJson(),
                getListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                // The token is read when Volley requests headers, and later shared headers win on
                // a key clash.
                header.put("X-Auth-Token", DataManager.getInstance().getToken());
                header.putAll(RequestBase.getHeadersMap());
                return header;
            }
        };
    }


    /**
     * Returns six objects in a fixed order, each pairing a display name with its string value:
     * weight, microchip, medications, diet, medical condition, and health condition under the name
     * "Healthy".
     */
    private JSONArray attributesArray(String lbsWeight, String microchipID, String medications, String diet, String medicalCondition, String healthCondition) {
        JSONArray attributesArray = new JSONArray();

        JSONObject weightAttribute = new JSONObject();
        JSONObject microchipAttribute = new JSONObject();
        JSONObject medicationsAttribute = new JSONObject();
        JSONObject dietAttribute = new JSONObject();
        JSONObject medicalConditionAttribute = new JSONObject();
        JSONObject healthConditionAttribute = new JSONObject();
        try {
            weightAttribute.put("name", "Weight");
            // org.json drops a key whose value is null, so a missing detail yields an object
            // holding only its name.
            weightAttribute.put("val", lbsWeight);
            attributesArray.put(weightAttribute);
            microchipAttribute.put("name", "Microchip/ID");
            microchipAttribute.put("val", microchipID);
            attributesArray.put(microchipAttribute);
            medicationsAttribute.put("name", "Medications");
            medicationsAttribute.put("val", medications);
            attributesArray.put(medicationsAttribute);
            dietAttribute.put("name", "Diet");
            dietAttribute.put("val", diet);
            attributesArray.put(dietAttribute);
            medicalConditionAttribute.put("name", "Medical Condition");
            medicalConditionAttribute.put("val", medicalCondition);
            attributesArray.put(medicalConditionAttribute);
            healthConditionAttribute.put("name", "Healthy");
            healthConditionAttribute.put("val", healthCondition);
            attributesArray.put(healthConditionAttribute);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return attributesArray;
    }
}
