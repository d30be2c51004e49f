/*
 * Represents one alert threshold setting, read from and written to server JSON through the
 * JsonSerializable methods. parse fills the fields, stores value as an Integer or a Double
 * according to datatype, and links the AlertThresholdType with the same id. fillJson writes back
 * only id, status and value. status is true exactly when the server sends 3, and fillJson writes 3
 * for true and 8 for false.
 */
package com.cyvilio.petowner.dataModels.models.alert;

import com.cyvilio.petowner.dataModels.models.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertThreshold implements JsonSerializable {
    private int thresholdid;
    private String datatype;
    private int maxval;
    private int minval;
    private String name;
    private String pettype;
    private boolean status;
    private String type;
    /**
     * Holds an Integer when datatype is "Integer" and a Double otherwise; parse and setValue both
     * keep to that rule.
     */
    private Number value;

    /**
     * Null when thresholdid matches no AlertThresholdType constant.
     */
    private AlertThresholdType alertThresholdType;

    public AlertThreshold() {}

    /**
     * A null argument leaves every field at its default instead of throwing. value and
     * alertThresholdType are shared references, which is harmless because Integer, Double and enum
     * constants cannot change.
     */
    public AlertThreshold (AlertThreshold anotherThreshold) {
        if (anotherThreshold != null) {
            thresholdid = anotherThreshold.thresholdid;
            datatype = anotherThreshold.datatype;
            maxval = anotherThreshold.maxval;
            minval = anotherThreshold.minval;
            name = anotherThreshold.name;
            pettype = anotherThreshold.pettype;
            status = anotherThreshold.status;
            type = anotherThreshold.type;
            value = anotherThreshold.value;

            alertThresholdType = anotherThreshold.alertThresholdType;
        }
    }

    @Override
    public void parse (JSONObject json) {
        thresholdid = json.optInt("thresholdid");
        maxval = json.optInt("maxval");
        minval = json.optInt("minval");

        // Any other status, including a missing key (optInt gives 0), reads as false.
        status = json.optInt("status") == 3;

        datatype = json.optString("datatype");
        name = json.optString("name");
        pettype = json.optString("pettype");
        type = json.optString("type");

        // datatype must be read before this line because isInteger checks it. A missing "value"
        // gives 0 for integers and NaN for doubles.
        if (isInteger()) {
            value = json.optInt("value");
        }
        else {
            value = json.optDouble("value");
        }

        // Can be null for an id that no constant carries.
        alertThresholdType = AlertThresholdType.getById(thresholdid);
    }

    /**
     * Prefers the linked type's title. Types built with the one-argument constructor have an empty
     * title, so the server-supplied name is returned for them.
     */
    public String getCorrectedName () {
        if (alertThresholdType.getTitle().isEmpty()) {
            return name;
        }
        else {
            return alertThresholdType.getTitle();
        }
    }

    public boolean isInteger () {
        return "Integer".equals(datatype);
    }

    @Override
    public void fillJson(JSONObject json) {
        try {
            json.put("id", thresholdid);
            json.put("status", status ? 3 : 8);
            // value is sent in its string form, for example "5" for an Integer and "5.0" for a
            // Double. A JSONException is only printed, so fillJson never throws it.
            json.put("value", value.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-sensitive exact comparison with the pettype read in parse.
     */
    public boolean isCat () {
        return pettype.equals("Cat");
    }

    public boolean isDog () {
        return pettype.equals("Dog");
    }

    public int getThresholdid() {
        return thresholdid;
    }

    public void setThresholdid(int thresholdid) {
        this.thresholdid = thresholdid;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public int getMaxval() {
        return maxval;
    }

    public void setMaxval(int maxval) {
        this.maxval = maxval;
    }

    public int getMinval() {
        return minval;
    }

    public void setMinval(int minval) {
        this.minval = minval;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPettype() {
        return pettype;
    }

    public void setPettype(String pettype) {
        this.pettype = pettype;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Number getValue() {
        return value;
    }

    /**
     * The cast truncates toward zero for Integer thresholds: 7.9 becomes 7, and -2.5 becomes -2.
     */
    public void setValue(double newValue) {
        if (isInteger()) {
            value = (int)newValue;
        }
        else {
            value = newValue;
        }
    }

    public AlertThresholdType getAlertThresholdType() {
        return alertThresholdType;
    }

    public void setAlertThresholdType(AlertThresholdType alertThresholdType) {
        this.alertThresholdType = alertThresholdType;
    }
}
