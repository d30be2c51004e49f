// Stand-in for the Intercom support-chat SDK, which needs its own server: it keeps the user it
// is given and only logs.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static final String TAG = "Intercom";
    private static final Intercom CLIENT = new Intercom();

    public static void initialize(Application application, String apiKey, String appId) {
        Log.d(TAG, "initialized for " + appId);
    }

    public static Intercom client() {
        return CLIENT;
    }

    /**
     * Only logs the id; Intercom registers the user with its server.
     */
    public void registerIdentifiedUser(Registration registration) {
        Log.d(TAG, "user " + registration.getUserId());
    }

    public void updateUser(UserAttributes attributes) {
        Log.d(TAG, "attributes " + attributes.getAttributes());
    }

    public void logout() {
        Log.d(TAG, "logout");
    }
}
