/*
 * A time-value sensor visible only within this package; it only passes its type to
 * SensorTimeValueBased.
 */
package com.cyvilio.petowner.dataModels.sensors;

import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;

class SensorAmbient extends SensorTimeValueBased {


    public SensorAmbient(SensorType sensorType) {
        super(sensorType);
    }

}
