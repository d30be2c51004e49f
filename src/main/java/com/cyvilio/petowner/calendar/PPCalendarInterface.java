/*
 * Contract for the app calendar: checking permission, creating the calendar, deleting it or its
 * events, and rewriting its events from a reminder list either synchronously or in the background.
 */
package com.cyvilio.petowner.calendar;

import android.net.Uri;

import com.cyvilio.petowner.dataModels.models.Reminder;

import java.util.List;

public interface PPCalendarInterface {
    boolean isCalendarPermissionGranted();

    Uri createPPCalendar() throws SecurityException;

    int deleteCalendar(long calendarId) throws SecurityException;

    int clearCalendar(long calendarId) throws SecurityException;

    int updateEvents(List<Reminder> reminderList) throws SecurityException;

    void updateEventsAsync(List<Reminder> reminderList) throws SecurityException;
}
