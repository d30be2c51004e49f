/*
 * Inflates a percentage label above a ScaleIndicator arc and fills both from either a Goal or a
 * plain fraction. Each setup call writes the label's text, size and color, then passes the
 * fraction, capped at 1, to the arc with the stored color. The color and no-data-size setters only
 * store values that later setup calls read. setToVitalDetailsScale's size and color last only if
 * it is called after setup.
 */
package com.cyvilio.petowner.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.Goal;
import com.cyvilio.petowner.manager.LocaleManager;

public class ProgressScaleItemView extends LinearLayout {

	private TextView value;
	private ScaleIndicator scaleIndicator;

	/**
	 * Instance initializers run after the superclass constructor, so getContext() is already set
	 * here; light_gray_1 stays the label and arc color until setColor is called.
	 */
	private int color = ContextCompat.getColor(getContext(),
			R.color.light_gray_1);

	/**
	 * Null means setNoData falls back to 12sp.
	 */
	private Integer noDataTextSizeInSP;

	public ProgressScaleItemView(Context context) {
		super(context);
		init();
	}

	public ProgressScaleItemView(Context context, AttributeSet aSet) {
		super(context, aSet);
		init();
	}

	public ProgressScaleItemView(Context context, AttributeSet aSet, int defStyle) {
		super(context, aSet, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.view_dashboard_gray_scale_item, this);
	    value = (TextView) findViewById(R.id.value);
        scaleIndicator = (ScaleIndicator) findViewById(R.id.scale);
	}

	public void setupForGoal( Goal goal) {
        Integer goalId = goal.getGoalId();
        Double value = goal.getCompletedTargetCorrelation();
        // The arc fraction stays 0 unless the goal has both an id and a value, so the add and
        // no-data cases draw an empty arc.
        double correlation = (goalId != null && value != null)?value:0;
        if (goalId != null) {
            if (value != null) {
                this.value.setTextColor(this.color);
                setScaleValueText(correlation);
            } else {
                setNoData();
            }
        } else {
            setAsAddScale();
        }

        // Only the arc is capped: a value of 1.3 shows "130%" but draws the full 270-degree sweep.
        if (correlation > 1) {
            correlation = 1;
        }

        scaleIndicator.setScale(0, correlation, this.color, true);
    }

	public void setScaleValue(Double value, boolean isNotAvaliable) {
		double correlation = 0;
		// The not-available flag wins over any value, and the arc then stays at 0.
		if (isNotAvaliable) {
			 this.setNotAvailable();
		} else {
			if (value != null) {
				correlation = value;
				// This path colors the text dark_gray, not the stored color that setupForGoal
				// uses; the arc still uses the stored color.
				this.value.setTextColor(getResources().getColor(R.color.dark_gray));
				setScaleValueText(correlation);
			} else {
				this.setNoData();
			}
		}
		if (correlation > 1) {
			correlation = 1;
		}
		scaleIndicator.setScale(0, correlation, this.color, true);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setNoDataTextSizeInSP(int sizeInSP) {
		this.noDataTextSizeInSP = sizeInSP;
	}

	public void setToVitalDetailsScale() {
		this.value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		this.value.setTextColor(Color.BLACK);
	}

	private void setScaleValueText(double correlation) {
		// The cast truncates toward zero: 0.756 shows "75%". A whole percent shows as itself: 1e-9
		// lifts 0.57 * 100.0 = 56.99999999999999 back to 57.
		int percent = (int) (correlation * 100.0 + 1e-9);
		value.setText("" + percent + "%");
		value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	}

	private void setNoData() {
        this.value.setText(LocaleManager.getString(R.string.no_data));
        this.value.setTextSize(TypedValue.COMPLEX_UNIT_SP, noDataTextSizeInSP != null ? noDataTextSizeInSP : 12);
        this.value.setTextColor(getResources().getColor(R.color.light_gray));
    }

	private void setAsAddScale() {
        value.setText(LocaleManager.getString(R.string.add_event_reminder));
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        value.setTextColor(getResources().getColor(R.color.light_gray));
    }

	private void setNotAvailable() {
		this.value.setText(LocaleManager.getString(R.string.single_data_not_available));
		this.value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		this.value.setTextColor(getResources().getColor(R.color.darker_gray));
	}

}
