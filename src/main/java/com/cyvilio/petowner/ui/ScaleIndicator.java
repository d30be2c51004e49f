/*
 * Draws a 270-degree gauge arc that opens at the bottom, filled from a start fraction to an end
 * fraction set by setScale. Nothing is drawn until the first layout with a positive size runs
 * init, which fixes the radius, stroke widths and drawing objects; before that, onDraw returns at
 * once. In progress mode a light gray track is drawn under the colored arc. Otherwise the colored
 * arc gets a shadow and its middle is erased, leaving a hollow band.
 */
package com.cyvilio.petowner.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.util.Utilities;

public class ScaleIndicator extends View {
    private Bitmap bitmap;
    private RectF oval1;
    private RectF oval2;
    private RectF bitmapDest;
    public Paint paint;
    private PorterDuffXfermode transparentMode;

    private float height;
    private float width;
    private float radius;

    private int scaleWidthInside;
    private int scaleWidthOutside;
    private Rect bitmapSource;
    private int startAngle = 0;
    private int endAngle = 0;

    private boolean isProgressScale = false;

    private boolean isInitialized;

    private int color;

    public ScaleIndicator(Context context) {
        super(context);
        transparentMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    public ScaleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        transparentMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    public ScaleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        transparentMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    @TargetApi(21)
    public ScaleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        transparentMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    public void setScale(double from, double to, int color, boolean isProgressScale) {
        // Fractions become degrees of the 270-degree sweep, truncated: from 0 and to 0.75 give 0
        // and 202.
        startAngle = (int) (from * 270);
        endAngle = (int) (to * 270);
        // init reads this flag only once to pick the stroke width, so a change after the first
        // layout alters the track and shadow but not the thickness.
        this.isProgressScale = isProgressScale;
        this.color = color == 0 ? getResources().getColor(R.color.white) : color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (width == 0 || height == 0) {
            return;
        }
        // Canvas angles run clockwise from three o'clock, so starting at 135 and sweeping 270 goes
        // from the lower left over the top to the lower right; the oval is a square of side
        // 2*radius centred in the view.
        oval1.set((int) (width / 2) - radius, (int) (height / 2) - radius, (int) (width / 2) + radius, (int) (height / 2) + radius);
        oval2.set((int) (width / 2) - radius, (int) (height / 2) - radius, (int) (width / 2) + radius, (int) (height / 2) + radius);

        // Reset clears the CLEAR transfer mode and the shadow left by the previous frame; without
        // it the next frame's bitmap and arcs would be erased or shadowed.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(scaleWidthOutside);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        bitmapSource.set(0, 0, (int) width, (int) height);
        float minSize = Math.min(width, height);
        float restWidth = (width - minSize) / 2;
        float restHeight = (height - minSize) / 2;
        float borderWidth = Utilities.convertDpToPixel(10);
        // A centred square inset by 10dp on each side: for 300 by 200 px, restWidth is 50 and
        // restHeight is 0.
        bitmapDest.set(restWidth + borderWidth, restHeight + borderWidth, restWidth + minSize - borderWidth, restHeight + minSize - borderWidth);
        canvas.drawBitmap(bitmap, bitmapSource, bitmapDest, paint);

        if (!isProgressScale) {
            paint.setShadowLayer(5.0f, 0.0f, 0f, getResources().getColor(R.color.light_gray));
        }

        // draw background for progress scale
        if (isProgressScale) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.light_gray_1));
            canvas.drawArc(oval1, 135, 270, false, paint);
        }

        paint.setColor(this.color);
        canvas.drawArc(oval1, 135 + startAngle, endAngle - startAngle, false, paint);

        // inner arc
        if (!isProgressScale) {
            paint.setStrokeWidth(scaleWidthInside);
            paint.setColor(getResources().getColor(R.color.alerts_red));
            // CLEAR erases whatever this thinner stroke covers on the same path: with widths 24
            // and 8, the middle 8 px are cut out, leaving an 8 px edge on each side.
            paint.setXfermode(transparentMode);
            canvas.drawArc(oval1, 135 + startAngle, endAngle - startAngle, false, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Later layouts update the size used for centring, but the radius, strokes and bitmap keep
        // their first-layout values.
        width = r - l;
        height = b - t;
        if (width > 0 && height > 0 && !isInitialized) {
            isInitialized = true;
            init();
        }
    }

    private void init() {
        // A software layer gives the view its own offscreen buffer, so the CLEAR stroke erases
        // only this view's drawing, not what lies behind it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        if (width > height) {
            // The radius is 0.4 of the shorter side: for 300 by 200 it is 80, giving an inner
            // stroke of 8 and an outer stroke of 16 in progress mode or 24 otherwise.
            radius = (height / 3f) * 1.2f;
        } else {
            radius = (width / 3f) * 1.2f;
        }
        scaleWidthInside = (int) ((radius * 1f) / 10);
        if (isProgressScale) {
            scaleWidthOutside = (int) ((radius * 2f) / 10);
        } else {
            scaleWidthOutside = (int) ((radius * 3f) / 10);
        }

        paint = new Paint();
        oval1 = new RectF();
        oval2 = new RectF();
        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        bitmapSource = new Rect();
        bitmapDest = new RectF();

        invalidate();
    }
}
