/*
 * Immutable data point holding one period's activity split into resting, low, medium and high
 * bands, each as a raw amount plus a percentage. The constructor passes the start date to
 * SensorDataBase and copies the eight values into fields, and the getters only read them back, so
 * there is no shared state or call order to respect.
 */
package com.cyvilio.petowner.dataModels.sensors.dataPoints;

/**
 * Activity histogram data point
 */
public class ActivityHistogramValue extends SensorDataBase
{
    private double resting;
    private double restingPercentage;

    private double low;
    private double lowPercentage;

    private double medium;
    private double mediumPercentage;

    private double high;
    private double highPercentage;

    /**
     * Percentages are stored exactly as passed, with no scaling, unlike PositionsHistogramValue,
     * which multiplies its fractions by 100.
     */
    public ActivityHistogramValue(long startDate, double resting, double restingPerc, double low,
                                  double lowPerc, double medium, double mediumPerc, double high,
                                  double highPerc)
    {
        super(startDate);
        this.resting = resting;
        this.restingPercentage = restingPerc;

        this.low = low;
        this.lowPercentage = lowPerc;

        this.medium = medium;
        this.mediumPercentage = mediumPerc;

        this.high = high;
        this.highPercentage = highPerc;
    }

    public double getResting()
    {
        return resting;
    }

    public double getRestingPercentage()
    {
        return restingPercentage;
    }

    public double getLow()
    {
        return low;
    }

    public double getLowPercentage()
    {
        return lowPercentage;
    }

    public double getMedium()
    {
        return medium;
    }

    public double getMediumPercentage()
    {
        return mediumPercentage;
    }

    public double getHigh()
    {
        return high;
    }

    public double getHighPercentage()
    {
        return highPercentage;
    }
}
