// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.components;

/**
 * A line across the chart at a value of its axis, with an optional label. In this fork a line on
 * a vertical axis can be limited to the x range from setMinValue to setMaxValue.
 */
public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition {
        RIGHT_TOP
    }

    private final float limit;
    private final String label;
    private float minValue = Float.NaN;
    private float maxValue = Float.NaN;

    public LimitLine(float limit) {
        this(limit, "");
    }

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    /** Start of the line's x range; NaN (not set) means the line spans the whole chart. */
    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    /** End of the line's x range; NaN (not set) means the line spans the whole chart. */
    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setLineColor(int color) {
    }

    /**
     * Ignored here; MPAndroidChart clamps the width to between 0.2 and 12 dp and keeps it in
     * pixels.
     */
    public void setLineWidth(float width) {
    }

    public void setLabelPosition(LimitLabelPosition position) {
    }
}
