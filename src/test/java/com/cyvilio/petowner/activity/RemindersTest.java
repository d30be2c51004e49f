/*
 * Builds reminder scenarios through the real screens. Helpers pick spinner entries, drive the date
 * dialog and then the time dialog, save and wait for the screen to finish, and read list rows as
 * title|frequency|time|remind-before strings. Each test boots a fresh app, logs in and checks the
 * result in the reminders list and on the dashboard, where the next vet visit is read as the text
 * right after its heading. The last test replaces the reminders in a copy of demo-seed.json before
 * login, so the next and last occurrences follow from their relative ages.
 */
package com.cyvilio.petowner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import server.BackendServer;

/** Reminders: created, edited and deleted from the list, with the choices the screen offers. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Setting the selection fires the spinner's listener on the looper; idling lets dependent
     * labels and choice lists update before the next step.
     */
    static void choose(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        Phone.idle();
    }

    /** Picks a date and then a time in the pickers the time button opens. */
    static void when(Activity screen, Calendar at) {
        // The time button opens the date dialog; confirming it opens the time dialog, so each
        // getLatestDialog must come after the idle that precedes it.
        screen.findViewById(R.id.timePickerButton).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is also what updateDate takes, so it is passed
        // unchanged.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    static void save(Activity screen) {
        screen.findViewById(R.id.saveButton).performClick();
        // Idles until the screen is finishing, so the save has completed its hand-off before
        // callers switch drawers.
        Phone.idleUntil(screen::isFinishing);
    }

    static View reminderRow(Activity main, String name) {
        return EventsTest.rows(main.findViewById(R.id.recyclerView), row -> text2(row, R.id.title).equals(name));
    }

    static String text2(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden or gone view reads as empty, so rowTexts always yields four fields, with blanks
        // where a row hides one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The texts of a row, title|frequency|time|remind before. */
    static String rowTexts(View row) {
        return text2(row, R.id.title) + "|" + text2(row, R.id.frequencyText) + "|" + text2(row, R.id.reminderTimeText) + "|" + text2(row, R.id.remindMeTime);
    }

    static String dashboardVet(MainActivity main) {
        EventsTest.drawer(main, R.id.menu_dashboard);
        List<String> texts = Phone.visibleTexts(main);
        // Takes the text just after the heading; if the heading is absent, indexOf gives -1 and
        // this returns the first visible text.
        return texts.get(texts.indexOf("Next vet appointment") + 1);
    }

    static Calendar tomorrowAt(int hour) {
        // Uses the default time zone and keeps the current seconds and milliseconds; only the hour
        // and the 30 minutes are set, so 10 gives tomorrow at 10:30.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 30);
        return at;
    }

    @Test
    public void reminderIsCreatedAndListed() throws Exception {
        Phone.boot();
        MainActivity main = EventsTest.login();
        Activity screen = EventsTest.fab(main, "Reminder");
        // Spinner positions index their entries: type 4, frequency 2 and remind-before 9 give the
        // three texts asserted next.
        choose(screen, R.id.typeSpinner, 4);
        choose(screen, R.id.frequencySpinner, 2);
        Calendar at = tomorrowAt(10);
        when(screen, at);
        choose(screen, R.id.remindBeforeSpinner, 9);
        assertEquals("Vet appointment|Every week|2 hours before", text(screen, R.id.typeText) + "|" + text(screen, R.id.frequencyText) + "|" + text(screen, R.id.remindBeforeText));
        save(screen);

        // The day is formatted in the same default zone that tomorrowAt used, so it matches the
        // day the list and dashboard print.
        String day = new SimpleDateFormat("MM/dd/yyyy").format(at.getTime());
        assertEquals("Vet appointment\n" + day + "\n10:30 AM", dashboardVet(main));
        EventsTest.drawer(main, R.id.menu_reminders);
        String expected = "Vet appointment|Every week|" + day + " 10:30 AM|2 hours before";
        EventsTest.rows(main.findViewById(R.id.recyclerView), row -> rowTexts(row).equals(expected));
    }

    @Test
    public void reminderIsEditedFromItsRow() throws Exception {
        Phone.boot();
        MainActivity main = EventsTest.login();
        EventsTest.drawer(main, R.id.menu_reminders);
        reminderRow(main, "Food time").findViewById(R.id.editButton).performClick();
        Activity screen = Phone.next();
        assertEquals("Food time|Every day|15 minutes before", text(screen, R.id.typeText) + "|" + text(screen, R.id.frequencyText) + "|" + text(screen, R.id.remindBeforeText));
        // Type position 6 renames the reminder to Walking time; frequency and remind-before keep
        // the values loaded from Food time.
        choose(screen, R.id.typeSpinner, 6);
        Calendar at = tomorrowAt(18);
        when(screen, at);
        save(screen);

        EventsTest.drawer(main, R.id.menu_reminders);
        String day = new SimpleDateFormat("MM/dd/yyyy").format(at.getTime());
        assertEquals("Walking time|Every day|" + day + " 06:30 PM|15 minutes before", rowTexts(reminderRow(main, "Walking time")));
        // Still three rows, so editing replaced the reminder instead of adding one.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void reminderIsDeletedBySwipeAndTheRowsBelowStillOpenTheirOwn() throws Exception {
        Phone.boot();
        MainActivity main = EventsTest.login();
        EventsTest.drawer(main, R.id.menu_reminders);
        // After the delete, the next row's edit button must still open its own reminder once
        // positions have shifted.
        EventsTest.swipe(main, reminderRow(main, "Vet appointment"), ItemTouchHelper.LEFT);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        reminderRow(main, "Anti-flea").findViewById(R.id.editButton).performClick();
        assertEquals("Anti-flea", text(Phone.next(), R.id.typeText));

        // Reopening the list shows the deletion held, and the dashboard no longer shows a vet
        // appointment.
        EventsTest.drawer(main, R.id.menu_reminders);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        EventsTest.drawer(main, R.id.menu_dashboard);
        assertTrue(Phone.visibleTexts(main).stream().noneMatch(t -> t.startsWith("Vet appointment")));
    }

    static int choices(Activity screen) {
        return ((Spinner) screen.findViewById(R.id.remindBeforeSpinner)).getAdapter().getCount();
    }

    @Test
    public void remindBeforeChoicesFollowFrequencyAndDateAndTheDateShowsItsYear() throws Exception {
        Phone.boot();
        Activity screen = EventsTest.fab(EventsTest.login(), "Reminder");
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 150);
        when(screen, at);
        // With the reminder 150 minutes away, frequency 0 offers 10 choices and frequency 1 offers
        // 16. Picking entry 15 and switching back leaves the selection on the shorter list's last
        // entry, which reads 2 hours before.
        assertEquals(10, choices(screen));
        choose(screen, R.id.frequencySpinner, 1);
        assertEquals(16, choices(screen));
        choose(screen, R.id.remindBeforeSpinner, 15);
        choose(screen, R.id.frequencySpinner, 0);
        assertEquals(10, choices(screen));
        assertEquals("2 hours before", text(screen, R.id.remindBeforeText));

        Calendar newYearsEve = Calendar.getInstance();
        // New Year's Eve of next year at 09:00 is picked; when that day is a Saturday, the year
        // after is used instead.
        newYearsEve.set(newYearsEve.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31, 9, 0);
        if (newYearsEve.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            newYearsEve.add(Calendar.YEAR, 1);
        }
        when(screen, newYearsEve);
        // The time text spells out the month and includes the year.
        assertEquals("December 31, " + newYearsEve.get(Calendar.YEAR) + " 09:00 AM", text(screen, R.id.timeText));
    }

    @Test
    public void dashboardShowsNextVetVisitAndLastReminderOfRepeatingReminders() throws Exception {
        Phone.boot();
        // The seed path is relative to the working directory, so the test must run from the
        // project root.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/demo-seed.json")), "UTF-8"));
        // The first user's first pet gets exactly two reminders, placed by their ago offsets: a
        // weekly vet visit 10 days back and a daily walk 2 days 12 hours back.
        seed.getJSONArray("users").getJSONObject(0).getJSONArray("pets").getJSONObject(0).put("reminders", new JSONArray()
                .put(new JSONObject("{name: vet_appointment, frequency: freq_every_week, alert: 60, ago: '10d'}"))
                .put(new JSONObject("{name: walking_time, frequency: freq_every_day, alert: 0, ago: '2d12h'}")));
        // The server is reset and then seeded with the edited JSON before login fetches it.
        BackendServer.reset();
        BackendServer.seed(seed);
        MainActivity main = EventsTest.login();

        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
        // A weekly visit that was 10 days ago next falls 14 − 10 = 4 days from now, hence the day
        // four days ahead.
        assertTrue(dashboardVet(main).startsWith("Vet appointment\n" + day.format(System.currentTimeMillis() + 4 * 86400000L)));
        List<String> texts = Phone.visibleTexts(main);
        // A daily walk that started 2 days 12 hours ago last occurred 12 hours ago, so the
        // Reminders card shows the day of now minus 12 hours.
        assertTrue(texts.get(texts.indexOf("Reminders") + 1).startsWith("Walking time\n" + day.format(System.currentTimeMillis() - 12 * 3600000L)));
    }
}
