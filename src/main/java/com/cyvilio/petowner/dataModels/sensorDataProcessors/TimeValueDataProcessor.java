/*
 * Turns a server response into time/value points for one sensor, merges them into the sensor's
 * data, and refreshes the sensor's summary and smoothed series. parseJSONData first records the
 * requested interval on the sensor. It then reads each "vitals" entry into a point, passes the
 * list through the inherited aggregation, and hands it to the insert step, which in this class
 * also rebuilds the moving-average series from all current data. Min, average and max are computed
 * from the parsed points, not read from "stats".
 */
package com.cyvilio.petowner.dataModels.sensorDataProcessors;

import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.SensorTimeValueBased;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SummarizedData;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.TimeValueData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeValueDataProcessor extends TimeValueDataProcessorsBase {

    public TimeValueDataProcessor(SensorBase sensor, Pet pet) {
        super(sensor, pet);
    }

    @Override
    public void parseJSONData(JSONObject response, DateTime startDate, DateTime endDate, SensorDataInterval dataInterval) {
        // The interval must be set before aggregation and insertion, since both read it back from
        // the sensor to decide how to group, trim and smooth points.
        getSensor().setCurrentDataInterval(dataInterval);

        try {
            // A missing "stats" object or "vitals" array throws here, so nothing is parsed or
            // inserted and the exception is only printed.
            JSONObject statsJson = response.getJSONObject("stats");
            JSONArray jsonPointsArray = response.getJSONArray("vitals");

            ArrayList<SensorDataBase> parsedPoints = new ArrayList<>();
            for (int i = 0; i < jsonPointsArray.length(); i++) {
                JSONObject jsonPoint = jsonPointsArray.getJSONObject(i);

                // Entries lacking "time" or "value" come back null and are dropped.
                TimeValueData parsedPoint = createPointFromJSON(jsonPoint);
                if (null != parsedPoint) {
                    parsedPoints.add(parsedPoint);
                }
            }

            parsedPoints = processParsedPoints(parsedPoints);

            performInsertActionsForPoints(parsedPoints, startDate, endDate, true);

            // The summary is set only when all three keys are present, but their values are never
            // read. An empty point list gives a summary of 0, 0 and 0.
            if (statsJson.has("min") && statsJson.has("max") && statsJson.has("avg")) {
                float minValue = minValueInPoints(parsedPoints);
                float avgValue = avgValueInPoints(parsedPoints);
                float maxValue = maxValueInPoints(parsedPoints);

                getSensor().setSummarizedData(new SummarizedData(minValue, maxValue, avgValue), startDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public SensorDataBase meanForPoints(ArrayList<SensorDataBase> points) {
        if (points.isEmpty()) {
            return null;
        }

        double mean = 0.0;
        for (int i = 0; i < points.size(); i++) {
            mean += ((TimeValueData)points.get(i)).getValue();
        }

        return new TimeValueData(mean / ((double)points.size()), points.get(0).getTimestamp());
    }

    @Override
    public void insertPointsToSensor(ArrayList<SensorDataBase> parsedPoints, DateTime startDate, DateTime endDate) {
        super.insertPointsToSensor(parsedPoints, startDate, endDate);

        ((SensorTimeValueBased)getSensor()).setMovingAverageData(calculateMovingAverage());
    }

    private TimeValueData createPointFromJSON(JSONObject pointJson) {
        // optDouble and optLong give NaN and 0 for values that cannot be read as numbers.
        if (pointJson.has("time") && pointJson.has("value")) {
            double value = pointJson.optDouble("value");

            // sleep values are scaled by 100
            if (getSensor().getType() == SensorType.SLEEP) {
                value = value * 100;
            }

            long timestamp = pointJson.optLong("time");

            return new TimeValueData(value, timestamp);
        }
        return null;
    }

    /**
     * For DAY data, takes consecutive, non-overlapping pairs of points and replaces each pair by
     * its mean at the midpoint of the two timestamps; an odd last point keeps its own value and
     * time. Example: (t=0, 2), (t=60, 4), (t=120, 7) give (t=30, 3) and (t=120, 7). Other
     * intervals return the current data unchanged.
     */
    private ArrayList<TimeValueData> calculateMovingAverage() {
        ArrayList<TimeValueData> outputData = new ArrayList<>();

        if (getSensor().getCurrentDataInterval() == SensorDataInterval.DAY) {
            ArrayList<TimeValueData> minutePoints = new ArrayList<>();
            ArrayList<SensorDataBase> currentData = getSensor().getCurrentData();
            for (int i = 0; i < currentData.size(); i++) {
                TimeValueData point = (TimeValueData)currentData.get(i);
                minutePoints.add(point);

                if (minutePoints.size() == 2) {
                    double mean = calculateMean(minutePoints);

                    long meanPointTimeStamp = (minutePoints.get(0).getTimestamp() + minutePoints.get(minutePoints.size()-1).getTimestamp()) / 2;

                    TimeValueData meanPoint = new TimeValueData(mean, meanPointTimeStamp);
                    outputData.add(meanPoint);

                    minutePoints.clear();
                }
            }
            if (!minutePoints.isEmpty()) {
                double mean = calculateMean(minutePoints);

                long meanPointTimeStamp = (minutePoints.get(minutePoints.size() - 1).getTimestamp());

                TimeValueData meanPoint = new TimeValueData(mean, meanPointTimeStamp);
                outputData.add(meanPoint);
            }
        } else {
            for (SensorDataBase value : getSensor().getCurrentData()) {
                outputData.add((TimeValueData)value);
            }
        }

        return outputData;
    }

    /**
     * Returns 0.0 for an empty list.
     */
    private double calculateMean(ArrayList<TimeValueData> minutePoints) {
        double mean = 0.0;
        if (!minutePoints.isEmpty()) {
            for (TimeValueData value : minutePoints) {
                mean += value.getValue();
            }
            mean /= (double)minutePoints.size();
        }

        return mean;
    }

    private float minValueInPoints(List<SensorDataBase> dataPoints) {
        float min;
        try {
            // An empty list makes get(0) throw, which is caught to return 0.
            min = (float) ((TimeValueData) dataPoints.get(0)).getValue();
        } catch (IndexOutOfBoundsException ex) {
            return 0;
        }

        for (SensorDataBase
                dataPoint : dataPoints) {
            float value = (float) ((TimeValueData) dataPoint).getValue();
            min = Math.min(min, value);
        }

        return min;
    }

    private float maxValueInPoints(List<SensorDataBase> dataPoints) {
        // Starting from 0 means the result is never below 0, and an empty list gives 0.
        float max = 0;
        for (SensorDataBase dataPoint : dataPoints) {
            float value = (float)((TimeValueData)dataPoint).getValue();
            max = Math.max(max, value);
        }

        return max;
    }

    /**
     * For ACTIVITY, zero values are left out of both the sum and the count. Example: 0, 4, 8 give
     * 6. If no points are counted, the average is 0.
     */
    private float avgValueInPoints(List<SensorDataBase> dataPoints) {
        float avg = 0;
        int skipCount = 0;
        for (SensorDataBase dataPoint : dataPoints) {
            TimeValueData timeValuePoint = (TimeValueData)dataPoint;
            if (getSensor().getType() == SensorType.ACTIVITY && timeValuePoint.getValue() == 0.0) {
                skipCount++;
            } else {
                avg += timeValuePoint.getValue();
            }
        }

        // An empty list also takes the 0 branch, since both counts are 0; for sensor types other
        // than ACTIVITY nothing is skipped.
        return dataPoints.size() == skipCount ? 0 : avg / (dataPoints.size() - skipCount);
    }
}
