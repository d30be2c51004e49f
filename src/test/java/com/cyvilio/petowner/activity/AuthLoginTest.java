/*
 * Drives the app's login, auto-login, language choice and forgot-password screens end to end under
 * Robolectric against the in-process BackendServer. Each test checks which screen a path lands on,
 * the toasts shown and what the server stored. Every test calls Phone.boot first, then opens the
 * first screen with Phone.launch. The static helpers type, tap, login, nextScreen and serverUser
 * are shared with the sign-up tests. serverUser, and one test here, read BackendServer's private
 * store by reflection to look at accounts or drop sessions. Each tap sleeps just over a second of
 * wall time, so these tests run slowly.
 */
package com.cyvilio.petowner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.DataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthLoginTest {

    /** The stand-in's stored account for an email, private fields included. */
    @SuppressWarnings("unchecked")
    static JSONObject serverUser(String email) throws Exception {
        // Finds BackendServer's field "store" by reflection. store.get(null) below works only
        // because that field is static. "users" is then looked up on the field's declared type.
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field users = store.getType().getDeclaredField("users");
        users.setAccessible(true);
        // Scans every stored account and ignores the map keys. The first account whose email
        // matches exactly is returned as the raw JSON the server keeps, underscore-prefixed fields
        // included.
        for (JSONObject u : ((Map<Integer, JSONObject>) users.get(store.get(null))).values()) {
            if (u.optString("email").equals(email)) {
                return u;
            }
        }
        // Null means no account has that email. The sign-up test relies on this to show that
        // nothing was created.
        return null;
    }

    /** A tap, a second after the last one: the app drops taps on a button within a second (real time). */
    static void tap(Activity screen, int id) throws InterruptedException {
        // 1010 ms keeps the gap strictly above one second. A real Thread.sleep is used because the
        // check reads real time, which Robolectric's clock does not advance.
        Thread.sleep(1010);
        // performClick runs the click listener synchronously on the test thread. That is why local
        // validation toasts can be asserted straight after a tap.
        screen.findViewById(id).performClick();
    }

    /**
     * setText replaces the whole content, so a second call overwrites rather than appends.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static Activity nextScreen() {
        // The tests treat the returned activity as the one started by the last action and assert
        // on its class.
        return Phone.awaitNext();
    }

    /**
     * Both fields are filled before the tap so the click listener reads them together. The
     * returned screen is whatever the app opens next.
     */
    static Activity login(Activity screen, String email, String password) throws InterruptedException {
        type(screen, R.id.email_edit_text, email);
        type(screen, R.id.password_edit_text, password);
        tap(screen, R.id.login_button);
        return nextScreen();
    }

    @Test
    public void loginWithPetsEndsOnTheDashboardAndTheNextAppStartLogsInByItself() throws Exception {
        Phone.boot();
        // "Rex" is a pet of the default account, so a login with pets lands on the dashboard.
        Activity main = login(Phone.launch(), "demo@example.com", "Demo1234");
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Phone.visibleTexts(main).contains("Rex"));

        // A new process: no user in memory, the credentials the app saved are still on the phone.
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // Reads the "LOGIN" preferences the app wrote on success. Only USERNAME is checked;
        // PASSWORD is carried over unchanged.
        Map<String, ?> credentials = saved.getAll();
        assertEquals("demo@example.com", credentials.get("USERNAME"));
        // The credentials are captured before booting and written back after it. Whatever
        // Phone.boot resets, the second launch starts with them on disk.
        Phone.boot();
        saved.edit().putString("USERNAME", (String) credentials.get("USERNAME")).putString("PASSWORD", (String) credentials.get("PASSWORD")).commit();
        Phone.launch();
        // Nothing is typed here: the launched screen logs in by itself with the saved credentials.
        Activity again = nextScreen();
        assertEquals(MainActivity.class, again.getClass());
        assertTrue(Phone.visibleTexts(again).contains("Rex"));
    }

    @Test
    public void loginWithoutPetsEndsOnTheTutorial() throws Exception {
        Phone.boot();
        // Seeds an account with no pets, which sends the login to the tutorial instead of the
        // dashboard.
        BackendServer.seed(new JSONObject("{users:[{id:300,fullname:'New Owner',email:'new@example.com',password:'Secret12'}]}"));
        Activity next = login(Phone.launch(), "new@example.com", "Secret12");
        assertEquals(SignUpTutorialActivity.class, next.getClass());
        assertTrue(next.findViewById(R.id.letsGoButton).isShown());
    }

    @Test
    public void anAccountLanguageWithoutACountryIsTakenAtAutoLoginAndOpensTheNextStart() throws Exception {
        // The language 'es' has no country part. The same seed text is reused after the second
        // boot so the account exists again for auto-login.
        String owner = "{users:[{id:300,fullname:'New Owner',email:'new@example.com',password:'Secret12',locale:'es'}]}";
        Phone.boot();
        BackendServer.seed(new JSONObject(owner));
        login(Phone.launch(), "new@example.com", "Secret12");
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        Map<String, ?> credentials = saved.getAll();
        Phone.boot();
        BackendServer.seed(new JSONObject(owner));
        saved.edit().putString("USERNAME", (String) credentials.get("USERNAME")).putString("PASSWORD", (String) credentials.get("PASSWORD")).commit();
        Phone.launch();
        assertEquals(SignUpTutorialActivity.class, nextScreen().getClass());
        // A further launch shows the welcome text in Spanish, so the language taken at auto-login
        // was saved for the next start.
        assertTrue(Phone.visibleTexts(Phone.launch()).contains("Bienvenido"));
    }

    @Test
    public void aPetListRefusedAfterLoginShowsTheServersReasonAndOpensNothing() throws Exception {
        Phone.boot();
        Activity login = Phone.launch();
        type(login, R.id.email_edit_text, "demo@example.com");
        type(login, R.id.password_edit_text, "Demo1234");
        tap(login, R.id.login_button);
        // the server forgets its sessions (a restart) once it has answered the login, so the pet list is refused
        Phone.idleUntil(() -> DataManager.getInstance().getUser() != null);
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field tokens = store.getType().getDeclaredField("tokens");
        tokens.setAccessible(true);
        // Clears the tokens map while holding the BackendServer class lock, the same lock that
        // holds back the server's answers in the sign-up helper.
        synchronized (BackendServer.class) {
            ((Map<?, ?>) tokens.get(store.get(null))).clear();
        }
        // Waits for either outcome, a toast or a started activity, so the test cannot hang on the
        // branch it does not expect. The asserts below decide which one happened.
        Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // One more idle lets any work queued behind the toast run before the checks.
        Phone.idle();
        // peekNextStartedActivity leaves the queue untouched. Null here means no screen was opened
        // after the refused pet list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("Invalid or expired token, please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
        // another try logs in afresh
        tap(login, R.id.login_button);
        assertEquals(MainActivity.class, nextScreen().getClass());
    }

    @Test
    public void loginChecksTheEmailAndPasswordAndShowsTheServersReason() throws Exception {
        Phone.boot();
        Activity login = Phone.launch();
        // Has no domain suffix and is rejected locally. The toast is asserted with no idle, so the
        // check happens before any request.
        type(login, R.id.email_edit_text, "demo@example");
        type(login, R.id.password_edit_text, "Demo1234");
        tap(login, R.id.login_button);
        assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());
        type(login, R.id.email_edit_text, "demo@example.com");
        // An empty password is also caught locally.
        type(login, R.id.password_edit_text, "");
        tap(login, R.id.login_button);
        assertEquals("Enter your password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_edit_text, "Wrong999");
        tap(login, R.id.login_button);
        // A wrong password does reach the server, so the test waits for the server's reason rather
        // than asserting at once.
        Phone.idleUntil(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aLanguagePickedBeforeLoginRelabelsTheLoginScreenAndReachesTheServer() throws Exception {
        Phone.boot();
        Activity login = Phone.launch();
        tap(login, R.id.language_button);
        Activity picker = Phone.next();
        assertEquals(LanguagePickerActivity.class, picker.getClass());
        RecyclerView list = picker.findViewById(R.id.languagesRecyclerView);
        // Position 2 of the language list is the one labelled "Spanish", as the assert below
        // shows. Reordering the list would move it.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Phone.idle();
        assertTrue(picker.isFinishing());
        assertEquals("Spanish", ((TextView) login.findViewById(R.id.language_button)).getText().toString());

        assertEquals(MainActivity.class, login(login, "demo@example.com", "Demo1234").getClass());
        // The picked language reaches the server with the login, stored as language plus country.
        assertEquals("es_ES", serverUser("demo@example.com").optString("locale"));
    }

    @Test
    public void spanishPickedOnTheLoginScreenShowsTheLoginScreenInSpanish() throws Exception {
        Phone.boot();
        Activity login = Phone.launch();
        tap(login, R.id.language_button);
        ((RecyclerView) Phone.next().findViewById(R.id.languagesRecyclerView)).findViewHolderForAdapterPosition(2).itemView.performClick();
        Phone.idle();
        // Every visible text of the login screen, in screen order. The language button keeps the
        // English label "Spanish" while the rest is translated.
        List<String> spanish = Arrays.asList("Spanish", "Bienvenido", "Correo electrónico", "Contraseña", "¿Olvidaste tu contraseña?", "Iniciar sesión", "Registrarse");
        assertEquals(spanish, Phone.visibleTexts(login));
        // The next start opens the login screen in the saved language.
        assertEquals(spanish, Phone.visibleTexts(Phone.launch()));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswerForAKnownAndAnUnknownEmail() throws Exception {
        Phone.boot();
        tap(Phone.launch(), R.id.forgot_password_button);
        Activity forgot = Phone.next();
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        type(forgot, R.id.emailEditText, "demo@example");
        tap(forgot, R.id.sendButton);
        assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.emailEditText, "demo@example.com");
        tap(forgot, R.id.sendButton);
        // A known and an unknown address get different server answers, and each is waited for in
        // turn.
        Phone.idleUntil(() -> "We sent you an email to reset your password".equals(ShadowToast.getTextOfLatestToast()));
        type(forgot, R.id.emailEditText, "nobody@example.com");
        tap(forgot, R.id.sendButton);
        Phone.idleUntil(() -> "No account found for this email".equals(ShadowToast.getTextOfLatestToast()));
    }
}
