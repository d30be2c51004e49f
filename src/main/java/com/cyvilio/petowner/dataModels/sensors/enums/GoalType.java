/*
 * Goal kinds, each carrying a fixed lowercase display string, e.g. CALORIES gives "calories".
 */
package com.cyvilio.petowner.dataModels.sensors.enums;

public enum GoalType
{
    ACTIVITY("activity"),
    CALORIES("calories");

    public final String displayType;

    GoalType(String displayType)
    {
        this.displayType = displayType;
    }

}
