/*
 * Passes a click to onSafeClick only if more than 1000 ms have passed since the last accepted one;
 * lastClickTime starts at zero, so the first click passes.
 */
package com.cyvilio.petowner;

import android.view.View;

public abstract class onSafeClickListener implements View.OnClickListener {
    private long lastClickTime;
    private final int DELAY = 1000;

    @Override
    public void onClick(View v) {
        long actualClickTime = System.currentTimeMillis();
        if (actualClickTime - lastClickTime > DELAY) {
            lastClickTime = actualClickTime;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
