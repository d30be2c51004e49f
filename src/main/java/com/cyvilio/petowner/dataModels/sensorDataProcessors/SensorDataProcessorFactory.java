package com.cyvilio.petowner.dataModels.sensorDataProcessors;

import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;

/**
 * Chooses the correct class for processing the data depending on type of sensor.
 */
public final class SensorDataProcessorFactory {
    /**
     * This function returns correct SensorDataProcessor depends on input sensor
     *
     * @param sensor input sensor for which every data processing must be done
     * @return SensorDataProcessor for input sensor
     */
    public static SensorDataProcessorsBase dataProcessorForSensor(SensorBase sensor, Pet pet) throws IllegalArgumentException {

        // Each supported sensor type maps to one processor. Adding a SensorType needs a case here,
        // or callers get an IllegalArgumentException with no message.
        switch (sensor.getType()) {
            case FEVER:
            case PULSE:
            case RESPIRATION:
            case VVTI:
            case AMBIENT:
            case SLEEP:
            case CALORIES:
            case ACTIVITY:
            case ACTIVITY_SCORE:
            case POSITION_SCORE:
                return new TimeValueDataProcessor(sensor, pet);

            case AMBIENT_ROUTINE:
            case ACTIVITY_SCORE_ROUTINE:
            case POSITION_SCORE_ROUTINE:
                return new RoutineDataProcessor(sensor, pet);

            case ACTIVITY_HISTOGRAM:
            case POSITIONS_HISTOGRAM:
                return new HistogramDataProcessor(sensor, pet);

            // Activity matrix rows carry three percentage bands, so this type has its own
            // processor.
            case ACTIVITY_MATRIX:
                return new ActivityMatrixDataProcessor(sensor, pet);

            default:
                throw new IllegalArgumentException();
        }

    }
}
