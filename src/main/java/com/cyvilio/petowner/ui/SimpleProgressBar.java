/*
 * Draws a flat horizontal bar: a light gray background over the whole view, then a filled
 * rectangle from the left edge whose width is the given percentage of the view's width. The fill
 * is green until setProgressBar supplies a color.
 */
package com.cyvilio.petowner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SimpleProgressBar extends View {
    private int colorInt;
    private double progressPercentage;

    private Paint backPaint;
    private Paint progressPaint;
    private RectF backRect;
    private RectF progressRect;

    public SimpleProgressBar(Context context) {
        super(context);
        colorInt = Color.GREEN;
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backRect = new RectF();
        progressRect = new RectF();
    }

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorInt = Color.GREEN;
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backRect = new RectF();
        progressRect = new RectF();
    }

    public SimpleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        colorInt = Color.GREEN;
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backRect = new RectF();
        progressRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Style and colors are reapplied on every draw, so a color change needs only an
        // invalidate.
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(Color.LTGRAY);

        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(colorInt);

        int height = getHeight();
        int width = getWidth();
        // Percentage is on a 0–100 scale: 37.5 on a 400 px view gives 150 px, truncated to an int
        // when the rectangle is set.
        double progressW = (progressPercentage * width / 100.00);
        backRect.set(0, 0, width, height);
        progressRect.set(0, 0, (int) progressW, height);

        canvas.drawRect(backRect, backPaint);
        canvas.drawRect(progressRect, progressPaint);
    }

    public void setProgressBar(double percentage, int colorInt) {
        setProgressPercentage(percentage);
        setColorInt(colorInt);
        // The private setters do not redraw; this invalidate makes both changes show on the next
        // frame.
        invalidate();
    }

    private void setProgressPercentage(double percentage) {
        progressPercentage = percentage;
    }

    private void setColorInt(int colorInt) {
        this.colorInt = colorInt;
    }
}
