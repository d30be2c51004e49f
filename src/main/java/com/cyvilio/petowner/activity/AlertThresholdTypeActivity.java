/*
 * Lists the selected pet's alert thresholds for one AlertParentType, with a master switch that is
 * on when at least one of them is enabled. The parent type comes from the intent as an enum index,
 * or from saved state as the serialized enum. Pressing the switch sets every listed threshold's
 * status through DataManager.updateAlertThresholds. The reset button asks for confirmation and
 * then calls DataManager.resetAlertThresholds. Tapping a row opens AlertThresholdSingleActivity
 * with that threshold's id, and onResume refreshes the switch and rows when the user comes back.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.alert.AlertParentType;
import com.cyvilio.petowner.dataModels.models.alert.AlertThreshold;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AlertThresholdTypeActivity extends BaseActivity {

    private TextView titleTextView;
    private TextView notificationTitle;
    private Switch notificationsSwitch;

    private RecyclerView alertThresholdsRecyclerView;
    private AlertThresholdsAdapter alertThresholdsAdapter;

    private AlertParentType alertParentType;

    /**
     * Cached by getAlertThresholds() and shared by the adapter and notificationChanged, so both
     * work on the same list.
     */
    private List<AlertThreshold> alertThresholds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops setup if BaseActivity already started a restart because no user is loaded.
        if(isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_alert_threshold_type);

        ActivityUtils.makeActivityStatusBarTransparent(this);

        if(savedInstanceState != null) {
            alertParentType = (AlertParentType) savedInstanceState.getSerializable(ActivityConstants.ALERT_THRESHOLD_TYPE);
        } else if(getIntent() != null) {
            // The intent carries the enum's ordinal; a missing extra gives index 0, the first
            // AlertParentType constant.
            alertParentType = AlertParentType.values()[getIntent().getIntExtra(ActivityConstants.ALERT_THRESHOLD_TYPE, 0)];
        }

        titleTextView = findViewById(R.id.titleTextView);
        notificationTitle = findViewById(R.id.notificationTitle);
        notificationsSwitch = findViewById(R.id.notificationsSwitch);
        findViewById(R.id.backButton).setOnClickListener(view -> finish());
        findViewById(R.id.resetButton).setOnClickListener(view -> reset());

        alertThresholdsRecyclerView = findViewById(R.id.alertThresholdsRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        dividerItemDecoration.setDrawable(
                Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider)));

        alertThresholdsRecyclerView.addItemDecoration(dividerItemDecoration);

        alertThresholdsAdapter = new AlertThresholdsAdapter();

        // Fixed size and disabled nested scrolling let the list sit inside the screen's own
        // scrolling layout.
        alertThresholdsRecyclerView.setHasFixedSize(true);
        alertThresholdsRecyclerView.setNestedScrollingEnabled(false);
        alertThresholdsRecyclerView.setLayoutManager(linearLayoutManager);
        alertThresholdsRecyclerView.setAdapter(alertThresholdsAdapter);

        // Only a real user press saves, so the setChecked calls in update() and the revert paths
        // do not trigger notificationChanged.
        notificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                notificationChanged(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFinishing()) {
            return;
        }
        update();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(ActivityConstants.ALERT_THRESHOLD_TYPE, alertParentType);
    }

    private void update() {
        Pet pet = DataManager.getInstance().getSelectedPet();
        titleTextView.setText(alertParentType.getDisplayName());
        notificationTitle.setText(alertParentType.getDisplayName());
        // The switch reflects the pet's data: checked if any threshold of this parent type is
        // enabled.
        notificationsSwitch.setChecked(pet.hasAtLeastOneEnabledAlertThreshold(alertParentType));
        updateAlertThresholds();
    }

    private void updateAlertThresholds() {
        // getItemCount() goes through getAlertThresholds(), so this also loads the list the first
        // time; an empty list hides the RecyclerView.
        if(alertThresholdsAdapter.getItemCount() == 0) {
            alertThresholdsRecyclerView.setVisibility(View.GONE);
        } else {
            alertThresholdsRecyclerView.setVisibility(View.VISIBLE);
        }
        // Rows are rebound from the cached list, so status labels show that list's current on/off
        // values.
        alertThresholdsAdapter.notifyDataSetChanged();
    }

    private void reset() {
        // Offline, the dialog is shown and no reset is attempted.
        if (!NetworkManager.connectionIsAvailable(this)) {
            ActivityUtils.showSimpleOKDialog(this,
                    LocaleManager.getString(R.string.no_internet_error_title),
                    LocaleManager.getString(R.string.no_internet_error_body),
                    (dialog, which) -> dialog.dismiss());
        } else {
            ActivityUtils.showYesNoDialog(this,
                    LocaleManager.getString(R.string.reset_thresholds_alert_title),
                    String.format(LocaleManager.getString(R.string.reset_thresholds), alertParentType.getDisplayName().toLowerCase()),
                    LocaleManager.getString(R.string.cancel),
                    LocaleManager.getString(R.string.reset),
                    (dialog, which) -> dialog.dismiss(),
                    (dialog, which) -> {
                        showProgressBarWithString(LocaleManager.getString(R.string.resetting_progress_message));
                        // Whatever the result, the callback hides the progress bar and refreshes
                        // the screen; an error is shown only as a toast.
                        DataManager.getInstance().resetAlertThresholds(alertParentType, error -> {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            update();
                            if(error != null) {
                                Toast.makeText(AlertThresholdTypeActivity.this, error, Toast.LENGTH_LONG).show();
                            }
                        });
                    },
                            ContextCompat.getColor(AlertThresholdTypeActivity.this, R.color.respiration),
                            null);
        }
    }

    private void notificationChanged(boolean isChecked) {
        List<AlertThreshold> saveList = new ArrayList<>();

        AlertThreshold changedThreshold;
        // Copies are built for every listed threshold before the network check, all carrying the
        // new status.
        for(AlertThreshold threshold : getAlertThresholds()) {
            changedThreshold = new AlertThreshold(threshold);
            changedThreshold.setStatus(isChecked);
            saveList.add(changedThreshold);
        }

        if (!NetworkManager.connectionIsAvailable(this)) {
            // The press already moved the switch, so going offline flips it back to match the
            // unchanged data.
            notificationsSwitch.setChecked(!notificationsSwitch.isChecked());
            ActivityUtils.showSimpleOKDialog(this,
                    LocaleManager.getString(R.string.no_internet_error_title),
                    LocaleManager.getString(R.string.no_internet_error_body),
                    (dialog, which) -> dialog.dismiss());
        } else {
            showProgressBarWithString(LocaleManager.getString(R.string.saving_progress_message));
            DataManager.getInstance().updateAlertThresholds(saveList, error -> {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                // On success, update() re-reads the switch from the pet and rebinds the rows.
                if(error == null) {
                    if (!notificationsSwitch.isChecked()) {
                        FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.alertsNotificationsDisabled);
                    }
                    update();
                } else {
                    // if there was an error reverse the status of the switch
                    notificationsSwitch.setChecked(!notificationsSwitch.isChecked());
                    ActivityUtils.showSimpleOKDialog(AlertThresholdTypeActivity.this,
                            LocaleManager.getString(R.string.warning),
                            error,
                            (dialog, which) -> dialog.dismiss());
                }
            });
        }
    }

    private List<AlertThreshold> getAlertThresholds() {
        // An empty result is not kept as a cache, so a parent type with no thresholds is looked up
        // again on every call.
        if(alertThresholds == null || alertThresholds.size() == 0) {
            alertThresholds = DataManager.getInstance().getSelectedPet().getAlertThresholds(alertParentType);
        }
        return alertThresholds;
    }

    public class AlertThresholdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_threshold_type_row, parent, false);
            return new RegularViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            RegularViewHolder viewHolder = (RegularViewHolder) holder;

            // Binding reads the same cached list that getItemCount() counts, so positions line up
            // with its size.
            final AlertThreshold alertThreshold = getAlertThresholds().get(position);

            viewHolder.nameTextView.setText(alertThreshold.getCorrectedName());
            viewHolder.statusTextView.setText(LocaleManager.getString(alertThreshold.getStatus() ? R.string.on : R.string.off));
            viewHolder.itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AlertThresholdTypeActivity.this, AlertThresholdSingleActivity.class);
                    // Only the threshold id is passed; AlertThresholdSingleActivity looks the
                    // threshold up again on the selected pet.
                    intent.putExtra(ActivityConstants.ALERT_THRESHOLD_ID, alertThreshold.getThresholdid());
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return getAlertThresholds().size();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {

            View itemButton;
            TextView nameTextView;
            TextView statusTextView;

            RegularViewHolder(View itemView) {
                super(itemView);
                itemButton = itemView.findViewById(R.id.itemButton);
                nameTextView = itemView.findViewById(R.id.nameTextView);
                statusTextView = itemView.findViewById(R.id.statusTextView);
            }
        }

    }

    /**
     * Shows the shared progress overlay with a message; the reset and notificationChanged
     * callbacks hide it again.
     */
    private void showProgressBarWithString(String message) {
        TextView progressText = findViewById(R.id.progressText);
        progressText.setText(message);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

}
