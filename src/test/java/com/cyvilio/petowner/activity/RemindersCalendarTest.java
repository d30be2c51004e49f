/*
 * Registers an in-memory SQLite content provider under the calendar authority, so the app's
 * calendar writes land in tables the tests can read back. calendarEvents flattens that store into
 * title|rule|alarm strings and masks the UNTIL date, so the expected strings hold from day to day.
 * The first test grants the permission after the reminders screen asks for it and waits for three
 * events with alarms. It then swipes one reminder away and waits for its event to go. The second
 * test sets an end day on the food reminder before granting, then checks the exact UNTIL stamp and
 * the single account the calendars were written under.
 */
package com.cyvilio.petowner.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.Reminder;
import com.cyvilio.petowner.enums.ReminderName;
import com.cyvilio.petowner.manager.DataManager;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/** With the calendar permission, the pet's reminders are copied into the phone's calendar. */
@RunWith(RobolectricTestRunner.class)
public class RemindersCalendarTest {

    /** The phone's calendar provider: calendars, events and their alarms in a database. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Created in onCreate with a null path, so each registration of the provider starts with
         * empty in-memory tables.
         */
        private SQLiteDatabase db;
        /** The accounts that sync-adapter calls name. */
        final Set<String> syncAccounts = new TreeSet<>();

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns other than ids and times are declared without types, so SQLite stores
            // whatever values the app sends; an insert naming a column not listed here makes
            // insertOrThrow throw.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName, calendar_color,"
                    + " calendar_access_level, ownerAccount, calendar_timezone, sync_events)");
            // AUTOINCREMENT means an event id is never reused after the swipe deletes a row.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, dtstart INTEGER, accessLevel, title, eventTimezone, eventEndTimezone,"
                    + " hasAlarm, availability, eventStatus, rrule)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only inserts whose URI carries the sync-adapter flag record the account name taken
            // from that URI.
            if (uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false)) {
                syncAccounts.add(uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME));
            }
            // The first path segment names the table (calendars, events or reminders); the query
            // string is dropped from the returned URI and the new row id is appended to it.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insertOrThrow(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Grouping and having are passed as null, and selection, args and sort order go
            // straight to SQLite, so the app's column names must match the tables above.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Title, repeat rule with the end's time of day, and alarm minutes of each event in the calendar. */
    static List<String> calendarEvents() {
        List<String> events = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
                new String[] {"_id", CalendarContract.Events.TITLE, CalendarContract.Events.RRULE}, null, null, "dtstart")) {
            while (c.moveToNext()) {
                // The eight date digits and the T of an UNTIL value are replaced while its time is
                // kept, so ";UNTIL=" plus eight digits, T and 003000 becomes ";UNTIL at 003000"; a
                // null rule becomes empty.
                String rule = c.getString(2) == null ? "" : c.getString(2).replaceAll(";UNTIL=\\d{8}T", ";UNTIL at ");
                // Each event's alarm is looked up separately by event_id; until the app has
                // written one, the third field reads "no alarm yet", which the idle loops wait to
                // disappear.
                try (Cursor alarm = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                        new String[] {CalendarContract.Reminders.MINUTES}, "event_id = ?", new String[] {c.getString(0)}, null)) {
                    events.add(c.getString(1) + "|" + rule + "|" + (alarm.moveToFirst() ? alarm.getString(0) : "no alarm yet"));
                }
            }
        }
        return events;
    }

    @Test
    public void grantedCalendarGetsThePetsRemindersAndFollowsADelete() throws Exception {
        Phone.boot();
        // The provider is registered after boot and before login, so every calendar call the app
        // makes reaches this in-memory store.
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        MainActivity main = EventsTest.login();
        EventsTest.drawer(main, R.id.menu_reminders);
        // Opening reminders without the permission makes the screen ask for it, with
        // WRITE_CALENDAR first.
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made on the shadow application before the result callback runs, so the
        // app's permission check passes when it reacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        // Joda time is frozen at 00:30 today; the expected UNTIL times of 003000 below depend on
        // it.
        DateTimeUtils.setCurrentMillisFixed(new LocalDate().toDateTime(new LocalTime(0, 30)).getMillis());
        // Calling the result callback directly takes the place of the user accepting the dialog.
        main.onRequestPermissionsResult(12, new String[] {Manifest.permission.WRITE_CALENDAR}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The predicate needs both the count and every alarm, because an event can be present
        // before its reminder row.
        Phone.idleUntil(() -> calendarEvents().size() == 3 && !calendarEvents().toString().contains("yet"));
        // Ordered by dtstart: the monthly event with a 1440-minute alarm, the daily one with 15,
        // and a one-off with no rule and 60.
        assertEquals("[Anti-flea|FREQ=MONTHLY;INTERVAL=1;UNTIL at 003000|1440, Food time|FREQ=DAILY;INTERVAL=1;UNTIL at 003000|15, Vet appointment||60]", calendarEvents().toString());

        // Swiping the Food time row left deletes the reminder, and its event must then leave the
        // calendar, leaving two.
        EventsTest.swipe(main, RemindersTest.reminderRow(main, "Food time"), ItemTouchHelper.LEFT);
        Phone.idleUntil(() -> calendarEvents().size() == 2 && !calendarEvents().toString().contains("yet"));
        assertEquals("[Anti-flea|FREQ=MONTHLY;INTERVAL=1;UNTIL at 003000|1440, Vet appointment||60]", calendarEvents().toString());
    }

    /** A repeating reminder with an end day repeats until that day, in a calendar of the account its events are written with. */
    @Test
    public void aRepeatingReminderWithAnEndDayRepeatsUntilItInTheAppsOwnAccount() throws Exception {
        Phone.boot();
        PhoneCalendar calendar = Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        MainActivity main = EventsTest.login();
        EventsTest.drawer(main, R.id.menu_reminders);
        // The loop keeps the last reminder named foodTime; the seed must hold one, or food stays
        // null and the next line throws.
        Reminder food = null;
        for (Reminder r : DataManager.getInstance().getSelectedPet().getPetReminders()) {
            food = r.getReminderName() == ReminderName.foodTime ? r : food;
        }
        // The end is set ten days after the start on the model held by DataManager (10 × 24 ×
        // 3600000 = 864000000 ms), before the grant, so the event is written with it.
        food.setEndTime(food.getTime() + 10 * 24 * 3600000L);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        main.onRequestPermissionsResult(12, new String[] {Manifest.permission.WRITE_CALENDAR}, new int[] {PackageManager.PERMISSION_GRANTED});
        Phone.idleUntil(() -> calendarEvents().size() == 3 && !calendarEvents().toString().contains("yet"));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
                new String[] {CalendarContract.Events.RRULE}, "title = ?", new String[] {"Food time"}, null)) {
            c.moveToFirst();
            // Here the UNTIL value is checked whole: the end time formatted as yyyyMMdd'T'HHmmss
            // in the default time zone, with no zone suffix.
            assertEquals("FREQ=DAILY;INTERVAL=1;UNTIL=" + new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(food.getEndTime()), c.getString(0));
        }
        // Every calendar's account name is added to the same set the sync-adapter inserts fill;
        // the TreeSet drops duplicates, so a single expected name shows that calendars and
        // sync-adapter writes share one account.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {CalendarContract.Calendars.ACCOUNT_NAME}, null, null, null)) {
            while (c.moveToNext()) {
                calendar.syncAccounts.add(c.getString(0));
            }
        }
        assertEquals("[cyvilio]", calendar.syncAccounts.toString());
    }
}
