/*
 * Builds a settings screen from the current user held by DataManager, with a language picker,
 * password change, add pet, and three notification switches. Each switch change the user makes is
 * sent to the server only when a connection is available. Progress is signalled by posting
 * PROCESS_STARTED and PROCESS_FINISHED BroadcastData on the default EventBus. On failure or with
 * no network, the switch is flipped back to undo the change. Changing the language chains three
 * asynchronous steps before it relabels the screen and broadcasts LANGUAGE_PICKED.
 */
package com.cyvilio.petowner.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.ChangePasswordActivity;
import com.cyvilio.petowner.activity.WizardAddPetActivity;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.manager.PetEventsManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;
import com.cyvilio.petowner.util.UserDefaults;

import org.greenrobot.eventbus.EventBus;

public class AccountSettingsFragment extends Fragment {

    /**
     * The inflated root is kept so updateTexts can relabel it after a language change.
     */
    private View view;
    /**
     * The switches are kept as fields so the asynchronous save callbacks can flip them back when a
     * save fails.
     */
    private Switch allowNotificationsSwitch;
    private Switch weeklyReportSwitch;
    private Switch insightsNotificationsSwitch;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_account_settings, container, false);

        view.findViewById(R.id.changePasswordButton).setOnClickListener((view -> onChangePassword()));
        view.findViewById(R.id.languageButton).setOnClickListener((view -> changeLanguage()));
        view.findViewById(R.id.addNewPetButton).setOnClickListener((view -> onAddNewPet()));

        final TextView languageButtonText = view.findViewById(R.id.languageButtonText);
        languageButtonText.setText(LocaleManager.getCurrentLocaleDisplayName());

        // Only outpatient accounts get the add-pet row disabled and its label greyed. Other
        // account types leave the layout as inflated.
        boolean isOutpatient = (DataManager.getInstance().getUser().getAccountType() == User.UserAccountType.outpatient);
        if (isOutpatient) {
            view.findViewById(R.id.addNewPetButton).setEnabled(false);
            TextView addPetText = view.findViewById(R.id.addPetText);
            addPetText.setTextColor(Color.GRAY);
        }

        allowNotificationsSwitch = view.findViewById(R.id.allowNotificationsSwitch);
        allowNotificationsSwitch.setChecked(DataManager.getInstance().isNotificationsEnabled(getContext()));
        allowNotificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only changes made while the switch is pressed, that is by the user, start a save. A
            // setChecked call from code while the switch is not pressed, such as the reverts in
            // the save callbacks, does not send another request.
            if (buttonView.isPressed()) {
                updateNotification(isChecked);
            }
        });

        weeklyReportSwitch = view.findViewById(R.id.weeklyReportSwitch);
        weeklyReportSwitch.setChecked(DataManager.getInstance().getUser().isWeeklyNotificationOn());
        weeklyReportSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                updateWeeklyReport(isChecked);
            }
        });

        insightsNotificationsSwitch = view.findViewById(R.id.insightsNotificationsSwitch);
        insightsNotificationsSwitch.setChecked(DataManager.getInstance().getUser().isInsightNotificationOn());
        insightsNotificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                updateInsightsNotifications(isChecked);
            }
        });
        return view;
    }

    private void onChangePassword() {
        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void changeLanguage() {

        final String[] availableLanguages = getResources().getStringArray(R.array.available_languages);
        // The current index preselects the matching item and is compared with the chosen one, so
        // picking the same language only closes the dialog.
        final int currentLocaleIndex = LocaleManager.getIndexOfCurrentLocale();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(LocaleManager.getString(R.string.select_language));
        // Tapping an item acts at once with no confirm button, and the dialog is dismissed in
        // every case once the item has been handled.
        builder.setSingleChoiceItems(availableLanguages, currentLocaleIndex, (dialog, which) -> {

            if (currentLocaleIndex != which) {
                if (NetworkManager.connectionIsAvailable(getContext())) {
                    // Notify about language saving in progress.
                    EventBus.getDefault().post(new BroadcastData("PROCESS_STARTED", LocaleManager.getString(R.string.saving_progress_message)));
                    // Each step starts only when the previous one calls back, and all three run
                    // even if an earlier one failed, because the error strings are inspected only
                    // in the last callback.
                    DataManager.getInstance().changeLocale(getContext(), which, localeError -> PetEventsManager.getInstance().initializeEvents(eventsError -> DataManager.getInstance().updateDataAfterLocaleChange(dataError -> {
                        // The first failure of the three steps is the one shown.
                        String failure = localeError != null ? localeError : eventsError != null ? eventsError : dataError;
                        if (failure == null) {
                            // Update user settings UI - settings page.
                            updateTexts();
                            // These run only when all three steps succeeded, after the screen's
                            // own texts have been refreshed.
                            DataManager.getInstance().updateEventsSmartList();
                            FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.languageChanged);
                            // Let everyone know that the locale was changed.
                            EventBus.getDefault().post(new BroadcastData("LANGUAGE_PICKED", null));
                        } else if (isAdded()) {
                            Toast.makeText(getContext(), failure, Toast.LENGTH_SHORT).show();
                        }
                        // Notify that saving has finished.
                        EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED", LocaleManager.getString(R.string.saving_progress_message)));

                    })));

                } else {
                    showNoInternet();
                }
            }
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onAddNewPet() {
        startActivity(new Intent(getContext(), WizardAddPetActivity.class));
    }

    /**
     * Views that are already inflated keep the strings of the old locale, so each label is set
     * again from LocaleManager. A new label that should follow the language must be added here as
     * well.
     */
    private void updateTexts() {
        TextView text = view.findViewById(R.id.changePasswordButtonText);
        text.setText(LocaleManager.getString(R.string.change_password));

        text = view.findViewById(R.id.languageText);
        text.setText(LocaleManager.getString(R.string.language));

        text = view.findViewById(R.id.languageButtonText);
        text.setText(LocaleManager.getCurrentLocaleDisplayName());

        text = view.findViewById(R.id.notificationsText);
        text.setText(LocaleManager.getString(R.string.notifications));
        text = view.findViewById(R.id.allowNotificationsText);
        text.setText(LocaleManager.getString(R.string.allow_notifications));
        text = view.findViewById(R.id.weeklyReportText);
        text.setText(LocaleManager.getString(R.string.weekly_report));

        text = view.findViewById(R.id.addPetText);
        text.setText(LocaleManager.getString(R.string.add_new_pet));

        text = view.findViewById(R.id.insightText);
        text.setText(LocaleManager.getString(R.string.insights_notification_switch));
    }

    /**
     * On success the enabled state is also stored locally through DataManager, which is where
     * isNotificationsEnabled reads it the next time the screen is built.
     */
    private void updateNotification(boolean isChecked) {

        if (NetworkManager.connectionIsAvailable(getContext())) {

            // The device id is read from UserDefaults under the key device_id and sent along with
            // the new state.
            String deviceID = UserDefaults.getInstance().getString(getContext(), "device_id");
            EventBus.getDefault().post(new BroadcastData("PROCESS_STARTED", LocaleManager.getString(R.string.saving_progress_message)));

            DataManager.getInstance().updatePushNotification(getContext(), deviceID, isChecked, isSuccess -> {
                EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED"));
                if (isSuccess) {
                    DataManager.getInstance().setNotificationsEnabled(allowNotificationsSwitch.getContext(), isChecked);
                } else {
                    // At this point the switch already holds the value just chosen, so toggling it
                    // restores the state it had before the tap.
                    allowNotificationsSwitch.setChecked(!allowNotificationsSwitch.isChecked());
                }
            });

        } else {
            // Without a connection nothing is sent. The tap is undone at once and the no-internet
            // dialog is shown.
            allowNotificationsSwitch.setChecked(!allowNotificationsSwitch.isChecked());
            showNoInternet();
        }
    }

    /**
     * Follows the same pattern as updateNotification, but nothing is stored locally on success;
     * the switch's starting value comes from getUser().isWeeklyNotificationOn() when the view is
     * built.
     */
    private void updateWeeklyReport(boolean isChecked) {
        if (NetworkManager.connectionIsAvailable(getContext())) {

            EventBus.getDefault().post(new BroadcastData("PROCESS_STARTED", LocaleManager.getString(R.string.saving_progress_message)));

            DataManager.getInstance().updateWeeklyNotifications(isChecked, isSuccess -> {
                EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED"));
                // Only failure needs handling, because a successful save leaves the switch showing
                // the value just chosen.
                if (!isSuccess) {
                    weeklyReportSwitch.setChecked(!weeklyReportSwitch.isChecked());
                }
            });
        } else {
            weeklyReportSwitch.setChecked(!weeklyReportSwitch.isChecked());
            showNoInternet();
        }
    }


    /**
     * Follows the same save-or-revert pattern as updateWeeklyReport, for insight notifications,
     * whose starting value comes from getUser().isInsightNotificationOn().
     */
    private void updateInsightsNotifications(boolean isChecked) {
        if (NetworkManager.connectionIsAvailable(getContext())) {

            EventBus.getDefault().post(new BroadcastData("PROCESS_STARTED", LocaleManager.getString(R.string.saving_progress_message)));

            DataManager.getInstance().updateInsightNotifications(isChecked, isSuccess -> {
                EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED"));
                if (!isSuccess) {
                    insightsNotificationsSwitch.setChecked(!insightsNotificationsSwitch.isChecked());
                }
            });
        } else {
            insightsNotificationsSwitch.setChecked(!insightsNotificationsSwitch.isChecked());
            showNoInternet();
        }
    }

    /**
     * The dialog only informs the user. Callers have already reverted the switch before calling
     * this, and the OK button just dismisses the dialog.
     */
    private void showNoInternet() {
        ActivityUtils.showSimpleOKDialog(getContext(), LocaleManager.getString(R.string.no_internet_error_title), LocaleManager.getString(R.string.no_internet_error_body),
                ((dialog, which) -> dialog.dismiss()));
    }
}
