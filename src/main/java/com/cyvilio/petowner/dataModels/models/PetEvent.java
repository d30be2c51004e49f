/*
 * A pet event entry that adds notes, a timestamp, a selected value and a status to the fields that
 * Event parses. parse reads these after the base fields, and the display methods format the
 * selected value through the inherited validator.
 */
package com.cyvilio.petowner.dataModels.models;

import com.cyvilio.petowner.enums.AlertEventInsightActivityStatus;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PetEvent extends Event implements Serializable {

    private String notes;
    private String selectedValue;
    private Long eventTimestamp;
    private AlertEventInsightActivityStatus status;

    public PetEvent() {}


    /**
     * Builds an entry from an Event template by sharing its category, validator, data sets and
     * names; notes, value, timestamp and status stay null until they are set or parsed.
     */
    public PetEvent(Event event) {
        setCategory(event.getCategory());
        setValidator(event.getValidator());
        setDataSetList(event.getDataSetList());
        setDataSetMap(event.getDataSetMap());
        setNameId(event.getNameId());
        setDisplayName(event.getDisplayName());
    }

    /**
     * "time" and "status" are required, and a missing one throws JSONException. An empty "value"
     * is stored as null; a numeric value such as "12.5" is kept as written, and any other text is
     * replaced through displayNameForAdditionalInfo.
     */
    @Override
    public void parse(final JSONObject json) throws JSONException {
        super.parse(json);
        notes = json.optString("notes");
        eventTimestamp = json.getLong("time");
        selectedValue = json.optString("value");
        if (selectedValue.isEmpty()) {
            selectedValue = null;
        } else {
            try {
                // the value is a number (we don't need it but this is the check if it's number)
                Double.parseDouble(selectedValue);
            } catch (NumberFormatException e) {
                // the value is not a number
                // this is an Additional Info value so we need to convert displayName to its nameID
                selectedValue = displayNameForAdditionalInfo(selectedValue);
            }
        }
        status = AlertEventInsightActivityStatus.initWithIntValue(json.getInt("status"));
    }

    /**
     * Gives an empty string when no value is set, the validator's localized form when a validator
     * exists, and the raw value otherwise.
     */
    public String getSelectedValueDisplayName() {
        if (selectedValue == null || selectedValue.isEmpty()) {
            return "";
        }
        if (getValidator() != null) {
            return getValidator().localizedValue(selectedValue);
        }
        return selectedValue;
    }

    /**
     * Null unless both a value and a validator are present, so callers can skip the unit label.
     */
    public String getSelectedValueUnitDisplay() {
        if (selectedValue == null || selectedValue.isEmpty() || getValidator() == null) {
            return null;
        }
        return getValidator().getUnit();
    }

    public Long getEventTimestamp() {
        return eventTimestamp;
    }

    public void setEventTimestamp(Long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public AlertEventInsightActivityStatus getStatus() {
        return status;
    }
}
