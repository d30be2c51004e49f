/*
 * Simple data point pairing one numeric value with its start date; the constructor takes the value
 * before the date.
 */
package com.cyvilio.petowner.dataModels.sensors.dataPoints;

public class TimeValueData extends SensorDataBase
{
   private double value;

    public TimeValueData(double value, long startDate)
    {
        super(startDate);
        this.value = value;
    }


    public double getValue()
    {
        return value;
    }

}
