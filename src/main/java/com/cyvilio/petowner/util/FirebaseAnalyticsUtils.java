/*
 * Sends user identity, user properties and app events to Firebase Analytics through one shared
 * instance. updateUser copies the current DataManager user into the analytics profile. logEvent
 * maps login, registration and logout events to extra standard events before logging the event's
 * own display name.
 */
package com.cyvilio.petowner.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.manager.DataManager;

public class FirebaseAnalyticsUtils {

    /**
     * Created eagerly when the class loads, so PPApplication's context must already be available
     * by then.
     */
    private static final FirebaseAnalyticsUtils instance = new FirebaseAnalyticsUtils();
    private final FirebaseAnalytics firebaseAnalytics;

    FirebaseAnalyticsUtils() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(PPApplication.getContext());
    }

    public static FirebaseAnalyticsUtils getInstance() {
        return instance;
    }

    public void updateUser() {
        User user = DataManager.getInstance().getUser();
        if (user != null) {
            // Stored as the string "true" or "false", since user properties are strings.
            String outpatient = Boolean.toString(user.getUserType() == User.UserType.outPatient);
            firebaseAnalytics.setUserId(String.valueOf(user.getId()));
            firebaseAnalytics.setUserProperty("Full name", user.getFullName());
            firebaseAnalytics.setUserProperty("USER_ID", String.valueOf(user.getId()));
            firebaseAnalytics.setUserProperty("user_email", user.getEmail());
            firebaseAnalytics.setUserProperty("user_outpatient", outpatient);
            firebaseAnalytics.setUserProperty("user_role", user.getUserType().getUserTypeName());
        }
    }

    public void logSensorTypeSelected(String type, boolean onDashboard) {
        Bundle params = new Bundle();
        params.putString("sensor_type", type);
        String event;
        // Both branches send the same sensor_type parameter; the event name tells a dashboard
        // selection apart from a change on the chart details screen.
        if (onDashboard) {
            event = FBAnalyticsEvent.dashboardGraphSelected.getDisplayName();
        } else {
            event = FBAnalyticsEvent.chartDetailsGraphChanged.getDisplayName();
        }
        firebaseAnalytics.logEvent(event, params);
    }

    public void logoutUser() {
        // Only the user ID is cleared; properties set by updateUser stay in place.
        firebaseAnalytics.setUserId(null);
    }

    public void logEvent(FBAnalyticsEvent event) {
        switch (event) {
            // A successful login logs only the "login" event and returns, so userLoggedIn's own
            // display name is never logged; every other case, listed or not, reaches the logEvent
            // call below with no parameters.
            case userLoggedIn:
                loginEvent(true);
                return;
            case userRegistered:
                signUpEvent(true);
                break;
            case registrationFailed:
                signUpEvent(false);
                break;
            case loginFailed:
                loginEvent(false);
                break;
            case menuLogoutSelected:
                logoutUser();
                break;
        }
        firebaseAnalytics.logEvent(event.getDisplayName(), null);
    }

    private void loginEvent(Boolean success) {
        Bundle params = new Bundle();
        params.putString("value", success.toString());
        firebaseAnalytics.logEvent("login", params);
    }

    private void signUpEvent(Boolean success) {
        Bundle params = new Bundle();
        params.putString("value", success.toString());
        firebaseAnalytics.logEvent("sign_up", params);
    }

}
