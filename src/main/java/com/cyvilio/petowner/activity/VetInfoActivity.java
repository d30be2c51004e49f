/*
 * Shows the signed-in user's vet details for editing, along with a partner ID that is stored
 * locally for the selected pet. onCreate reads the settings flag, binds the views and listeners,
 * fills the fields from the user's vet, and then locks them for outpatient accounts. Saving first
 * validates name, clinic and email. Editors then send a new Vet through DataManager.saveVet, and
 * the partner ID is stored only once that call reports no error. Moving on either closes the
 * screen (settings flow) or opens collar configuration, passing the sign-up flag along.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.dataModels.models.Vet;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.onSafeClickListener;
import com.cyvilio.petowner.util.ActivityUtils;

public class VetInfoActivity extends BaseActivity {

    private EditText nameEditText;
    private EditText clinicEditText;
    private EditText emailEditText;
    private EditText titleEditText;
    private EditText phoneNumberEditText;
    private EditText faxEditText;
    private EditText partnerIDEditText;
    private Button skipButton;
    private TextView saveAndProceedButton;

    private View progressBar;

    /**
     * Assigned in onCreate after the listeners are registered; the click handler reads it at click
     * time, so it is already set by then.
     */
    private boolean canEdit;

    private Vet vet;

    /**
     * Must be known before init runs, because init picks the button label and the skip button's
     * visibility from it.
     */
    private boolean isFromSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If finish() has already been called, for instance during super.onCreate, no layout or
        // views are set up.
        if (isFinishing()) return;

        setContentView(R.layout.activity_vet_info);
        ActivityUtils.makeActivityStatusBarTransparent(this);

        // Saved state takes precedence so the flag survives recreation. With neither source
        // present, the flag stays false and the sign-up flow is used.
        if (savedInstanceState != null) {
            isFromSettings = savedInstanceState.getBoolean("IS_FROM_SETTINGS");
        } else if (getIntent().hasExtra("IS_FROM_SETTINGS")) {
            isFromSettings = getIntent().getBooleanExtra("IS_FROM_SETTINGS", false);
        }

        // init must run before setListeners and fillFields, since both use the view fields it
        // assigns.
        init();
        setListeners();

        // May be null when no vet exists yet. In that case fillFields leaves every field empty,
        // and a save sends a Vet with no ID.
        vet = DataManager.getInstance().getUser().getVet();
        fillFields();

        // Outpatient accounts may only view the vet details
        canEdit = DataManager.getInstance().getUser().getAccountType() != User.UserAccountType.outpatient;

        if (!canEdit) {
            disableFields();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_FROM_SETTINGS", isFromSettings);
    }

    private void init() {
        nameEditText = findViewById(R.id.nameEditText);
        clinicEditText = findViewById(R.id.clinicEditText);
        emailEditText = findViewById(R.id.emailEditText);
        titleEditText = findViewById(R.id.titleEditText);
        phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        faxEditText = findViewById(R.id.faxEditText);
        partnerIDEditText = findViewById(R.id.partnerIDEditText);
        skipButton = findViewById(R.id.skipButton);
        saveAndProceedButton = findViewById(R.id.saveAndProceedButton);
        progressBar = findViewById(R.id.progress_bar);

        if (isFromSettings) {
            saveAndProceedButton.setText(LocaleManager.getString(R.string.done));
            skipButton.setVisibility(View.GONE);
        } else {
            saveAndProceedButton.setText(LocaleManager.getString(R.string.next));
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    private void fillFields() {
        if (vet != null) {
            nameEditText.setText(vet.getFullName());
            clinicEditText.setText(vet.getClinic());
            emailEditText.setText(vet.getEmail());
            titleEditText.setText(vet.getTitle());
            phoneNumberEditText.setText(vet.getPhoneNumber());
            faxEditText.setText(vet.getFax());

            // The partner ID is only looked up when a vet exists.
            Pet pet = DataManager.getInstance().getSelectedPet();

            // Partner IDs are stored locally per pet
            SharedPreferences vetIDsPrefs = PPApplication.getContext().getSharedPreferences("VET_PARTNER_IDS", MODE_PRIVATE);
            // The key is the pet ID as text, so pet 42 reads key "42"; when nothing is stored, the
            // field gets an empty string.
            String partnerID = vetIDsPrefs.getString(String.valueOf(pet.getPetID()), "");

            partnerIDEditText.setText(partnerID);
        }
    }

    private void setListeners() {
        skipButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Skipping saves nothing and forwards the sign-up flag, which defaults to false.
                Intent intent = new Intent(VetInfoActivity.this, CollarConfigurationActivity.class);
                intent.putExtra("IS_SIGNING_UP", getIntent().getBooleanExtra("IS_SIGNING_UP", false));
                startActivity(intent);
            }
        });
        saveAndProceedButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ActivityUtils.hideKeyboard(VetInfoActivity.this);

                // Validation also runs for accounts that cannot edit, so they still need a valid
                // name, clinic and email to proceed.
                if (canSaveAndProceed()) {
                    if (canEdit) {
                        Vet vet = new Vet(nameEditText.getText().toString().trim(), clinicEditText.getText().toString().trim(),
                                emailEditText.getText().toString(), titleEditText.getText().toString().trim(), phoneNumberEditText.getText().toString().trim(), faxEditText.getText().toString().trim());
                        // Copies the existing vet's ID onto the new object. Without an existing
                        // vet, the ID is left unset.
                        if (VetInfoActivity.this.vet != null) {
                            vet.setVetId(VetInfoActivity.this.vet.getVetId());
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        // The callback receives an error message, or null on success. The progress
                        // bar is hidden in both cases.
                        DataManager.getInstance().saveVet(vet, error -> {
                            progressBar.setVisibility(View.GONE);
                            if (error == null) {
                                Pet pet = DataManager.getInstance().getSelectedPet();
                                String partnerID = partnerIDEditText.getText().toString().trim();

                                SharedPreferences vetIDsPrefs = PPApplication.getContext().getSharedPreferences("VET_PARTNER_IDS", MODE_PRIVATE);
                                SharedPreferences.Editor vetIdEditor = vetIDsPrefs.edit();

                                // Written only after a successful save, so a failed save leaves
                                // the stored partner ID unchanged. An empty field stores an empty
                                // string; apply() writes in the background.
                                vetIdEditor.putString(String.valueOf(pet.getPetID()), partnerID);
                                vetIdEditor.apply();

                                finishUpdatingVet();
                            } else {
                                // On failure the user stays on this screen with the fields intact
                                // and can retry.
                                Toast.makeText(VetInfoActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Read-only accounts skip the network save and the partner ID write
                        // entirely.
                        finishUpdatingVet();
                    }
                }

            }
        });
        // Back closes the screen without saving anything.
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
    }

    /**
     * Checks run in order and stop at the first failure. For example, an empty name together with
     * a bad email shows only the missing-name message.
     */
    private boolean canSaveAndProceed() {

        if (nameEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, LocaleManager.getString(R.string.vet_info_missing_name), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (clinicEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, LocaleManager.getString(R.string.vet_info_missing_clinic), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) {
            Toast.makeText(this, LocaleManager.getString(R.string.login_invalid_email), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Outside settings, this screen is not finished, so pressing back from collar configuration
     * returns here.
     */
    private void finishUpdatingVet() {
        if (isFromSettings) {
            finish();
        } else {
            Intent intent = new Intent(this, CollarConfigurationActivity.class);
            intent.putExtra("IS_SIGNING_UP", getIntent().getBooleanExtra("IS_SIGNING_UP", false));
            startActivity(intent);
        }
    }

    /**
     * Gray text marks the fields as read-only alongside disabling them.
     */
    private void disableFields() {
        nameEditText.setEnabled(false);
        clinicEditText.setEnabled(false);
        emailEditText.setEnabled(false);
        titleEditText.setEnabled(false);
        phoneNumberEditText.setEnabled(false);
        faxEditText.setEnabled(false);
        partnerIDEditText.setEnabled(false);

        nameEditText.setTextColor(Color.GRAY);
        clinicEditText.setTextColor(Color.GRAY);
        emailEditText.setTextColor(Color.GRAY);
        titleEditText.setTextColor(Color.GRAY);
        phoneNumberEditText.setTextColor(Color.GRAY);
        faxEditText.setTextColor(Color.GRAY);
        partnerIDEditText.setTextColor(Color.GRAY);
    }

}
