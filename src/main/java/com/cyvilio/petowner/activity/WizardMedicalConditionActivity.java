/*
 * Collects the last pet-wizard step (healthy or sick, medical condition, medications and diet) and
 * saves the pet through DataManager. The mode comes from saved state or the intent as an ordinal.
 * In Edit mode the fields are prefilled from DataManager's selected pet and the button reads done.
 * The other wizard values arrive as intent extras: name, breed, type, sex, birth date, weight,
 * chip ID and image. They are merged with this screen's fields when saving. A successful Create
 * save moves on to VetInfoActivity, while Edit returns RESULT_OK and finishes; outpatient accounts
 * get read-only fields, and their Edit saves are skipped.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.enums.PetWizardMode;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.onSafeClickListener;
import com.cyvilio.petowner.util.ActivityUtils;

public class WizardMedicalConditionActivity extends BaseActivity {
    private View backButton;
    private TextView nextButton;
    private EditText medicalConditionEditText;
    private EditText medicationsEditText;
    private EditText dietEditText;
    private RadioGroup healthySickRadio;
    /**
     * Stored as the enum ordinal in saved state and read from the intent the same way, so the
     * order of PetWizardMode constants is part of that format.
     */
    private PetWizardMode petWizardMode;
    private View progressBar;
    /**
     * Set by the next-button handler to either healthy or sick just before savePetAndProceed reads
     * it.
     */
    private String healthCondition;
    /**
     * Recomputed in each onResume from the account type; false for outpatient accounts, which
     * disables the inputs and skips the save in Edit mode.
     */
    private boolean canEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup is skipped if the activity is already finishing after super.onCreate, so no views
        // are bound or listeners attached for a closing screen.
        if (!isFinishing()) {
            setContentView(R.layout.activity_wizard_medical_condition);
            ActivityUtils.makeActivityStatusBarTransparent(this);

            // Saved state wins over the intent so a recreated screen keeps its mode; a missing
            // intent extra defaults to ordinal 0, the first declared PetWizardMode constant.
            if (savedInstanceState != null) {
                petWizardMode = PetWizardMode.values()[savedInstanceState.getInt("PET_WIZARD_MODE")];
            } else if (getIntent() != null) {
                petWizardMode = PetWizardMode.values()[getIntent().getIntExtra("PET_WIZARD_MODE", 0)];
            }

            // Views must be bound before the Edit branch fills them and before listeners are
            // attached.
            init();

            if (petWizardMode == PetWizardMode.Edit) {
                nextButton.setText(getString(R.string.done));
                fillFields();
            } else {
                nextButton.setText(getString(R.string.next));
            }

            setListeners();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isFinishing()) {
            // Checked on every resume rather than once. The fields are only ever disabled here,
            // never re-enabled, so once greyed out they stay that way for this instance.
            canEdit = DataManager.getInstance().getUser().getAccountType() != User.UserAccountType.outpatient;
            if (!canEdit) {
                disableFields();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // onCreate and onRestoreInstanceState index PetWizardMode.values() with this ordinal.
        savedInstanceState.putInt("PET_WIZARD_MODE", petWizardMode.ordinal());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        petWizardMode = PetWizardMode.values()[savedInstanceState.getInt("PET_WIZARD_MODE")];
    }

    private void init() {
        backButton = findViewById(R.id.backButton);
        nextButton = (TextView)findViewById(R.id.nextButton);
        medicalConditionEditText = (EditText)findViewById(R.id.medicalConditionEditText);
        medicationsEditText = (EditText)findViewById(R.id.medicationsEditText);
        dietEditText = (EditText)findViewById(R.id.dietEditText);
        healthySickRadio = (RadioGroup)findViewById(R.id.health_condition_radio_group);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * A healthCondition equal to exactly healthy checks the healthy button and any other value
     * checks sick; equals is called on the stored value, so the selected pet is expected to have a
     * non-null health condition.
     */
    private void fillFields() {
        Pet pet = DataManager.getInstance().getSelectedPet();

        if (pet.getHealthCondition().equals("healthy")) {
            healthySickRadio.check(R.id.healthyRadioButton);
        } else {
            healthySickRadio.check(R.id.sickRadioButton);
        }
        medicalConditionEditText.setText(pet.getMedicalCondition());
        medicationsEditText.setText(pet.getMedications());
        dietEditText.setText(pet.getDiet());
    }

    private void setListeners() {
        // Back closes this step without saving anything.
        backButton.setOnClickListener((view) -> finish());

        nextButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ActivityUtils.hideKeyboard(WizardMedicalConditionActivity.this);
                // A health choice is always required; sick also needs a non-blank medical
                // condition, while healthy proceeds with whatever the text fields hold.
                int checkedRadioButton = healthySickRadio.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is checked, which leads to the
                // missing-health-condition toast.
                if (checkedRadioButton != -1) {
                    switch (checkedRadioButton) {
                        case R.id.healthyRadioButton:
                            healthCondition = "healthy";
                            savePetAndProceed();
                            break;

                        case R.id.sickRadioButton:
                            healthCondition = "sick";
                            // Whitespace-only text counts as empty: three spaces trim to an empty
                            // string, so the field is cleared and a toast asks for the condition
                            // instead of saving.
                            if (medicalConditionEditText.getText().toString().trim().isEmpty()) {
                                medicalConditionEditText.setText("");
                                ActivityUtils.makeSafeToastLong(WizardMedicalConditionActivity.this, R.string.wizard_med_condition_missing_med_condition);
                            } else {
                                savePetAndProceed();
                            }
                            break;
                    }
                } else {
                    ActivityUtils.makeSafeToastLong(WizardMedicalConditionActivity.this, R.string.wizard_med_condition_missing_health_condition);
                }
            }
        });
    }

    /**
     * Builds the pet from the intent extras plus this screen's trimmed fields and saves it with
     * DataManager.updatePet, showing the progress bar until the callback. The IMAGE extra decides
     * the image step. If it is absent, no image call is made; if it is empty, the image is removed
     * in Edit mode and skipped in Create mode. Any other string is uploaded after the pet is
     * saved.
     */
    private void savePetAndProceed() {
        String image = null;
        if (getIntent().hasExtra("IMAGE")) {
            image = getIntent().getStringExtra("IMAGE");
        }

        switch (petWizardMode) {
            case Create:
                // A missing dob extra becomes 0 and missing string extras become null.
                final Pet pet = new Pet(
                        getIntent().getStringExtra("name"),
                        getIntent().getStringExtra("breed"),
                        getIntent().getStringExtra("pettype"),
                        getIntent().getStringExtra("sex"),
                        getIntent().getLongExtra("dob", 0),
                        getIntent().getStringExtra("Weight"),
                        getIntent().getStringExtra("Microchip/ID"),
                        healthCondition,
                        medicalConditionEditText.getText().toString().trim(),
                        medicationsEditText.getText().toString().trim(),
                        dietEditText.getText().toString().trim()
                );

                final String newPetImage = image;
                progressBar.setVisibility(View.VISIBLE);
                // Creation also goes through updatePet; the image step and navigation run only
                // when the callback reports no error, otherwise the error is toasted and the user
                // stays here.
                DataManager.getInstance().updatePet(pet, error -> {
                    progressBar.setVisibility(View.GONE);
                    if (error == null) {
                        if (newPetImage != null && !newPetImage.equals("")) {
                            // Uploads against DataManager's selected pet, not the local pet
                            // object; VetInfoActivity still starts when the upload fails, after
                            // its error toast.
                            DataManager.getInstance().uploadPetImage(DataManager.getInstance().getSelectedPet(), newPetImage, imageError -> {
                                if (imageError != null) {
                                    Toast.makeText(this, imageError, Toast.LENGTH_LONG).show();
                                }
                                Intent intent = new Intent(this, VetInfoActivity.class);
                                // Passes the sign-up flag on, false when this screen did not
                                // receive it.
                                intent.putExtra("IS_SIGNING_UP", getIntent().getBooleanExtra("IS_SIGNING_UP", false));
                                startActivity(intent);
                            });
                        } else {
                            Intent intent = new Intent(this, VetInfoActivity.class);
                            intent.putExtra("IS_SIGNING_UP", getIntent().getBooleanExtra("IS_SIGNING_UP", false));
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    }
                });
                break;

            case Edit:
                // Starts from a Pet built from the selected pet, then overwrites each wizard
                // field, so values Pet holds beyond these setters come from the selected pet.
                final Pet editedPet = new Pet(DataManager.getInstance().getSelectedPet());
                editedPet.setName(getIntent().getStringExtra("name"));
                editedPet.setBreed(getIntent().getStringExtra("breed"));
                editedPet.setType(getIntent().getStringExtra("pettype"));
                editedPet.setDateOfBirth(getIntent().getLongExtra("dob", 0));
                editedPet.setSex(getIntent().getStringExtra("sex"));
                editedPet.setLbsWeight(getIntent().getStringExtra("Weight"));
                editedPet.setHealthCondition(healthCondition);
                editedPet.setMedicalCondition(medicalConditionEditText.getText().toString().trim());
                editedPet.setMedications(medicationsEditText.getText().toString().trim());
                editedPet.setDiet(dietEditText.getText().toString().trim());
                editedPet.setMicrochipID(getIntent().getStringExtra("Microchip/ID"));

                final String editedPetImage = image;
                // Outpatient accounts skip the save and image calls and still return RESULT_OK.
                if (canEdit) {
                    progressBar.setVisibility(View.VISIBLE);
                    DataManager.getInstance().updatePet(editedPet, error -> {
                        progressBar.setVisibility(View.GONE);
                        if (error == null) {
                            // A null image extra leaves the image alone, an empty string removes
                            // the current image, and anything else is uploaded; in every image
                            // case the screen still closes, with a toast if the image call failed.
                            if (editedPetImage != null) {
                                Pet selectedPet = DataManager.getInstance().getSelectedPet();
                                if (editedPetImage.equals("")) {
                                    DataManager.getInstance().removePetImage(selectedPet, imageError -> {
                                        if (imageError != null) {
                                            Toast.makeText(this, imageError, Toast.LENGTH_LONG).show();
                                        }
                                        finishAndGoBackToSettings();
                                    });
                                } else {
                                    DataManager.getInstance().uploadPetImage(selectedPet, editedPetImage, imageError -> {
                                        if (imageError != null) {
                                            Toast.makeText(this, imageError, Toast.LENGTH_LONG).show();
                                        }
                                        finishAndGoBackToSettings();
                                    });
                                }
                            } else {
                                finishAndGoBackToSettings();
                            }
                        } else {
                            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    finishAndGoBackToSettings();
                }

                break;

            default:
                // Any other mode does nothing and the user stays on this screen.
                break;
        }
    }

    /**
     * Returns RESULT_OK with an empty intent to the screen that started this one for a result,
     * then closes.
     */
    public void finishAndGoBackToSettings(){
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Only the inputs are disabled and greyed; the next button stays active so the user can still
     * move on.
     */
    private void disableFields() {
        healthySickRadio.setEnabled(false);
        medicalConditionEditText.setEnabled(false);
        medicationsEditText.setEnabled(false);
        dietEditText.setEnabled(false);
        // Each radio button is disabled on its own because disabling the RadioGroup does not
        // disable its child views.
        findViewById(R.id.healthyRadioButton).setEnabled(false);
        findViewById(R.id.sickRadioButton).setEnabled(false);

        medicalConditionEditText.setTextColor(Color.GRAY);
        medicationsEditText.setTextColor(Color.GRAY);
        dietEditText.setTextColor(Color.GRAY);

        ((RadioButton)findViewById(R.id.healthyRadioButton)).setTextColor(Color.GRAY);
        ((RadioButton)findViewById(R.id.sickRadioButton)).setTextColor(Color.GRAY);
    }
}
