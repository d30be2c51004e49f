// Plain stand-in for the image picker library the app picks photos with.
// Only what the app calls; written from the app's callers.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Starts ImagePickerActivity for a result with REQUEST_CODE, which opens the system's gallery
 * (ACTION_GET_CONTENT, with the mime types) or camera (ACTION_IMAGE_CAPTURE). The result goes to
 * the activity's onActivityResult: RESULT_OK with a file Uri of the image's copy in the app's
 * cache as the Intent's data, or RESULT_ERROR, whose message getError reads from the extra
 * EXTRA_ERROR. The stand-in neither compresses nor crops.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 3100;
    public static final int RESULT_ERROR = 64;
    public static final String EXTRA_ERROR = "extra.error";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Activity activity) {
            return new Builder(activity);
        }

        public String getError(Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            return error != null ? error : "Unknown error";
        }
    }

    public static final class Builder {
        private final Activity activity;
        /**
         * Starts false, so without cameraOnly or galleryOnly the gallery opens, where the real
         * library offers a choice of camera or gallery.
         */
        private boolean camera;
        private String[] mimeTypes;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder cameraOnly() {
            camera = true;
            return this;
        }

        public Builder galleryOnly() {
            camera = false;
            return this;
        }

        public Builder galleryMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        /** Not done by the stand-in. */
        public Builder compress(int maxSizeKb) {
            return this;
        }

        /** Not done by the stand-in. */
        public Builder crop() {
            return this;
        }

        public void start() {
            Intent intent;
            if (camera) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                if (mimeTypes != null) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                }
            }
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class).putExtra(Intent.EXTRA_INTENT, intent), REQUEST_CODE);
        }
    }
}
