package com.cyvilio.petowner.dataModels.sensorDataProcessors;

import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Base class and interface for processing data.
 */
public class SensorDataProcessorsBase {

    private SensorBase sensor;
    private Pet pet;


    public SensorDataProcessorsBase(SensorBase sensor, Pet pet) {
        super();
        this.sensor = sensor;
        this.pet = pet;
    }

    /**
     * storeData is not read. Points always go only to the sensor.
     */
    public final void performInsertActionsForPoints(ArrayList<SensorDataBase> points, DateTime startDate, DateTime endDate, boolean storeData) {

        insertPointsToSensor(points, startDate, endDate);
    }

    /**
     * Placeholder for saving data in DB; storing points in DB is disabled.
     */

    public final void insertPointsToDB(ArrayList<SensorDataBase> points, DateTime startDate, DateTime endDate) {

            if (!canStorePointsInDBForDates(startDate, endDate)) {
                return;
            }
    }

    /**
     * Insert parsed points to sensor and set the sensor's data time range.
     *
     * @param points
     */

    public void insertPointsToSensor(ArrayList<SensorDataBase> points, DateTime startDate, DateTime endDate) {

        sensor.setCurrentData(points);
        sensor.setDataTimeRange(startDate, endDate);
    }

    /**
     * Returns sensor for which is data for this data processor processing.
     *
     * @return sensor for which data is processing.
     */

    public SensorBase getSensor() {
        return sensor;
    }

    /**
     * No-op here. Each subclass parses its own JSON layout and ends by calling
     * performInsertActionsForPoints.
     */
    public void parseJSONData(JSONObject jsonObject, DateTime startDate, DateTime endDate, SensorDataInterval requestInterval) {
    }

    /**
     * Process an inputPoints and returns an output processed points. Input data are usually data that is directly parsed from the JSON before any postprocessing.
     * The base implementation returns the input points unchanged.
     *
     * @param inputPoints array with input points
     * @return array with output points
     */


    public ArrayList<SensorDataBase> processParsedPoints(ArrayList<SensorDataBase> inputPoints) {
        return inputPoints;
    }


    private boolean canStorePointsInDBForDates(DateTime startDate, DateTime endDate) {
        return false;
    }
}
