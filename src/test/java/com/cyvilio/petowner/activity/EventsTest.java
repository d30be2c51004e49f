/*
 * Exercises pet events from MainActivity. Events are logged from the floating menu's buttons or as
 * custom events through picker sheets. They are edited from their row, swiped to archive or remove
 * after a confirm dialog, and paged as the list scrolls. Rows are found by laying the RecyclerView
 * out very tall so every item is bound, which also shows the list's end and asks for the next
 * page. EventsValueChecksTest reuses the static helpers drawer, fab, pick, rows, eventRow and
 * save.
 */
package com.cyvilio.petowner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.DataManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import server.BackendServer;

/** Events: logged from the smart list or as a custom event, edited, archived and removed, browsed. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    static MainActivity login() {
        // Casts the result to MainActivity, so it assumes the demo account's login lands on the
        // dashboard.
        return (MainActivity) Phone.logIn(Phone.launch(), "demo@example.com", "Demo1234");
    }

    static void drawer(MainActivity main, int item) {
        // Calls the activity's navigation listener directly with the menu item, as a tap on that
        // drawer item would.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(item));
        Phone.idle();
        View loading = main.findViewById(R.id.recyclerViewProgress);
        // A screen without recyclerViewProgress counts as loaded. Otherwise the helper waits until
        // the spinner is no longer visible.
        Phone.idleUntil(() -> loading == null || loading.getVisibility() != View.VISIBLE);
    }

    static Activity fab(MainActivity main, String label) {
        FloatingActionMenu menu = main.findViewById(R.id.eventsMenu);
        // Matches children by label and skips anything that is not a FloatingActionButton.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            if (v instanceof FloatingActionButton && label.equals(((FloatingActionButton) v).getLabelText())) {
                v.performClick();
                return Phone.next();
            }
        }
        // Thrown as AssertionError so the test fails with the missing label.
        throw new AssertionError("no button " + label);
    }

    /** Taps the row showing text in the picker sheet on screen. */
    static void pick(FragmentActivity screen, String text) {
        Phone.idle();
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        // The sheet opened last is the last fragment in the list, and its dialog holds the
        // recyclerView.
        RecyclerView list = ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().findViewById(R.id.recyclerView);
        rows(list, row -> ((TextView) row.findViewById(R.id.text)).getText().toString().equals(text)).performClick();
        Phone.idle();
    }

    /** Lays out a list and returns the first row whose view matches. */
    static View rows(RecyclerView list, java.util.function.Predicate<View> match) {
        // Without a layout the list has no size and every findViewHolderForAdapterPosition returns
        // null.
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Unbound positions are skipped. No match ends in AssertionError, which callers catch
            // to show that a row is gone.
            if (holder != null && match.test(holder.itemView)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no such row");
    }

    /** Lays a list out tall enough to bind every row, as scrolling to its end would. */
    static void layout(RecyclerView list) {
        // An exact 1080 by 20000 pixel layout binds every row these tests load at once, up to 32.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** The row of an event, once the page that showing the list's end asks for has come. */
    static View eventRow(Activity screen, String name, String value) {
        layout(screen.findViewById(R.id.recyclerView));
        // Showing the whole list asks for the next page. Waiting for loadingProgress to hide lets
        // that page arrive before rows are searched.
        Phone.idleUntil(() -> screen.findViewById(R.id.loadingProgress).getVisibility() != View.VISIBLE);
        // A space is appended before startsWith so a value only matches whole. "Value: 320 "
        // matches 320, but "Value: 3200 " does not. A null value matches on the name alone.
        return rows(screen.findViewById(R.id.recyclerView), row -> ((TextView) row.findViewById(R.id.petEventSubTitle)).getText().toString().equals(name)
                && (value == null || (((TextView) row.findViewById(R.id.valueTextLine)).getText().toString() + " ").startsWith("Value: " + value + " ")));
    }

    /** Saves and waits for the check mark, which closes the screen. */
    static void save(Activity screen) {
        screen.findViewById(R.id.saveButton).performClick();
        // The spinner going GONE marks the server's answer. The check mark stays up before the
        // screen closes, so the main looper is advanced two seconds of Robolectric time.
        Phone.idleUntil(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    static String dashboardEvents(MainActivity main) {
        drawer(main, R.id.menu_dashboard);
        List<String> texts = Phone.visibleTexts(main);
        // The count is the text right after "Events" in the dashboard's visible texts. It is
        // returned as text and parsed by the callers.
        return texts.get(texts.indexOf("Events") + 1);
    }

    @Test
    public void smartListEventIsLoggedAndListed() throws Exception {
        Phone.boot();
        MainActivity main = login();
        String before = dashboardEvents(main);
        Activity screen = fab(main, "Meal");
        assertEquals("Meal", ((TextView) screen.findViewById(R.id.eventText)).getText().toString());
        ((EditText) screen.findViewById(R.id.additionalInfoEditText)).setText("320");
        ((EditText) screen.findViewById(R.id.notesEditText)).setText("Dinner");
        save(screen);

        // Logging one event raises the dashboard count by exactly one.
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), dashboardEvents(main));
        drawer(main, R.id.menu_events);
        View row = eventRow(main, "Meal", "320");
        assertEquals("Notes: Dinner", ((TextView) row.findViewById(R.id.notesTextLine)).getText().toString());
    }

    @Test
    public void customEventIsLoggedWithPickedCategoryEventAndValue() throws Exception {
        Phone.boot();
        MainActivity main = login();
        FragmentActivity screen = (FragmentActivity) fab(main, "Custom");
        screen.findViewById(R.id.eventCategoryButton).performClick();
        // Each pick follows a tap that opens a sheet, in the order category, event, value.
        pick(screen, "Medical");
        screen.findViewById(R.id.eventButton).performClick();
        pick(screen, "Vomiting");
        screen.findViewById(R.id.additionalInfoText).performClick();
        pick(screen, "Severe");
        save(screen);

        drawer(main, R.id.menu_events);
        eventRow(main, "Vomiting", "Severe");
    }

    @Test
    public void eventIsEditedFromItsRow() throws Exception {
        Phone.boot();
        MainActivity main = login();
        drawer(main, R.id.menu_events);
        // Meal with value 450 is one of the seeded demo pet's events.
        eventRow(main, "Meal", "450").findViewById(R.id.editButton).performClick();
        Activity screen = Phone.next();
        EditText value = screen.findViewById(R.id.additionalInfoEditText);
        assertEquals("450", value.getText().toString());
        value.setText("");
        value.setText("500");
        ((EditText) screen.findViewById(R.id.notesEditText)).setText("Big bowl");
        save(screen);

        drawer(main, R.id.menu_events);
        View row = eventRow(main, "Meal", "500");
        assertEquals("Notes: Big bowl", ((TextView) row.findViewById(R.id.notesTextLine)).getText().toString());
    }

    /** Swipes a row as the list's touch helper reports it, and confirms the dialog. */
    static void swipe(MainActivity main, View row, int direction) throws ReflectiveOperationException {
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The swipe is delivered by calling the list fragment's private callback directly, as
        // ItemTouchHelper would after a gesture.
        Field callback = list.getClass().getDeclaredField("simpleHorizontalSwipeCallback");
        callback.setAccessible(true);
        RecyclerView recycler = main.findViewById(R.id.recyclerView);
        ((ItemTouchHelper.Callback) callback.get(list)).onSwiped(recycler.getChildViewHolder(row), direction);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        Phone.idleUntil(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    static int rowCount(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void eventsAreArchivedAndRemovedBySwipeAfterConfirming() throws Exception {
        Phone.boot();
        MainActivity main = login();
        String before = dashboardEvents(main);
        drawer(main, R.id.menu_events);
        // One row is swiped each way. The dashboard afterwards drops by one, not two.
        swipe(main, eventRow(main, "Meal", null), ItemTouchHelper.RIGHT);
        swipe(main, eventRow(main, "Bath", null), ItemTouchHelper.LEFT);
        // The seeded pet has 7 events (32 in the paging test minus the 25 added there), and 7
        // minus the 2 swiped leaves 5.
        assertEquals(5, rowCount(main));

        assertEquals(String.valueOf(Integer.parseInt(before) - 1), dashboardEvents(main));
        drawer(main, R.id.menu_events);
        assertEquals(5, rowCount(main));
        // An AssertionError from eventRow is the expected outcome. Reaching the throw means the
        // row was still listed.
        for (String gone : new String[] {"Meal", "Bath"}) {
            try {
                eventRow(main, gone, null);
                throw new IllegalStateException(gone + " still listed");
            } catch (AssertionError expected) {
            }
        }
    }

    @Test
    public void eventsArePagedAsTheListScrolls() throws Exception {
        MainActivity main = eventsTabWith25MoreEvents();
        // The first page holds 20 rows.
        assertEquals(20, rowCount(main));
        layout(main.findViewById(R.id.recyclerView));
        // Laying out all 20 rows asks for the next page, which brings the total to the seed's 7
        // plus the 25 added, 32.
        Phone.idleUntil(() -> rowCount(main) == 32);
        layout(main.findViewById(R.id.recyclerView));
        // A second layout at the end asks again. The count staying at 32 shows nothing more loads
        // once all events are fetched.
        Phone.idle();
        assertEquals(32, rowCount(main));
        assertTrue(DataManager.getInstance().getSelectedPet().isAllEventsDataFetched());
    }

    @Test
    public void anEventSwipedWhileTheNextPageLoadsIsTheOneRemoved() throws Exception {
        MainActivity main = eventsTabWith25MoreEvents();
        // Laying out every row asks for the next page; the user swipes Meal away before it comes.
        RecyclerView recycler = main.findViewById(R.id.recyclerView);
        // rows lays out the whole list, which asks for the next page. The swipe happens while that
        // page is on its way.
        View meal = rows(recycler, row -> ((TextView) row.findViewById(R.id.petEventSubTitle)).getText().toString().equals("Meal"));
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Field callback = list.getClass().getDeclaredField("simpleHorizontalSwipeCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list)).onSwiped(recycler.getChildViewHolder(meal), ItemTouchHelper.LEFT);
        // The dialog stays open until the page has come, so row positions have shifted before the
        // confirm.
        Phone.idleUntil(() -> rowCount(main) == 32);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        Phone.idleUntil(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        // 32 minus the swiped row. Bath is still listed and Meal is not, so the removed event is
        // the one swiped, not whatever moved into its place.
        assertEquals(31, rowCount(main));
        eventRow(main, "Bath", null);
        try {
            eventRow(main, "Meal", null);
            throw new IllegalStateException("Meal still listed");
        } catch (AssertionError expected) {
        }
    }

    /** The events tab of the demo owner, whose first pet has 25 brushings more, older than the seed's events. */
    private static MainActivity eventsTabWith25MoreEvents() throws Exception {
        Phone.boot();
        // Reads the seed from a path relative to the working directory.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/demo-seed.json")), "UTF-8"));
        JSONArray events = seed.getJSONArray("users").getJSONObject(0).getJSONArray("pets").getJSONObject(0).getJSONArray("events");
        for (int i = 0; i < 25; i++) {
            // The ages run from 11d to 35d, with empty notes and values.
            events.put(new JSONObject().put("event", "grooming.brushing").put("ago", (11 + i) + "d").put("notes", "").put("value", ""));
        }
        // The server is reset, then seeded with the enlarged data before the login.
        BackendServer.reset();
        BackendServer.seed(seed);
        MainActivity main = login();
        drawer(main, R.id.menu_events);
        return main;
    }
}
