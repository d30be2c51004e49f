/*
 * Checks that the app shows the forced-update screen when it comes back to the foreground and
 * remote config asks for a newer version than the installed one. The test boots, signs in and
 * empties the queue of started activities, so the only launch left to find is the one the
 * foreground return causes. It then sets the minimum version default and sends the process
 * lifecycle a stop followed by a start. Finally it waits for a launch and checks that it is the
 * update screen with its button visible.
 */
package com.cyvilio.petowner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** In a class of its own: the forced-update flag and the process lifecycle outlive a test. */
@RunWith(RobolectricTestRunner.class)
public class MainForegroundTest {

    @Test
    public void returningToTheForegroundOpensTheForcedUpdateWhenTheAppIsTooOld() throws Exception {
        Phone.boot();
        MainScreenTest.signIn();
        MainScreenTest.forgetStartedScreens();
        // Only the default is set. The test expects the main screen to read this key, with major 4
        // and minor 3, and to judge the app too old.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("min_required_android_app_version_prod", "{\"major\":4,\"minor\":3}"));

        // the app goes to the background and comes back, as ProcessLifecycleOwner reports it
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // LifecycleRegistry ignores an event that leaves the state unchanged, so ON_START alone on
        // an already started process would notify no observer; the ON_STOP first makes the
        // ON_START a real transition.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // The launch happens only after the looper has run, so the test drains it until an intent
        // shows up in the queue.
        Phone.idleUntil(() -> MainScreenTest.nextScreen() != null);

        Activity update = Phone.next();
        assertEquals(ForceUpdateActivity.class, update.getClass());
        assertTrue(update.findViewById(R.id.updateButton).isShown());
    }
}
