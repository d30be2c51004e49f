/*
 * Inflates view_insight_item into itself and switches between a card showing an insight's subject
 * and body and a no-insights placeholder, with a badge toggled separately. Every constructor runs
 * init, so the child references exist before any public method is called.
 */
package com.cyvilio.petowner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.Insight;

public class DashboardInsightView extends LinearLayout {

    private TextView title, body;
    private View container, noInsights, newBadgeImage;

    public DashboardInsightView(Context context) {
        super(context);
        init();
    }

    public DashboardInsightView(Context context, AttributeSet aSet) {
        super(context, aSet);
        init();
    }

    public DashboardInsightView(Context context, AttributeSet aSet, int defStyle) {
        super(context, aSet, defStyle);
        init();
    }


    /**
     * A null insight shows the placeholder; otherwise subject and body are passed to the text
     * views as given.
     */
    public void updateByInsight(Insight insight) {
        if (insight != null) {
            updateForInsight(insight.getSubject(), insight.getBody());
        } else {
            updateForNoInsight();
        }
    }

    private void init() {
        inflate(getContext(), R.layout.view_insight_item, this);
        title = (TextView) findViewById(R.id.title);
        body = (TextView) findViewById(R.id.body);
        container = findViewById(R.id.container);
        noInsights = findViewById(R.id.noInsights);
        newBadgeImage = findViewById(R.id.newBadgeImage);
    }

    private void updateForInsight(String titleText, String bodyText) {
        title.setText(titleText);
        body.setText(bodyText);
        // Container and placeholder are always set opposite to each other, so exactly one of them
        // is visible after either update.
        container.setVisibility(View.VISIBLE);
        noInsights.setVisibility(View.GONE);
    }

    private void updateForNoInsight() {
        container.setVisibility(View.GONE);
        noInsights.setVisibility(View.VISIBLE);
    }

    /**
     * The badge is independent of the insight state; neither update method touches it.
     */
    public void hideNewBadge() {

        newBadgeImage.setVisibility(View.GONE);
    }

    public void showNewBadge() {

        newBadgeImage.setVisibility(View.VISIBLE);
    }

}
