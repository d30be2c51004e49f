// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Collections;
import java.util.List;

/**
 * A chart view. It keeps its data, axes, marker and view port, and answers what is read back:
 * axis bounds from the data, the visible x window, emptiness. It draws plainly: the no-data text,
 * or each visible data set scaled from the visible x window and its axis's bounds to the view (a
 * line set as a polyline, filled below when setDrawFilled asks, a bar set as filled bars from 0, a
 * scatter set as dots) in the set's colours, the y axes' limit lines, then the marker at the
 * selected value. No labels, grid, legend or animation.
 *
 * The view port is an x window of the data range's width, narrowed to at most
 * setVisibleXRangeMaximum and widened to at least setVisibleXRangeMinimum. moveViewTo,
 * centerViewTo and drags move its left edge, which stays within the x axis bounds.
 *
 * Touches: a drag moves the window (onChartTranslate on each move, then onChartGestureEnd with
 * DRAG); a tap selects the nearest entry of a selectable data set (onChartSingleTapped,
 * onChartGestureEnd with SINGLE_TAP); holding still for the long-press timeout calls
 * onChartLongPressed. Selecting a value calls the marker's refreshContent with its entry.
 */
public class Chart extends ViewGroup {
    private ChartData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * Never drawn here; the real chart draws its text at the bottom right.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer();
    private YAxisRenderer rendererRightYAxis;
    private IMarker marker;
    private OnChartGestureListener gestureListener;
    /**
     * Empty by default; the real chart shows "No chart data available." until setNoDataText.
     */
    private String noDataText = "";
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 0 means not set. */
    private float visibleXRangeMinimum;
    private float visibleXRangeMaximum;
    private float viewLeft;

    private Highlight highlight;
    private Entry highlightedEntry;

    private boolean dragXEnabled = true;
    /**
     * False by default here, where the real chart starts with it true.
     */
    private boolean highlightPerDragEnabled;

    private float downX;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private MotionEvent downEvent;
    private final Runnable longPress = () -> {
        lastGesture = ChartGesture.LONG_PRESS;
        if (gestureListener != null) {
            gestureListener.onChartLongPressed(downEvent);
        }
    };

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ---- data ----

