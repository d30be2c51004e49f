// Stand-in for Crashlytics, which reports to the vendor's crash service: it only logs.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user id " + identifier);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "user name " + name);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "user email " + email);
    }

    /**
     * Real Crashlytics records it as a non-fatal issue instead.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }
}
