/*
 * Lists the selected pet's insights: a swipe left removes a row and a swipe right archives it,
 * each after a confirmation dialog, and each row can be rated helpful or not. The list is never
 * edited here: after each DataManager call the fragment reassigns insights from the pet and
 * notifies the adapter, which reads that field directly. Outside dashboard mode the first page
 * loads with the view, further pages load when the last row binds, and pull-to-refresh refetches.
 * In dashboard mode nothing pages or refetches, the first insight's detail opens at once if there
 * is one, and the host activity finishes once the list is empty.
 */
package com.cyvilio.petowner.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.InsightDetailActivity;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Insight;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.tools.OnBottomReachedListener;
import com.cyvilio.petowner.ui.InsightImageView;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.DateUtils;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class InsightsFragment extends Fragment {


    /**
     * Reassigned from the pet by updateTheListOfInsights and never edited here; the adapter
     * indexes it directly, so every notify call must come after the reassignment.
     */
    private ArrayList<Insight> insights = new ArrayList<>();
    private RecyclerView insightsRecyclerView;
    private Pet pet;
    /**
     * As an inner class it reads insights, pet and isFromDashboard straight from this fragment.
     */
    private InsightsAdapter insightsAdapter = new InsightsAdapter();
    /**
     * Page size of every getPetInsights call in this fragment.
     */
    private int countToRequest = 20;
    /**
     * Set from the arguments in onCreateView; stays false when there are no arguments.
     */
    private boolean isFromDashboard = false;
    private ProgressBar recyclerViewProgress;
    /**
     * True while a first or next page is loading. It blocks another page request, onResume's
     * refresh and updateAll's empty-text update; reloadData leaves it unchanged.
     */
    private boolean isLoadingData = false;
    /**
     * Root of the inflated layout; the asynchronous callbacks look up progress views through it.
     */
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Dashboard mode exists only through this constructor. It goes in the arguments, which the
     * system keeps when it recreates the fragment through the no-argument one.
     */
    public InsightsFragment(boolean isFromDashboard) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("IS_FROM_DASHBOARD", isFromDashboard);
        setArguments(arguments);
    }

    public InsightsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_alerts_events_reminders, container, false);
        // Read here so that a fragment recreated through the no-argument constructor gets its mode
        // back.
        isFromDashboard = getArguments() != null && getArguments().getBoolean("IS_FROM_DASHBOARD");
        // Taken once per view; every request and list read below uses this instance.
        pet = DataManager.getInstance().getSelectedPet();
        TextView noDataTextView = view.findViewById(R.id.noDataText);
        noDataTextView.setText(LocaleManager.getString(R.string.insights_empty_text));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewProgress = view.findViewById(R.id.recyclerViewProgress);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        insightsRecyclerView = view.findViewById(R.id.recyclerView);
        insightsRecyclerView.setLayoutManager(linearLayoutManager);
        insightsRecyclerView.setAdapter(insightsAdapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleHorizontalSwipeCallback);
        itemTouchHelper.attachToRecyclerView(insightsRecyclerView);

        if (isFromDashboard) {

            // No refetch in dashboard mode: a pull only ends the spinner.
            swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.setRefreshing(false));
            // Shows the dashboard list at once; if it is empty, updateAll finishes the host
            // activity.
            updateAll(true);
            // With at least one dashboard insight, the first one's detail screen opens
            // immediately.
            if (!insights.isEmpty()) {
                Intent intent = new Intent(getActivity(), InsightDetailActivity.class);
                intent.putExtra("insight", insights.get(0));
                startActivity(intent);
            }
        } else {

            getLatestInsights();

            // Called when the last row binds; the flag stops a second page request while one is
            // outstanding.
            insightsAdapter.setOnBottomReachedListener(position -> {

                if (!isLoadingData)
                    loadMoreInsights();
            });


            // Posted to this thread's queue so the reload runs after the refresh callback returns
            // rather than inside it.
            swipeRefreshLayout.setOnRefreshListener(() -> new Handler().post(() -> reloadData()));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the pet's list on each return so changes made elsewhere show; in dashboard mode
        // it also closes the host if the list has become empty. Skipped while a page loads, since
        // that callback updates the list itself.
        if (!isLoadingData)
            updateAll(true);
    }

    /**
     * Asks for a first page only when the pet has not fetched everything and holds no insight; in
     * both other cases it shows what the pet holds. Example: a pet with an empty list and
     * isAllInsightsDataFetched false shows the spinner and requests 20 insights up to now.
     */
    private void getLatestInsights() {

        if (!pet.isAllInsightsDataFetched) {

            if (pet.getInsights().isEmpty()) {
                recyclerViewProgress.setVisibility(View.VISIBLE);

                isLoadingData = true;
                DataManager.getInstance().getPetInsights(pet, DateUtils.now(), countToRequest, false, errorMessage -> {
                    // Cleared before updateAll, which leaves the empty text alone while loading;
                    // the other order would keep it hidden after an empty reply.
                    isLoadingData = false;
                    recyclerViewProgress.setVisibility(View.GONE);
                    updateAll(true);

                    // isAdded guards the toast, since the reply can arrive after detach, when
                    // there is no context.
                    if (errorMessage != null && isAdded()) {
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                updateAll(true);
            }
        } else {
            updateAll(true);
        }
    }

    /**
     * Same request as the first page except for a true fourth argument; the list is re-read only
     * on success, and the spinner is stopped either way.
     */
    private void reloadData() {

        DataManager.getInstance().getPetInsights(pet, DateUtils.now(), countToRequest, true, errorMessage -> {
            if (errorMessage == null) {
                updateAll(true);
            } else if (isAdded()) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * Pages from the last shown insight's created timestamp; it is only called when the last row
     * binds, so insights is not empty here. Nothing is sent once the pet has fetched everything.
     */
    private void loadMoreInsights() {

        if (!pet.isAllInsightsDataFetched) {
            isLoadingData = true;
            view.findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
            DataManager.getInstance().getPetInsights(pet, insights.get(insights.size() - 1).getCreatedTimestamp(), countToRequest, false, errorMessage -> {
                isLoadingData = false;

                view.findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                if (errorMessage == null) {
                    // Only the list is re-read: paging never runs in dashboard mode, so
                    // updateAll's finish check is not needed.
                    updateTheListOfInsights(true);
                } else if (isAdded()) {
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Position is the adapter position at the moment the swipe ended. The row is only
     * dropped from the adapter after the server call succeeds.
     */
    private void removeInsight(int position) {
        Insight insight = insights.get(position);

        DataManager.getInstance().removeInsight(pet, insight, errorMessage -> {
            handleArchiveOrRemove(errorMessage, position);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        });
    }

    /**
     * Same flow as removeInsight, with the archive call in place of the remove call.
     */
    private void archiveInsight(int position) {
        Insight insight = insights.get(position);
        DataManager.getInstance().archiveInsight(pet, insight, errorMessage -> {
            handleArchiveOrRemove(errorMessage, position);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);

        });
    }

    /**
     * Callers pass false when they send a finer notification themselves, as handleArchiveOrRemove
     * does with notifyItemRemoved.
     */
    private void updateTheListOfInsights(boolean updateAdapter) {

        if (isFromDashboard)
            insights = pet.getDashboardData().getInsights();
        else
            insights = pet.getInsights();

        if (updateAdapter)
            insightsAdapter.notifyDataSetChanged();
    }

    /**
     * On success the list is re-read without a full notify and only the swiped row is reported
     * removed, so it animates out. This relies on the pet's list already lacking that insight and
     * on position still matching it; removing position 3 of 10 leaves 9 rows, with rows 4 to 9
     * shifting up by one.
     */
    private void handleArchiveOrRemove(String errorMessage, int position) {
        if (errorMessage == null) {

            updateAll(false);
            insightsAdapter.notifyItemRemoved(position);
        } else if (isAdded()) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    private void updateNoDataText() {

        if (insights.size() > 0) {
            view.findViewById(R.id.noDataText).setVisibility(View.GONE);
        } else
            view.findViewById(R.id.noDataText).setVisibility(View.VISIBLE);
    }

    private void updateAll(boolean shouldUpdateAdapter) {

        updateTheListOfInsights(shouldUpdateAdapter);

        // A dashboard with nothing left closes its host; isAdded guards getActivity, which returns
        // null after detach.
        if (isFromDashboard && insights.isEmpty()) {
            if (isAdded()) getActivity().finish();
        } else if (!isLoadingData) {
            // Not reached while loading, so the empty text does not flash before the first page
            // arrives.
            updateNoDataText();
        }
    }

    /**
     * No drag flags and onMove returns false, so rows can only be swiped, in both horizontal
     * directions.
     */
    private ItemTouchHelper.SimpleCallback simpleHorizontalSwipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            // The position is read when the swipe ends: a page or a refresh that comes while the
            // dialog is open rebinds the rows and leaves the holder without its position.
            int position = holder.getAdapterPosition();
            // Left removes and right archives, each only after confirmation. The listener that
            // only calls notifyDataSetChanged rebinds every row, which draws the swiped row back
            // in place.
            switch (direction) {
                case ItemTouchHelper.LEFT:

                    ActivityUtils.showYesNoDialog(getContext(),
                            LocaleManager.getString(R.string.insight_remove),
                            LocaleManager.getString(R.string.remove_insight_confirmation_message),
                            LocaleManager.getString(R.string.cancel),
                            LocaleManager.getString(R.string.remove),
                            (dialog, which) -> insightsAdapter.notifyDataSetChanged(), (dialog, which) -> {
                                // Hidden again in the request's completion callback.
                                view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                                removeInsight(position);
                            });
                    break;
                case ItemTouchHelper.RIGHT:

                    ActivityUtils.showYesNoDialog(getContext(),
                            LocaleManager.getString(R.string.insight_archive),
                            LocaleManager.getString(R.string.archive_insight_confirmation_message),
                            LocaleManager.getString(R.string.cancel),
                            LocaleManager.getString(R.string.archive),
                            (dialog, which) -> insightsAdapter.notifyDataSetChanged(), (dialog, which) -> {
                                view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                                archiveInsight(position);
                            });
                    break;
            }
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Red background with the remove label for a left swipe, light gray with the archive
            // label for a right swipe, both labels white. It is drawn first so that super then
            // draws the row at its swiped offset on top.
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addSwipeLeftBackgroundColor(ContextCompat.getColor(getContext(), R.color.alerts_red))
                    .addSwipeRightBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray))
                    .addSwipeRightLabel(LocaleManager.getString(R.string.archive))
                    .addSwipeLeftLabel(LocaleManager.getString(R.string.remove))
                    .setSwipeRightLabelColor(ContextCompat.getColor(getContext(), R.color.white))
                    .setSwipeLeftLabelColor(ContextCompat.getColor(getContext(), R.color.white))
                    .create()
                    .decorate();
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    /**
     * Count and binding follow whichever list was last assigned to the fragment's insights field.
     */
    public class InsightsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Never set in dashboard mode, so it is null there.
         */
        OnBottomReachedListener onBottomReachedListener;

        public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
            this.onBottomReachedListener = onBottomReachedListener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_insights, parent, false
            );
            return new RegularViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            RegularViewHolder viewHolder = (RegularViewHolder) holder;
            Insight insight = insights.get(position);

            // Binding the last row asks for the next page: with 20 loaded, binding position 19
            // triggers it. The mode check also keeps the call off the listener that is null in
            // dashboard mode.
            if (position == (insights.size() - 1) && !isFromDashboard)
                onBottomReachedListener.onBottomReached(position);

            // Without a URL the image view is hidden so a recycled row shows no stale picture;
            // with one, Glide fades it in and caches both the original and the decoded data on
            // disk.
            if (insight.getImageUrl() != null && !insight.getImageUrl().isEmpty()) {
                viewHolder.image.setVisibility(View.VISIBLE);
                Glide
                        .with(getContext())
                        .load(insight.getImageUrl())
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.image);
            } else {
                viewHolder.image.setVisibility(View.GONE);
            }

            viewHolder.title.setText(insight.getSubject());
            viewHolder.message.setText(insight.getBody());
            viewHolder.linkMessage.setText(insight.getMoreInfo());

            // A non-null answer means the insight is already rated, so the rating area is hidden;
            // otherwise it is reset to visible, undoing what another insight's rating left on a
            // recycled holder.
            if (insight.wasHelpful() != null) {
                hideRatingButtons(viewHolder);
            } else {
                showRatingButtons(viewHolder);
            }

            viewHolder.linkMessage.setOnClickListener(v -> {
                // Opens externally only when the link text and URL both exist and the URL starts
                // with "https:"; anything else shows the unsupported-link toast.
                if (insight.getMoreInfo() == null || insight.getMoreInfoUrl() == null || !insight.getMoreInfoUrl().startsWith("https:")) {
                    Toast.makeText(getContext(), LocaleManager.getString(R.string.insights_unsupported_link), Toast.LENGTH_SHORT).show();
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(insight.getMoreInfoUrl()));
                    startActivity(browserIntent);
                }
            });

            // PROCESS_STARTED goes out on the default EventBus now and PROCESS_FINISHED when the
            // reply arrives, failed or not. By then the captured holder may show another insight,
            // which onRatingButtonPressed checks.
            viewHolder.likeButton.setOnClickListener(v -> {

                EventBus.getDefault().post(new BroadcastData("PROCESS_STARTED", LocaleManager.getString(R.string.progress_bar_loading_text)));
                DataManager.getInstance().updateInsightHelpfulness(pet, insight, true, errorMessage -> {
                    EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED"));

                    if (errorMessage == null) {
                        onRatingButtonPressed(viewHolder, insight);
                    } else if (isAdded()) {
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            });

            viewHolder.dislikeButton.setOnClickListener(v -> {
                EventBus.getDefault().post(new BroadcastData("PROCESS_STARTED", LocaleManager.getString(R.string.progress_bar_loading_text)));
                DataManager.getInstance().updateInsightHelpfulness(pet, insight, false, errorMessage -> {

                    EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED"));

                    if (errorMessage == null) {
                        onRatingButtonPressed(viewHolder, insight);
                    } else if (isAdded()) {
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            });

            // The created timestamp is shown in the locale's display date format.
            String dateString = DateUtils.getFormattedStringFromTimestamp(insight.getCreatedTimestamp(), LocaleManager.getLocalizedDisplayDateFormat());
            viewHolder.date.setText(dateString);
        }

        @Override
        public int getItemCount() {
            return insights.size();
        }

        /**
         * The buttons become INVISIBLE rather than GONE, so they keep their space while the
         * thank-you is shown. After 2 seconds (2 × 1000 ms) the whole rating area collapses. Each
         * step is skipped when the holder has meanwhile been recycled for another insight.
         */
        private void onRatingButtonPressed(RegularViewHolder viewHolder, Insight insight) {

            if (!isBoundTo(viewHolder, insight)) return;
            TransitionManager.beginDelayedTransition(insightsRecyclerView);
            viewHolder.ratingThankYou.setVisibility(View.VISIBLE);
            viewHolder.ratingButtons.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(() -> {
                if (!isBoundTo(viewHolder, insight)) return;
                TransitionManager.beginDelayedTransition(insightsRecyclerView);
                viewHolder.ratingLayout.setVisibility(View.GONE);
            }, 2 * 1000);
        }

        /**
         * True only while the holder has an adapter position holding an insight with the same id;
         * once the row is removed, or until a full rebind is laid out, the position is
         * NO_POSITION.
         */
        private boolean isBoundTo(RegularViewHolder viewHolder, Insight insight) {
            int position = viewHolder.getAdapterPosition();
            return position != RecyclerView.NO_POSITION && insights.get(position).getId() == insight.getId();
        }

        private void hideRatingButtons(@NonNull RegularViewHolder viewHolder) {
            viewHolder.ratingThankYou.setVisibility(View.GONE);
            viewHolder.ratingButtons.setVisibility(View.GONE);
            viewHolder.ratingLayout.setVisibility(View.GONE);
        }

        /**
         * Also resets the thank-you, which a recycled holder may still show from another insight.
         */
        private void showRatingButtons(@NonNull RegularViewHolder viewHolder) {
            viewHolder.ratingThankYou.setVisibility(View.GONE);
            viewHolder.ratingButtons.setVisibility(View.VISIBLE);
            viewHolder.ratingLayout.setVisibility(View.VISIBLE);
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            private ViewGroup container;
            private InsightImageView image;
            private TextView title;
            private TextView message;
            private TextView date;
            private TextView linkMessage;
            private View likeButton;
            private View dislikeButton;
            private View ratingLayout;
            private View ratingButtons;
            private View ratingThankYou;

            RegularViewHolder(View view) {
                super(view);

                container = view.findViewById(R.id.transitionContainer);
                image = view.findViewById(R.id.image);
                title = view.findViewById(R.id.insightsTitle);
                message = view.findViewById(R.id.message);
                date = view.findViewById(R.id.date);
                linkMessage = view.findViewById(R.id.linkMessage);
                likeButton = view.findViewById(R.id.likeButton);
                dislikeButton = view.findViewById(R.id.dislikeButton);
                ratingLayout = view.findViewById(R.id.ratingLayout);
                ratingButtons = view.findViewById(R.id.ratingButtons);
                ratingThankYou = view.findViewById(R.id.ratingThankYou);


                // Clips the picture to the view's outline shape.
                image.setClipToOutline(true);
            }

            public ViewGroup getContainer() {
                return container;
            }
        }
    }
}
