/*
 * Checks the reports screen. The period spinner picks 7 days, 30 days or a custom range. Generate
 * writes a PDF under the cache downloads folder and starts a viewer on a content URI. The test
 * reads the printed "Period:" text out of that PDF and compares it with bounds built by utc, which
 * are midnight at the start and 23:59 at the end, shown in UTC.
 */
package com.cyvilio.petowner.fragment;

import static com.cyvilio.petowner.fragment.SettingsAccountTest.login;
import static com.cyvilio.petowner.fragment.SettingsAccountTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsReportsTest {

    /** Presses Generate and returns the period printed in the PDF the viewer is given. */
    private static String generate(MainActivity main) throws Exception {
        main.findViewById(R.id.actionButton).performClick();
        // Generating is asynchronous, so the test waits until the viewer start is queued.
        Phone.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // Dropping the last path segment leaves the provider's downloads folder, which every
        // generated file must be served from.
        assertEquals("content://com.cyvilio.petowner/downloads/", viewer.getData().toString().replaceAll("[^/]*$", ""));
        // The progress overlay must be hidden once the viewer has been started.
        assertEquals(View.GONE, main.findViewById(R.id.progressLayout).getVisibility());
        // ISO-8859-1 maps each byte to one char, so the raw PDF bytes can be searched with a
        // regex.
        String pdf = new String(Files.readAllBytes(new File(main.getCacheDir(), "downloads/" + viewer.getData().getLastPathSegment()).toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF"));
        // Matches the text-showing operator Tj; the lazy group stops at the first ") Tj".
        Matcher period = Pattern.compile("Period: (.*?)\\) Tj").matcher(pdf);
        assertTrue(period.find());
        return period.group(1);
    }

    /**
     * Sets the hour and minute in the default time zone on a copy of day, subtracts daysBack times
     * 86400000 ms, and formats the result in UTC. For daysBack 7 at 0:00 this is local midnight
     * seven days before day. Seconds are kept from day, but the pattern never prints them.
     */
    private static String utc(Calendar day, int daysBack, int hour, int minute) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm 'UTC'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Working on a clone leaves the caller's calendar unchanged, so it can be reused for both
        // bounds.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return format.format(c.getTimeInMillis() - daysBack * 86400000L);
    }

    private static void pick(View button, int year, int month, int day) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 0 is January.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    @Test
    public void reportCoversTheChosenPeriodAndOpensThroughTheFileProvider() throws Exception {
        Phone.boot();
        MainActivity main = login("Demo1234");
        open(main, R.id.menu_reports);
        Calendar today = Calendar.getInstance();
        Spinner period = main.findViewById(R.id.periodSpinner);
        // Spinner positions 0 and 1 map to 7 and 30 days back, and neither shows the date pickers.
        int[] daysBack = {7, 30};
        for (int i = 0; i < 2; i++) {
            period.setSelection(i);
            Phone.idle();
            assertEquals(View.GONE, main.findViewById(R.id.datePickersLayout).getVisibility());
            // Expected: midnight daysBack days ago, to 23:59 today.
            assertEquals(utc(today, daysBack[i], 0, 0) + " to " + utc(today, 0, 23, 59), generate(main));
        }

        // Position 2 is the custom range, the only one that shows the date pickers.
        period.setSelection(2);
        Phone.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.datePickersLayout).getVisibility());
        pick(main.findViewById(R.id.startDateButton), 2026, 0, 10);
        pick(main.findViewById(R.id.endDateButton), 2026, 0, 20);
        // Only the date of this calendar matters, because utc overwrites the hour and minute.
        Calendar jan20 = Calendar.getInstance();
        jan20.set(2026, 0, 20);
        // Ten days back from the end date is the picked start date, so the bounds run from the
        // start date at 0:00 to the end date at 23:59.
        assertEquals(utc(jan20, 10, 0, 0) + " to " + utc(jan20, 0, 23, 59), generate(main));
        // The picked dates also appear on the two date buttons.
        assertTrue(Phone.visibleTexts(main).containsAll(java.util.Arrays.asList("Jan 10, 2026", "Jan 20, 2026")));
    }
}
