/*
 * Describes the kinds of alert thresholds a user can configure and the finer dog- and cat-specific
 * thresholds under them. The outer constants carry a lower-case key and, through
 * resetThresholdTitle, a separate title key; the nested ThresholdType maps each species-specific
 * threshold to a label, taking most labels from localized resources and a few from fixed English
 * text. Both switch statements return a fallback for constants they do not list, which at present
 * none reach.
 */
package com.cyvilio.petowner.enums;

import android.content.Context;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.LocaleManager;

public enum SettingsThresholdType {

    FEVER_INDICATION("fever_indication"),
    PULSE("pulse"),
    RESPIRATION("respiration"),
    HRV("hrv"),
    TRIANGULAR("Triangular"),
    ACTIVITY("activity");

    /**
     * Mostly lower-case keys, except TRIANGULAR whose value is capitalized as Triangular.
     */
    public final String displayName;


	private SettingsThresholdType(String displayName){
		this.displayName = displayName;
	}

	/**
	 * Returns a key that differs from displayName for two types: FEVER_INDICATION gives
	 * temperature and HRV gives vvti, while TRIANGULAR gives lower-case triangular against its
	 * Triangular display name.
	 */
	public String resetThresholdTitle(){
		switch (this) {

			case FEVER_INDICATION:
				return "temperature";
			case PULSE:
				return "pulse";
			case RESPIRATION:
				return "respiration";
			case HRV:
				return "vvti";
			case ACTIVITY:
				return "activity";
			case TRIANGULAR:
				return "triangular";
			// Every constant has a case above, so this only catches constants added later without
			// a matching case.
			default:
				return "unknown type";
		}
	}

    /**
     * Constants come in dog/cat pairs, but the order inside a pair varies, e.g. dogElevatedPulse
     * precedes catElevatedPulse while catLowPulse precedes dogLowPulse, so no ordinal offset
     * reliably converts one species to the other.
     */
    static public enum ThresholdType {

        dogElevatedPulse,
        catElevatedPulse,

        catLowPulse,
        dogLowPulse,

        dogLowRespiration,
        catLowRespiration,

        catElevatedRespiration,
        dogElevatedRespiration,

        catElevatedTemperature,
        dogElevatedTemperature,

        dogPostureLyingLeft,
        catPostureLyingLeft,

        dogPostureLyingRight,
        catPostureLyingRight,

        dogPostureLyingSternly,
        catPostureLyingSternly,

        dogTriAngleAverageDecrease,
        catTriAngleAverageDecrease,

        dogTriAngleDailyDecrease,
        catTriAngleDailyDecrease,

        dogInstHighActivity,
        catInstHighActivity,

        dogAccumHighActivity,
        catAccumHighActivity,

        dogAcuteDecreaseActivity,
        catAcuteDecreaseActivity,

        dogAcuteIncreaseActivity,
        catAcuteIncreaseActivity,

        dogLowActivity,
        catLowActivity,

        dogElevatedActivity,
        catElevatedActivity,

        dogLowHRV,
        catLowHRV,

        dogHRVDecreaseAverageInDaily,
        catHRVDecreaseAverageInDaily,

        dogHRVLowDaily,
        catHRVLowDaily,

        /**
         * The average pulse change thresholds are grouped by species rather than in pairs, and
         * each direction has separate PPM and Days variants.
         */
        dogElevatedAveragePulsChangePPM,
        dogElevatedAveragePulseChangeDays,

        dogLowAveragePulseChangePPM,
        dogLowAveragePulseChangeDays,

        catElevatedAveragePulseChangePPM,
        catElevatedAveragePulseChangeDays,

        catLowAveragePulseChangePPM,
        catLowAveragePulseChangeDays;

        /**
         * Both species of a pair always yield the same label, so the returned text does not
         * identify the animal.
         */
        public String getDisplayName(Context c) {

            switch (this) {

                case dogElevatedPulse:
                case catElevatedPulse:
                    return LocaleManager.getString(R.string.settings_sub_alert_pulse_high);
                case dogLowPulse:
                case catLowPulse:
                    return LocaleManager.getString(R.string.settings_sub_alert_pulse_low);

                case dogLowRespiration:
                case catLowRespiration:
                    return LocaleManager.getString(R.string.settings_sub_alert_respiration_low);

                case dogElevatedRespiration:
                case catElevatedRespiration:
                    return LocaleManager.getString(R.string.settings_sub_alert_respiration_high);

                case dogElevatedTemperature:
                case catElevatedTemperature:
                    return LocaleManager.getString(R.string.fever_indication);

                // Posture labels are fixed English strings, so they stay the same whatever locale
                // LocaleManager uses.
                case dogPostureLyingLeft:
                case catPostureLyingLeft:
                    return "Posture Lying Left";

                case dogPostureLyingRight:
                case catPostureLyingRight:
                    return "Posture Lying Right";

                case dogPostureLyingSternly:
                case catPostureLyingSternly:
                    return "Posture Lying Sternly";

                // Average and daily triangular decreases share the triangular label, so the four
                // constants cannot be told apart by their text.
                case dogTriAngleAverageDecrease:
                case catTriAngleAverageDecrease:
                case dogTriAngleDailyDecrease:
                case catTriAngleDailyDecrease:
                    return LocaleManager.getString(R.string.settings_sub_alert_hrv_triangular);

                case dogInstHighActivity:
                case catInstHighActivity:
                    return LocaleManager.getString(R.string.settings_sub_alert_activity_instantaneous_high);

                case dogAccumHighActivity:
                case catAccumHighActivity:
                    return LocaleManager.getString(R.string.settings_sub_alert_activity_accumulated_high);
                case dogAcuteDecreaseActivity:
                case catAcuteDecreaseActivity:
                    return LocaleManager.getString(R.string.settings_sub_alert_activity_acutely_decreased);
                case dogAcuteIncreaseActivity:
                case catAcuteIncreaseActivity:
                    return LocaleManager.getString(R.string.settings_sub_alert_activity_acutely_increased);
                case dogLowActivity:
                case catLowActivity:
                    return LocaleManager.getString(R.string.settings_sub_alert_activity_decreased);

                case dogElevatedActivity:
                case catElevatedActivity:
                    return LocaleManager.getString(R.string.settings_sub_alert_activity_elevated);

                case dogLowHRV:
                case catLowHRV:
                    return LocaleManager.getString(R.string.settings_sub_alert_hrv_vvti_low);

                // Average-in-daily decrease and daily-low HRV both use the same decrease label.
                case dogHRVDecreaseAverageInDaily:
                case catHRVDecreaseAverageInDaily:
                case dogHRVLowDaily:
                case catHRVLowDaily:
                    return LocaleManager.getString(R.string.settings_sub_alert_hrv_vvti_decrease);

                // The average pulse change labels are also fixed English text rather than
                // localized resources.
                case dogElevatedAveragePulsChangePPM:
                case catElevatedAveragePulseChangePPM:
                    return "Elevated average Pulse change PPM";

                case dogElevatedAveragePulseChangeDays:
                case catElevatedAveragePulseChangeDays:
                    return "Elevated average Pulse change days";

                case dogLowAveragePulseChangePPM:
                case catLowAveragePulseChangePPM:
                    return "Low average Pulse change PPM";

                case dogLowAveragePulseChangeDays:
                case catLowAveragePulseChangeDays:
                    return "Low average Pulse change days";

                // All 46 constants are handled above; a constant added later without a case gets
                // an empty label.
                default:
                    return "";
            }
        }

    }

}
