// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.formatter;

/** Turns an axis value into its label. The app subclasses it. */
public abstract class ValueFormatter {
    /**
     * Abstract here; MPAndroidChart's version returns String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
