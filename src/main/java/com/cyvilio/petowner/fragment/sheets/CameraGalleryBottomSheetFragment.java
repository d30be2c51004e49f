/*
 * Offers camera, gallery and remove-image choices in a bottom sheet, posting a matching
 * BroadcastData event on the default EventBus for the tapped choice and then dismissing. Three
 * flags, set by the public hide and show methods, decide at view creation which buttons are hidden
 * or shown and which get the click listener.
 */
package com.cyvilio.petowner.fragment.sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;

import org.greenrobot.eventbus.EventBus;

public class CameraGalleryBottomSheetFragment extends SmoothBottomSheet implements View.OnClickListener {

    private View view;
    private View camera;
    private View gallery, remove;

    /**
     * The flags are read only in onCreateView, so the public setters must be called before the
     * sheet is shown; calling them afterwards leaves the current view unchanged.
     */
    private boolean cameraEnabled = true;
    private boolean galleryEnabled = true;
    private boolean removeEnabled = false;

    public CameraGalleryBottomSheetFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_camera_gallery_bottom_sheet, container, false);
        init();
        setOnClickListeners();

        return view;
    }

    /**
     * The close button matches no branch, so tapping it only dismisses; every click ends in
     * dismiss.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.camera) {
            EventBus.getDefault().post(new BroadcastData("FROM_CAMERA_PRESSED"));
        } else if (id == R.id.gallery) {
            EventBus.getDefault().post(new BroadcastData("FROM_GALLERY_PRESSED"));
        } else if (id == R.id.remove) {
            EventBus.getDefault().post(new BroadcastData("REMOVE_IMAGE_PRESSED"));
        }
        dismiss();
    }

    public void hideCameraButton() {
        cameraEnabled = false;
    }

    public void hideGalleryButton() {
        galleryEnabled = false;
    }

    public void showRemove() {
        removeEnabled = true;
    }

    private void init() {
        camera = view.findViewById(R.id.camera);
        gallery = view.findViewById(R.id.gallery);
        remove = view.findViewById(R.id.remove);


        if (!cameraEnabled) camera.setVisibility(View.GONE);

        if (!galleryEnabled) gallery.setVisibility(View.GONE);

        // Unless remove is enabled here, its visibility is left as the layout defines it.
        if (removeEnabled) remove.setVisibility(View.VISIBLE);
    }

    private void setOnClickListeners() {

        // A disabled button gets no listener, so it posts nothing even if its layout makes it
        // visible.
        if (cameraEnabled) camera.setOnClickListener(this);
        if (galleryEnabled) gallery.setOnClickListener(this);

        if (removeEnabled) remove.setOnClickListener(this);

        view.findViewById(R.id.closeButton).setOnClickListener(this);
    }
}
