/*
 * Shows the selected pet's alerts in a scrolling list. The list supports paging, pull to refresh,
 * swipe to remove or archive, and dialogs that lead to threshold settings. In dashboard mode it
 * shows the dashboard's alert list, fetches nothing, and closes the host activity once that list
 * is empty. In full mode it fetches the first page and loads the next page when the last row is
 * bound; each page starts at the last shown alert's timestamp. The adapter reads the shared alerts
 * reference, which updateTheListOfAlerts swaps for the pet's current list after each DataManager
 * callback. isLoadingData keeps paging to one request at a time.
 */
package com.cyvilio.petowner.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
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

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.AlertThresholdSingleActivity;
import com.cyvilio.petowner.dataModels.models.Alert;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.alert.AlertThreshold;
import com.cyvilio.petowner.dataModels.models.alert.AlertThresholdType;
import com.cyvilio.petowner.dataModels.models.alert.GcmNotificationModel;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.tools.OnBottomReachedListener;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.DateUtils;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;

public class AlertsFragment extends Fragment {

    /**
     * Taken from DataManager's selected pet each time the view is created; every fetch, removal
     * and archive uses it.
     */
    private Pet pet;
    private View view;

    /**
     * Not owned here: updateTheListOfAlerts replaces it with the pet's own list, and the adapter
     * reads it for count and binding, so it must be re-read before any notify call.
     */
    private ArrayList<Alert> alerts = new ArrayList<>();
    /**
     * Created once with the fragment and attached to each newly inflated RecyclerView.
     */
    private AlertsAdapter alertsAdapter = new AlertsAdapter();
    private RecyclerView alertsRecyclerView;
    private boolean isFromDashboard = false;
    /**
     * True while a first-page or next-page request is pending; it blocks a second paging request
     * and keeps the no-data text from being updated mid-load.
     */
    private boolean isLoadingData = false;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar recyclerViewProgress;
    /**
     * Page size for every alerts request, read from resources in onCreateView.
     */
    private int requestCount;

    /**
     * Used when the system recreates the fragment; the mode is then read back from the saved
     * arguments.
     */
    public AlertsFragment() {
    }

