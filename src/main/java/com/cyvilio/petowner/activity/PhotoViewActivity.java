/*
 * Full-screen, swipeable viewer for one pet's gallery files, which come from GalleryManager. The
 * pet id and starting index are read from saved state or the intent. The position field follows
 * the visible page and drives the "n/total" title, sharing and deleting. Tapping a photo toggles
 * the top and bottom bars. Back returns the current page as the "newPosition" result.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.manager.GalleryManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class PhotoViewActivity extends BaseActivity {

    private ViewPager pager;
    private View layBar;
    private View bottomBar;
    private TextView txtTitle;
    /**
     * Index into files of the page on screen. The page-change listener keeps it current, and
     * deleteFile clamps it after a removal.
     */
    private int position;
    private String petId;

    /**
     * The list returned by GalleryManager; deleteFile removes entries from this same list.
     */
    private List<File> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            // requestWindowFeature must be called before setContentView, so the window is set up
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_photo_view);

            // Saved state takes priority over the intent, so a recreated activity reopens on the
            // page last shown.
            if (savedInstanceState != null) {
                petId = savedInstanceState.getString("petId");
                position = savedInstanceState.getInt("pos");
            } else if (getIntent() != null) {
                petId = getIntent().getStringExtra("petId");
                position = getIntent().getIntExtra("pos", 0);
            }

            files = GalleryManager.getInstance().getFiles(petId);

            txtTitle = (TextView) findViewById(R.id.txtTitle);

            layBar = findViewById(R.id.layBar);
            bottomBar = findViewById(R.id.bottomBar);

            findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As the system back, so the result carries the position shown.
                    onBackPressed();
                }
            });

            pager = (ViewPager) findViewById(R.id.viewPager);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    PhotoViewActivity.this.position = position;
                    updateTitleText();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            adapter = new PhotosPagerAdapter();
            pager.setAdapter(adapter);

            // The title is set for the starting index; if setCurrentItem changes the page, the
            // listener rewrites the title.
            updateTitleText();
            pager.setCurrentItem(position);

            findViewById(R.id.btnShare).setOnClickListener(v -> {
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.galleryImageShareClicked);
                share();
            });
            findViewById(R.id.btnDelete).setOnClickListener(v -> delete());
        }
    }

    private void updateTitleText() {
        // Shows a 1-based index over the total. For example, position 2 with five files gives
        // "3/5". Locale.US keeps the digits ASCII.
        txtTitle.setText(String.format(Locale.US, "%d/%d", position + 1, files.size()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isFinishing()) {
            // The bars are shown again each time the screen resumes.
            showBars();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("petId", petId);
        outState.putInt("pos", position);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads the same keys that onCreate reads and refreshes the title; the pager itself is not
        // moved here.
        petId = savedInstanceState.getString("petId");
        position = savedInstanceState.getInt("pos");
        updateTitleText();
    }

    private PhotosPagerAdapter adapter;

    private void share() {
        // The FileProvider authority used here is the package name.
        Uri imageUri = FileProvider.getUriForFile(this, getPackageName(),
                files.get(position));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/jpg");
        startActivity(Intent.createChooser(shareIntent,
                LocaleManager.getString(R.string.gallery_share_image)));
    }

    private void delete() {
        ActivityUtils.showYesNoDialog(this,
                LocaleManager.getString(R.string.remove_image),
                LocaleManager.getString(R.string.gallery_delete_photo_confirmation_body),
                LocaleManager.getString(R.string.cancel),
                LocaleManager.getString(R.string.remove),
                (dialog, which) -> deleteFile());
    }

    /**
     * Removes the file from disk, ignoring the delete result, and then from the list. The adapter
     * is set again and notified so the pages rebuild. With no files left the screen closes.
     */
    private void deleteFile() {
        File selectedFile = files.get(position);
        selectedFile.delete();
        files.remove(selectedFile);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        int size = files.size();
        if (size == 0) {
            finish();
            return;
        }

        // Clamps the index when the last page was removed. For example, with three files, deleting
        // index 2 leaves size 2, so position becomes 1.
        if (position >= size) {
            position = size - 1;
        }

        pager.setCurrentItem(position);
        updateTitleText();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Uses the pager's current item as the returned value, not the position field.
        data.putExtra("newPosition", pager.getCurrentItem());
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    class PhotosPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final File f = files.get(position);
            PhotoView photoView = new PhotoView(container.getContext());
            Glide.with(PhotoViewActivity.this).load(f).into(photoView);
            // A tap on any photo shows or hides both bars.
            photoView.setOnViewTapListener((view, x, y) -> toggleViewVisible());
            photoView.setBackgroundColor(Color.BLACK);
            container.setBackgroundColor(Color.BLACK);

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so no page
         * keeps showing a file that has been removed.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    private void toggleViewVisible() {
        if (layBar.getVisibility() == View.VISIBLE) {
            hideBars();
        } else {
            showBars();
        }
    }

    private void showBars() {
        layBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // With the bars shown the pager background is white; hideBars switches it to black.
        pager.setBackgroundColor(Color.WHITE);
    }

    private void hideBars() {
        layBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        pager.setBackgroundColor(Color.BLACK);
    }
}
