/*
 * Hosts one of five list fragments (goals, reminders, events, alerts, insights) under a matching
 * title, chosen by the class name passed in the "FRAGMENT" extra. A floating menu offers event
 * creation and is rebuilt from the selected pet's smart events on every resume. A progress overlay
 * is shown and hidden by EventBus messages received between onStart and onStop. A granted calendar
 * permission writes the pet's reminders to the device calendar.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.calendar.CalendarManager;
import com.cyvilio.petowner.dataModels.models.Event;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.fragment.AlertsFragment;
import com.cyvilio.petowner.fragment.EventsFragment;
import com.cyvilio.petowner.fragment.GoalsFragment;
import com.cyvilio.petowner.fragment.InsightsFragment;
import com.cyvilio.petowner.fragment.RemindersFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.Utilities;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmptyFrameActivity extends BaseActivity {

    private String fragmentName = "";

    private FloatingActionMenu eventsMenu;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData data) {
        // Delivery is on the main thread, so the overlay view is changed directly. Messages other
        // than these two are ignored.
        switch (data.message) {
            case "PROCESS_STARTED":
                findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
                break;
            case "PROCESS_FINISHED":
                findViewById(R.id.progressLayout).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the calendar request is acted on. An empty result array, as when the request is
        // cancelled, or a denial leaves the calendar untouched. On a grant, the selected pet's
        // reminders are written asynchronously through CalendarManager.
        switch (requestCode) {
            case ActivityUtils.CALENDAR_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Pet pet = DataManager.getInstance().getSelectedPet();
                    CalendarManager.getInstance().updateEventsAsync(pet.getPetReminders());
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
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

        if (!isFinishing()) {
            setContentView(R.layout.activity_extra);
            ActivityUtils.makeActivityStatusBarTransparent(this);

            String fragmentClassName = getIntent().getStringExtra("FRAGMENT");

            eventsMenu = findViewById(R.id.eventsMenu);

            {
                // Tints the menu icon with the main purple colour and lets a touch outside the
                // open menu close it.
                eventsMenu.getMenuIconView().getDrawable().setTint(ContextCompat.getColor(this, R.color.mainPurple));
                eventsMenu.setClosedOnTouchOutside(true);
            }

            TextView title = findViewById(R.id.title);

            findViewById(R.id.backButton).setOnClickListener(v -> finish());

            // The extra is matched against fully qualified class names. A null or unrecognised
            // value leaves the container empty and the title unchanged. Each fragment receives
            // exactly the constructor argument shown.
            if (fragmentClassName != null) {
                if (fragmentClassName.equals(GoalsFragment.class.getName())) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new GoalsFragment()).commit();
                    title.setText(R.string.menu_goals);
                } else if (fragmentClassName.equals(RemindersFragment.class.getName())) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new RemindersFragment()).commit();
                    title.setText(R.string.menu_reminders);
                } else if (fragmentClassName.equals(EventsFragment.class.getName())) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new EventsFragment(true)).commit();
                    title.setText(R.string.menu_events);
                } else if (fragmentClassName.equals(AlertsFragment.class.getName())) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new AlertsFragment(true)).commit();
                    title.setText(R.string.menu_alerts);
                } else if (fragmentClassName.equals(InsightsFragment.class.getName())) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new InsightsFragment(false)).commit();
                    title.setText(R.string.menu_insights);
                    // For insights, an "insight" extra also opens the detail screen straight away,
                    // once: a recreated screen (savedInstanceState set) has opened it already.
                    if (savedInstanceState == null && getIntent() != null && getIntent().hasExtra("insight")) {
                        Intent i = new Intent(this, InsightDetailActivity.class);
                        i.putExtra("insight", getIntent().getSerializableExtra("insight"));
                        startActivity(i);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            // Rebuilt on every resume, so the menu follows the selected pet's current smart list.
            updateFAButtons();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("FRAGMENT", fragmentName);
    }

    /**
     * Clears every menu button, then adds one per smart event followed by the reminder and custom
     * buttons. With two smart events the menu holds four buttons in that order. The selected pet
     * must be non-null.
     */
    private void updateFAButtons() {
        eventsMenu.removeAllMenuButtons();

        Pet pet = DataManager.getInstance().getSelectedPet();

        ArrayList<Event> smartEvents = pet.getSmartList();
        for (int i = 0; i < smartEvents.size(); i++) {
            // Copied into a final local because a lambda cannot capture the changing loop
            // variable. For example, the second smart button sends SMART_EVENT_INDEX 1, while the
            // custom button opens EventActivity with no index.
            final int index = i;
            FloatingActionButton button = new FloatingActionButton(this);
            button.setImageDrawable(Utilities.getIconForEvent(smartEvents.get(i)));
            button.setColorNormal(ContextCompat.getColor(this, R.color.transparent));
            button.setColorPressed(ContextCompat.getColor(this, R.color.transparent));
            button.setShowShadow(false);
            button.setLabelText(smartEvents.get(i).getDisplayName());
            button.setOnClickListener(v -> {
                eventsMenu.close(true);
                Intent intent = new Intent(EmptyFrameActivity.this, EventActivity.class);
                intent.putExtra("SMART_EVENT_INDEX", index);
                startActivity(intent);
            });
            eventsMenu.addMenuButton(button);
        }

        FloatingActionButton reminderButton = new FloatingActionButton(this);
        FloatingActionButton customButton = new FloatingActionButton(this);

        reminderButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.event_reminder_icon));
        customButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.event_custom_icon));

        reminderButton.setColorNormal(ContextCompat.getColor(this, R.color.transparent));
        customButton.setColorNormal(ContextCompat.getColor(this, R.color.transparent));

        reminderButton.setShowShadow(false);
        customButton.setShowShadow(false);

        reminderButton.setLabelText(LocaleManager.getString(R.string.reminder));
        customButton.setLabelText(LocaleManager.getString(R.string.custom));

        // Like the smart buttons, each of these closes the menu with animation before starting its
        // screen.
        reminderButton.setOnClickListener(v -> {
            eventsMenu.close(true);
            startActivity(new Intent(EmptyFrameActivity.this, ReminderActivity.class));
        });

        customButton.setOnClickListener(v -> {
            eventsMenu.close(true);
            startActivity(new Intent(EmptyFrameActivity.this, EventActivity.class));
        });

        eventsMenu.addMenuButton(reminderButton);
        eventsMenu.addMenuButton(customButton);
    }
}
