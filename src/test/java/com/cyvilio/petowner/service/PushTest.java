/*
 * Feeds push messages into GcmIntentService by starting it with an intent extra, then fires the
 * shown notification's content intent and follows the screens it opens. Alert keys lead to the
 * alert threshold screen and insight ids to the insight detail. With no session the tap first goes
 * through login; with one it passes through MainActivity. A bare token extra is stored as the
 * device id.
 */
package com.cyvilio.petowner.service;

import static com.cyvilio.petowner.fragment.SettingsAccountTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.activity.AlertThresholdSingleActivity;
import com.cyvilio.petowner.activity.InsightDetailActivity;
import com.cyvilio.petowner.activity.LoginActivity;
import com.cyvilio.petowner.activity.MainActivity;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.util.UserDefaults;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The value's type picks the extra: a String for a token, a RemoteMessage for a message. The
     * service is created and given one start command with flags 0 and start id 1, then the main
     * looper is idled.
     */
    private static void deliver(String extra, Object value) {
        Intent intent = new Intent(app(), GcmIntentService.class);
        if (value instanceof String) {
            intent.putExtra(extra, (String) value);
        } else {
            intent.putExtra(extra, (RemoteMessage) value);
        }
        Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
        Phone.idle();
    }

    /** Delivers a push as the phone's push service would, taps its notification and returns the screen that opens. */
    private static Activity tap(String type, String key, String text) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("message", text);
        data.put("petid", "7");
        data.put("messageType", type);
        // An insight names its item by insightId, and an alert names its item by messageKey.
        data.put(type.equals("insight") ? "insightId" : "messageKey", key);
        deliver("message", new RemoteMessage(data));
        // The latest push's notification is expected under sNOTIFICATION_ID.
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(GcmIntentService.sNOTIFICATION_ID);
        assertEquals(text, shown.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent acts as the user's tap.
        shown.contentIntent.send();
        return Phone.next();
    }

    private static Activity opened() {
        // Waits for the next screen started without a click, for example by MainActivity after a
        // tap.
        return Phone.awaitNext();
    }

    @Test
    public void tokenRegistersAndATappedMessageOpensWhatItNames() throws Exception {
        Phone.boot();
        // With no one logged in, the tap opens the login screen, and after login the named alert
        // opens.
        Activity screen = tap("alert", "elevated pulse", "Pulse above 140 bpm");
        assertEquals(LoginActivity.class, screen.getClass());
        login(screen, "Demo1234");
        screen = opened();
        assertEquals(AlertThresholdSingleActivity.class, screen.getClass());
        assertTrue(Phone.visibleTexts(screen).contains("High pulse"));

        // The insight id is taken from the selected pet's first dashboard insight, so the push
        // names an existing insight.
        int insightId = DataManager.getInstance().getSelectedPet().getDashboardData().getInsights().get(0).getId();
        String[][] cases = {{"alert", "temperature", "Fever indication"}, {"alert", "activity 48 low", "Low activity"},
                {"alert", "elevated respiration", "High respiration"}, {"insight", String.valueOf(insightId), "Rex was very active today"}};
        for (String[] c : cases) {
            // When logged in, a tap first opens MainActivity, which then opens the named screen.
            screen = tap(c[0], c[1], "A new " + c[0]);
            assertEquals(MainActivity.class, screen.getClass());
            screen = opened();
            // An insight tap starts one more screen before the insight detail.
            if (c[0].equals("insight")) {
                screen = opened();
            }
            assertEquals(c[0].equals("insight") ? InsightDetailActivity.class : AlertThresholdSingleActivity.class, screen.getClass());
            assertTrue(Phone.visibleTexts(screen).contains(c[2]));
        }

        // A token delivered as a String is saved under device_id.
        deliver("token", "token-after-reinstall");
        assertEquals("token-after-reinstall", UserDefaults.getInstance().getString(app(), "device_id"));
    }

    /** With two notifications shown, tapping the older one opens its own message. */
    @Test
    public void theOlderOfTwoNotificationsOpensItsOwnMessage() throws Exception {
        Phone.boot();
        login("Demo1234");
        Map<String, String> data = new HashMap<>();
        data.put("petid", "7");
        data.put("messageType", "alert");
        for (String key : new String[] {"temperature", "elevated respiration"}) {
            data.put("messageKey", key);
            data.put("message", "A new alert: " + key);
            // Each push gets its own copy of the map, because the loop changes the shared map on
            // the next pass.
            deliver("message", new RemoteMessage(new HashMap<>(data)));
        }
        // The older notification is expected one id below sNOTIFICATION_ID. Tapping it must open
        // its own temperature alert, not the newer respiration alert.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(GcmIntentService.sNOTIFICATION_ID - 1).contentIntent.send();
        assertEquals(MainActivity.class, Phone.next().getClass());
        Activity screen = opened();
        assertEquals(AlertThresholdSingleActivity.class, screen.getClass());
        assertTrue(Phone.visibleTexts(screen).contains("Fever indication"));
    }
}
