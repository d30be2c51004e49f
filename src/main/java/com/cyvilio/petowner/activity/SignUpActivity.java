/*
 * Collects sign-up details, validates them, registers the user and then logs in before opening the
 * tutorial screen. init wires the views, fetches the country list asynchronously (one extra
 * default entry plus the fetched ones, sorted by name, with the first selected) and installs a
 * phone watcher. The watcher keeps a leading plus, picks the country from the dialling prefix and
 * reformats parsable numbers into international form. The current country and the parsed phone
 * number are shared state: the watcher, the country callback and COUNTRY_CHANGED events all update
 * them through updateCountryCell, and canSignUp reads them before the sign-up chain runs.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Country;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.fragment.sheets.CountryPickerFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.network.Urls;
import com.cyvilio.petowner.onSafeClickListener;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignUpActivity extends AppCompatActivity {

    private View backButton;
    private ImageView triangle;
    private ScrollView infoScrollView;
    private View additionalInfoLayout;
    private View additionalInfoButton;

    private Button signUpButton;
    private EditText fullName;
    private EditText email;
    private EditText password;
    private EditText confirmPassword;
    private EditText phoneNumberTextView;
    private EditText street;
    private EditText city;
    private EditText region;
    private EditText zipcode;

    /**
     * Last successfully parsed number. It is null after a failed parse or a picker country change,
     * and is re-checked with isValidNumber before it is sent.
     */
    private Phonenumber.PhoneNumber phoneNumber;
    private PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private ImageView countryFlagImage;
    private TextView countryFlagTextView;
    private ProgressBar countryFlagProgressBar;
    private String countryFlagImageUrl;
    private String phonePrefix;
    private Country country;
    /**
     * Backs both the picker and the prefix lookups. It may be restored from saved state, but init
     * clears it and refills it from the fetch.
     */
    private List<Country> countries = new ArrayList<>();

    private View progressBar;

    private Animation rotationRight;
    private Animation rotationLeft;
    private Animation fadeIn;
    private Animation fadeOut;

    /**
     * Tracks whether the additional address section is expanded. Only the toggle button flips it.
     */
    private boolean isAdditionalVisible = false;

    /**
     * Three-digit codes after +1 that getCountryByNumber maps to the CA entry. Any other +1 code
     * maps to the US entry.
     */
    private String[] canadaCodes = new String[]{"204", "226", "236", "249", "250", "289", "306", "343", "365", "403", "416", "418"};

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData broadcastData) {
        // Only COUNTRY_CHANGED is handled. Its payload becomes the current country, and the phone
        // field is reset to that country's prefix.
        switch (broadcastData.message) {
            case "COUNTRY_CHANGED":
                this.country = (Country) broadcastData.data;
                updateCountryCell(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips the layout and all setup when the activity is already finishing.
        if (!isFinishing()) {
            setContentView(R.layout.activity_sign_up);
            ActivityUtils.makeActivityStatusBarTransparent(this);

            if (savedInstanceState != null) {
                if (savedInstanceState.getParcelableArray("countries") != null)
                    countries = savedInstanceState.getParcelableArrayList("countries");
            }

            init();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so events are only delivered while the screen is
        // visible. The pairing also keeps each register matched by one unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void setOnClickListeners() {
        backButton.setOnClickListener(view -> finish());

        additionalInfoButton.setOnClickListener(v -> {
            ActivityUtils.hideKeyboard(this);

            // Clickability is restored only inside the posted runnable, which blocks rapid repeat
            // taps while the animations start.
            additionalInfoButton.setClickable(false);
            if (isAdditionalVisible) {
                triangle.startAnimation(rotationLeft);
                // The fade-out starts on a later UI pass. Its listener then scrolls back to the
                // top and hides the section.
                infoScrollView.post(() -> {
                    additionalInfoLayout.startAnimation(fadeOut);
                    additionalInfoButton.setClickable(true);
                });
                isAdditionalVisible = false;
            } else {
                // The section must be visible before it fades in, and before the posted scroll
                // measures the bottom.
                additionalInfoLayout.setVisibility(View.VISIBLE);
                triangle.startAnimation(rotationRight);
                additionalInfoLayout.startAnimation(fadeIn);
                // Posting lets layout include the newly visible section before scrolling to the
                // bottom.
                infoScrollView.post(() -> {
                    infoScrollView.smoothScrollTo(0, infoScrollView.getBottom());
                    additionalInfoButton.setClickable(true);
                });
                isAdditionalVisible = true;
            }
        });

        countryFlagImage.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The picker gets the list as it stands, which may still be empty if the country
                // fetch has not returned.
                CountryPickerFragment fragment = new CountryPickerFragment(countries);
                fragment.show(getSupportFragmentManager(), "");
            }
        });

        signUpButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (canSignUp()) {
                    progressBar.setVisibility(View.VISIBLE);

                    // An empty or invalid number is sent as an empty string. A valid one becomes
                    // plus, country code, dash and national digits: country code 44 with national
                    // number 2071234567 gives +44-2071234567.
                    String validPhoneNumber = "";
                    try {
                        if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber)) {
                            validPhoneNumber = String.format("+%d-%s", phoneNumber.getCountryCode(), phoneNumber.getNationalNumber());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    User user = new User(
                            fullName.getText().toString(),
                            email.getText().toString(),
                            password.getText().toString(),
                            validPhoneNumber,
                            region.getText().toString(),
                            city.getText().toString(),
                            zipcode.getText().toString(),
                            street.getText().toString(),
                            country
                    );

                    // On success, sign-up chains into login with the same credentials. A non-null
                    // signUpError skips login and shows a dialog instead.
                    DataManager.getInstance().signUp(user, (signUpError) -> {
                        if (signUpError == null) {
                            DataManager.getInstance().login(SignUpActivity.this, user.getEmail(), user.getPassword(), false, (loginError) -> {
                                // A force-update flag takes precedence over the login result. In
                                // that branch the spinner is not hidden before the new screen
                                // opens.
                                Boolean needsForceUpdate = DataManager.getInstance().getNeedsForceUpdate();
                                if (needsForceUpdate != null && needsForceUpdate) {
                                    Intent intent = new Intent(SignUpActivity.this, ForceUpdateActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Locale settings are fetched before either outcome.
                                    // loginError is checked only once this returns, so the spinner
                                    // hides for both success and failure.
                                    DataManager.getInstance().getAllLocaleSettings((error) -> {
                                        progressBar.setVisibility(View.GONE);
                                        if (loginError == null) {
                                            Intent intent = new Intent(SignUpActivity.this, SignUpTutorialActivity.class);
                                            startActivity(intent);
                                        } else
                                            Toast.makeText(SignUpActivity.this, loginError, Toast.LENGTH_SHORT).show();
                                    });
                                }
                            });
                        } else {
                            progressBar.setVisibility(View.GONE);

                            String title = LocaleManager.getString(R.string.error);
                            // With signUpError "timeout", the message reads the general error
                            // text, then " ", the error title, ": timeout".
                            String message = LocaleManager.getString(R.string.general_error) + " " + title + ": " + signUpError;
                            ActivityUtils.showSimpleOKDialog(SignUpActivity.this, title, message, ((dialog, which) -> {
                                dialog.dismiss();
                            }));
                        }
                    });
                }
                // Runs on every tap, whether or not validation passed.
                ActivityUtils.hideKeyboard(SignUpActivity.this);
            }
        });

        findViewById(R.id.eulaButton).setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Urls.USER_LICENSE_AGREEMENT_URL));
                startActivity(browserIntent);
            }
        });
    }

    private void setOnAnimationListeners() {
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Scrolls back up, then removes the section from layout so it takes no space while
                // collapsed.
                infoScrollView.smoothScrollTo(0, infoScrollView.getTop());
                if (additionalInfoLayout.getVisibility() != View.GONE) {
                    additionalInfoLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * shouldResetNumber is true for the picker and the initial load. It is false from the phone
     * watcher, which must not overwrite what the user is typing.
     */
    private void updateCountryCell(boolean shouldResetNumber) {
        if (country != null) {
            countryFlagImageUrl = country.getFlagImageUrl();
            // An empty country prefix stays empty; otherwise a plus is prepended, so prefix 44
            // becomes +44.
            phonePrefix = country.getPhoneNumberPrefix().isEmpty() ? "" : "+" + country.getPhoneNumberPrefix();

            updateImageWithURL(countryFlagImage, countryFlagImageUrl);

            // Drops the parsed number and seeds the field with the bare prefix. The watcher then
            // inserts the leading plus and re-parses.
            if (shouldResetNumber) {
                phoneNumber = null;

                if (this.country.getPhoneNumberPrefix().isEmpty())
                    phoneNumberTextView.setText("");
                else
                    phoneNumberTextView.setText(this.country.getPhoneNumberPrefix());
            }
        }
    }

    private void updateImageWithURL(ImageView view, String url) {
        if (country != null) {
            // A country with an empty prefix shows the text view instead of a flag image and hides
            // the flag spinner.
            if (country.getPhoneNumberPrefix().isEmpty()) {
                view.setImageBitmap(null);
                countryFlagTextView.setVisibility(View.VISIBLE);
                countryFlagProgressBar.setVisibility(View.GONE);
            } else {
                countryFlagTextView.setVisibility(View.GONE);
                // Glide is not started for a finishing or destroyed activity.
                if (!this.isFinishing() && !this.isDestroyed()) {
                    Glide.with(this)
                            .load(url)
                            .transition(GenericTransitionOptions.with(R.anim.fade_in))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide set the target itself in both
                                    // callbacks. Only onResourceReady hides the spinner, so a
                                    // failed load leaves it as it was.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    countryFlagProgressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(view);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns false. The
     * order is: phone (only when non-empty), required fields, email format, password match,
     * password strength, then country.
     */
    private boolean canSignUp() {

        // The phone field is optional; an empty field skips both phone checks. A non-empty one
        // must belong to a country with a prefix and must parse to a valid number.
        if (phoneNumberTextView.getText().length() > 0) {

            if (country.getPhoneNumberPrefix().isEmpty()) {
                Toast.makeText(this, LocaleManager.getString(R.string.invalid_phone_number_message), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (phoneNumber == null || !phoneUtil.isValidNumber(phoneNumber)) {
                Toast.makeText(this, LocaleManager.getString(R.string.invalid_phone_number_message), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (fullName.getText().toString().isEmpty() ||
                email.getText().toString().isEmpty() ||
                password.getText().toString().isEmpty() ||
                confirmPassword.getText().toString().isEmpty()) {

            Toast.makeText(PPApplication.getContext(), LocaleManager.getString(R.string.missing_fields_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
            Toast.makeText(PPApplication.getContext(), LocaleManager.getString(R.string.login_invalid_email), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            Toast.makeText(PPApplication.getContext(), LocaleManager.getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Needs at least six characters with both a letter and a digit. "abc12" fails on length,
        // "abcdef" fails for lack of a digit, and "abc123" passes.
        if (password.getText().length() < 6 ||
                !StringUtils.containsLetter(password.getText().toString()) ||
                !StringUtils.containsNumber(password.getText().toString())) {
            Toast.makeText(PPApplication.getContext(), LocaleManager.getString(R.string.invalid_password_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Location
        if (this.country == null) {
            Toast.makeText(PPApplication.getContext(), "No country info, please wait.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Saves the country list under the same key that onCreate reads back.
        outState.putParcelableArrayList("countries", (ArrayList<? extends Parcelable>) countries);
    }

    private void init() {

        rotationRight = AnimationUtils.loadAnimation(this, R.anim.rotation_clockwise);
        rotationLeft = AnimationUtils.loadAnimation(this, R.anim.rotation_counter_clockwise);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        backButton = findViewById(R.id.backButton);
        triangle = (ImageView) findViewById(R.id.triangleImageView);

        infoScrollView = (ScrollView) findViewById(R.id.infoScrollView);
        additionalInfoLayout = findViewById(R.id.additionalInfoLayout);
        additionalInfoButton = findViewById(R.id.additionalInfoButton);

        countryFlagImage = (ImageView) findViewById(R.id.countryFlagImage);
        countryFlagTextView = (TextView) findViewById(R.id.countryFlagTextView);
        countryFlagProgressBar = (ProgressBar) findViewById(R.id.countryFlagProgressBar);

        signUpButton = (Button) findViewById(R.id.sign_up_button);
        fullName = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        phoneNumberTextView = (EditText) findViewById(R.id.phoneNumber);
        street = (EditText) findViewById(R.id.street);
        city = (EditText) findViewById(R.id.city);
        region = (EditText) findViewById(R.id.region);
        zipcode = (EditText) findViewById(R.id.zipcode);
        progressBar = findViewById(R.id.progress_bar);

        // Placeholder country used until the fetch callback selects one from the list.
        country = new Country();

        // Emptied before the fetch so the callback's entries are not appended to a restored copy.
        countries.clear();
        DataManager.getInstance().getCountriesInfo(countries -> {
            if (countries != null) {
                // One extra default entry is added besides the fetched ones. After sorting,
                // whichever entry sits at index 0 becomes the selected country and the fallback in
                // both lookup methods.
                this.countries.add(new Country());

                for (int i = 0; i < countries.length(); i++) {
                    Country country = new Country(countries.optJSONObject(i));
                    this.countries.add(country);
                }

                Collections.sort(this.countries, (c1, c2) -> {
                    return c1.getName().compareTo(c2.getName());
                });

                this.country = this.countries.get(0);

                updateCountryCell(true);
            }
        });

        setOnAnimationListeners();
        setOnClickListeners();

        phoneNumberTextView.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry, because the edits below fire afterTextChanged again. While
            // this is true, those nested calls do nothing.
            boolean editing = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!editing) {
                    editing = true;
                    String newText = s.toString();

                    if (newText.length() > 0) {
                        // Typing 4 into an empty field becomes +4, and the cursor moves to the
                        // end.
                        if (!newText.contains("+")) {
                            s.insert(0, "+");
                            Selection.setSelection(phoneNumberTextView.getText(), phoneNumberTextView.length());
                        } else {
                            // Text typed before the plus is moved after the rest. For 5+44, index
                            // is 1 and sign is 5, so the text becomes +445.
                            int index = s.toString().indexOf("+");
                            CharSequence sign = s.subSequence(0, index);
                            if (sign.length() > 0) {
                                s.delete(0, index);
                                s.append(sign);

                                Selection.setSelection(phoneNumberTextView.getText(), phoneNumberTextView.length());
                            }
                        }
                    }

                    // The country follows the typed prefix without resetting the field.
                    country = getCountryByNumber(s.toString());
                    updateCountryCell(false);

                    try {
                        // A null region requires a leading "+", which is ensured above for
                        // non-empty text. Partial, unparsable or empty input throws, the text stays
                        // as typed, and no number is kept.
                        phoneNumber = phoneUtil.parse(s.toString(), null);
                        // The cursor keeps its place relative to the end of the text. A cursor at
                        // 5, with length 5 before and 6 after formatting, lands at 6.
                        int cursorStart = phoneNumberTextView.getSelectionStart();
                        int lengthBefore = phoneNumberTextView.length();
                        s.clear();
                        // Any asterisk in the formatted text is removed before it replaces the
                        // field content.
                        s.append(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replace("*", ""));
                        // Skips repositioning when the old cursor lies past the end of the new
                        // text.
                        if (cursorStart <= phoneNumberTextView.length()) {
                            phoneNumberTextView.setSelection(cursorStart + (phoneNumberTextView.length() - lengthBefore));
                        }
                    } catch (Exception e) {
                        // Unparsable text stays as typed and leaves no parsed number, which
                        // canSignUp then rejects.
                        phoneNumber = null;
                    }
                    editing = false;
                }
            }
        });
    }

    private Country getCountryByNumber(String number) {
        // Strips spaces and dashes, so formatted text such as +1 416-555 is matched on its digits.
        String newNumber = number.replace(" ", "").replace("-", "");

        // A +1 number with at least three more digits picks CA or US by those digits. For +1416,
        // code 416 is listed, giving CA; +1212 gives US.
        if (newNumber.startsWith("+1")) {
            if (newNumber.length() >= 5) {
                String code = newNumber.substring(2, 5);
                for (String s : canadaCodes) {
                    if (code.equals(s)) {
                        return getCountryByIsoCode("CA");
                    }
                }

                return getCountryByIsoCode("US");
            } else {
                // With fewer than three digits after +1, the current country is kept unless it has
                // no prefix, in which case US is used.
                return (country.getPhoneNumberPrefix().isEmpty()) ? getCountryByIsoCode("US") : country;
            }
        }

        // Returns the first country whose prefix the number starts with. The list is sorted by
        // name, so overlapping prefixes resolve by name order, not by prefix length.
        for (Country country : countries) {
            if (!country.getPhoneNumberPrefix().isEmpty() && newNumber.startsWith("+" + country.getPhoneNumberPrefix())) {
                return country;
            }
        }

        // Falls back to the default entry. Keeps the current country while the list is still empty.
        if (countries.size() > 0)
            return countries.get(0);

        return country;
    }

    /**
     * An unknown ISO code falls back to index 0, or to the current country while the list is empty.
     */
    private Country getCountryByIsoCode(String iso) {
        for (Country country : countries) {
            if (country.getIsoCode().equals(iso)) {
                return country;
            }
        }

        if (countries.size() > 0)
            return countries.get(0);

        return country;
    }
}
