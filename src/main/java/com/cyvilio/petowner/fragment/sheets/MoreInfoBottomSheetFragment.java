/*
 * Bottom sheet with three actions, what-it-means, more info and settings; each posts a
 * MORE_INFO_SHEET_SELECTED event with its own tag and then dismisses the sheet.
 * setSelectedSensorType clears flags for sensor types whose extra rows do not apply. init and
 * setOnClickListeners read those flags when the view is created, hiding the disabled rows and
 * leaving them without listeners.
 */
package com.cyvilio.petowner.fragment.sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;

import org.greenrobot.eventbus.EventBus;

public class MoreInfoBottomSheetFragment extends SmoothBottomSheet implements View.OnClickListener {

    /**
     * Both flags start true and are only ever cleared, so repeated calls to setSelectedSensorType
     * can disable rows but never re-enable them.
     */
    private boolean moreInfoEnabled = true;
    private boolean settingsEnabled = true;

    private View view;

    private View whatItMeans;
    private View moreInfo;
    private View settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_more_info_bottom_sheet, container, false);

        init();
        setOnClickListeners();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.whatItMeans:
                EventBus.getDefault().post(new BroadcastData("MORE_INFO_SHEET_SELECTED", "WHAT_IT_MEANS_PRESSED"));
                break;
            case R.id.moreInfo:
                EventBus.getDefault().post(new BroadcastData("MORE_INFO_SHEET_SELECTED", "MORE_INFO_PRESSED"));
                break;
            case R.id.settings:
                EventBus.getDefault().post(new BroadcastData("MORE_INFO_SHEET_SELECTED", "SETTINGS_PRESSED"));
                break;
            // The close button lands here and only dismisses, without posting an event.
            default:
                break;
        }
        dismiss();
    }

    /**
     * Must be called before onCreateView, since the flags are read only while the view is being
     * built; a later call leaves the visible rows unchanged. Sensor types not listed here keep
     * both rows.
     */
    public void setSelectedSensorType(SensorType selectedSensor) {
        switch (selectedSensor) {
            // These types lose only the more-info row, while the next group also loses settings.
            case VVTI:
            case ACTIVITY:
            case ACTIVITY_MATRIX:
            case ACTIVITY_HISTOGRAM:
            case ACTIVITY_SCORE:
            case ACTIVITY_SCORE_ROUTINE:
                moreInfoEnabled = false;
                break;
            case SLEEP:
            case CALORIES:
            case AMBIENT_ROUTINE:
            case POSITIONS_HISTOGRAM:
            case POSITION_SCORE:
            case POSITION_SCORE_ROUTINE:
                moreInfoEnabled = false;
                settingsEnabled = false;
                break;
            default:
                break;
        }
    }

    private void hideMoreInfo() {
        moreInfo.setVisibility(View.GONE);
    }

    private void hideSettings() {
        settings.setVisibility(View.GONE);
    }

    private void init() {
        whatItMeans = view.findViewById(R.id.whatItMeans);
        moreInfo = view.findViewById(R.id.moreInfo);
        settings = view.findViewById(R.id.settings);

        if (!moreInfoEnabled) {
            hideMoreInfo();
        }

        if (!settingsEnabled) {
            hideSettings();
        }
    }

    private void setOnClickListeners() {
        whatItMeans.setOnClickListener(this);
        if (moreInfoEnabled)
            moreInfo.setOnClickListener(this);
        if (settingsEnabled)
            settings.setOnClickListener(this);
        view.findViewById(R.id.closeButton).setOnClickListener(this);
    }

}
