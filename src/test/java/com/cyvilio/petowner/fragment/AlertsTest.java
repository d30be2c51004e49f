/*
 * Robolectric tests that drive the alerts list, the alert threshold screens and drawer navigation
 * through the app's real activities, against the backend that Phone.boot prepares. The static
 * helpers form a small driving kit that GoalsTest and InsightsTest import too. Most helpers idle
 * the main looper after acting, so the next helper sees settled views, dialogs and started
 * activities. The tests chain them in a fixed order: log in, open a drawer tab, wait for its list
 * to fill, act on a row or dialog, and often log in again to read back what the server kept. login
 * must come first in every test, since it is the only helper that calls Phone.boot.
 */
package com.cyvilio.petowner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.AlertThresholdSingleActivity;
import com.cyvilio.petowner.activity.AlertThresholdTypeActivity;
import com.cyvilio.petowner.activity.MainActivity;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import server.BackendServer;

/**
 * The qualifiers fix a 360 by 640 dp xhdpi screen, so layouts and the set of rows RecyclerView
 * lays out stay the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlertsTest {

    /** Seeds the stand-in and logs the demo user in; returns the dashboard. */
    static MainActivity login() throws Exception {
        Phone.boot();
        return signIn();
    }

    /** Logs in again against the stand-in as it is now, as a new session would. */
    static MainActivity relogin() throws Exception {
        // Unlike login this skips Phone.boot, so whatever a test changed on the server earlier is
        // what the new session loads.
        Phone.forgetUser();
        return signIn();
    }

    private static MainActivity signIn() {
        // The cast throws ClassCastException if logging in does not land on MainActivity, which
        // makes a failed login fail the test at once.
        return (MainActivity) Phone.logIn(Phone.launch(), "demo@example.com", "Demo1234");
    }

    static Fragment drawer(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // Calls the activity's navigation handler directly instead of opening the drawer, then
        // idles so the fragment transaction commits before the container is read.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        Phone.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static RecyclerView list(Fragment f, int count) {
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        // Waits both for the adapter count and for the last position's view holder to be bound;
        // checking the count alone could let row() get a null holder for rows that are not yet
        // laid out.
        Phone.idleUntil(() -> list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    static View row(RecyclerView list, int position) {
        Phone.idle();
        // Throws NullPointerException if the position is not laid out, which is why callers go
        // through list() first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // Returns the most recently shown dialog; the cast only works while that dialog is an
        // androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling after the click lets the button's follow-up, such as a network answer or a
        // started activity, run before the caller checks anything.
        Phone.idle();
    }

    /** Swipes a row left or right as ItemTouchHelper reports it, then answers the dialog. */
    static void swipe(RecyclerView list, int position, int direction) throws Exception {
        // ItemTouchHelper offers no public way to fire a swipe, so its private callback field is
        // read by reflection and onSwiped is called directly, with no gesture or animation.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper helper = null;
        // ItemTouchHelper attaches itself to the list as an item decoration, so the loop finds it
        // there; if there is none, helper stays null and the f.get call below throws.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        ((ItemTouchHelper.Callback) f.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), direction);
        Phone.idle();
        // Every swipe is confirmed with the positive button, so this helper only fits rows whose
        // swipe asks for confirmation in a dialog.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static Activity started() {
        // Waits until some activity start has been recorded, then hands over to Phone.next for the
        // activity object the test drives.
        Phone.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Phone.next();
    }

    static void waitCheckMark() {
        // Moves the main looper's clock 3 seconds ahead, so delayed work posted after a save, such
        // as closing the screen, has run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void browseAndReadASeededAlertThenOpenItsThreshold() throws Exception {
        MainActivity main = login();
        // The seed gives the demo user 4 alerts; position 2 is the low activity alert.
        RecyclerView alerts = list(drawer(main, R.id.menu_alerts), 4);

        View low = row(alerts, 2);
        assertEquals("Low activity", text(low, R.id.alertTitle));
        assertEquals("Activity is 40% below usual over 48 hours", text(low, R.id.message));
        // Tapping the card opens a dialog with the full message, and its negative button leads on
        // to that alert's threshold screen.
        low.findViewById(R.id.alertItemCard).performClick();
        assertEquals("Activity is 40% below usual over 48 hours", text(dialog().getWindow().getDecorView(), android.R.id.message));
        press(DialogInterface.BUTTON_NEGATIVE);

        Activity threshold = started();
        assertEquals(AlertThresholdSingleActivity.class, threshold.getClass());
        assertEquals("Low activity", text(threshold.getWindow().getDecorView(), R.id.titleTextView));
        // The threshold field shows 40, the same percentage that the alert's message quotes.
        assertEquals("40", text(threshold.getWindow().getDecorView(), R.id.firstEditText));
    }

    @Test
    public void changeAThresholdFromItsAlertAndReadItBack() throws Exception {
        MainActivity main = login();
        RecyclerView alerts = list(drawer(main, R.id.menu_alerts), 4);
        row(alerts, 0).findViewById(R.id.settingsButton).performClick();
        Activity pulse = started();
        EditText value = pulse.findViewById(R.id.firstEditText);
        // Both 260 and 45 are refused with the range message, and each dialog is dismissed before
        // the next try, so 150 below lies inside the accepted range.
        for (String outOfLimits : new String[] {"260", "45"}) {
            value.setText(outOfLimits);
            pulse.findViewById(R.id.saveButton).performClick();
            assertEquals("The value is out of range", text(dialog().getWindow().getDecorView(), android.R.id.message));
            press(DialogInterface.BUTTON_POSITIVE);
        }
        value.setText("150");
        pulse.findViewById(R.id.saveButton).performClick();
        Phone.idle();
        // After a valid save the screen closes itself once the delayed work has run, so
        // isFinishing becomes true.
        waitCheckMark();
        assertTrue(pulse.isFinishing());

        // Fever (row 1) has no editable value, only its on/off.
        for (int toggled : new int[] {3, 1}) {
            row(alerts, toggled).findViewById(R.id.settingsButton).performClick();
            Switch on = started().findViewById(R.id.notificationsSwitch);
            on.setPressed(true);
            on.performClick();
            Phone.idle();
            waitCheckMark();
        }

        // Reading the values back after relogin shows they came from the server and not only from
        // the closed screens.
        main = relogin();
        alerts = list(drawer(main, R.id.menu_alerts), 4);
        row(alerts, 0).findViewById(R.id.settingsButton).performClick();
        assertEquals("150", ((EditText) started().findViewById(R.id.firstEditText)).getText().toString());
        row(alerts, 3).findViewById(R.id.settingsButton).performClick();
        assertFalse(((Switch) started().findViewById(R.id.notificationsSwitch)).isChecked());
        row(alerts, 1).findViewById(R.id.settingsButton).performClick();
        Activity fever = started();
        // For fever the value field is not shown at all; only the notifications switch is checked.
        assertFalse(fever.findViewById(R.id.firstEditText).isShown());
        assertFalse(((Switch) fever.findViewById(R.id.notificationsSwitch)).isChecked());
    }

    @Test
    public void resetAFamilyFromTheVitalsMoreInfoSheet() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.hrvButton).performClick();
        FragmentActivity vitals = (FragmentActivity) started();
        // The more-info button is a floating menu, a ViewGroup whose FloatingActionButton children
        // are the entries, so every such child is clicked.
        ViewGroup menu = vitals.findViewById(R.id.moreInfoButton);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton) {
                menu.getChildAt(i).performClick();
            }
        }
        Phone.idle();
        List<Fragment> shown = vitals.getSupportFragmentManager().getFragments();
        ((DialogFragment) shown.get(shown.size() - 1)).getDialog().findViewById(R.id.settings).performClick();
        Activity family = started();
        assertEquals(AlertThresholdTypeActivity.class, family.getClass());
        RecyclerView rows = family.findViewById(R.id.alertThresholdsRecyclerView);
        row(rows, 1).findViewById(R.id.itemButton).performClick();
        Activity decrease = started();
        assertEquals("Alert when the HRV average drops by more than 30 percent, or a daily value is below 10.",
                text(decrease.getWindow().getDecorView(), R.id.descriptionTextView));

        // The family screen's switch turns every alert in the HRV family off at once, which the
        // row labels below confirm.
        Switch all = family.findViewById(R.id.notificationsSwitch);
        all.setPressed(true);
        all.performClick();
        Phone.idle();
        // visibleTexts lists what is on screen in order; each alert name is followed by its On or
        // Off state.
        assertEquals("[Back, HRV, Reset, HRV, HRV triangular index decrease, Off, HRV decrease, Off, Low HRV, Off]", Phone.visibleTexts(family).toString());

        family.findViewById(R.id.resetButton).performClick();
        // Confirming the reset dialog turns all three family alerts back on.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Back, HRV, Reset, HRV, HRV triangular index decrease, On, HRV decrease, On, Low HRV, On]", Phone.visibleTexts(family).toString());
    }

    @Test
    public void aSaveTheServerRefusesLeavesTheNotificationSwitchAsItWas() throws Exception {
        MainActivity main = login();
        RecyclerView alerts = list(drawer(main, R.id.menu_alerts), 4);
        row(alerts, 0).findViewById(R.id.settingsButton).performClick();
        Activity pulse = started();
        Switch on = pulse.findViewById(R.id.notificationsSwitch);
        assertTrue(on.isChecked());
        ((EditText) pulse.findViewById(R.id.firstEditText)).setText("150");
        // Dropping the server's state ends the session, so the save below must fail.
        BackendServer.reset(); // the session has ended on the server
        pulse.findViewById(R.id.saveButton).performClick();
        // The progress bar hiding marks that the failed save has finished; after that the switch
        // must still be checked.
        Phone.idleUntil(() -> pulse.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertTrue(on.isChecked());
    }

    @Test
    public void archiveAndRemoveAlertsBySwipe() throws Exception {
        MainActivity main = login();
        Fragment f = drawer(main, R.id.menu_alerts);
        RecyclerView alerts = list(f, 4);
        // A right swipe and then a left swipe each take away row 0, so the count drops from 4 to 3
        // to 2.
        swipe(alerts, 0, ItemTouchHelper.RIGHT);
        Phone.idleUntil(() -> alerts.getAdapter().getItemCount() == 3);
        swipe(alerts, 0, ItemTouchHelper.LEFT);
        Phone.idleUntil(() -> alerts.getAdapter().getItemCount() == 2);

        main = relogin();
        RecyclerView again = list(drawer(main, R.id.menu_alerts), 2);
        // After relogin only 2 alerts come back, with the low activity alert first, so both swipes
        // were stored on the server.
        assertEquals("Low activity", text(row(again, 0), R.id.alertTitle));
    }

    @Test
    public void leavingATabBeforeItsFirstPageFailsKeepsTheAppRunning() throws Exception {
        MainActivity main = login();
        // The server forgets the session, so each tab's first page fails.
        BackendServer.reset();
        // Seeding again restores the data but not the session, so each tab's first page request
        // fails.
        BackendServer.seedResource("/server/data/demo-seed.json");
        NavigationView nav = main.findViewById(R.id.navigation_view);
        for (int tab : new int[] {R.id.menu_alerts, R.id.menu_events, R.id.menu_insights}) {
            main.onNavigationItemSelected(nav.getMenu().findItem(tab));
            // Executing the pending transactions at once creates the tab's view without running
            // the looper, so its first page has not answered yet when the spinner is read.
            main.getSupportFragmentManager().executePendingTransactions();
            View loading = main.findViewById(R.id.recyclerViewProgress);
            main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_dashboard));
            main.getSupportFragmentManager().executePendingTransactions();
            // The test leaves the tab before its request fails, then waits for that tab's spinner
            // to hide; the dashboard pager still being shown at the end means the app kept
            // running.
            Phone.idleUntil(() -> loading.getVisibility() == View.GONE);
        }
        assertTrue(main.findViewById(R.id.petPictureViewPager).isShown());
    }
}
