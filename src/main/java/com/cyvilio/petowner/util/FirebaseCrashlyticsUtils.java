/*
 * Copies the current user's ID, name and email into Crashlytics reports, or blanks them on
 * removal.
 */
package com.cyvilio.petowner.util;

import com.crashlytics.android.Crashlytics;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.manager.DataManager;

public class FirebaseCrashlyticsUtils {

    public static void updateUser() {
        // Requires DataManager to already hold a user when called.
        User user = DataManager.getInstance().getUser();
        Crashlytics.setUserIdentifier(String.valueOf(user.getId()));
        Crashlytics.setUserName(user.getFullName());
        Crashlytics.setUserEmail(user.getEmail());
    }

    public static void removeUser() {
        Crashlytics.setUserIdentifier("");
        Crashlytics.setUserName("");
        Crashlytics.setUserEmail("");
    }

}
