/*
 * Logs in three times, each after a fresh boot: with 4.2 required the app reaches MainActivity,
 * with 4.3 it stops on ForceUpdateActivity, whose button opens the store page, and with 4.3
 * required and 4.3.0 installed it reaches MainActivity again.
 */
package com.cyvilio.petowner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Its own class: Remote Config and the app's update flag outlive a test. */
@RunWith(RobolectricTestRunner.class)
public class AuthForceUpdateTest {

    private static void requireVersion(int major, int minor) {
        // Only Remote Config defaults are set, holding the version as JSON; e.g. (4, 3) becomes
        // {"major":4,"minor":3}.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("min_required_android_app_version_prod", "{\"major\":" + major + ",\"minor\":" + minor + "}"));
    }

    @Test
    public void loginEndsOnTheUpdateScreenOnlyWhenRemoteConfigRequiresANewerVersion() throws Exception {
        Phone.boot();
        requireVersion(4, 2);
        assertEquals(MainActivity.class, AuthLoginTest.login(Phone.launch(), "demo@example.com", "Demo1234").getClass());

        // A new boot drops the user the first login left, so this run logs in from scratch.
        Phone.boot();
        requireVersion(4, 3);
        Activity update = AuthLoginTest.login(Phone.launch(), "demo@example.com", "Demo1234");
        assertEquals(ForceUpdateActivity.class, update.getClass());
        assertTrue(Phone.visibleTexts(update).contains("A newer version of the app is required. Please update it to go on."));
        AuthLoginTest.tap(update, R.id.updateButton);
        // The button's store intent is the next started activity, taken here without building a
        // screen for it.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.cyvilio.petowner"));

        // Once the app installed is 4.3.0, the same requirement is met.
        Phone.boot();
        // getInternalMutablePackageInfo edits the package record itself, so later package-info
        // lookups report versionName 4.3.0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.cyvilio.petowner").versionName = "4.3.0";
        requireVersion(4, 3);
        assertEquals(MainActivity.class, AuthLoginTest.login(Phone.launch(), "demo@example.com", "Demo1234").getClass());
    }
}
