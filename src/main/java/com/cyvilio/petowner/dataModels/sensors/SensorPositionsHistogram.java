/*
 * Positions-histogram sensor model adding no behaviour to SensorBase's shared caching and bounds.
 */
package com.cyvilio.petowner.dataModels.sensors;

import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;

public class SensorPositionsHistogram extends SensorBase {

    public SensorPositionsHistogram(SensorType type) {
        super(type);
    }
}
