// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.components;

/** A vertical axis; a chart has a left and a right one. */
public class YAxis extends AxisBase {
    /** Which vertical axis a data set's values are read against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    /**
     * Ignored here; MPAndroidChart keeps it as the axis's least width in dp.
     */
    public void setMinWidth(float minWidth) {
    }
}
