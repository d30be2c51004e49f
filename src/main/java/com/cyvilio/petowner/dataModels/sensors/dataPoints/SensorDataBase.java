/*
 * Keeps the one field every sensor point shares, set by each subclass's constructor and changeable
 * later through setTimestamp.
 */
package com.cyvilio.petowner.dataModels.sensors.dataPoints;

/**
 * Base of every sensor data point: the point's time in epoch milliseconds.
 */
public abstract class SensorDataBase
{
    private long timestamp;

    public SensorDataBase(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
