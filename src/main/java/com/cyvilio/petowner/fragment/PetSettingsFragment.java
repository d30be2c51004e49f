/*
 * Settings screen for the selected pet: buttons open the pet editor, vet info, collar
 * configuration and one alert-threshold screen per alert type, and five status texts show whether
 * each type has a threshold enabled. Those texts are refilled from the selected pet after each
 * resume, once DataManager has fetched the thresholds without error. The alert note opens a dialog
 * whose contact-support phrase is a link that closes the dialog and posts an event.
 */
package com.cyvilio.petowner.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.CollarConfigurationActivity;
import com.cyvilio.petowner.activity.VetInfoActivity;
import com.cyvilio.petowner.activity.WizardAddPetActivity;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.alert.AlertParentType;
import com.cyvilio.petowner.enums.PetWizardMode;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

public class PetSettingsFragment extends Fragment {
    /**
     * Kept so initAlertsNoteButton can find the note view after onCreateView.
     */
    private View view;
    private TextView feverIndicationStatusTextView;
    private TextView pulseStatusTextView;
    private TextView respirationStatusTextView;
    private TextView activityStatusTextView;
    private TextView hrvStatusTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_pet_settings, container, false);

        // Held as fields because updateAlertThresholds rewrites them after each resume.
        feverIndicationStatusTextView = view.findViewById(R.id.feverIndicationStatusTextView);
        pulseStatusTextView = view.findViewById(R.id.pulseStatusTextView);
        respirationStatusTextView = view.findViewById(R.id.respirationStatusTextView);
        activityStatusTextView = view.findViewById(R.id.activityStatusTextView);
        hrvStatusTextView = view.findViewById(R.id.hrvStatusTextView);

        ((TextView) view.findViewById(R.id.feverIndicationText)).setText(LocaleManager.getString(R.string.fever_indication));
        ((TextView) view.findViewById(R.id.pulseText)).setText(LocaleManager.getString(R.string.pulse));
        ((TextView) view.findViewById(R.id.respirationText)).setText(LocaleManager.getString(R.string.respiration));
        ((TextView) view.findViewById(R.id.hrvText)).setText(LocaleManager.getString(R.string.hrv));
        ((TextView) view.findViewById(R.id.activityText)).setText(LocaleManager.getString(R.string.activity));

        view.findViewById(R.id.petInfoButton).setOnClickListener(v -> onPetInfo());

        view.findViewById(R.id.vetInfoButton).setOnClickListener(v -> onVetInfo());

        view.findViewById(R.id.collarConfigurationButton).setOnClickListener(v -> onCollarConfiguration());

        view.findViewById(R.id.feverIndicationButton).setOnClickListener(v -> onFeverIndication());
        view.findViewById(R.id.pulseButton).setOnClickListener(v -> onPulse());
        view.findViewById(R.id.respirationButton).setOnClickListener(v -> onRespiration());
        view.findViewById(R.id.hrvButton).setOnClickListener(v -> onHrv());
        view.findViewById(R.id.activityButton).setOnClickListener(v -> onActivity());

        // Runs after view is assigned, because it looks up the note view through that field.
        initAlertsNoteButton();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On error the status texts keep their previous contents.
        DataManager.getInstance().getAlertThresholds(errorMessage -> {
            if (errorMessage == null)
                updateAlertThresholds();
        });
    }

    private void onPetInfo() {
        Intent intent = new Intent(getContext(), WizardAddPetActivity.class);
        // The mode travels as the enum's ordinal, so the receiver must map it back with the same
        // PetWizardMode order; reordering the constants changes what is sent.
        intent.putExtra("PET_WIZARD_MODE", PetWizardMode.Edit.ordinal());
        startActivity(intent);
    }

    private void onVetInfo() {
        Intent intent = new Intent(getActivity(), VetInfoActivity.class);
        intent.putExtra("IS_FROM_SETTINGS", true);
        startActivity(intent);
    }

    private void onCollarConfiguration() {
        Intent intent = new Intent(getActivity(), CollarConfigurationActivity.class);
        intent.putExtra("IS_FROM_SETTINGS", true);
        startActivity(intent);
    }

    private void onFeverIndication() {
        Pet pet = DataManager.getInstance().getSelectedPet();

        // Only the fever screen is given the selected pet; the other four alert types pass null.
        ActivityUtils.startAlertThresholdActivity(getActivity(), pet, AlertParentType.FeverIndication);
    }

    private void onPulse() {
        ActivityUtils.startAlertThresholdActivity(getActivity(), null, AlertParentType.Pulse);
    }

    private void onRespiration() {
        ActivityUtils.startAlertThresholdActivity(getActivity(), null, AlertParentType.Respiration);
    }

    private void onActivity() {
        ActivityUtils.startAlertThresholdActivity(getActivity(), null, AlertParentType.Activity);
    }

    private void onHrv() {
        ActivityUtils.startAlertThresholdActivity(getActivity(), null, AlertParentType.Hrv);
    }

    private void updateAlertThresholds() {
        Pet pet = DataManager.getInstance().getSelectedPet();
        // Read from the selected pet at refresh time, only after the fetch callback reports
        // success.
        feverIndicationStatusTextView.setText(pet.hasAtLeastOneEnabledAlertThresholdAsString(AlertParentType.FeverIndication));
        pulseStatusTextView.setText(pet.hasAtLeastOneEnabledAlertThresholdAsString(AlertParentType.Pulse));
        respirationStatusTextView.setText(pet.hasAtLeastOneEnabledAlertThresholdAsString(AlertParentType.Respiration));
        activityStatusTextView.setText(pet.hasAtLeastOneEnabledAlertThresholdAsString(AlertParentType.Activity));
        hrvStatusTextView.setText(pet.hasAtLeastOneEnabledAlertThresholdAsString(AlertParentType.Hrv));
    }

    private void initAlertsNoteButton() {

        String alertNote = getString(R.string.alerts_note);
        String alertTitle = getString(R.string.alerts_note_title);
        String contactSupport = getString(R.string.contact_support);


        // The %s position is found in the plain text of the rendered template, so HTML tags do not
        // shift it, and the link spans the substituted text's length from there. Example: if the
        // template renders as "Please %s." the index is 7, and a 15-character contactSupport gives
        // a span from 7 to 22. The template must contain %s, and contactSupport must render to the
        // same length it has as a raw string.
        int subStringStartIndex = HtmlCompat.fromHtml(alertNote, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().indexOf("%s");
        int subStringEndIndex = subStringStartIndex + contactSupport.length();

        Spanned message = HtmlCompat.fromHtml(String.format(alertNote, contactSupport), HtmlCompat.FROM_HTML_MODE_LEGACY);

        view.findViewById(R.id.alertNote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh copy of the message per click, so spans never pile up on the shared
                // Spanned.
                SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

                // Not cancelable: only OK or the link closes it.
                dialog.setTitle(alertTitle)
                        .setMessage(spannableString)
                        .setCancelable(false)
                        .setPositiveButton(LocaleManager.getString(R.string.ok), (dialogInterface, id) ->
                                dialogInterface.dismiss());

                // Created before the span is added so that the span's click can dismiss this exact
                // dialog.
                AlertDialog alertDialog = dialog.create();

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // super applies the default link style, then the color is forced to blue.
                        super.updateDrawState(ds);
                        ds.setColor(Color.BLUE);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        alertDialog.dismiss();
                        // Support is not opened here; whatever listens on the default EventBus for
                        // this event handles it.
                        EventBus.getDefault().post(new BroadcastData("CONTACT_SUPPORT_BUTTON_CLICKED", null));
                    }
                }, subStringStartIndex, subStringEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                alertDialog.show();
                // The message view exists only after show; without LinkMovementMethod, taps would
                // not reach the ClickableSpan.
                TextView textView = alertDialog.findViewById(android.R.id.message);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }
}
