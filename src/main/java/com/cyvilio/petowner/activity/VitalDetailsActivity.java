/*
 * Shows one sensor's chart for the selected pet and lets the user change what is shown. Swipes and
 * a picker sheet switch the sensor type, a segmented control switches the day, week, month or year
 * interval, and prev/next buttons page through time. Every fetch goes through
 * MetricsDataManager.fetchDataForPet. A successful fetch sets newDataIsAvailable, and updateChart
 * then swaps in a chart fragment chosen by type and interval, either at once when visible or later
 * in onResume. Prev/next taps build up a pending range behind a 2-second debounce on handler, and
 * swipes, interval changes and refreshes cancel it. EventBus messages, received only between
 * onStart and onStop, drive the progress indicators, chart changes and more-info navigation.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.cyvilio.petowner.OnSwipeTouchListener;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Event;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.alert.AlertParentType;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.fragment.chartsFragments.ActivityLevelHistogramFragment;
import com.cyvilio.petowner.fragment.chartsFragments.ActivityMatrixChartFragment;
import com.cyvilio.petowner.fragment.chartsFragments.ActivityTimelineBarChartFragment;
import com.cyvilio.petowner.fragment.chartsFragments.BarChartFragment;
import com.cyvilio.petowner.fragment.chartsFragments.LineChartFragment;
import com.cyvilio.petowner.fragment.chartsFragments.PositionsHistogramFragment;
import com.cyvilio.petowner.fragment.chartsFragments.ProgressScaleFragment;
import com.cyvilio.petowner.fragment.chartsFragments.RoutineChartFragment;
import com.cyvilio.petowner.fragment.chartsFragments.ScoreCircleFragment;
import com.cyvilio.petowner.fragment.chartsFragments.ScrollableChartBaseFragment;
import com.cyvilio.petowner.fragment.sheets.ChartTypePickerFragment;
import com.cyvilio.petowner.fragment.sheets.MoreInfoBottomSheetFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.MetricsDataManager;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.onSafeClickListener;
import com.cyvilio.petowner.tools.Pair;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;
import com.cyvilio.petowner.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class VitalDetailsActivity extends BaseActivity {
    /**
     * Read from DataManager in init; every sensor lookup and every fetch in this screen goes
     * through this pet.
     */
    private Pet selectedPet;
    /**
     * Kept in step with selectedSensor: each change of type looks the sensor up again on
     * selectedPet, and the interval and data are read from that sensor.
     */
    private SensorType selectedSensorType;
    private SensorBase selectedSensor;
    private View chartSelectorButton;
    private View backButton;
    private View nextDataButton;
    private View previousDataButton;
    private TextView previousSensorText;
    private TextView nextSensorText;
    private TextView title;
    private View chartLayout;
    private RelativeLayout chartChangerSwipeView;
    private TextView timeRangeText;
    private RelativeLayout progressView;
    private SegmentedControl segmentedControl;
    private FloatingActionMenu eventsMenu;
    private FloatingActionMenu moreInfoButton;
    private View refreshButton;

    /**
     * The chart fragment last built by getChartFragment and placed in chartFragmentContainer, or
     * null after the no-data path removed it.
     */
    private Fragment fragment = null;
    private Animation fadeIn;
    /**
     * Start position handed to each new chart fragment; null lets the fragment pick its own.
     * Cleared after each successful interval fetch and after every prev/next or refresh load.
     */
    private Long initialChartPositionTimestamp;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity; it only carries loadDataRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Range the debounced loadDataRunnable will fetch. Each prev/next tap steps one interval from
     * this range's start, so quick repeated taps move further back or forward.
     */
    private Pair<DateTime, DateTime> newDatesToLoad;
    /**
     * True between onResume and onPause; fetch callbacks and loadDataRunnable draw or load only
     * while it holds.
     */
    private boolean isActivityVisible = false;
    boolean isChartUpdateNeeded;
    /**
     * Set by the first prev/next tap that finds a data range. It stays set until the load callback
     * or loadDataRunnable clears it, and while set further taps step from newDatesToLoad instead
     * of the sensor's range.
     */
    private boolean isInFetchingProcessViaButtons = false;
    /**
     * Starting true makes the first onResume after onCreate build the chart; updateChart clears
     * it, so a resume with no fetch in between keeps the current fragment.
     */
    private boolean newDataIsAvailable = true;//should be set to true when new data fetched, every time we need to load a new chart

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so onMessageEvent only runs while the screen is
        // started and the subscriber is never registered twice.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        // The saved left edge goes to the next fragment built by updateChart, and to the bundle in
        // onSaveInstanceState, so the chart reopens where it was.
        if(fragment != null && fragment instanceof ScrollableChartBaseFragment){
            //to remember current chart position when going to background
            initialChartPositionTimestamp = ((ScrollableChartBaseFragment)fragment).getChartLeftPositionTimestamp();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Skips all setup once the activity is finishing, as when onCreate closed it for a missing
        // sensor type before init bound any views.
        if(!isFinishing()) {
            isActivityVisible = true;

            // With no button-driven load pending, edge spinners left over from an earlier fetch
            // are hidden.
            if(!isInFetchingProcessViaButtons){
                findViewById(R.id.leftDataFetchingProgress).setVisibility(View.GONE);
                findViewById(R.id.rightDataFetchingProgress).setVisibility(View.GONE);
            } else {
                // A prev/next load skipped while paused is scheduled again.
                restartDelayedRunnable(loadDataRunnable, 2000);
            }

            // The fragment is only rebuilt when a fetch has landed since the last draw, or on the
            // first resume.
            if(newDataIsAvailable) {
                updateChart();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // From here fetch callbacks leave the chart alone and loadDataRunnable returns early;
        // onResume catches up on both.
        isActivityVisible = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isFinishing()) {
            setContentView(R.layout.activity_vital_details);
            ActivityUtils.makeActivityStatusBarTransparent(this);

            // After recreation the type comes from the bundle, not the intent, so a type changed
            // by swipe or picker survives; intent extras are only read on a fresh start.
            if (savedInstanceState != null) {
                selectedSensorType = (SensorType) savedInstanceState.getSerializable("sensor_type");

                // Checked first because getLong returns 0 for a missing key, and the key is only
                // written when a position was known.
                if (savedInstanceState.get("initial_position") != null) {
                    this.initialChartPositionTimestamp = savedInstanceState.getLong("initial_position");
                }
            } else {
                handleIntentExtras();
            }

            // A missing sensor type has finished the screen, and init needs one.
            if (isFinishing()) {
                return;
            }

            // Requires selectedSensorType to be set. The chart itself is first drawn in onResume,
            // because newDataIsAvailable starts true.
            init();
            updateSwipeView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the current type, which may differ from the intent's after swipes or picker
        // choices.
        outState.putSerializable("sensor_type", selectedSensorType);

        if (initialChartPositionTimestamp != null) {
            outState.putLong("initial_position", initialChartPositionTimestamp);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open events menu, and leaves the screen only when the menu is
        // already closed.
        if (eventsMenu.isOpened()) {
            eventsMenu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds views, loads the pet and sensor, and syncs the segmented control and refresh button to
     * the sensor's interval. It must run after selectedSensorType is set.
     */
    private void init() {
        chartSelectorButton = findViewById(R.id.chartSelectorButton);
        backButton = findViewById(R.id.backButton);
        refreshButton = findViewById(R.id.refreshButton);
        progressView = findViewById(R.id.progress_bar);
        segmentedControl = findViewById(R.id.segmented_control);
        chartChangerSwipeView = findViewById(R.id.chartChangerSwipeView);
        previousSensorText = findViewById(R.id.previousChart);
        nextSensorText = findViewById(R.id.nextChart);
        title = findViewById(R.id.title);
        timeRangeText = findViewById(R.id.dateIndicator);
        previousDataButton = findViewById(R.id.previousDataButton);
        nextDataButton = findViewById(R.id.nextDataButton);
        chartLayout = findViewById(R.id.chartLayout);
        moreInfoButton = findViewById(R.id.moreInfoButton);
        // The more-info menu acts as a single button: its icon does not animate, and its click is
        // handled by setOnMenuButtonClickListener in setListeners.
        moreInfoButton.setIconAnimated(false);
        moreInfoButton.getMenuIconView().getDrawable().setTint(ContextCompat.getColor(this, R.color.mainPurple));

        floatingActionMenuInit();

        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        selectedPet = DataManager.getInstance().getSelectedPet();
        selectedSensor = selectedPet.getSensorOfType(selectedSensorType);
        // Segment index equals the SensorDataInterval ordinal, matching positions 0 to 3 in the
        // select listener. This runs before setListeners adds that listener, so restoring the
        // segment starts no fetch.
        segmentedControl.setSelectedSegment(selectedSensor.getCurrentDataInterval().ordinal());

        // Refresh only applies to the day view, because refreshData always reloads today's day
        // range.
        if (selectedSensor.getCurrentDataInterval() == SensorDataInterval.DAY) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }

        setListeners();
    }

    private void handleIntentExtras() {
        // A null type closes the screen with a toast; onCreate then returns before init, which
        // would fail without a type.
        selectedSensorType = (SensorType) getIntent().getSerializableExtra("SENSOR_TYPE");

        if (selectedSensorType == null) {
            finish();
            Toast.makeText(getApplicationContext(), "Such sensor is not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the chart fragment for the current type and interval, stores it in the fragment
     * field, and sizes chartLayout for it. For example, PULSE always gets a LineChartFragment,
     * while SLEEP gets a ProgressScaleFragment for DAY and a BarChartFragment for WEEK.
     */
    private Fragment getChartFragment() {
        boolean needsToContentSize = false;
        isChartUpdateNeeded = true;

        switch (selectedSensorType) {
            case RESPIRATION:
            case PULSE:
            case FEVER:
            case VVTI:
                fragment = LineChartFragment.newInstance(selectedSensorType, initialChartPositionTimestamp);
                break;
            case ACTIVITY:
                if (selectedSensor.getCurrentDataInterval() == SensorDataInterval.DAY) {
                    fragment = ActivityTimelineBarChartFragment.newInstance(selectedSensorType, initialChartPositionTimestamp);
                } else {
                    // Outside the day view ACTIVITY is drawn as a matrix, so the fragment gets
                    // ACTIVITY_MATRIX while selectedSensorType stays ACTIVITY.
                    fragment = ActivityMatrixChartFragment.newInstance(SensorType.ACTIVITY_MATRIX, initialChartPositionTimestamp);
                }
                break;
            case ACTIVITY_HISTOGRAM:
                fragment = ActivityLevelHistogramFragment.newInstance(selectedSensorType, initialChartPositionTimestamp);
                needsToContentSize = true;
                break;
            case AMBIENT_ROUTINE:
            case POSITION_SCORE_ROUTINE:
            case ACTIVITY_SCORE_ROUTINE:
                fragment = RoutineChartFragment.newInstance(selectedSensorType, initialChartPositionTimestamp);
                break;
            case POSITION_SCORE:
            case ACTIVITY_SCORE:
            case CALORIES:
                if (selectedSensor.getCurrentDataInterval() == SensorDataInterval.DAY) {
                    fragment = ScoreCircleFragment.newInstance(selectedSensorType, initialChartPositionTimestamp);
                } else {
                    fragment = BarChartFragment.newInstance(selectedSensorType, initialChartPositionTimestamp);
                }
                break;
            case SLEEP:
                if (selectedSensor.getCurrentDataInterval() == SensorDataInterval.DAY) {
                    fragment = ProgressScaleFragment.newInstance(selectedSensorType, initialChartPositionTimestamp);
                } else {
                    fragment = BarChartFragment.newInstance(selectedSensorType, initialChartPositionTimestamp);
                }
                break;
            case POSITIONS_HISTOGRAM:
                fragment = PositionsHistogramFragment.newInstance(selectedSensorType, initialChartPositionTimestamp);
                needsToContentSize = true;
                break;
        }

        // The two histograms size the layout to their content. The other charts use the
        // defaultChartsHeight dimension, set on the layout's existing params.
        if (needsToContentSize) {
            chartLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartLayout.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.defaultChartsHeight);
            chartLayout.setLayoutParams(layoutParams);
        }

        return fragment;
    }

    private void setListeners() {
        // Each touch-down outside the chart posts OUTSIDE_OF_CHART_CLICKED for any subscriber.
        // Returning false leaves the touch to normal handling, so scrolling still works.
        findViewById(R.id.touchView).setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EventBus.getDefault().post(new BroadcastData ("OUTSIDE_OF_CHART_CLICKED", null));
            }

            return false;
        });

        findViewById(R.id.chartScrollView).setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EventBus.getDefault().post(new BroadcastData ("OUTSIDE_OF_CHART_CLICKED", null));
            }

            return false;
        });

                // Only opens the picker sheet with the current type marked; the switch itself
                // happens in onMessageEvent's CHART_CHANGED case.
                chartSelectorButton.setOnClickListener(new onSafeClickListener() {
            @Override public void onSafeClick(View v) {
                ChartTypePickerFragment chartSelector = new ChartTypePickerFragment();
                chartSelector.setSelectedChart(selectedSensorType);
                chartSelector.show(getSupportFragmentManager(), "");
            }
        });

                backButton.setOnClickListener(new onSafeClickListener() {
            @Override public void onSafeClick(View v) {
                onBackPressed();
            }
        });

                refreshButton.setOnClickListener(new onSafeClickListener() {
            @Override public void onSafeClick(View v) {
                // Halts any fling before reloading, so the chart is not still scrolling when the
                // data changes.
                if (fragment instanceof ScrollableChartBaseFragment) {
                    ((ScrollableChartBaseFragment) fragment).stopDecelerationProcess();
                }

                refreshData();
            }
        });

        // Only a fresh selection acts. It cancels any pending prev/next load and fetches every
        // sensor for the interval around now. For example, position 1 fetches the start to end of
        // the current week with WEEK.
        segmentedControl.addOnSegmentSelectListener((segmentViewHolder, onSelected, onReselected) -> {
            if (onSelected && !onReselected) {
                if (fragment instanceof ScrollableChartBaseFragment) {
                    ((ScrollableChartBaseFragment) fragment).stopDecelerationProcess();
                }

                newDatesToLoad = null;
                handler.removeCallbacks(loadDataRunnable);

                // These defaults mean DAY with an empty range for any position outside 0 to 3.
                DateTime startDate = new DateTime();
                DateTime endDate = new DateTime();
                SensorDataInterval interval = SensorDataInterval.DAY;
                long now = DateUtils.now();

                switch (segmentViewHolder.getAbsolutePosition()) {
                    case 0:
                        startDate = new DateTime(DateUtils.getStartOfDay(now));
                        endDate = new DateTime(DateUtils.getEndOfDay(now));

                        refreshButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        startDate = new DateTime(DateUtils.getStartOfWeek(now));
                        endDate = new DateTime(DateUtils.getEndOfWeek(now));
                        interval = SensorDataInterval.WEEK;
                        refreshButton.setVisibility(View.GONE);
                        break;
                    case 2:
                        startDate = new DateTime(DateUtils.getStartOfMonth(now));
                        endDate = new DateTime(DateUtils.getEndOfMonth(now));
                        interval = SensorDataInterval.MONTH;
                        refreshButton.setVisibility(View.GONE);
                        break;
                    case 3:
                        startDate = new DateTime(DateUtils.getStartOfYear(now));
                        endDate = new DateTime(DateUtils.getEndOfYear(now));
                        interval = SensorDataInterval.YEAR;
                        refreshButton.setVisibility(View.GONE);
                        break;
                }

                if (NetworkManager.connectionIsAvailable(this)) {
                    progressView.setVisibility(View.VISIBLE);

                    // The fetch covers all of the pet's sensors, not just the shown one, so later
                    // swipes have data for the new interval.
                    MetricsDataManager.getInstance().fetchDataForPet(selectedPet, selectedPet.getAllSensors(), startDate, endDate, interval,
                            false, error -> {
                        // On success the position is cleared, so the new interval's chart opens at
                        // its default place; if hidden, onResume draws it.
                        if (error == null) {
                            newDataIsAvailable = true;
                            initialChartPositionTimestamp = null;

                            if (isActivityVisible) {
                                updateChart();
                            }
                        }

                        // Hidden on error as well as on success.
                        progressView.setVisibility(View.GONE);
                    });
                } else {
                    ActivityUtils.showSimpleOKDialog(this, LocaleManager.getString(R.string.no_internet_error_title),
                            LocaleManager.getString(R.string.no_internet_error_body), (dialog, which) -> dialog.dismiss());

                    // Offline, nothing is fetched and the control goes back to the segment of the
                    // interval the sensor still holds.
                    segmentedControl.setSelectedSegment(selectedSensor.getCurrentDataInterval().ordinal());
                }
            }
        });

        // Previous first scrolls inside a scrollable chart and asks for an earlier page only when
        // the chart cannot scroll further left.
        previousDataButton.setOnClickListener(view -> {
            //first try to scroll the chart fragment
            if (fragment instanceof ScrollableChartBaseFragment &&
                    ((ScrollableChartBaseFragment) fragment).canScrollLeft()) {
                ((ScrollableChartBaseFragment) fragment).scrollLeft();
            } else {//otherwise - go to prev page with new data
                onLeftRightButtonPressed(true);
            }
        });

        // Next always asks for the following page, after halting any fling.
        nextDataButton.setOnClickListener(view -> {
            if (fragment instanceof ScrollableChartBaseFragment) {
                ((ScrollableChartBaseFragment) fragment).stopDecelerationProcess();
            }

            onLeftRightButtonPressed(false);
        });

        // Opens the more-info sheet for the current type; its choices come back as
        // MORE_INFO_SHEET_SELECTED and are handled by handleMoreInfoSelection.
        moreInfoButton.setOnMenuButtonClickListener(view -> {
            MoreInfoBottomSheetFragment moreInfo = new MoreInfoBottomSheetFragment();
            moreInfo.setSelectedSensorType(selectedSensorType);
            moreInfo.show(getSupportFragmentManager(), "");
        });

        updateFAButtons();

        // Swipe left moves to the next chart type and swipe right to the previous, in the
        // species-specific order that updateSwipeView also uses for its labels.
        chartChangerSwipeView.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                handler.removeCallbacks(loadDataRunnable); //remove in case there are pending requests for loading data when on one chart and swiping to another
                boolean isDog = selectedPet.isDog();

                if (fragment instanceof ScrollableChartBaseFragment) {
                    ScrollableChartBaseFragment chartBaseFragment = (ScrollableChartBaseFragment) fragment;
                    chartBaseFragment.stopDecelerationProcess();
                    // The fragment's start position is carried over, so the next chart opens over
                    // the same time.
                    initialChartPositionTimestamp = chartBaseFragment.getInitialChartPositionTimestamp();
                }

                selectedSensor = selectedPet.getSensorOfType(selectedSensorType.getNextTypeForCharts(isDog));
                // The type is read back from the sensor returned, so the two fields cannot drift
                // apart.
                selectedSensorType = selectedSensor.getType();

                updateSwipeView();
                updateChart();
            }

            @Override
            public void onSwipeRight() {
                handler.removeCallbacks(loadDataRunnable); //remove in case there are pending requests for loading data when on one chart and swiping to another
                boolean isDog = selectedPet.isDog();

                if (fragment instanceof ScrollableChartBaseFragment) {
                    ScrollableChartBaseFragment chartBaseFragment = (ScrollableChartBaseFragment) fragment;
                    chartBaseFragment.stopDecelerationProcess();
                    initialChartPositionTimestamp = chartBaseFragment.getInitialChartPositionTimestamp();
                }

                selectedSensor = selectedPet.getSensorOfType(selectedSensorType.getPreviousTypeForCharts(isDog));
                selectedSensorType = selectedSensor.getType();
                updateSwipeView();
                updateChart();
            }
        });
    }

    /**
     * Rebuilds the events menu from the pet's smart list, then adds the reminder and custom-event
     * buttons last. Removing every button first means repeated calls never duplicate entries.
     */
    private void updateFAButtons() {
        eventsMenu.removeAllMenuButtons();
        ArrayList<Event> smartList = DataManager.getInstance().getSelectedPet().getSmartList();

        for(int i = 0; i < smartList.size(); i++) {
            // Copied into a final local so each button's listener sends its own list position as
            // SMART_EVENT_INDEX.
            final int index = i;
            FloatingActionButton fab = new FloatingActionButton(this);
            fab.setImageDrawable(Utilities.getIconForEvent(smartList.get(i)));
            fab.setColorNormal(ContextCompat.getColor(this, R.color.transparent));
            fab.setColorPressed(ContextCompat.getColor(this, R.color.transparent));
            fab.setShowShadow(false);
            fab.setLabelText(smartList.get(i).getDisplayName());
            fab.setOnClickListener(view->{
                eventsMenu.close(true);
                Intent intent = new Intent(this, EventActivity.class);
                intent.putExtra("SMART_EVENT_INDEX", index);
                startActivity(intent);
            });

            eventsMenu.addMenuButton(fab);
        }

        FloatingActionButton reminderFab = new FloatingActionButton(this);
        FloatingActionButton customEventFab = new FloatingActionButton(this);


        reminderFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.event_reminder_icon));
        customEventFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.event_custom_icon));
        reminderFab.setColorNormal(ContextCompat.getColor(this, R.color.transparent));
        customEventFab.setColorNormal(ContextCompat.getColor(this, R.color.transparent));
        reminderFab.setShowShadow(false);
        customEventFab.setShowShadow(false);
        reminderFab.setLabelText(LocaleManager.getString(R.string.reminder));
        customEventFab.setLabelText(LocaleManager.getString(R.string.custom));

        reminderFab.setOnClickListener(view->{
            eventsMenu.close(true);
            Intent intent = new Intent(this, ReminderActivity.class);
            startActivity(intent);
        });

        // Without SMART_EVENT_INDEX, EventActivity opens for a custom event rather than a
        // smart-list entry.
        customEventFab.setOnClickListener(view->{
            eventsMenu.close(true);
            Intent intent = new Intent(this, EventActivity.class);
            startActivity(intent);
        });

        eventsMenu.addMenuButton(reminderFab);
        eventsMenu.addMenuButton(customEventFab);
    }

    /**
     * Shows the chart for the current sensor, or a no-data state, then updates the title and
     * segment and clears newDataIsAvailable. Callers must set selectedSensorType and
     * selectedSensor first.
     */
    private void updateChart() {
        FragmentManager manager = getSupportFragmentManager();

        if (selectedSensorType == SensorType.FEVER) {
            findViewById(R.id.feverBackground).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.feverBackground).setVisibility(View.INVISIBLE);
        }

        FrameLayout chartFragmentContainer = findViewById(R.id.chartFragmentContainer);

        if (selectedSensor.getCurrentData() != null && selectedSensor.getCurrentData().size() != 0) {
            chartFragmentContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.chartNoData).setVisibility(View.GONE);

            Fragment newFragment = getChartFragment();

            // No transaction runs once the fragment manager is destroyed, for example when a late
            // fetch callback arrives.
            if (newFragment != null && !manager.isDestroyed()) {
                manager.beginTransaction().replace(R.id.chartFragmentContainer, newFragment).commit();
                chartFragmentContainer.startAnimation(fadeIn);

                // Scrollable charts manage the date label themselves, so only the other charts
                // take it from the sensor's data range here.
                if (!(newFragment instanceof ScrollableChartBaseFragment)) {
                    updateTimeRangeForNonScrollable();
                }

                FirebaseAnalyticsUtils.getInstance().logSensorTypeSelected(selectedSensorType.toString(), false);
            }
        } else {
            // With no data the old chart is removed and forgotten, so later instanceof checks on
            // fragment fail and the buttons fall back to page fetches.
            if (fragment != null) {
                if (!manager.isDestroyed()) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }

                fragment = null;
            }

            findViewById(R.id.chartNoData).setVisibility(View.VISIBLE);
            updateTimeRangeForNonScrollable();
        }

        String localizedDisplayName = selectedSensorType.getLocalizedDisplayName();
        title.setText(localizedDisplayName);
        segmentedControl.setSelectedSegment(selectedSensor.getCurrentDataInterval().ordinal());

        newDataIsAvailable = false;
    }

    /**
     * Labels the neighbouring chart types using the same previous/next order as the swipe
     * handlers, so each label names where a swipe leads.
     */
    private void updateSwipeView() {
        boolean isDog = selectedPet.isDog();
        SensorType previous = selectedSensorType.getPreviousTypeForCharts(isDog);
        SensorType next = selectedSensorType.getNextTypeForCharts(isDog);

        previousSensorText.setText(previous.getLocalizedDisplayName());
        nextSensorText.setText(next.getLocalizedDisplayName());

        previousSensorText.startAnimation(fadeIn);
        nextSensorText.startAnimation(fadeIn);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData broadcastData) {
        switch (broadcastData.message) {
            case "APP_WENT_FOREGROUND":
                // A return to the foreground reloads only in the day view, where today's data can
                // have changed.
                if (selectedSensor.getCurrentDataInterval() == SensorDataInterval.DAY) {
                    if (fragment instanceof ScrollableChartBaseFragment) {
                        ((ScrollableChartBaseFragment) fragment).stopDecelerationProcess();
                    }

                    refreshData();
                }

                break;
            case "MORE_INFO_SHEET_SELECTED":
                handleMoreInfoSelection(broadcastData);
                break;
            case "CHART_CHANGED":
                // The data must be a SensorType; the sensor is looked up again on the pet so both
                // fields match.
                selectedSensorType = (SensorType) broadcastData.data;
                selectedSensor = selectedPet.getSensorOfType(selectedSensorType);

                if (fragment instanceof ScrollableChartBaseFragment) {
                    ((ScrollableChartBaseFragment) fragment).stopDecelerationProcess();
                    // Uses the visible left edge, unlike the swipe handlers, which take the
                    // fragment's start position.
                    initialChartPositionTimestamp = ((ScrollableChartBaseFragment) fragment).getChartLeftPositionTimestamp();
                }

                updateSwipeView();
                updateChart();
                break;
            case "DATA_FETCHING_API_CALL_STARTED":
                progressView.setVisibility(View.VISIBLE);
                break;
            case "DATA_FETCHING_COMPLETED":
                // A finished fetch hides both edge spinners and the overlay together.
                findViewById(R.id.leftDataFetchingProgress).setVisibility(View.GONE);
                findViewById(R.id.rightDataFetchingProgress).setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
            case "LEFT_DATA_FETCHING_STARTED":
                findViewById(R.id.leftDataFetchingProgress).setVisibility(View.VISIBLE);
                break;
            case "RIGHT_DATA_FETCHING_STARTED":
                findViewById(R.id.rightDataFetchingProgress).setVisibility(View.VISIBLE);
                break;
            case "DATA_FETCHING_COMPLETED_FOR_NON_SCROLLABLE":
                updateTimeRangeForNonScrollable();
                progressView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Acts on the string carried in the broadcast. Two choices open MoreInfoActivity with a
     * MORE_INFO_TYPE and the sensor type, sliding up. The settings choice loads alert thresholds
     * first, then opens the threshold screen only if the type has an alert parent type. Null data
     * or an unknown string does nothing.
     */
    private void handleMoreInfoSelection(BroadcastData broadcastData) {
        if (broadcastData.data != null) {
            Pet selectedPet = DataManager.getInstance().getSelectedPet();
            Intent intent = null;
            switch ((String) broadcastData.data) {
                case "MORE_INFO_PRESSED": {
                    intent = new Intent(this, MoreInfoActivity.class);
                    intent.putExtra("MORE_INFO_TYPE", "MORE_INFO");
                    break;
                }
                case "WHAT_IT_MEANS_PRESSED": {
                    intent = new Intent(this, MoreInfoActivity.class);
                    intent.putExtra("MORE_INFO_TYPE", "WHAT_IT_MEANS");
                    break;
                }
                case "SETTINGS_PRESSED": {
                    // No intent is set for this case, so the shared launch block below is skipped
                    // and navigation happens in the callback.
                    DataManager.getInstance().getAlertThresholds(error -> {
                        AlertParentType type = selectedSensorType.getAlertParentType();

                        if (type != null) {
                            ActivityUtils.startAlertThresholdActivity(VitalDetailsActivity.this, selectedPet, type);
                        }
                    });
                    break;
                }
            }

            if (intent != null) {
                intent.putExtra("SENSOR_TYPE", selectedSensorType);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.no_anim);
            }
        }
    }

    /**
     * Sets up the events menu: tinted icon, closes on an outside touch, and an analytics event
     * logged only when it opens.
     */
    private void floatingActionMenuInit() {
        eventsMenu = findViewById(R.id.eventsMenu);
        eventsMenu.getMenuIconView().getDrawable().setTint(ContextCompat.getColor(this, R.color.mainPurple));
        eventsMenu.setClosedOnTouchOutside(true);

        eventsMenu.setOnMenuToggleListener(opened->{
            if(opened) {
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.fabClicked);
            }
        });
    }

    /**
     * Builds the date label from the sensor's loaded data range, formatted by interval. A null
     * range leaves the old text. In the day view the start is shown as today, yesterday or a date,
     * with the year only outside the current year.
     */
    private void updateTimeRangeForNonScrollable() {
        Pair<DateTime, DateTime> timeRange = selectedSensor.getDataTimeRange();

        if (timeRange != null) {
            long start = timeRange.first.getMillis();
            long end = timeRange.second.getMillis();
            boolean isSameYear = DateUtils.areInSameYear(start, end);
            boolean isYearEqualToCurrent = DateUtils.areInSameYear(start, DateUtils.now());
            boolean isDateEqualToToday = DateUtils.isToday(start);
            boolean isYesterday = DateUtils.isYesterday(start);
            String localizedDateString;
            String startDateString;
            String endDateString;
            SimpleDateFormat startDateFormat;
            SimpleDateFormat endDateFormat;

            switch (selectedSensor.getCurrentDataInterval()) {
                case DAY:
                    if (isDateEqualToToday) {
                        timeRangeText.setText(LocaleManager.getString(R.string.today));
                    } else if (isYesterday) {
                        timeRangeText.setText(LocaleManager.getString(R.string.yesterday));
                    } else {
                        localizedDateString = (isYearEqualToCurrent) ? "MMM d" : "MMM d yyyy";
                        SimpleDateFormat sdf = DateUtils.getLocalizedSimpleDateFormat(localizedDateString);
                        startDateString = sdf.format(start);
                        timeRangeText.setText(startDateString);
                    }

                    break;
                case WEEK:
                case MONTH:
                    // Inside the current year both ends use "MMM d", joined by " - ".
                    if (isSameYear && isYearEqualToCurrent) {
                        startDateFormat = DateUtils.getLocalizedSimpleDateFormat("MMM d");
                        startDateString = startDateFormat.format(start);
                        endDateString = startDateFormat.format(end);
                        timeRangeText.setText(String.format("%s - %s", startDateString, endDateString));
                    } else {
                        // The start adds the year only when the two ends fall in different years;
                        // the end always shows it.
                        startDateString = "MMM d" + (isSameYear ? "" : " yyyy");
                        endDateString = "MMM d yyyy";
                        startDateFormat = DateUtils.getLocalizedSimpleDateFormat(startDateString);
                        endDateFormat = DateUtils.getLocalizedSimpleDateFormat(endDateString);
                        timeRangeText.setText(String.format("%s - %s", startDateFormat.format(start), endDateFormat.format(end)));
                    }
                    break;
                case YEAR:
                    // The year view follows the same rule using month names.
                    if (isSameYear && isYearEqualToCurrent) {
                        startDateFormat = DateUtils.getLocalizedSimpleDateFormat("MMM");
                        startDateString = startDateFormat.format(start);
                        endDateString = startDateFormat.format(end);
                        timeRangeText.setText(String.format("%s - %s", startDateString, endDateString));
                    } else {
                        startDateString = "MMM" + (isSameYear ? "" : " yyyy");
                        endDateString = "MMM yyyy";
                        startDateFormat = DateUtils.getLocalizedSimpleDateFormat(startDateString);
                        endDateFormat = DateUtils.getLocalizedSimpleDateFormat(endDateString);
                        timeRangeText.setText(String.format("%s - %s", startDateFormat.format(start), endDateFormat.format(end)));
                    }
                    break;
            }
        }
    }

    /**
     * Writes to the same dateIndicator view as timeRangeText. Here it labels non-day ranges picked
     * with prev/next. In the day view it adds times in the routine graph's axis format, and marks
     * an end on the next day with today when the start was yesterday.
     */
    protected void updateDateIndicator(long start, long end) {
        boolean isSameYear = DateUtils.areInSameYear(start, end);
        boolean isYearEqualToCurrent = DateUtils.areInSameYear(start, DateUtils.now());
        boolean isSameDay = DateUtils.areInSameDay(start, end);
        // Counts as today only when both ends fall on today's date.
        boolean isDateEqualToToday = DateUtils.isToday(start) && isSameDay;
        boolean isYesterday = DateUtils.isYesterday(start);
        String localizedDateString;
        String startDateString;
        String endDateString;
        String result = "";

        SimpleDateFormat sdfTime = DateUtils.getLocalizedSimpleDateFormat(LocaleManager.getRoutineGraphXAxisLabelDateFormat());

        switch (selectedSensor.getCurrentDataInterval()) {
            case DAY:
                if (isDateEqualToToday) {
                    result = LocaleManager.getString(R.string.today) + String.format(LocaleManager.getLocale(),", %s - %s",
                            sdfTime.format(start), sdfTime.format(end));
                } else  if (isYesterday) {
                    String todayString = isSameDay ? "" : " " + LocaleManager.getString(R.string.today) + ",";
                    result = LocaleManager.getString(R.string.yesterday) + String.format(LocaleManager.getLocale(),", %s -%s %s",
                            sdfTime.format(start), todayString, sdfTime.format(end));
                } else {
                    if (isSameDay) {
                        localizedDateString = (isYearEqualToCurrent) ? "" : " yyyy";
                        SimpleDateFormat sdf = DateUtils.getLocalizedSimpleDateFormat(String.format("MMM d%s, %s",
                                localizedDateString, LocaleManager.getRoutineGraphXAxisLabelDateFormat()));
                        startDateString = sdf.format(start);
                        endDateString = sdf.format(end);
                        result = startDateString  + " - " + endDateString;
                    } else {
                        localizedDateString = (isYearEqualToCurrent) ? "" : ", yyyy";
                        SimpleDateFormat sdf = DateUtils.getLocalizedSimpleDateFormat(String.format("MMM d%s, %s",
                                localizedDateString, LocaleManager.getRoutineGraphXAxisLabelDateFormat()));
                        startDateString = sdf.format(start);
                        endDateString = sdf.format(end);
                        result = startDateString  + " - " + endDateString;
                    }
                }
                break;
            case WEEK:
            case MONTH:
                if (isSameYear && isYearEqualToCurrent) {
                    SimpleDateFormat sdf = DateUtils.getLocalizedSimpleDateFormat("MMM d");
                    startDateString = sdf.format(start);
                    endDateString = sdf.format(end);
                    result = startDateString + " - " + endDateString;
                } else {
                    // Outside the current year the end always gets ", yyyy", and the start gets a
                    // year from a second format only when the years differ.
                    localizedDateString = (isSameYear) ? "" : ", yyyy";
                    SimpleDateFormat startFormat= DateUtils.getLocalizedSimpleDateFormat("MMM d");
                    SimpleDateFormat endFormat = DateUtils.getLocalizedSimpleDateFormat("MMM d, yyyy");
                    SimpleDateFormat startYearFormat = DateUtils.getLocalizedSimpleDateFormat(localizedDateString);
                    result = String.format(LocaleManager.getLocale(),"%s%s - %s", startFormat.format(start), startYearFormat.format(start),  endFormat.format(end));
                }
                break;
            case YEAR:
                if (isSameYear && isYearEqualToCurrent) {
                    SimpleDateFormat sdf = DateUtils.getLocalizedSimpleDateFormat("MMM");
                    startDateString = sdf.format(start);
                    endDateString = sdf.format(end);
                    result = startDateString + " - " + endDateString;
                } else {
                    localizedDateString = (isSameYear) ? "" : "yyyy";
                    SimpleDateFormat startFormat= DateUtils.getLocalizedSimpleDateFormat("MMM");
                    SimpleDateFormat endFormat = DateUtils.getLocalizedSimpleDateFormat("MMM yyyy");
                    SimpleDateFormat startYearFormat = DateUtils.getLocalizedSimpleDateFormat(localizedDateString);
                    result = String.format(LocaleManager.getLocale(),"%s %s - %s", startFormat.format(start), startYearFormat.format(start),  endFormat.format(end));
                }
                break;
        }

        TextView textView = findViewById(R.id.dateIndicator);
        textView.setText(result);
    }

    /**
     * Shows the target range as soon as a prev/next tap is taken, before the debounced fetch runs.
     * The day view checks today and yesterday against the range end.
     */
    private void updateTimeRangeLabelAfterPrevNextTapped(Pair<DateTime, DateTime> datesToLoad) {
        SensorDataInterval currentInterval = selectedSensor.getCurrentDataInterval();
        boolean isYearEqualToCurrent = DateUtils.areInSameYear(datesToLoad.second.getMillis(), DateUtils.now());
        boolean isDateEqualToToday = DateUtils.isToday(datesToLoad.second.getMillis());
        boolean isYesterday = DateUtils.isYesterday(datesToLoad.second.getMillis());



        switch (currentInterval) {
            case DAY:
                String localizedDateString = "MMM d" + ((isYearEqualToCurrent) ? "" : ", yyyy");
                SimpleDateFormat sdf = DateUtils.getLocalizedSimpleDateFormat(localizedDateString);
                String customDailyString = isDateEqualToToday ? LocaleManager.getString(R.string.today) :
                isYesterday ? LocaleManager.getString(R.string.yesterday) : sdf.format(datesToLoad.second.getMillis());
                timeRangeText.setText(customDailyString);
                break;
            default:
                updateDateIndicator(datesToLoad.first.getMillis(), datesToLoad.second.getMillis());
                break;
        }
    }

    /**
     * Works out the interval before or after the current one and queues it for a debounced load.
     * For a WEEK view, left takes the start minus one second, which lands in the previous week,
     * and the new start is that week's start. A second tap within 2 seconds steps from
     * newDatesToLoad, so it moves one more week.
     */
    private void onLeftRightButtonPressed(boolean isLeftButton) {
        if(NetworkManager.connectionIsAvailable(this)) {
            SensorDataInterval currentInterval = selectedSensor.getCurrentDataInterval();
            DateTime startDate;

            // A pending range is used only while a button chain is running; otherwise the chain
            // starts from the sensor's loaded range, and with none the tap does nothing.
            if (isInFetchingProcessViaButtons && newDatesToLoad != null) {
                startDate = newDatesToLoad.first;
            } else {
                if (selectedSensor.getDataTimeRange() != null) {
                    startDate = selectedSensor.getDataTimeRange().first;
                    isInFetchingProcessViaButtons = true;
                } else {
                    return;
                }
            }

            long newDate = isLeftButton ? startDate.getMillis() - DateUtils.secondMillis:
                    DateUtils.getEndOfIntervalForTimestamp(currentInterval, startDate.getMillis()) + DateUtils.secondMillis;//plus 1 second to make it the next interval

            long newStartDate = DateUtils.getStartOfIntervalForTimestamp(currentInterval, newDate);
            // Upper limit: the end of the interval that contains now, so next cannot reach past
            // the current day, week, month or year.
            long newEndDate = DateUtils.getEndOfIntervalForTimestamp(currentInterval, DateUtils.now());

            if (newStartDate <= newEndDate) {
                // Lower limit: the start of the interval holding the pet's creation time, so for
                // example a pet created mid-week can still show that whole week.
                long oldestMetricMillis = DataManager.getInstance().getSelectedPet().getCreated();
                long minDateAllowed = DateUtils.getStartOfIntervalForTimestamp(currentInterval, oldestMetricMillis);

                if (minDateAllowed <= newStartDate) {
                    DateTime newFrom = new DateTime(newStartDate);
                    DateTime newTo = new DateTime(DateUtils.getEndOfIntervalForTimestamp(currentInterval, newFrom.getMillis()));
                    newDatesToLoad = new Pair<>(newFrom, newTo);
                    updateTimeRangeLabelAfterPrevNextTapped(newDatesToLoad);
                    restartDelayedRunnable(loadDataRunnable, 2000);
                } else if (isInFetchingProcessViaButtons) {
                    restartDelayedRunnable(loadDataRunnable, 2000);
                }
            } else if (isInFetchingProcessViaButtons) {
                restartDelayedRunnable(loadDataRunnable, 2000);
            }
        } else {
            ActivityUtils.showSimpleOKDialog(this, LocaleManager.getString(R.string.no_internet_error_title),
                    LocaleManager.getString(R.string.no_internet_error_body), (dialog, which) -> dialog.dismiss());
        }
    }

    /**
     * Cancels any pending prev/next load and reloads today's day range; the refresh button and a
     * foreground return in the day view both call it.
     */
    private void refreshData() {
        handler.removeCallbacks(loadDataRunnable);
        long now = DateUtils.now();
        DateTime startDate = new DateTime(DateUtils.getStartOfDay(now));
        DateTime endDate = new DateTime(DateUtils.getEndOfDay(now));
        loadDataForDates(startDate, endDate, SensorDataInterval.DAY);
    }

    /**
     * Fetches every sensor of the pet for the given range. The callback ends the button chain and
     * clears the stored position, so the loaded chart opens at its default place.
     */
    private void loadDataForDates(DateTime start, DateTime end, SensorDataInterval interval) {
        if (NetworkManager.connectionIsAvailable(this)) {
            progressView.setVisibility(View.VISIBLE);

            MetricsDataManager.getInstance().fetchDataForPet(selectedPet, selectedPet.getAllSensors(), start, end, interval,
                    false, error -> {
                // Chain state, position and the progress overlay are reset even when the fetch fails.
                isInFetchingProcessViaButtons = false;
                initialChartPositionTimestamp = null;
                newDatesToLoad = null;

                // Non-scrollable charts take their label from the sensor's range, whatever the
                // fetch result.
                if (!(fragment instanceof  ScrollableChartBaseFragment)) {
                    updateTimeRangeForNonScrollable();
                }

                progressView.setVisibility(View.GONE);
                if (error == null) {
                    newDataIsAvailable = true;
                    // A paused screen only keeps newDataIsAvailable set, and onResume redraws.
                    if (isActivityVisible) {
                        updateChart();
                    }
                }
            });
        } else {
            ActivityUtils.showSimpleOKDialog(this, LocaleManager.getString(R.string.no_internet_error_title),
                    LocaleManager.getString(R.string.no_internet_error_body), (dialog, which) -> dialog.dismiss());
        }
    }

    /**
     * Removing the callback before posting keeps at most one run queued, and each call pushes it
     * out again. For example, taps at 0 and 1.5 seconds with a 2-second delay give a single run at
     * 3.5 seconds.
     */
    private void restartDelayedRunnable(Runnable runnable, long delay) {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }

    /**
     * Debounced loader for prev/next taps. While paused it loads nothing and keeps the pending
     * range for the run onResume schedules.
     */
    private Runnable loadDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isActivityVisible) {
                return;
            }

            // Loads with the sensor's current interval. With nothing pending, such as a first tap
            // that hit a limit, it only ends the chain so the next tap starts again from the
            // sensor's range.
            if (newDatesToLoad != null) {
                Pair<DateTime, DateTime> newDates = newDatesToLoad;
                loadDataForDates(newDates.first, newDates.second, selectedSensor.getCurrentDataInterval());
            } else {
                isInFetchingProcessViaButtons = false;
            }
        }
    };
}
