/*
 * Lets the user link a collar to the selected pet and manage it. With no current collar it shows a
 * UUID entry field and a list of unassigned collar UUIDs; with one, it shows the collar's UUID,
 * required operation mode and firmware state. Each server action (activate then assign, unassign,
 * mode change, collar refresh) goes through a DataManager callback that hides its progress view
 * and calls refresh, which redraws both layouts and the list from DataManager's current state.
 * Mode choices come back from a bottom sheet as an EventBus message, received only between onStart
 * and onStop.
 */
package com.cyvilio.petowner.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Collar;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.fragment.sheets.CollarOperationModePickerFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollarConfigurationActivity extends BaseActivity {

    private Button unAssignButton;

    private Button assignButton;

    private EditText uuidEditText;

    private UuidAdapter uuidAdapter;

    private TextView collarConfigurationTextView;

    private TextView collarConfigurationStatusTextView;

    private TextView firmwareTextView;

    private TextView firmwareStatusTextView;

    private TextView uuidTextView;

    private View assignLayout;

    private View assignedLayout;

    private View uuidTitleTextView;

    private View progressLayout;

    private List<Collar> unAssignedCollars;

    /**
     * Vet partner ID for the selected pet, loaded in onCreate and sent with collar activation. It
     * stays "" when none is stored.
     */
    private String partnerID = "";

    private View refreshButton;

    /**
     * When true, Done only closes this screen; when false, Done opens MainActivity. It is kept
     * across recreation through the saved-state bundle.
     */
    private boolean isFromSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFinishing()) {
            setContentView(R.layout.activity_collar_configuration);
            ActivityUtils.makeActivityStatusBarTransparent(this);

            // A saved bundle is read first, so a recreated activity keeps its flag. Otherwise the
            // intent extra is used, and the flag stays false when neither is present.
            if (savedInstanceState != null) {
                isFromSettings = savedInstanceState.getBoolean("IS_FROM_SETTINGS");
            } else if (getIntent().hasExtra("IS_FROM_SETTINGS")) {
                isFromSettings = getIntent().getBooleanExtra("IS_FROM_SETTINGS", false);
            }

            // The partner ID is read from the "VET_PARTNER_IDS" preferences under the selected
            // pet's ID as a string; pet ID 42, for example, reads key "42". The selected pet must
            // be non-null here.
            Pet selectedPet = DataManager.getInstance().getSelectedPet();
            partnerID = PPApplication.getContext().getSharedPreferences(
                    "VET_PARTNER_IDS", Context.MODE_PRIVATE)
                    .getString(String.valueOf(selectedPet.getPetID()), "");


            uuidTextView = findViewById(R.id.uuidTextView);
            collarConfigurationTextView = findViewById(R.id.collarConfigurationTextView);
            collarConfigurationStatusTextView = findViewById(R.id.collarConfigurationStatusTextView);
            firmwareTextView = findViewById(R.id.firmwareTextView);
            firmwareStatusTextView = findViewById(R.id.firmwareStatusTextView);
            assignLayout = findViewById(R.id.assignLayout);
            assignedLayout = findViewById(R.id.assignedLayout);
            progressLayout = findViewById(R.id.progressLayout);
            assignButton = findViewById(R.id.assignButton);
            unAssignButton = findViewById(R.id.unAssignButton);
            uuidEditText = findViewById(R.id.uuidEditText);
            uuidTitleTextView = findViewById(R.id.uuidTitleTextView);
            refreshButton = findViewById(R.id.refreshButton);

            findViewById(R.id.backButton).setOnClickListener(v -> finish());

            findViewById(R.id.doneButton).setOnClickListener(v -> done());

            refreshButton.setOnClickListener(v -> requestCollars(true));

            assignButton.setOnClickListener(v -> activate());

            unAssignButton.setOnClickListener(v -> unAssign());

            collarConfigurationTextView.setOnClickListener(v -> openOperationModeFragment());

            // Inserts a dash before the fifth character while typing forward
            uuidEditText.addTextChangedListener(new TextWatcher() {
                // After each edit, previousLength holds the length before it and currentLength the
                // length after it. Comparing them tells typing from deleting.
                int currentLength = 0;
                int previousLength;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // Example: typing a fifth character after "ABCD" gives length 5 with a
                    // previous length of 4, so "-" goes before that character and the field reads
                    // "ABCD-E". The insert runs this callback again at length 6, which does not
                    // pass the length test. Deleting back to five characters makes current smaller
                    // than previous, so no dash is added. Pasting five characters into an empty
                    // field does add one, since 5 > 0.
                    previousLength = currentLength;
                    currentLength = editable.length();

                    if (editable.length() == 5 && currentLength > previousLength) {
                        editable.insert(editable.length() - 1, "-");
                    }
                }
            });

            RecyclerView uuidRecyclerView = findViewById(R.id.uuidRecyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

            DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider);
            divider.setDrawable(drawable);
            uuidRecyclerView.addItemDecoration(divider);

            uuidAdapter = new UuidAdapter();
            uuidRecyclerView.setHasFixedSize(true);
            uuidRecyclerView.setNestedScrollingEnabled(false);
            uuidRecyclerView.setLayoutManager(layoutManager);
            uuidRecyclerView.setAdapter(uuidAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each return to the front the screen redraws at once from cached DataManager state. It
        // then fetches collars without a dialog, and that fetch's callback redraws again.
        if (!isFinishing()) {
            refresh();
            requestCollars(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregistering in onStop, so mode choices reach this screen only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_FROM_SETTINGS", isFromSettings);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData data) {
        // Only the mode-picker message is handled. Its payload is cast to Collar.OperationMode and
        // sent to the server as the collar's new mode; any other message is ignored.
        switch (data.message) {
            case "COLLAR_OPERATION_MODE_CLICKED":
                Collar.OperationMode clickedOperationMode = (Collar.OperationMode) data.data;
                changeOperationMode(clickedOperationMode);
                break;
        }
    }

    /**
     * The sheet reports its choice through EventBus rather than a callback; see onMessageEvent.
     */
    private void openOperationModeFragment() {
        CollarOperationModePickerFragment fragment = new CollarOperationModePickerFragment();
        fragment.show(getSupportFragmentManager(), "");
    }

    /**
     * A dialog is created on every call but shown only for the refresh button, and it is dismissed
     * in the callback either way. The screen is redrawn whether or not the request failed, and an
     * error string is shown as a short toast.
     */
    private void requestCollars(boolean showProgress) {
        final ProgressDialog progressDialog = new ProgressDialog(this);

        if (showProgress) {
            progressDialog.setMessage(LocaleManager.getString(R.string.progress_bar_loading_text));
            progressDialog.show();
        }
        DataManager.getInstance().requestCollars(error -> {
            ActivityUtils.dismissProgressDialog(progressDialog);
            refresh();
            if (error != null) {
                Toast.makeText(CollarConfigurationActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The list heading is hidden when there are no unassigned collars, so an empty list leaves no
     * title.
     */
    private void updateUuidList() {
        uuidAdapter.notifyDataSetChanged();

        if (uuidAdapter.getItemCount() == 0) {
            uuidTitleTextView.setVisibility(View.GONE);
        } else {
            uuidTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    private Collar getCollar() {
        return DataManager.getInstance().getCurrentCollar();
    }

    /**
     * With no current collar the assign form is shown and the refresh button hidden; otherwise the
     * assigned panel is filled from the collar. The status shows as set, in green, only when the
     * collar's reported mode equals its required mode, and as pending, in yellow, otherwise.
     */
    private void updateLayouts() {
        Collar collar = getCollar();
        if (collar == null) {
            assignLayout.setVisibility(View.VISIBLE);
            assignedLayout.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
        } else {
            assignLayout.setVisibility(View.GONE);
            assignedLayout.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);

            uuidTextView.setText(collar.getUuid());
            collarConfigurationTextView.setText(collar.getRequiredMode().getDescription());

            updateFirmwareText(collar);

            if (collar.getMode() == collar.getRequiredMode()) {
                collarConfigurationStatusTextView.setTextColor(Color.parseColor("#39DF3F"));
                collarConfigurationStatusTextView.setText(LocaleManager.getString(R.string.op_mode_set));
            } else {
                collarConfigurationStatusTextView.setTextColor(Color.parseColor("#FFEB3B"));
                collarConfigurationStatusTextView.setText(LocaleManager.getString(R.string.op_mode_pending));
            }
        }
    }

    /**
     * Maps the version string to a status label and colour. "0" uses the op_mode_pending text in
     * yellow, "1" up_to_date in green, "2" firmware_progress_title in yellow, and "3"
     * firmware_failed_title in red. Any other value clears the label and keeps whatever colour was
     * set before.
     */
    private void updateFirmwareText(Collar collar) {
        firmwareTextView.setText(collar.getFirmwareVersion());
        switch (collar.getVersion()) {
            case "0":
                firmwareStatusTextView.setText(LocaleManager.getString(R.string.op_mode_pending));
                firmwareStatusTextView.setTextColor(Color.YELLOW);
                break;
            case "1":
                firmwareStatusTextView.setText(LocaleManager.getString(R.string.up_to_date));
                firmwareStatusTextView.setTextColor(Color.GREEN);
                break;
            case "2":
                firmwareStatusTextView.setText(LocaleManager.getString(R.string.firmware_progress_title));
                firmwareStatusTextView.setTextColor(Color.YELLOW);
                break;
            case "3":
                firmwareStatusTextView.setText(LocaleManager.getString(R.string.firmware_failed_title));
                firmwareStatusTextView.setTextColor(Color.RED);
                break;
            default:
                firmwareStatusTextView.setText("");
                break;
        }
    }

    /**
     * When not from settings, logs the sign-up-finished event only if the IS_SIGNING_UP extra is
     * true, then starts MainActivity; this activity is not finished here.
     */
    private void done() {
        if (isFromSettings) {
            finish();
        } else {
            boolean isSigningUp = getIntent().getBooleanExtra("IS_SIGNING_UP", false);
            if (isSigningUp) {
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.signupFinished);
            }
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Redraws from DataManager only and makes no request, so callers fetch first when they need
     * fresh data.
     */
    private void refresh() {
        updateLayouts();
        updateUuidList();
    }

    /**
     * An empty field stops here with a toast. The assign button stays disabled while activation is
     * pending, so it cannot start a second request. When activation answers, assignment follows
     * with the same field text.
     */
    private void activate() {
        if (uuidEditText.getText().length() == 0) {
            Toast.makeText(this, LocaleManager.getString(R.string.collar_uuid_empty_alert), Toast.LENGTH_SHORT).show();
            return;
        }
        assignButton.setEnabled(false);

        DataManager.getInstance().activateCollar(uuidEditText.getText().toString(), partnerID, error -> {
            assignButton.setEnabled(true);
            assign();
        });
    }

    /**
     * The progress view stays up until the assign callback. For an error "X", the failure dialog
     * shows the assign-failed line, a newline, then the error label, a colon and "X".
     */
    private void assign() {
        showProgressWithMessage(LocaleManager.getString(R.string.saving_progress_message));

        DataManager.getInstance().assignCollar(uuidEditText.getText().toString(), "", error -> {
                    progressLayout.setVisibility(View.GONE);
                    refresh();
                    if (error != null) {
                        String errorDesc = String.format("%s\n%s: %s",
                                LocaleManager.getString(R.string.assign_collar_error_assign_failed),
                                LocaleManager.getString(R.string.error),
                                error);
                        ActivityUtils.showSimpleOKDialog(CollarConfigurationActivity.this,
                                LocaleManager.getString(R.string.error),
                                errorDesc, (dialog, which) -> dialog.dismiss());

                    }
                }
        );
    }

    /**
     * Nothing is sent until the user confirms with the unassign button of the yes/no dialog. Once
     * the request answers, the entry field is cleared and the screen redrawn, so with no current
     * collar the assign form comes back empty.
     */
    private void unAssign() {
        ActivityUtils.showYesNoDialog(this,
                LocaleManager.getString(R.string.unassign_collar),
                LocaleManager.getString(R.string.unassign_collar_alert),
                LocaleManager.getString(R.string.cancel),
                LocaleManager.getString(R.string.unassign),
                (dialog, which) -> {
                    unAssignButton.setEnabled(false);
                    showProgressWithMessage(LocaleManager.getString(R.string.saving_progress_message));
                    DataManager.getInstance().unAssignCollar(getCollar(), error -> {
                        unAssignButton.setEnabled(true);
                        progressLayout.setVisibility(View.GONE);
                        uuidEditText.setText("");
                        refresh();
                        if (error != null) {
                            Toast.makeText(CollarConfigurationActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });
                });
    }

    /**
     * Read from the user on every call, so the adapter always sees DataManager's latest list; the
     * user must be non-null.
     */
    private List<Collar> getUnAssignedCollars() {
        return DataManager.getInstance().getUser().getUnAssignedCollars();
    }

    /**
     * The mode text is disabled during the update, so the picker cannot be reopened mid-request.
     * The callback re-enables it and redraws, showing the new required mode once the server
     * answers.
     */
    private void changeOperationMode(Collar.OperationMode mode) {
        collarConfigurationTextView.setEnabled(false);
        showProgressWithMessage(LocaleManager.getString(R.string.changing_mode_progress_message));
        DataManager.getInstance().updateCollar(getCollar(), mode, error -> {
            progressLayout.setVisibility(View.GONE);
            collarConfigurationTextView.setEnabled(true);
            refresh();
            if (error != null) {
                Toast.makeText(CollarConfigurationActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared by assign, unassign and mode change; each of their callbacks hides progressLayout
     * itself.
     */
    private void showProgressWithMessage(String message) {
        TextView progressText = findViewById(R.id.progressText);
        progressText.setText(message);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rows come straight from getUnAssignedCollars on every count and bind, with no list kept
     * here, so notifyDataSetChanged in updateUuidList is enough to show a changed list.
     */
    public class UuidAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.uuid_row, parent, false);
            return new RegularViewHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder vh = (RegularViewHolder) holder;
            Collar c = getUnAssignedCollars().get(position);
            vh.uuidTextView.setText(c.getUuid());

            // Tapping a row only copies its UUID into the entry field; the user still has to press
            // assign. The setText call also passes through the dash watcher, which acts only when
            // the result is five characters long.
            vh.itemView.setOnClickListener(view -> {
                uuidEditText.setText(c.getUuid());
            });
        }

        @Override
        public int getItemCount() {
            return getUnAssignedCollars().size();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {

            TextView uuidTextView;

            RegularViewHolder(@NonNull View itemView) {
                super(itemView);
                uuidTextView = itemView.findViewById(R.id.uuidTextView);
            }
        }
    }
}
