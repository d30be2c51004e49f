/*
 * Hosts the main screen: a navigation drawer whose items swap fragments into one container, a
 * toolbar whose colour, title and buttons change with the chosen screen, and a floating menu of
 * event shortcuts built from the selected pet's smart list. It listens on the EventBus only
 * between onStart and onStop, reacting to broadcasts about progress, pet changes, language and
 * support. It also posts its own broadcasts for the toolbar button, granted permissions and picked
 * images. onCreate restores the screen saved under "MENU_ITEM" or picks account settings or the
 * dashboard, then registers the push token and handles a notification intent; onNewIntent sends
 * later intents through the same handleIntent path. A notification intent selects the pet it names
 * and opens either an insight or an alert threshold screen.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.calendar.CalendarManager;
import com.cyvilio.petowner.dataModels.Photo;
import com.cyvilio.petowner.dataModels.models.Event;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.alert.AlertThreshold;
import com.cyvilio.petowner.dataModels.models.alert.AlertThresholdType;
import com.cyvilio.petowner.dataModels.models.alert.GcmNotificationModel;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.fragment.AboutFragment;
import com.cyvilio.petowner.fragment.AccountSettingsFragment;
import com.cyvilio.petowner.fragment.AlertsFragment;
import com.cyvilio.petowner.fragment.DashboardFragment;
import com.cyvilio.petowner.fragment.EventsFragment;
import com.cyvilio.petowner.fragment.GoalsFragment;
import com.cyvilio.petowner.fragment.InsightsFragment;
import com.cyvilio.petowner.fragment.PetSettingsFragment;
import com.cyvilio.petowner.fragment.RemindersFragment;
import com.cyvilio.petowner.fragment.ReportsFragment;
import com.cyvilio.petowner.fragment.SupportFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;
import com.cyvilio.petowner.util.UserDefaults;
import com.cyvilio.petowner.util.Utilities;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private TextView toolbarActionButton;
    private View galleryButton;
    /**
     * Caption inside progressLayout, filled from the String carried by a PROCESS_STARTED
     * broadcast.
     */
    private TextView processingText;
    /**
     * First header view of the drawer; the pet name, cover image and avatar are looked up inside
     * it on every refresh.
     */
    private View sideMenuHeader;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Floating menu that updateFAButtons rebuilds from scratch; each screen shows or hides it.
     */
    private FloatingActionMenu eventsMenu;

    /**
     * Runs on the main thread because every case touches views. Messages not listed here are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData event) {
        switch (event.message) {
            case "PROCESS_STARTED":
                // For this message the broadcast's data must be a String, or the cast throws
                // ClassCastException.
                processingText.setText((String) event.data);
                // The overlay is looked up on each use rather than kept in a field, and it stays
                // visible until PROCESS_FINISHED arrives.
                findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
                break;
            case "PROCESS_FINISHED":
                findViewById(R.id.progressLayout).setVisibility(View.GONE);
                break;
            case "PET_SELECTED":
            case "PET_AVATAR_CHANGED":
                updateSideMenuHeader();
                updateFAButtons();
                break;
            case "SMART_LIST_UPDATED_FOR_PET":
                // The data is the pet ID, unboxed from an Integer. The menu is rebuilt only for
                // the selected pet: data 7 with selected pet 7 rebuilds it, and data 3 leaves it
                // unchanged.
                if ((int) event.data == DataManager.getInstance().getSelectedPet().getPetID()) {
                    updateFAButtons();
                }
                break;
            case "LANGUAGE_PICKED":
                updateTextsAfterLanguageChange();
                break;
            case "CONTACT_SUPPORT_BUTTON_CLICKED":
                openSupportFragment();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means broadcasts posted while the activity
        // is stopped are not delivered here. onResume therefore refreshes the header and the
        // buttons itself.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When onCreate returned early because the activity was finishing, the view fields are
        // still null, so both refreshes are skipped in that state.
        if (!isFinishing()) {
            updateSideMenuHeader();
            updateFAButtons();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here leaves the layout unset and every view field null; onResume checks the
        // same condition before it uses them.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_main);

        ActivityUtils.makeActivityStatusBarTransparent(this);

        toolbar = findViewById(R.id.toolbar);
        toolbarActionButton = findViewById(R.id.actionButton);
        galleryButton = findViewById(R.id.galleryButton);
        // The text button does no work itself; it broadcasts ACTION_BUTTON_PRESSED. Only the
        // reports and support screens make it visible, each with its own label.
        toolbarActionButton.setOnClickListener(v -> EventBus.getDefault().post(new BroadcastData("ACTION_BUTTON_PRESSED")));
        galleryButton.setOnClickListener(v -> onGalleryClicked());
        processingText = findViewById(R.id.processingText);
        // Must run before the branch below, which hides eventsMenu on the account settings path.
        floatingActionMenuInit();

        // Must come before the getSupportActionBar().setTitle calls below, which would otherwise
        // find no action bar.
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        sideMenuHeader = navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(this);

        // The toggle links the toolbar's drawer icon to the drawer. The override hides the soft
        // keyboard as soon as the drawer starts to slide.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_navigation_drawer, R.string.close_navigation_drawer) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                ActivityUtils.hideKeyboard(MainActivity.this);
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();


        // This branch repeats the account settings case of onNavigationItemSelected. Keep the two
        // in sync. A recreated activity (e.g. after a rotation) opens again the screen it showed.
        if (savedInstanceState != null) {
            // Replays the saved item through the same handler as a tap, so fragment, title,
            // toolbar colour and buttons all match it. The new fragment replaces whatever the
            // fragment manager restored.
            onNavigationItemSelected(navigationView.getMenu().findItem(savedInstanceState.getInt("MENU_ITEM")));
            // Calling the listener directly does not check the item, because only the navigation
            // view acts on its return value, so the item is checked here.
            navigationView.setCheckedItem(savedInstanceState.getInt("MENU_ITEM"));
        } else if (getIntent().getBooleanExtra("FROM_SETTINGS", false)) {
            // Opened from settings, so land on the account settings screen
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AccountSettingsFragment()).commit();
            // Sets the title, the checked item, the purple toolbar and the hidden title view by
            // hand, matching what the menu_account_settings path produces.
            getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_account_settings));
            navigationView.setCheckedItem(R.id.menu_account_settings);
            toolbar.setBackgroundResource(R.color.mainPurple);
            findViewById(R.id.toolbarTitle).setVisibility(View.GONE);
            eventsMenu.setVisibility(View.INVISIBLE);
        } else {
            // Default landing screen. The bar title is left empty because the dashboard uses the
            // separate toolbarTitle view instead.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new DashboardFragment()).commit();
            getSupportActionBar().setTitle("");
            navigationView.setCheckedItem(R.id.menu_dashboard);
        }
        updateSideMenuHeader();
        // Runs on every creation, recreations included, so the push token is sent again each time.
        initFirebase();
        // This covers the intent that created the activity, once: a recreated activity has handled
        // it already. onNewIntent covers intents that arrive later.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this ID back to reopen the same screen. Logout never becomes checked, so
        // the saved ID belongs to a screen item.
        outState.putInt("MENU_ITEM", navigationView.getCheckedItem().getItemId());
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer closed, Back sends the whole task to the background instead of
            // finishing, so this activity and its current screen stay alive.
            moveTaskToBack(true);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles intents delivered while the activity already exists.
        super.onNewIntent(intent);
        // Later getIntent calls then return this intent rather than the one that created the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Both toolbar buttons are hidden first. Only the dashboard (gallery) and reports or
        // support (action button) turn one back on, so no screen keeps another screen's button.
        toolbarActionButton.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);

        // Each screen case follows the same steps: set the floating menu's visibility, replace
        // fragment_container, set the title and log an analytics event. The menu is visible on
        // dashboard, alerts, events, goals, insights and reminders, and invisible on the other
        // screens.
        switch (item.getItemId()) {
            case R.id.menu_about:
                eventsMenu.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AboutFragment()).commit();
                getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_about));
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuAboutSelected);
                break;
            case R.id.menu_account_settings:
                eventsMenu.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AccountSettingsFragment()).commit();
                getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_account_settings));
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuAccountSettingsSelected);
                break;
            case R.id.menu_alerts:
                eventsMenu.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AlertsFragment()).commit();
                getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_alerts));
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuAlertsSelected);
                break;
            case R.id.menu_dashboard:
                eventsMenu.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new DashboardFragment()).commit();
                getSupportActionBar().setTitle("");
                galleryButton.setVisibility(View.VISIBLE);
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuDashboardSelected);
                break;
            case R.id.menu_events:
                eventsMenu.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new EventsFragment()).commit();
                getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_events));
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuEventsSelected);
                break;
            case R.id.menu_goals:
                eventsMenu.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new GoalsFragment()).commit();
                getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_goals));
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuGoalsSelected);
                break;
            case R.id.menu_insights:
                eventsMenu.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new InsightsFragment()).commit();
                getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_insights));
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuInsightsSelected);
                break;
            case R.id.menu_logout:
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuLogoutSelected);
                // Logout only logs the event and asks for confirmation; nothing changes until the
                // user confirms. On confirmation, DataManager.logout's callback receives null on
                // success or an error message.
                ActivityUtils.showYesNoDialog(this, LocaleManager.getString(R.string.menu_logout), LocaleManager.getString(R.string.logout_confirm_message), LocaleManager.getString(R.string.cancel),
                        LocaleManager.getString(R.string.menu_logout), (dialog, which) -> DataManager.getInstance().logout(errorMessage -> {
                            if (errorMessage == null) {
                                // The login screen replaces the whole task, so back cannot return to this logged-out screen.
                                startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            } else {
                                // On failure the user stays on the current screen and sees the
                                // message.
                                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }));

                break;
            case R.id.menu_pet_settings:
                eventsMenu.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new PetSettingsFragment()).commit();
                getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_pet_settings));
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuPetSettingsSelected);
                break;
            case R.id.menu_reminders:
                eventsMenu.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new RemindersFragment()).commit();
                getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_reminders));
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuRemindersSelected);
                break;
            case R.id.menu_reports:
                eventsMenu.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ReportsFragment()).commit();
                getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_reports));
                toolbarActionButton.setVisibility(View.VISIBLE);
                toolbarActionButton.setText(LocaleManager.getString(R.string.reports_generate));
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuReportsSelected);
                break;
            case R.id.menu_support:
                eventsMenu.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SupportFragment()).commit();
                getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_support));
                toolbarActionButton.setVisibility(View.VISIBLE);
                toolbarActionButton.setText(LocaleManager.getString(R.string.send));
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.menuSupportSelected);
                break;
        }

        // Toolbar styling after the switch: the dashboard gets a transparent bar plus its own
        // title view; reports and support get a transparent bar with a black title; the other
        // screens get purple with a white title. Logout opens no screen, so it leaves the toolbar
        // as it was.
        if (item.getItemId() == R.id.menu_dashboard) {
            // No title colour is set for the dashboard because its bar title is empty.
            toolbar.setBackgroundResource(R.color.transparent);
            findViewById(R.id.toolbarTitle).setVisibility(View.VISIBLE);
        } else if (item.getItemId() == R.id.menu_reports || item.getItemId() == R.id.menu_support) {
            toolbar.setBackgroundResource(R.color.transparent);
            // The bar's white title (activity_main) would not show on the white behind a transparent bar.
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black));
            findViewById(R.id.toolbarTitle).setVisibility(View.GONE);
        } else if (item.getItemId() != R.id.menu_logout) {
            toolbar.setBackgroundResource(R.color.mainPurple);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
            findViewById(R.id.toolbarTitle).setVisibility(View.GONE);
        }


        // The Handler uses the current thread's looper. The drawer closes 300 ms after the tap,
        // once the fragment commit and the toolbar changes are already queued.
        new Handler().postDelayed(() -> {
            drawerLayout.closeDrawer(GravityCompat.START);
        }, 300);

        // Returning true marks the tapped item as checked in the navigation view. Logout stays
        // unchecked, as it opens no screen that a recreated activity would reopen.
        return item.getItemId() != R.id.menu_logout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // If request is cancelled, the result arrays are empty.
        if (requestCode == ActivityUtils.CAMERA_PERMISSION_REQUEST) {
            // Each request code looks only at the first result. An empty array from a cancelled
            // request, or a denial, posts nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The grant is passed on as a broadcast; this activity takes no further step for
                // camera or files.
                EventBus.getDefault().post(new BroadcastData("CAMERA_PERMISSION_GRANTED"));
            }
        } else if (requestCode == ActivityUtils.GALLERY_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new BroadcastData("FILES_PERMISSION_GRANTED"));
            }
        } else if (requestCode == ActivityUtils.CALENDAR_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The calendar grant is handled here directly: the selected pet's reminders are
                // handed to CalendarManager.updateEventsAsync.
                Pet pet = DataManager.getInstance().getSelectedPet();
                CalendarManager.getInstance().updateEventsAsync(pet.getPetReminders());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result that carries data is treated as an image pick, whatever the request code.
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();

            // A sticky post stays held by the bus, so a sticky subscriber that registers after
            // this point still receives the URI.
            EventBus.getDefault().postSticky(new BroadcastData("IMAGE_CAPTURED_OR_SELECTED", uri));

            // Redraws the header from the selected pet's current photo.
            updateSideMenuHeader();
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            // The ImagePicker error result carries a message, which is shown briefly.
            Toast.makeText(this, ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * With no selected pet the header is left as it is. With a pet but an empty photo, default
     * images are used instead of Glide.
     */
    private void updateSideMenuHeader() {
        Pet selectedPet = DataManager.getInstance().getSelectedPet();

        if (selectedPet != null) {
            updatePetNameAndAge();

            Photo petAvatar = selectedPet.getPetPhoto();

            if (!petAvatar.isEmpty()) {
                // The same path is loaded twice: as the full cover image, and circle-cropped as
                // the avatar. Both fade in, and DiskCacheStrategy.ALL caches both the source image
                // and the transformed result.
                Glide.with(this)
                        .load(petAvatar.getPath())
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into((ImageView) sideMenuHeader.findViewById(R.id.petCoverImage));

                Glide.with(this)
                        .load(petAvatar.getPath())
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.circleCropTransform())
                        .into((ImageView) sideMenuHeader.findViewById(R.id.petAvatar));

            } else {
                Utilities.setDefaultImageForPet(selectedPet, this, (ImageView) sideMenuHeader.findViewById(R.id.petCoverImage), false);
                Utilities.setDefaultImageForPet(selectedPet, this, (ImageView) sideMenuHeader.findViewById(R.id.petAvatar), true);
            }
        }
    }

    /**
     * Rebuilds the menu from scratch. It adds one button per smart-list event in list order, then
     * Reminder and Custom at the end. A smart list of 3 events gives 5 buttons, with indexes 0 to
     * 2 on the event buttons.
     */
    private void updateFAButtons() {
        eventsMenu.removeAllMenuButtons();

        ArrayList<Event> smartList = DataManager.getInstance().getSelectedPet().getSmartList();

        for (int i = 0; i < smartList.size(); i++) {
            FloatingActionButton button = new FloatingActionButton(this);

            button.setImageDrawable(Utilities.getIconForEvent(smartList.get(i)));
            button.setColorNormal(ContextCompat.getColor(this, R.color.transparent));
            button.setColorPressed(ContextCompat.getColor(this, R.color.transparent));
            button.setShowShadow(false);
            button.setLabelText(smartList.get(i).getDisplayName());

            // Copies the loop index into an effectively final local so the lambda can capture it.
            // EventActivity gets a position in the smart list, not an event ID; the buttons are
            // rebuilt when SMART_LIST_UPDATED_FOR_PET arrives for this pet.
            final int index = i;

            button.setOnClickListener(view -> {
                // The menu closes with its animation before the next activity starts.
                eventsMenu.close(true);

                Intent intent = new Intent(this, EventActivity.class);
                intent.putExtra("SMART_EVENT_INDEX", index);
                startActivity(intent);
            });
            eventsMenu.addMenuButton(button);
        }

        // These two fixed buttons are added after the smart-list buttons on every rebuild,
        // including when the smart list is empty.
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

        reminderButton.setOnClickListener(view -> {
            eventsMenu.close(true);
            startActivity(new Intent(this, ReminderActivity.class));
        });

        customButton.setOnClickListener(view -> {
            eventsMenu.close(true);
            // Opens EventActivity without SMART_EVENT_INDEX, unlike the smart-list buttons.
            startActivity(new Intent(this, EventActivity.class));
        });

        eventsMenu.addMenuButton(reminderButton);
        eventsMenu.addMenuButton(customButton);
    }

    /**
     * Menu titles stay as they were inflated, so each one is set again from LocaleManager, along
     * with the header text.
     */
    private void updateTextsAfterLanguageChange() {
        updatePetNameAndAge();

        navigationView.getMenu().findItem(R.id.menu_dashboard).setTitle(LocaleManager.getString(R.string.menu_dashboard));
        navigationView.getMenu().findItem(R.id.menu_reports).setTitle(LocaleManager.getString(R.string.menu_reports));
        navigationView.getMenu().findItem(R.id.menu_alerts).setTitle(LocaleManager.getString(R.string.menu_alerts));
        navigationView.getMenu().findItem(R.id.menu_insights).setTitle(LocaleManager.getString(R.string.menu_insights));
        navigationView.getMenu().findItem(R.id.menu_reminders).setTitle(LocaleManager.getString(R.string.menu_reminders));
        navigationView.getMenu().findItem(R.id.menu_goals).setTitle(LocaleManager.getString(R.string.menu_goals));
        navigationView.getMenu().findItem(R.id.menu_events).setTitle(LocaleManager.getString(R.string.menu_events));
        navigationView.getMenu().findItem(R.id.menu_pet_settings).setTitle(LocaleManager.getString(R.string.menu_pet_settings));
        navigationView.getMenu().findItem(R.id.menu_account_settings).setTitle(LocaleManager.getString(R.string.menu_account_settings));
        navigationView.getMenu().findItem(R.id.menu_support).setTitle(LocaleManager.getString(R.string.menu_support));
        navigationView.getMenu().findItem(R.id.menu_about).setTitle(LocaleManager.getString(R.string.menu_about));
        navigationView.getMenu().findItem(R.id.menu_logout).setTitle(LocaleManager.getString(R.string.menu_logout));

        getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_account_settings));

    }

    private void updatePetNameAndAge() {
        Pet selectedPet = DataManager.getInstance().getSelectedPet();

        // Produces "name - age unit". The "#.#" pattern keeps at most one decimal and drops a
        // trailing zero: age 4.0 gives "4" and 2.46 gives "2.5".
        String petNameAndAge = String.format("%s - %s %s", selectedPet.getName(), new DecimalFormat("#.#").format(selectedPet.getAge()),
                LocaleManager.getString(R.string.pet_age_short_desc));
        ((TextView) sideMenuHeader.findViewById(R.id.petName)).setText(petNameAndAge);
    }

    /**
     * The token arrives asynchronously. task.getResult throws when the fetch failed; that
     * exception is caught and printed. The token is stored under "device_id" only after the server
     * update succeeds, so a failed update leaves the stored value unchanged.
     */
    public void initFirebase() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {

            try {
                String deviceId = task.getResult().getToken();

                DataManager.getInstance().updatePushNotification(MainActivity.this, deviceId, null, (success) -> {
                    if (success) {
                        UserDefaults.getInstance().putString(MainActivity.this, "device_id", deviceId);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void handleIntent(Intent intent) {
        DataManager dataManager = DataManager.getInstance();

        // Only intents whose extras hold a GCM_NOTIFICATION_MODEL do anything; every other intent
        // is ignored.
        if (intent != null && intent.getExtras() != null) {

            GcmNotificationModel model = intent.getExtras().getParcelable("GCM_NOTIFICATION_MODEL");
            if (model != null) {

                // The pet is looked up on the current user. An unknown pet ID stops here and
                // leaves the selection unchanged.
                Pet pet = dataManager.getUser().getPetById(model.getPetId());

                if (pet != null) {

                    // The selection is changed first because openInsight and openAlertThreshold
                    // read the selected pet, not the model's pet ID.
                    dataManager.setSelectedPet(pet);

                    // Only the message type "insight" opens an insight; every other type is
                    // handled as an alert threshold.
                    if (model.getMessageType().equals("insight")) {
                        FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.insightNotificationOpened);
                        try {
                            openInsight(model);
                        } catch (Exception e) {
                            // Ignored: there is nothing to show the user
                        }
                    } else {
                        // Thresholds are fetched first. The callback's list is not used;
                        // openAlertThreshold looks the threshold up on the selected pet after the
                        // fetch completes.
                        dataManager.getAlertThresholds((alertThresholds) -> {
                            try {
                                openAlertThreshold(model);
                            } catch (Exception e) {
                                // Ignored: there is nothing to show the user
                            }
                        });
                    }
                }
            }
        }
    }

    private void openAlertThreshold(GcmNotificationModel model) {
        Pet selectedPet = DataManager.getInstance().getSelectedPet();

        // Maps the notification's message key to a threshold type. A key with no match gives null,
        // and nothing opens.
        AlertThresholdType type = GcmNotificationModel.getAlertThresholdType(selectedPet, model.getMessageKey());

        if (type == null) {
            return;
        }

        AlertThreshold alertThresholdByType = selectedPet.getAlertThresholdByType(type);

        if (alertThresholdByType == null) {
            return;
        }

        Intent intent = new Intent(MainActivity.this, AlertThresholdSingleActivity.class);
        // Only the threshold's ID is passed; the opened activity finds the threshold from it.
        intent.putExtra("ALERT_THRESHOLD_ID", alertThresholdByType.getThresholdid());
        startActivity(intent);
    }

    private void openInsight(GcmNotificationModel model) {
        Pet selectedPet = DataManager.getInstance().getSelectedPet();

        // Fetches up to 20 insights for the pet up to now. The result is not used; only after that
        // call completes is the single insight fetched by the model's insight ID.
        DataManager.getInstance().getPetInsights(selectedPet, DateUtils.now(), 20, true, (insights) -> {

            DataManager.getInstance().getSingleInsightById(model.getInsightId(), insight -> {

                // A null result, such as an unknown ID, opens nothing.
                if (insight != null) {
                    // EmptyFrameActivity receives the fragment class name to show and the insight
                    // itself in its extras.
                    Intent intent = new Intent(MainActivity.this, EmptyFrameActivity.class);
                    intent.putExtra("FRAGMENT", InsightsFragment.class.getName());
                    intent.putExtra("insight", insight);
                    startActivity(intent);
                }
            });
        });
    }

    private void floatingActionMenuInit() {
        eventsMenu = findViewById(R.id.eventsMenu);
        // A touch outside the open menu closes it. The toggle listener logs an analytics event
        // only when the menu opens, not when it closes.
        eventsMenu.setClosedOnTouchOutside(true);
        eventsMenu.setOnMenuToggleListener(opened -> {
            if (opened) {
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.fabClicked);
            }
        });
    }

    /**
     * Reached through the CONTACT_SUPPORT_BUTTON_CLICKED broadcast rather than a drawer tap. It
     * mirrors the menu_support screen set-up and checks the item itself, since no tap in the
     * navigation view did.
     */
    private void openSupportFragment() {
        eventsMenu.setVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SupportFragment()).commit();
        getSupportActionBar().setTitle(LocaleManager.getString(R.string.menu_support));
        toolbarActionButton.setVisibility(View.VISIBLE);
        toolbarActionButton.setText(LocaleManager.getString(R.string.send));

        toolbar.setBackgroundResource(R.color.transparent);
        findViewById(R.id.toolbarTitle).setVisibility(View.GONE);
        navigationView.setCheckedItem(R.id.menu_support);
    }

    private void onGalleryClicked() {
        // Started without extras; the button is only visible on the dashboard.
        startActivity(new Intent(this, GalleryActivity.class));
    }

}
