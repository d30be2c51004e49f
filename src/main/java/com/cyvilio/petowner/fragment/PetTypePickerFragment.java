/*
 * Shows a bottom sheet with dog, cat and close buttons. A dog or cat tap posts a "PET_TYPE_PICKED"
 * BroadcastData carrying the type index on the default EventBus, and every button then dismisses
 * the sheet, so what happens next depends only on who subscribes to that message.
 */
package com.cyvilio.petowner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;

import org.greenrobot.eventbus.EventBus;

public class PetTypePickerFragment extends BottomSheetDialogFragment {

    private LinearLayout catButton, dogButton;
    private TextView cancelButton;

    /**
     * Values posted as the pet type: a dog tap posts 0 and a cat tap posts 1, so any subscriber
     * that maps the index back to a type must use these same numbers.
     */
    private int DOG_INDEX = 0;
    private int CAT_INDEX = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for the custom bottom sheet theme
        // to take effect.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pet_type_picker_sheet, container, false);

        catButton = view.findViewById(R.id.catButton);
        dogButton = view.findViewById(R.id.dogButton);
        cancelButton = view.findViewById(R.id.closeButton);

        dogButton.setOnClickListener(v -> {
            EventBus.getDefault().post(new BroadcastData("PET_TYPE_PICKED", DOG_INDEX));
            dismiss();
        });

        catButton.setOnClickListener(v -> {
            EventBus.getDefault().post(new BroadcastData("PET_TYPE_PICKED", CAT_INDEX));
            dismiss();
        });

        cancelButton.setOnClickListener(v -> {
            dismiss();
        });
        return view;
    }

}
