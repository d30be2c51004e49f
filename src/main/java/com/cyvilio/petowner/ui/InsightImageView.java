/*
 * Image view whose height always follows its width at a 16:9 ratio, whatever height its parent
 * offers.
 */
package com.cyvilio.petowner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class InsightImageView extends AppCompatImageView {

	public InsightImageView(Context context) {
		super(context);
	}

	public InsightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InsightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// 0.5625 is 9/16: a width of 1080 gives 607.5, cast down to 607. Calling
		// setMeasuredDimension directly, without super.onMeasure, ignores the height spec.
		int height = (int) (width * 0.5625f);
		setMeasuredDimension(width, height);
	}

}