    /** Sets the data; axis bounds the app has not set follow its x and y extent. Clears the selection. */
    public void setData(ChartData data) {
        this.data = data;
        highlight = null;
        highlightedEntry = null;
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (IDataSet set : dataSets()) {
            float[] y = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                y[0] = Math.min(y[0], e.getY());
                y[1] = Math.max(y[1], e.getY());
            }
        }
        if (xMin <= xMax) {
            xAxis.setBoundsFromData(xMin, xMax);
        }
        if (left[0] <= left[1]) {
            axisLeft.setBoundsFromData(left[0], left[1]);
        }
        if (right[0] <= right[1]) {
            axisRight.setBoundsFromData(right[0], right[1]);
        }
    }

    public ChartData getData() {
        return data;
    }

    /** True while there is no data or it holds no entries, e.g. before the first setData and after clear(). */
    public boolean isEmpty() {
        return data == null || data.getEntryCount() <= 0;
    }

    /** Removes the data and the selection. */
    public void clear() {
        data = null;
        highlight = null;
        highlightedEntry = null;
        invalidate();
    }

    private List<IDataSet> dataSets() {
        return data == null ? Collections.<IDataSet>emptyList() : data.getDataSets();
    }

    // ---- components ----

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /**
     * One transformer serves both axes and the argument is ignored; the real chart keeps one per y
     * axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return transformer;
    }

    /**
     * Kept but never drawn with; the real chart draws its right axis through this renderer.
     */
    public void setRendererRightYAxis(YAxisRenderer renderer) {
        rendererRightYAxis = renderer;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setNoDataText(String text) {
        noDataText = text == null ? "" : text;
    }

    public void setNoDataTextColor(int color) {
        noDataPaint.setColor(color);
    }

    // ---- view port ----

    public void setVisibleXRangeMaximum(float maxXRange) {
        // Kept and applied at every read, so it may come before or after setData; the real chart
        // turns it at once into a zoom limit from the x range it has then.
        visibleXRangeMaximum = maxXRange;
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        visibleXRangeMinimum = minXRange;
    }

    /** The width of the x window. */
    private float windowWidth() {
        float width = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        if (visibleXRangeMaximum > 0 && width > visibleXRangeMaximum) {
            width = visibleXRangeMaximum;
        }
        if (visibleXRangeMinimum > 0 && width < visibleXRangeMinimum) {
            width = visibleXRangeMinimum;
        }
        return width;
    }

    private float clampLeft(float left) {
        return Math.max(xAxis.getAxisMinimum(), Math.min(left, xAxis.getAxisMaximum() - windowWidth()));
    }

    /** Puts the left edge of the view at xValue, as far as the axis bounds allow (now and after later changes). */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        // yValue and axis are ignored; the real chart also centres the view on yValue.
        viewLeft = xValue;
    }

    public void centerViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        moveViewTo(xValue - windowWidth() / 2, yValue, axis);
    }

    /** Moves at once; the stand-in does not animate. */
    public void centerViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        centerViewTo(xValue, yValue, axis);
    }

    /** Equals the x axis minimum exactly when the view is at the left edge. */
    public float getLowestVisibleX() {
        return clampLeft(viewLeft);
    }

    /** Equals the x axis maximum exactly when the view is at the right edge. */
    public float getHighestVisibleX() {
        float low = getLowestVisibleX();
        float max = xAxis.getAxisMaximum();
        return low >= max - windowWidth() ? max : low + windowWidth();
    }

    public float getVisibleXRange() {
        return getHighestVisibleX() - getLowestVisibleX();
    }

    public float getXChartMax() {
        return xAxis.getAxisMaximum();
    }

    // ---- selection ----

    /**
     * Selects the entry of data set highlight.getDataSetIndex() nearest to highlight.getX() and
     * calls the marker's refreshContent with it; null clears the selection.
     */
    public void highlightValue(Highlight highlight) {
        this.highlight = null;
        highlightedEntry = null;
        List<IDataSet> sets = dataSets();
        if (highlight != null && highlight.getDataSetIndex() >= 0 && highlight.getDataSetIndex() < sets.size()) {
            Entry entry = nearest(sets.get(highlight.getDataSetIndex()), highlight.getX());
            if (entry != null) {
                this.highlight = highlight;
                highlightedEntry = entry;
                if (marker != null) {
                    // Called once here, at selection; the real chart calls refreshContent before
                    // each drawing of the marker.
                    marker.refreshContent(entry, highlight);
                }
            }
        }
        invalidate();
    }

    private static Entry nearest(IDataSet set, float x) {
        Entry best = null;
        for (Entry e : set.getValues()) {
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                best = e;
            }
        }
        return best;
    }

    /** Selects the entry nearest to the touched x among the selectable data sets. */
    private void highlightAtPixel(float px) {
        // Only x decides here; the real chart picks by pixel distance in x and y, and a tap on the
        // value already selected clears it.
        float x = getLowestVisibleX() + (getWidth() > 0 ? px / getWidth() * windowWidth() : 0);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<IDataSet> sets = dataSets();
        for (int i = 0; i < sets.size(); i++) {
            Entry e = sets.get(i).isHighlightEnabled() ? nearest(sets.get(i), x) : null;
            if (e != null && Math.abs(e.getX() - x) < bestDistance) {
                bestDistance = Math.abs(e.getX() - x);
                best = new Highlight(e.getX(), i);
            }
        }
        highlightValue(best);
    }

    // ---- touch ----

    public void setDragXEnabled(boolean enabled) {
        dragXEnabled = enabled;
    }

    /** When the whole data range is in view, a drag then selects values instead of moving the view. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    /** Stops the parent views from taking over the current touch gesture. */
    public void disableScroll() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Never calls onChartDoubleTapped, onChartFling or onChartScale, which the real chart's touch
     * listener also sends.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                lastY = event.getY();
                dragging = false;
                lastGesture = ChartGesture.NONE;
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, lastGesture);
                }
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    break;
                }
                dragging = true;
                removeCallbacks(longPress);
                float dX = event.getX() - lastX;
                float dY = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (highlightPerDragEnabled && windowWidth() >= xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) {
                    lastGesture = ChartGesture.DRAG;
                    highlightAtPixel(event.getX());
                } else if (dragXEnabled && getWidth() > 0) {
                    lastGesture = ChartGesture.DRAG;
                    viewLeft = clampLeft(getLowestVisibleX() - dX / getWidth() * windowWidth());
                    invalidate();
                    if (gestureListener != null) {
                        gestureListener.onChartTranslate(event, dX, dY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (!dragging && lastGesture == ChartGesture.NONE) {
                    lastGesture = ChartGesture.SINGLE_TAP;
                    highlightAtPixel(event.getX());
                    if (gestureListener != null) {
                        gestureListener.onChartSingleTapped(event);
                    }
                }
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, lastGesture);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, lastGesture);
                }
                break;
        }
        return true;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEmpty()) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        BarData barData = data instanceof CombinedData ? ((CombinedData) data).getBarData() : null;
        float halfBar = barData == null ? 0 : (pixelX(barData.getBarWidth()) - pixelX(0)) / 2;
        paint.setStrokeWidth(2 * density);
        for (IDataSet set : dataSets()) {
            if (!set.isVisible()) {
                continue;
            }
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            List<? extends Entry> entries = set.getValues();
            Path line = new Path();
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < entries.size(); i++) {
                float x = pixelX(entries.get(i).getX());
                float y = pixelY(axis, entries.get(i).getY());
                paint.setColor(set.getColor(i));
                if (set instanceof BarDataSet) {
                    float zero = pixelY(axis, 0);
                    canvas.drawRect(x - halfBar, Math.min(y, zero), x + halfBar, Math.max(y, zero), paint);
                } else if (set instanceof ScatterDataSet) {
                    // Always a dot; the real scatter set draws squares unless given another shape.
                    canvas.drawCircle(x, y, 3 * density, paint);
                } else if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set instanceof LineDataSet && !entries.isEmpty()) {
                if (((LineDataSet) set).isDrawFilledEnabled()) {
                    Path fill = new Path(line);
                    // The fill reaches the view's bottom edge; the real chart fills to the line
                    // its fill formatter gives.
                    fill.lineTo(pixelX(entries.get(entries.size() - 1).getX()), getHeight());
                    fill.lineTo(pixelX(entries.get(0).getX()), getHeight());
                    fill.close();
                    paint.setColor(((LineDataSet) set).getFillColor());
                    canvas.drawPath(fill, paint);
                }
                // No circles at the entries, which the real line set draws by default.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor(0));
                canvas.drawPath(line, paint);
            }
        }
        paint.setStrokeWidth(density);
        // Limit lines are always black and 1 dp here; the real chart uses each line's own colour
        // and width.
        paint.setColor(Color.BLACK);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            for (LimitLine limitLine : axis.getLimitLines()) {
                float y = pixelY(axis, limitLine.getLimit());
                canvas.drawLine(Float.isNaN(limitLine.getMinValue()) ? 0 : pixelX(limitLine.getMinValue()), y,
                        Float.isNaN(limitLine.getMaxValue()) ? getWidth() : pixelX(limitLine.getMaxValue()), y, paint);
            }
        }
        if (highlightedEntry != null && marker != null) {
            YAxis yAxis = dataSets().get(highlight.getDataSetIndex()).getAxisDependency() == YAxis.AxisDependency.LEFT
                    ? axisLeft : axisRight;
            marker.draw(canvas, pixelX(highlightedEntry.getX()), pixelY(yAxis, highlightedEntry.getY()));
        }
    }

    /** The view x of chart x: the visible x window scaled to the view's width. */
    private float pixelX(float x) {
        // Spans the whole view; the real chart maps into its content area inside the axis offsets.
        return windowWidth() > 0 ? (x - getLowestVisibleX()) / windowWidth() * getWidth() : 0;
    }

    /** The view y of y on the axis: its minimum and maximum scaled to the view's height. */
    private float pixelY(YAxis axis, float y) {
        float ySpan = axis.getAxisMaximum() - axis.getAxisMinimum();
        return ySpan > 0 ? (axis.getAxisMaximum() - y) / ySpan * getHeight() : getHeight() / 2f;
    }

    /**
     * Lays out no children; the real chart lays each child over its full bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    // ---- settings the stand-in does not use ----

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void setDragOffsetX(float offset) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
    }
}
