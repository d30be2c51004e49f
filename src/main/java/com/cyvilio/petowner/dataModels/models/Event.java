/*
 * Describes an event type that a pet owner can log, parsed from JSON with optional validation
 * rules and a set of predefined choices. Numeric input goes through EventDataTypeValidator, while
 * choice input is translated between its displayed text and its server key through dataSetMap.
 * makePetEvent assembles the request body for one logged occurrence. It reads the selected pet
 * from DataManager, so a pet must be selected before it is called.
 */
package com.cyvilio.petowner.dataModels.models;

import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.util.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {
    private String dataType;
    private int id;
    private String nameId;
    private String name;
    private EventCategory category;

    private String defaultValue;

    private EventDataTypeValidator validator;
    private ArrayList<String> dataSetList;
    private Map<String, String> dataSetMap;

    public Event() {
    }

    /**
     * Copies references rather than cloning, so the copy shares the validator, list and map with
     * the source event.
     */
    public Event(Event event) {
        this.category = event.getCategory();
        this.validator = event.getValidator();
        this.dataSetList = event.getDataSetList();
        this.dataSetMap = event.getDataSetMap();
        this.nameId = event.getNameId();
        this.name = event.getDisplayName();
        this.id = event.getId();
    }

    public void parse(JSONObject json) throws JSONException {
        id = json.getInt("id");
        json.getString("category");
        nameId = json.getString("event");
        name = json.getString("eventDisplay");

        JSONObject propertiesObject = json.optJSONObject("properties");

        // Properties are optional; without them the event has neither a validator nor choices.
        if (propertiesObject != null) {
            JSONArray validationsArray = propertiesObject.optJSONArray("validations");
            JSONArray dataSetsArray = propertiesObject.optJSONArray("dataset");
            JSONObject dataSetsObject = propertiesObject.optJSONObject("datasetDisplay");

            // Only the first validation object is read, and the "type" key becomes required once
            // validations exist.
            if (validationsArray != null) {
                validator = new EventDataTypeValidator();
                validator.parse(validationsArray.getJSONObject(0));
                validator.setValueType(propertiesObject.getString("type"));
            }

            // Choices are built only when both the raw list and its display map are present, so on
            // a freshly constructed event dataSetList and dataSetMap are either both set or both
            // null.
            if (dataSetsArray != null && dataSetsObject != null) {
                dataSetList = new ArrayList<>();
                for (int i = 0; i < dataSetsArray.length(); i++) {
                    dataSetList.add(dataSetsArray.getString(i));
                }
                dataSetMap = Utilities.getMapFromJSON(dataSetsObject);
            }
        }
    }

    public JSONObject makePetEvent(long timestamp, String notes, String inputValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventDisplay", getDisplayName());
            jsonObject.put("event", nameId);
            jsonObject.put("notes", notes);
            jsonObject.put("time", timestamp);
            // The raw input is written first and then overwritten below, either by the validator's
            // server value or by the key of a matching choice. When neither applies, the raw text
            // is sent.
            jsonObject.put("value", inputValue);

            if (validator != null) {
                JSONObject inputValidationObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(validator.toJson());
                inputValidationObject.put("validations", jsonArray);
                jsonObject.put("properties", inputValidationObject);
                // valueForServer may throw NumberFormatException on non-numeric input; the
                // JSONException handler does not catch it, so it reaches the caller.
                jsonObject.put("value", validator.valueForServer(inputValue));
            } else {
                String serverKey = serverKeyForAdditionInfo(inputValue);
                if (serverKey != null) {
                    jsonObject.put("value", serverKey);
                }
            }

            jsonObject.put("petId", DataManager.getInstance().getSelectedPet().getPetID());

            if (category != null) {
                jsonObject.put("category", category.getCategoryId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Forward lookup from a server key to its display text; returns null when the event has no
     * choices or the key is unknown.
     */
    public String displayNameForAdditionalInfo(String serverValue) {
        if (dataSetMap == null) {
            return null;
        }
        return dataSetMap.get(serverValue);
    }

    /**
     * Reverse lookup over every entry. When several keys share the same display text, the first
     * one in the map's iteration order wins; no match returns null.
     */
    public String serverKeyForAdditionInfo(String localizedDataSetValue) {
        if (dataSetMap == null) {
            return null;
        }
        for (String key : dataSetMap.keySet()) {
            if (Objects.equals(dataSetMap.get(key), localizedDataSetValue)) {
                return key;
            }
        }
        return null;
    }

    public String getDisplayName() {
        return name;
    }

    public void setDisplayName(String displayName) {
        name = displayName;
    }

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public EventDataTypeValidator getValidator() {
        return validator;
    }

    public void setValidator(EventDataTypeValidator validator) {
        this.validator = validator;
    }

    public int getId() {
        return id;
    }

    public EventCategory getCategory() {
        return category;
    }

    public void setCategory(EventCategory category) {
        this.category = category;
    }

    public void setDataSetList(ArrayList<String> dataSetList) {
        this.dataSetList = dataSetList;
    }

    public ArrayList<String> getDataSetList() {
        return dataSetList;
    }

    public Map<String, String> getDataSetMap() {
        return dataSetMap;
    }

    public void setDataSetMap(Map<String, String> dataSetMap) {
        this.dataSetMap = dataSetMap;
    }

    public ArrayList<String> getAllDisplayNamesForAdditionalInfo() {
        return new ArrayList<>(dataSetMap.values());
    }
}
