/*
 * Collects a support request, made of a subject, a body and a type, and sends it through
 * DataManager when an "ACTION_BUTTON_PRESSED" EventBus message arrives, which this fragment
 * receives only between onStart and onStop. A type label opens a spinner whose choice is copied
 * back into the label, and a knowledge-base button opens a web address. While sending,
 * "PROCESS_STARTED" and "PROCESS_FINISHED" messages let other subscribers show and hide progress.
 */
package com.cyvilio.petowner.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.MainActivity;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.network.Urls;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupportFragment extends Fragment {

    private View view;

    // inputs
    private EditText subject, content;
    private TextView type;
    private Spinner typeSpinner;
    private View knowledgeBase;

    /**
     * EVENT BUS MESSAGE EVENTS
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData messageEvent) {
        switch (messageEvent.message) {
            case "ACTION_BUTTON_PRESSED":
                sendPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_support, container, false);
        init();
        return view;
    }

    private void init() {
        this.subject = view.findViewById(R.id.subject);

        this.type = view.findViewById(R.id.type);
        this.typeSpinner = view.findViewById(R.id.typeSpinner);

        this.content = view.findViewById(R.id.content);
        this.knowledgeBase = view.findViewById(R.id.knowledgeBase);

        // spinner
        ActivityUtils.setDefaultSpinner(typeSpinner, getActivity().getResources().getStringArray(R.array.support_types));

        // set listeners
        setListeners();
    }


    private void setListeners() {
        // Hides the keyboard first, then waits 200 ms before opening the spinner so the dropdown
        // opens after the keyboard closes.
        type.setOnClickListener(v -> {
            ActivityUtils.hideKeyboard(getActivity());
            new Handler().postDelayed(() -> typeSpinner.performClick(), 200);
        });

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label only shows the chosen text; sendPressed reads the spinner position,
                // not this label.
                type.setText((CharSequence) typeSpinner.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        knowledgeBase.setOnClickListener(v -> {
            FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.supportKnowledgeBaseClicked);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            // Opened with ACTION_VIEW, so whichever app handles that URI shows the knowledge base;
            // the click is logged to analytics first.
            browserIntent.setData(Uri.parse(Urls.Support.KNOWLEDGE_BASE));
            startActivity(browserIntent);
        });
    }



    // call
    private void sendPressed() {
        // The keyboard is hidden even when validation fails below.
        ActivityUtils.hideKeyboard(getActivity());
        // Subject and body must both be non-blank after trimming; for example, a subject of only
        // spaces fails and shows the warning dialog instead.
        if (!subject.getText().toString().trim().isEmpty() && !content.getText().toString().trim().isEmpty()) {
            String subjectText = subject.getText().toString().trim();
            String contentText = content.getText().toString().trim();
            // Position 0 sends "Technical" and every other position "Medical", so a third entry in
            // support_types would also be sent as "Medical".
            String supportType = typeSpinner.getSelectedItemPosition() == 0 ? "Technical" : "Medical";

            EventBus.getDefault().post(new BroadcastData("PROCESS_STARTED", LocaleManager.getString(R.string.sending)));
            FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.supportRequested);

            DataManager.getInstance().requestSupport(subjectText, contentText, supportType, errorMessage -> {
                // Posted before the isAdded check, so progress is cleared even if the user has
                // already left.
                EventBus.getDefault().post(new BroadcastData("PROCESS_FINISHED", null));
                // Nothing is shown once the user has left the screen.
                if (!isAdded()) return;
                // On success a check-mark dialog is shown, and MainActivity is started when that
                // dialog is dismissed; an error text is shown as a toast.
                if (errorMessage == null) ActivityUtils.showCheckMarkDialog(getActivity(), getContext().getString(R.string.success), dialogInterface -> startActivity(new Intent(getActivity(), MainActivity.class)));
                else
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            });
    } else

    {
        ActivityUtils.showSimpleOKDialog(getContext(), getContext().getString(R.string.warning), getContext().getString(R.string.support_empty_fields_alert), (dialogInterface, i) -> {
        });
    }
}
}
