// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/** One entry of a custom legend. */
public class LegendEntry {
    /**
     * The arguments are dropped here; MPAndroidChart keeps them as the entry's fields.
     */
    public LegendEntry(String label, Legend.LegendForm form, float formSize, float formLineWidth,
                       DashPathEffect formLineDashEffect, int formColor) {
    }
}
