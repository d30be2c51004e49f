// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.data;

/** Bar data sets, all drawn with one bar width. */
public class BarData extends ChartData {
    /**
     * Starts at 0 here; MPAndroidChart's BarData starts at 0.85.
     */
    private float barWidth;

    public void addDataSet(BarDataSet dataSet) {
        addSet(dataSet);
    }

    /** In x axis units. */
    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
