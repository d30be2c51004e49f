/*
 * Screen for adding a pet event or editing an existing one, built as a chain of choices: a
 * category, then an event from that category, then a value, then a date and notes. The kind of
 * value input depends on the event's data set or validator. List choices are made in
 * SearchListPickerFragment sheets. Their picks come back over EventBus as STRING_PICKED messages
 * and are routed by tag into updateForCategory, updateForEvent or updateForAdditionalInfo. Each
 * step resets the steps below it, so these calls must run in that order. When launched with an
 * event index, the form is prefilled and the category and event are locked; saving updates a
 * stored pet event and otherwise creates a new one through DataManager.
 */
package com.cyvilio.petowner.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Event;
import com.cyvilio.petowner.dataModels.models.EventCategory;
import com.cyvilio.petowner.dataModels.models.EventDataTypeValidator;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.PetEvent;
import com.cyvilio.petowner.fragment.sheets.SearchListPickerFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.manager.PetEventsManager;
import com.cyvilio.petowner.tools.InputFilterMinMax;
import com.cyvilio.petowner.tools.Pair;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class EventActivity extends BaseActivity {

    private TextView title;

    private View eventCategoryButton;
    private TextView eventCategoryText;

    private View eventButton;
    private TextView eventText;

    private View additionalInfoButton;
    private EditText additionalInfoText;

    private EditText additionalInfoEditText;
    private EditText notesEditText;

    private TextView timePickerButton;

    private TextView dateTextView;
    private LinearLayout dateAndNotesLayout;
    private View nowButton;
    private View dateButton;

    private View backButton;
    private View saveButton;

    /**
     * Display-name lists handed to the three pickers; eventsList and additionalInfoList are
     * cleared and refilled in place, while eventsCategoryList is rebuilt once in init and sorted
     * alphabetically.
     */
    private ArrayList<String> eventsCategoryList = new ArrayList<>();
    private ArrayList<String> eventsList = new ArrayList<>();
    private ArrayList<String> additionalInfoList = new ArrayList<>();

    /**
     * Category last picked or prefilled; updateForEvent looks events up in it, and saveAction
     * refuses to save while it is null.
     */
    private EventCategory eventCategory;
    /**
     * Event being built from the picks; it is set to null on each category change and replaced on
     * each event pick, and it carries the value, timestamp and notes that saveAction sends.
     */
    private PetEvent resultPetEvent;

    /**
     * Timestamp saved with the event; resetting the value views clears it, and updateForEvent sets
     * it again, so it is null until an event is picked.
     */
    private Long eventDateInMilliseconds;

    /**
     * Null in add mode; otherwise the pet event or smart-list entry named by the launch intent,
     * which switches the form to edit mode.
     */
    private Event selectedEvent;

    /**
     * Picked duration; null when none was picked or when 0:00 was chosen, and saveAction treats
     * null as a missing value.
     */
    private Long durationInMilliseconds;

    /**
     * True while a save request is pending, so further taps on save are ignored until its callback
     * runs.
     */
    private boolean isInProcess = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BroadcastData event) {
        switch (event.message) {
            case "STRING_PICKED":
                // The pair holds the chosen display name first and, second, the tag the picker was
                // created with.
                Pair<String, String> pair = (Pair<String, String>)event.data;
                if((pair != null) && (pair.second != null)){
                    if(pair.second.equals("EVENT_CATEGORY")){
                        updateForCategory(pair.first);
                    }else if(pair.second.equals("EVENT")){
                        updateForEvent(pair.first);
                    }else if(pair.second.equals("ADDITIONAL_INFO")){
                        updateForAdditionalInfo(pair.first);
                    }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Picks are received only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips building the UI when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_event);
        ActivityUtils.makeActivityStatusBarTransparent(this);
        init();
    }

    private void init(){
        title = findViewById(R.id.title);

        eventCategoryButton = findViewById(R.id.eventCategoryButton);
        eventCategoryText = findViewById(R.id.eventCategoryText);

        eventButton = findViewById(R.id.eventButton);
        eventText = findViewById(R.id.eventText);

        additionalInfoButton = findViewById(R.id.additionalInfoButton);
        additionalInfoText = findViewById(R.id.additionalInfoText);

        additionalInfoEditText = findViewById(R.id.additionalInfoEditText);
        notesEditText = findViewById(R.id.notesEditText);

        timePickerButton = findViewById(R.id.timePickerButton);

        dateTextView = findViewById(R.id.date);
        dateAndNotesLayout = findViewById(R.id.dateAndNotesLayout);
        nowButton = findViewById(R.id.nowButton);
        dateButton = findViewById(R.id.dateButton);

        backButton = findViewById(R.id.backButton);
        saveButton = findViewById(R.id.saveButton);

        // Edit mode: the index selects from the dashboard event list when IS_FROM_DASHBOARD is
        // true, otherwise from the pet's own event list; both lists come from the pet currently
        // selected in DataManager.
        if(getIntent().hasExtra("PET_EVENT_INDEX")){
            Pet selectedPet = DataManager.getInstance().getSelectedPet();
            int index = getIntent().getIntExtra("PET_EVENT_INDEX", 0);
            if(getIntent().getBooleanExtra("IS_FROM_DASHBOARD", false)){
                selectedEvent = selectedPet.getDashboardData().getEvents().get(index);
            }else{
                selectedEvent = selectedPet.getPetEvents().get(index);
            }
        }else if(getIntent().hasExtra("SMART_EVENT_INDEX")){
            int index = getIntent().getIntExtra("SMART_EVENT_INDEX", 0);
            // A smart-list entry is wrapped in a plain Event, not a PetEvent, so it prefills only
            // the category and event, starts at the current time and is saved as a new event.
            selectedEvent = new Event(DataManager.getInstance().getSelectedPet().getSmartList().get(index));
        }

        if(selectedEvent != null){
            title.setText(LocaleManager.getString(R.string.edit_event));
        }else{
            title.setText(LocaleManager.getString(R.string.add_event));
        }

        ArrayList<EventCategory> eventCategories = PetEventsManager.getInstance().getCategoriesList();
        eventsCategoryList = new ArrayList<>();
        for(EventCategory category : eventCategories){
            eventsCategoryList.add(category.getDisplayName());
        }
        Collections.sort(eventsCategoryList);

        // Listeners and lists are set up before prefilling, since fillEventData drives the same
        // update methods that the pickers do.
        setListeners();

        if(selectedEvent != null){
            fillEventData();
        }
    }

    private void fillEventData(){
        // The category must be applied before the event, because updateForEvent looks the event up
        // in eventCategory and updateForCategory clears all views below it.
        updateForCategory(selectedEvent.getCategory().getDisplayName());
        updateForEvent(selectedEvent.getDisplayName());

        if(selectedEvent instanceof PetEvent){
            PetEvent petEvent =  (PetEvent) selectedEvent;
            EventDataTypeValidator validator = petEvent.getValidator();
            // Restoring the value mirrors the three kinds of input set up by updateForEvent: a
            // picked entry, a duration or a typed value.
            if(petEvent.getDataSetList() != null){
                updateForAdditionalInfo(petEvent.getSelectedValue());
            }else if(validator != null){
                if((validator.getValueType() != null) && (validator.getValueType().equals("duration"))){
                    timePickerButton.setVisibility(View.VISIBLE);
                    // stored duration is in seconds
                    double doubleValue = Double.parseDouble(petEvent.getSelectedValue());
                    // Example: a stored 5430 seconds gives 5,430,000 ms, hour 5430 / 3600 = 1 and
                    // minute 90 - 60 = 30. The cast applies before the multiplication, so
                    // fractional seconds are dropped from the milliseconds.
                    durationInMilliseconds = (long) doubleValue * 1000l;
                    int hour = (int) (doubleValue / 3600.0);
                    int minute = (int) (doubleValue / 60.0) - hour * 60;
                    updateTimePickerButtonWithDuration(hour, minute);
                }else{
                    String value = petEvent.getSelectedValue();
                    additionalInfoEditText.setVisibility(View.VISIBLE);
                    additionalInfoEditText.setText(validator.localizedValue(value));
                    // The range filter is attached after the stored value is shown, so setText
                    // does not pass that value through the filter; updateForEvent skips the filter
                    // for a PetEvent so that it is only attached here.
                    setInputFilterForValidator(validator, additionalInfoEditText);
                }
            }
        }

    }


    private void setListeners(){

        // Each picker gets a list and a tag; the tag comes back in the STRING_PICKED pair and
        // selects the update method in onMessageEvent.
        eventCategoryButton.setOnClickListener(view -> {
            String title = getString(R.string.event_category_title);
            SearchListPickerFragment f = new SearchListPickerFragment(eventsCategoryList,title, "EVENT_CATEGORY");
            f.show(getSupportFragmentManager(), "");
        });

        eventButton.setOnClickListener(view -> {
            String title = getString(R.string.select_event_placeholder);
            SearchListPickerFragment f = new SearchListPickerFragment(eventsList, title, "EVENT");
            f.show(getSupportFragmentManager(), "");
        });

        additionalInfoText.setOnClickListener(view -> {
            String title = getString(R.string.additional_info);
            SearchListPickerFragment f = new SearchListPickerFragment(additionalInfoList, title, "ADDITIONAL_INFO");
            f.show(getSupportFragmentManager(), "");
        });

        timePickerButton.setOnClickListener(view -> {
            // The duration picker always opens at 0:00. Choosing 0:00 clears the duration, so
            // saving reports the value as empty; any other choice is stored as milliseconds,
            // computed in long arithmetic.
            TimePickerDialog mTimePicker = new TimePickerDialog(this, (timePicker, hour, minute) -> {

                if(hour == 0 && minute == 0){
                    durationInMilliseconds = null;
                }else{
                    durationInMilliseconds = (long) hour * DateUtils.hourMillis + (long) minute * DateUtils.minuteMillis;
                }

                updateTimePickerButtonWithDuration(hour, minute);

            }, 0, 0, LocaleManager.is24HourFormat());
            mTimePicker.show();
        });

        dateButton.setOnClickListener(view -> {
            // The same Calendar is filled by the date picker and then by the chained time picker,
            // so the final timestamp combines both picks; both pickers open at the current date
            // and time.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR); // current year
            int month = c.get(Calendar.MONTH); // current month
            int day = c.get(Calendar.DAY_OF_MONTH); // current day
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);

            // date picker dialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, pickedYear, monthOfYear, dayOfMonth) -> {

                c.set(Calendar.YEAR, pickedYear);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                TimePickerDialog mTimePicker = new TimePickerDialog(this, (timePicker, hourOfDay, minute) -> {

                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute);

                    eventDateInMilliseconds = c.getTimeInMillis();

                    updateDateWithTimeInMillis(eventDateInMilliseconds);

                }, hour, min, LocaleManager.is24HourFormat());
                mTimePicker.show();


            },  year, month, day);
            // Days after today cannot be chosen in the date picker.
            datePickerDialog.getDatePicker().setMaxDate(DateUtils.now());
            datePickerDialog.show();

        });

        nowButton.setOnClickListener(view -> {
            // Sets the timestamp to the current moment and fades the date text in to show the
            // change.
            eventDateInMilliseconds = DateUtils.now();
            dateTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            updateDateWithTimeInMillis(eventDateInMilliseconds);
        });

        backButton.setOnClickListener(v -> onBackPressed());

        saveButton.setOnClickListener(view -> {
            // A save is attempted only with a connection; otherwise a dialog is shown and nothing
            // is sent.
            if(NetworkManager.connectionIsAvailable(this)){
                saveAction();
            }else{
                ActivityUtils.showSimpleOKDialog(this, LocaleManager.getString(R.string.no_internet_error_title), LocaleManager.getString(R.string.no_internet_error_body), (dialogInterface, i) -> dialogInterface.dismiss());
            }
        });
    }

    private void updateForCategory(String displayName){
        // Save stays hidden until an event is picked, and the previous event pick is dropped
        // because it belongs to the old category.
        saveButton.setVisibility(View.INVISIBLE);

        eventCategory = PetEventsManager.getInstance().getCategoryByName(displayName);
        resultPetEvent = null;
        ArrayList<Event> events = eventCategory.getEvents();
        // The sorted event names of the new category replace the contents of the list the event
        // picker holds.
        eventsList.clear();
        for(Event event : events){
            eventsList.add(event.getDisplayName());
        }
        Collections.sort(eventsList);

        eventCategoryText.setText(displayName);
        eventCategoryText.setTextColor(ContextCompat.getColor(this, R.color.white));
        eventButton.setVisibility(View.VISIBLE);
        // Resetting the value views also clears the date, notes and duration, so a category change
        // starts the rest of the form over.
        resetEventTextView();
        resetAdditionalInfoView();

        // In edit mode the category is greyed out and cannot be changed.
        if(selectedEvent != null){
            eventCategoryText.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
            eventCategoryText.setEnabled(false);
            eventCategoryButton.setEnabled(false);
        }
    }

    private void updateForEvent(String displayName){

        // A fresh PetEvent is built from the category's event on every pick, so any value chosen
        // for an earlier event is discarded.
        resultPetEvent = new PetEvent(eventCategory.getEventByName(displayName));
        EventDataTypeValidator validator = resultPetEvent.getValidator();
        eventText.setTextColor(ContextCompat.getColor(this, R.color.white));
        eventText.setText(resultPetEvent.getDisplayName());
        resetAdditionalInfoView();

        // Events with a data set get a list picker, whose choices are the sorted display names.
        if(resultPetEvent.getDataSetList() != null){

            additionalInfoButton.setVisibility(View.VISIBLE);
            additionalInfoText.setVisibility(View.VISIBLE);

            additionalInfoList.clear();
            additionalInfoList.addAll(resultPetEvent.getAllDisplayNamesForAdditionalInfo());
            Collections.sort(additionalInfoList);

        }else if(validator != null){
            additionalInfoButton.setVisibility(View.VISIBLE);
            String valueType = validator.getValueType();
            String unit = validator.getUnit();
            Integer min = validator.getMin();
            Integer max = validator.getMax();
            // A duration uses the time picker. A unit with both bounds gets a hint such as "kg (0
            // - 100)" for unit kg, min 0 and max 100, plus the range filter. Any other validator
            // shows only the unit as a hint.
            if((valueType != null) && (valueType.equals("duration"))){
                timePickerButton.setText(getString(R.string.duration));
                timePickerButton.setVisibility(View.VISIBLE);
            }else if((unit != null) && (min != null) && (max != null)) {
                String localizedUnit = String.format(Locale.getDefault(), "%s (%d - %d)", unit, min, max);
                additionalInfoEditText.setVisibility(View.VISIBLE);
                additionalInfoEditText.setHint(localizedUnit);
                additionalInfoEditText.setHintTextColor(ContextCompat.getColor(this, R.color.transparent_grey2));
                if(!(selectedEvent instanceof PetEvent)) {
                    setInputFilterForValidator(validator, additionalInfoEditText);
                }
            }else{
                additionalInfoEditText.setVisibility(View.VISIBLE);
                additionalInfoEditText.setHint(unit);
                additionalInfoEditText.setHintTextColor(ContextCompat.getColor(this, R.color.transparent_grey2));
            }
        }else{
            // Events with neither a data set nor a validator take no value.
            additionalInfoButton.setVisibility(View.GONE);
        }

        dateAndNotesLayout.setVisibility(View.VISIBLE);

        // In edit mode the event is locked; a stored pet event restores its timestamp and notes,
        // while a smart-list entry or a new event starts at the current time.
        if(selectedEvent != null){
            eventText.setEnabled(false);
            eventButton.setEnabled(false);
            eventText.setTextColor(ContextCompat.getColor(this, R.color.light_gray));

            if(selectedEvent instanceof PetEvent){
                updateDateWithTimeInMillis(((PetEvent)selectedEvent).getEventTimestamp());
                notesEditText.setText(((PetEvent) selectedEvent).getNotes());
            }else{
                updateDateWithTimeInMillis(DateUtils.now());
            }
        }else{
            updateDateWithTimeInMillis(DateUtils.now());
        }

        saveButton.setVisibility(View.VISIBLE);
    }

    private void updateForAdditionalInfo(String displayName){
        // resultPetEvent is set here because this picker is shown only by the data-set branch of
        // updateForEvent, after an event is picked; saveAction reads the text set here back.
        resultPetEvent.setSelectedValue(displayName);
        additionalInfoText.setText(displayName);
        additionalInfoText.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    private void saveAction(){
        if(!isInProcess) {
            ActivityUtils.hideKeyboard(this);

            // In edit mode the category and event come from the launched event, replacing the
            // PetEvent built while prefilling, so the value below is read again from the views.
            if (selectedEvent != null) {
                eventCategory = selectedEvent.getCategory();
                resultPetEvent = new PetEvent(selectedEvent);
            }

            // The checks follow the form's order, so the first missing pick is the one reported.
            if (eventCategory == null) {
                Toast.makeText(this, LocaleManager.getString(R.string.select_event_category_placeholder), Toast.LENGTH_SHORT).show();
                return;
            }

            if (resultPetEvent == null) {
                Toast.makeText(this, LocaleManager.getString(R.string.select_event_placeholder), Toast.LENGTH_SHORT).show();
                return;
            }

            if (resultPetEvent.getDataSetList() != null) {
                // For a data-set event, the value is the text of the picker field, which shows the
                // last picked name.
                String selectedValue = additionalInfoText.getText().toString().trim();
                if (selectedValue.isEmpty()) {
                    Toast.makeText(this, LocaleManager.getString(R.string.additional_info_empty_alert), Toast.LENGTH_SHORT).show();
                    return;
                }
                resultPetEvent.setSelectedValue(selectedValue);
            } else if (resultPetEvent.getValidator() != null) {
                String valueType = resultPetEvent.getValidator().getValueType();
                if ((valueType != null) && valueType.equals("duration")) {
                    if (durationInMilliseconds == null) {
                        Toast.makeText(this, LocaleManager.getString(R.string.additional_info_empty_alert), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stored as whole seconds, the unit that fillEventData reads back.
                    int durationInSeconds = (int) ((long) durationInMilliseconds / DateUtils.secondMillis);
                    resultPetEvent.setSelectedValue(String.valueOf(durationInSeconds));
                } else {
                    // Commas become dots, so "3,5" is saved as "3.5".
                    String selectedValue = additionalInfoEditText.getText().toString().replaceAll(",", ".").trim();
                    if (selectedValue.isEmpty()) {
                        Toast.makeText(this, LocaleManager.getString(R.string.additional_info_empty_alert), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    resultPetEvent.setSelectedValue(selectedValue);
                }
            } else {
                // Events with neither a data set nor a validator are saved with an empty value.
                resultPetEvent.setSelectedValue("");
            }

            // updateDateWithTimeInMillis sets eventDateInMilliseconds whenever an event is chosen.
            resultPetEvent.setEventTimestamp(eventDateInMilliseconds);
            resultPetEvent.setNotes(notesEditText.getText().toString().trim());

            // Only a stored pet event is updated in place; new events and smart-list entries are
            // created.
            if((selectedEvent != null) && (selectedEvent instanceof PetEvent)){
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                isInProcess = true;
                // The update sends the launched event with the new notes, timestamp and value.
                // Both callbacks hide the progress bar and clear the flag before handling the
                // result.
                DataManager.getInstance().updatePetEvent((PetEvent) selectedEvent, resultPetEvent.getNotes(), eventDateInMilliseconds, resultPetEvent.getSelectedValue(), error -> {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    isInProcess = false;
                    if(error == null){
                        ActivityUtils.showCheckMarkDialog(this, getString(R.string.saved), dialog -> {
                            // The screen closes only when the confirmation dialog finishes.
                            finish();
                        });
                    }else{
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                JSONObject petEvent = resultPetEvent.makePetEvent(resultPetEvent.getEventTimestamp(), resultPetEvent.getNotes(), resultPetEvent.getSelectedValue());
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                isInProcess = true;
                DataManager.getInstance().createPetEvent(petEvent, error -> {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    isInProcess = false;
                    if(error == null){
                        ActivityUtils.showCheckMarkDialog(this, getString(R.string.saved), dialog -> {
                            finish();
                        });

                        // After a successful create, the pet's smart list is refreshed; its result
                        // is not used here.
                        DataManager.getInstance().updateEventSmartListForPet(DataManager.getInstance().getSelectedPet(), events -> {});

                    }else{
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Clears everything below the event, including date, notes and duration, and the value field's
     * range filter and keys. Callers must set the date again before saving.
     */
    private void resetAdditionalInfoView(){
        resetAdditionalInfoTextView();

        additionalInfoButton.setVisibility(View.GONE);
        additionalInfoText.setVisibility(View.GONE);
        additionalInfoText.setText("");

        additionalInfoEditText.setFilters(new InputFilter[0]);
        // Restores unsigned decimal input after setInputFilterForValidator may have switched the
        // field to signed input.
        additionalInfoEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        additionalInfoEditText.setText("");
        additionalInfoEditText.setVisibility(View.GONE);

        dateAndNotesLayout.setVisibility(View.GONE);
        timePickerButton.setVisibility(View.GONE);

        notesEditText.setText("");
        durationInMilliseconds = null;
        eventDateInMilliseconds = null;
    }

    /**
     * Restores the placeholder in grey, the look of an unset pick.
     */
    private void resetEventTextView(){
        eventText.setText(getResources().getString(R.string.select_event_placeholder));
        eventText.setTextColor(ContextCompat.getColor(this, R.color.transparent_grey2));
    }

    private void resetAdditionalInfoTextView(){
        additionalInfoText.setText(getResources().getString(R.string.additional_info));
        additionalInfoText.setTextColor(ContextCompat.getColor(this, R.color.transparent_grey2));
    }

    private void updateTimePickerButtonWithDuration(int hours, int minutes){

        // 0:00 counts as no duration and shows the grey placeholder; otherwise hours and minutes
        // fill the localized format string.
        if(hours == 0 && minutes == 0){
            timePickerButton.setTextColor(ContextCompat.getColor(this, R.color.transparent_grey2));
            timePickerButton.setText(getString(R.string.duration));
        }else{
            String duration = String.format(LocaleManager.getString(R.string.date_format_hour_minute), hours, minutes);
            timePickerButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            timePickerButton.setText(duration);
        }
    }

    /**
     * Formats the time as full month name, day and year plus the locale's hour-minute pattern. It
     * also stores the time in eventDateInMilliseconds, the field saveAction reads.
     */
    private void updateDateWithTimeInMillis(Long millis){
        String text = DateUtils.getLocalizedSimpleDateFormat("MMMM dd, yyyy " + LocaleManager.getLocalizedHourMinuteFormat()).format(millis);
        dateTextView.setText(text);
        eventDateInMilliseconds = millis;
    }

    private void setInputFilterForValidator(EventDataTypeValidator validator, EditText editText){
        Integer min = validator.getMin();
        Integer max = validator.getMax();
        // A range filter is added only when both bounds are set.
        if((min != null) && (max != null)){
            editText.setFilters(new InputFilter[]{ new InputFilterMinMax(min, max, 5)});
            // A negative minimum needs signed input, so the allowed keys are widened to digits,
            // dot, comma and minus.
            if(min < 0){
                editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,-"));
            }
        }
    }

}
