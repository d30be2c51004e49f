/*
 * Lets the user pick a chart type from a bottom sheet list whose contents depend on whether the
 * selected pet is a dog or a cat. onCreate picks a pair of parallel structures, display names and
 * SensorType values, that share indexes. The adapter shows one name per row, checks the row of the
 * current chart, and on tap posts that row's SensorType on the default EventBus under
 * CHART_CHANGED before dismissing.
 */
package com.cyvilio.petowner.fragment.sheets;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.util.ActivityUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ChartTypePickerFragment extends SmoothBottomSheet {

    /**
     * Row labels; index i names the SensorType at index i of chartTypesList, and the array's
     * length sets the row count.
     */
    private String[] chartNames;
    /**
     * Chart to show as checked; null leaves every row unchecked.
     */
    private SensorType currentChart;
    private ArrayList<SensorType> chartTypesList;

    private TextView closeButton;
    private RecyclerView listOfCharts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so both lists are set before the adapter first reads them; the
        // selected pet is read from DataManager at this point.
        if (DataManager.getInstance().getSelectedPet().isDog()) {
            chartNames = SensorType.sensorTypesForChartsString();
            chartTypesList = SensorType.typesForChartsList;
        } else {
            chartNames = SensorType.sensorTypesForCatsChartsString();
            chartTypesList = SensorType.typesForChartsListForCats;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_chart_types_list_sheet, container, false);

        closeButton = v.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> {ActivityUtils.hideKeyboard(getActivity()); dismiss();});

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        ChartsAdapter chartsAdapter = new ChartsAdapter();

        listOfCharts = v.findViewById(R.id.chartsRecyclerView);
        listOfCharts.setHasFixedSize(true);
        listOfCharts.setNestedScrollingEnabled(true);
        listOfCharts.setLayoutManager(layoutManager);
        listOfCharts.setAdapter(chartsAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listOfCharts.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            listOfCharts.setClipToOutline(true);
        }

        return v;
    }

    /**
     * Only stores the value and triggers no refresh, so it must be called before rows are bound to
     * affect the check mark.
     */
    public void setSelectedChart(SensorType sensorType) {
        currentChart = sensorType;
    }

    public class ChartsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_chart, parent, false);
            return new RegularViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder regularViewHolder = (RegularViewHolder) holder;

            regularViewHolder.chartName.setText(chartNames[position]);

            // The row whose index equals the current chart's index in chartTypesList is checked;
            // if currentChart sits at index 2, only row 2 shows the check mark. A chart absent
            // from the list gives index -1, which matches no row.
            if (currentChart != null && chartTypesList.indexOf(currentChart) == position) {
                regularViewHolder.chartName.setChecked(true);
                Drawable drawable = getResources().getDrawable(R.drawable.icon_checkmark);
                regularViewHolder.chartName.setCheckMarkDrawable(drawable);
            } else {
                // A recycled row may still show the check of the row it held before.
                regularViewHolder.chartName.setChecked(false);
                regularViewHolder.chartName.setCheckMarkDrawable(null);
            }

            regularViewHolder.itemView.setOnClickListener(view -> {
                // Posts the SensorType at this row's index, relying on chartTypesList lining up
                // with chartNames.
                EventBus.getDefault().post(new BroadcastData("CHART_CHANGED", chartTypesList.get(position)));
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return chartNames.length;

        }


        private class RegularViewHolder extends RecyclerView.ViewHolder {


            private CheckedTextView chartName;

            RegularViewHolder(View itemView) {
                super(itemView);
                chartName = itemView.findViewById(R.id.checkedTextView);
            }
        }
    }

}
