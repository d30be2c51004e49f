// Plain stand-in for the zoomable photo view library the photo viewer uses.
// Only what the app calls; written from the app's callers.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/** An image view that tells its OnViewTapListener about taps (a touch that ends where it began). The stand-in does not zoom. */
public class PhotoView extends ImageView {
    private OnViewTapListener onViewTapListener;
    private float downX;
    private float downY;

    public PhotoView(Context context) {
        super(context);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && onViewTapListener != null) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                // Fires as the finger lifts; the real PhotoView waits out the double-tap timeout
                // first.
                onViewTapListener.onViewTap(this, event.getX(), event.getY());
            }
        }
        return true;
    }
}
