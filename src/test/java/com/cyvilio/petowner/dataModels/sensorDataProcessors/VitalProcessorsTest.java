/*
 * Feeds hand-built JSON shaped like /pet/data through SensorFactory and SensorDataProcessorFactory
 * into a sensor, then checks the points and summaries the sensor holds. Each test creates a sensor
 * of one type and gets its processor with a blank Pet. It then calls parseJSONData with a start,
 * an end and an interval, and only after that reads getCurrentData and the min, max, average and
 * graph-range getters. The parse helper wraps the points with an all-zero stats block, so the
 * expected summaries show they are computed from the points themselves. The routine test swaps the
 * JVM default time zone and restores it in a finally block.
 */
package com.cyvilio.petowner.dataModels.sensorDataProcessors;

import static org.junit.Assert.assertEquals;

import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.SensorFactory;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.RoutineValue;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.TimeValueData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.util.DateUtils;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The rules the vital charts rest on, as the app's processors apply them to what /pet/data sends. */
@RunWith(RobolectricTestRunner.class)
public class VitalProcessorsTest {

    /**
     * Times are epoch milliseconds, so a day is 86,400,000.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    @Test
    public void timeValuesAreAveragedPerDayForAWeekAndPerMonthForAYearWithTheirSummary() throws Exception {
        // Start of the week holding a midweek noon, so every point below falls inside the parsed
        // week.
        long week = DateUtils.getStartOfWeek(new DateTime(2025, 3, 12, 12, 0).getMillis());
        // Two readings fall on the first day (60 and 80) and one on the second day (100).
        SensorBase pulse = parse(SensorType.PULSE, SensorDataInterval.WEEK, week, week + 7 * DAY - 1,
                point(week + 10 * HOUR, 60), point(week + 12 * HOUR, 80), point(week + DAY + 9 * HOUR, 100));
        // Per-day averaging gives one point per day, stamped at the day's start: (60 + 80) / 2 =
        // 70, then 100.
        assertPoints(pulse, week, 70, week + DAY, 100);
        long midWeek = week + 3 * DAY;
        // The summary averages the daily points, (70 + 100) / 2 = 85, not the raw readings, which
        // would give 80; min and max are likewise 70 and 100 rather than 60 and 100.
        assertEquals(85, pulse.getAverageValueForTimestamp(midWeek), 1e-6);
        assertEquals(70, pulse.getMinValueForTimestamp(midWeek), 1e-6);
        assertEquals(100, pulse.getMaxValueForTimestamp(midWeek), 1e-6);
        // the value axis: tens below the minimum less 20, tens above the maximum plus 20
        assertEquals(50, pulse.getGraphRangeMin(), 1e-6);
        assertEquals(120, pulse.getGraphRangeMax(), 1e-6);

        long jan = new DateTime(2025, 1, 1, 0, 0).getMillis();
        long feb = new DateTime(2025, 2, 1, 0, 0).getMillis();
        // Two January readings and one February reading, over a whole-year interval.
        SensorBase respiration = parse(SensorType.RESPIRATION, SensorDataInterval.YEAR, jan, new DateTime(2026, 1, 1, 0, 0).getMillis() - 1,
                point(jan + 4 * DAY, 10), point(jan + 19 * DAY, 20), point(feb + 2 * DAY, 40));
        // Monthly buckets are stamped at the month's first moment: (10 + 20) / 2 = 15 for January,
        // and 40 for February.
        assertPoints(respiration, jan, 15, feb, 40);
        // Again an average of the buckets, (15 + 40) / 2 = 27.5, not of the raw readings, which
        // would give about 23.3.
        assertEquals(27.5, respiration.getAverageValueForTimestamp(feb), 1e-6);
    }

    @Test
    public void sleepIsAPercentageAndActivityAveragesLeaveOutZeros() throws Exception {
        long day = DateUtils.getStartOfDay(new DateTime(2025, 3, 12, 12, 0).getMillis());
        // A day interval keeps the raw point's time, and a sleep fraction of 0.42 becomes 42
        // percent.
        SensorBase sleep = parse(SensorType.SLEEP, SensorDataInterval.DAY, day, day + DAY - 1, point(day + HOUR, 0.42));
        assertPoints(sleep, day + HOUR, 42);
        // Sleep's axis is fixed at 0 to 100 rather than derived from the data.
        assertEquals(0, sleep.getGraphRangeMin(), 0);
        assertEquals(100, sleep.getGraphRangeMax(), 0);

        SensorBase activity = parse(SensorType.ACTIVITY, SensorDataInterval.DAY, day, day + DAY - 1,
                point(day, 0), point(day + HOUR, 4), point(day + 2 * HOUR, 8));
        // The zero reading is left out of the average, (4 + 8) / 2 = 6 rather than 4, but it still
        // counts for the minimum.
        assertEquals(6, activity.getAverageValueForTimestamp(day), 1e-6);
        assertEquals(0, activity.getMinValueForTimestamp(day), 1e-6);
    }

    /** A day with no points, or with activity all zeros, averages 0 in its summary. */
    @Test
    public void anEmptyOrIdleDayAveragesZero() throws Exception {
        long day = DateUtils.getStartOfDay(new DateTime(2025, 3, 12, 12, 0).getMillis());
        // With no points at all, the average is 0.
        assertEquals(0, parse(SensorType.PULSE, SensorDataInterval.DAY, day, day + DAY - 1).getAverageValueForTimestamp(day), 0);
        // Two zeros, both left out of the average, also give 0.
        assertEquals(0, parse(SensorType.ACTIVITY, SensorDataInterval.DAY, day, day + DAY - 1, point(day, 0), point(day + HOUR, 0)).getAverageValueForTimestamp(day), 0);
    }

