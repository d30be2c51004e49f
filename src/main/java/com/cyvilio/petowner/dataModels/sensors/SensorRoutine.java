/*
 * Graph bounds for routine sensors: the base summary values, converted from Fahrenheit for the
 * ambient routine, are widened by two percent and rounded outward.
 */
package com.cyvilio.petowner.dataModels.sensors;

import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.LocaleManager;

public class SensorRoutine extends SensorBase {

    public SensorRoutine(SensorType type) {
        super(type);
    }

    @Override
    public Double getGraphRangeMin() {
        Double min = super.getGraphRangeMin();
        if (min != null) {
            if (getType() == SensorType.AMBIENT_ROUTINE) {
                min = LocaleManager.getLocalizedTemperatureFromFahrenheitValue(min);
            }
            // Example: a min of 50 becomes floor(49.0) = 49, and a max of 50 becomes ceil(51.0) =
            // 51 below; a min under 0 is clamped to 0.
            min = Math.floor(min * 0.98);
            if (min < 0) {
                min = 0D;
            }
        }
        return min;
    }

    @Override
    public Double getGraphRangeMax() {
        Double max = super.getGraphRangeMax();
        if (max != null) {
            if (getType() == SensorType.AMBIENT_ROUTINE) {
                max = LocaleManager.getLocalizedTemperatureFromFahrenheitValue(max);
            }
            max = Math.ceil(max * 1.02);
        }
        return max;
    }
}
