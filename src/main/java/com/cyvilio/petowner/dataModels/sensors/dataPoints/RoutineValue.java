/*
 * Data point for one routine period: a start time and period value fixed at construction, plus an
 * optional daily value that stays null until setDaily is called.
 */
package com.cyvilio.petowner.dataModels.sensors.dataPoints;

public class RoutineValue extends SensorDataBase
{
    private double periodValue;
    private Double daily = null;

    public RoutineValue(long periodStartTime, double periodValue)
    {
        super(periodStartTime);
        this.periodValue = periodValue;
    }


    public double getPeriodValue()
    {
        return periodValue;
    }


    public Double getDaily()
    {
        return daily;
    }

    public void setDaily(Double daily)
    {
        this.daily = daily;
    }
}
