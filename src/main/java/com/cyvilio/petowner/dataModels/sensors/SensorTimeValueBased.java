/*
 * Time-value sensor model that adds a moving-average series, cleared together with the current
 * data, and shapes the graph bounds per type: fixed bounds for score-like types, a 0.2 margin for
 * VVTI, and margins rounded to tens for the rest.
 */
package com.cyvilio.petowner.dataModels.sensors;

import com.cyvilio.petowner.dataModels.sensors.dataPoints.TimeValueData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;

import java.util.ArrayList;

public class SensorTimeValueBased extends SensorBase {

    private ArrayList<TimeValueData> movingAverageData = new ArrayList<>();

    public SensorTimeValueBased(SensorType type) {
        super(type);
    }

    public ArrayList<TimeValueData> getMovingAverageData() {
        return movingAverageData;
    }

    public void setMovingAverageData(ArrayList<TimeValueData> movingAverageData) {
        this.movingAverageData = movingAverageData;
    }

    @Override
    public void resetCurrentData() {
        super.resetCurrentData();
        movingAverageData.clear();
    }

    @Override
    public Double getGraphRangeMin() {
        // Score, sleep, calorie and fever charts always start at 0 whatever the data.
        if (getType() == SensorType.FEVER || getType() == SensorType.ACTIVITY_SCORE || getType() == SensorType.SLEEP || getType() == SensorType.POSITION_SCORE || getType() == SensorType.CALORIES) {
            return 0D;
        }
        else {
            Double min = super.getGraphRangeMin();
            if (min != null) {
                if (getType() == SensorType.VVTI) {
                    min -= 0.2;
                }
                else {
                    // Rounds down to a multiple of ten and drops 20 more: a min of 57 gives 50 -
                    // 20 = 30; results below 0 are clamped to 0.
                    min = (Math.floor(min / 10) * 10) - 20;
                    if (min < 0) {
                        min = 0D;
                    }
                }
            }
            return min;
        }
    }

    @Override
    public Double getGraphRangeMax() {
        if (getType() == SensorType.FEVER) {
            return 2D;
        }
        if (this.getType() == SensorType.SLEEP) {
            return 100D;
        }
        Double max = super.getGraphRangeMax();
        if (max != null) {
            if (getType() == SensorType.VVTI) {
                max += 0.2;
            } else {
                // Rounds up to a multiple of ten and adds 20, or 5 for ACTIVITY: a max of 57 gives
                // 60 + 20 = 80, or 65 for ACTIVITY.
                max = (Math.ceil(max / 10) * 10) + (getType() == SensorType.ACTIVITY ? 5 : 20);
            }
        }
        return max;
    }
}
