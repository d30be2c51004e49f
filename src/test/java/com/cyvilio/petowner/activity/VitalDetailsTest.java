/*
 * Each test boots the app, seeds BackendServer, logs in to the dashboard and opens
 * VitalDetailsActivity, either from a dashboard button or from an explicit intent held in an
 * ActivityController. The checks compare the chart with what the server itself returns: seeded
 * sends the same pet data query with the session token, and ys extracts the chart's reading
 * entries so both can be compared point by point. settle runs over a second of looper time between
 * steps, because posted label and chart work would otherwise still be pending. Tests that change
 * the default locale or time zone restore them in finally, since those defaults are process-wide.
 */
package com.cyvilio.petowner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.fragment.chartsFragments.ActivityMatrixChartFragment;
import com.cyvilio.petowner.fragment.chartsFragments.ActivityTimelineBarChartFragment;
import com.cyvilio.petowner.fragment.chartsFragments.BarChartFragment;
import com.cyvilio.petowner.fragment.chartsFragments.LineChartFragment;
import com.cyvilio.petowner.fragment.chartsFragments.ProgressScaleFragment;
import com.cyvilio.petowner.fragment.chartsFragments.RoutineChartFragment;
import com.cyvilio.petowner.fragment.chartsFragments.ScoreCircleFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.tools.BarChartEntry;
import com.cyvilio.petowner.tools.ChartEntry;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.StringUtils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import server.BackendServer;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

