/*
 * Turns a "vitals" JSON array into activity-matrix points, each holding low, medium and high
 * shares converted from fractions to percentages. While parsing, it tracks the largest summed
 * share. It stores that value, scaled to percent, as the sensor's summary for startDate, and then
 * passes the points through processParsedPoints to the sensor. meanForPoints averages a group of
 * these points into one.
 */
package com.cyvilio.petowner.dataModels.sensorDataProcessors;

import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.ActivityMatrixValue;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SummarizedData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMatrixDataProcessor extends TimeValueDataProcessorsBase {
    public ActivityMatrixDataProcessor(SensorBase sensor, Pet pet) {
        super(sensor, pet);
    }

    @Override
    public void parseJSONData(JSONObject jsonObject, DateTime startDate, DateTime endDate, SensorDataInterval requestInterval) {

        getSensor().setCurrentDataInterval(requestInterval);

        try {
            JSONArray array = jsonObject.getJSONArray("vitals");

            ArrayList<SensorDataBase> dataArray = new ArrayList<>();

            // The loop never changes the minimum or the average, so both reach the summary as 0.0.
            double minPercentage = 0.0;
            double maxPercentage = 0.0;
            double averagePercentage = 0.0;

            // Example: low_pct 0.2, medium_pct 0.1 and high_pct 0.05 give a point of 20, 10 and 5
            // and a sum of 0.35, which becomes a maximum of 35.
            for (int i = 0; i < array.length(); i++) {

                JSONObject item = array.getJSONObject(i);

                long timestamp = item.optLong("time");

                // optDouble yields NaN for a missing key. A NaN sum fails the comparison below and
                // never raises the maximum, but the point is still added.
                double lowPercentage = item.optDouble("low_pct");
                double mediumPercentage = item.optDouble("medium_pct");
                double highPercentage = item.optDouble("high_pct");
                double activityPercentage = lowPercentage + mediumPercentage + highPercentage;

                if (maxPercentage < activityPercentage) {
                    maxPercentage = activityPercentage;
                }

                dataArray.add(new ActivityMatrixValue(timestamp, lowPercentage * 100.0, mediumPercentage * 100.0, highPercentage * 100.0));
            }

            // Scaled once after the loop to match the per-point scaling; an empty array leaves it
            // at 0.0.
            maxPercentage = maxPercentage * 100.0;

            SummarizedData processedSummarizedData = new SummarizedData(minPercentage, maxPercentage, averagePercentage);
            getSensor().setSummarizedData(processedSummarizedData, startDate);

            ArrayList<SensorDataBase> processedPoints = processParsedPoints(dataArray);

            performInsertActionsForPoints(processedPoints, startDate, endDate, true);

        } catch (JSONException e) {
            // A JSONException, such as a missing "vitals" array, skips the summary and the insert,
            // though the interval was already set above.
            e.printStackTrace();
        }

    }

    @Override
    public SensorDataBase meanForPoints(ArrayList<SensorDataBase> points) {

        // An empty group has no mean and yields null.
        if (points.isEmpty()) {
            return null;
        }

        double activitiesLowPercentages = 0.0;
        double activitiesMediumPercentages = 0.0;
        double activitiesHighPercentages = 0.0;

        for (int i = 0; i < points.size(); i++) {
            // Each point must be an ActivityMatrixValue, or the cast throws ClassCastException.
            ActivityMatrixValue matrixValue = (ActivityMatrixValue) points.get(i);
            activitiesLowPercentages += matrixValue.getLowPercentage();
            activitiesMediumPercentages += matrixValue.getMediumPercentage();
            activitiesHighPercentages += matrixValue.getHighPercentage();
        }

        // The first point's timestamp is kept and each share is averaged on its own; low shares of
        // 20 and 40 give 30.
        return new ActivityMatrixValue(points.get(0).getTimestamp(),
                activitiesLowPercentages / points.size(),
                activitiesMediumPercentages / points.size(),
                activitiesHighPercentages / points.size());
    }
}
