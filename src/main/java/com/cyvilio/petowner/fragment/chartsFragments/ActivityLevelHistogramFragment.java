/*
 * Shows one activity-histogram sample as four bars (resting, low, medium, high), each with a
 * percentage label and a scale segment whose width follows that level's share. onCreateView
 * inflates the layout, binds the widgets through init, and then renders. updateChartView must run
 * after init because it reads the bound fields. A main-thread bus event renders the view again
 * after a successful fetch. When the sensor has no current data, the histogram is hidden and a
 * no-data text is shown.
 */
package com.cyvilio.petowner.fragment.chartsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.ActivityHistogramValue;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.ui.SimpleProgressBarView;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityLevelHistogramFragment extends NonScrollableChartBaseFragment {

    /**
     * Root of the inflated layout, assigned in onCreateView. Every view lookup here goes through
     * it, so it must be set before init or updateChartView runs.
     */
    private View view;
    private SimpleProgressBarView restingProgressBar;
    private SimpleProgressBarView lowActivityProgressBar;
    private SimpleProgressBarView mediumActivityProgressBar;
    private SimpleProgressBarView highActivityProgressBar;

    private LinearLayout restingScale;
    private LinearLayout lowScale;
    private LinearLayout mediumScale;
    private LinearLayout highScale;

    private TextView restingPercentage;
    private TextView lowPercentage;
    private TextView mediumPercentage;
    private TextView highPercentage;

    /**
     * Holds the sample that updateChartView drew last, so that updatePercentageViews reads the
     * same values as the bars.
     */
    private ActivityHistogramValue data;

    /**
     * Runs on the main thread because the handler changes views. Only the successful-fetch message
     * redraws; every other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData messageEvent) {
        switch (messageEvent.message) {
            case "DATA_FETCHING_COMPLETED_SUCCESSFULLY":
                updateChartView();
                break;
            default:
                break;
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ActivityLevelHistogramFragment.
     */
    public static ActivityLevelHistogramFragment newInstance(SensorType sensorType, Long initialChartPosition) {
        // A null initial position is stored as -1, so the bundle always holds a long under this
        // key.
        ActivityLevelHistogramFragment fragment = new ActivityLevelHistogramFragment();
        Bundle args = new Bundle();
        args.putSerializable("SENSOR_TYPE", sensorType);
        if (initialChartPosition == null) {
            args.putLong("CHART_INITIAL_POINT", -1);
        } else {
            args.putLong("CHART_INITIAL_POINT", initialChartPosition);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_activity_level_histogram, container, false);

        // init must come first, because updateChartView uses the fields it binds.
        init();
        updateChartView();
        loadDataIfHasExtraStartDate();

        return view;
    }

    @Override
    protected void updateChartView() {
        if (!getSensor().getCurrentData().isEmpty()) {
            view.findViewById(R.id.histogramView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.noDataText).setVisibility(View.GONE);
            // Only the first element of the current data is shown. The cast requires the sensor to
            // hold ActivityHistogramValue points.
            data = (ActivityHistogramValue) getSensor().getCurrentData().get(0);
            int restColor = getContext().getResources().getColor(R.color.activity_level_histogram_rest);
            int lowColor = getContext().getResources().getColor(R.color.activity_level_histogram_low);
            int mediumColor = getContext().getResources().getColor(R.color.activity_level_histogram_medium);
            int highColor = getContext().getResources().getColor(R.color.activity_level_histogram_high);
            // The first argument is the raw level truncated to an int. The second is the fraction
            // scaled to a percent, so 0.25 becomes 25.
            restingProgressBar.setProgressBar((int)data.getResting(),data.getRestingPercentage()*100, restColor);
            lowActivityProgressBar.setProgressBar((int)data.getLow(),data.getLowPercentage()*100, lowColor);
            mediumActivityProgressBar.setProgressBar((int)data.getMedium(),data.getMediumPercentage()*100,mediumColor);
            highActivityProgressBar.setProgressBar((int)data.getHigh(),data.getHighPercentage()*100,highColor );
            updatePercentageViews();
        }else {
            view.findViewById(R.id.histogramView).setVisibility(View.GONE);
            view.findViewById(R.id.noDataText).setVisibility(View.VISIBLE);
        }
    }

    private void init(){
        restingProgressBar = (SimpleProgressBarView) view.findViewById(R.id.restingProgressBar);
        lowActivityProgressBar = (SimpleProgressBarView) view.findViewById(R.id.lowActivityProgressBar);
        mediumActivityProgressBar = (SimpleProgressBarView) view.findViewById(R.id.mediumActivityProgressBar);
        highActivityProgressBar = (SimpleProgressBarView) view.findViewById(R.id.highActivityProgressBar);

        restingScale = (LinearLayout)view.findViewById(R.id.restingScale);
        lowScale = (LinearLayout)view.findViewById(R.id.lowScale);
        mediumScale = (LinearLayout)view.findViewById(R.id.mediumScale);
        highScale = (LinearLayout)view.findViewById(R.id.highScale);

        restingPercentage = (TextView)view.findViewById(R.id.restingPercentage);
        lowPercentage = (TextView)view.findViewById(R.id.lowPercentage);
        mediumPercentage = (TextView)view.findViewById(R.id.mediumPercentage);
        highPercentage = (TextView)view.findViewById(R.id.highPercentage);
    }

    /**
     * Each segment gets width 0 and a layout weight equal to its fraction, so the four segments
     * share the row in proportion. For example, 0.5, 0.3, 0.15 and 0.05 give resting half of the
     * weighted space.
     */
    private void updatePercentageViews(){
        View[] scalesViews = {restingScale, lowScale, mediumScale, highScale};
        TextView[] percentageLabels = {restingPercentage, lowPercentage, mediumPercentage, highPercentage};
        float[] actualPercentages = {(float) data.getRestingPercentage(), (float) data.getLowPercentage(),
                (float) data.getMediumPercentage(), (float) data.getHighPercentage()};
        for (int i = 0; i < 4; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, actualPercentages[i]);
            scalesViews[i].setLayoutParams(params);
            // The fraction times 100, with one decimal and a literal percent sign, so 0.05 becomes
            // "5.0 %". The decimal separator follows the default locale.
            String percentageText = String.format(Locale.getDefault(), "%.1f %%",actualPercentages[i]*100);
            percentageLabels[i].setText(percentageText);
            // The width was just set to 0, so whenever the minimum dimension is positive every
            // segment takes it as its base width. The weights then share only the remaining space,
            // so a 0 % level still stays visible.
            if(scalesViews[i].getLayoutParams().width<getResources().getDimension(R.dimen.activity_histogram_minimum_width)){
                scalesViews[i].getLayoutParams().width = (int)getResources().getDimension(R.dimen.activity_histogram_minimum_width);
            }
        }
    }
}
