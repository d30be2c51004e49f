/*
 * A sensor type that adds nothing to SensorBase; its constructor only passes the type on.
 */
package com.cyvilio.petowner.dataModels.sensors;

import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;

public class SensorActivityHistogram extends SensorBase {

    public SensorActivityHistogram(SensorType sensorType) {
        super(sensorType);
    }


}
