/*
 * Shows the newest value in a sensor's current data as a rounded whole number, or a no-data layout
 * when there is no data. onCreateView binds the views in init, draws once, then calls
 * loadDataIfHasExtraStartDate. Each fetch-completed event redraws through updateChartView.
 */
package com.cyvilio.petowner.fragment.chartsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.TimeValueData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScoreCircleFragment extends NonScrollableChartBaseFragment {

    private View view;
    private TextView score;
    private View scoreLayout;
    private View noData;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData event) {
        switch (event.message) {
            case "DATA_FETCHING_COMPLETED_SUCCESSFULLY":
                updateChartView();
                break;
            default:
                break;
        }
    }

    public ScoreCircleFragment() {
    }

    public static ScoreCircleFragment newInstance(SensorType type, Long dateTimestamp) {
        ScoreCircleFragment chart = new ScoreCircleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SENSOR_TYPE", type);
        // A null timestamp is stored as -1, because putLong takes a primitive.
        bundle.putLong("CHART_INITIAL_POINT", dateTimestamp == null ? -1L : dateTimestamp);
        chart.setArguments(bundle);
        return chart;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vitals_score_circle, container, false);
        init();
        updateChartView();

        loadDataIfHasExtraStartDate();

        return view;
    }

    @Override
    protected void updateChartView() {
        // Exactly one of the two layouts is visible at any time.
        if (getSensor().getCurrentData().isEmpty()) {
            noData.setVisibility(View.VISIBLE);
            scoreLayout.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);
            // Only the calories sensor gets a unit suffix.
            String units = getSensorType() == SensorType.CALORIES ? " Kcal" : "";
            // Reads the last sample in the list, cast to TimeValueData. Math.round returns a long,
            // so 72.5 becomes 73.
            long value = Math.round(((TimeValueData) getSensor().getCurrentData().get(getSensor().getCurrentData().size() - 1)).getValue());

            // For example, 73 with calories shows "73 Kcal". Other sensors show just "73".
            score.setText(String.format(Locale.getDefault(), "%d%s", value, units));
        }
    }

    private void init() {
        score = view.findViewById(R.id.score);
        scoreLayout = view.findViewById(R.id.scoreLayout);
        noData = view.findViewById(R.id.noDataLayout);
    }

}