    @Test
    public void routineHoursAreShiftedToLocalTimeAndSorted() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is saved first and restored in finally to keep other
        // tests unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            // Computed after the zone change, so day is local midnight in GMT+3.
            long day = DateUtils.getStartOfDay(new DateTime(2025, 3, 12, 12, 0).getMillis());
            // Routine vitals use hour-of-day entries: period holds a value per UTC hour, and day
            // holds daily values keyed by the same hours; this block has no stats.
            JSONObject vitals = new JSONObject()
                    .put("period", new JSONArray().put(hour(20, 30)).put(hour(22, 40)).put(hour(23, 50)))
                    .put("day", new JSONArray().put(hour(22, 45)).put(hour(5, 99)));
            SensorBase routine = SensorFactory.sensorOfType(SensorType.ACTIVITY_SCORE_ROUTINE);
            SensorDataProcessorFactory.dataProcessorForSensor(routine, new Pet())
                    .parseJSONData(new JSONObject().put("vitals", vitals), new DateTime(day), new DateTime(day + DAY - 1), SensorDataInterval.DAY);

            // UTC 22 and 23 are 1 and 2 o'clock, before UTC 20 = 23 o'clock; a day value without its hour is left out
            long[] times = {day + HOUR, day + 2 * HOUR, day + 23 * HOUR};
            double[] values = {40, 50, 30};
            // Three period entries give three points; the day entry for hour 5 matches no period
            // hour and adds none.
            assertEquals(3, routine.getCurrentData().size());
            for (int i = 0; i < 3; i++) {
                RoutineValue value = (RoutineValue) routine.getCurrentData().get(i);
                assertEquals(times[i], value.getTimestamp());
                assertEquals(values[i], value.getPeriodValue(), 0);
            }
            // The day value at UTC 22 attaches to the point for that hour, which is local 1
            // o'clock and first after sorting.
            assertEquals(45.0, ((RoutineValue) routine.getCurrentData().get(0)).getDaily(), 0);
            // Min and max range over the period values, 30 to 50; the unmatched 99 plays no part.
            assertEquals(30, routine.getMinValueForTimestamp(day), 0);
            assertEquals(50, routine.getMaxValueForTimestamp(day), 0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Builds the block parseJSONData reads, with the points as vitals in the order given.
     */
    private static SensorBase parse(SensorType type, SensorDataInterval interval, long start, long end, JSONObject... points) throws Exception {
        JSONArray vitals = new JSONArray();
        for (JSONObject p : points) {
            vitals.put(p);
        }
        JSONObject block = new JSONObject().put("stats", new JSONObject().put("min", 0).put("max", 0).put("avg", 0)).put("vitals", vitals);
        SensorBase sensor = SensorFactory.sensorOfType(type);
        SensorDataProcessorFactory.dataProcessorForSensor(sensor, new Pet()).parseJSONData(block, new DateTime(start), new DateTime(end), interval);
        return sensor;
    }

    /** Expected points as time, value pairs. */
    private static void assertPoints(SensorBase sensor, double... timesAndValues) {
        // Checks the size first, so a missing or extra point fails before indexing.
        assertEquals(timesAndValues.length / 2, sensor.getCurrentData().size());
        for (int i = 0; i < timesAndValues.length / 2; i++) {
            TimeValueData point = (TimeValueData) sensor.getCurrentData().get(i);
            // Times travel as doubles; epoch milliseconds are well below 2^53, so casting back to
            // long is exact.
            assertEquals((long) timesAndValues[2 * i], point.getTimestamp());
            assertEquals(timesAndValues[2 * i + 1], point.getValue(), 1e-6);
        }
    }

    private static JSONObject point(long time, double value) throws Exception {
        return new JSONObject().put("time", time).put("value", value);
    }

    /**
     * Unlike point, time here is an hour of the UTC day, not epoch milliseconds.
     */
    private static JSONObject hour(int utcHour, double value) throws Exception {
        return new JSONObject().put("time", utcHour).put("value", value);
    }
}
