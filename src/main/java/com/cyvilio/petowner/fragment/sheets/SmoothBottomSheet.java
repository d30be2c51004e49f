/*
 * Base bottom sheet extended by the day, gender and more-info sheets. It applies a custom dialog
 * theme and window animation, and can force the sheet into a chosen BottomSheetBehavior state when
 * the dialog appears.
 */
package com.cyvilio.petowner.fragment.sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyvilio.petowner.R;

public class SmoothBottomSheet extends BottomSheetDialogFragment {

    /**
     * Holds a BottomSheetBehavior state constant; null leaves the sheet in its default state.
     */
    private Integer selectedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here because the dialog and its window exist by this point.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Subclasses must call super.onCreateView for this listener to be installed, and
        // setSelectedState must be called before that point.
        if (selectedState != null) {
            // Apply the requested sheet state once the dialog is shown
            getDialog().setOnShowListener(dialogInterface -> {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the Material library's container for the sheet content,
                // and its behavior controls the sheet state.
                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(selectedState);
            });
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setSelectedState(Integer selectedState) {
        this.selectedState = selectedState;
    }

}
