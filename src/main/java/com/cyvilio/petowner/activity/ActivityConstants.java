/*
 * Holds string keys for intent extras and saved-state bundles; the alert screens use the threshold
 * id and type keys to pass values between them.
 */
package com.cyvilio.petowner.activity;

public class ActivityConstants {

    public static final String IS_SIGNING_UP = "IS_SIGNING_UP";

    public static final String IMAGE = "IMAGE";

    public static final String PET_WIZARD_MODE = "PET_WIZARD_MODE";

    public static final String ALERT_THRESHOLD_TYPE = "ALERT_THRESHOLD_TYPE";

    public static final String ALERT_THRESHOLD_ID = "ALERT_THRESHOLD_ID";

    public static final String GCM_NOTIFICATION_MODEL = "GCM_NOTIFICATION_MODEL";

}
