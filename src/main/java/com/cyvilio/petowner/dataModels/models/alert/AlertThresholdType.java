/*
 * Enumerates the alert threshold kinds the server identifies by numeric id, each in a dog and a
 * cat variant. The five-argument constructor gives a constant a description resource, a title
 * resource, an isMinValue flag and the id of its opposite threshold; the one-argument constructor
 * sets all four to zero or false. getById maps a server id back to a constant, and getOppositeType
 * uses it to pair low and high thresholds.
 */
package com.cyvilio.petowner.dataModels.models.alert;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.LocaleManager;

public enum AlertThresholdType {
    /**
     * Declaration order does not follow id order: catLowPulse has id 3 and dogLowPulse has id 4,
     * so find constants by id with getById, not by ordinal. Opposites point both ways here:
     * dogElevatedPulse (1) names 4, which is dogLowPulse, and dogLowPulse names 1 in return.
     */
    dogElevatedPulse(1, R.string.settings_pulse_high, R.string.settings_sub_alert_pulse_high, false, 4),
    catElevatedPulse(2, R.string.settings_pulse_high, R.string.settings_sub_alert_pulse_high, false, 3),
    dogLowPulse(4, R.string.settings_pulse_low, R.string.settings_sub_alert_pulse_low, true, 1),
    catLowPulse(3, R.string.settings_pulse_low, R.string.settings_sub_alert_pulse_low, true, 2),
    dogLowRespiration(5, R.string.settings_respiration_low, R.string.settings_sub_alert_respiration_low, true, 8),
    catLowRespiration(6, R.string.settings_respiration_low, R.string.settings_sub_alert_respiration_low, true, 7),
    dogElevatedRespiration(8, R.string.settings_respiration_high, R.string.settings_sub_alert_respiration_high, false, 5),
    catElevatedRespiration(7, R.string.settings_respiration_high, R.string.settings_sub_alert_respiration_high, false, 6),
    /**
     * An opposite id of 0 means no paired threshold, and getOppositeType returns null for it.
     */
    dogElevatedTemperature(10, R.string.settings_fever_desc, R.string.fever_indication, false, 0),
    catElevatedTemperature(9, R.string.settings_fever_desc, R.string.fever_indication, false, 0),

    /**
     * These constants have titleId 0, so getTitle returns "", and AlertThreshold.getCorrectedName
     * falls back to the server name for them.
     */
    dogPostureLyingLeft(11),
    catPostureLyingLeft(12),
    dogPostureLyingRight(13),
    catPostureLyingRight(14),
    dogPostureLyingSternly(15),
    catPostureLyingSternly(16),

    dogTriAngleAverageDecrease(17, R.string.settings_hrv_triangular_index, R.string.settings_sub_alert_hrv_triangular, false, 0),
    catTriAngleAverageDecrease(18, R.string.settings_hrv_triangular_index, R.string.settings_sub_alert_hrv_triangular, false, 0),

    dogTriAngleDailyDecrease(19),
    catTriAngleDailyDecrease(20),

    dogInstHighActivity(21, R.string.settings_activity_instantaneous_high, R.string.settings_sub_alert_activity_instantaneous_high, false, 0),
    catInstHighActivity(22, R.string.settings_activity_instantaneous_high, R.string.settings_sub_alert_activity_instantaneous_high, false, 0),
    dogAccumHighActivity(23, R.string.settings_activity_accumulated_high, R.string.settings_sub_alert_activity_accumulated_high, false, 0),
    catAccumHighActivity(24, R.string.settings_activity_accumulated_high, R.string.settings_sub_alert_activity_accumulated_high, false, 0),

    /**
     * These pair across two ids: dogAcuteDecreaseActivity (25) names 27, dogAcuteIncreaseActivity,
     * which names 25 in return.
     */
    dogAcuteDecreaseActivity(25, R.string.settings_activity_acutely_decrease, R.string.settings_sub_alert_activity_acutely_decreased, true, 27),
    catAcuteDecreaseActivity(26, R.string.settings_activity_acutely_decrease , R.string.settings_sub_alert_activity_acutely_decreased , true, 28),
    dogAcuteIncreaseActivity(27, R.string.settings_activity_acutely_increase, R.string.settings_sub_alert_activity_acutely_increased, false, 25),
    catAcuteIncreaseActivity(28, R.string.settings_activity_acutely_increase, R.string.settings_sub_alert_activity_acutely_increased, false, 26),

