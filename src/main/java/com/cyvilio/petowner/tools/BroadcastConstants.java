/*
 * Shared string keys, grouped by concern: pet data changes, app lifecycle, chart navigation and
 * data fetching, long-running actions, pickers and image capture, and info sheets. Code that sends
 * and code that matches must agree on the exact string value, not the constant name. Every value
 * here is distinct, and all but three equal their constant's name.
 */
package com.cyvilio.petowner.tools;

public class BroadcastConstants {

    public static final String ADDITIONAL_INFO = "ADDITIONAL_INFO";

    public static final String IS_FROM_SETTINGS = "IS_FROM_SETTINGS";

    public static final String PET_DATA_UPDATED = "PET_DATA_UPDATED";

    public static final String PET_INFO_UPDATED = "PET_INFO_UPDATED";

    /**
     * One of the three exceptions: the value lacks the "_ID" suffix that the constant name has.
     */
    public static final String SMART_LIST_UPDATED_FOR_PET_ID = "SMART_LIST_UPDATED_FOR_PET";

    public static final String PET_SELECTED = "PET_SELECTED";

    public static final String COUNTRY_CHANGED = "COUNTRY_CHANGED";

    /**
     * Another exception: the value is "LANGUAGE_PICKED", so anything comparing against the literal
     * text must use that.
     */
    public static final String LANGUAGE_CHANGED = "LANGUAGE_PICKED";

    public static final String REFRESH_CLICKED = "REFRESH_CLICKED";

    public static final String APP_WENT_BACKGROUND = "APP_WENT_BACKGROUND";

    public static final String APP_WENT_FOREGROUND = "APP_WENT_FOREGROUND";

    public static final String PET_AVATAR_CHANGED = "PET_AVATAR_CHANGED";

    public static final String DASHBOARD_DAY_CHANGED = "DASHBOARD_DAY_CHANGED";

    public static final String COLLAR_OPERATION_MODE_CLICKED = "COLLAR_OPERATION_MODE_CLICKED";

    public static final String OUTSIDE_OF_CHART_CLICKED = "OUTSIDE_OF_CHART_CLICKED";
    public static final String CHART_PREVIOUS_DATA_BUTTON_CLICKED = "CHART_PREVIOUS_DATA_BUTTON_CLICKED";
    public static final String CHART_NEXT_DATA_BUTTON_CLICKED = "CHART_NEXT_DATA_BUTTON_CLICKED";

    /**
     * Third exception: the value contains "_API_CALL", which is not in the constant name.
     */
    public static final String DATA_FETCHING_STARTED = "DATA_FETCHING_API_CALL_STARTED";
    public static final String DATA_FETCHING_COMPLETED = "DATA_FETCHING_COMPLETED";
    public static final String DATA_FETCHING_COMPLETED_FOR_NON_SCROLLABLE = "DATA_FETCHING_COMPLETED_FOR_NON_SCROLLABLE";

    /**
     * These are separate values from DATA_FETCHING_STARTED, so code matching one of them does not
     * match the others.
     */
    public static final String LEFT_DATA_FETCHING_STARTED = "LEFT_DATA_FETCHING_STARTED";
    public static final String RIGHT_DATA_FETCHING_STARTED = "RIGHT_DATA_FETCHING_STARTED";

    public static final String DATA_FETCHING_COMPLETED_SUCCESSFULLY = "DATA_FETCHING_COMPLETED_SUCCESSFULLY";

    /**
     * The PROCESS_ and ACTION_ constants are separate strings; code matching a start value does
     * not match the matching finish value.
     */
    public static final String PROCESS_STARTED = "PROCESS_STARTED";
    public static final String PROCESS_FINISHED = "PROCESS_FINISHED";

    public static final String ACTION_BUTTON_PRESSED = "ACTION_BUTTON_PRESSED";
    public static final String ACTION_IN_PROCESS = "ACTION_IN_PROCESS";
    public static final String ACTION_FINISHED_PROCESS = "ACTION_FINISHED_PROCESS";

    public static final String PET_TYPE_PICKED = "PET_TYPE_PICKED";
    public static final String FROM_CAMERA_PRESSED = "FROM_CAMERA_PRESSED";
    public static final String FROM_GALLERY_PRESSED = "FROM_GALLERY_PRESSED";
    public static final String REMOVE_IMAGE_PRESSED = "REMOVE_IMAGE_PRESSED";
    public static final String CAMERA_PERMISSION_GRANTED = "CAMERA_PERMISSION_GRANTED";
    public static final String FILES_PERMISSION_GRANTED = "FILES_PERMISSION_GRANTED";
    public static final String IMAGE_CAPTURED_OR_SELECTED = "IMAGE_CAPTURED_OR_SELECTED";
    public static final String BREED_PICKED = "BREED_PICKED";
    public static final String GENDER_PICKED = "GENDER_PICKED";
    public static final String STRING_PICKED = "STRING_PICKED";
    public static final String TIME_PICKED = "TIME_PICKED";
    public static final String MORE_INFO_PRESSED = "MORE_INFO_PRESSED";

    public static final String WHAT_IT_MEANS_PRESSED = "WHAT_IT_MEANS_PRESSED";
    public static final String MORE_INFO_SHEET_SELECTED = "MORE_INFO_SHEET_SELECTED";
    public static final String SETTINGS_PRESSED = "SETTINGS_PRESSED";

    public static final String CHART_CHANGED = "CHART_CHANGED";


    /**
     * These three values also equal their names, like every other constant except the three noted
     * above.
     */
    public static final String EVENT = "EVENT";
    public static final String EVENT_CATEGORY = "EVENT_CATEGORY";
    public static final String LINK = "LINK";
}
