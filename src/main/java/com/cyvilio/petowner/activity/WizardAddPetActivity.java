/*
 * This activity is the first step of a pet wizard. It collects a pet's name, type, breed, sex,
 * birth date, weight, microchip ID and photo, either for a new pet (Create) or for the pet
 * currently selected in DataManager (Edit), and passes them as intent extras to
 * WizardMedicalConditionActivity. onCreate runs init, setListeners and updateMode in that order,
 * and updateMode fills the views that init looked up. Picker sheets report their choices back
 * through EventBus messages, which are received only between onStart and onStop. avatarImagePath
 * and the two index fields are shared by the listeners, the event handler and the save/restore
 * pair.
 */
package com.cyvilio.petowner.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.enums.PetWizardMode;
import com.cyvilio.petowner.fragment.PetTypePickerFragment;
import com.cyvilio.petowner.fragment.sheets.BreedPickerFragment;
import com.cyvilio.petowner.fragment.sheets.CameraGalleryBottomSheetFragment;
import com.cyvilio.petowner.fragment.sheets.GenderPickerFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.StaticDataManager;
import com.cyvilio.petowner.onSafeClickListener;
import com.cyvilio.petowner.tools.InputFilterMinMax;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.Utilities;

import java.io.File;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WizardAddPetActivity extends BaseActivity {
    /**
     * Decoded from an enum ordinal, taken from the saved state or from the "PET_WIZARD_MODE" extra
     * (defaulting to ordinal 0); it switches the whole screen between Edit and Create behaviour.
     */
    private PetWizardMode petWizardMode;
    /**
     * Set only in Edit mode and null in Create mode, so every access to it sits on an Edit-only
     * path.
     */
    private Pet selectedPet;
    private TextView petTypeButton, breedsButton, sexButton, dateButton, nextButton, titleTextView;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Defaults to the moment the activity object is built. It is the single source for both the
     * date button text and the "dob" extra.
     */
    private long birthDateLong = calendar.getTimeInMillis();
    private boolean isWeightInLbs;
    private EditText nameEditText, weightEditText, microchipID;
    private ImageView avatarImage;
    /**
     * Has three states: null means no photo was picked or removed this session, an empty string
     * means the photo was removed, and any other value is a local file path.
     */
    private String avatarImagePath;
    private View backButton, avatarButton, removePetButton;
    private LinearLayout addAPhotoLayout;
    /**
     * Positions in the localized type and gender arrays, also used for the server-value lookups in
     * LocaleManager; a type index of 0 makes the breed picker open the first list.
     */
    private Integer indexOfType = 0, indexOfGender = 0;
    /**
     * Both lists are loaded when the activity object is built; the breed picker stays closed
     * unless both are non-empty.
     */
    private List<String> dogBreedsArray = StaticDataManager.getBreedsArray(true);
    private List<String> catBreedsArray = StaticDataManager.getBreedsArray(false);


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData messageEvent) {
        // Dispatches on the message string and casts data to the type each message carries; a
        // payload of another type would throw ClassCastException. Unknown messages are ignored.
        switch (messageEvent.message) {

            case "GENDER_PICKED":
                updateByIndexOfGender((Integer) messageEvent.data);
                break;

            case "PET_TYPE_PICKED":
                updateByIndexOfType((Integer) messageEvent.data);
                break;

            case "BREED_PICKED":
                // The chosen breed lives only in this button's text, which validation, saving and
                // the next step all read.
                breedsButton.setText((String) messageEvent.data);
                break;

            case "FROM_CAMERA_PRESSED":
                selectPicture(true);
                break;

            case "FROM_GALLERY_PRESSED":
                selectPicture(false);
                break;

            case "REMOVE_IMAGE_PRESSED":
                removeAvatar();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // After the user answers a camera or gallery permission prompt, a grant retries the
        // matching picture selection; a denial or empty results do nothing.
        switch (requestCode) {
            case ActivityUtils.CAMERA_PERMISSION_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectPicture(true);
                }

                break;
            }

            case ActivityUtils.GALLERY_PERMISSION_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectPicture(false);
                }

                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This handles every request code. RESULT_OK with a data URI shows the picked photo, while
        // RESULT_OK without one finishes this screen, and that includes the result of request 1
        // started by the Next button.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                updateAvatarImageWithURI(uri);
            } else {
                finish();
            }

        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            // Only ImagePicker errors produce a toast; cancellations and other codes are ignored.
            Toast.makeText(this, ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the superclass call has already started finishing the activity, no layout or
        // listeners are set up.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_wizard_add_pet);
        ActivityUtils.makeActivityStatusBarTransparent(this);

        // Saved state takes precedence over the intent. Only the mode and the two indices come
        // back here; breed, birth date and image come back later in onRestoreInstanceState.
        if (savedInstanceState != null) {
            petWizardMode = PetWizardMode.values()[savedInstanceState.getInt("PET_WIZARD_MODE")];
            indexOfGender = savedInstanceState.getInt("genderIndex");
            indexOfType = savedInstanceState.getInt("petTypeIndex");
        } else if (getIntent() != null) {
            petWizardMode = PetWizardMode.values()[getIntent().getIntExtra("PET_WIZARD_MODE", 0)];
        }

        // selectedPet must be set before init, because makeWeightSettings reads its weight in Edit
        // mode.
        if (petWizardMode == PetWizardMode.Edit) {
            selectedPet = DataManager.getInstance().getSelectedPet();
        }

        init();
        setListeners();
        updateMode();

        // Outpatient accounts get a read-only form.
        if (DataManager.getInstance().getUser().getAccountType() == User.UserAccountType.outpatient) {
            disableFields();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop means picker events are delivered only
        // while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The breed is saved from the button text because no field holds it. A null
        // avatarImagePath is stored as null, which onRestoreInstanceState treats as "leave the
        // photo as it is".
        savedInstanceState.putInt("PET_WIZARD_MODE", petWizardMode.ordinal());
        savedInstanceState.putString("breed", breedsButton.getText().toString());
        savedInstanceState.putInt("genderIndex", indexOfGender);
        savedInstanceState.putInt("petTypeIndex", indexOfType);
        savedInstanceState.putLong("dob", birthDateLong);
        savedInstanceState.putString("IMAGE", avatarImagePath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so the saved breed, sex and birth date replace those updateMode()
        // took from selectedPet in Edit mode.
        petWizardMode = PetWizardMode.values()[savedInstanceState.getInt("PET_WIZARD_MODE")];
        breedsButton.setText(savedInstanceState.getString("breed"));
        // This also rewrites the sex label, since the label comes from the index.
        updateByIndexOfGender(savedInstanceState.getInt("genderIndex"));
        birthDateLong = savedInstanceState.getLong("dob");
        updateDateOfBirthSection();
        // A picked photo is shown again; a removed one stays removed.
        avatarImagePath = savedInstanceState.getString("IMAGE");
        if (avatarImagePath != null && !avatarImagePath.isEmpty()) {
            updateAvatarImageWithURI(Uri.fromFile(new File(avatarImagePath)));
        } else if (avatarImagePath != null) {
            // Clearing the Glide target cancels any remote photo load started by updateMode, which
            // could otherwise fill the view after removeAvatar has emptied it.
            Glide.with(this).clear(avatarImage);
            removeAvatar();
        }
    }

    private void init() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        avatarImage = (ImageView) findViewById(R.id.avatarImage);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        weightEditText = (EditText) findViewById(R.id.weightEditText);
        microchipID = (EditText) findViewById(R.id.microchipEditText);
        sexButton = (TextView) findViewById(R.id.sexButton);
        petTypeButton = (TextView) findViewById(R.id.petTypeButton);
        dateButton = (TextView) findViewById(R.id.dateButton);
        breedsButton = (TextView) findViewById(R.id.breedsButton);
        nextButton = (TextView) findViewById(R.id.nextButton);
        avatarButton = findViewById(R.id.avatarButton);
        addAPhotoLayout = (LinearLayout) findViewById(R.id.addAPhotoLayout);
        removePetButton = findViewById(R.id.removePetButton);
        backButton = findViewById(R.id.backButton);
        // This must run before makeWeightSettings, which chooses the input type and conversion
        // from this flag.
        isWeightInLbs = LocaleManager.getLocalizedWeightUnit().toLowerCase().equals("lbs");

        makeWeightSettings();
    }

    /**
     * Sets up the weight field. In Edit mode it is pre-filled, and the title becomes, for example,
     * "Weight (kg)". Pound users may type whole numbers only; other users may type decimals using
     * either "." or ",". The last step adds a min/max filter running from 1 to the locale's
     * maximum weight.
     */
    private void makeWeightSettings() {
        if (petWizardMode == PetWizardMode.Edit) {
            setWeightInput();
        }
        String weight = String.format("%s (%s)", LocaleManager.getString(R.string.wizard_add_pet_weight), LocaleManager.getLocalizedWeightUnit().toLowerCase());
        TextView textView = (TextView) findViewById(R.id.weightTitle);
        textView.setText(weight);

        if (isWeightInLbs) {
            weightEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            weightEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            // A comma is accepted here because the Next button and the pre-fill logic treat "," as
            // a decimal point.
            weightEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        }
        weightEditText.setFilters(new InputFilter[]{new InputFilterMinMax(1, LocaleManager.getMaxLocalizedWeight().intValue(), 6)});
    }

    private void updateMode() {
        switch (petWizardMode) {

            case Edit:
                // The indices are derived from the stored server names, so pressing Next unchanged
                // sends back the same type and sex.
                indexOfType = LocaleManager.getPetTypeIndexByName(selectedPet.getType());
                indexOfGender = LocaleManager.getPetGenderIndexByName(selectedPet.getSex());
                TextView tv = (TextView) findViewById(R.id.petTypeTitle);
                tv.setTextColor(Color.LTGRAY);
                titleTextView.setText(R.string.pet_info);
                removePetButton.setVisibility(View.VISIBLE);
                petTypeButton.setText(selectedPet.getLocalizedType());
                // In Edit mode the pet type is fixed: the button is greyed out and no longer
                // responds to clicks.
                petTypeButton.setClickable(false);
                petTypeButton.setTextColor(Color.LTGRAY);
                breedsButton.setText(selectedPet.getBreed());
                nameEditText.setText(selectedPet.getName());
                sexButton.setText(selectedPet.getLocalizedSex());
                birthDateLong = selectedPet.getDateOfBirth();
                microchipID.setText(selectedPet.getMicrochipID());

                // A stored remote photo is shown circle-cropped and hides the "add a photo"
                // placeholder.
                if (selectedPet.getPetPhoto().getRemotePath() != null) {
                    Glide.with(this).load(selectedPet.getPetPhoto().getRemotePath()).apply(RequestOptions.circleCropTransform()).into((ImageView) findViewById(R.id.avatarImage));
                    addAPhotoLayout.setVisibility(View.INVISIBLE);
                }

                break;
            case Create:
                // In Create mode the labels come from the current indices, either 0 or the values
                // restored in onCreate.
                sexButton.setText(getResources().getStringArray(R.array.gender_localized)[indexOfGender]);
                petTypeButton.setText(getResources().getStringArray(R.array.pet_types_localized)[indexOfType]);
                titleTextView.setText(R.string.add_new_pet);
                avatarButton.setVisibility(View.VISIBLE);
                removePetButton.setVisibility(View.GONE);
                break;
        }

        // Shows the creation time in Create mode or the pet's stored date in Edit mode.
        updateDateOfBirthSection();
    }

    private void setListeners() {
        // The remove option appears only when there is a photo to remove. With a null path that
        // means an Edit pet with a remote photo; with a non-empty path it means a freshly picked
        // photo. After a removal (an empty path) the option is not offered.
        avatarButton.setOnClickListener(view -> {
            CameraGalleryBottomSheetFragment bottomSheetFragment = new CameraGalleryBottomSheetFragment();

            if (avatarImagePath == null) {
                if (petWizardMode == PetWizardMode.Edit) {
                    selectedPet = DataManager.getInstance().getSelectedPet();
                    if (selectedPet.getPetPhoto().getRemotePath() != null) {
                        bottomSheetFragment.showRemove();
                    }
                }
            } else if (!avatarImagePath.equals("")) {
                bottomSheetFragment.showRemove();
            }

            bottomSheetFragment.show(getSupportFragmentManager(), "");
        });

        // The pet is deleted only after the user confirms; cancelling does nothing.
        removePetButton.setOnClickListener(view -> ActivityUtils.showYesNoDialog(this,
                getString(R.string.remove),
                getString(R.string.edit_pet_delete_pet_confirmation_body),
                getString(R.string.cancel),
                getString(R.string.remove),
                (dialog, which) -> removePet()));

        breedsButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (dogBreedsArray.isEmpty() || catBreedsArray.isEmpty()) {
                    return;
                }

                BreedPickerFragment dialogFragment;
                // Type index 0 shows the dog list and any other index shows the cat list.
                if (indexOfType == 0) {
                    dialogFragment = new BreedPickerFragment(dogBreedsArray);
                } else {
                    dialogFragment = new BreedPickerFragment(catBreedsArray);
                }

                dialogFragment.show(getSupportFragmentManager(), "");
            }
        });

        sexButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                GenderPickerFragment bottomSheetFragment = new GenderPickerFragment();
                bottomSheetFragment.show(getSupportFragmentManager(), "");
            }
        });

        petTypeButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                PetTypePickerFragment bottomSheetFragment = new PetTypePickerFragment();
                bottomSheetFragment.show(getSupportFragmentManager(), "");
            }
        });

        backButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });

        nextButton.setOnClickListener(new onSafeClickListener() {
            public void onSafeClick(View v) {
                // Checks name, then breed, then weight, and only the first missing one triggers a
                // toast. The keyboard is hidden whether or not validation passes.
                if (nameEditText.getText().toString().isEmpty()) {
                    ActivityUtils.makeSafeToastLong(WizardAddPetActivity.this, R.string.wizard_add_pet_missing_name);
                } else if (breedsButton.getText().toString().isEmpty()) {
                    ActivityUtils.makeSafeToastLong(WizardAddPetActivity.this, R.string.wizard_add_pet_missing_breed);
                } else if (weightEditText.getText().toString().isEmpty()) {
                    ActivityUtils.makeSafeToastLong(WizardAddPetActivity.this, R.string.wizard_add_pet_missing_weight);
                } else {
                    Intent intent = new Intent(WizardAddPetActivity.this, WizardMedicalConditionActivity.class);
                    // Passes the sign-up flag through unchanged, defaulting to false.
                    intent.putExtra("IS_SIGNING_UP", getIntent().getBooleanExtra("IS_SIGNING_UP", false));
                    intent.putExtra("PET_WIZARD_MODE", petWizardMode.ordinal());
                    intent.putExtra("name", nameEditText.getText().toString());
                    intent.putExtra("breed", breedsButton.getText().toString());
                    // Type and sex are sent as server values rather than the localized button
                    // text.
                    intent.putExtra("pettype", LocaleManager.getServerPetTypeByIndex(indexOfType));
                    intent.putExtra("sex", LocaleManager.getServerPetGenderByIndex(indexOfGender));
                    intent.putExtra("dob", birthDateLong);
                    intent.putExtra("Microchip/ID", microchipID.getText().toString());

                    // Weight is sent in pounds. A pound value is sent as typed with "," turned
                    // into "."; a kilogram entry such as "12,5" becomes 12.5, is converted with
                    // kgsToLbs, and is sent as text.
                    if (isWeightInLbs) {
                        intent.putExtra("Weight", weightEditText.getText().toString().replace(",", "."));
                    } else {
                        Double weightInLbs = Utilities.kgsToLbs(Double.parseDouble(weightEditText.getText().toString().replace(",", ".")));
                        intent.putExtra("Weight", String.valueOf(weightInLbs));
                    }

                    // No IMAGE extra is added while the path is null; after a removal the empty
                    // string is still sent.
                    if (avatarImagePath != null) {
                        intent.putExtra("IMAGE", avatarImagePath);
                    }

                    // When this request returns RESULT_OK with no data URI, onActivityResult
                    // finishes this screen.
                    startActivityForResult(intent, 1);

                }

                ActivityUtils.hideKeyboard(WizardAddPetActivity.this);
            }
        });

        dateButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A fresh Calendar seeded from birthDateLong. Only year, month and day are
                // changed, so the time of day from the previous value is kept.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(birthDateLong);

                ActivityUtils.hideKeyboard(WizardAddPetActivity.this);

                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        birthDateLong = calendar.getTimeInMillis();
                        updateDateOfBirthSection();
                    }
                };

                DatePickerDialog datePickerDialog = new DatePickerDialog(WizardAddPetActivity.this, dateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                );
                // Future dates cannot be picked as a birth date.
                datePickerDialog.getDatePicker().setMaxDate(DateUtils.now());
                datePickerDialog.show();
            }
        });

        microchipID.setOnEditorActionListener((v, actionId, event) -> {
            // Pressing Done on the microchip field, the last input, acts like tapping Next.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                nextButton.performClick();
                return true;
            }
            return false;
        });
    }

    private void setWeightInput() {
        // The pet's stored weight is a pound string. Kilogram users see it converted and rounded
        // to one decimal; pound users see it cut to a whole number, so "22.9" shows as 22.
        double weightInLbs = Double.parseDouble(selectedPet.getLbsWeight());
        String textWeight;

        if (!isWeightInLbs) {
            textWeight = String.valueOf(Utilities.roundValueAfterDecimal(Utilities.lbsToKgs(weightInLbs), 1));
        } else {
            textWeight = String.valueOf((int) weightInLbs);
        }

        // Show at most 6 characters.
        if (textWeight.length() > 6) {
            textWeight = textWeight.substring(0, 6);
        }

        weightEditText.setText(textWeight);
    }

    private void updateDateOfBirthSection() {
        DateFormat dateFormat =
                DateUtils.getLocalizedSimpleDateFormat("MMMM dd, yyyy");
        // Uses a full month name, a two-digit day and a four-digit year, localized by DateUtils.
        String displayDate = dateFormat.format(birthDateLong);

        dateButton.setText(displayDate);
    }

    private void removePet() {
        // Always deletes DataManager's current selection. A null errorCode means success: the app
        // then goes to MainActivity if the user still has pets, otherwise to
        // SignUpTutorialActivity. Any other value is shown as a toast.
        DataManager.getInstance().removePet(DataManager.getInstance().getSelectedPet(), errorCode -> {
            if (errorCode == null) {
                Intent intent = DataManager.getInstance().getUser().getPets().size() > 0 ? new Intent(WizardAddPetActivity.this, MainActivity.class) :
                        new Intent(WizardAddPetActivity.this, SignUpTutorialActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(WizardAddPetActivity.this, errorCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void selectPicture(boolean openCamera) {
        // Permission denials come back through onRequestPermissionsResult and picked images
        // through onActivityResult.
        ActivityUtils.selectPicture(this, openCamera);
    }

    private void updateAvatarImageWithURI(Uri uri) {

        try {
            Glide.with(this).load(uri).apply(RequestOptions.circleCropTransform()).into(avatarImage);
            // Turns a file: URI into an absolute local path for saving and for the next step. On a
            // URISyntaxException the path and placeholder stay unchanged even though Glide may
            // already be loading the image.
            avatarImagePath = new File(new java.net.URI(uri.toString())).getAbsolutePath();
            addAPhotoLayout.setVisibility(View.INVISIBLE);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void removeAvatar() {
        // The empty string marks an explicit removal, which is different from null.
        avatarImagePath = "";
        avatarImage.setImageDrawable(null);
        addAPhotoLayout.setVisibility(View.VISIBLE);
    }

    private void disableFields() {
        nameEditText.setEnabled(false);
        breedsButton.setEnabled(false);
        petTypeButton.setEnabled(false);
        sexButton.setEnabled(false);
        dateButton.setEnabled(false);
        weightEditText.setEnabled(false);
        microchipID.setEnabled(false);
        // Disabling the avatar button also prevents photo changes and removal through the sheet.
        avatarButton.setEnabled(false);

        // Gray is multiplied into the camera icon so it matches the disabled look.
        int color = Color.GRAY;
        ((ImageView) findViewById(R.id.cameraIcon)).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        ((TextView) findViewById(R.id.addPhotoText)).setTextColor(color);
        // Outpatient users cannot delete pets.
        removePetButton.setVisibility(View.GONE);

        color = Color.LTGRAY;
        nameEditText.setTextColor(color);
        breedsButton.setTextColor(color);
        petTypeButton.setTextColor(color);
        sexButton.setTextColor(color);
        dateButton.setTextColor(color);
        weightEditText.setTextColor(color);
        microchipID.setTextColor(color);
    }

    private void updateByIndexOfType(int index) {
        indexOfType = index;
        petTypeButton.setText(getResources().getStringArray(R.array.pet_types_localized)[indexOfType]);

        // Breeds depend on the pet type, so a type change clears any breed chosen from the old
        // list.
        if (!breedsButton.getText().toString().equals("")) {
            breedsButton.setText("");
        }
    }

    private void updateByIndexOfGender(int index) {
        indexOfGender = index;
        // The label is looked up in the same localized array that updateMode uses in Create mode.
        sexButton.setText(getResources().getStringArray(R.array.gender_localized)[indexOfGender]);
    }
}
