/*
 * Builds a shareable image of the pet dashboard. The live dashboard view is rendered to a bitmap
 * and placed into an off-screen share layout with the pet's name, age, today's date and a round
 * avatar. That layout is then written as a JPEG in the cache directory and offered through a share
 * chooser. Sharing starts only from the avatar load callback, because the layout must be measured
 * and drawn with the avatar in place.
 */
package com.cyvilio.petowner.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class ShareUtils {

    /**
     * Creates a new bitmap with the same dimensions as the passed View, and renders the View onto
     * the bitmap
     * @param view the view to render as a bitmap
     * @return the rendered View
     */
    public static Bitmap viewToBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        // A view that has not been laid out yet reports 0, so its measured size is used instead;
        // createBitmap throws if either size is still 0.
        if (width == 0 || height == 0) {
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);

        return bitmap;
    }

    /**
     * custom share for dashboard with pet info
     * @param activity the activity to use for context
     * @param dashboardView the actual dashboard view to allocate
     */
    public static void shareDashboardView(final Activity activity, final View dashboardView) {
        // Uses the currently selected pet from DataManager for all text, the avatar and the file
        // name.
        if (activity == null || dashboardView == null) { return; }
        final Pet pet = DataManager.getInstance().getSelectedPet();
        // Because a root is passed, inflate attaches the layout to the new LinearLayout and
        // returns that LinearLayout, which is never shown on screen.
        final View resultView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dashboard_share, new LinearLayout(activity));
        ImageView dashboardImgView = resultView.findViewById(R.id.dashboardView);
        dashboardImgView.setImageBitmap(ShareUtils.viewToBitmap(dashboardView));
        // For example, a pet named Rex aged 3.47 gives "Rex - 3.5" followed by the short age
        // label; an age of 4.0 prints as "4".
        String title = String.format("%s - %s %s", pet.getName(), new DecimalFormat("##.#").format(pet.getAge()), LocaleManager.getString(R.string.pet_age_short_desc));
        String date = String.format(LocaleManager.getString(R.string.share_pet_date),DateUtils.getFormattedStringFromTimestamp(DateUtils.now(), LocaleManager.getLocalizedDayMonthYearFormat()));

        TextView titleTextView = resultView.findViewById(R.id.title);
        titleTextView.setText(title);
        TextView dateTextView = resultView.findViewById(R.id.date);
        dateTextView.setText(date);

        RequestListener requestAvatarListener = new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                ImageView avatarImgView = resultView.findViewById(R.id.avatar);
                avatarImgView.setImageDrawable(resource);

                // Width is capped at the dashboard's width and height is unbounded; layout then
                // gives the view real bounds so viewToBitmap sees non-zero sizes.
                resultView.measure(View.MeasureSpec.makeMeasureSpec(dashboardView.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                resultView.layout(0, 0, resultView.getMeasuredWidth(), resultView.getMeasuredHeight());
                try {
                    // The authority is the package name, which has to match the FileProvider
                    // declared for the app; the read-grant flag lets the chosen app open the
                    // cached file.
                    Uri uri = FileProvider.getUriForFile(PPApplication.getContext(), PPApplication.getContext().getPackageName(), ShareUtils.imageFileFromView(resultView));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(shareIntent, LocaleManager.getString(R.string.gallery_share_image)));
                } catch (Exception e) {
                    Log.e(activity.getClass().getSimpleName(), "Error writing bitmap", e);
                }
                // Returning false lets Glide still set the drawable on its target as usual.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // When the avatar fails to load, nothing is shared.
                return false;
            }
        };

        // A photo counts as missing when it is empty or has no remote path; a species placeholder
        // is then loaded through Glide so the same listener and circle crop apply.
        if (pet.getPetPhoto().isEmpty() || pet.getPetPhoto().getRemotePath() == null || pet.getPetPhoto().getRemotePath().isEmpty()) {
            Drawable noImageDrawable = pet.isDog() ? PPApplication.getContext().getDrawable(R.drawable.ic_no_dog_image) : PPApplication.getContext().getDrawable(R.drawable.ic_no_cat_image);
            ImageView avatarImgView = resultView.findViewById(R.id.avatar);
            Glide.with(activity)
                    .load(noImageDrawable)
                    .listener(requestAvatarListener)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImgView);
        } else {
            ImageView avatarImgView = resultView.findViewById(R.id.avatar);
            Glide.with(activity)
                    .load(pet.getPetPhoto().getRemotePath())
                    .listener(requestAvatarListener)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImgView);
        }


    }

    public static File imageFileFromView(View view) throws IOException {
        // One file per pet ID, so each share overwrites that pet's previous screenshot.
        File dashboardImagePath = new File(PPApplication.getContext().getCacheDir(),
                DataManager.getInstance().getSelectedPet().getPetID() + "_dashboard_screenshot.jpg");

        FileOutputStream stream = new FileOutputStream(dashboardImagePath);
        // JPEG at quality 100 from a fresh render of the laid-out view.
        viewToBitmap(view).compress(Bitmap.CompressFormat.JPEG, 100, stream);

        stream.flush();
        stream.close();
        return dashboardImagePath;
    }

}
