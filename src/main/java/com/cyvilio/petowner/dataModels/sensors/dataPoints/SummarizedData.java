/*
 * Carries three fixed statistics for one interval; nothing checks that min ≤ average ≤ max, so
 * that order holds only if the caller supplies it.
 */
package com.cyvilio.petowner.dataModels.sensors.dataPoints;

/**
 * Minimum, maximum and average of one data interval.
 */
public class SummarizedData
{
    private final double min;
    private final double max;
    private final double average;

    public SummarizedData(double min, double max, double average)
    {
        this.min = min;
        this.max = max;
        this.average = average;
    }

    public double getMin()
    {
        return min;
    }

    public double getMax()
    {
        return max;
    }

    public double getAverage()
    {
        return average;
    }
}
