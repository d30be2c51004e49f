/*
 * Builds a 24-hour routine from a JSON "vitals" object. Each entry of the required "period" array
 * becomes a point at startDate plus its hour, shifted by the device's current UTC offset. Entries
 * of the optional "day" array are matched to those points by the same shifted timestamp and stored
 * as daily values. The minimum and maximum of the values used become the sensor's summary. The
 * points, sorted by time, replace the sensor's data.
 */
package com.cyvilio.petowner.dataModels.sensorDataProcessors;

import androidx.collection.LongSparseArray;

import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.AmbientRoutineValue;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.RoutineValue;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SummarizedData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutineDataProcessor extends SensorDataProcessorsBase {

    public RoutineDataProcessor(SensorBase sensor, Pet pet) {
        super(sensor, pet);
    }

    @Override
    public void parseJSONData(JSONObject jsonObject, DateTime startDate, DateTime endDate, SensorDataInterval requestInterval) {

        getSensor().setCurrentDataInterval(requestInterval);

        try {
            JSONObject vitals = jsonObject.getJSONObject("vitals");
            JSONArray periodArray = vitals.getJSONArray("period");
            JSONArray dailyArray = vitals.optJSONArray("day");

            ArrayList<SensorDataBase> dataArray = new ArrayList<>();

            // Nullable so the first value can seed both bounds; they stay null when "period" is
            // empty, and then the summary is skipped.
            Double min = null;
            Double max = null;

            LongSparseArray<RoutineValue> pointsArrayForTime = new LongSparseArray<>();

            for (int i = 0; i < periodArray.length(); i++) {

                JSONObject item = periodArray.optJSONObject(i);

                // Counted in the bounds even when the entry is later rejected for lacking "time"
                // or "value".
                double value = item.optDouble("value");

                if (min == null || max == null) {
                    min = value;
                    max = value;
                } else {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }

                int hours = item.optInt("time");

                hours = adjustHours(hours);                                                             //adjust local hours

                // Example: a shifted hour of 5 gives startDate plus 18,000,000 ms. The int product
                // peaks at 82,800,000 for hour 23.
                long timestamp = startDate.getMillis() + hours * 60 * 60 * 1000;
                RoutineValue routineValue = createPointFromJSON(item);

                if (routineValue != null) {
                    // Replaces the raw time that createPointFromJSON stored with the absolute
                    // shifted timestamp.
                    routineValue.setTimestamp(timestamp);

                    dataArray.add(routineValue);
                    // Indexed by timestamp so "day" entries can find their point. If two entries
                    // share an hour, the later one wins the index but both stay in dataArray.
                    pointsArrayForTime.put(timestamp, routineValue);
                }
            }

            if (dailyArray != null) {

                for (int i = 0; i < dailyArray.length(); i++) {

                    JSONObject item = dailyArray.optJSONObject(i);

                    double value = item.optDouble("value");

                    int hours = item.optInt("time");

                    hours = adjustHours(hours);                                                         //adjust local hours

                    long timestamp = startDate.getMillis() + hours * 60 * 60 * 1000;
                    // A daily entry with no matching period point is ignored and leaves the bounds
                    // alone.
                    RoutineValue routineValue = pointsArrayForTime.get(timestamp);

                    if (routineValue != null) {
                        if (min != null && max != null) {
                            min = Math.min(min, value);
                            max = Math.max(max, value);
                        }

                        routineValue.setDaily(value);
                    }
                }
            }

            if (min != null && max != null) {
                SummarizedData processedSummarizedData = new SummarizedData(min, max, 0.0);
                getSensor().setSummarizedData(processedSummarizedData, startDate);
            }

            // The shift wraps hours: with a +3 offset, input hours 21 to 23 become 0 to 2, so
            // input order no longer matches time order.
            Collections.sort(dataArray, (lhs, rhs) -> Long.compare(lhs.getTimestamp(), rhs.getTimestamp()));

            performInsertActionsForPoints(dataArray, startDate, endDate, true);

        } catch (JSONException e) {
            // A missing "vitals" object or "period" array lands here, with nothing summarized or
            // inserted.
            e.printStackTrace();
        }
    }

    private int adjustHours(int hours) {                                                                //adjust local hours

        // Uses the offset in effect now, daylight saving included; integer division truncates, so
        // a +5:30 zone shifts by 5.
        int utcOffsetHours = (TimeZone.getDefault().getOffset(DateUtils.now()) / 3600000);
        hours += utcOffsetHours;

        // Wraps once into the day: offset +2 turns 23 into 25, then 1; offset -5 turns 3 into -2,
        // then 22.
        if (hours < 0) {
            hours += 24;
        } else if (hours >= 24) {
            hours -= 24;                                                                                //remove one day
        }
        return hours;
    }

    private RoutineValue createPointFromJSON(JSONObject jsonObject) {

        // An entry lacking either key produces no point.
        if (!jsonObject.has("time") || !jsonObject.has("value")) {
            return null;
        }

        double value = jsonObject.optDouble("value");
        long timestamp = jsonObject.optLong("time");

        // Ambient routine sensors get the AmbientRoutineValue subtype; every other type gets a
        // plain RoutineValue.
        if (getSensor().getType() == SensorType.AMBIENT_ROUTINE) {
            return new AmbientRoutineValue(timestamp, value);
        }

        return new RoutineValue(timestamp, value);
    }
}
