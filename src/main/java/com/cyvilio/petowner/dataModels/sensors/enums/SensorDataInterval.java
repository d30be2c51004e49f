package com.cyvilio.petowner.dataModels.sensors.enums;

/**
 * Determines what kind of interval should sensor data
 * be retrieved with.
 */
public enum SensorDataInterval
{
    DAY,
    WEEK,
    MONTH,
    YEAR;

    /**
     * @return The amount of datapoints that is expected
     * to be returned based on an interval type.
     */
    public int getIntervalDataLength()
    {
        // Fixed expected point counts per interval; a constant added without its own case returns
        // 0.
        switch (this)
        {
            case DAY:
                return 1;
            case WEEK:
                return 363;
            case MONTH:
                return 12;
            case YEAR:
                return 10;
            default:
                return 0;
        }
    }
}
