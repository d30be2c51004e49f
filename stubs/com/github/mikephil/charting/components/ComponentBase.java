// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** A part of a chart. The stand-in draws charts plainly, so these drawing settings are not kept. */
public abstract class ComponentBase {
    /**
     * Ignored here; in MPAndroidChart a disabled component is not drawn.
     */
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }

    public void setTypeface(Typeface typeface) {
    }
}