    // The mode goes in the arguments, which the system keeps when it recreates the fragment.
    public AlertsFragment(boolean isFromDashboard) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("IS_FROM_DASHBOARD", isFromDashboard);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_alerts_events_reminders, container, false);
        // With no arguments the mode defaults to false, which is full list mode.
        isFromDashboard = getArguments() != null && getArguments().getBoolean("IS_FROM_DASHBOARD");

        pet = DataManager.getInstance().getSelectedPet();

        ((TextView) view.findViewById(R.id.noDataText)).setText(LocaleManager.getString(R.string.alerts_empty_text));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerViewProgress = view.findViewById(R.id.recyclerViewProgress);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        alertsRecyclerView = view.findViewById(R.id.recyclerView);
        alertsRecyclerView.setLayoutManager(layoutManager);
        alertsRecyclerView.setAdapter(alertsAdapter);
        // Hooks up simpleHorizontalSwipeCallback: a left swipe asks to remove, a right swipe asks
        // to archive.
        new ItemTouchHelper(simpleHorizontalSwipeCallback).attachToRecyclerView(alertsRecyclerView);

        requestCount = getResources().getInteger(R.integer.request_count_for_paging);
        if (isFromDashboard) {
            // Dashboard mode has nothing to fetch, so the refresh gesture only stops its own
            // spinner.
            swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.setRefreshing(false));
        } else {
            getLatestAlerts();
            // The adapter calls this only in full mode, when the last row is bound; the flag stops
            // a second request when that row is bound again before the first one returns.
            alertsAdapter.setOnBottomReachedListener(position -> {
                if (!isLoadingData)
                    loadMoreAlerts();
            });
            // Posted to the main thread's queue, so the reload starts after the refresh callback
            // has returned.
            swipeRefreshLayout.setOnRefreshListener(() -> new Handler().post(() -> reloadData()));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is re-read from the pet on every resume, so changes made on other screens show
        // here; in dashboard mode an empty list closes the activity.
        updateAll(true);
    }

    /**
     * Three cases: if everything is fetched, or the pet already holds alerts, the cached list is
     * shown with no request; only an empty, incomplete list triggers a first-page fetch starting
     * from now.
     */
    private void getLatestAlerts() {
        if (pet.isAllAlertDataFetched) {
            updateAll(true);
        } else {
            if (pet.getAlerts().isEmpty()) {
                recyclerViewProgress.setVisibility(View.VISIBLE);
                isLoadingData = true;
                // The callback gets an error string, null on success; the list is re-read in both
                // cases, so whatever the pet holds is shown.
                DataManager.getInstance().getPetAlerts(pet, DateUtils.now(), requestCount, false, error -> {
                    isLoadingData = false;
                    recyclerViewProgress.setVisibility(View.GONE);
                    updateAll(true);
                    // isAdded guards the Toast, because the fragment may be detached by the time
                    // the callback runs.
                    if (error != null && isAdded()) {
                        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                updateAll(true);
            }
        }
    }

    /**
     * Fetches again from now with the flag set to true; on error the shown list is left unchanged,
     * and the spinner is stopped in both cases.
     */
    private void reloadData() {
        DataManager.getInstance().getPetAlerts(pet, DateUtils.now(), requestCount, true, error -> {
            if (error == null) {
                updateAll(true);
            } else if (isAdded()) {
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * Only reached from binding the last row, so alerts is not empty here. Example: with a page
     * size of 20, binding position 19 requests up to 20 more, starting at alert 19's created
     * timestamp.
     */
    private void loadMoreAlerts() {
        if (!pet.isAllAlertDataFetched) {
            isLoadingData = true;
            view.findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
            DataManager.getInstance().getPetAlerts(pet, alerts.get(alerts.size() - 1).getCreatedTimestamp(), requestCount, false, error -> {
                isLoadingData = false;
                view.findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                if (error == null) {
                    // Uses updateTheListOfAlerts, not updateAll, so a page arriving never touches
                    // the no-data text or closes the activity.
                    updateTheListOfAlerts(true);
                } else if (isAdded()) {
                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The position is an index into alerts taken when the dialog is confirmed; the alert object
     * itself goes to DataManager with the pet's ID.
     */
    private void removeAlert(int position) {
        Alert alert = alerts.get(position);
        DataManager.getInstance().removePetAlert(pet.getPetID(), alert, error -> {
            handleArchiveOrRemove(error, position);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        });
    }

    /**
     * Same flow as removeAlert, but the alert is archived instead of removed.
     */
    private void archiveAlert(int position) {
        Alert alert = alerts.get(position);
        DataManager.getInstance().archivePetAlert(pet.getPetID(), alert, error -> {
            handleArchiveOrRemove(error, position);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        });
    }

    /**
     * Swaps the shared reference for the dashboard list or the full list; refresh decides whether
     * the adapter is told to rebind everything.
     */
    private void updateTheListOfAlerts(boolean refresh) {
        if (isFromDashboard) {
            alerts = pet.getDashboardData().getAlerts();
        } else {
            alerts = pet.getAlerts();
        }
        if (refresh) alertsAdapter.notifyDataSetChanged();
    }

    /**
     * On success the list is re-read without a full rebind, then notifyItemRemoved lets the row
     * animate out. This notice is consistent only if the re-read list is exactly one item shorter.
     */
    private void handleArchiveOrRemove(String error, int position) {
        if (error == null) {
            updateAll(false);
            alertsAdapter.notifyItemRemoved(position);
        } else if (isAdded()) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        }
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    private void updateNoDataText() {
        if (alerts.size() > 0) {
            view.findViewById(R.id.noDataText).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.noDataText).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: removing the last alert in dashboard mode leaves the list empty, so the host
     * activity finishes; in full mode the no-data text is updated instead, unless a load is
     * pending.
     */
    private void updateAll(boolean shouldReloadAdapter) {
        updateTheListOfAlerts(shouldReloadAdapter);
        if (isFromDashboard && alerts.isEmpty()) {
            if (isAdded()) getActivity().finish();
        } else {
            if (!isLoadingData) {
                updateNoDataText();
            }
        }
    }

    /**
     * Binds rows from the outer fragment's alerts field, so its contents always follow the latest
     * updateTheListOfAlerts call.
     */
    public class AlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Set only in full mode; it stays null in dashboard mode, which is why onBindViewHolder
         * checks the mode before calling it.
         */
        OnBottomReachedListener onBottomReachedListener;

        public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
            this.onBottomReachedListener = onBottomReachedListener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alerts, parent, false);
            return new RegularViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder viewHolder = (RegularViewHolder) holder;
            Alert alert = alerts.get(position);

            // Binding the last row asks for the next page. Example: with 20 alerts this fires when
            // position 19 is bound.
            if (position == alerts.size() - 1 && !isFromDashboard) {
                onBottomReachedListener.onBottomReached(position);
            }

            // The card, the message and the date each get their own listener that opens the same
            // dialog.
            viewHolder.alertButton.setOnClickListener(listenerToShowAlert(alert));

            viewHolder.settingsButton.setOnClickListener(view -> openAlertThresholdSettings(alert));

            // Technical alerts show their rule as the title and hide the settings button; all
            // other alerts show the threshold subtype's display name.
            if (alert.isTechnical()) {
                viewHolder.title.setText(alert.getRule());
                viewHolder.settingsButton.setVisibility(View.GONE);
            } else {
                String title = alert.getThresholdSubType().getDisplayName(getContext());
                viewHolder.title.setText(title);
                viewHolder.settingsButton.setVisibility(View.VISIBLE);
            }

            viewHolder.message.setText(alert.getMessage());
            viewHolder.message.setOnClickListener(listenerToShowAlert(alert));

            String dateString = DateUtils.getFormattedStringFromTimestamp(alert.getCreatedTimestamp(), LocaleManager.getLocalizedDisplayDateFormat());
            viewHolder.date.setText(dateString);
            viewHolder.date.setOnClickListener(listenerToShowAlert(alert));
        }

        /**
         * Technical alerts open a single-button dialog; all other alerts open a two-button dialog
         * whose first button opens the threshold settings.
         */
        private View.OnClickListener listenerToShowAlert(Alert alert) {
            return view -> {
                String title = alert.isTechnical() ? alert.getRule() : alert.getThresholdSubType().getDisplayName(getContext());
                if (alert.isTechnical()) {
                    ActivityUtils.showSimpleOKDialog(getContext(), title, alert.getMessage(), (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                    });
                } else {
                    // The first button opens the settings and the second only dismisses; both
                    // buttons use the respiration colour.
                    ActivityUtils.showYesNoDialog(getContext(), title, alert.getMessage(),
                            LocaleManager.getString(R.string.open_settings_title), LocaleManager.getString(R.string.ok),
                            (dialogInterface, which) -> openAlertThresholdSettings(alert),
                            (dialogInterface, which) -> {
                                dialogInterface.dismiss();
                            }, ContextCompat.getColor(getContext(), R.color.respiration), ContextCompat.getColor(getContext(), R.color.respiration));
                }
            };
        }

        private void openAlertThresholdSettings(Alert alert) {
            // The selected pet is read again at click time, and this local hides the fragment's
            // field.
            Pet pet = DataManager.getInstance().getSelectedPet();
            // The threshold type comes from the alert's message key. Thresholds are fetched before
            // the lookup, and a fetch error is shown. When no threshold matches, nothing opens.
            AlertThresholdType type = GcmNotificationModel.getAlertThresholdType(pet, alert.getMessageKey());
            DataManager.getInstance().getAlertThresholds(error -> {
                AlertThreshold threshold = pet.getAlertThreshold(type);

                if (error != null && isAdded()) {
                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                } else if (threshold != null && isAdded()) {
                    Intent intent = new Intent(getActivity(), AlertThresholdSingleActivity.class);
                    intent.putExtra("ALERT_THRESHOLD_ID", threshold.getThresholdid());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows whatever list the shared reference points to right now.
            return alerts.size();
        }

        /**
         * Looks up the row's views once, so binding does not have to search the row each time.
         */
        private class RegularViewHolder extends RecyclerView.ViewHolder {

            private TextView title, message, date;
            private View settingsButton, alertButton;

            RegularViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.alertTitle);
                message = itemView.findViewById(R.id.message);
                date = itemView.findViewById(R.id.date);
                settingsButton = itemView.findViewById(R.id.settingsButton);
                alertButton = itemView.findViewById(R.id.alertItemCard);
            }
        }
    }

    /**
     * 0 turns off dragging, and both horizontal directions are allowed for swiping.
     */
    private ItemTouchHelper.SimpleCallback simpleHorizontalSwipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Rows cannot be reordered, so a move is always refused.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position is read when the swipe ends: a page or a refresh that comes while the
            // dialog is open rebinds the rows and leaves the holder without its position.
            int position = viewHolder.getAdapterPosition();
            // In both branches Cancel calls notifyDataSetChanged, which rebinds the rows and
            // brings the swiped-away row back into place.
            if (direction == ItemTouchHelper.LEFT) {
                //delete
                ActivityUtils.showYesNoDialog(getContext(), LocaleManager.getString(R.string.remove_alert), LocaleManager.getString(R.string.remove_alert_confirmation_message),
                        LocaleManager.getString(R.string.cancel), LocaleManager.getString(R.string.remove), (dialog, which) -> {
                            alertsAdapter.notifyDataSetChanged();
                        }, (dialog, which) -> {
                            // The progress bar is shown before the request starts and is hidden in
                            // the request's callback.
                            view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                            removeAlert(position);
                        }
                );
            } else if (direction == ItemTouchHelper.RIGHT) {
                //archive
                ActivityUtils.showYesNoDialog(getContext(), LocaleManager.getString(R.string.archive_alert), LocaleManager.getString(R.string.archive_alert_confirmation_message),
                        LocaleManager.getString(R.string.cancel), LocaleManager.getString(R.string.archive), (dialog, which) -> {
                            alertsAdapter.notifyDataSetChanged();
                        }, (dialog, which) -> {
                            view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                            archiveAlert(position);
                        }
                );
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // While a row slides, a red background labelled remove is drawn for left swipes and a
            // grey one labelled archive for right swipes; the super call then moves the row
            // itself.
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY,
                    actionState, isCurrentlyActive)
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
}
