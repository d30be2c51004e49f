/*
 * Models an alert parsed from a JSON object and maps its free-text rule and message onto threshold
 * categories. parse fills the fields, then derives the coarse threshold type from keywords in the
 * rule, and marks the alert as technical when no keyword matches. getThresholdSubType later
 * refines that type into a dog or cat variant. It takes the species from the pet currently
 * selected in DataManager, not from the alert's own petId.
 */
package com.cyvilio.petowner.dataModels.models;

import com.cyvilio.petowner.enums.AlertEventInsightActivityStatus;
import com.cyvilio.petowner.enums.SettingsThresholdType;
import com.cyvilio.petowner.manager.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert {
    private int id;
    private Integer petId;
    private String rule;
    private String message;
    private String messageKey;
    private Long createdTimestamp;
    private String sensorName;
    /**
     * Default used until parse overwrites it with the status read from JSON.
     */
    private AlertEventInsightActivityStatus status = AlertEventInsightActivityStatus.ACTIVE;
    private Boolean isTechnical;
    private SettingsThresholdType threshold;

    /**
     * Fills every field from json. getInt, getLong and getString throw JSONException when a
     * required key is missing or has the wrong type, and any fields assigned before that point
     * keep their new values. messageKey is optional and becomes an empty string when absent.
     */
    public void parse(JSONObject json) throws JSONException {
        id = json.getInt("id");
        petId = json.getInt("petId");
        rule = json.getString("rule");
        message = json.getString("message");
        createdTimestamp = json.getLong("created");
        sensorName = json.getString("sensor");
        // Must run after rule is assigned, since getThresholdType reads it; isTechnical depends on
        // the result, so these two steps must keep this order.
        threshold = getThresholdType();
        isTechnical = threshold == null;
        status = AlertEventInsightActivityStatus.initWithIntValue(json.getInt("status"));
        messageKey = json.optString("messageKey");
    }

    /**
     * Returns null when the alert is technical, the rule or message is missing, or no pet is
     * selected. Keyword tests run on lowercased copies in a fixed order. For example, the activity
     * rule "Low activity in 48h" has no "accumulated" or "instantaneous" and contains "48" but not
     * "high", so it yields the low activity variant for the selected species.
     */
    public SettingsThresholdType.ThresholdType getThresholdSubType() {
        Pet selectedPet = DataManager.getInstance().getSelectedPet();
        if (threshold == null || rule == null || message == null || selectedPet == null) {
            return null;
        }
        String rule = this.rule.toLowerCase();
        String message = this.message.toLowerCase();
        boolean isDog = selectedPet.isDog();
        switch (threshold) {
            case ACTIVITY:
                // Checked first, so a rule mentioning both "accumulated" and "48" maps to the
                // accumulated variant.
                if (rule.contains("accumulated")) {
                    return isDog ? SettingsThresholdType.ThresholdType.dogAccumHighActivity :
                            SettingsThresholdType.ThresholdType.catAccumHighActivity;
                } else {
                    if (rule.contains("instantaneous")) {
                        return isDog ? SettingsThresholdType.ThresholdType.dogInstHighActivity :
                                SettingsThresholdType.ThresholdType.catInstHighActivity;
                    } else if (rule.contains("48")) {
                        if (rule.contains("high")) {
                            return isDog ? SettingsThresholdType.ThresholdType.dogElevatedActivity :
                                    SettingsThresholdType.ThresholdType.catElevatedActivity;
                        } else {
                            return isDog ? SettingsThresholdType.ThresholdType.dogLowActivity :
                                    SettingsThresholdType.ThresholdType.catLowActivity;
                        }
                    } else if (rule.contains("12")) {
                        if (rule.contains("high")) {
                            return isDog ? SettingsThresholdType.ThresholdType.dogAcuteIncreaseActivity :
                                    SettingsThresholdType.ThresholdType.catAcuteIncreaseActivity;
                        } else {
                            return isDog ? SettingsThresholdType.ThresholdType.dogAcuteDecreaseActivity :
                                    SettingsThresholdType.ThresholdType.catAcuteDecreaseActivity;
                        }
                    }
                }
                break;
            // Pulse and respiration treat any rule without "elevated" as low, so these cases
            // always return a value.
            case PULSE:
                if (rule.contains("elevated")) {
                    return isDog ? SettingsThresholdType.ThresholdType.dogElevatedPulse :
                            SettingsThresholdType.ThresholdType.catElevatedPulse;
                } else {
                    return isDog ? SettingsThresholdType.ThresholdType.dogLowPulse :
                            SettingsThresholdType.ThresholdType.catLowPulse;
                }
            case RESPIRATION:
                if (rule.contains("elevated")) {
                    return isDog ? SettingsThresholdType.ThresholdType.dogElevatedRespiration :
                            SettingsThresholdType.ThresholdType.catElevatedRespiration;
                } else {
                    return isDog ? SettingsThresholdType.ThresholdType.dogLowRespiration :
                            SettingsThresholdType.ThresholdType.catLowRespiration;
                }
            // HRV alone is decided by the message text rather than the rule.
            case HRV:
                if (message.contains("below")) {
                    return isDog ? SettingsThresholdType.ThresholdType.dogLowHRV :
                            SettingsThresholdType.ThresholdType.catLowHRV;
                } else {
                    return isDog ? SettingsThresholdType.ThresholdType.dogHRVDecreaseAverageInDaily :
                            SettingsThresholdType.ThresholdType.catHRVDecreaseAverageInDaily;
                }
            case TRIANGULAR:
                return isDog ? SettingsThresholdType.ThresholdType.dogTriAngleAverageDecrease :
                        SettingsThresholdType.ThresholdType.catTriAngleAverageDecrease;
            case FEVER_INDICATION:
                return isDog ? SettingsThresholdType.ThresholdType.dogElevatedTemperature :
                        SettingsThresholdType.ThresholdType.catElevatedTemperature;
        }
        return null;
    }

    /**
     * Maps the rule to a coarse type using the first keyword found in this order, so a rule
     * containing both "activity" and "pulse" becomes ACTIVITY. Null means no keyword matched, and
     * parse then treats the alert as technical.
     */
    private SettingsThresholdType getThresholdType() {
        if (rule != null) {
            String rule = this.rule.toLowerCase();
            if (rule.contains("activity")) {
                return SettingsThresholdType.ACTIVITY;
            }
            if (rule.contains("temperature")) {
                return SettingsThresholdType.FEVER_INDICATION;
            }
            if (rule.contains("vvti")) {
                return SettingsThresholdType.HRV;
            }
            if (rule.contains("pulse")) {
                return SettingsThresholdType.PULSE;
            }
            if (rule.contains("respiration")) {
                return SettingsThresholdType.RESPIRATION;
            }
            if (rule.contains("triangular")) {
                return SettingsThresholdType.TRIANGULAR;
            }
        }
        return null;
    }

    public String getRule() {
        return rule;
    }

    public String getMessage() {
        return message;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public Integer getPetId() {
        return petId;
    }

    public String getSensorName() {
        return sensorName;
    }

    public AlertEventInsightActivityStatus getStatus() {
        return status;
    }

    /**
     * Null until parse has run; afterwards it is true exactly when getThresholdType found no
     * keyword.
     */
    public Boolean isTechnical() {
        return isTechnical;
    }

    public int getId() {
        return id;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }
}
