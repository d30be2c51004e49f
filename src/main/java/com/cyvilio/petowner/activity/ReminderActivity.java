/*
 * Edits or creates a reminder for the selected pet, covering its type, frequency, date and time,
 * and how many minutes before it to alert, then saves it through DataManager. onCreate runs init,
 * which loads the reminder at the intent's index if one is given. It then fills the fields from
 * that reminder or from defaults and attaches the listeners. The remind-before spinner's choices
 * depend on the shared date and limitRemindBefore fields, so it is rebuilt whenever the time or
 * frequency changes. Saving updates the loaded reminder or posts a new one as JSON, closing on
 * success and toasting the error otherwise.
 */
package com.cyvilio.petowner.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.calendar.CalendarManager;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.Reminder;
import com.cyvilio.petowner.enums.ReminderFrequency;
import com.cyvilio.petowner.enums.ReminderName;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderActivity extends BaseActivity {

    private TextView title;
    private View back, save;
    private Spinner typeSpinner;
    private View typeSpinnerButton;
    private TextView typeText;
    private Spinner frequencySpinner;
    private View frequencySpinnerButton;
    private TextView frequencyText;
    private Spinner remindBeforeSpinner;
    private View remindBeforeSpinnerButton;
    private TextView remindBeforeText;
    private TextView time;
    private View timePickerButton;
    /**
     * Null when creating; when editing it is the pet's own list entry, and saveAction writes the
     * new values straight into it.
     */
    private Reminder selectedReminder;
    /**
     * Chosen reminder time in epoch milliseconds; the picker never stores a value earlier than the
     * moment it was picked.
     */
    private long date;

    /**
     * Spinner positions kept as state; saveAction reads the type and frequency ones as enum
     * ordinals and the remind-before one as an index into minutesArray.
     */
    private int selectedTypeIndex = 0;
    private int selectedFrequencyIndex = 0;
    private int selectedRemindBeforeIndex = 0;
    /**
     * True only while the frequency at position 0 is chosen; it then restricts remind-before
     * offsets to ones that still fit before date.
     */
    private boolean limitRemindBefore = true;

    private String timeFormat = "MMMM dd, yyyy " + LocaleManager.getLocalizedHourMinuteFormat();
    private String[] typeArray = ReminderName.getAllDisplayNames();
    private String[] frequencyArray = ReminderFrequency.getAllDisplayNames();
    /**
     * Must stay ascending: getRemindBeforeArray keeps a leading run of it, so spinner position i
     * is always minutesArray index i.
     */
    private List<Integer> minutesArray = Arrays.asList(
            0,          // at start
            1,          // 1 minute
            5,          // 5 minutes
            10,         // 10 minutes
            15,         // 15 minutes
            20,         // 20 minutes
            30,         // 30 minutes
            45,         // 45 minutes
            60,         // 1 hour
            120,        // 2 hours
            180,        // 3 hours
            360,        // 6 hours
            720,        // 12 hours
            1440,       // 1 day
            2880,       // 2 days
            10080       // 1 week
    );

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only WRITE_CALENDAR is requested, so only the first grant result is checked.
        if (requestCode == ActivityUtils.CALENDAR_PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DataManager dataManager = DataManager.getInstance();
            Pet selectedPet = dataManager.getSelectedPet();
            // Pushes all of the selected pet's reminders to the device calendar once access is
            // granted.
            CalendarManager.getInstance().updateEventsAsync(selectedPet.getPetReminders());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after the base setup, no views, listeners or
        // permission request are set up.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_reminder);
        ActivityUtils.makeActivityStatusBarTransparent(this);

        // Must run before the fill step, which reads selectedReminder and writes into the views
        // found here.
        init();
        if (selectedReminder != null) {
            fillFieldsWithReminder(selectedReminder);
        } else {
            fillDefaultFields();
        }
        setOnClickListeners();

        // The request is asynchronous; its outcome arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.WRITE_CALENDAR },
                    ActivityUtils.CALENDAR_PERMISSION_REQUEST );
        }
    }

    private void init() {
        title = findViewById(R.id.title);
        back = findViewById(R.id.backButton);
        save = findViewById(R.id.saveButton);
        typeSpinner = findViewById(R.id.typeSpinner);
        timePickerButton = findViewById(R.id.timePickerButton);
        frequencySpinner = findViewById(R.id.frequencySpinner);
        remindBeforeSpinner = findViewById(R.id.remindBeforeSpinner);
        time = findViewById(R.id.timeText);
        typeText = findViewById(R.id.typeText);
        frequencyText = findViewById(R.id.frequencyText);
        remindBeforeText = findViewById(R.id.remindBeforeText);
        typeSpinnerButton = findViewById(R.id.typeSpinnerButton);
        frequencySpinnerButton = findViewById(R.id.frequencySpinnerButton);
        remindBeforeSpinnerButton = findViewById(R.id.remindBeforeSpinnerButton);

        initReminderIfEditing();

        if ( selectedReminder != null ) {
            title.setText(getResources().getString(R.string.alerts_reminders_edit_reminder));
        } else {
            title.setText(getResources().getString(R.string.alerts_reminders_new_reminder));
        }

        ActivityUtils.setDefaultSpinner(typeSpinner, typeArray);
        ActivityUtils.setDefaultSpinner(frequencySpinner, frequencyArray);
        ActivityUtils.setDefaultSpinner(remindBeforeSpinner, getRemindBeforeArray());

        // When opened to create a vet appointment reminder, preselect that reminder type
        if (getIntent().getBooleanExtra("VET_APPOINTMENT_CREATION", false)) {
            typeSpinner.setSelection(4);
        }
    }

    private void initReminderIfEditing() {
        // The extra is an index into the selected pet's reminder list, so the default 0 is never
        // used when the extra is absent.
        if (getIntent().hasExtra("PET_REMINDER_INDEX")) {
            int reminderIndex = getIntent().getIntExtra("PET_REMINDER_INDEX", 0);
            DataManager dataManager = DataManager.getInstance();
            selectedReminder = dataManager.getSelectedPet().getPetReminders().get(reminderIndex);
        }
    }

    private void setOnClickListeners() {

        // Each wide button row opens its hidden spinner's dropdown, and the spinner's item
        // listener then updates the matching label.
        typeSpinnerButton.setOnClickListener(view -> typeSpinner.performClick());
        frequencySpinnerButton.setOnClickListener(view -> frequencySpinner.performClick());
        remindBeforeSpinnerButton.setOnClickListener(view -> remindBeforeSpinner.performClick());

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                setTypeByIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                setFrequencyByIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        remindBeforeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                setRemindBeforeByIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        back.setOnClickListener(v -> finish());
        save.setOnClickListener(v -> saveAction());

        // Chains two dialogs: the date picker's callback opens the time picker, and both write
        // into one Calendar seeded from the current date field.
        timePickerButton.setOnClickListener(v -> {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Date picker
            DatePickerDialog datePickerDialog = new DatePickerDialog(ReminderActivity.this, (datePicker, pickedYear, pickedMonth, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, pickedYear);
                calendar.set(Calendar.MONTH, pickedMonth);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Time picker
                TimePickerDialog timePickerDialog = new TimePickerDialog(ReminderActivity.this, (timePicker, hourOfDay, pickedMinute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, pickedMinute);
                    // Clamped to now: picking today with an hour already past stores the current
                    // moment instead.
                    date = Math.max(calendar.getTimeInMillis(), DateUtils.now());
                    time.setText(DateUtils.getFormattedStringFromTimestamp(date, timeFormat));
                    // Remind-before choices depend on date, so they are rebuilt after every pick.
                    updateLimitsToRemindBeforeSpinnerForDate();
                }, hour, minute, LocaleManager.is24HourFormat().booleanValue());
                timePickerDialog.updateTime(hour, minute);

                timePickerDialog.show();
            }, year, month, day);
            // Blocks days before today; earlier times on today are handled by the clamp above.
            datePickerDialog.getDatePicker().setMinDate(DateUtils.now());
            datePickerDialog.show();
        });
    }

    // ************************************************** //
    //                      Custom
    // ************************************************** //

    private void setRemindBeforeByIndex(int index) {
        selectedRemindBeforeIndex = index;
        // Reads minutesArray at the spinner position, which matches because the shown list is
        // always a leading run of minutesArray.
        remindBeforeText.setText(Utilities.getReminderAlertTimeShortDisplayName(minutesArray.get(index), index));
    }

    private void setFrequencyByIndex(int index) {
        // Any frequency other than the first lifts the limit, so every offset is offered.
        limitRemindBefore = (index == 0);
        selectedFrequencyIndex = index;
        frequencyText.setText(frequencyArray[selectedFrequencyIndex]);
        updateLimitsToRemindBeforeSpinnerForDate();
    }

    private void setTypeByIndex(int index) {
        selectedTypeIndex = index;
        typeText.setText(typeArray[selectedTypeIndex]);
    }

    private void updateLimitsToRemindBeforeSpinnerForDate() {
        // Rebuilds the adapter against the current date and frequency, then restores the previous
        // position, cut to the last one left, without firing an animated change.
        String[] remindBeforeArray = getRemindBeforeArray();
        ActivityUtils.setDefaultSpinner(remindBeforeSpinner, remindBeforeArray);
        // Clamps the old position into the new list. For example, with 1 week (index 15) chosen
        // and date moved 30 minutes ahead, 7 entries remain (0 to 30), so the index becomes 6. An
        // empty list gives min(15, -1) = -1, and the max then returns 0.
        setRemindBeforeByIndex(Math.max(0, Math.min(selectedRemindBeforeIndex, remindBeforeArray.length - 1)));
        // The false argument applies the position without an animated change.
        remindBeforeSpinner.setSelection(selectedRemindBeforeIndex, false);
    }

    private void saveAction() {
        // When editing, the loaded reminder is changed in place before the server answers.
        Reminder reminder = selectedReminder != null ? selectedReminder : new Reminder();
        reminder.setReminderName(ReminderName.values()[selectedTypeIndex]);
        reminder.setReminderFrequency(ReminderFrequency.values()[selectedFrequencyIndex]);
        // The index addresses the full minutesArray; the prefix property keeps it aligned with the
        // filtered spinner.
        reminder.setRemindMinutesBefore(minutesArray.get(selectedRemindBeforeIndex));
        reminder.setTime(date);

        // The progress bar is hidden again in whichever callback runs.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        if (selectedReminder != null) {
            DataManager dataManager = DataManager.getInstance();
            // The callback gets null on success or an error message to show.
            dataManager.updatePetReminder(reminder, error -> {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                if (error == null) {
                    finish();
                } else {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // New reminders go up as JSON with the pet's id added. A JSONException is only
            // printed, so the request is still sent.
            JSONObject jsonObject = reminder.toJSON();
            try {
                jsonObject.put("petId", DataManager.getInstance().getSelectedPet().getPetID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataManager.getInstance().createPetReminder(jsonObject, error -> {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                if (error == null) {
                    finish();
                } else {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // ************************************************** //
    //                  Update fields
    // ************************************************** //

    private void fillFieldsWithReminder(Reminder reminder) {
        // Enum ordinals are used directly as spinner positions, matching how saveAction maps
        // positions back through values().
        int type = reminder.getReminderName().ordinal();
        int frequency = reminder.getReminderFrequency().ordinal();
        // An offset missing from minutesArray falls back to position 0 (at start).
        int minutesBefore = getIndexForMinutes(reminder.getRemindMinutesBefore());
        date = selectedReminder.getTime();
        time.setText(DateUtils.getFormattedStringFromTimestamp(date, timeFormat));
        // Spinner selections are set without animation. The setXByIndex calls then set the labels
        // and index fields, and setFrequencyByIndex also rebuilds the remind-before list for the
        // loaded date.
        typeSpinner.setSelection(type, false);
        frequencySpinner.setSelection(frequency, false);
        remindBeforeSpinner.setSelection(minutesBefore, false);
        setTypeByIndex(type);
        setFrequencyByIndex(frequency);
        setRemindBeforeByIndex(minutesBefore);
    }

    private void fillDefaultFields() {
        // Position 0 is used for every choice; setFrequencyByIndex(0) also turns on the
        // remind-before limit.
        setTypeByIndex(0);
        setFrequencyByIndex(0);
        setRemindBeforeByIndex(0);
        date = DateUtils.now();
        time.setText(DateUtils.getFormattedStringFromTimestamp(date, timeFormat));
    }

    // ************************************************** //
    //                      Utils
    // ************************************************** //

    private int getIndexForMinutes(int minutes) {
        // The int is boxed, so indexOf compares by value, e.g. 60 finds index 8.
        int index = minutesArray.indexOf(minutes);
        return index == -1 ? 0 : index;
    }

    private String[] getRemindBeforeArray() {
        ArrayList<Integer> possibleValues = new ArrayList<>();
        for (int i = 0; i < minutesArray.size(); i++) {
            // Whole minutes from now until date, truncated. For example, 90 seconds ahead gives 1,
            // allowing offsets 0 and 1. A past date gives a negative value, which allows none
            // while limited.
            Long minutes = (date - DateUtils.now()) / DateUtils.minuteMillis;
            Integer minute = minutesArray.get(i);
            // Compares the Integer offset with the Long count numerically after unboxing.
            if (minute <= minutes) {
                possibleValues.add(minute);
            } else if (!limitRemindBefore) {
                possibleValues.add(minute);
            }
        }
        String[] possibleValuesFormatted = new String[possibleValues.size()];
        for ( int i = 0 ; i < possibleValues.size() ; i++ ) {
            Integer minutes = possibleValues.get(i);
            // Passes position i, which equals the minutesArray index, so labels agree with
            // setRemindBeforeByIndex.
            possibleValuesFormatted[i] = Utilities.getReminderAlertTimeShortDisplayName(minutes, i);
        }
        return possibleValuesFormatted;
    }
}
