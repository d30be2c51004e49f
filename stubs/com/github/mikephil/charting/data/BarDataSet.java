// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.data;

import java.util.List;

/** Entries drawn as bars. */
public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setBarShadowColor(int color) {
    }

    /**
     * Ignored here; MPAndroidChart draws a border of this width around each bar when it is above
     * zero.
     */
    public void setBarBorderWidth(float width) {
    }

    public void setBarBorderColor(int color) {
    }
}
