/*
 * Covers the sign-up screen: phone formatting and country choice, the optional address block, the
 * licence link, local field checks, and the account that ends up on BackendServer. openSignUp gets
 * each test past the moment the server's country list arrives. It types while holding the
 * BackendServer class lock, then waits for the list to clear the phone field. Later typing is
 * therefore not wiped. tap, type, nextScreen and serverUser come from AuthLoginTest.
 */
package com.cyvilio.petowner.activity;

import static com.cyvilio.petowner.activity.AuthLoginTest.nextScreen;
import static com.cyvilio.petowner.activity.AuthLoginTest.serverUser;
import static com.cyvilio.petowner.activity.AuthLoginTest.tap;
import static com.cyvilio.petowner.activity.AuthLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.fragment.sheets.CountryPickerFragment;
import com.cyvilio.petowner.network.Urls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthSignUpTest {

    /**
     * Opens sign-up from the login screen and types a phone number before the server's country
     * list has arrived (the stand-in answers once its lock is released); the list then resets the
     * field to the default country's empty prefix.
     */
    private static Activity openSignUp() throws Exception {
        tap(Phone.launch(), R.id.sign_up_button);
        Activity signUp;
        EditText phone;
        // While this lock is held the server cannot answer the country list request. Every step in
        // this block therefore sees the screen before the list has arrived.
        synchronized (BackendServer.class) {
            signUp = Phone.next();
            phone = signUp.findViewById(R.id.phoneNumber);
            // append feeds text the way typing does, one piece at a time, unlike setText.
            phone.append("+");
            phone.append("1");
            signUp.findViewById(R.id.sign_up_button).performClick();
            // "+1" alone is rejected locally, and the toast is already there after the synchronous
            // click.
            assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());
        }
        // Once the lock is released the country list arrives and empties the field. Waiting for
        // length 0 marks that point.
        Phone.idleUntil(() -> phone.length() == 0);
        return signUp;
    }

    @Test
    public void signUpWithCountryPhoneAndAddressEndsOnTheTutorial() throws Exception {
        Phone.boot();
        Activity signUp = openSignUp();
        EditText phone = signUp.findViewById(R.id.phoneNumber);
        phone.setText("+14165550123");
        // The raw digits are formatted as they are set: "+14165550123" becomes "+1 416-555-0123".
        assertEquals("+1 416-555-0123", phone.getText().toString());
        assertEquals(View.GONE, signUp.findViewById(R.id.countryFlagTextView).getVisibility());

        tap(signUp, R.id.countryFlagImage);
        Phone.idle();
        // The country picker is added with an empty tag, which is what findFragmentByTag("") looks
        // up.
        CountryPickerFragment picker = (CountryPickerFragment) ((AppCompatActivity) signUp).getSupportFragmentManager().findFragmentByTag("");
        ((EditText) picker.getView().findViewById(R.id.searchEditText)).setText("kingdom");
        Phone.idle();
        RecyclerView countries = picker.getView().findViewById(R.id.recyclerView);
        assertEquals(1, countries.getAdapter().getItemCount());
        countries.findViewHolderForAdapterPosition(0).itemView.performClick();
        Phone.idle();
        // Picking a country replaces the number with that country's prefix alone.
        assertEquals("+44", phone.getText().toString());
        phone.append("2071234567");
        // Appended digits are then formatted by that country's rules.
        assertEquals("+44 20 7123 4567", phone.getText().toString());

        tap(signUp, R.id.additionalInfoButton);
        assertTrue(signUp.findViewById(R.id.additionalInfoLayout).isShown());
        type(signUp, R.id.street, "1 High Street");
        type(signUp, R.id.city, "London");
        type(signUp, R.id.zipcode, "SW1A 1AA");
        tap(signUp, R.id.eulaButton);
        // getNextStartedActivity removes the licence intent from the queue, so it cannot be
        // mistaken for the tutorial later.
        Intent eula = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eula.getAction());
        assertEquals(Urls.USER_LICENSE_AGREEMENT_URL, eula.getDataString());

        type(signUp, R.id.name, "Ann Owner");
        type(signUp, R.id.email, "ann@example.com");
        type(signUp, R.id.password, "Secret12");
        type(signUp, R.id.confirm_password, "Secret12");
        tap(signUp, R.id.sign_up_button);
        Activity tutorial = nextScreen();
        assertEquals(SignUpTutorialActivity.class, tutorial.getClass());
        JSONObject user = serverUser("ann@example.com");
        assertEquals("Ann Owner", user.optString("fullname"));
        assertEquals("United Kingdom", user.optString("_country"));
        // The server gets prefix and national number joined by a dash, without the spaces of the
        // on-screen format: "+44 20 7123 4567" is stored as "+44-2071234567".
        assertEquals("+44-2071234567", user.optString("_phone"));
        // The street, city and zip code go into a nested _address object.
        assertEquals("London", user.optJSONObject("_address").optString("city"));
    }

    @Test
    public void aPhoneNumberClearedBeforeSigningUpIsNotSent() throws Exception {
        Phone.boot();
        Activity signUp = openSignUp();
        EditText phone = signUp.findViewById(R.id.phoneNumber);
        phone.setText("+14165550123");
        phone.setText("");
        type(signUp, R.id.name, "Ann Owner");
        type(signUp, R.id.email, "ann@example.com");
        type(signUp, R.id.password, "Secret12");
        type(signUp, R.id.confirm_password, "Secret12");
        tap(signUp, R.id.sign_up_button);
        assertEquals(SignUpTutorialActivity.class, nextScreen().getClass());
        // optString gives "" for a missing key, so this passes whether _phone is absent or empty.
        assertEquals("", serverUser("ann@example.com").optString("_phone"));
    }

    @Test
    public void signUpChecksTheFieldsAndThePassword() throws Exception {
        Phone.boot();
        Activity signUp = openSignUp();
        // With every required field empty, the first check fails.
        tap(signUp, R.id.sign_up_button);
        assertEquals("Fill in all required fields", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.name, "Ann Owner");
        type(signUp, R.id.email, "ann@example");
        type(signUp, R.id.password, "Secret12");
        type(signUp, R.id.confirm_password, "Secret12");
        tap(signUp, R.id.sign_up_button);
        assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.email, "ann@example.com");
        type(signUp, R.id.confirm_password, "Secret13");
        tap(signUp, R.id.sign_up_button);
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        // "Secret" matches its confirmation but has no digit, so it fails the strength rule.
        type(signUp, R.id.password, "Secret");
        type(signUp, R.id.confirm_password, "Secret");
        tap(signUp, R.id.sign_up_button);
        assertEquals("The password needs at least 6 characters, with letters and numbers.", ShadowToast.getTextOfLatestToast());
        // Runs queued work so that any request, had one been sent, would have reached the server
        // before the null check.
        Phone.idle();
        assertNull(serverUser("ann@example.com"));
    }
}
