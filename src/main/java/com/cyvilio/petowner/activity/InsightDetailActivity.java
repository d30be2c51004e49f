/*
 * Displays one Insight passed as a serializable "insight" extra: its subject, body, more-info
 * text, optional image and icon, and a like/dislike row. onCreate runs init first to bind the
 * views and listeners, then handleIntent to fill those views, so the order matters. A rating goes
 * through DataManager.updateInsightHelpfulness while a progress overlay is shown. On success a
 * short thank-you transition follows; on failure the error appears in a toast.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.Insight;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.ui.InsightImageView;
import com.cyvilio.petowner.util.ActivityUtils;

public class InsightDetailActivity extends BaseActivity {

    private TextView title;
    private TextView message;
    private TextView moreInfoText;
    private ImageView icon;
    private ViewGroup rating;
    private InsightImageView image;

    /**
     * Null when the intent carries no insight, which the click handlers check before using it.
     */
    private Insight insight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_insight_detail);
        ActivityUtils.makeActivityStatusBarTransparent(this);
        // init must run before handleIntent, which writes into the views that init looks up.
        init();
        handleIntent(getIntent());
    }

    // PRIVATE

    private void init() {
        title = findViewById(R.id.title);
        message = findViewById(R.id.message);
        moreInfoText = findViewById(R.id.moreInfoButton);
        icon = findViewById(R.id.icon);
        image = findViewById(R.id.image);
        rating = findViewById(R.id.ratingLayout);
        // Clips the image to its view's outline, so loaded pictures follow the background shape.
        image.setClipToOutline(true);
        // Actions
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        findViewById(R.id.likeButton).setOnClickListener(v -> {
            onRatingButtonPressed(true);
        });
        findViewById(R.id.dislikeButton).setOnClickListener(v -> {
            onRatingButtonPressed(false);
        });
        moreInfoText.setOnClickListener(v -> {
            // A link is opened only when there is an insight with more-info text and the URL starts
            // with "https:". Anything else, including a null URL, shows the unsupported-link toast.
            if (insight != null && insight.getMoreInfo() != null && insight.getMoreInfoUrl() != null && insight.getMoreInfoUrl().startsWith("https:")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(insight.getMoreInfoUrl()));
                startActivity(i);
            } else {
                Toast.makeText(this, LocaleManager.getString(R.string.insights_unsupported_link), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleIntent(Intent intent) {
        // With no insight, every view keeps its layout defaults and the rating row keeps its
        // initial visibility.
        insight = (Insight) intent.getSerializableExtra("insight");
        if (insight != null) {
            if (insight.getSubject() != null) {
                title.setText(insight.getSubject());
            }
            String messageStr = insight.getBody();
            if (messageStr != null) {
                message.setText(messageStr);
            }
            if (insight.getMoreInfo() != null) {
                moreInfoText.setText(insight.getMoreInfo());
            }
            // An empty image URL counts as missing and hides the image entirely.
            if (insight.getImageUrl() != null && !insight.getImageUrl().isEmpty()) {
                image.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(insight.getImageUrl())
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);
            } else {
                image.setVisibility(View.GONE);
            }
            if (insight.getIconUrl() != null && !insight.getIconUrl().isEmpty()) {
                Glide.with(this)
                        .load(insight.getIconUrl())
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .apply(RequestOptions.circleCropTransform())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(icon);
            } else {
                // Without an icon URL, the side-menu insights drawable is used as a fallback.
                icon.setImageResource(R.drawable.icon_side_menu_insights);
            }
            // Any non-null helpfulness value means the insight has already been rated, so the row
            // is hidden. Only null leaves it open for rating.
            if (insight.wasHelpful() != null) {
                rating.setVisibility(View.GONE);
            } else {
                rating.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onRatingButtonPressed(boolean liked) {
        // Without an insight there is nothing to rate.
        if (insight == null) {
            return;
        }
        Pet selectedPet = DataManager.getInstance().getSelectedPet();
        // The overlay is hidden again inside the callback on both success and failure, so it never
        // stays up after a reply.
        findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
        // A null error means the update succeeded. Anything else is shown as the toast text.
        DataManager.getInstance().updateInsightHelpfulness(selectedPet, insight, liked, error -> {
            findViewById(R.id.progressLayout).setVisibility(View.GONE);
            if (error == null) {
                showAnimationAfterRating();
            } else {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAnimationAfterRating() {
        // Animates the swap from the rating buttons to the thank-you text inside the rating
        // layout.
        TransitionManager.beginDelayedTransition(rating);
        View thankYouView = findViewById(R.id.ratingThankYou);
        thankYouView.setVisibility(View.VISIBLE);
        View ratingButtonsView = findViewById(R.id.ratingButtons);
        ratingButtonsView.setVisibility(View.INVISIBLE);
        // After 3000 ms the thank-you text is hidden too, and the buttons stay invisible, so the
        // row ends up empty but still takes space.
        new Handler().postDelayed(() -> {
            TransitionManager.beginDelayedTransition(rating);
            thankYouView.setVisibility(View.INVISIBLE);
            ratingButtonsView.setVisibility(View.INVISIBLE);
        }, 3000);
    }
}
