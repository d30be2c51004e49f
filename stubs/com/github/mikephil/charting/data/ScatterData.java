// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.data;

/** Scatter data sets. */
public class ScatterData extends ChartData {
    public void addDataSet(ScatterDataSet dataSet) {
        addSet(dataSet);
    }
}
