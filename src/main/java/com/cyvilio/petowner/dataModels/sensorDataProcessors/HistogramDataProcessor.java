/*
 * Parses one histogram entry from the JSON "vitals" array and makes it the sensor's only point.
 * The sensor's type chooses between an activity histogram (resting, low, medium, high) and a
 * positions histogram (lying postures, sitting, standing, eating). Each category is read as a raw
 * amount plus a percentage. The list always reaches performInsertActionsForPoints, even after a
 * parse error, so the sensor's data and time range are replaced.
 */
package com.cyvilio.petowner.dataModels.sensorDataProcessors;

import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.ActivityHistogramValue;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.PositionsHistogramValue;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistogramDataProcessor extends SensorDataProcessorsBase {

    public HistogramDataProcessor(SensorBase sensor, Pet pet) {
        super(sensor, pet);
    }

    @Override
    public void parseJSONData(JSONObject jsonObject, DateTime startDate, DateTime endDate, SensorDataInterval requestInterval) {
        getSensor().setCurrentDataInterval(requestInterval);

        // Created before the try so that it still exists for the insert after a parse error.
        ArrayList<SensorDataBase> dataArray = new ArrayList<>();
        try {

            JSONArray array = jsonObject.getJSONArray("vitals");
            // Only the first element is read; later ones are ignored, and an empty array throws
            // JSONException here.
            JSONObject item = array.getJSONObject(0);

            // Any other sensor type adds nothing, which leaves the list empty.
            if (getSensor().getType() == SensorType.ACTIVITY_HISTOGRAM) {
                SensorDataBase parsedData = parseActivityHistogramData(item);
                dataArray.add(parsedData);
            } else if (getSensor().getType() == SensorType.POSITIONS_HISTOGRAM) {
                SensorDataBase parsedData = parsePositionsHistogramData(item);
                dataArray.add(parsedData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the catch, so a parse error or an unhandled type gives the sensor an empty
        // point list with the requested start and end dates.
        performInsertActionsForPoints(dataArray, startDate, endDate, true);
    }

    private SensorDataBase parseActivityHistogramData(JSONObject item) {
        // optLong gives 0 for a missing time, and optDouble gives NaN for a missing field, so a
        // partial entry still builds a value instead of failing.
        long timestamp = item.optLong("time");

        // Raw amounts and *_pct shares are passed on as given, without percent scaling.
        double restingRaw = item.optDouble("resting");
        double restingPercentage = item.optDouble("resting_pct");
        double lowRaw = item.optDouble("low");
        double lowPercentage = item.optDouble("low_pct");
        double mediumRaw = item.optDouble("medium");
        double mediumPercentage = item.optDouble("medium_pct");
        double highRaw = item.optDouble("high");
        double highPercentage = item.optDouble("high_pct");

        return new ActivityHistogramValue(timestamp, restingRaw, restingPercentage, lowRaw, lowPercentage, mediumRaw, mediumPercentage, highRaw, highPercentage);
    }


    /**
     * Uses the same reading rules over seven postures. Argument order must pair each raw value
     * with its percentage as the PositionsHistogramValue constructor expects.
     */
    private SensorDataBase parsePositionsHistogramData(JSONObject item) {
        long timestamp = item.optLong("time");
        double lyingLeftRaw = item.optDouble("lying_left");
        double lyingLeftPercentage = item.optDouble("lying_left_pct");
        double lyingRightRaw = item.optDouble("lying_right");
        double lyingRightPercentage = item.optDouble("lying_right_pct");
        double lyingOnBackRaw = item.optDouble("lying_on_back");
        double lyingOnBackPercentage = item.optDouble("lying_on_back_pct");
        double lyingSternalRaw = item.optDouble("lying_sternal");
        double lyingSternalPercentage = item.optDouble("lying_sternal_pct");
        double sittingRaw = item.optDouble("sitting");
        double sittingPercentage = item.optDouble("sitting_pct");
        double standingRaw = item.optDouble("standing");
        double standingPercentage = item.optDouble("standing_pct");
        double eatingRaw = item.optDouble("eating");
        double eatingPercentage = item.optDouble("eating_pct");
        return new PositionsHistogramValue(timestamp, lyingLeftRaw, lyingLeftPercentage, lyingRightRaw,
                lyingRightPercentage, lyingOnBackRaw, lyingOnBackPercentage, lyingSternalRaw, lyingSternalPercentage, sittingRaw,
                sittingPercentage, standingRaw, standingPercentage, eatingRaw, eatingPercentage);
    }
}
