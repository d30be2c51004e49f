/*
 * Identifies the signed-in user to Intercom and attaches name, email, platform tags, account type
 * and role, or logs the user out of Intercom.
 */
package com.cyvilio.petowner.util;

import com.cyvilio.petowner.dataModels.models.User;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

public class IntercomManager {

    public static void login(User user) {
        // Shadow users are never registered with Intercom.
        if (user.isShadow()) return;

        // The user is registered by ID first so the attribute update below applies to that
        // identified user.
        Registration registration = Registration.create()
                .withUserId(String.valueOf(user.getId()));
        Intercom.client().registerIdentifiedUser(registration);

        UserAttributes userAttributes = new UserAttributes.Builder()
                .withName(user.getFullName())
                .withEmail(user.getEmail())
                .withCustomAttribute("platform_name", "android")
                .withCustomAttribute("platform_application", "pet_owner")
                .withCustomAttribute("platform_version", "4.2.1")
                .withCustomAttribute("TYPE", user.getAccountType().getAccountTypeName())
                .withCustomAttribute("role", user.getUserType().getUserTypeName())
                .build();
        Intercom.client().updateUser(userAttributes);
    }

    public static void logout() {
        Intercom.client().logout();
    }

}
