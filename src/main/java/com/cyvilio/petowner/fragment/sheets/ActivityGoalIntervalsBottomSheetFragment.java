/*
 * Shows a bottom sheet listing activity interval choices read from a string array resource, one
 * row per entry, each formatted with a minutes-of-high-activity template. Tapping a row posts that
 * row's index on the default EventBus under SELECTED_ACTIVITY_INTERVAL and closes the sheet, while
 * the close button only dismisses. The inner adapter reads the fragment's interval list, which
 * init fills before the adapter is attached.
 */
package com.cyvilio.petowner.fragment.sheets;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivityGoalIntervalsBottomSheetFragment extends SmoothBottomSheet {

    private RecyclerView recyclerView;
    private IntervalsAdapter intervalsAdapter;
    private View cancelButton;

    /**
     * Fixed-size list backed by the resource array; its order defines the index posted on
     * selection, so a receiver must read the same array to map the index back to an interval.
     */
    private List<String> activityGoalIntervals;

    private View view;

    public ActivityGoalIntervalsBottomSheetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_activity_target_picker_bottom_sheet, container, false);

        // Must run after inflation, since it looks up views inside view, and before the
        // RecyclerView setup below, which uses the recyclerView field it assigns.
        init();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        intervalsAdapter = new IntervalsAdapter();

        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(intervalsAdapter);

        // Outline clipping exists only from API 21; it clips the list's rows to the outline of its
        // background so they don't draw past its edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            recyclerView.setClipToOutline(true);
        }

        return view;
    }

    private void init() {
        activityGoalIntervals = Arrays.asList(getContext().getResources().getStringArray(R.array.activity_intervals));
        recyclerView = view.findViewById(R.id.goalsIntervalsRecyclerView);
        cancelButton = view.findViewById(R.id.closeButton);
        cancelButton.setOnClickListener(view -> dismiss());
    }

    public class IntervalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_activity_interval, parent, false);
            return new RegularViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder regularViewHolder = (RegularViewHolder) holder;
            // String.format substitutes this row's interval string into the resource template.
            String text = String.format(getResources().getString(R.string.minutes_of_high_activity), activityGoalIntervals.get(position));
            regularViewHolder.intervalTextView.setText(text);
            regularViewHolder.itemView.setOnClickListener(view -> {
                // Posts the row position, not the displayed text, then closes the sheet.
                EventBus.getDefault().post(new BroadcastData("SELECTED_ACTIVITY_INTERVAL", position));
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return activityGoalIntervals.size();
        }


        private class RegularViewHolder extends RecyclerView.ViewHolder {

            TextView intervalTextView;

            RegularViewHolder(View itemView) {
                super(itemView);
                intervalTextView = itemView.findViewById(R.id.textView);
            }
        }
    }
}
