/*
 * Lets the user choose a report date range and requests a PDF report for the selected pet. The
 * period spinner sets startDateInMillis and endDateInMillis, the two date pickers can then narrow
 * them, and the date texts mirror both fields. A report is requested only when an
 * "ACTION_BUTTON_PRESSED" EventBus message arrives, which this fragment receives between onStart
 * and onStop. The returned file is opened in an external PDF viewer, and progress is signalled to
 * other subscribers with "PROCESS_STARTED" and "PROCESS_FINISHED" messages.
 */
package com.cyvilio.petowner.fragment;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportsFragment extends Fragment {

    private View view;
    private LinearLayout datesLayout;

    // Dates
    private SimpleDateFormat dateFormat = DateUtils.getLocalizedSimpleDateFormat("MMM dd, yyyy" + (LocaleManager.getIndexOfCurrentLocale() == 1 ? " +a" : ""));
    /**
     * Default range of the past week up to now, computed once when the fragment object is created;
     * the texts show it until a spinner choice replaces it.
     */
    private long startDateInMillis = DateUtils.now() - DateUtils.weekMillis;
    private long endDateInMillis = DateUtils.now();

    private Spinner periodSpinner;
    private TextView periodText, startDateText, endDateText;
    private View periodButton, startDateButton, endDateButton;

    /**
     * EVENT BUS MESSAGE RECEIVED
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(BroadcastData data) {
        if (data.message.equals("ACTION_BUTTON_PRESSED")) {
            onGeneratePressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because registration is tied to onStart and onStop, an action-button message sent while
        // the fragment is stopped starts no report.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reports, container, false);

        init();
        return view;
    }

    private void init() {
        periodSpinner = view.findViewById(R.id.periodSpinner);

        periodButton = view.findViewById(R.id.periodButton);
        startDateButton = view.findViewById(R.id.startDateButton);
        endDateButton = view.findViewById(R.id.endDateButton);

        datesLayout = view.findViewById(R.id.datePickersLayout);

        periodText = view.findViewById(R.id.periodText);
        startDateText = view.findViewById(R.id.startDateText);
        endDateText = view.findViewById(R.id.endDateText);

        // Fills both texts at setup so they show the default range before any spinner callback
        // runs.
        startDateText.setText(dateFormat.format(new Date(startDateInMillis)));
        endDateText.setText(dateFormat.format(new Date(endDateInMillis)));

        // The order of report_periods must match the switch in onItemSelected: 0 is last week, 1
        // last month, 2 custom dates.
        ActivityUtils.setDefaultSpinner(periodSpinner, getContext().getResources().getStringArray(R.array.report_periods));
        setListeners();
    }

    private void setListeners() {

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen label into periodText, the visible control that periodButton
                // opens the spinner from.
                periodText.setText((String) periodSpinner.getItemAtPosition(position));

                // Each choice starts from midnight today; for example, last week gives today's
                // midnight minus weekMillis, while the dates choice starts and ends on today and
                // leaves the pickers to widen the range. Any other position leaves the start
                // unchanged.
                switch (position) {
                    case 0:     // LAST WEEK
                        startDateInMillis = DateUtils.getStartOfDay(DateUtils.now()) - DateUtils.weekMillis;
                        break;

                    case 1:     // LAST MONTH
                        startDateInMillis = DateUtils.getStartOfDay(DateUtils.now()) - DateUtils.monthMillis;
                        break;

                    case 2:     // DATES
                        startDateInMillis = DateUtils.getStartOfDay(DateUtils.now());
                        break;
                }

                // The end is reset to the end of today for every choice, including the custom one.
                endDateInMillis = DateUtils.getEndOfDay(DateUtils.now());

                if (position == 2)
                    datesLayout.setVisibility(View.VISIBLE);
                else
                    datesLayout.setVisibility(View.GONE);

                updateDateViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        startDateButton.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            // The dialog opens on the current start date.
            c.setTimeInMillis(startDateInMillis);
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            // Launch Date Picker Dialog
            DatePickerDialog dpd = new DatePickerDialog(v.getContext(), (view, year, monthOfYear, dayOfMonth) -> {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Snapped to the start of the picked day, so that whole day is inside the range.
                startDateInMillis = DateUtils.getStartOfDay(c.getTimeInMillis());
                startDateText.setText(dateFormat.format(new Date(startDateInMillis)));
            }, mYear, mMonth, mDay);
            // Neither picker allows a date after now. The start picker cannot go past the end,
            // which is never after today.
            dpd.getDatePicker().setMaxDate(endDateInMillis);
            dpd.show();

        });

        endDateButton.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(endDateInMillis);
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            // Launch Date Picker Dialog
            DatePickerDialog dpd = new DatePickerDialog(v.getContext(), (view, year, monthOfYear, dayOfMonth) -> {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Snapped to the end of the picked day, which together with the start-of-day start
                // includes both boundary days.
                endDateInMillis = DateUtils.getEndOfDay(c.getTimeInMillis());
                endDateText.setText(dateFormat.format(new Date(endDateInMillis)));
            }, mYear, mMonth, mDay);
            // The lower bound is the current start, so the end can never be set before it.
            dpd.getDatePicker().setMinDate(startDateInMillis);
            dpd.getDatePicker().setMaxDate(DateUtils.now());
            dpd.show();
        });

        periodButton.setOnClickListener(v -> {
            // The visible button opens the spinner's own dropdown.
            periodSpinner.performClick();
        });
    }

    // calls

    private void onGeneratePressed() {
        // Logged before the network check, so attempts made offline are counted too.
        FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.reportRequested);

        // Without a connection only an error dialog is shown and no progress message is posted.
        if (NetworkManager.connectionIsAvailable(getContext())) {
            // show progress
            EventBus.getDefault().post(new BroadcastData("PROCESS_STARTED", LocaleManager.getString(R.string.generating_progress_message)));

            // make a call
            DataManager.getInstance().getPetReport(DataManager.getInstance().getSelectedPet().getPetID(), startDateInMillis, endDateInMillis, pdfFile -> {
                // Hide progress
                EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED"));
                // Nothing is opened or shown once the user has left the screen.
                if (!isAdded()) return;

                // A null file leads to the failure dialog; otherwise the file is handed to a
                // viewer.
                if (pdfFile != null) {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    // The FileProvider authority is the app's package name, so a provider must be
                    // declared with exactly that authority; the read-grant flag below lets the
                    // viewer open the content URI.
                    pdfIntent.setDataAndType(FileProvider.getUriForFile(getContext(), getContext().getPackageName(), new File(pdfFile.getPath())), "application/pdf");
                    pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // NO_HISTORY keeps the viewer out of the back stack, so leaving it returns to
                    // this screen.
                    pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    try {
                        // Throws ActivityNotFoundException when no installed app handles PDFs,
                        // which turns into a toast.
                        startActivity(pdfIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), LocaleManager.getString(R.string.no_application_found), Toast.LENGTH_SHORT).show();
                    }
                } else
                    ActivityUtils.showSimpleOKDialog(getContext(), LocaleManager.getString(R.string.error), LocaleManager.getString(R.string.get_report_failure_alert), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    });
            });
        } else {
            ActivityUtils.showSimpleOKDialog(getContext(), LocaleManager.getString(R.string.no_internet_error_title), LocaleManager.getString(R.string.no_internet_error_body), (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
        }
    }

    // actions

    private void updateDateViews() {
        // Reformats both fields into their texts; called after every spinner choice.
        startDateText.setText(dateFormat.format(new Date(startDateInMillis)));
        endDateText.setText(dateFormat.format(new Date(endDateInMillis)));
    }
}
