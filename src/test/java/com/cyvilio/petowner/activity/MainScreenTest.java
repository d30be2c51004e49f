/*
 * Drives the signed-in main screen end to end: the dashboard's seeded content, drawer navigation,
 * the gallery and events buttons, logout, recreation after a notification, and push token
 * registration. Every test starts with Phone.boot and signs in the seeded demo owner through the
 * login screen. Activity launches are never run for real. They collect in Robolectric's queue of
 * started intents. nextScreen peeks at that queue without removing anything, and
 * forgetStartedScreens empties it, so a check sees only the launches made after the last clear.
 * signIn, nextScreen and forgetStartedScreens are static because other test classes reuse them.
 */
package com.cyvilio.petowner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.alert.GcmNotificationModel;
import com.cyvilio.petowner.fragment.AboutFragment;
import com.cyvilio.petowner.fragment.AccountSettingsFragment;
import com.cyvilio.petowner.fragment.AlertsFragment;
import com.cyvilio.petowner.fragment.DashboardFragment;
import com.cyvilio.petowner.fragment.EventsFragment;
import com.cyvilio.petowner.fragment.GoalsFragment;
import com.cyvilio.petowner.fragment.InsightsFragment;
import com.cyvilio.petowner.fragment.PetSettingsFragment;
import com.cyvilio.petowner.fragment.RemindersFragment;
import com.cyvilio.petowner.fragment.ReportsFragment;
import com.cyvilio.petowner.fragment.SupportFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.util.UserDefaults;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Logs the seeded owner in from the launcher (after Phone.boot) and returns the main screen. */
    public static MainActivity signIn() {
        return (MainActivity) Phone.logIn(Phone.launch(), "demo@example.com", "Demo1234");
    }

    /**
     * Peeking leaves the intent in the queue, so calling this twice returns the same intent until
     * the queue is cleared or consumed.
     */
    public static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /**
     * Call this before the action under test, or an earlier launch such as the one made at login
     * would be read as its result.
     */
    public static void forgetStartedScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void dashboardShowsTheSeededDayOfTheFirstPet() throws Exception {
        Phone.boot();
        MainActivity main = signIn();

        // Right after login the container must hold the dashboard, before any navigation.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
        List<String> texts = Phone.visibleTexts(main);
        // These are exact matches against whole TextView texts, so a label with any extra text
        // around it fails here.
        for (String seeded : new String[] {"Rex", "82%", "Today", "Rex's vital signs", "Rex was very active today"}) {
            assertTrue(seeded + " in " + texts, texts.contains(seeded));
        }
        // Event rows carry the title plus a second line in one TextView, so only the prefix up to
        // the line break is matched.
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("Vet appointment\n")));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("Anti-flea\n")));
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // The drawer header shows the pet name followed by " - " and more text, so only that
        // prefix is checked.
        assertTrue(((TextView) drawer.getHeaderView(0).findViewById(R.id.petName)).getText().toString().startsWith("Rex - "));
    }

    @Test
    public void drawerOpensEachScreenAndTheToolbarAndEventsButtonsOpenTheirs() throws Exception {
        Phone.boot();
        MainActivity main = signIn();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // Each row holds a menu item id, the fragment class expected in the container and the
        // expected toolbar title. The dashboard comes last with an empty title, which also puts
        // the screen back where it started before the button checks that follow.
        Object[][] items = {{R.id.menu_reports, ReportsFragment.class, "Reports"}, {R.id.menu_alerts, AlertsFragment.class, "Alerts"},
                {R.id.menu_insights, InsightsFragment.class, "Insights"}, {R.id.menu_reminders, RemindersFragment.class, "Reminders"},
                {R.id.menu_goals, GoalsFragment.class, "Goals"}, {R.id.menu_events, EventsFragment.class, "Events"},
                {R.id.menu_pet_settings, PetSettingsFragment.class, "Pet settings"}, {R.id.menu_account_settings, AccountSettingsFragment.class, "Account settings"},
                {R.id.menu_support, SupportFragment.class, "Support"}, {R.id.menu_about, AboutFragment.class, "About"},
                {R.id.menu_dashboard, DashboardFragment.class, ""}};
        for (Object[] item : items) {
            // The listener is called directly with the menu item instead of tapping a drawer row,
            // so the drawer never has to be opened.
            main.onNavigationItemSelected(drawer.getMenu().findItem((int) item[0]));
            // Fragment transactions are committed on the main looper, so the container would still
            // hold the previous fragment without this idle.
            Phone.idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(item[1], shown.getClass());
            assertEquals(item[2], main.getSupportActionBar().getTitle());
            // isShown is true only when the fragment's view and all its ancestors are visible and
            // attached, not merely when it has been added.
            assertTrue(shown.getView().isShown());
        }

        forgetStartedScreens();
        main.findViewById(R.id.galleryButton).performClick();
        assertEquals(GalleryActivity.class.getName(), nextScreen().getComponent().getClassName());

        ViewGroup eventsMenu = main.findViewById(R.id.eventsMenu);
        int buttons = 0;
        // Only FloatingActionButton children are counted. Other views inside eventsMenu do not
        // count.
        for (int i = 0; i < eventsMenu.getChildCount(); i++) {
            buttons += eventsMenu.getChildAt(i) instanceof FloatingActionButton ? 1 : 0;
        }
        // the smart list's events, reminder, custom event, and the menu's own button
        assertEquals(DataManager.getInstance().getSelectedPet().getSmartList().size() + 3, buttons);
        forgetStartedScreens();
        // The first child is the first smart-list event, so the launch must carry index 0 and not
        // the -1 default read when the extra is missing.
        eventsMenu.getChildAt(0).performClick();
        assertEquals(0, nextScreen().getIntExtra("SMART_EVENT_INDEX", -1));
        assertEquals(EventActivity.class, Phone.next().getClass());
    }

    @Test
    public void logoutAfterConfirmationReturnsToLogin() throws Exception {
        Phone.boot();
        MainActivity main = signIn();
        NavigationView drawer = main.findViewById(R.id.navigation_view);

        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.menu_logout));
        // The confirmation dialog is the latest one shown, and its positive button confirms the
        // logout.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The launch comes after the logout work has run, so the test drains the looper until an
        // intent is queued.
        Phone.idleUntil(() -> nextScreen() != null);
        // the login screen clears the task, so back cannot return to the logged-out main screen
        assertTrue((nextScreen().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        Activity login = Phone.next();
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(login.findViewById(R.id.login_button).isShown());
        // Logging out also clears the user held by DataManager, not just the screen.
        assertNull(DataManager.getInstance().getUser());
    }

    @Test
    public void aRecreatedMainScreenKeepsItsScreenAndOpensANotificationOnlyOnce() throws Exception {
        Phone.boot();
        signIn();
        // This notification model for pet 7 is attached to a fresh MainActivity intent as if the
        // user had tapped the notification.
        GcmNotificationModel alert = new GcmNotificationModel();
        alert.setPetId(7);
        alert.setMessageType("alert");
        alert.setMessageKey("elevated pulse");
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("GCM_NOTIFICATION_MODEL", alert);
        forgetStartedScreens();
        // This builds a second main screen under a controller so it can be recreated later. setup
        // carries it through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tapped).setup();
        Phone.idleUntil(() -> nextScreen() != null);
        // The notification opens the single alert-threshold screen as soon as the main screen
        // starts.
        assertEquals(AlertThresholdSingleActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The queue is cleared so the final assertion shows that recreation does not open the
        // notification a second time.
        forgetStartedScreens();
        ((DrawerLayout) controller.get().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        Phone.idle();
        // The drawer must already be open and laid out for tapText to find the "Reports" row.
        PetAddTest.tapText(controller.get().findViewById(R.id.navigation_view), "Reports");
        // a logout the user cancels
        RecyclerView drawerRows = (RecyclerView) ((ViewGroup) controller.get().findViewById(R.id.navigation_view)).getChildAt(0);
        // A RecyclerView binds only the rows that are on screen, so the list scrolls to the end to
        // make the "Log out" row exist before it is searched.
        drawerRows.scrollToPosition(drawerRows.getAdapter().getItemCount() - 1);
        Phone.idle();
        PetAddTest.tapText(controller.get().findViewById(R.id.navigation_view), "Log out");
        Phone.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The reset clears the cancelled dialog, so the null check after recreation catches only a
        // dialog reopened by the new instance.
        ShadowDialog.reset();

        // a rotation
        MainActivity main = controller.recreate().get();
        Phone.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ReportsFragment);
        assertEquals("Reports", main.getSupportActionBar().getTitle());
        // The new instance shows the Reports screen's actionButton, as the screen selected before
        // the rotation did.
        assertTrue(main.findViewById(R.id.actionButton).isShown());
        assertNull(ShadowDialog.getLatestDialog());
        // An empty queue means the notification extra in the original intent was not handled again
        // on recreation.
        assertNull(nextScreen());
    }

    @Test
    public void pushRegistrationSendsTheInstanceIdTokenAtStart() throws Exception {
        Phone.boot();
        MainActivity main = signIn();
        // The token is stored asynchronously, so the test waits until the stored value is no
        // longer empty. getString must return non-null here or isEmpty throws.
        Phone.idleUntil(() -> !UserDefaults.getInstance().getString(main, "device_id").isEmpty());

        // The stored device_id must equal the current instance-id token, not some other
        // identifier.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, UserDefaults.getInstance().getString(main, "device_id"));
    }
}
