/*
 * Runs the sign-in screen. It checks the email and password, checks for a network connection, and
 * calls DataManager.login. On success it moves through a forced-update check, a pets fetch and a
 * load of each pet's data, then opens MainActivity or SignUpTutorialActivity. When the screen is
 * launched with the APP_OPENED flag or with a notification model, it first tries to sign in with
 * credentials saved in the "LOGIN" preferences. Language picks come back as EventBus messages,
 * which arrive only between onStart and onStop, and they refresh every visible text. A
 * notification model received at launch is passed on to MainActivity.
 */
package com.cyvilio.petowner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.User;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.onSafeClickListener;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity {
    private View progressBar;
    private Button loginButton;
    private Button signUpButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    private TextView forgotPassword;
    private TextView languagePickerButton;
    /**
     * Notification model taken from the launch intent or a later intent. It is stored only while
     * still null, so the first one received is kept and then forwarded to MainActivity.
     */
    private Parcelable notificationParcelable;

    /**
     * Runs on the main thread because it changes views. It is delivered only while the activity is
     * registered, which is between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(BroadcastData broadcastData) {
        switch (broadcastData.message) {
            case "LANGUAGE_PICKED":
                // The data is cast to int, so any message with this tag must carry an Integer
                // index into the available_languages array.
                int languageIndex = (int)broadcastData.data;
                changeLanguageByIndex(languageIndex);
        }
    }
    /**
     * Applies the locale first, then rewrites the texts so they resolve in the new language. An
     * index outside available_languages throws ArrayIndexOutOfBoundsException on the array lookup.
     */
    private void changeLanguageByIndex(int languageIndex) {
        LocaleManager.setLocale(LoginActivity.this, languageIndex);
        TextView languageButtonText = findViewById(R.id.language_button);
        languageButtonText.setText(getResources().getStringArray(R.array.available_languages)[languageIndex]);
        updateTextsAfterLanguageChange();
    }
    /**
     * Text set by the layout at inflation stays in the old language, so each label and hint is
     * looked up again here after the locale has changed.
     */
    private void updateTextsAfterLanguageChange() {
        TextView progressTextView = findViewById(R.id.progressText);
        progressTextView.setText(LocaleManager.getString(R.string.progress_bar_loading_text));
        TextView welcomeTextView = findViewById(R.id.welcomeText);
        welcomeTextView.setText(getResources().getString(R.string.login_welcome));
        EditText emailTextView = findViewById(R.id.email_edit_text);
        emailTextView.setHint(getResources().getString(R.string.login_email));
        EditText passwordTextView = findViewById(R.id.password_edit_text);
        passwordTextView.setHint(getResources().getString(R.string.login_password));
        TextView forgotPasswordTextView = findViewById(R.id.forgot_password_button);
        forgotPasswordTextView.setText(getResources().getString(R.string.login_forgot_password));
        Button loginButtonTextView = findViewById(R.id.login_button);
        loginButtonTextView.setText(getResources().getString(R.string.login_button));
        Button signUpButtonTextView = findViewById(R.id.sign_up_button);
        signUpButtonTextView.setText(getResources().getString(R.string.sign_up_button));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored locale is applied before setContentView so that the layout's strings inflate
        // in that language.
        LocaleManager.setLocale(this, LocaleManager.getLocale());
        setContentView(R.layout.activity_login);
        ActivityUtils.makeActivityStatusBarTransparent(this);
        init();
        Bundle extras = getIntent().getExtras();
        // On a fresh create the field is still null, so this simply reads the notification extra
        // when the intent has extras.
        if (notificationParcelable == null && extras != null) {
            notificationParcelable = extras.getParcelable("GCM_NOTIFICATION_MODEL");
        }
        // Auto-login runs only on an app-launch flag or a notification; otherwise the form waits
        // for the user to type.
        if (getIntent().getBooleanExtra("APP_OPENED",false) || notificationParcelable != null)
            autoLoginIfPossible();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so that the registration is removed whenever the
        // screen stops.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent. A notification in the new
        // intent is ignored if one is already held.
        setIntent(intent);
        Bundle extras = getIntent().getExtras();
        if (notificationParcelable == null && extras != null) {
            notificationParcelable = extras.getParcelable("GCM_NOTIFICATION_MODEL");
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }

    //region init
    private void init() {
        initViews();
        setOnClickListeners();
    }
    private void initViews() {
        loginButton = findViewById(R.id.login_button);
        signUpButton = findViewById(R.id.sign_up_button);
        emailEditText = findViewById(R.id.email_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        languagePickerButton = findViewById(R.id.language_button);
        progressBar = findViewById(R.id.progress_bar);
        forgotPassword = findViewById(R.id.forgot_password_button);
        // Shows the name of the current language by using its index into the same array that
        // changeLanguageByIndex uses.
        languagePickerButton.setText(getResources().getStringArray(R.array.available_languages)[LocaleManager.getIndexOfCurrentLocale()]);
    }
    private void setOnClickListeners() {
        languagePickerButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                //start language picker
                Intent goToLanguagePicker = new Intent(LoginActivity.this, LanguagePickerActivity.class);
                startActivity(goToLanguagePicker);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        loginButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                loginIfPossible(false);
            }
        });
        signUpButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent goToSignup = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(goToSignup);
            }
        });
        // The keyboard's Done action on the password field submits the form like the login button
        // does. Returning true consumes it; any other action returns false and keeps its default
        // behaviour.
        passwordEditText.setOnEditorActionListener((v,actionId,event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginIfPossible(false);
                handled = true;
            }
            return handled;
        });
        forgotPassword.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.forgotPasswordClicked);
                Intent intent = new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                LoginActivity.this.startActivity(intent);
            }
        });
    }
    //endregion

    //region login
    private boolean canLogin() {
        // The email is checked first, so when both fields are bad only the email toast appears. An
        // empty email fails the pattern match.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) {
            ActivityUtils.makeSafeToastLong(LoginActivity.this,R.string.login_invalid_email);
            return false;
        }
        if (passwordEditText.getText().length() == 0) {
            ActivityUtils.makeSafeToastLong(LoginActivity.this,R.string.login_password_missing);
            return false;
        }
        return true;
    }
    /**
     * fromAutoLogin is passed to DataManager.login and also decides whether the user's saved
     * locale is applied after a successful sign-in.
     */
    private void loginIfPossible(boolean fromAutoLogin) {
        if (!NetworkManager.connectionIsAvailable(this)) {
            ActivityUtils.showSimpleOKDialog(this,LocaleManager.getString(R.string.no_internet_error_title),
                                                LocaleManager.getString(R.string.no_internet_error_body),
                                                (dialog, which) -> dialog.dismiss());
        }
        else {
            // If a user and a selected pet are already held, the network sign-in is skipped and
            // MainActivity opens directly.
            if (DataManager.getInstance().getUser() != null && DataManager.getInstance().getSelectedPet() != null) {
                //User is already logged in with the pets loaded, go to main activity
                Intent goToMain = new Intent(LoginActivity.this, MainActivity.class);
                if (notificationParcelable != null)
                    goToMain.putExtra("GCM_NOTIFICATION_MODEL", notificationParcelable);
                startActivity(goToMain);
            }
            else {
                ActivityUtils.hideKeyboard(LoginActivity.this);
                if (canLogin()) {
                    // The progress overlay is brought in front of the form while the requests run.
                    // Each failure path hides it again; the success paths leave it showing as the
                    // next activity starts.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.bringToFront();
                    String email = emailEditText.getText().toString();
                    String password = passwordEditText.getText().toString();
                    DataManager.getInstance().login(LoginActivity.this, email, password, fromAutoLogin, error -> {
                        if (error == null) {
                            User user = DataManager.getInstance().getUser();
                            if (fromAutoLogin)
                                LocaleManager.setLocale(LoginActivity.this, user.getLocaleCode());
                            Boolean mustForceUpdate = DataManager.getInstance().getNeedsForceUpdate();
                            // A null flag counts as no forced update.
                            if (mustForceUpdate != null && mustForceUpdate) {
                                Intent intent = new Intent(LoginActivity.this,ForceUpdateActivity.class);
                                LoginActivity.this.startActivity(intent);
                            }
                            else {
                                //check for pets
                                DataManager.getInstance().getPets(errorPets -> {
                                    // A pets-fetch error is shown as the toast text and stops the
                                    // flow with the progress overlay hidden.
                                    if (errorPets != null) {
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(LoginActivity.this, errorPets, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    int petsCount = DataManager.getInstance().getUser().getPets().size();
                                    // A user with no pets is sent to the tutorial instead of the
                                    // main screen.
                                    if (petsCount == 0) {
                                        startActivity(new Intent(LoginActivity.this, SignUpTutorialActivity.class));
                                    } else {
                                        //Load all the pets' data
                                        DataManager.getInstance().getAllPetsInfoAndData(dataError -> {
                                            if (dataError == null) {
                                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                if (notificationParcelable != null) {
                                                    intent.putExtra("GCM_NOTIFICATION_MODEL", notificationParcelable);
                                                }
                                                startActivity(intent);
                                            }
                                            else
                                                progressBar.setVisibility(View.GONE);
                                        });
                                    }
                                });
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }
    private void autoLoginIfPossible() {
        // Both saved values must be present. They are written into the fields so that canLogin
        // checks them exactly as it checks typed input.
        SharedPreferences sharedPreferences = PPApplication.getContext().getSharedPreferences("LOGIN",Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("USERNAME",null);
        String password = sharedPreferences.getString("PASSWORD",null);
        if (username != null && password != null) {
            emailEditText.setText(username);
            passwordEditText.setText(password);
            loginIfPossible(true);
        }
    }
    //endregion
}
