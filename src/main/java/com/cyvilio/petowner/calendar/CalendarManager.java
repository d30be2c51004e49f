/*
 * Mirrors the app's reminders into a local Android calendar owned by a fixed account, through the
 * CalendarContract content provider. The calendar's row id is kept in SharedPreferences, with -1
 * meaning none yet. When no id is stored, updateEvents creates the calendar. Otherwise it repairs
 * unowned calendars of the same name and deletes the stored calendar's events. It then inserts one
 * event plus one alert for each non-null reminder. All callers share the single instance, and
 * updateEventsAsync runs the same rebuild on an AsyncTask background thread, dropping its result.
 */
package com.cyvilio.petowner.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.dataModels.models.Reminder;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class CalendarManager implements PPCalendarInterface {
    /**
     * Used as both NAME and display name; fixExistingCalendars matches calendars by this exact
     * name.
     */
    private static final String CYVILIO_CALENDAR_NAME = "CyviLio Events";
    private static final int CYVILIO_CALENDAR_COLOR = Color.parseColor("#b150c4");
    private static final String ACCOUNT = "cyvilio";
    /**
     * LOCAL is CalendarContract's local account type, so the calendar needs no real sync account
     * behind it.
     */
    private static final String ACCOUNT_TYPE = "LOCAL";
    /**
     * Saved and returned in place of an id whenever no calendar is known.
     */
    private static final long CALENDAR_DO_NOT_EXIST = -1;
    /**
     * Serves as both the SharedPreferences file name and the key inside it.
     */
    private static final String PREF_CALENDAR_ID = "pref_calendar_id";
    /**
     * Eager singleton; getInstance always returns this one object.
     */
    private static final CalendarManager sharedInstance = new CalendarManager();
    /**
     * Value 1, used for the events' HAS_ALARM flag and also for the calendar's SYNC_EVENTS flag.
     */
    private static final int HAS_ALARM_YES = 1;

    public static CalendarManager getInstance() {
        return sharedInstance;
    }

    // marks the uri as a sync adapter call for the local CyviLio account
    static Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(android.provider.CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
                .appendQueryParameter(android.provider.CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build();
    }

    public long tryToFindCyviLioCalendar() {
        // Reads only the id saved by createCalendar, without querying the provider; returns -1
        // when nothing is saved or the id was cleared.
        SharedPreferences preferences = PPApplication.getContext().getSharedPreferences(PREF_CALENDAR_ID, Context.MODE_PRIVATE);
        return preferences.getLong(PREF_CALENDAR_ID, CALENDAR_DO_NOT_EXIST);
    }

    @Override
    public boolean isCalendarPermissionGranted() {
        // Only WRITE_CALENDAR is checked; updateEvents returns -1 before touching the provider
        // when it is not granted.
        return ContextCompat.checkSelfPermission(PPApplication.getContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public Uri createPPCalendar() {
        return createCalendar();
    }

    // create new calendar
    // returned value is content uri for the new calendar
    private Uri createCalendar() throws SecurityException {
        final ContentValues values = new ContentValues();

        values.put(Calendars.NAME, CYVILIO_CALENDAR_NAME);
        values.put(Calendars.ACCOUNT_NAME, ACCOUNT);
        values.put(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, CYVILIO_CALENDAR_NAME);
        values.put(Calendars.CALENDAR_COLOR, CYVILIO_CALENDAR_COLOR);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.OWNER_ACCOUNT, DataManager.getInstance().getUser().getEmail());
        values.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(Calendars.SYNC_EVENTS, HAS_ALARM_YES);

        // Calendars can only be inserted by a sync adapter, so the URI carries the sync-adapter
        // flag together with the account it acts for.
        Uri.Builder builder = Calendars.CONTENT_URI.buildUpon();
        builder.appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT);
        builder.appendQueryParameter(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");

        // create calendar
        Uri newCalendar = PPApplication.getContext().getContentResolver().insert(builder.build(), values);
        if (newCalendar != null) {
            // The new row id is the URI's last path segment, e.g. a URI ending in /calendars/12
            // saves 12.
            saveCalendarId(Long.parseLong(newCalendar.getLastPathSegment()));
        } else {
            // A failed insert resets the saved id to -1 so the next update tries to create the
            // calendar again.
            clearSavedCalendarId();
        }

        return newCalendar;
    }

    // assigns CyviLio calendars that have no account name to the app's account, owned by the current user
    // returns number of updated rows
    private int fixExistingCalendars() throws SecurityException {
        final User user = DataManager.getInstance().getUser();
        final ContentValues values = new ContentValues();

        values.put(Calendars.ACCOUNT_NAME, ACCOUNT);
        values.put(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.OWNER_ACCOUNT, user.getEmail());

        // Only calendars named exactly CYVILIO_CALENDAR_NAME whose account name is null are
        // matched. The returned count is ignored by updateEvents.
        return PPApplication.getContext().getContentResolver().update(
                asSyncAdapter(Calendars.CONTENT_URI),
                values,
                Calendars.NAME + " = '" + CYVILIO_CALENDAR_NAME + "' AND " + Calendars.ACCOUNT_NAME + " is null ", // fix specific named calendars
                null
        );
    }

    @Override
    public int deleteCalendar(long calendarID) {
        // Deletes the calendar row by id; the saved id is reset even when no row matched.
        Uri uri = ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarID);
        int affectedRows = PPApplication.getContext().getContentResolver().delete(uri, null, null);
        clearSavedCalendarId();

        return affectedRows;
    }

    @Override
    public int clearCalendar(long calendarId) throws SecurityException {
        int rowsAffected;

        ContentResolver cr = PPApplication.getContext().getContentResolver();

        Uri deleteUri = Events.CONTENT_URI;
        // Removes every event of the given calendar and returns the row count the provider
        // reports.
        rowsAffected = cr.delete(deleteUri, Events.CALENDAR_ID + " = ?", new String[]{String.valueOf(calendarId)});

        return rowsAffected;
    }

    @Override
    public int updateEvents(List<Reminder> reminderList) {
        // -1 means nothing was written: here for missing permission, later for a SecurityException
        // or any other exception, the latter logged to Crashlytics.
        if (!isCalendarPermissionGranted()) {
            return -1;
        }
        //noinspection TryBlockWithTooBroadScope
        try {
            long calendarId = tryToFindCyviLioCalendar();
            if (calendarId == CALENDAR_DO_NOT_EXIST) {
                Uri newCalendar = createPPCalendar();
                if (newCalendar != null) {
                    calendarId = Long.parseLong(newCalendar.getLastPathSegment());
                }
            } else {
                // With a known calendar the old events are deleted first, so each call rebuilds
                // the calendar from reminderList rather than adding to it; e.g. three stored
                // events and two reminders leave two events.
                fixExistingCalendars();
                clearCalendar(calendarId);
            }

            int count = 0;
            // Null entries are skipped and not counted; the result is the number of events
            // actually inserted.
            for (Reminder reminder : reminderList) {
                if (reminder != null) {
                    if (createEvent(calendarId, reminder)) {
                        count++;
                    }
                }
            }
            return count;
        } catch (SecurityException ignored) {
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return -1;
    }

    @Override
    public void updateEventsAsync(List<Reminder> reminderList) throws SecurityException {
        new AsyncCalendarTask(reminderList).execute();
    }

    private void saveCalendarId(long calendarId) {
        SharedPreferences.Editor editor = PPApplication.getContext().getSharedPreferences(PREF_CALENDAR_ID, Context.MODE_PRIVATE).edit();
        editor.putLong(PREF_CALENDAR_ID, calendarId);
        editor.apply();
    }

    private void clearSavedCalendarId() {
        saveCalendarId(CALENDAR_DO_NOT_EXIST);
    }

    // adds an event to the calendar
    // returns true if the event was inserted, false otherwise
    public boolean createEvent(long calendarId, Reminder reminder) throws SecurityException {
        // updateEvents filters out nulls before calling, so this is reached only by direct
        // callers.
        if (reminder == null) {
            throw new IllegalArgumentException("ReminderModel is null");
        }

        ContentValues values = new ContentValues();
        String eventName = reminder.getDisplayName();

        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.DTSTART, reminder.getTime());
        values.put(Events.ACCESS_LEVEL, Events.ACCESS_PUBLIC);
        values.put(Events.TITLE, eventName);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(Events.EVENT_END_TIMEZONE, TimeZone.getDefault().getID());
        values.put(Events.HAS_ALARM, HAS_ALARM_YES);
        // Events are marked free and tentative, so they do not show the user as busy.
        values.put(Events.AVAILABILITY, Events.AVAILABILITY_FREE);
        values.put(Events.STATUS, Events.STATUS_TENTATIVE);
        String RRule = null;
        // Only these four frequencies repeat; any other frequency leaves RRULE unset and gives a
        // single event at the reminder's time.
        switch (reminder.getReminderFrequency()) {
            case EveryDay:
                RRule = "FREQ=DAILY;INTERVAL=1";
                break;
            case EveryTwoWeeks:
                RRule = "FREQ=WEEKLY;INTERVAL=2";
                break;
            case EveryMonth:
                RRule = "FREQ=MONTHLY;INTERVAL=1";
                break;
            case EveryWeek:
                RRule = "FREQ=WEEKLY;INTERVAL=1";
                break;
            default:
                break;
        }

        if (RRule != null) {
            // the reminder has a specific end day when it ends after it starts --> otherwise it never ends
            // and its end day is set to 15 years from now as a workaround for the Never Ends
            long endTime = reminder.getEndTime() > reminder.getTime() ? reminder.getEndTime() : DateUtils.now() + 15 * DateUtils.yearMillis;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
            // For example, an every-two-weeks reminder gives "FREQ=WEEKLY;INTERVAL=2;UNTIL="
            // followed by that end in local time, in yyyyMMdd'T'HHmmss form.
            RRule += ";UNTIL=" + format.format(endTime);
            values.put(Events.RRULE, RRule);
        }

        // insert event
        Uri uri = PPApplication.getContext().getContentResolver().insert(asSyncAdapter(Events.CONTENT_URI), values);
        if (uri != null) {
            // The alarm is added only after the event row exists, since it refers to the event's
            // id.
            createAlarmsForEvent(Long.valueOf(uri.getLastPathSegment()), reminder);
            return true;
        } else {
            return false;
        }
    }

    // adds alarms for an existing Event
    private void createAlarmsForEvent(long eventId, Reminder reminder) throws SecurityException {
        // One alert row per event, firing the reminder's minutes-before value ahead of the event
        // start.
        ContentValues eventAlarmValues = new ContentValues();
        eventAlarmValues.put(Reminders.EVENT_ID, eventId);
        eventAlarmValues.put(Reminders.MINUTES, reminder.getRemindMinutesBefore());
        eventAlarmValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        PPApplication.getContext().getContentResolver().insert(Reminders.CONTENT_URI, eventAlarmValues);
    }

    /**
     * Non-static so it can call the enclosing manager's updateEvents; the count that call returns
     * is discarded.
     */
    private class AsyncCalendarTask extends AsyncTask<Void, Void, Void> {
        private final List<Reminder> reminders;

        private AsyncCalendarTask(List<Reminder> reminders) {
            this.reminders = reminders;
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateEvents(reminders);
            return null;
        }
    }
}
