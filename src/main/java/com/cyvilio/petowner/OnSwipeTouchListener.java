/*
 * Turns touch events on a view into swipe callbacks. onTouch passes each event to a
 * GestureDetector, whose inner listener measures the fling from its first to its last point, picks
 * the dominant axis and calls one of the four onSwipe hooks, which subclasses override.
 */
package com.cyvilio.petowner;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cyvilio.petowner.util.Utilities;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    private float SWIPE_THRESHOLD;


    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
        // The threshold of 100 dp is converted to pixels, so a swipe needs the same physical
        // length on any screen density.
        SWIPE_THRESHOLD = Utilities.convertDpToPixel(100f);

    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets GestureDetector go on to report the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger distance picks the axis; e.g. diffX = -250 and diffY = 40 go
                // horizontal, and if 250 exceeds the threshold onSwipeLeft runs. Equal distances
                // go vertical.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The fling is never reported as consumed, even when a hook ran or an exception was
            // printed.
            return false;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
