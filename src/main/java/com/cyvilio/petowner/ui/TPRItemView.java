/*
 * Compound row that shows one TPR reading: it inflates view_tpr_item into itself and keeps the
 * value text and the ScaleIndicator. setTprValue turns a reading into label text, a text color and
 * scaled bounds for the indicator. Each constructor calls init, so both child views are found
 * before setTprValue can run.
 */
package com.cyvilio.petowner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.LocaleManager;

public class TPRItemView extends LinearLayout {
	private TextView tprValue;
	private ScaleIndicator scaleIndicator;

	public TPRItemView(Context context) {
		super(context);
		init();
	}

	public TPRItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TPRItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.view_tpr_item, this);

		tprValue = this.findViewById(R.id.tpr_value);
		scaleIndicator = this.findViewById(R.id.scale);
	}

	/**
	 * A null value hides the indicator but keeps its space, and shows gray no-data text. Otherwise
	 * lower and higher are unboxed and divided, so they must be non-null whenever value is.
	 */
	public void setTprValue(TPRType type, Double value, Double lower, Double higher) {
		if (value == null) {
			scaleIndicator.setVisibility(INVISIBLE);
			tprValue.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
			tprValue.setText(LocaleManager.getString(R.string.no_data));
		} else {
			scaleIndicator.setVisibility(VISIBLE);

			String valueText = "";
			switch (type) {
				case Fever:
					lower /= 2.0;
					higher /= 2.0;

					// The value itself is matched against fixed cut-offs up to 2.0, so 0.6 reads
					// as suspected low and 1.0 as normal. Above 2.0 no branch matches and the text
					// stays empty.
					if (value <= 0.5) {
						valueText = LocaleManager.getString(R.string.low);
					} else if (value <= 0.625) {
						valueText = LocaleManager.getString(R.string.suspected_low);
					} else if (value <= 1.375) {
						valueText = LocaleManager.getString(R.string.normal);
					} else if (value <= 1.5) {
						valueText = LocaleManager.getString(R.string.suspected_high);
					} else if (value <= 2.0) {
						valueText = LocaleManager.getString(R.string.high);
					}
					break;
				case Pulse:
					// Bounds are divided by a fixed divisor before setScale, so a lower of 54
					// becomes 0.2. The value is truncated for display, so 72.9 shows as 72.
					lower /= 270.0;
					higher /= 270.0;

					valueText = value.intValue() + " " + LocaleManager.getString(R.string.unit_display_bpm);
					break;
				case Respiration:
					lower /= 150.0;
					higher /= 150.0;

					valueText = value.intValue() + " " + LocaleManager.getString(R.string.unit_display_bpm);
					break;
			}

			tprValue.setTextColor(ContextCompat.getColor(getContext(), R.color.respiration));
			tprValue.setText(valueText);
			setScale(lower, higher);
		}
	}

	private void setScale(double lower, double higher) {
		scaleIndicator.setScale(lower, higher, this.getResources().getColor(R.color.white), false);
	}

	public enum TPRType {
		Fever,
		Pulse,
		Respiration
	}
}
