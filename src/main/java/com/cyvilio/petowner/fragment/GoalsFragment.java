/*
 * Shows and edits the selected pet's activity and calories goals. The pet and both goals are read
 * from DataManager when the fragment object is built; onCreateView inflates and wires the views,
 * and onResume reads the goals from the pet again and redraws. Calories are typed into an EditText
 * and saved on the keyboard Done action. Activity is picked in a bottom sheet, and the pick comes
 * back as an EventBus BroadcastData event while the fragment is started. Both save paths end in
 * updateGoalsWithTarget's DataManager call and redraw on success; removal goes through a yes/no
 * dialog and DataManager's delete.
 */
package com.cyvilio.petowner.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Goal;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.enums.GoalType;
import com.cyvilio.petowner.fragment.sheets.ActivityGoalIntervalsBottomSheetFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoalsFragment extends Fragment {

    private View view;
    private TextView unitDisplay;
    private EditText caloriesEditText;
    private View activityEditingButton,
            caloriesEditingButton,
            activityButton,
            caloriesButton,
            activityRemoveButton,
            caloriesRemoveButton,
            progressView;
    private TextView activityText;
    /**
     * Captured once, when the fragment instance is created; every later save, delete and refresh
     * works on this same Pet object.
     */
    private Pet pet = DataManager.getInstance().getSelectedPet();
    private Goal activityGoal = pet.getActivityGoal();
    private Goal caloriesGoal = pet.getCaloriesGoal();
    
    /**
     * String form of the last saved target, or "" when that goal has no id. New input is compared
     * against it so that an unchanged value does not trigger a save.
     */
    private String currentActivityValue;
    private String currentCaloriesValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_goals, container, false);
        init();
        return view;
    }

    /**
     * Order matters: the views must be found before updateGoalsViews writes to them. Adjust-resize
     * makes the window shrink for the soft keyboard so the calories field stays in view.
     */
    private void init(){
        initCurrentGoalsValues();
        if(isAdded())
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        progressView = view.findViewById(R.id.progressBar);
        activityButton = view.findViewById(R.id.activityButton);
        caloriesButton = view.findViewById(R.id.caloriesButton);
        activityEditingButton = view.findViewById(R.id.activityEditing);
        caloriesEditingButton = view.findViewById(R.id.caloriesEditing);
        activityRemoveButton = view.findViewById(R.id.activityRemoveButton);
        caloriesRemoveButton = view.findViewById(R.id.caloriesRemoveButton);
        unitDisplay = view.findViewById(R.id.unitDisplay);
        activityText = view.findViewById(R.id.activityText);

        caloriesEditText = view.findViewById(R.id.caloriesEditText);

        updateGoalsViews();
        
        setListeners();
    }

    /**
     * A goal counts as set only when it is non-null and has a goal id; any other case gives "", so
     * any non-empty input counts as a change.
     */
    private void initCurrentGoalsValues(){
        if (activityGoal != null && activityGoal.getGoalId() != null)
            currentActivityValue = String.valueOf(activityGoal.getTarget());
        else
            currentActivityValue = "";

        if (caloriesGoal != null && caloriesGoal.getGoalId() != null)
            currentCaloriesValue = String.valueOf(caloriesGoal.getTarget());
        else
            currentCaloriesValue = "";
    }

    /**
     * Draws each goal in one of two states. When a goal is set, the activity text shows the target
     * through a format string and the calories field shows the target's integer value, with remove
     * buttons visible. When a goal is not set, a light-gray placeholder appears, the field is
     * cleared and the remove buttons are hidden.
     */
    private void updateGoalsViews() {
        if (activityGoal != null && activityGoal.getGoalId() != null){
            String activityUnitDisplay = String.format(getContext().getResources().getString(R.string.minutes_of_high_activity),
                    activityGoal.getTarget().toString());
            activityText.setText(activityUnitDisplay);
            activityText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            
            activityRemoveButton.setVisibility(View.VISIBLE);
        }else {
            activityText.setText(getContext().getResources().getString(R.string.activity_click_to_edit));
            activityText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
            
            activityRemoveButton.setVisibility(View.GONE);
        }

        if (caloriesGoal != null && caloriesGoal.getGoalId() != null){
            // intValue drops any fractional part of the target before it is shown in the editable
            // field.
            String caloriesValue = String.valueOf(caloriesGoal.getTarget().intValue());
            caloriesEditText.setHint("");
            caloriesEditText.setText(caloriesValue);
            caloriesEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            unitDisplay.setVisibility(View.VISIBLE);
            caloriesRemoveButton.setVisibility(View.VISIBLE);
        }else {
            // Once the text watcher is attached, clearing the text here also makes
            // afterTextChanged hide unitDisplay.
            caloriesEditText.setText("");
            caloriesEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            caloriesRemoveButton.setVisibility(View.GONE);
        }
    }

    private void setListeners(){
        // The cursor is moved to the end only when the field is not yet focused, so a tap on the
        // row lands after the existing digits. The field then takes focus and the keyboard is
        // shown.
        View.OnClickListener caloriesListener = view -> {
            if (!caloriesEditText.hasFocus())
                caloriesEditText.setSelection(caloriesEditText.getText().length());
            caloriesEditText.requestFocus();
            ActivityUtils.showKeyBoardFor(this.caloriesEditText, getActivity());
        };
        
        // The sheet's selection is not returned here; it arrives later in onMessageEvent as a
        // SELECTED_ACTIVITY_INTERVAL event.
        View.OnClickListener activityListener = view -> {
            ActivityUtils.hideKeyboard(getActivity());

            ActivityGoalIntervalsBottomSheetFragment intervalsSheet = new ActivityGoalIntervalsBottomSheetFragment();
            intervalsSheet.setSelectedState(BottomSheetBehavior.STATE_EXPANDED);
            intervalsSheet.show(getActivity().getSupportFragmentManager(), "");
        };

        caloriesButton.setOnClickListener(caloriesListener);
        caloriesEditingButton.setOnClickListener(caloriesListener);

        activityButton.setOnClickListener(activityListener);
        activityEditingButton.setOnClickListener(activityListener);

        // The lambdas read the goal fields at click time, so after updateGoalsData replaces them
        // the buttons act on the current goal objects.
        activityRemoveButton.setOnClickListener(v -> removeGoal(activityGoal));
        caloriesRemoveButton.setOnClickListener(v -> removeGoal(caloriesGoal));

        caloriesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The placeholder hint is shown only while the field is empty.
                if(!s.toString().isEmpty())
                    caloriesEditText.setHint("");
                else
                    caloriesEditText.setHint(R.string.calories_click_to_edit);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length() != 0){
                    if(unitDisplay.getVisibility() != View.VISIBLE)
                        unitDisplay.setVisibility(View.VISIBLE);
                }else {
                    unitDisplay.setVisibility(View.GONE);
                }

                // A lone leading zero is not a valid calories target
                if(s.toString().equals("0") && s.toString().length() == 1)
                    s.clear();
            }
        });

        // Returning true consumes Done. If the text is empty but differs from the saved value,
        // updateCalories returns early and nothing is saved.
        caloriesEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ActivityUtils.hideKeyboard(getActivity());

                if(currentCaloriesValue != null && !currentCaloriesValue.equals(caloriesEditText.getText().toString().trim()))
                    updateCalories();
                return true;
            }
            return false;
        });

    }

    /**
     * Reuses the pet's activity goal if it already has an id, otherwise builds a new ACTIVITY goal
     * for this pet. Either way the value is also passed as the target to save.
     */
    private void updateActivityWithInterval(int value){
        progressView.setVisibility(View.VISIBLE);

        Goal goal = pet.getActivityGoal();

        if(goal.getGoalId() == null)
            goal = new Goal(pet.getPetID(), value, GoalType.ACTIVITY);


        updateGoalWithTarget(value, goal);
    }

    private void updateCalories(){
        String value = caloriesEditText.getText().toString();
        if(value.isEmpty()) return;

        progressView.setVisibility(View.VISIBLE);

        // Integer.parseInt throws NumberFormatException for text that is not a decimal int, for
        // example eleven digits exceeding 2147483647.
        int intValue = Integer.parseInt(value);

        Goal goal = pet.getCaloriesGoal();

        if(goal.getGoalId() == null)
            goal = new Goal(pet.getPetID(), intValue, GoalType.CALORIES);

        updateGoalWithTarget(intValue, goal);
    }

    /**
     * Shared save step for both goal types; a null errorMessage in the DataManager callback means
     * success.
     */
    private void updateGoalWithTarget(int value, Goal goal){

        // The progress view is hidden on every outcome. Views are refreshed on success, and the
        // error is shown, only while the fragment is still attached, because getActivity, the
        // context and the views are not usable after detach.
        DataManager.getInstance().updateGoalForPet(pet, goal, value, errorMessage -> {
            progressView.setVisibility(View.GONE);
            if(errorMessage == null){
                if(isAdded()) {
                    ActivityUtils.showCheckMarkDialog(getActivity(), LocaleManager.getString(R.string.saved), aBoolean -> {});

                    // Data is refreshed before views because updateGoalsViews draws from the goal
                    // fields that updateGoalsData reloads from the pet.
                    updateGoalsData();
                    updateGoalsViews();
                }

            }else if(isAdded()) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The delete request starts from the click listener given to the yes/no dialog, and its result
     * is handled the same way as a save result.
     */
    private void removeGoal(Goal goal){

        ActivityUtils.showYesNoDialog(getContext(), LocaleManager.getString(R.string.remove_goal),
                LocaleManager.getString(R.string.remove_goal_confirmation_message),
                LocaleManager.getString(R.string.cancel), LocaleManager.getString(R.string.remove),
                (dialogInterface, i) -> DataManager.getInstance().deleteGoalForPet(pet, goal, errorMessage -> {
                    // As on the save path, nothing is redrawn or shown once the fragment is detached.
                    if(!isAdded()) return;
                    if(errorMessage == null){
                        updateGoalsData();
                        updateGoalsViews();

                        ActivityUtils.showCheckMarkDialog(getActivity(), LocaleManager.getString(R.string.removed), aBoolean -> {});
                    }else {
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
        }));
    }

    private void updateGoalsData(){
        activityGoal = pet.getActivityGoal();
        caloriesGoal = pet.getCaloriesGoal();

        // After a save or delete, a goal without an id resets its current value to "", so any
        // later non-empty input is treated as new.
        currentActivityValue = (activityGoal.getGoalId() == null) ? "" : String.valueOf(activityGoal.getTarget());
        currentCaloriesValue = (caloriesGoal.getGoalId() == null) ? "" : String.valueOf(caloriesGoal.getTarget());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so interval selections are delivered only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Reloads the goals from the pet on each resume, so changes made while the fragment was in
        // the background are shown.
        updateGoalsData();
        updateGoalsViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData data) {

        if(data.message.equals("SELECTED_ACTIVITY_INTERVAL")){
            String[] items = getResources().getStringArray(R.array.activity_intervals);
            // data.data carries an index into the activity_intervals array, and the entry at that
            // index is parsed as the minute value. For example, index 2 selects the third entry.
            // The save is skipped when that value equals the current one.
            int value = Integer.parseInt(items[(Integer) data.data]);

            if(currentActivityValue != null && !currentActivityValue.equals(String.valueOf(value)))
                updateActivityWithInterval(value);
        }
    }
}
