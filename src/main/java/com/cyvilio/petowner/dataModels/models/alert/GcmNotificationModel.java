/*
 * Holds the fields of one push notification (message, key, pet id, sensor, rule, insight id and
 * type) and passes them between Android components as a Parcelable. The private Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and CREATOR exposes that
 * constructor to the framework. The static getAlertThresholdType matches lowercase keywords in a
 * message to pick an alert category, then a cat or dog threshold type for the pet.
 */
package com.cyvilio.petowner.dataModels.models.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvilio.petowner.dataModels.models.Pet;

public class GcmNotificationModel implements Parcelable {

    /**
     * Objects built with the no-arg constructor start with empty strings here, but gcmMessageType
     * starts null.
     */
    private String mMessage = "";
    private String messageKey = "";
    private int petId;
    private String mSensor = "";
    private String mRule = "";
    private int insightId;
    private String gcmMessageType;

    public GcmNotificationModel() {
    }

    /**
     * Reads string, string, int, string, string, int, string, the same order writeToParcel writes.
     * Reordering either method without the other shifts every later value into the wrong field.
     */
    private GcmNotificationModel(Parcel in) {
        mMessage = in.readString();
        messageKey = in.readString();
        petId = in.readInt();
        mSensor = in.readString();
        mRule = in.readString();
        insightId = in.readInt();
        gcmMessageType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMessage);
        dest.writeString(messageKey);
        dest.writeInt(petId);
        dest.writeString(mSensor);
        dest.writeString(mRule);
        dest.writeInt(insightId);
        dest.writeString(gcmMessageType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild the object from a Parcel; newArray only allocates an empty typed array.
     */
    public static final Parcelable.Creator<GcmNotificationModel> CREATOR = new Parcelable.Creator<GcmNotificationModel>() {
        @Override
        public GcmNotificationModel createFromParcel(Parcel source) {
            return new GcmNotificationModel(source);
        }

        @Override
        public GcmNotificationModel[] newArray(int size) {
            return new GcmNotificationModel[size];
        }
    };

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public int getPetId() {
        return petId;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setMessageType(String messageType) {
        this.gcmMessageType = messageType;
    }

    public String getMessageType() {
        return gcmMessageType;
    }

    public String getSensor() {
        return mSensor;
    }

    public String getRule() {
        return mRule;
    }

    public void setSensor(String sensor) {
        this.mSensor = sensor;
    }

    public void setRule(String rule) {
        this.mRule = rule;
    }

    public int getInsightId() {
        return insightId;
    }

    /**
     * The id arrives as text, so a null, empty or non-numeric value throws NumberFormatException
     * and the previous id stays.
     */
    public void setInsightId(String insightId) {
        this.insightId = Integer.parseInt(insightId);
    }

    /**
     * A null message or pet throws NullPointerException. Returns null when no category keyword
     * matches, or when an activity message matches no sub-keyword.
     */
    public static AlertThresholdType getAlertThresholdType(Pet pet, String message) {

        //Check by message parts
        message = message.toLowerCase();
        boolean isCat = pet.isCat();

        AlertParentType parentType = null;

        // The first hit wins, so a message containing both "activity" and "temperature" counts as
        // activity. A message whose only keyword is "triangular" leaves parentType null.
        if (message.contains("activity")) {
            parentType = AlertParentType.Activity;
        } else if (message.contains("temperature")) {
            parentType = AlertParentType.FeverIndication;
        } else if (message.contains("vvti")) {
            parentType = AlertParentType.Hrv;
        } else if (message.contains("respiration")) {
            parentType = AlertParentType.Respiration;
        } else if (message.contains("pulse")) {
            parentType = AlertParentType.Pulse;
        } else if (message.contains("triangular")) {
            // GET TRIANGULAR PLEASE !!!
        }

        if (parentType == null) {
            return null;
        }

        switch (parentType) {
            case Activity:
                // Tried in order as plain substrings. Example: "High activity over 48 hours" skips
                // "accumulated" and "instantaneous" and contains "48" and "high", so a cat gets
                // catElevatedActivity. Without "high" it would be catLowActivity.
                if (message.contains("accumulated")) {
                    return isCat ? AlertThresholdType.catAccumHighActivity : AlertThresholdType.dogAccumHighActivity;
                } else if (message.contains("instantaneous")) {
                    return isCat ? AlertThresholdType.catInstHighActivity : AlertThresholdType.dogInstHighActivity;
                } else if (message.contains("48")) {
                    if (message.contains("high")) {
                        return isCat ? AlertThresholdType.catElevatedActivity : AlertThresholdType.dogElevatedActivity;
                    } else {
                        return isCat ? AlertThresholdType.catLowActivity : AlertThresholdType.dogLowActivity;
                    }
                } else if (message.contains("12")) {
                    if (message.contains("high")) {
                        return isCat ? AlertThresholdType.catAcuteIncreaseActivity : AlertThresholdType.dogAcuteIncreaseActivity;
                    } else {
                        return isCat ? AlertThresholdType.catAcuteDecreaseActivity : AlertThresholdType.dogAcuteDecreaseActivity;
                    }
                }
                // Reached only when no activity sub-keyword matched, and leads to the final null.
                break;
            case Respiration:
                // Anything without "elevated" counts as low, including messages with neither word;
                // pulse follows the same rule.
                if (message.contains("elevated")) {
                    return isCat ? AlertThresholdType.catElevatedRespiration : AlertThresholdType.dogElevatedRespiration;
                } else {
                    return isCat ? AlertThresholdType.catLowRespiration : AlertThresholdType.dogLowRespiration;
                }
            case Pulse:
                if (message.contains("elevated")) {
                    return isCat ? AlertThresholdType.catElevatedPulse : AlertThresholdType.dogElevatedPulse;
                } else {
                    return isCat ? AlertThresholdType.catLowPulse : AlertThresholdType.dogLowPulse;
                }
            case FeverIndication:
                return isCat ? AlertThresholdType.catElevatedTemperature : AlertThresholdType.dogElevatedTemperature;
            case Hrv:
                // Only "below" selects low HRV; every other HRV message maps to the daily-average
                // decrease.
                if (message.contains("below")) {
                    return isCat ? AlertThresholdType.catLowHRV : AlertThresholdType.dogLowHRV;
                } else {
                    return isCat ? AlertThresholdType.catHRVDecreaseAverageInDaily : AlertThresholdType.dogHRVDecreaseAverageInDaily;
                }
        }

        return null;
    }
}
