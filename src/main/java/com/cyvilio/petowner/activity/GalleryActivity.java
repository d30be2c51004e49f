/*
 * Shows the selected pet's stored image files in a three-column grid and lets the user add more
 * from the camera or gallery. The upload button opens a bottom sheet, and the EventBus handler
 * turns its FROM_CAMERA_PRESSED or FROM_GALLERY_PRESSED messages into a picker launch. The
 * picker's result arrives in onActivityResult, which stores the file through GalleryManager and
 * appends it to the shared list. onResume reloads that list for the selected pet, and update
 * switches the empty message and refreshes the grid. Tapping a cell opens PhotoViewActivity at
 * that position.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.fragment.sheets.CameraGalleryBottomSheetFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.GalleryManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryActivity extends BaseActivity {

    /**
     * Visible only while the file list is empty, with the selected pet's name filled into its
     * text.
     */
    private TextView emptyTextView;
    private PhotosAdapter photosAdapter;
    /**
     * Set in onResume, appended to by onActivityResult, and read by the adapter by position. It
     * stays null until the first onResume, and getItemCount treats null as zero items.
     */
    private List<File> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipping setup leaves the views unset, but onResume also returns on isFinishing, so
        // update never runs against missing views.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_gallery);
        ActivityUtils.makeActivityStatusBarTransparent(this);

        emptyTextView = findViewById(R.id.emptyTextView);
        findViewById(R.id.backButton).setOnClickListener(v -> GalleryActivity.this.finish());
        findViewById(R.id.uploadButton).setOnClickListener(v -> onUploadClicked());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        this.photosAdapter = new PhotosAdapter();
        recyclerView.setHasFixedSize(true);
        // Three cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(this.photosAdapter);

        FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.galleryOpened);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        // Reloaded on every resume, so the grid matches the stored files each time the screen
        // returns to the foreground.
        this.files = GalleryManager.getInstance().getFiles(getPetId());
        this.update();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits bottom-sheet events to while
        // the screen is visible. The two calls must stay paired, because EventBus throws when the
        // same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image is read as a file path taken from the URI's
        // path component.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                File file = new File(uri.getPath());
                // The file is counted and listed only when addFile returns true. A failed add
                // leaves the grid unchanged.
                if (GalleryManager.getInstance().addFile(getPetId(), file)) {
                    FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.galleryImageAdded);
                    // A recreated screen gets the result before onResume has loaded the list, and
                    // that load then brings the stored file.
                    if (this.files != null) {
                        this.files.add(file);
                        this.update();
                    }
                }
            }
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            // Any other result code, such as a cancel, does nothing.
            Toast.makeText(this, ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 10 reopens the picker for the camera and 11 for the gallery, and only when
        // the first result is granted. Other codes, and an interrupted request's empty results, are ignored.
        if (requestCode != ActivityUtils.CAMERA_PERMISSION_REQUEST) {
            if (requestCode == ActivityUtils.GALLERY_PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.selectPicture(false);
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.selectPicture(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData broadcastData) {
        // Messages other than the two picker choices are ignored.
        switch (broadcastData.message) {
            case "FROM_CAMERA_PRESSED":
                this.selectPicture(true);
                break;
            case "FROM_GALLERY_PRESSED":
                this.selectPicture(false);
                break;
        }
    }

    private void onUploadClicked() {
        CameraGalleryBottomSheetFragment cameraGalleryBottomSheetFragment = new CameraGalleryBottomSheetFragment();
        // Opening the sheet only shows the choices. The actual pick starts when its message comes
        // back through onMessageEvent.
        cameraGalleryBottomSheetFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Requires files to be non-null, which holds after onResume has loaded it. For example, zero
     * files shows the message with the pet's name, while three files hide it; both cases rebind
     * every cell.
     */
    private void update() {
        if (this.files.size() == 0) {
            this.emptyTextView.setVisibility(View.VISIBLE);
            // The localized string acts as a format pattern that takes the pet's name as its one
            // argument.
            this.emptyTextView.setText(String.format(LocaleManager.getString(R.string.gallery_empty_text), this.getPet().getName()));
        } else {
            this.emptyTextView.setVisibility(View.GONE);
        }
        this.photosAdapter.notifyDataSetChanged();
    }

    private Pet getPet() {
        return DataManager.getInstance().getSelectedPet();
    }

    private void selectPicture(boolean fromCamera) {
        ActivityUtils.selectPicture(this, fromCamera);
    }

    public class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public PhotosAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new RegularViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_row, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            RegularViewHolder regularViewHolder = (RegularViewHolder) viewHolder;
            // The position indexes the shared list directly, so each change to files must be
            // followed by a notify call to keep the count in step.
            File file = GalleryActivity.this.files.get(position);
            String absolutePath = file.getAbsolutePath();
            File absoluteFile = new File(absolutePath);
            RequestOptions requestOptions = new RequestOptions();
            int dimensionPixelSize = GalleryActivity.this.getResources().getDimensionPixelSize(R.dimen.cornerRadius);
            // Crops to the cell first, then rounds the corners by the cornerRadius dimension, so
            // the rounding applies to the visible square.
            requestOptions = requestOptions.transforms(new CenterCrop(), new RoundedCorners(dimensionPixelSize));
            Glide.with(GalleryActivity.this.getBaseContext()).load(absoluteFile).apply(requestOptions).into(regularViewHolder.imageView);

            regularViewHolder.itemView.setOnClickListener(v -> {
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.galleryImageClicked);
                Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);
                intent.putExtra("petId", GalleryActivity.this.getPetId());
                // Passes the position captured at bind time, so PhotoViewActivity opens the same
                // index of the same pet's files.
                intent.putExtra("pos", position);
                GalleryActivity.this.startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            List<File> list = GalleryActivity.this.files;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            RegularViewHolder(View view) {
                super(view);
                this.imageView = view.findViewById(R.id.imageView);
            }
        }
    }

    private String getPetId() {
        // The numeric pet id becomes a string, which serves both as the GalleryManager key and as
        // the "petId" extra.
        return Integer.toString(DataManager.getInstance().getSelectedPet().getPetID());
    }
}
