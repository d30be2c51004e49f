/*
 * Enumerates sensor data kinds, mapping each to a localized label and, for some, an alert
 * category. Two static lists fix which types the chart screen cycles through, and
 * getNextTypeForCharts and getPreviousTypeForCharts step around whichever list the boolean
 * selects, wrapping at both ends. The general chart list is a prefix of values(), so adding or
 * reordering constants changes which types appear and how ordinals map to list positions.
 */
package com.cyvilio.petowner.dataModels.sensors.enums;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.alert.AlertParentType;
import com.cyvilio.petowner.manager.LocaleManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The enumeration of the possible sensortypes.
 */
public enum SensorType implements Serializable
{
    /**
     * displayName is resolved by LocaleManager once, when the enum class is initialized, so it
     * keeps the language active at that moment.
     */
    FEVER(LocaleManager.getString(R.string.fever_indication)),
    PULSE(LocaleManager.getString(R.string.pulse)),
    RESPIRATION(LocaleManager.getString(R.string.respiration)),
    VVTI(LocaleManager.getString(R.string.hrv)),
    SLEEP(LocaleManager.getString(R.string.sleep_score)),

    CALORIES(LocaleManager.getString(R.string.calories)),
    ACTIVITY(LocaleManager.getString(R.string.activity_timeline)),
    ACTIVITY_HISTOGRAM(LocaleManager.getString(R.string.activity_level)),
    ACTIVITY_SCORE(LocaleManager.getString(R.string.activity_score)),
    ACTIVITY_SCORE_ROUTINE(LocaleManager.getString(R.string.activity_score_routine)),

    AMBIENT_ROUTINE(LocaleManager.getString(R.string.ambient_routine)),

    POSITIONS_HISTOGRAM(LocaleManager.getString(R.string.position_histogram)),
    POSITION_SCORE(LocaleManager.getString(R.string.positions_score)),
    POSITION_SCORE_ROUTINE(LocaleManager.getString(R.string.position_score_routine)),

    /**
     * AMBIENT and ACTIVITY_MATRIX must stay the last two constants, because typesForChartsList
     * drops the final two values() entries.
     */
    AMBIENT(""),

    ACTIVITY_MATRIX("");

    public final String displayName;

