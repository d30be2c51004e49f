// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.components;

import android.graphics.Bitmap;

/** (Fork) An icon shown beside a vertical axis at a value. The bitmap may be null. */
public class ChartIcon {
    private final float value;
    private final Bitmap icon;

    public ChartIcon(float value, Bitmap icon) {
        this.value = value;
        this.icon = icon;
    }
}
