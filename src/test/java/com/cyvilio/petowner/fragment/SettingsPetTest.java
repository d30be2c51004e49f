/*
 * Checks the pet settings, About and Support screens through the drawer. Every pet settings row is
 * clicked, and the screen it opens must show a known value from the demo data. The pulse alert
 * switch is then turned off, and the row statuses are reread. About is checked in two states, with
 * the version shown and hidden, by setting a Remote Config default before login. The Support tests
 * send a request, follow its success dialog, and check that an answer arriving after the user has
 * left the screen starts nothing.
 */
package com.cyvilio.petowner.fragment;

import static com.cyvilio.petowner.fragment.SettingsAccountTest.login;
import static com.cyvilio.petowner.fragment.SettingsAccountTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPetTest {

    private static Intent started() {
        // Removes and returns the oldest queued start intent, or null when none is queued, which
        // the last test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void petSettingsRowsOpenTheirScreensAndShowEachAlertFamily() throws Exception {
        Phone.boot();
        MainActivity main = login("Demo1234");
        open(main, R.id.menu_pet_settings);
        // Each row pairs a button id with a text its screen must show. The pulse row must stay
        // last, because its screen is used after the loop.
        Object[][] rows = {{R.id.petInfoButton, "Beagle"}, {R.id.vetInfoButton, "Dr. Ada Park"}, {R.id.collarConfigurationButton, "A1B2C3"},
                {R.id.feverIndicationButton, "Alert when the fever indication is above 103.5."}, {R.id.respirationButton, "High respiration"},
                {R.id.hrvButton, "Low HRV"}, {R.id.activityButton, "Low activity"}, {R.id.pulseButton, "High pulse"}};
        Activity screen = null;
        for (Object[] row : rows) {
            main.findViewById((int) row[0]).performClick();
            screen = Phone.next();
            // The screen's class name is the assertion message, so a failure names the screen.
            assertTrue(screen.getClass().getSimpleName(), Phone.visibleTexts(screen).contains(row[1]));
        }
        // After the loop, screen is the pulse alert screen opened by the last row.
        Switch pulseAlerts = screen.findViewById(R.id.notificationsSwitch);
        pulseAlerts.setPressed(true);
        pulseAlerts.performClick();
        Phone.idle();
        // Reopening pet settings rebuilds the status rows from the saved alert settings.
        open(main, R.id.menu_pet_settings);
        int[] statuses = {R.id.feverIndicationStatusTextView, R.id.respirationStatusTextView, R.id.hrvStatusTextView, R.id.activityStatusTextView, R.id.pulseStatusTextView};
        for (int status : statuses) {
            // Only the pulse alert is expected off; the other four families stay on.
            assertEquals(status == R.id.pulseStatusTextView ? "Off" : "On", ((TextView) main.findViewById(status)).getText().toString());
        }

        main.findViewById(R.id.alertNote).performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = note.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        // The note's message is a Spanned text, and its first clickable span must cover exactly
        // the words "contact support".
        ClickableSpan[] link = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("contact support", text.subSequence(text.getSpanStart(link[0]), text.getSpanEnd(link[0])).toString());
        // The span's onClick is called directly rather than by touching the text.
        link[0].onClick(message);
        Phone.idle();
        // Following the link swaps the main screen's content to SupportFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SupportFragment);
    }

    @Test
    public void aboutShowsTheVersionAsRemoteConfigSaysAndOpensTheLinks() throws Exception {
        Phone.boot();
        // The default is set before login, so the About screen built later reads it.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("show_version_number_prod", true));
        MainActivity main = login("Demo1234");
        open(main, R.id.menu_about);
        assertTrue(Phone.visibleTexts(main).contains("Version 4.2.1"));
        int[] links = {R.id.website, R.id.shop, R.id.blog, R.id.facebook, R.id.instagram, R.id.twitter, R.id.eula};
        List<String> opened = new ArrayList<>();
        for (int link : links) {
            main.findViewById(link).performClick();
            // Each link click queues one ACTION_VIEW intent, and started consumes it, so the next
            // pass reads only the next link's intent.
            Intent browser = started();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            opened.add(browser.getDataString());
        }
        assertEquals(Arrays.asList("https://www.collarvendor.example", "https://shop.collarvendor.example", "https://blog.collarvendor.example",
                "https://facebook.com/collarvendor", "https://instagram.com/collarvendor", "https://twitter.com/collarvendor",
                "https://collarvendor.example/end-user-license-agreement"), opened);

        // The default is flipped, then the app is booted and logged in again, so About is built
        // anew with the version hidden.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("show_version_number_prod", false));
        Phone.boot();
        main = login("Demo1234");
        open(main, R.id.menu_about);
        assertEquals(View.GONE, main.findViewById(R.id.versionLayout).getVisibility());
    }

    @Test
    public void supportRequestIsSentAndTheKnowledgeBaseOpens() throws Exception {
        Phone.boot();
        MainActivity main = login("Demo1234");
        open(main, R.id.menu_support);
        // Pressing send while the fields are still empty must show a dialog.
        main.findViewById(R.id.actionButton).performClick();
        Phone.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) main.findViewById(R.id.subject)).setText("Collar strap");
        ((EditText) main.findViewById(R.id.content)).setText("The strap clasp broke.");
        ((Spinner) main.findViewById(R.id.typeSpinner)).setSelection(1);
        Phone.idle();
        // Spinner position 1 shows the type label Medical once idle has run the selection.
        assertEquals("Medical", ((TextView) main.findViewById(R.id.type)).getText().toString());
        main.findViewById(R.id.actionButton).performClick();
        // The wait looks for the dialogText view, which the earlier dialog lacks, so it ends only
        // when the reply dialog appears.
        Phone.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogText) != null);
        assertEquals("Success", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString());
        // Advances the main looper clock two seconds, after which the success dialog leads back to
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        main.findViewById(R.id.knowledgeBase).performClick();
        assertEquals("https://collarvendor.example/knowledge-base/", started().getDataString());
    }

    @Test
    public void supportRequestAnsweredAfterTheUserLeftTheScreenShowsNothing() throws Exception {
        Phone.boot();
        MainActivity main = login("Demo1234");
        open(main, R.id.menu_support);
        ((EditText) main.findViewById(R.id.subject)).setText("Collar strap");
        ((EditText) main.findViewById(R.id.content)).setText("The strap clasp broke.");
        // Start intents queued earlier are dropped, so the final check sees only what follows the
        // send.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.actionButton).performClick();
        // the user opens About before the answer arrives
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_about));
        // Runs the swap to About at once, before the answer to the send is handled.
        main.getSupportFragmentManager().executePendingTransactions();
        Phone.idle();
        // The same two seconds that led back to the main screen in the previous test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AboutFragment);
        assertEquals(null, started()); // no success dialog leads back to the main screen
    }
}
