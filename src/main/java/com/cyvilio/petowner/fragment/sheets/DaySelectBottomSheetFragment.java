/*
 * Bottom sheet that lets the user pick today, yesterday or one of five earlier days and announces
 * the choice over the default EventBus. onCreateView inflates the layout, then init finds the
 * views, setButtonsTexts labels the five earlier-day buttons with weekday names, and
 * setOnClickListeners routes every button to onClick. onClick maps the tapped view to a day offset
 * and toggles a refresh button that belongs to the host activity. It then posts a
 * DASHBOARD_DAY_CHANGED event carrying the start of the chosen day and closes the sheet.
 */
package com.cyvilio.petowner.fragment.sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.util.DateUtils;

import org.greenrobot.eventbus.EventBus;

public class DaySelectBottomSheetFragment extends SmoothBottomSheet implements View.OnClickListener
{

    private View view;

    /**
     * This view lives in the host activity's layout, not in this sheet, so the sheet changes the
     * activity's screen directly.
     */
    private View refreshButton;
    private TextView daysBeforeYesterday1;
    private TextView daysBeforeYesterday2;
    private TextView daysBeforeYesterday3;
    private TextView daysBeforeYesterday4;
    private TextView daysBeforeYesterday5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent call lets SmoothBottomSheet install its show listener; the view it returns is
        // not used, and this sheet's own layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_day_select_bottom_sheet, container, false);
        init();
        setButtonsTexts();
        setOnClickListeners();
        return view;
    }

    private void init() {
        // Looked up through getActivity, so the host activity's layout must contain a
        // refreshButton view for onClick to toggle.
        refreshButton = getActivity().findViewById(R.id.refreshButton);
        daysBeforeYesterday1 = view.findViewById(R.id.daysBeforeYesterday1);
        daysBeforeYesterday2 = view.findViewById(R.id.daysBeforeYesterday2);
        daysBeforeYesterday3 = view.findViewById(R.id.daysBeforeYesterday3);
        daysBeforeYesterday4 = view.findViewById(R.id.daysBeforeYesterday4);
        daysBeforeYesterday5 = view.findViewById(R.id.daysBeforeYesterday5);
    }

    public void setButtonsTexts()
    {
        // Offsets 2 to 6 match the values onClick assigns to the same buttons, so each label names
        // the day that tapping it selects; for example the third button shows the weekday of the
        // day four days ago.
        daysBeforeYesterday1.setText(DateUtils.getDayOfWeekInString(DateUtils.getStartOfDayMinusDays(DateUtils.now(), 2)));
        daysBeforeYesterday2.setText(DateUtils.getDayOfWeekInString(DateUtils.getStartOfDayMinusDays(DateUtils.now(), 3)));
        daysBeforeYesterday3.setText(DateUtils.getDayOfWeekInString(DateUtils.getStartOfDayMinusDays(DateUtils.now(), 4)));
        daysBeforeYesterday4.setText(DateUtils.getDayOfWeekInString(DateUtils.getStartOfDayMinusDays(DateUtils.now(), 5)));
        daysBeforeYesterday5.setText(DateUtils.getDayOfWeekInString(DateUtils.getStartOfDayMinusDays(DateUtils.now(), 6)));
    }

    @Override
    public void onClick(View v) {
        // The offset stays 0 for the today button and for any unlisted view id, so those post the
        // start of the current day.
        int howManyDaysMinus = 0;

        switch (v.getId()) {
            case R.id.today:
                // The refresh control is shown only while today is selected, and every past-day
                // choice hides it.
                refreshButton.setVisibility(View.VISIBLE);
                break;
            case R.id.yesterday:
                refreshButton.setVisibility(View.INVISIBLE);
                howManyDaysMinus = 1;
                break;
            case R.id.daysBeforeYesterday1:
                refreshButton.setVisibility(View.INVISIBLE);
                howManyDaysMinus = 2;
                break;
            case R.id.daysBeforeYesterday2:
                refreshButton.setVisibility(View.INVISIBLE);
                howManyDaysMinus = 3;
                break;
            case R.id.daysBeforeYesterday3:
                refreshButton.setVisibility(View.INVISIBLE);
                howManyDaysMinus = 4;
                break;
            case R.id.daysBeforeYesterday4:
                refreshButton.setVisibility(View.INVISIBLE);
                howManyDaysMinus = 5;
                break;
            case R.id.daysBeforeYesterday5:
                refreshButton.setVisibility(View.INVISIBLE);
                howManyDaysMinus = 6;
                break;
            case R.id.closeButton: {
                dismiss();
                // Returning here skips the post below, so closing the sheet sends no day change.
                return;
            }
            default:
                break;
        }

        // The date is recomputed from now at tap time, so offset 1 gives the start of the day
        // before the moment of the tap.
        EventBus.getDefault().post(new BroadcastData("DASHBOARD_DAY_CHANGED",
                                                     DateUtils.getStartOfDayMinusDays(DateUtils.now(), howManyDaysMinus)));
        dismiss();
    }

    private void setOnClickListeners()
    {
        view.findViewById(R.id.today).setOnClickListener(this);
        view.findViewById(R.id.yesterday).setOnClickListener(this);
        daysBeforeYesterday1.setOnClickListener(this);
        daysBeforeYesterday2.setOnClickListener(this);
        daysBeforeYesterday3.setOnClickListener(this);
        daysBeforeYesterday4.setOnClickListener(this);
        daysBeforeYesterday5.setOnClickListener(this);
        view.findViewById(R.id.closeButton).setOnClickListener(this);
    }

}