    dogLowActivity(29, R.string.settings_activity_decrease, R.string.settings_sub_alert_activity_decreased, true, 31),
    catLowActivity(30, R.string.settings_activity_decrease, R.string.settings_sub_alert_activity_decreased, true, 32),
    dogElevatedActivity(31, R.string.settings_activity_elevated, R.string.settings_sub_alert_activity_elevated, false, 29),
    catElevatedActivity(32, R.string.settings_activity_elevated, R.string.settings_sub_alert_activity_elevated, false, 30),

    dogLowHRV(33, R.string.settings_hrv_low_vvti, R.string.settings_sub_alert_hrv_vvti_low, true, 0),
    catLowHRV(34, R.string.settings_hrv_low_vvti, R.string.settings_sub_alert_hrv_vvti_low, true, 0),
    dogHRVDecreaseAverageInDaily(35, R.string.settings_hrv_decrease_vvti, R.string.settings_sub_alert_hrv_vvti_decrease, true, 0),
    catHRVDecreaseAverageInDaily(36, R.string.settings_hrv_decrease_vvti, R.string.settings_sub_alert_hrv_vvti_decrease, true, 0),

    dogHRVLowDaily(37),
    catHRVLowDaily(38),

    /**
     * Ids here are grouped by species rather than interleaved: the dog variants use 39 to 42 and
     * the cat variants 43 to 46.
     */
    dogElevatedAveragePulsChangePPM(39),
    catElevatedAveragePulseChangePPM(43),
    dogElevatedAveragePulseChangeDays(40),
    catElevatedAveragePulseChangeDays(44),
    dogLowAveragePulseChangePPM(41),
    catLowAveragePulseChangePPM(45),
    dogLowAveragePulseChangeDays(42),
    catLowAveragePulseChangeDays(46);

    int id;
    int descriptionId;
    int titleId;
    boolean isMinValue;
    /**
     * An id of another constant, or 0 for none; getOppositeType resolves it.
     */
    int oppositeId;

    /**
     * A titleId of 0 is the value getTitle treats as having no title.
     */
    AlertThresholdType (int id) {
        this.id = id;

        descriptionId = 0;
        titleId = 0;
        isMinValue = false;
        oppositeId = 0;
    }

    AlertThresholdType(int id, int description, int title, boolean isMinValue, int oppositeId) {
        this.id = id;
        this.descriptionId = description;
        this.titleId = title;
        this.isMinValue = isMinValue;
        this.oppositeId = oppositeId;
    }

    public int getId() {
        return id;
    }

    public int getDescriptionId() {
        return descriptionId;
    }

    /**
     * Looks the resource up through LocaleManager on each call instead of caching the string.
     */
    public String getTitle() {
       if (titleId == 0) {
           return "";
       }
       else {
           return LocaleManager.getString(titleId);
       }
    }

    /**
     * In the pairs declared above, this flag is true on the low or decrease side (dogLowPulse) and
     * false on the elevated or increase side (dogElevatedPulse).
     */
    public boolean isMinValue() {
        return isMinValue;
    }

    public int getOppositeId () {
        return oppositeId;
    }

    /**
     * For example, catLowRespiration (6) names 7 and so yields catElevatedRespiration, while the
     * temperature types name 0 and yield null.
     */
    public AlertThresholdType getOppositeType () {
        if (oppositeId == 0) {
            return null;
        }

        return getById(oppositeId);
    }

    /**
     * Scans values(), which returns a fresh copy of the constant array on each call. Returns null
     * when no constant has the id, such as 47.
     */
    public static AlertThresholdType getById (int thresholdId) {
        for (AlertThresholdType alertThresholdType : AlertThresholdType.values()) {
            if (alertThresholdType.id == thresholdId) {
                return alertThresholdType;
            }
        }

        return null;
    }
}
