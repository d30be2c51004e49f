/*
 * Shows a bottom sheet of collar operation modes. Each of the three mode buttons posts
 * COLLAR_OPERATION_MODE_CLICKED on the default EventBus with its Collar.OperationMode value
 * (Standard, Rapid or Intensive) and then dismisses; the cancel button only dismisses, posting
 * nothing.
 */
package com.cyvilio.petowner.fragment.sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Collar;

import org.greenrobot.eventbus.EventBus;

public class CollarOperationModePickerFragment extends SmoothBottomSheet {

    public CollarOperationModePickerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_collar_operation_mode_picker_sheet, container, false);

        v.findViewById(R.id.cancelButton).setOnClickListener(view -> dismiss());
        // All three modes share one event key, so subscribers tell them apart only by the
        // OperationMode payload.
        v.findViewById(R.id.standardButton).setOnClickListener(view -> {
            EventBus.getDefault().post(new BroadcastData("COLLAR_OPERATION_MODE_CLICKED", Collar.OperationMode.Standard));
            dismiss();
        });

        v.findViewById(R.id.rapidButton).setOnClickListener(view -> {
            EventBus.getDefault().post(new BroadcastData("COLLAR_OPERATION_MODE_CLICKED", Collar.OperationMode.Rapid));
            dismiss();
        });

        v.findViewById(R.id.intensiveButton).setOnClickListener(view -> {
            EventBus.getDefault().post(new BroadcastData("COLLAR_OPERATION_MODE_CLICKED", Collar.OperationMode.Intensive));
            dismiss();
        });

        return v;
    }
}
