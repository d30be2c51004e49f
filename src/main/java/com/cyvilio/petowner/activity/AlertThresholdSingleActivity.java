/*
 * Lets the user edit one alert threshold of the selected pet, found by an id taken from saved
 * state or the launching intent. onCreate loads that threshold and, for the HRV daily-average and
 * tri-angle average decrease types, a paired second threshold. It also wires text watchers that
 * check each typed value against its threshold's range and the opposite type's value, recording
 * failures in alert1Error and alert2Error. onResume fills the views through update(). The save
 * button sends edited values and the switch sends the on/off status through
 * DataManager.updateAlertThresholds; going offline or getting an error back reverts a switch
 * toggle.
 */
package com.cyvilio.petowner.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.alert.AlertThreshold;
import com.cyvilio.petowner.dataModels.models.alert.AlertThresholdType;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class AlertThresholdSingleActivity extends BaseActivity {

    private TextView titleTextView;
    private Switch notificationsSwitch;
    private TextView descriptionTextView;
    private EditText firstEditText;
    private EditText secondEditText;
    private View valuesLayout;
    private View saveButton;

    /**
     * Loaded lazily by getAlertThreshold(); update() reads this field directly, which works
     * because it calls getAlertThreshold() first.
     */
    private AlertThreshold alertThreshold;
    /**
     * True only when update() found a non-zero min or max; the text watchers skip validation while
     * it is false.
     */
    private boolean hasValues;
    /**
     * Stays null unless updateSecondThreshold() matched one of the paired types, and every use of
     * the second field checks for that.
     */
    private AlertThreshold secondThreshold;

    private int thresholdId;

    /**
     * Set by the text watchers and read by save(); either one being true blocks a save-button save
     * but not a switch toggle.
     */
    private boolean alert1Error;
    private boolean alert2Error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity.onCreate may have already called finish() to restart the app for a missing
        // user, so setup stops here.
        if(isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_alert_threshold_single);

        ActivityUtils.makeActivityStatusBarTransparent(this);

        // Saved state wins over the intent so a recreated screen reloads the same threshold; a
        // missing extra leaves id 0.
        if(savedInstanceState != null) {
            thresholdId = savedInstanceState.getInt(ActivityConstants.ALERT_THRESHOLD_ID);
        } else if(getIntent() != null) {
            thresholdId = getIntent().getIntExtra(ActivityConstants.ALERT_THRESHOLD_ID, 0);
        }

        // Must run after thresholdId is set, because it calls getAlertThreshold(), which loads and
        // caches the threshold by that id.
        updateSecondThreshold();

        titleTextView = findViewById(R.id.titleTextView);
        notificationsSwitch = findViewById(R.id.notificationsSwitch);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        firstEditText = findViewById(R.id.firstEditText);
        secondEditText = findViewById(R.id.secondEditText);
        valuesLayout = findViewById(R.id.valuesLayout);
        saveButton = findViewById(R.id.saveButton);

        firstEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before update() has run, or for value-less thresholds, typed text is not
                // validated and the error flag keeps its last value.
                if(!hasValues) {
                    return;
                }

                // Empty or non-numeric text leaves Double.MAX_VALUE, which lands above any smaller
                // maxval and so is flagged as invalid.
                double value = Double.MAX_VALUE;
                try {
                    value = Double.parseDouble(s.toString());
                } catch(Exception e) {
                    // ignore
                }

                boolean valueIsValid = true;

                // Range check first: with minval 1 and maxval 10, an entry of 12 fails here and
                // the opposite check is skipped.
                if(value < alertThreshold.getMinval() || value > alertThreshold.getMaxval()) {
                    valueIsValid = false;
                }

                // Then the value must not cross the opposite threshold; for a min type whose
                // opposite holds 8, entry 9 fails and 8 passes.
                if(valueIsValid && !checkAgainstOpposite(alertThreshold, value)) {
                    valueIsValid = false;
                }

                // The flag is what blocks saving; the text color only shows the user which field
                // is wrong.
                if(!valueIsValid) {
                    alert1Error = true;
                    firstEditText.setTextColor(Color.parseColor("#FF2465"));
                } else {
                    alert1Error = false;
                    firstEditText.setTextColor(ContextCompat.getColor(AlertThresholdSingleActivity.this, R.color.mainPurple));
                }

            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        secondEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the first watcher for the second field and secondThreshold, setting
                // alert2Error instead.
                if(!hasValues) {
                    return;
                }

                double value = Double.MAX_VALUE;
                try {
                    value = Double.parseDouble(s.toString());
                } catch(Exception e) {
                    // ignore
                }

                boolean valueIsValid = true;

                if(value < secondThreshold.getMinval() || value > secondThreshold.getMaxval()) {
                    valueIsValid = false;
                }

                if(valueIsValid && !checkAgainstOpposite(secondThreshold, value)) {
                    valueIsValid = false;
                }

                if(!valueIsValid) {
                    alert2Error = true;
                    secondEditText.setTextColor(Color.parseColor("#FF2465"));
                } else {
                    alert2Error = false;
                    secondEditText.setTextColor(ContextCompat.getColor(AlertThresholdSingleActivity.this, R.color.mainPurple));
                }

            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        findViewById(R.id.backButton).setOnClickListener(view -> finish());

        saveButton.setOnClickListener(view -> save(true));

        // Only a user press saves; the setChecked calls in update() and in the revert paths leave
        // isPressed false and do not trigger a save.
        notificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                save(false);
            }
        });

        // Integer thresholds get a plain number keyboard; the others also allow a sign and a
        // decimal point.
        if(getAlertThreshold().isInteger()) {
            firstEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            firstEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        // The second field's keyboard is set only when a paired threshold exists, since the field
        // is hidden otherwise.
        if(getSecondThreshold() != null) {
            if(getSecondThreshold().isInteger()) {
                secondEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                secondEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        }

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

        // Lets onCreate restore the same threshold after recreation through the savedInstanceState
        // branch.
        outState.putInt(ActivityConstants.ALERT_THRESHOLD_ID, thresholdId);
    }

    private void update() {
        titleTextView.setText(getAlertThreshold().getCorrectedName());

        notificationsSwitch.setChecked(getAlertThreshold().getStatus());

        // Both limits being 0 marks a threshold with no editable value, so only the switch is
        // offered and the watchers stop validating.
        if(alertThreshold.getMinval() == 0 && alertThreshold.getMaxval() == 0) {
            hasValues = false;
            valuesLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.INVISIBLE);
        } else {
            hasValues = true;
            valuesLayout.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            // Clearing and then appending fires the first watcher twice; the cleared text is
            // flagged briefly, and the appended value is then validated again.
            firstEditText.setText("");
            firstEditText.append(alertThreshold.getValue() + "");
        }

        if(secondThreshold == null) {
            secondEditText.setVisibility(View.GONE);
        } else {
            // The field is shown and filled only for a paired threshold; the same watcher logic
            // then sets alert2Error.
            secondEditText.setVisibility(View.VISIBLE);
            secondEditText.setText("");
            secondEditText.append(secondThreshold.getValue() + "");
        }

        // A description id of 0 means the type has no text, and the description view keeps
        // whatever it already shows.
        int resId = alertThreshold.getAlertThresholdType().getDescriptionId();

        if(resId != 0) {
            String description = LocaleManager.getString(resId);
            String finalString;
            // The format string gets one value, or two when a paired threshold exists, each turned
            // into a string by concatenation.
            if(getSecondThreshold() == null) {
                finalString = String.format(description, getAlertThreshold().getValue() + "");
            } else {
                finalString = String.format(description, getAlertThreshold().getValue() + "", getSecondThreshold().getValue() + "");
            }

            // API 24 and up takes the explicit legacy mode flag; older versions use the
            // one-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                descriptionTextView.setText(Html.fromHtml(finalString,Html.FROM_HTML_MODE_LEGACY));
            }else {
                descriptionTextView.setText(Html.fromHtml(finalString));
            }
        }

    }

    private void updateSecondThreshold() {
        Pet pet = DataManager.getInstance().getSelectedPet();
        AlertThresholdType primaryType = getAlertThreshold().getAlertThresholdType();
        // Only the two "average decrease" families have a paired daily threshold; the pet's
        // species picks the cat or dog variant.
        if((primaryType == AlertThresholdType.catHRVDecreaseAverageInDaily) ||
                (primaryType == AlertThresholdType.dogHRVDecreaseAverageInDaily)) {
            secondThreshold = pet.getAlertThresholdByType(pet.isCat() ? AlertThresholdType.catHRVLowDaily : AlertThresholdType.dogHRVLowDaily);
        } else if((primaryType == AlertThresholdType.catTriAngleAverageDecrease) ||
                (primaryType == AlertThresholdType.dogTriAngleAverageDecrease)) {
            secondThreshold = pet.getAlertThresholdByType(pet.isCat() ? AlertThresholdType.catTriAngleDailyDecrease : AlertThresholdType.dogTriAngleDailyDecrease);
        }
    }

    private AlertThreshold getAlertThreshold() {
        // The threshold is looked up once on the selected pet and then cached, so later calls
        // return the same object.
        if(alertThreshold == null) {
            alertThreshold = DataManager.getInstance().getSelectedPet().getAlertThresholdById(thresholdId);
        }
        return alertThreshold;
    }

    private AlertThreshold getSecondThreshold() {
        return secondThreshold;
    }

    private void save(boolean saveClicked) {
        // Offline, a toggle has already moved the switch, so it is flipped back; a save-button
        // save never touched the switch.
        if(!NetworkManager.connectionIsAvailable(this)) {
            if(!saveClicked) {
                notificationsSwitch.setChecked(!notificationsSwitch.isChecked());
            }
            ActivityUtils.showSimpleOKDialog(this,
                    LocaleManager.getString(R.string.no_internet_error_title),
                    LocaleManager.getString(R.string.no_internet_error_body),
                    (dialog, which) -> dialog.dismiss());
            return;
        } else if(saveClicked && (alert1Error || alert2Error)) {
            ActivityUtils.showSimpleOKDialog(this,
                    LocaleManager.getString(R.string.warning),
                    LocaleManager.getString(R.string.invalid_alert_value_message),
                    (dialog, which) -> dialog.dismiss());
            return;
        }

        List<AlertThreshold> saveList = new ArrayList<>();

        // Edits go on a new AlertThreshold built from the cached one, with the switch state
        // applied.
        AlertThreshold changedThreshold = new AlertThreshold(getAlertThreshold());
        changedThreshold.setStatus(notificationsSwitch.isChecked());

        // Save button: elevated-temperature types send the cached threshold itself with no value
        // read from the field. Other types send the copy only when the first field has text, so an
        // empty field can leave the list empty, and that list is still sent.
        if(saveClicked) {
            if(changedThreshold.getAlertThresholdType() == AlertThresholdType.dogElevatedTemperature ||
                    changedThreshold.getAlertThresholdType() == AlertThresholdType.catElevatedTemperature) {
                // no values to change
                saveList.add(getAlertThreshold());
            } else if(firstEditText.getText().length() > 0) {
                // Parsing runs without a try block; text that reached here passed the alert1Error
                // check above.
                changedThreshold.setValue(Double.parseDouble(firstEditText.getText().toString()));
                saveList.add(changedThreshold);
            }

            // The paired threshold's value is saved from its own new object; its status is not
            // touched on this path.
            if(getSecondThreshold() != null && secondEditText.getText().length() > 0) {
                AlertThreshold threshold = new AlertThreshold(getSecondThreshold());
                threshold.setValue(Double.parseDouble(secondEditText.getText().toString()));
                saveList.add(threshold);
            }
        } else {
            // changing the "on/off"
            changedThreshold = new AlertThreshold(getAlertThreshold());
            changedThreshold.setStatus(notificationsSwitch.isChecked());
            saveList.add(changedThreshold);

            if(getSecondThreshold() != null) {
                changedThreshold = new AlertThreshold(getSecondThreshold());
                changedThreshold.setStatus(notificationsSwitch.isChecked());
                saveList.add(changedThreshold);
            }
        }

        // The progress bar stays up until the updateAlertThresholds callback hides it, on success
        // and on error alike.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        DataManager.getInstance().updateAlertThresholds(saveList, error -> {
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            if(error != null) {
                // if a toggle failed reverse the status of the switch; a failed save never moved it
                if(!saveClicked) {
                    notificationsSwitch.setChecked(!notificationsSwitch.isChecked());
                }
                ActivityUtils.showSimpleOKDialog(AlertThresholdSingleActivity.this,
                        LocaleManager.getString(R.string.warning),
                        error,
                        (dialog, which) -> dialog.dismiss());
            } else {
                // Analytics: a save-button save always logs, and a toggle logs only when
                // notifications were turned off.
                if(saveClicked) {
                    FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.alertsSettingsSaved);
                } else if (!notificationsSwitch.isChecked()) {
                    FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.alertsNotificationsDisabled);
                }

                // After the check-mark dialog, only a save-button save closes the screen; after a
                // toggle the user stays on it.
                ActivityUtils.showCheckMarkDialog(AlertThresholdSingleActivity.this, LocaleManager.getString(R.string.saved), result -> {
                    if(saveClicked) {
                        finish();
                    }
                });

            }
        });

    }

    /**
     * Returns false when the value crosses the opposite threshold's current value. A min type may
     * not exceed it and a max type may not go below it; equal values pass. Types with no opposite
     * always pass.
     */
    private boolean checkAgainstOpposite(AlertThreshold threshold, double value) {
        // Reads the opposite threshold's current value from the selected pet rather than from the
        // other field's text.
        Pet pet = DataManager.getInstance().getSelectedPet();
        AlertThresholdType oppositeType = threshold.getAlertThresholdType().getOppositeType();
        if(oppositeType == null) {
            return true;
        }
        // Fetched by the opposite type on the selected pet; its value's doubleValue() is what the
        // entry is compared against.
        AlertThreshold oppositeThreshold = pet.getAlertThreshold(oppositeType);
        if(threshold.getAlertThresholdType().isMinValue()) {
            // showing MIN, check that our value is lower
            if(value > oppositeThreshold.getValue().doubleValue()) {
                return false;
            }
        } else {
            // showing MAX, check that our value is higher
            if(value < oppositeThreshold.getValue().doubleValue()) {
                return false;
            }
        }
        return true;
    }

}
