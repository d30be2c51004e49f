// Plain stand-in for the zoomable photo view library the photo viewer uses.
// Only what the app calls; written from the app's callers.
package com.github.chrisbanes.photoview;

import android.view.View;

/** Told when the photo view is tapped, with the tap's position in the view. */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
