/*
 * Maps a sensor type to the model class that draws it: nine plain time-value types share
 * SensorTimeValueBased, the three routine types share SensorRoutine, and ambient and the three
 * chart-specific types get their own classes.
 */
package com.cyvilio.petowner.dataModels.sensors;

import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;

public final class SensorFactory {

    public static SensorBase sensorOfType(SensorType type) throws IllegalArgumentException {
        switch (type) {
            case FEVER:
            case PULSE:
            case RESPIRATION:
            case VVTI:
            case SLEEP:
            case CALORIES:
            case ACTIVITY:
            case ACTIVITY_SCORE:
            case POSITION_SCORE:
                return new SensorTimeValueBased(type);
            case AMBIENT:
                return new SensorAmbient(type);
            case AMBIENT_ROUTINE:
            case ACTIVITY_SCORE_ROUTINE:
            case POSITION_SCORE_ROUTINE:
                return new SensorRoutine(type);
            case ACTIVITY_HISTOGRAM:
                return new SensorActivityHistogram(type);
            case POSITIONS_HISTOGRAM:
                return new SensorPositionsHistogram(type);
            case ACTIVITY_MATRIX:
                return new SensorActivityMatrix(type);
            // Any type not listed fails with an IllegalArgumentException carrying no message; a
            // null type throws NullPointerException at the switch.
            default:
                throw new IllegalArgumentException();
        }
    }
}
