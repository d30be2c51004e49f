package com.cyvilio.petowner.dataModels.sensors.dataPoints;

import com.cyvilio.petowner.manager.LocaleManager;

public class AmbientRoutineValue extends RoutineValue
{
    public AmbientRoutineValue(long startDate, double periodValue)
    {
        super(startDate, periodValue);
    }

    // This value is in F and has to be converted to selected format (F or C)
    @Override
    public double getPeriodValue()
    {
        // The stored value stays in Fahrenheit and is converted on each read, so a unit change
        // takes effect immediately.
        return LocaleManager.getLocalizedTemperatureFromFahrenheitValue(super.getPeriodValue());
    }

    // This value is in F and has to be converted to selected format (F or C)
    @Override
    public Double getDaily()
    {
        Double daily = super.getDaily();
        // A null daily passes through unconverted.
        return daily != null ? Double.valueOf(LocaleManager.getLocalizedTemperatureFromFahrenheitValue(daily)) : daily;
    }
}
