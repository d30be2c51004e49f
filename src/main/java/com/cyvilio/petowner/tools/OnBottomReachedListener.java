/*
 * Single-method callback that receives the int position at which a bottom was reached.
 */
package com.cyvilio.petowner.tools;

public interface OnBottomReachedListener {

    void onBottomReached(int position);
}
