/*
 * Immutable data point that keeps only low, medium and high activity percentages for one start
 * date, with no resting band and no raw amounts; values are stored as passed and returned
 * unchanged.
 */
package com.cyvilio.petowner.dataModels.sensors.dataPoints;

public class ActivityMatrixValue extends SensorDataBase
{
    private double lowPercentage;
    private double mediumPercentage;
    private double highPercentage;

    public ActivityMatrixValue(long startDate, double lowPerc, double mediumPerc, double highPerc)
    {
        super(startDate);
        this.lowPercentage = lowPerc;
        this.mediumPercentage = mediumPerc;
        this.highPercentage = highPerc;
    }

    public double getLowPercentage()
    {
        return lowPercentage;
    }

    public double getMediumPercentage()
    {
        return mediumPercentage;
    }

    public double getHighPercentage()
    {
        return highPercentage;
    }
}
