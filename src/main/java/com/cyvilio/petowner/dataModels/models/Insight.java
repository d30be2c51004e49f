/*
 * Fills an insight from a JSON object through parse, then exposes its fields read-only apart from
 * the helpful flag, which also has a setter. Required keys are read with throwing getters, so a
 * missing or unconvertible one aborts parse with a JSONException, possibly after earlier fields
 * were already set. Optional icon and image paths become absolute https URLs, and the helpful flag
 * keeps three states.
 */
package com.cyvilio.petowner.dataModels.models;

import com.cyvilio.petowner.enums.AlertEventInsightActivityStatus;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Insight implements Serializable {

    private int id;
    private int petId;
    private int templateId;

    private String type;
    private String code;
    private String metric;
    private String subject;
    private String body;
    private String moreInfo;
    private String moreInfoUrl;
    private String iconUrl;
    private String lang;
    private String imageUrl;
    private Boolean wasHelpful;
    private long createdTimestamp;

    private AlertEventInsightActivityStatus status;

    public void parse(JSONObject object) throws JSONException {

        id = object.getInt("id");
        petId = object.getInt("petId");
        templateId = object.getInt("templateId");

        type = object.getString("type");
        metric = object.getString("metric");
        code = object.getString("code");
        subject = object.getString("subject");
        body = object.getString("body");
        moreInfo = object.getString("moreInfo");
        moreInfoUrl = object.getString("moreInfoUrl");
        lang = object.getString("lang");
        createdTimestamp = object.getLong("created");

        // isNull is true for both an absent key and JSON null; an empty string is skipped too, so
        // iconUrl is left unset rather than becoming a bare scheme.
        if (!object.isNull("iconUrl")) {

            final String iconPath = object.optString("iconUrl");
            if (!iconPath.isEmpty()) {

                iconUrl = "https:" + iconPath;
            }
        }

        if (!object.isNull("imageUrl")) {

            final String imagePath = object.optString("imageUrl");
            if (!imagePath.isEmpty()) {

                imageUrl = "https:" + imagePath;
            }
        }

        // Null means no answer was recorded; otherwise only the value 1 counts as helpful and
        // every other number as not helpful.
        if (object.isNull("isHelpful")) {
            wasHelpful = null;
        } else {
            wasHelpful = object.getInt("isHelpful") == 1;
        }

        // The integer code is mapped by the enum's own lookup.
        status = AlertEventInsightActivityStatus.initWithIntValue(object.getInt("status"));
    }

    public String getType() {
        return type;
    }

    public String getMetric() {
        return metric;
    }

    public String getCode() {
        return code;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLang() {
        return lang;
    }

    public Boolean wasHelpful() {
        return wasHelpful;
    }

    public void setWasHelpful(Boolean wasHelpful) {
        this.wasHelpful = wasHelpful;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public int getId() {
        return id;
    }

    public int getPetId() {
        return petId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public AlertEventInsightActivityStatus getStatus() {
        return status;
    }
}
