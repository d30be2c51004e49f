/*
 * String keys kept in one place so the code that stores a value and the code that reads it agree
 * on the exact text. Every value equals its constant's name and all are distinct. FROM_SETTINGS
 * here is a different string from IS_FROM_SETTINGS in BroadcastConstants.
 */
package com.cyvilio.petowner.tools;

public class ExtraConstants {
    public static final String CHART_INITIAL_POINT = "CHART_INITIAL_POINT";
    public static final String APP_OPENED = "APP_OPENED";
    public static final String FRAGMENT = "FRAGMENT";

    public static final String WHAT_IT_MEANS = "WHAT_IT_MEANS";
    public static final String MORE_INFO = "MORE_INFO";

    public static final String VET_APPOINTMENT_CREATION = "VET_APPOINTMENT_CREATION";
    public static final String SENSOR_TYPE = "SENSOR_TYPE";

    public static final String IS_FROM_DASHBOARD = "IS_FROM_DASHBOARD";

    public static final String MORE_INFO_TYPE = "MORE_INFO_TYPE";

    public static final String FROM_SETTINGS = "FROM_SETTINGS";

    public static final String PET_REMINDER_INDEX = "PET_REMINDER_INDEX";

    public static final String PET_EVENT_INDEX = "PET_EVENT_INDEX";
    public static final String SMART_EVENT_INDEX = "SMART_EVENT_INDEX";
}