/** Vital details opened from the dashboard, against the backend stand-in's seeded readings of Rex (and Misty). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VitalDetailsTest {

    /**
     * Walks every vital button, then pages to the three extra pets whose only reading is sleep, to
     * check that the dashboard scale and the details screen agree on the rounded percent.
     */
    @Test
    public void dashboardOpensEachVitalWithTodaysSeededValues() throws Exception {
        // three more dogs whose latest sleep is a whole percent that lands just below itself as a double (0.57 * 100 = 56.99…)
        Activity main = dashboard("{users: [{email: 'demo@example.com', pets: [{name: Max, readings: [{sensor: SLEEP, points: [['0m', 0.29]]}]},"
                + " {name: Bo, readings: [{sensor: SLEEP, points: [['0m', 0.57]]}]}, {name: Ace, readings: [{sensor: SLEEP, points: [['0m', 0.58]]}]}]}]}");
        // Each row pairs a dashboard button with the sensor type whose localized name titles the
        // screen and with the fragment class expected in the chart container.
        Object[][] buttons = {{R.id.feverButton, SensorType.FEVER, LineChartFragment.class}, {R.id.pulseButton, SensorType.PULSE, LineChartFragment.class},
                {R.id.respirationButton, SensorType.RESPIRATION, LineChartFragment.class}, {R.id.hrvButton, SensorType.VVTI, LineChartFragment.class},
                {R.id.ambientButton, SensorType.AMBIENT_ROUTINE, RoutineChartFragment.class}, {R.id.activityLevelButton, SensorType.ACTIVITY, ActivityTimelineBarChartFragment.class},
                {R.id.sleepScoreScale, SensorType.SLEEP, ProgressScaleFragment.class}, {R.id.caloriesButton, SensorType.CALORIES, ScoreCircleFragment.class},
                {R.id.activityScoreButton, SensorType.ACTIVITY_SCORE, ScoreCircleFragment.class}, {R.id.positionScoreButton, SensorType.POSITION_SCORE, ScoreCircleFragment.class}};
        // now is taken once, so every seeded query in the loop uses the same day bounds.
        long now = DateUtils.now();
        for (Object[] b : buttons) {
            SensorType type = (SensorType) b[1];
            Activity details = open(main, (int) b[0]);
            assertEquals(type.getLocalizedDisplayName(), text(details, R.id.title));
            assertEquals(b[2], chartFragment(details).getClass());
            JSONArray seeded = seeded(type.name(), DateUtils.getStartOfDay(now), DateUtils.getEndOfDay(now));
            // The last of today's seeded values is what the score views show; with no readings it
            // is 0.
            double last = seeded == null ? 0 : seeded.getJSONObject(seeded.length() - 1).getDouble("value");
            if (b[2] == LineChartFragment.class) {
                // one point per seeded reading, whole numbers except fever indication and HRV, all inside the value axis
                Chart chart = chart(details);
                List<Float> expected = new ArrayList<>();
                for (int i = 0; i < seeded.length(); i++) {
                    float v = (float) seeded.getJSONObject(i).getDouble("value");
                    // Fever and VVTI points are compared unrounded; the other line charts round
                    // each reading, e.g. 71.6 becomes 72.0f.
                    expected.add(type == SensorType.FEVER || type == SensorType.VVTI ? v : Math.round(v));
                }
                assertEquals(type + " points", expected, ys(chart));
                for (float y : ys(chart)) {
                    // Every point must lie within the right axis range, so the chart must not clip
                    // a reading.
                    assertTrue(type + " " + y, y >= chart.getAxisRight().getAxisMinimum() && y <= chart.getAxisRight().getAxisMaximum());
                }
            } else if (type == SensorType.SLEEP) {
                // Sleep shows as a percent, last × 100 rounded, e.g. 0.29 becomes 29%.
                assertTrue(Phone.visibleTexts(details).contains(Math.round(last * 100) + "%"));
            } else if (b[2] == ScoreCircleFragment.class) {
                // Score circles show the rounded last value, with a Kcal suffix only for calories.
                assertEquals(Math.round(last) + (type == SensorType.CALORIES ? " Kcal" : ""), text(details, R.id.score));
            }
            // Finishing and idling returns to the dashboard before the next button is clicked.
            details.finish();
            Phone.idle();
        }
        String[] sleeps = {"29%", "57%", "58%"};
        // Pager positions 2 to 4 select the pets seeded with sleep 0.29, 0.57 and 0.58; the
        // dashboard scale and the details screen must show the same whole percent.
        for (int i = 0; i < sleeps.length; i++) {
            ((ViewPager) main.findViewById(R.id.petPictureViewPager)).setCurrentItem(2 + i);
            Phone.idle();
            assertEquals(sleeps[i], ((TextView) main.findViewById(R.id.sleepScoreScale).findViewById(R.id.value)).getText().toString());
            Activity details = open(main, R.id.sleepScoreScale);
            assertTrue(Phone.visibleTexts(details).contains(sleeps[i]));
            details.finish();
            Phone.idle();
        }
    }

    /**
     * For four vitals, each of the week, month and year segments must fetch, label its period and
     * draw the server's values.
     */
    @Test
    public void intervalControlShowsTheFetchedWeekMonthAndYear() throws Exception {
        Activity main = dashboard();
        Object[][] vitals = {{R.id.pulseButton, SensorType.PULSE, LineChartFragment.class}, {R.id.sleepScoreScale, SensorType.SLEEP, BarChartFragment.class},
                {R.id.activityLevelButton, SensorType.ACTIVITY_MATRIX, ActivityMatrixChartFragment.class}, {R.id.ambientButton, SensorType.AMBIENT_ROUTINE, RoutineChartFragment.class}};
        long now = DateUtils.now();
        // Bounds of this week, month and year, indexed by segment − 1, since segments 1 to 3
        // select those periods.
        long[][] periods = {{DateUtils.getStartOfWeek(now), DateUtils.getEndOfWeek(now)}, {DateUtils.getStartOfMonth(now), DateUtils.getEndOfMonth(now)},
                {DateUtils.getStartOfYear(now), DateUtils.getEndOfYear(now)}};
        for (Object[] v : vitals) {
            Activity details = open(main, (int) v[0]);
            for (int segment = 1; segment <= 3; segment++) {
                ((SegmentedControl) details.findViewById(R.id.segmented_control)).setSelectedSegment(segment);
                // The fetch is awaited by the progress bar leaving VISIBLE; settle then lets the
                // indicator update.
                Phone.idleUntil(() -> details.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
                settle();
                long start = periods[segment - 1][0];
                long end = periods[segment - 1][1];
                // The year segment shows month names only; weeks and months show days, adding the
                // year only when the period crosses a year end, with a space rather than a comma
                // before it for the routine chart.
                String pattern = segment == 3 ? "MMM" : dayPattern(start, end, v[2] == RoutineChartFragment.class ? " yyyy" : ", yyyy");
                assertEquals(format(pattern, start) + " - " + format(pattern, end), text(details, R.id.dateIndicator));
                assertEquals(v[2], chartFragment(details).getClass());
                assertTrue(ys(chart(details)).size() > 0);
                SensorType type = (SensorType) v[1];
                // The server sends one mean per day. For the year, the test averages consecutive
                // days of the same month into one point and closes a group at the last reading or
                // when the next reading falls in another month; daily pulses of 70 and 74 in one
                // month give a single 72.
                if (type == SensorType.PULSE || type == SensorType.SLEEP) {
                    // the stand-in sends a mean per day; the year shows one mean per month, sleep in percent
                    JSONArray seeded = seeded(type.name(), start, end);
                    List<Float> expected = new ArrayList<>();
                    double sum = 0;
                    int n = 0;
                    float mean = 0;
                    for (int i = 0; i < seeded.length(); i++) {
                        long time = seeded.getJSONObject(i).getLong("time");
                        // Sleep values are multiplied by 100 to match the percent axis.
                        sum += seeded.getJSONObject(i).getDouble("value") * (type == SensorType.SLEEP ? 100 : 1);
                        n++;
                        if (segment < 3 || i == seeded.length() - 1 || !DateUtils.areInSameMonth(time, seeded.getJSONObject(i + 1).getLong("time"))) {
                            // Only pulse points are rounded; sleep means stay fractional.
                            expected.add(type == SensorType.PULSE ? Math.round((float) (sum / n)) : (float) (sum / n));
                            // mean adds up the per-point means, so the average label is the
                            // rounded mean of the points, not of the raw readings: points of 70
                            // and 80 built from 1 and 30 readings still give 75.
                            mean += sum / n;
                            sum = 0;
                            n = 0;
                        }
                    }
                    assertEquals(type + " " + segment, expected, ys(chart(details)));
                    assertEquals(String.valueOf(Math.round(mean / expected.size())), text(details, R.id.average));
                }
            }
            details.finish();
            Phone.idle();
        }
    }

    /**
     * Dragging the week chart to its left edge must prepend the previous week's seven daily
     * points.
     */
    @Test
    public void draggingToTheChartsLeftEdgeFetchesTheWeekBefore() throws Exception {
        Activity details = open(dashboard(), R.id.pulseButton);
        ((SegmentedControl) details.findViewById(R.id.segmented_control)).setSelectedSegment(1);
        Phone.idleUntil(() -> details.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        settle();
        Chart chart = chart(details);
        int thisWeek = ys(chart).size();
        // Dragging right from x 50 to x 650 moves toward earlier data; the load is awaited by the
        // point count growing.
        drag(chart, 50, 650);
        Phone.idleUntil(() -> ys(chart).size() > thisWeek);
        // The previous button moves the shown period back, so the indicator can be checked against
        // the week before.
        details.findViewById(R.id.previousDataButton).performClick();
        settle();

        // One millisecond before this week's start falls in last week, so its start of week is the
        // previous week's first moment.
        long weekBefore = DateUtils.getStartOfWeek(DateUtils.getStartOfWeek(DateUtils.now()) - 1);
        assertTrue(text(details, R.id.dateIndicator).startsWith(format(dayPattern(weekBefore, DateUtils.getEndOfWeek(weekBefore), ", yyyy"), weekBefore) + " - "));
        JSONArray seeded = seeded("PULSE", weekBefore, DateUtils.getEndOfWeek(weekBefore));
        // The earlier week's seven means must come first among the entries, ahead of this week's,
        // for a total of thisWeek + 7.
        assertEquals(7, seeded.length());
        for (int i = 0; i < 7; i++) {
            assertEquals(Math.round((float) seeded.getJSONObject(i).getDouble("value")), ys(chart).get(i), 0);
        }
        assertEquals(thisWeek + 7, ys(chart).size());
    }

    /**
     * For a cat, every row of the chart picker must retitle the screen and show either a chart or
     * the no-data view.
     */
    @Test
    public void chartTypePickerShowsEachChartOfTheCatOrNoData() throws Exception {
        Activity main = dashboard();
        ((ViewPager) main.findViewById(R.id.petPictureViewPager)).setCurrentItem(1);
        Phone.idle();
        Activity details = open(main, R.id.pulseButton);
        // Misty has readings of fever indication, pulse, respiration and activity only
        List<SensorType> withData = Arrays.asList(SensorType.FEVER, SensorType.PULSE, SensorType.RESPIRATION, SensorType.ACTIVITY, SensorType.ACTIVITY_HISTOGRAM);
        for (int row = 0; row < SensorType.typesForChartsListForCats.size(); row++) {
            SensorType type = SensorType.typesForChartsListForCats.get(row);
            // The picker is opened anew on each pass, waiting out the picker button's one-second
            // limit each time.
            RecyclerView rows = chartPickerRows(details);
            TextView item = rows.getLayoutManager().findViewByPosition(row).findViewById(R.id.checkedTextView);
            assertEquals(type.getLocalizedDisplayName(), item.getText().toString());
            item.performClick();
            settle();

            assertEquals(type.getLocalizedDisplayName(), text(details, R.id.title));
            // A type without readings shows the no-data view and leaves the chart container empty;
            // a type with readings does the opposite.
            assertEquals(type.toString(), withData.contains(type), details.findViewById(R.id.chartNoData).getVisibility() != View.VISIBLE);
            assertEquals(type.toString(), withData.contains(type), chartFragment(details) != null);
        }
    }

    @Test
    public void moreInfoAndWhatItMeansOpenForTheShownVital() throws Exception {
        Activity details = open(dashboard(), R.id.pulseButton);
        Object[][] rows = {{R.id.moreInfo, "More info"}, {R.id.whatItMeans, "What it means"}};
        // The button's first child opens a dialog fragment whose rows start MoreInfoActivity for
        // the vital shown.
        for (Object[] row : rows) {
            ((ViewGroup) details.findViewById(R.id.moreInfoButton)).getChildAt(0).performClick();
            settle();
            // The dialog is found by type among all fragments, and the row is clicked in each
            // DialogFragment present.
            for (Fragment f : ((AppCompatActivity) details).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) {
                    ((DialogFragment) f).getDialog().findViewById((int) row[0]).performClick();
                }
            }
            settle();
            Activity info = Phone.next();
            assertEquals(MoreInfoActivity.class, info.getClass());
            assertEquals(row[1], text(info, R.id.toolbarTitle));
            assertEquals("Pulse", text(info, R.id.sensorTypeDisplayName));
            // The description only has to be longer than 20 characters.
            assertTrue(text(info, R.id.description).length() > 20);
            info.finish();
            settle();
        }
    }

    /**
     * The events menu lists three smart events, then Reminder and Custom, and a smart event opens
     * EventActivity with its index.
     */
    @Test
    public void eventsMenuOffersTheSmartEventsThenReminderAndCustom() throws Exception {
        Activity details = open(dashboard(), R.id.pulseButton);
        ViewGroup menu = details.findViewById(R.id.eventsMenu);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Only FloatingActionButton children with a label are collected; the others are
            // skipped.
            if (menu.getChildAt(i) instanceof com.github.clans.fab.FloatingActionButton && ((com.github.clans.fab.FloatingActionButton) menu.getChildAt(i)).getLabelText() != null) {
                labels.add(((com.github.clans.fab.FloatingActionButton) menu.getChildAt(i)).getLabelText());
            }
        }
        assertEquals(Arrays.asList("Temperature", "Meal", "Walk", "Reminder", "Custom"), labels);
        // Clicking child 2 must start EventActivity with SMART_EVENT_INDEX 2; the intent is read
        // from the application's started activities.
        menu.getChildAt(2).performClick();
        android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("SMART_EVENT_INDEX", -1));
    }

    /** On a phone whose language writes Arabic digits the week still comes: the dates and zone the app asks with keep plain digits. */
    @Test
    public void aPhoneThatWritesArabicDigitsFetchesTheWeek() throws Exception {
        // The expected week is fetched before the locale changes, so the test's own request keeps
        // the original locale.
        Activity details = open(dashboard(), R.id.pulseButton);
        long now = DateUtils.now();
        JSONArray seeded = seeded("PULSE", DateUtils.getStartOfWeek(now), DateUtils.getEndOfWeek(now));
        Locale phone = Locale.getDefault();
        // ar-EG is the JVM default only inside the try and is restored in finally, because
        // Locale.setDefault would otherwise carry into later tests.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            ((SegmentedControl) details.findViewById(R.id.segmented_control)).setSelectedSegment(1);
            Phone.idleUntil(() -> details.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
            settle();
            List<Float> expected = new ArrayList<>();
            for (int i = 0; i < seeded.length(); i++) {
                // Each expected point is the server's value rounded, so a request the server could
                // not read would show up as a different or empty list.
                expected.add((float) Math.round(seeded.getJSONObject(i).getDouble("value")));
            }
            assertEquals(expected, ys(chart(details)));
        } finally {
            Locale.setDefault(phone);
        }
    }

    /**
     * The matrix and bar chart fragments are given the day's data directly and must keep x in
     * order and give their bars a width.
     */
    @Test
    public void matrixAndBarChartsOfADayKeepTheirPointsInOrderAndDrawTheirBars() throws Exception {
        // the vitals of the dashboard's day, shown in the charts of the longer periods
        Activity details = open(dashboard(), R.id.activityLevelButton);
        FragmentManager charts = ((AppCompatActivity) details).getSupportFragmentManager();
        // Fragments are swapped in with commitNow and a null second argument, so the charts draw
        // the data already loaded for the dashboard's day.
        charts.beginTransaction().replace(R.id.chartFragmentContainer, ActivityMatrixChartFragment.newInstance(SensorType.ACTIVITY_MATRIX, null)).commitNow();
        for (IDataSet set : chart(details).getData().getDataSets()) {
            // Entries within each data set must have non-decreasing x.
            for (int i = 1; i < set.getValues().size(); i++) {
                assertTrue("entry " + i, ((Entry) set.getValues().get(i - 1)).getX() <= ((Entry) set.getValues().get(i)).getX());
            }
        }
        charts.beginTransaction().replace(R.id.chartFragmentContainer, BarChartFragment.newInstance(SensorType.CALORIES, null)).commitNow();
        assertTrue(ys(chart(details)).size() > 0);
        // Points alone are not enough: a bar width of zero would leave the bars undrawn.
        assertTrue(((CombinedData) chart(details).getData()).getBarData().getBarWidth() > 0);
    }

    /**
     * Picking a chart while an earlier week is loaded must start a fetch of its own, and
     * destroying the screen before the answer arrives must not fail.
     */
    @Test
    public void aChartPickedOnAnotherWeekFetchesItsWeekAndTheScreenCanBeLeftBeforeItArrives() throws Exception {
        Activity main = dashboard();
        settle();
        main.findViewById(R.id.pulseButton).performClick();
        // The started intent is built through a controller rather than Phone.next, so the test can
        // drive pause, stop and destroy itself.
        ActivityController<VitalDetailsActivity> screen = Robolectric.buildActivity(VitalDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity details = screen.get();
        settle();
        ((SegmentedControl) details.findViewById(R.id.segmented_control)).setSelectedSegment(1);
        Phone.idleUntil(() -> details.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        settle();
        Chart chart = chart(details);
        // The same drag as in the left-edge test loads the week before into the chart.
        int thisWeek = ys(chart).size();
        drag(chart, 50, 650);
        Phone.idleUntil(() -> ys(chart).size() > thisWeek);
        settle();

        // the chart still shows this week while the week before is loaded too, so the positions chart fetches its own week
        RecyclerView rows = chartPickerRows(details);
        // The positions histogram's row in the picker is its index in typesForChartsList.
        rows.getLayoutManager().findViewByPosition(SensorType.typesForChartsList.indexOf(SensorType.POSITIONS_HISTOGRAM)).findViewById(R.id.checkedTextView).performClick();
        ((AppCompatActivity) details).getSupportFragmentManager().executePendingTransactions();
        // After the pending transactions run, the new chart's fetch must be under way, shown by
        // the progress bar.
        assertEquals(View.VISIBLE, details.findViewById(R.id.progress_bar).getVisibility());
        // the user leaves before the answer arrives
        screen.pause().stop().destroy();
        // Idling after destroy delivers the answer to a destroyed screen; the test only needs that
        // to pass without an exception.
        Phone.idle();
        assertTrue(details.isDestroyed());
    }

    /**
     * Routine axis labels must match the local wall clock in a zone offset by half an hour from
     * whole hours.
     */
    @Test
    public void routineAxisShowsTheLocalHoursInAZoneHalfAnHourOffWholeHours() throws Exception {
        Phone.boot();
        TimeZone phone = TimeZone.getDefault();
        try {
            // the phone's clock still reads about midday
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((12 - OffsetDateTime.now(ZoneOffset.UTC).getHour()) * 3600 + 1800)));
            // Joda keeps its own default zone, so it is set separately from java.util's, and both
            // are restored in finally.
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
            // Login happens only after the zone change, so the dashboard's day bounds are computed
            // in it.
            Activity main = Phone.logIn(Phone.launch(), "demo@example.com", "Demo1234");
            Phone.idle();
            Activity details = open(main, R.id.ambientButton);
            assertEquals(RoutineChartFragment.class, chartFragment(details).getClass());
            SimpleDateFormat hours = DateUtils.getLocalizedSimpleDateFormat(LocaleManager.getLocalizedHourMinuteFormat());
            long midnight = DateUtils.getStartOfDay(DateUtils.now());
            // Axis values are hours since the local midnight; 0, 6, 12, 18 and 24 must format as
            // the clock reads at those offsets, so the half-hour offset may not shift the labels.
            for (int hour = 0; hour <= 24; hour += 6) {
                assertEquals(hours.format(midnight + hour * 3600000L), chart(details).getXAxis().getValueFormatter().getFormattedValue(hour));
            }
        } finally {
            TimeZone.setDefault(phone);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(phone));
        }
    }

    @Test
    public void openedWithoutAVitalTheScreenClosesWithANote() throws Exception {
        dashboard();
        // The intent has no SENSOR_TYPE extra, so setup runs onCreate without a vital.
        Activity details = Robolectric.buildActivity(VitalDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), VitalDetailsActivity.class)).setup().get();
        assertTrue(details.isFinishing());
        assertEquals("Such sensor is not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefreshTheServerFailsHidesTheProgress() throws Exception {
        Activity details = open(dashboard(), R.id.pulseButton);
        BackendServer.reset(); // the session has ended on the server
        details.findViewById(R.id.refreshButton).performClick();
        // The wait is for GONE, not merely for not being visible.
        Phone.idleUntil(() -> details.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    @Test
    public void aRefreshEndingWhileTheScreenIsLeftRedrawsItOnReturn() throws Exception {
        dashboard();
        ActivityController<VitalDetailsActivity> controller = details(SensorType.PULSE);
        Activity details = controller.get();
        details.findViewById(R.id.refreshButton).performClick();
        // The screen is paused, stopped and its state saved while the refresh is in flight, so the
        // answer arrives at a stopped screen.
        controller.pause().stop().saveInstanceState(new Bundle());
        Phone.idleUntil(() -> details.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Restarting and resuming must redraw from what arrived meanwhile, leaving a line chart in
        // the container.
        controller.restart().resume();
        Phone.idleUntil(() -> details.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        settle();
        assertEquals(LineChartFragment.class, chartFragment(details).getClass());
        controller.pause().stop().destroy();
    }

    @Test
    public void aPreviousDayLeftBeforeItLoadsLoadsOnReturn() throws Exception {
        dashboard();
        ActivityController<VitalDetailsActivity> controller = details(SensorType.SLEEP);
        // The sleep sensor model is taken from DataManager so that its loaded range can be checked
        // directly.
        SensorBase sleep = DataManager.getInstance().getSelectedPet().getSensorOfType(SensorType.SLEEP);
        controller.get().findViewById(R.id.previousDataButton).performClick();
        // One step back from today reads Yesterday.
        assertEquals("Yesterday", text(controller.get(), R.id.dateIndicator));
        // The screen is paused right after the tap and given 2 seconds of looper time, then
        // resumed and given 3 more, so the load asked for before the pause must still end with
        // yesterday loaded.
        controller.pause();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // One millisecond before today's start lies in yesterday, whose start must become the
        // first moment of the sensor's range.
        long yesterday = DateUtils.getStartOfDay(DateUtils.getStartOfDay(DateUtils.now()) - 1);
        Phone.idleUntil(() -> sleep.getDataTimeRange().first.getMillis() == yesterday);
        controller.pause().stop().destroy();
    }

    // ---- helpers

    /** Opens the chart type picker and lays out all its rows. */
    private static RecyclerView chartPickerRows(Activity details) throws InterruptedException {
        Thread.sleep(1000); // the button takes one tap a second, by the wall clock
        details.findViewById(R.id.chartSelectorButton).performClick();
        settle();
        // The last DialogFragment found supplies the rows; with none open, rows stays null and
        // measure throws.
        RecyclerView rows = null;
        for (Fragment f : ((AppCompatActivity) details).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                rows = ((DialogFragment) f).getDialog().findViewById(R.id.chartsRecyclerView);
            }
        }
        // The exact 720 × 3000 px layout binds every picker row so findViewByPosition can return
        // it; 720 px is the 360 dp width at xhdpi's factor of 2.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 3000);
        return rows;
    }

    /** Opens the vital's details as the dashboard does, and keeps hold of the screen's lifecycle. */
    private static ActivityController<VitalDetailsActivity> details(SensorType type) {
        settle();
        // The type travels as the SENSOR_TYPE extra, and the controller's setup runs the screen
        // through to resumed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VitalDetailsActivity.class).putExtra("SENSOR_TYPE", type);
        ActivityController<VitalDetailsActivity> controller = Robolectric.buildActivity(VitalDetailsActivity.class, intent).setup();
        settle();
        return controller;
    }

    private static Activity dashboard() throws Exception {
        // An empty seed adds nothing to the demo data.
        return dashboard("{}");
    }

    /** Logs in to the dashboard with the demo seed and the given seed on top of it. */
    private static Activity dashboard(String seed) throws Exception {
        Phone.boot();
        // The extra seed is applied after boot and before launch, so login loads it.
        BackendServer.seed(new JSONObject(seed));
        Activity main = Phone.logIn(Phone.launch(), "demo@example.com", "Demo1234");
        Phone.idle();
        return main;
    }

    /**
     * Settling before the click lets pending dashboard work finish; the started screen is settled
     * again before it is returned.
     */
    private static Activity open(Activity main, int button) {
        settle();
        main.findViewById(button).performClick();
        Activity details = Phone.next();
        settle();
        return details;
    }

    /** Runs the main thread for a second of app time, for the delayed label updates. */
    private static void settle() {
        Phone.idle();
        // 1100 ms rather than 1000, so work posted exactly one second ahead runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Phone.idle();
    }

    private static Fragment chartFragment(Activity details) {
        return ((AppCompatActivity) details).getSupportFragmentManager().findFragmentById(R.id.chartFragmentContainer);
    }

    private static Chart chart(Activity details) {
        // The chart is looked up by id in the fragment's view; with no fragment in the container
        // this throws.
        return chartFragment(details).getView().findViewById(R.id.chart);
    }

    /** The y values of the readings: the entries of the first data set that point back into the sensor's data. */
    private static List<Float> ys(Chart chart) {
        // The first data set holding any reading entries is returned, so a later set is never
        // looked at once one matches.
        for (IDataSet set : chart.getData().getDataSets()) {
            List<Float> ys = new ArrayList<>();
            for (Entry e : set.getValues()) {
                // && binds tighter than ||, so this keeps ChartEntry or BarChartEntry values with
                // an index of 0 or more; plain Entry objects and negative indexes are left out.
                if (e instanceof ChartEntry && ((ChartEntry) e).getIndex() >= 0 || e instanceof BarChartEntry && ((BarChartEntry) e).getIndex() >= 0) {
                    ys.add(e.getY());
                }
            }
            if (!ys.isEmpty()) {
                return ys;
            }
        }
        return new ArrayList<>();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String format(String pattern, long time) {
        // Uses the default locale and zone, so it follows whatever a test has set.
        return new SimpleDateFormat(pattern).format(time);
    }

    /** How the date indicator shows a week's days: with their years when the week spans the new year (the routine chart without a comma). */
    private static String dayPattern(long start, long end, String year) {
        // A week whose start and end fall in different years gets the year on both ends; within
        // one year, "MMM d" alone is used.
        return format("yyyy", start).equals(format("yyyy", end)) ? "MMM d" : "MMM d" + year;
    }

    private static void drag(View view, float fromX, float toX) {
        // One down, ten evenly spaced moves 10 ms apart and an up at 120 ms, all at mid-height;
        // from 50 to 650 each move advances 60 px.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** What the backend stand-in sends Rex's app for one vital and period (null for the routines). */
    private static JSONArray seeded(String type, long start, long end) throws Exception {
        // Start and end go in as raw epoch milliseconds, with the vital type name as given.
        URL url = new URL(System.getProperty("petowner.baseUrl") + "/pet/data?petId=7&types=vitals&vitalTypes=" + type + "&start=" + start + "&end=" + end);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The token comes from DataManager, so this works only after login; the timezone header
        // follows the current default zone.
        connection.setRequestProperty("X-Auth-Token", DataManager.getInstance().getToken());
        connection.setRequestProperty("timezone", StringUtils.displayTimeZone(TimeZone.getDefault()));
        // With \A as delimiter, next() returns the whole response body as one token.
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // optJSONArray gives null when the vitals array is absent, as it is for the routines.
            return new JSONObject(s.next()).getJSONObject("vitals").getJSONObject(type).optJSONArray("vitals");
        }
    }
}
