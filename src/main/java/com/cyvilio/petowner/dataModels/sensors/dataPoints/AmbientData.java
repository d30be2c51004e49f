/*
 * Ambient reading: a TimeValueData with a value and timestamp, nothing added.
 */
package com.cyvilio.petowner.dataModels.sensors.dataPoints;

public class AmbientData extends TimeValueData
{
    public AmbientData(double value, long timestamp)
    {
        super(value, timestamp);
    }
}
