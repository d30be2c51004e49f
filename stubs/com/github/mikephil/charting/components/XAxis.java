// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.components;

/** The horizontal axis. */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Ignored here; MPAndroidChart keeps it, and its default is TOP.
     */
    public void setPosition(XAxisPosition position) {
    }
}
