/*
 * Chart marker popup that stays inside the chart's width while its indicator and line keep
 * pointing at the touched x. getOffsetForDrawingAtPoint clamps the popup's horizontal offset near
 * either edge and shifts the indicator and line by the opposite amount. Subclasses fill the two
 * text views, read the sensor, and hide parts through the accessors.
 */
package com.cyvilio.petowner.tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.utils.MPPointF;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;

public class AdjustableMarkerView extends MarkerView {
    /**
     * Field initializers run after the super constructor has inflated layoutId, so these lookups
     * search that layout; a layout without these ids leaves the fields null.
     */
    private TextView xText = findViewById(R.id.xText);
    private TextView yText = findViewById(R.id.yText);
    private ImageView indicator = findViewById(R.id.indicator);
    private View line = findViewById(R.id.line);
    private SensorBase sensor;
    private Chart chart;

    public AdjustableMarkerView(Fragment fragment, int layoutId, Chart chart, SensorBase sensor) {
        super(fragment.getContext(), layoutId);
        this.chart = chart;
        this.sensor = sensor;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // getWidth() is an int, so half the width is truncated; a width of 101 gives 50.
        float offsetPosX = getWidth() / 2;

        // Width 100, chart 500. At posX 20, offset 50 becomes 20, the popup starts at x 0, and the
        // indicator moves by -30. At posX 480, 450 < 480, so offset becomes 50 + (50 - 20) = 80,
        // the popup spans 400 to 500, and the indicator moves by +30.
        if (offsetPosX > posX) {
            offsetPosX -= offsetPosX - posX;
        } else if (chart.getWidth() - offsetPosX < posX) {
            offsetPosX += offsetPosX - (chart.getWidth() - posX);
        }
        indicator.setTranslationX(offsetPosX - getWidth() / 2);
        line.setTranslationX(offsetPosX - getWidth() / 2);
        // Returning -posY as the y offset puts the popup's top at the chart's top, whatever the
        // touched y.
        return new MPPointF(-offsetPosX, -posY);
    }

    public TextView getxText() {
        return xText;
    }

    public TextView getyText() {
        return yText;
    }

    public SensorBase getSensor() {
        return sensor;
    }

    public void hideIndicator() {
        indicator.setVisibility(GONE);
    }

    public void hideLine() {
        line.setVisibility(GONE);
    }
}
