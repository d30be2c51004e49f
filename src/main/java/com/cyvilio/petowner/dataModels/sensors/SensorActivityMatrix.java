/*
 * A percentage sensor whose graph axis starts at zero. The axis top is the base maximum rounded up
 * to a multiple of ten, plus five.
 */
package com.cyvilio.petowner.dataModels.sensors;

import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;

public class SensorActivityMatrix extends SensorBase {

    public SensorActivityMatrix(SensorType sensorType) {
        super(sensorType);
    }



    @Override
    public Double getGraphRangeMax() {
        Double max =  super.getGraphRangeMax();

        if (max != null) {
            // Example: 42 rounds up to 50, giving 55; 40 stays 40, giving 45.
            return (Math.ceil(max/10)*10)+5;
        }


        return max;
    }

    @Override
    public Double getGraphRangeMin() {
        return 0.0;
    }


    @Override
    public String getUnitDisplay() {
        return "%";
    }
}
