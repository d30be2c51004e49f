/*
 * Shows an explanation for one sensor type in one of two modes, "more info" or "what it means".
 * Both the mode and the sensor type come from intent extras. handleIntentExtras must run before
 * setTexts, which uses both. Closing slides the screen down.
 */
package com.cyvilio.petowner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.Utilities;

public class MoreInfoActivity extends BaseActivity {

    private TextView toolbarTitle;
    private TextView sensorTypeDisplayName;
    private TextView description;
    private View closeButton;

    private SensorType selectedSensorType;
    private MoreInfoType moreInfoType;

    //region lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped when the activity is already finishing at this point.
        if (!isFinishing()) {
            setContentView(R.layout.activity_more_info);
            init();
            handleIntentExtras();
            setTexts();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Setting the transition right after finish replaces the default exit animation with a
        // slide down.
        overridePendingTransition(R.anim.no_anim,R.anim.slide_down);
    }
    //endregion

    //region init
    private void init() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        sensorTypeDisplayName = findViewById(R.id.sensorTypeDisplayName);
        description = findViewById(R.id.description);
        closeButton = findViewById(R.id.closeButton);

        // Close acts as back, which ends in finish() and so uses the same slide-down exit.
        closeButton.setOnClickListener(view -> onBackPressed());
    }
    //endregion

    //region logic
    private void handleIntentExtras() {
        // setTexts needs this extra to be a SensorType; if it is absent the value is null.
        selectedSensorType = (SensorType)getIntent().getSerializableExtra("SENSOR_TYPE");
        String moreInfoTypeRaw = getIntent().getStringExtra("MORE_INFO_TYPE");
        // Only the exact strings "MORE_INFO" and "WHAT_IT_MEANS" set a mode. Any other value, or
        // none at all, leaves moreInfoType null, and setTexts uses it without a null check.
        if (moreInfoTypeRaw != null) {
            switch (moreInfoTypeRaw) {
                case "MORE_INFO":
                    moreInfoType = MoreInfoType.MORE_INFO;
                    break;
                case "WHAT_IT_MEANS":
                    moreInfoType = MoreInfoType.WHAT_IT_MEANS;
                    break;
            }
        }
    }
    private void setTexts() {
        toolbarTitle.setText(LocaleManager.getString(moreInfoType.displayNameResId));
        sensorTypeDisplayName.setText(selectedSensorType.getLocalizedDisplayName());
        switch (moreInfoType) {
            case MORE_INFO:
                // Only the MORE_INFO text builder receives the activity as a context.
                description.setText(Utilities.getMoreInfoForSensorType(selectedSensorType,MoreInfoActivity.this));
                break;
            case WHAT_IT_MEANS:
                description.setText(Utilities.getWhatItMeansForSensorType(selectedSensorType));
                break;
        }
    }
    //endregion

    //region enums
    public enum MoreInfoType {
        MORE_INFO(R.string.more_info),
        WHAT_IT_MEANS(R.string.what_it_means);

        // A string resource, looked up when shown so that it follows the current language.
        public int displayNameResId;

        MoreInfoType(int displayNameResId) {
            this.displayNameResId = displayNameResId;
        }
    }
    //endregion
}