    SensorType(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * Returns each constant's name via toString in declaration order, e.g. "FEVER" first; these
     * names are not localized.
     */
    public static String[] sensorTypesString() {
        SensorType[] typeList = SensorType.values();
        String[] ret = new String[typeList.length];
        for (int i = 0; i < typeList.length; i++) {
            ret[i] = typeList[i].toString();
        }
        return ret;
    }

    /*
    * This list manages the sensor types that should be used for Charts Screen in the dashboard.
    * It contains all the enum types except for AMBIENT and ACTIVITY_MATRIX.
    * */
    public static ArrayList<SensorType> typesForChartsList = new ArrayList<>(Arrays.asList(Arrays.copyOf(SensorType.values(), SensorType.values().length - 2)));
    /**
     * Holds ten types in a fixed order, leaving out SLEEP, the three position types, AMBIENT and
     * ACTIVITY_MATRIX. Static fields initialize after the constants, so the constants it lists
     * already exist.
     */
    public static ArrayList<SensorType> typesForChartsListForCats = getSensorTypesForCats();

    /**
     * Builds labels for the 14 chart types in list order, fetching each through
     * getLocalizedDisplayName so the language current at call time is used.
     */
    public static String[] sensorTypesForChartsString()
    {
        int typesForChartsListSize = typesForChartsList.size();
        String[] ret = new String[typesForChartsListSize];
        for (int i = 0; i < typesForChartsListSize; i++)
        {
            ret[i] = typesForChartsList.get(i).getLocalizedDisplayName();
        }
        return ret;
    }

    public static String[] sensorTypesForCatsChartsString()
    {
        int typesForChartsListForCatsSize = typesForChartsListForCats.size();
        String[] ret = new String[typesForChartsListForCatsSize];
        for (int i = 0; i < typesForChartsListForCatsSize; i++)
        {
            ret[i] = typesForChartsListForCats.get(i).getLocalizedDisplayName();
        }
        return ret;
    }

    private static ArrayList<SensorType> getSensorTypesForCats()
    {
        return new ArrayList<SensorType>(Arrays.asList(new SensorType[]{FEVER, PULSE, RESPIRATION, VVTI, CALORIES, ACTIVITY,
                                                                        ACTIVITY_HISTOGRAM, ACTIVITY_SCORE, ACTIVITY_SCORE_ROUTINE,
                                                                        AMBIENT_ROUTINE}));
    }
    
    /**
     * With true, steps by ordinal modulo the 14-entry chart list, which works because that list is
     * the first 14 constants; e.g. POSITION_SCORE_ROUTINE (ordinal 13) gives (13 + 1) % 14 = 0,
     * FEVER. With false, steps by position in the cat list, e.g. AMBIENT_ROUTINE at index 9 wraps
     * to FEVER.
     */
    public SensorType getNextTypeForCharts (boolean applySensorTypesForChartsList) 
    {
        if (applySensorTypesForChartsList)
        {
            SensorType[] allTypes = SensorType.values();
            return allTypes[(this.ordinal() + 1) % typesForChartsList.size()];
        }
        else
        {
            return typesForChartsListForCats.get((getSensorTypesForCats().indexOf(this) + 1) % typesForChartsListForCats.size());
        }
    }

    public SensorType getPreviousTypeForCharts(boolean applySensorTypesForChartsList)
    {
        if (applySensorTypesForChartsList)
        {
            int idx = this.ordinal() - 1;
            // Adding the list size turns -1 into the last index, so FEVER (ordinal 0) goes back to
            // index 13, POSITION_SCORE_ROUTINE.
            idx = idx < 0 ? (idx + typesForChartsList.size()) : idx;
            return typesForChartsList.get(idx);
        }
        else
        {
            // Uses the position in the ten-entry cat list, e.g. FEVER at 0 becomes -1 and then 9,
            // AMBIENT_ROUTINE.
            int idx = typesForChartsListForCats.indexOf(this) - 1;
            idx = idx < 0 ? (idx + typesForChartsListForCats.size()) : idx;
            return typesForChartsListForCats.get(idx);
        }
    }

    /**
     * Reads the resource again on each call, using the same resource as that constant's
     * displayName; AMBIENT and ACTIVITY_MATRIX fall to the default and get an empty string.
     */
    public String getLocalizedDisplayName() {
        switch (this) {
            case FEVER:
                return LocaleManager.getString(R.string.fever_indication);
            case PULSE:
                return LocaleManager.getString(R.string.pulse);
            case RESPIRATION:
                return LocaleManager.getString(R.string.respiration);
            case VVTI:
                return LocaleManager.getString(R.string.hrv);
            case SLEEP:
                return LocaleManager.getString(R.string.sleep_score);
            case CALORIES:
                return LocaleManager.getString(R.string.calories);
            case ACTIVITY:
                return LocaleManager.getString(R.string.activity_timeline);
            case ACTIVITY_HISTOGRAM:
                return LocaleManager.getString(R.string.activity_level);
            case ACTIVITY_SCORE:
                return LocaleManager.getString(R.string.activity_score);
            case ACTIVITY_SCORE_ROUTINE:
                return LocaleManager.getString(R.string.activity_score_routine);
            case AMBIENT_ROUTINE:
                return LocaleManager.getString(R.string.ambient_routine);
            case POSITIONS_HISTOGRAM:
                return LocaleManager.getString(R.string.position_histogram);
            case POSITION_SCORE:
                return LocaleManager.getString(R.string.positions_score);
            case POSITION_SCORE_ROUTINE:
                return LocaleManager.getString(R.string.position_score_routine);
            default:
                return "";
        }
    }

    /**
     * Return the alert parent type related with this sensor type, if exists, null otherwise.
     *
     * @return parent alert type related with this sensor type
     */
    public AlertParentType getAlertParentType() {
        // Fever, pulse, respiration and VVTI map to their own alert types; the four activity types
        // plus ACTIVITY_MATRIX fall through to Activity; SLEEP, CALORIES, both ambient types and
        // all position types reach the default.
        switch (this) {
            case FEVER:
                return AlertParentType.FeverIndication;
            case PULSE:
                return AlertParentType.Pulse;
            case RESPIRATION:
                return AlertParentType.Respiration;
            case VVTI:
                return AlertParentType.Hrv;

            case ACTIVITY:
            case ACTIVITY_HISTOGRAM:
            case ACTIVITY_SCORE:
            case ACTIVITY_SCORE_ROUTINE:

            case ACTIVITY_MATRIX:
                return AlertParentType.Activity;

            default:
                return null;
        }
    }
}
