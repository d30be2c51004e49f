// Plain stand-in for the image picker library's own activity, declared in the app's manifest as
// the library's manifest declares it. Written from the app's callers of ImagePicker.
// It neither compresses nor crops: the image is handed on as the gallery or camera gave it.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the phone's gallery or camera (the Intent in the extra Intent.EXTRA_INTENT) and answers
 * with a new file in the app's cache: the camera writes its shot there, given the file's
 * FileProvider Uri as EXTRA_OUTPUT; the gallery's content is copied there. Finishes with
 * RESULT_OK and the file's Uri as the Intent's data, RESULT_CANCELED when the person cancels, or
 * ImagePicker.RESULT_ERROR with the message in ImagePicker.EXTRA_ERROR when the copy fails.
 */
public class ImagePickerActivity extends Activity {
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
            return;
        }
        file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        if (isCamera()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName(), file));
        }
        startActivityForResult(intent, ImagePicker.REQUEST_CODE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                if (!isCamera()) {
                    try (InputStream in = getContentResolver().openInputStream(data.getData());
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } catch (IOException e) {
                setResult(ImagePicker.RESULT_ERROR, new Intent().putExtra(ImagePicker.EXTRA_ERROR, e.getMessage()));
            }
        }
        finish();
    }

    private boolean isCamera() {
        Intent intent = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
    }
}
