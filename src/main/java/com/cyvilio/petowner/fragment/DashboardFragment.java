/*
 * Shows the dashboard for one pet at a time: a pager of pet photos picks the pet, and updateInfo
 * and updateData fill the names, vitals, scores, reminders, alerts and collar status from that
 * pet's dashboard data and from DataManager. onCreateView reads the pet list and selected pet,
 * builds the pager adapter and then calls init, which binds views and listeners; onResume selects
 * the pet's page and fills the screen. The fields currentPet, petsList and pickingPetPosition are
 * shared by the page listener, the click handlers and onMessageEvent. EventBus messages drive data
 * refreshes, day changes and the photo-picking flow, and are received only between onStart and
 * onStop.
 */
package com.cyvilio.petowner.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.CollarConfigurationActivity;
import com.cyvilio.petowner.activity.EmptyFrameActivity;
import com.cyvilio.petowner.activity.EventActivity;
import com.cyvilio.petowner.activity.ReminderActivity;
import com.cyvilio.petowner.activity.VitalDetailsActivity;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.Photo;
import com.cyvilio.petowner.dataModels.models.Collar;
import com.cyvilio.petowner.dataModels.models.Insight;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.Reminder;
import com.cyvilio.petowner.dataModels.sensors.PetDashboardData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.fragment.sheets.CameraGalleryBottomSheetFragment;
import com.cyvilio.petowner.fragment.sheets.DaySelectBottomSheetFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.MetricsDataManager;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.onSafeClickListener;
import com.cyvilio.petowner.ui.DashboardInsightView;
import com.cyvilio.petowner.ui.DashboardTextItemView;
import com.cyvilio.petowner.ui.PetImagePagerItemView;
import com.cyvilio.petowner.ui.ProgressScaleItemView;
import com.cyvilio.petowner.ui.TPRItemView;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;
import com.cyvilio.petowner.util.ShareUtils;
import com.cyvilio.petowner.util.Utilities;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class DashboardFragment extends Fragment {

    /**
     * Request codes handed to ActivityCompat.requestPermissions in selectPicture, one for the
     * camera and one for storage, so the permission results for the two requests can be told
     * apart.
     */
    private final int CAMERA_PERMISSION_REQUEST = 10;
    private final int GALLERY_PERMISSION_REQUEST = 11;

    /**
     * Root of the inflated layout. init, updateData and the status-bar helpers find their views
     * through it, so none of them may run before onCreateView has assigned it.
     */
    private View view;

    /**
     * The pet whose data is on screen. It starts as DataManager's selected pet and is replaced by
     * petChangeListener on every swipe. onMessageEvent compares it by reference, not by equals, to
     * decide whether an update concerns the shown pet.
     */
    private Pet currentPet;
    /**
     * The same list object is given to the pager adapter, so pager positions and these indexes
     * match. A pet's getNumberInList value is used as its page index in onResume and as the index
     * into this list for a picked photo.
     */
    private List<Pet> petsList;

    /**
     * View references filled once in init; updateData later swaps the click listeners of several
     * of them depending on the data.
     */
    private DashboardInsightView insightButton;
    private TPRItemView feverIndicator;
    private View feverButton;
    private TPRItemView pulseIndicator;
    private View pulseButton;
    private TPRItemView respirationIndicator;
    private View respirationButton;
    private TextView hrv;
    private View hrvButton;
    private TextView ambient;
    private View ambientButton;
    private ImageView activityLevel;
    private TextView activityTitle;
    private View activityLevelButton;
    private DashboardTextItemView nextVetAppointmentButton;
    private DashboardTextItemView lastReminderButton;
    private DashboardTextItemView alertsButton;
    private DashboardTextItemView eventsButton;
    private ProgressScaleItemView sleepScore;
    private TextView calories;
    private LinearLayout caloriesTextLayout;
    private View caloriesButton;
    private TextView activityScore;
    private View activityScoreButton;
    private TextView positionScore;
    private View positionScoreButton;
    private ProgressScaleItemView activityGoalScale;
    private ProgressScaleItemView caloriesGoalScale;
    private TextView petNameVital;
    private TextView petNameFeeling;
    private TextView petNameDoing;
    private TextView petNameTreating;
    /**
     * Unlike most views here, this and toolbarTitle are looked up in the host activity, so the
     * activity layout must contain those ids.
     */
    private TextView petNameAndAgeToolbar;
    private TextView petNameHeader;
    private TextView assignButton;
    private LinearLayout toolbarTitle;
    private LinearLayout petNameAndAgeLayout;
    private AppBarLayout appBarLayout;
    private LinearLayout daySelector;
    private TextView daySelectorText;
    private View refreshButton;
    private TextView petAgeDouble;
    private View dashboardShareButton;
    private View toolbar;

    private ViewPager petChangingViewPager;
    private ViewPagerAdapter adapter;
    /**
     * Index of the pet whose photo is being picked. It is written when a camera or gallery message
     * arrives and read when the picked image arrives, which can be after the user has swiped to
     * another pet.
     */
    private int pickingPetPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        petsList = DataManager.getInstance().getPetsList();
        currentPet = DataManager.getInstance().getSelectedPet();
        // The adapter has to exist before init runs, because init sets it on the pager.
        adapter = new ViewPagerAdapter(getContext(), petsList);


        init();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscriber is sticky, so registering here also delivers the most recent sticky
        // BroadcastData right away, including one posted while the fragment was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering stops events from reaching the views while the fragment is not visible;
        // sticky events posted meanwhile are picked up by the next registration.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches on the message string. Messages it does not list are ignored. Runs on the main
     * thread, so the view updates below happen on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData event) {
        switch (event.message) {
            case "PET_INFO_UPDATED":
                // Info changes for other pets are skipped; they are drawn when that pet's page is
                // selected.
                if (currentPet == event.data) {
                    updateInfo();
                }
                break;
            case "PET_DATA_UPDATED":
                if (currentPet == event.data) {
                    updateData();
                    // Posted only when the shown pet was updated, ending the progress indicator
                    // after the screen has been redrawn.
                    EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED", null));
                }
                break;
            case "DASHBOARD_DAY_CHANGED":
                // The payload must be a boxed Long holding a time within the chosen day; a
                // different boxed type causes a ClassCastException here.
                updateDashboardDataForDay((long) event.data);
                break;
            // The permission-granted messages share this path, so after the user grants access the
            // picker opens without another tap. The position is recorded while currentPet is still
            // the pet shown when picking began.
            case "FROM_CAMERA_PRESSED":
            case "CAMERA_PERMISSION_GRANTED":
                selectPicture(true);
                pickingPetPosition = currentPet.getNumberInList();
                break;
            case "FROM_GALLERY_PRESSED":
            case "FILES_PERMISSION_GRANTED":
                selectPicture(false);
                pickingPetPosition = currentPet.getNumberInList();
                break;
            case "IMAGE_CAPTURED_OR_SELECTED":
                Uri resultUri = null;
                try {
                    // When offline, nothing is uploaded and only a dialog is shown.
                    if (NetworkManager.connectionIsAvailable(getContext())) {
                        resultUri = (Uri) event.data;
                        // Turns the content of the Uri into a java.net.URI and then into a File. A
                        // malformed string throws URISyntaxException, caught below, and File
                        // rejects a URI that is not an absolute file: URI.
                        File file = new File(new URI(resultUri.toString()));
                        // pickingPetPosition is used instead of currentPet, so the picture goes to the pet
                        // that was shown when picking started, even if the pager has moved since.
                        Pet pet = petsList.get(pickingPetPosition);
                        // Opens the progress indicator; the upload callback closes it whether the
                        // upload succeeded or failed.
                        EventBus.getDefault().post(new BroadcastData("PROCESS_STARTED", LocaleManager.getString(R.string.saving_progress_message)));
                        DataManager.getInstance().uploadPetImage(pet, file.getAbsolutePath(), errorMsg -> {
                            EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED"));
                            if (errorMsg == null) {
                                // On success the pet's photo gets the local file path, and
                                // notifyDataSetChanged rebuilds every page because the adapter's
                                // getItemPosition returns POSITION_NONE.
                                pet.getPetPhoto().setLocalPath(file.getAbsolutePath());
                                adapter.notifyDataSetChanged();
                            } else if (isAdded()) {
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Posted as soon as the upload starts, not when it finishes.
                        EventBus.getDefault().post(new BroadcastData("PET_AVATAR_CHANGED"));
                    } else {
                        ActivityUtils.showSimpleOKDialog(
                                getContext(),
                                LocaleManager.getString(R.string.no_internet_error_title),
                                LocaleManager.getString(R.string.no_internet_error_body),
                                (dialog, which) -> dialog.dismiss()
                        );
                    }
                    // The subscription is sticky, so without this removal the next registration in
                    // onStart would receive the same picture and upload it again.
                    EventBus.getDefault().removeStickyEvent(event);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires a live activity and at least one pet; with an empty list there is no page to
        // select and no pet to show.
        if (getActivity() != null && !getActivity().isFinishing() && petsList.size() != 0) {
            petChangingViewPager.setCurrentItem(currentPet.getNumberInList());
            // The pager does not report the page it is already on, so the cat rule of
            // petChangeListener is applied here too.
            sleepScore.setOnClickListener(currentPet.isCat() ? null : getOnSafeClickListener());
            positionScoreButton.setOnClickListener(currentPet.isCat() ? null : getOnSafeClickListener());
            // Both are refilled on each resume, so data changed by other screens while this one
            // was hidden appears on return.
            updateInfo();
            updateData();
        }
    }

    /**
     * Binds every view, attaches the pager adapter and page listener, links the dot indicator to
     * the pager, and then installs the click listeners. Views from the activity and from this
     * fragment's layout are both looked up here, so it needs view to be inflated and the fragment
     * to be attached.
     */
    private void init() {
        toolbarTitle = getActivity().findViewById(R.id.toolbarTitle);
        toolbar = view.findViewById(R.id.toolbarBackground);
        insightButton = view.findViewById(R.id.insight);
        feverIndicator = view.findViewById(R.id.dashboard_tpr_temp);
        feverButton = view.findViewById(R.id.feverButton);
        pulseIndicator = view.findViewById(R.id.dashboard_tpr_pulse);
        pulseButton = view.findViewById(R.id.pulseButton);
        respirationIndicator = view.findViewById(R.id.dashboard_tpr_respiration);
        respirationButton = view.findViewById(R.id.respirationButton);
        hrv = view.findViewById(R.id.hrv);
        hrvButton = view.findViewById(R.id.hrvButton);
        ambient = view.findViewById(R.id.ambient);
        activityLevelButton = view.findViewById(R.id.activityLevelButton);
        activityLevel = view.findViewById(R.id.activityLevelImage);
        activityTitle = view.findViewById(R.id.activity_title);
        ambientButton = view.findViewById(R.id.ambientButton);
        nextVetAppointmentButton = view.findViewById(R.id.nextVetAppointmentButton);
        lastReminderButton = view.findViewById(R.id.lastReminderButton);
        alertsButton = view.findViewById(R.id.alertsButton);
        eventsButton = view.findViewById(R.id.eventsButton);
        sleepScore = view.findViewById(R.id.sleepScoreScale);
        calories = view.findViewById(R.id.calories);
        caloriesTextLayout = view.findViewById(R.id.caloriesTextLayout);
        caloriesButton = view.findViewById(R.id.caloriesButton);
        activityScoreButton = view.findViewById(R.id.activityScoreButton);
        positionScoreButton = view.findViewById(R.id.positionScoreButton);
        activityScore = view.findViewById(R.id.activityScore);
        positionScore = view.findViewById(R.id.positionScore);
        activityGoalScale = view.findViewById(R.id.activityGoalScale);
        caloriesGoalScale = view.findViewById(R.id.caloriesGoalScale);
        sleepScore.setColor(getResources().getColor(R.color.dashboardGreen));
        sleepScore.setNoDataTextSizeInSP(10);
        activityGoalScale.setColor(getResources().getColor(R.color.respiration));
        caloriesGoalScale.setColor(getResources().getColor(R.color.respiration));
        petNameAndAgeToolbar = getActivity().findViewById(R.id.toolbarPetName);
        petNameVital = view.findViewById(R.id.petNameVitalSigns);
        petNameFeeling = view.findViewById(R.id.petNameFeeling);
        petNameDoing = view.findViewById(R.id.petNameDoing);
        petNameTreating = view.findViewById(R.id.petNameTreating);
        petNameAndAgeLayout = view.findViewById(R.id.petNameAndAgeLayout);
        petNameHeader = view.findViewById(R.id.petNameHeader);
        petAgeDouble = view.findViewById(R.id.petAgeDouble);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        assignButton = view.findViewById(R.id.assignCollarButton);
        daySelector = view.findViewById(R.id.daySelector);
        daySelectorText = view.findViewById(R.id.daySelectorText);
        refreshButton = view.findViewById(R.id.refreshButton);
        dashboardShareButton = view.findViewById(R.id.shareButton);
        CircleIndicator petIndicator = view.findViewById(R.id.petIndicator);
        petChangingViewPager = view.findViewById(R.id.petPictureViewPager);
        petChangingViewPager.setAdapter(adapter);
        // The page listener is what changes currentPet and the selected pet in DataManager when
        // the user swipes.
        petChangingViewPager.addOnPageChangeListener(petChangeListener);
        petIndicator.setViewPager(petChangingViewPager);
        setListeners();
    }

    private void setListeners() {
        // The ratio r = |offset| / totalScrollRange runs from 0 when the app bar is expanded to 1
        // when it is collapsed. The header name and the toolbar background fade out as 1 - r while
        // the toolbar title fades in as r. For example, with a range of 200 and an offset of -50,
        // r is 0.25, so the header is at 0.75 and the title at 0.25.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            petNameAndAgeLayout.setAlpha(1 - (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange());
            toolbarTitle.setAlpha((float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange());
            toolbar.setAlpha(1 - (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange());
        });

        // Scrolls the dashboard back to the top before reloading, so the progress and updated
        // values start at the top of the screen.
        refreshButton.setOnClickListener(v -> {
            NestedScrollView nestedScrollView = view.findViewById(R.id.dashboardScroll);
            nestedScrollView.fullScroll(View.FOCUS_UP);
            refreshDashboardData();
        });

        // Each button gets its own instance from the same factory, which decides what to open from
        // the clicked view's id. updateData and petChangeListener later replace the listeners on
        // the insight, alerts, events, reminder, sleep and position views depending on data and
        // species.
        dashboardShareButton.setOnClickListener(getOnSafeClickListener());
        insightButton.setOnClickListener(getOnSafeClickListener());
        feverButton.setOnClickListener(getOnSafeClickListener());
        pulseButton.setOnClickListener(getOnSafeClickListener());
        respirationButton.setOnClickListener(getOnSafeClickListener());
        hrvButton.setOnClickListener(getOnSafeClickListener());
        ambientButton.setOnClickListener(getOnSafeClickListener());
        activityLevelButton.setOnClickListener(getOnSafeClickListener());
        sleepScore.setOnClickListener(getOnSafeClickListener());
        caloriesButton.setOnClickListener(getOnSafeClickListener());
        activityScoreButton.setOnClickListener(getOnSafeClickListener());
        positionScoreButton.setOnClickListener(getOnSafeClickListener());
        activityGoalScale.setOnClickListener(getOnSafeClickListener());
        caloriesGoalScale.setOnClickListener(getOnSafeClickListener());
        nextVetAppointmentButton.setOnClickListener(getOnSafeClickListener());
        lastReminderButton.setOnClickListener(getOnSafeClickListener());
        alertsButton.setOnClickListener(getOnSafeClickListener());
        eventsButton.setOnClickListener(getOnSafeClickListener());

        // Opens collar setup; the button is part of the layout shown when no collar is assigned.
        assignButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                Intent intent = new Intent(getContext(), CollarConfigurationActivity.class);
                startActivity(intent);
            }
        });

        // Opens the day picker sheet; the chosen day comes back into this fragment only as a
        // DASHBOARD_DAY_CHANGED message.
        daySelector.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                onDaySelectorClicked();
            }
        });
    }

    /**
     * Loads the shown pet's dashboard data for the whole day containing the given timestamp,
     * passing the start and end of that day to MetricsDataManager. When offline, only a dialog is
     * shown and nothing is loaded.
     */
    private void updateDashboardDataForDay(long dataDayStart) {
        if (NetworkManager.connectionIsAvailable(getContext())) {
            EventBus.getDefault().post(new BroadcastData("PROCESS_STARTED", LocaleManager.getString(R.string.progress_bar_loading_text)));
            MetricsDataManager.getInstance().updateDashboardDataForPet(
                    currentPet,
                    new DateTime(DateUtils.getStartOfDay(dataDayStart)),
                    new DateTime(DateUtils.getEndOfDay(dataDayStart)),
                    true, errorMsg -> {
                        // The error message is not inspected: the screen is redrawn with whatever
                        // the pet now holds, but only while the fragment is still added.
                        // PROCESS_FINISHED is posted in every case so the progress indicator
                        // always closes.
                        if (isAdded()) updateData();
                        EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED", null));
                    }
            );
        } else {
            ActivityUtils.showSimpleOKDialog(
                    getContext(),
                    LocaleManager.getString(R.string.no_internet_error_title),
                    LocaleManager.getString(R.string.no_internet_error_body),
                    (dialog, which) -> dialog.dismiss()
            );
        }
    }

    /**
     * Reloads info and data for all pets through DataManager. The callback only closes the
     * progress indicator; the screen is redrawn by the PET_DATA_UPDATED handler, by onResume or by
     * a page change, not here.
     */
    private void refreshDashboardData() {
        if (NetworkManager.connectionIsAvailable(getContext())) {
            EventBus.getDefault().post(new BroadcastData("PROCESS_STARTED", LocaleManager.getString(R.string.progress_bar_loading_text)));
            DataManager.getInstance().getAllPetsInfoAndData(errorMsg -> {
                EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED", null));
            });
        } else {
            ActivityUtils.showSimpleOKDialog(
                    getContext(),
                    LocaleManager.getString(R.string.no_internet_error_title),
                    LocaleManager.getString(R.string.no_internet_error_body),
                    (dialog, which) -> dialog.dismiss()
            );
        }
    }

    /**
     * Builds a listener that acts on the clicked view's id. Sensor tiles map to a SensorType that
     * is logged to analytics and passed as SENSOR_TYPE to VitalDetailsActivity. The insight, goal,
     * reminder, alert and event views open EmptyFrameActivity with a fragment class name in the
     * FRAGMENT extra, and the share button shares the dashboard. A view whose id has no case does
     * nothing.
     */
    private onSafeClickListener getOnSafeClickListener() {
        return new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SensorType type = null;
                switch (v.getId()) {
                    case R.id.feverButton:
                        type = SensorType.FEVER;
                        break;
                    case R.id.pulseButton:
                        type = SensorType.PULSE;
                        break;
                    case R.id.respirationButton:
                        type = SensorType.RESPIRATION;
                        break;
                    case R.id.hrvButton:
                        type = SensorType.VVTI;
                        break;
                    case R.id.ambientButton:
                        type = SensorType.AMBIENT_ROUTINE;
                        break;
                    case R.id.activityLevelButton:
                        type = SensorType.ACTIVITY;
                        break;
                    case R.id.sleepScoreScale:
                        type = SensorType.SLEEP;
                        break;
                    case R.id.caloriesButton:
                        type = SensorType.CALORIES;
                        break;
                    case R.id.activityScoreButton:
                        type = SensorType.ACTIVITY_SCORE;
                        break;
                    case R.id.positionScoreButton:
                        type = SensorType.POSITION_SCORE;
                        break;
                    case R.id.insight:
                        Intent insightIntent = new Intent(getContext(), EmptyFrameActivity.class);
                        insightIntent.putExtra("FRAGMENT", InsightsFragment.class.getName());
                        // The insight screen opens only when the pet has at least one insight, and
                        // receives the first one. The analytics event below is logged even when
                        // nothing opens.
                        if (!currentPet.getDashboardData().getInsights().isEmpty()) {
                            insightIntent.putExtra("insight", currentPet.getDashboardData().getInsights().get(0));
                            startActivity(insightIntent);
                        }
                        FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.dashboardInsightSelected);
                        break;
                    case R.id.activityGoalScale:
                    // Both goal scales open the same goals screen.
                    case R.id.caloriesGoalScale:
                        Intent activityGoalIntent = new Intent(getContext(), EmptyFrameActivity.class);
                        activityGoalIntent.putExtra("FRAGMENT", GoalsFragment.class.getName());
                        startActivity(activityGoalIntent);
                        break;
                    case R.id.nextVetAppointmentButton:
                    // The next vet appointment and the last reminder both lead to the same
                    // reminders list when they hold data.
                    case R.id.lastReminderButton:
                        Intent remindersIntent = new Intent(getContext(), EmptyFrameActivity.class);
                        remindersIntent.putExtra("FRAGMENT", RemindersFragment.class.getName());
                        startActivity(remindersIntent);
                        break;
                    case R.id.alertsButton:
                        Intent alertsIntent = new Intent(getContext(), EmptyFrameActivity.class);
                        alertsIntent.putExtra("FRAGMENT", AlertsFragment.class.getName());
                        startActivity(alertsIntent);
                        break;
                    case R.id.eventsButton:
                        Intent eventsIntent = new Intent(getContext(), EmptyFrameActivity.class);
                        eventsIntent.putExtra("FRAGMENT", EventsFragment.class.getName());
                        startActivity(eventsIntent);
                        break;
                    case R.id.shareButton:
                        FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.dashboardShareClicked);
                        shareDashboard();
                        break;
                }
                // type stays null for every case that starts its own screen or shares, so only
                // sensor tiles reach VitalDetailsActivity.
                if (type != null) {
                    FirebaseAnalyticsUtils.getInstance().logSensorTypeSelected(type.toString(), true);
                    Intent intent = new Intent(getContext(), VitalDetailsActivity.class);
                    intent.putExtra("SENSOR_TYPE", type);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Writes the pet's name and age into the toolbar, the header and the four section titles.
     * "##.#" keeps at most one decimal and drops a trailing zero, so an age of 4.0 shows as "4"
     * and 3.25 as "3.2", using DecimalFormat's default half-even rounding. The toolbar text has
     * the form "name - age short-age-label", and each section title is a localized format string
     * given the name.
     */
    private void updateInfo() {
        DecimalFormat decimalFormat = new DecimalFormat("##.#");
        String age = decimalFormat.format(currentPet.getAge());
        String name = currentPet.getName();
        String nameAge = String.format("%s - %s %s", name, age, LocaleManager.getString(R.string.pet_age_short_desc));
        String vitalName = String.format(LocaleManager.getString(R.string.vital_signs_title), name);
        String feelingName = String.format(LocaleManager.getString(R.string.pet_feeling_title), name);
        String doingName = String.format(LocaleManager.getString(R.string.pet_doing_title), name);
        String treatingName = String.format(LocaleManager.getString(R.string.pet_treating_title), name);
        petNameAndAgeToolbar.setText(nameAge);
        petNameHeader.setText(name);
        petNameVital.setText(vitalName);
        petNameFeeling.setText(feelingName);
        petNameDoing.setText(doingName);
        petNameTreating.setText(treatingName);
        petAgeDouble.setText(decimalFormat.format(currentPet.getAge()));
    }

    /**
     * Shows either the collar's battery, last-communication time and refresh button, or the
     * not-assigned notice, depending on whether DataManager has a current collar. Battery text is
     * the raw level with "%" appended. With no collar, the battery icon is set through level 0,
     * which falls into the empty-icon branch. updateData runs this first and may then hide the
     * refresh button again based on the shown day.
     */
    private void updateDashboardStatusBar() {
        Collar collar = DataManager.getInstance().getCurrentCollar();
        if (collar != null) {
            view.findViewById(R.id.notAssignedCollar).setVisibility(View.GONE);
            view.findViewById(R.id.collarBattery).setVisibility(View.VISIBLE);
            view.findViewById(R.id.collarStatusLastUpdate).setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            String lastUpdatedTime = DateUtils.getFormattedStringFromTimestamp(collar.getLastCommunication(), LocaleManager.getLocalizedHourMinuteFormat());
            String lastUpdated = String.format(LocaleManager.getString(R.string.last_updated_at), lastUpdatedTime);
            ((TextView) view.findViewById(R.id.collarStatusLastUpdate)).setText(lastUpdated);
            setBatteryIconByLevel(collar.getBatteryLevel());
            String batteryLevel = collar.getBatteryLevel() + "%";
            ((TextView) view.findViewById(R.id.collarBattery)).setText(batteryLevel);
        } else {
            view.findViewById(R.id.notAssignedCollar).setVisibility(View.VISIBLE);
            view.findViewById(R.id.collarBattery).setVisibility(View.GONE);
            view.findViewById(R.id.collarStatusLastUpdate).setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            setBatteryIconByLevel(0);
        }
        updateConnectionIcon();
    }

    private void updateConnectionIcon() {
        ImageView connectionIcon = view.findViewById(R.id.collarConnectionIcon);
        Collar collar = DataManager.getInstance().getCurrentCollar();
        // Shows the connected icon only when a collar exists and reports itself connected; a
        // missing collar counts as not connected.
        boolean deviceIsConnected = collar != null && collar.isConnected();
        connectionIcon.setImageResource(deviceIsConnected ? R.drawable.icon_collar_connected : R.drawable.icon_collar_no_signal);
    }

    /**
     * Redraws every data tile from the shown pet's PetDashboardData. Each optional value follows
     * the same rule: when it is null a no-data view is shown and the value view hidden, and the
     * reverse when it is present. Listeners are set again on each call, so a tile becomes
     * clickable or inert as its data appears or disappears.
     */
    private void updateData() {
        PetDashboardData data = currentPet.getDashboardData();
        updateDashboardStatusBar();

        String dataDayText;
        // Labels the loaded day. Data from before today's start shows "yesterday" when it is on or
        // after yesterday's start, and the full weekday name otherwise; today's data shows
        // "today". For example, viewed on a Wednesday, Tuesday's data reads "yesterday" and
        // Monday's reads "Monday". Refresh stays visible only for today's data with a collar,
        // overriding what updateDashboardStatusBar set.
        if (data.getCurrentDataDayStartInMillis() < DateUtils.getStartOfDay(DateUtils.now())) {
            if (data.getCurrentDataDayStartInMillis() < DateUtils.getStartOfDayMinusDays(DateUtils.now(), 1)) {
                dataDayText = DateUtils.getLocalizedSimpleDateFormat("EEEE").format(new Date(data.getCurrentDataDayStartInMillis()));
            } else {
                dataDayText = LocaleManager.getString(R.string.yesterday);
            }
            refreshButton.setVisibility(View.GONE);
        } else {
            dataDayText = getResources().getString(R.string.today);
            if (DataManager.getInstance().getCurrentCollar() != null) {
                refreshButton.setVisibility(View.VISIBLE);
            } else {
                refreshButton.setVisibility(View.GONE);
            }
        }
        daySelectorText.setText(dataDayText);

        ArrayList<Insight> insights = data.getInsights();

        // A null badge flag is treated as false, so the badge is hidden until DataManager reports
        // true.
        if (DataManager.getInstance().getShowInsightNewBadge() == null || !DataManager.getInstance().getShowInsightNewBadge()) {
            insightButton.hideNewBadge();
        } else {
            insightButton.showNewBadge();
        }

        // With no insights the tile shows its empty state and loses its listener, which keeps the
        // click handler from being reached with an empty list.
        if (!insights.isEmpty()) {
            insightButton.updateByInsight(insights.get(0));
            insightButton.setOnClickListener(getOnSafeClickListener());
        } else {
            insightButton.updateByInsight(null);
            insightButton.setOnClickListener(null);
        }

        // Each vital gets its current value together with its minimum and maximum.
        feverIndicator.setTprValue(TPRItemView.TPRType.Fever, data.getFever(), data.getFeverMin(), data.getFeverMax());
        pulseIndicator.setTprValue(TPRItemView.TPRType.Pulse, data.getPulse(), data.getPulseMin(), data.getPulseMax());
        respirationIndicator.setTprValue(TPRItemView.TPRType.Respiration, data.getRespiration(), data.getRespirationMin(), data.getRespirationMax());

        Double hrvValue = data.getVvti();
        if (hrvValue == null) {
            view.findViewById(R.id.hrv_no_data).setVisibility(View.VISIBLE);
            hrv.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.hrv_no_data).setVisibility(View.GONE);
            hrv.setVisibility(View.VISIBLE);
            // Two decimals in the device locale, e.g. 0.456 becomes "0.46".
            hrv.setText(String.format(Locale.getDefault(), "%.2f", hrvValue));
        }

        Double ambientValue = data.getAmbient();
        if (ambientValue == null) {
            view.findViewById(R.id.ambient_no_data).setVisibility(View.VISIBLE);
            ambient.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ambient_no_data).setVisibility(View.GONE);
            ambient.setVisibility(View.VISIBLE);
            // Ambient values are held in Fahrenheit and converted to the locale's temperature
            // unit. The unit symbol is wrapped in a small HTML tag so it renders smaller than the
            // number.
            double unitValue = LocaleManager.getLocalizedTemperatureFromFahrenheitValue(ambientValue);
            ambient.setText(Html.fromHtml(String.format(Locale.getDefault(), "%.2f <small>%s%s</small>",
                            unitValue, LocaleManager.getString(R.string.temperature_symbol), Utilities.getUnitDisplayForSensorType(SensorType.AMBIENT_ROUTINE))), null
            );
        }

        Double activityValue = data.getActivity();
        if (activityValue == null) {
            activityLevel.setVisibility(View.GONE);
            view.findViewById(R.id.activity_level_no_data).setVisibility(View.VISIBLE);
            activityTitle.setText(LocaleManager.getString(R.string.activity));
        } else {
            activityLevel.setVisibility(View.VISIBLE);
            view.findViewById(R.id.activity_level_no_data).setVisibility(View.GONE);
            // The image and title come from the thresholds in setActivityImageForValue, with dog
            // icons for dogs and cat icons for everything else.
            setActivityImageForValue(activityValue, currentPet.isDog());
        }

        if (data.getSleep() == null) {
            sleepScore.setScaleValue(null, currentPet.isCat());
        } else {
            // The sleep value is divided by 100 before it reaches the scale, so 85 becomes 0.85.
            // The cat flag is passed along in both cases.
            sleepScore.setScaleValue(data.getSleep() / 100.0, currentPet.isCat());
        }

        activityGoalScale.setupForGoal(currentPet.getActivityGoal());
        caloriesGoalScale.setupForGoal(currentPet.getCaloriesGoal());

        Double caloriesValue = data.getCaloriesExpenditure();
        if (caloriesValue == null) {
            view.findViewById(R.id.caloriesNoData).setVisibility(View.VISIBLE);
            caloriesTextLayout.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.caloriesNoData).setVisibility(View.GONE);
            caloriesTextLayout.setVisibility(View.VISIBLE);
            // Rounded to the nearest whole number, so 123.5 shows as "124".
            calories.setText(String.format(Locale.getDefault(), "%d", Math.round(data.getCaloriesExpenditure().doubleValue())));
        }

        if (data.getActivityScore() == null) {
            view.findViewById(R.id.activityScoreNoData).setVisibility(View.VISIBLE);
            activityScore.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.activityScoreNoData).setVisibility(View.GONE);
            activityScore.setVisibility(View.VISIBLE);
            // intValue truncates, so a score of 7.9 shows as "7".
            activityScore.setText(String.format(Locale.getDefault(), "%d", data.getActivityScore().intValue()));
        }

        // For cats the position tile always shows the not-available text, whatever the data holds.
        if(currentPet.isCat()){
            view.findViewById(R.id.positionScoreNoData).setVisibility(View.GONE);
            positionScore.setVisibility(View.VISIBLE);
            positionScore.setText(LocaleManager.getString(R.string.single_data_not_available));
        } else {
            if (data.getPositionScore() == null) {
                view.findViewById(R.id.positionScoreNoData).setVisibility(View.VISIBLE);
                positionScore.setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.positionScoreNoData).setVisibility(View.GONE);
                positionScore.setVisibility(View.VISIBLE);
                positionScore.setText(String.format(Locale.getDefault(), "%d", data.getPositionScore().intValue()));
            }
        }

        // The alert count is shown and the tile opens the alerts list only when there is at least
        // one alert; otherwise the text is cleared and the tile does nothing.
        if (!data.getAlerts().isEmpty()) {
            alertsButton.setText(String.valueOf(data.getAlerts().size()), true);
            alertsButton.setOnClickListener(getOnSafeClickListener());
        } else {
            alertsButton.setText(null, true);
            alertsButton.setOnClickListener(null);
        }

        if (!data.getEvents().isEmpty()) {
            eventsButton.setText(String.valueOf(data.getEvents().size()), false);
            eventsButton.setOnClickListener(getOnSafeClickListener());
        } else {
            // With no events, tapping opens EventActivity instead of the empty events list.
            eventsButton.setText(null, false);
            eventsButton.setOnClickListener(new onSafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    Intent intent = new Intent(getContext(), EventActivity.class);
                    startActivity(intent);
                }
            });
        }

        Reminder nextVetAppointment = data.getNextVetAppointment();
        if (nextVetAppointment != null) {
            nextVetAppointmentButton.setText(getReminderDisplayText(nextVetAppointment), false);
            nextVetAppointmentButton.setOnClickListener(getOnSafeClickListener());
        } else {
            nextVetAppointmentButton.setText(null, false);
            // With no upcoming appointment, tapping opens ReminderActivity with
            // VET_APPOINTMENT_CREATION set to true.
            nextVetAppointmentButton.setOnClickListener(new onSafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    Intent intent = new Intent(getContext(), ReminderActivity.class);
                    intent.putExtra("VET_APPOINTMENT_CREATION", true);
                    startActivity(intent);
                }
            });
        }

        Reminder lastReminder = data.getLastReminder();
        if (lastReminder != null) {
            lastReminderButton.setText(getReminderDisplayText(lastReminder), false);
            lastReminderButton.setOnClickListener(getOnSafeClickListener());
        } else {
            lastReminderButton.setText(null, false);
            // Same fallback as the vet appointment, but ReminderActivity opens without the
            // vet-appointment extra.
            lastReminderButton.setOnClickListener(new onSafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    Intent intent = new Intent(getContext(), ReminderActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Picks the battery icon by bands that include their upper bound: above 80 through 100 shows
     * the full icon, above 60 through 80 the 80 icon, and so on down to above 0 through 20. For
     * example, 81 gives battery_100 and 80 gives battery_80. A null level, zero, a negative level
     * or anything above 100 shows the empty icon.
     */
    private void setBatteryIconByLevel(Integer batteryValue) {
        ImageView batteryIcon = view.findViewById(R.id.collarBatteryIcon);
        if (batteryValue != null) {
            if (batteryValue <= 100 && batteryValue > 80) {
                batteryIcon.setImageResource(R.drawable.battery_100);
            } else if (batteryValue <= 80 && batteryValue > 60) {
                batteryIcon.setImageResource(R.drawable.battery_80);
            } else if (batteryValue <= 60 && batteryValue > 40) {
                batteryIcon.setImageResource(R.drawable.battery_60);
            } else if (batteryValue <= 40 && batteryValue > 20) {
                batteryIcon.setImageResource(R.drawable.battery_40);
            } else if (batteryValue <= 20 && batteryValue > 0) {
                batteryIcon.setImageResource(R.drawable.battery_20);
            } else {
                batteryIcon.setImageResource(R.drawable.battery_empty);
            }
        } else {
            batteryIcon.setImageResource(R.drawable.battery_empty);
        }
    }

    /**
     * Maps the activity value to an icon and title: below 25 is resting, 25 up to but not
     * including 32 is low, 32 up to but not including 48 is medium, and 48 or more is high. For
     * example, 32.0 is medium. The argument is unboxed, so it must not be null; updateData calls
     * this only with a value.
     */
    private void setActivityImageForValue(Double value, boolean isPetDog) {
        if (value < 25.0) {
            activityLevel.setImageResource(isPetDog ? R.drawable.icon_resting_activity_dog : R.drawable.icon_resting_activity_cat);
            activityTitle.setText(LocaleManager.getString(R.string.resting_activity));
        } else if (value < 32.0) {
            activityLevel.setImageResource(isPetDog ? R.drawable.icon_low_activity_dog : R.drawable.icon_low_activity_cat);
            activityTitle.setText(LocaleManager.getString(R.string.low_activity));
        } else if (value < 48.0) {
            activityLevel.setImageResource(isPetDog ? R.drawable.icon_medium_activity_dog : R.drawable.icon_medium_activity_cat);
            activityTitle.setText(LocaleManager.getString(R.string.medium_activity));
        } else {
            activityLevel.setImageResource(isPetDog ? R.drawable.icon_high_activity_dog : R.drawable.icon_high_activity_cat);
            activityTitle.setText(LocaleManager.getString(R.string.high_activity));
        }
    }

    /**
     * Runs when the user swipes to another pet. It switches currentPet, records the choice in
     * DataManager and redraws the screen before adjusting the cat-specific listeners.
     */
    private ViewPager.SimpleOnPageChangeListener petChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPet = petsList.get(position);
            DataManager.getInstance().setSelectedPet(currentPet);
            updateInfo();
            updateData();
            // Sleep and position details are not opened for cats
            if (currentPet.isCat()){
                sleepScore.setOnClickListener(null);
                positionScoreButton.setOnClickListener(null);
            } else {
                sleepScore.setOnClickListener(getOnSafeClickListener());
                positionScoreButton.setOnClickListener(getOnSafeClickListener());
            }
        }
    };

    /**
     * Opens the day picker fully expanded. The context is cast to AppCompatActivity for its
     * fragment manager, so the host activity must be one.
     */
    private void onDaySelectorClicked() {
        DaySelectBottomSheetFragment bottomSheetFragment = new DaySelectBottomSheetFragment();
        bottomSheetFragment.setSelectedState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "");
    }

    /**
     * Hands the dashboard layout to ShareUtils, which shares it from the activity.
     */
    private void shareDashboard() {
        LinearLayout dashboardLayout = view.findViewById(R.id.dashboardLayout);
        ShareUtils.shareDashboardView(getActivity(), dashboardLayout);
    }

    /**
     * Starts the camera or the gallery picker once the matching permission is held. When the
     * permission is missing, only the request is made and the method returns. The
     * CAMERA_PERMISSION_GRANTED and FILES_PERMISSION_GRANTED messages handled in onMessageEvent
     * call back into this method.
     */
    private void selectPicture(boolean fromCamera) {
        if (fromCamera) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                return;
            }
        } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GALLERY_PERMISSION_REQUEST);
            return;
        }

        // Both pickers compress the result to 128 KB at most. The gallery picker also limits
        // selection to JPEG and PNG files and adds a crop step, which the camera picker does not.
        if (fromCamera) {
            ImagePicker.Companion.with(getActivity())
                    .cameraOnly()
                    .compress(128)
                    .start();
        } else {
            ImagePicker.Companion.with(getActivity())
                    .galleryMimeTypes(new String[]{"image/jpg", "image/jpeg", "image/png"})
                    .galleryOnly()
                    .compress(128)
                    .crop()
                    .start();
        }
    }

    /**
     * Builds three lines: the reminder's display name, its date in the locale's day-month-year
     * format, and its time in the locale's hour-minute format, both taken from the same timestamp.
     */
    private String getReminderDisplayText(Reminder reminder) {
        long reminderTime = reminder.getTime();
        SimpleDateFormat dateFormat = DateUtils.getLocalizedSimpleDateFormat(LocaleManager.getLocalizedDayMonthYearFormat());
        SimpleDateFormat timeFormat = DateUtils.getLocalizedSimpleDateFormat(LocaleManager.getLocalizedHourMinuteFormat());
        String reminderDate = dateFormat.format(reminderTime);
        String reminderTimeRepresentation = timeFormat.format(reminderTime);

        return String.format("%s\n%s\n%s", reminder.getDisplayName(), reminderDate, reminderTimeRepresentation);
    }


    /**
     * Supplies one photo page per pet, reading from the same list the fragment uses. Because
     * getItemPosition returns POSITION_NONE, every notifyDataSetChanged destroys and recreates all
     * pages, which is how a newly uploaded photo shows up.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private Context context;
        private List<Pet> petsList;

        ViewPagerAdapter(Context context, List<Pet> petsList) {
            this.context = context;
            this.petsList = petsList;
        }

        @Override
        public int getCount() {
            return petsList.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // A page's key object is the page view itself, as returned by instantiateItem.
            return view == object;
        }

        /**
         * Builds a fresh page view for the pet at this position and adds it to the container.
         */
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            PetImagePagerItemView itemView = new PetImagePagerItemView(context);
            Photo photo = petsList.get(position).getPetPhoto();
            // Photos are loaded with Glide, center-cropped and disk-cached. A pet without a photo
            // gets no image; instead, tapping its page opens the camera-or-gallery sheet, which
            // starts the photo-picking flow. Pages that already have a photo get no click
            // listener.
            if (!photo.isEmpty()) {
                Glide.with(context)
                        .load(photo.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(itemView.getImage());
            } else {
                itemView.setOnClickListener(v -> new CameraGalleryBottomSheetFragment()
                        .show(DashboardFragment.this.getParentFragmentManager(), photo.toString()));
            }
            container.addView(itemView);
            return itemView;
        }
    }
}
