package com.cyvilio.petowner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.LocaleManager;

/**
 * One-line dashboard text. Real text and placeholder text use different colour and size so they
 * read differently.
 */
public class DashboardTextItemView extends LinearLayout {

    private TextView text;

    public DashboardTextItemView(Context context) {
        super(context);
        init();
    }

    public DashboardTextItemView(Context context, AttributeSet aSet) {
        super(context, aSet);
        init();
    }

    public DashboardTextItemView(Context context, AttributeSet aSet, int defStyle) {
        super(context, aSet, defStyle);
        init();
    }

    /**
     * display the given text, or a placeholder when it is null
     *
     * @param strText text to show, may be null
     * @param collarOwner - true shows the "no alerts" placeholder, false the "add event reminder" one
     */
    public void setText(String strText, boolean collarOwner) {
        if (strText != null) {
            text.setText(strText);
            // Colour and size are set in both branches; otherwise the view would keep the previous
            // branch's style when reused.
            text.setTextColor(getResources().getColor(R.color.respiration));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        } else {
            if (collarOwner) {
                text.setText(LocaleManager.getString(R.string.no_alerts));
            } else {
                text.setText(LocaleManager.getString(R.string.add_event_reminder));
            }
            text.setTextColor(getResources().getColor(R.color.light_gray));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }


    private void init() {
        inflate(getContext(), R.layout.view_dashboard_text_item, this);
        text = (TextView) findViewById(R.id.content);
    }

}
