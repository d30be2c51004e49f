/*
 * Inflates view_simple_progress_bar_item and drives its two children together: a SimpleProgressBar
 * and a text label showing a formatted time. The time and the bar's percentage arrive as separate
 * arguments, so the label does not depend on the percentage.
 */
package com.cyvilio.petowner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.util.DateUtils;

public class SimpleProgressBarView extends RelativeLayout {

	private TextView textView;
	private SimpleProgressBar progressBar;

	public SimpleProgressBarView(Context context) {
		super(context);
		init();
	}

	public SimpleProgressBarView(Context context, AttributeSet aSet) {
		super(context, aSet);
		init();
	}

	public SimpleProgressBarView(Context context, AttributeSet aSet, int defStyle) {
		super(context, aSet, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.view_simple_progress_bar_item, this);
		textView = (TextView) findViewById(R.id.progressText);
		progressBar = (SimpleProgressBar) findViewById(R.id.bar);
	}

	/**
	 * Percentage is on a 0–100 scale; timeInSec only feeds DateUtils for the label text.
	 */
	public void setProgressBar(int timeInSec, double percentage, int colorInt) {
		progressBar.setProgressBar(percentage, colorInt);
		String formatedTime = DateUtils.getLocalizedAndFormattedTimeString(timeInSec);
		textView.setText(formatedTime);
	}

}
