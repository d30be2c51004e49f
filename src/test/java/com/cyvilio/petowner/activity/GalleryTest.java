/*
 * Tests the pet photo gallery. Photos are added from the gallery and the camera through the image
 * picker library. They are then viewed and paged full screen, shared, and deleted. A separate test
 * adds a photo whose result arrives while GalleryActivity is being recreated. The gallery is
 * driven through an ActivityController, so the test can pause and resume it around the picker's
 * result as the system would. login comes from SettingsAccountTest.
 */
package com.cyvilio.petowner.activity;

import static com.cyvilio.petowner.fragment.SettingsAccountTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** Picks a photo through the upload sheet; the phone answers the picker with a small image. Returns the picked file's name. */
    private static String addPhoto(ActivityController<GalleryActivity> gallery, int choice, String expectedAction, String name) throws Exception {
        // Opens the upload sheet. It is the only fragment, so get(0) below finds it, and choice
        // selects camera or gallery.
        gallery.get().findViewById(R.id.uploadButton).performClick();
        Phone.idle();
        ((DialogFragment) gallery.get().getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(choice).performClick();
        Phone.idle();
        ShadowActivity.IntentForResult picker = shadowOf(gallery.get()).getNextStartedActivityForResult();
        // The picker is built from the exact intent the gallery started, so its result answers
        // that request.
        Activity imagePicker = Robolectric.buildActivity(ImagePickerActivity.class, picker.intent).setup().get();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // A tiny PNG made in memory serves as the picked image's content.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        // The intent from Phone.answerImagePicker must carry the action for the choice:
        // ACTION_GET_CONTENT for the gallery or ACTION_IMAGE_CAPTURE for the camera.
        assertEquals(expectedAction, Phone.answerImagePicker(imagePicker, name, image.toByteArray()).getAction());
        assertEquals(ImagePicker.REQUEST_CODE, picker.requestCode);
        // The result is delivered between pause and resume, the order an activity sees when coming
        // back from another one.
        gallery.pause();
        shadowOf(gallery.get()).receiveResult(picker.intent, shadowOf(imagePicker).getResultCode(), shadowOf(imagePicker).getResultIntent());
        gallery.resume();
        Phone.idle();
        // A real sleep past one second, so the next tap on the upload button is not dropped as too
        // soon (see AuthLoginTest.tap).
        Thread.sleep(1100);
        return shadowOf(imagePicker).getResultIntent().getData().getLastPathSegment();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    @Test
    public void photosAreAddedViewedPagedSharedAndDeleted() throws Exception {
        Phone.boot();
        // Granted up front so neither choice stops at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        login("Demo1234").findViewById(R.id.galleryButton).performClick();
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Phone.idle();
        assertEquals("No photos of Rex yet", ((TextView) gallery.get().findViewById(R.id.emptyTextView)).getText().toString());

        addPhoto(gallery, R.id.gallery, Intent.ACTION_GET_CONTENT, "walk.png");
        String nap = addPhoto(gallery, R.id.camera, MediaStore.ACTION_IMAGE_CAPTURE, "nap.png");
        RecyclerView grid = gallery.get().findViewById(R.id.recyclerView);
        // Two photos give two grid children, and the empty text hides.
        assertEquals(2, grid.getChildCount());
        assertEquals(View.GONE, gallery.get().findViewById(R.id.emptyTextView).getVisibility());

        grid.getChildAt(1).performClick();
        Activity viewer = Phone.next();
        TextView title = viewer.findViewById(R.id.txtTitle);
        // The second photo opens the viewer on page 2 of 2; moving the pager updates the title.
        assertEquals("2/2", title.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        pager.setCurrentItem(0);
        assertEquals("1/2", title.getText().toString());

        View photo = pager.getChildAt(0);
        // A down and an up at the same point 10 ms apart make a tap on the photo, which hides the
        // bar.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, viewer.findViewById(R.id.layBar).getVisibility());

        viewer.findViewById(R.id.btnShare).performClick();
        // The share tap starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared URI ends with the file name that addPhoto returned for the camera photo.
        assertEquals("content://com.cyvilio.petowner/gallery/7/" + nap, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        viewer.findViewById(R.id.btnDelete).performClick();
        confirm();
        assertEquals("1/1", title.getText().toString());
        // Deleting removes the file from app storage, not just the page.
        assertFalse(new File(viewer.getFilesDir(), "gallery/7/" + nap).exists());
        viewer.findViewById(R.id.btnDelete).performClick();
        confirm();
        // Deleting the last photo closes the viewer.
        assertTrue(viewer.isFinishing());
        // Pause and resume make the gallery refresh, so the empty text shows again.
        gallery.pause().resume();
        Phone.idle();
        assertEquals(View.VISIBLE, gallery.get().findViewById(R.id.emptyTextView).getVisibility());
    }

    @Test
    public void aPhotoPickedWhileTheGalleryIsRecreatedIsAdded() throws Exception {
        Phone.boot();
        login("Demo1234").findViewById(R.id.galleryButton).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the system recreates the gallery (a rotation) while the picker is open; the pick arrives before it resumes
        Bundle state = new Bundle();
        // A first instance is run down to destroy with its state saved, as a rotation does.
        Robolectric.buildActivity(GalleryActivity.class, opened).setup().pause().stop().saveInstanceState(state).destroy();
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, opened)
                .create(state).start().restoreInstanceState(state).postCreate(state);
        // The result arrives after postCreate and before resume, on the recreated instance.
        gallery.get().onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        gallery.resume().visible();
        Phone.idle();
        // The picked photo appears in the recreated gallery.
        assertEquals(1, ((RecyclerView) gallery.get().findViewById(R.id.recyclerView)).getChildCount());
    }
}
