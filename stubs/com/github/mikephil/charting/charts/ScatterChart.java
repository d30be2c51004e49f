// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.charts;

/** Only the point shapes of scatter data sets are used; the app shows scatter data in a CombinedChart. */
public class ScatterChart {
    public enum ScatterShape {
        CIRCLE
    }
}
