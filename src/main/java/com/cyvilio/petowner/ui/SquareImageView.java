/*
 * Keeps the image view square: after the normal measure pass, the measured width is reused as the
 * height, so the height follows whatever width the parent grants.
 */
package com.cyvilio.petowner.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The height spec is ignored here, so the view may end up taller than the parent allowed.
		int height = this.getMeasuredWidth();
		setMeasuredDimension(height, height);
	}
}
