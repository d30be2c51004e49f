/*
 * Drives the account settings screen end to end under Robolectric. Each test boots the app with
 * Phone.boot, logs the demo owner in, opens a drawer item, clicks views, and then reads back
 * dialogs, toasts and the state held by DataManager and LocaleManager. Password, language and
 * notification changes are checked twice: once on screen, and again after logging out and back in,
 * so a value passes only if the server kept it. The static login and open helpers are shared with
 * the pet, report and push tests, so their signatures must stay as they are.
 */
package com.cyvilio.petowner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.ChangePasswordActivity;
import com.cyvilio.petowner.activity.LoginActivity;
import com.cyvilio.petowner.activity.MainActivity;
import com.cyvilio.petowner.activity.SignUpTutorialActivity;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    /** Logs in from the launcher and returns the main screen. */
    public static MainActivity login(String password) throws Exception {
        // Phone.launch starts a fresh login screen, so this overload always logs in from the
        // beginning of the app.
        return login(Phone.launch(), password);
    }

    /** Logs in on the given login screen and returns the main screen. */
    public static MainActivity login(Activity login, String password) throws Exception {
        // The cast holds only when the login lands on the main screen. An account with no pets
        // gets the sign-up tutorial instead, as the last test shows, so that case has to call
        // Phone.logIn directly.
        return (MainActivity) Phone.logIn(login, "demo@example.com", password);
    }

    /** Opens a drawer item and runs its screen. */
    public static void open(MainActivity main, int item) {
        // Calls the activity's own drawer listener rather than tapping the drawer, so the drawer
        // never has to be opened. The item id must be in the drawer menu, or findItem yields null.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(item));
        // Runs the queued fragment transaction and the loads it posts, so the caller sees the new
        // screen's views.
        Phone.idle();
    }

    /**
     * Presses Save, waits for the resulting alert, returns its message and dismisses it with the
     * positive button. The final idle lets the dismiss's effects, such as finishing the screen,
     * run before the next case sets its fields.
     */
    static String saveAndReadDialog(Activity screen) {
        screen.findViewById(R.id.saveButton).performClick();
        // A dialog from the previous case is still the latest one but is dismissed, so requiring
        // isShowing keeps the wait from returning that stale dialog.
        Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        return message;
    }

    @Test
    public void changePasswordChecksTheFieldsThenTheNewPasswordLogsIn() throws Exception {
        Phone.boot();
        MainActivity main = login("Demo1234");
        open(main, R.id.menu_account_settings);
        main.findViewById(R.id.changePasswordButton).performClick();
        Activity screen = Phone.next();
        assertEquals(ChangePasswordActivity.class, screen.getClass());
        EditText newPassword = screen.findViewById(R.id.newPasswordEditText);
        EditText again = screen.findViewById(R.id.reEnterPasswordEditText);
        String weak = "The password needs at least 6 characters, with letters and numbers.";
        // Each row holds the new password, its re-entry and the expected message. The success row
        // must stay last, because it finishes the screen. A lone space counts as an empty field.
        // The three weak cases are five characters, letters only and digits only.
        String[][] cases = {{" ", "abc123", "Fill in both password fields"},
                {"abc12", "abc12", weak}, {"abcdefg", "abcdefg", weak}, {"1234567", "1234567", weak},
                {"abc123", "abc124", "The passwords do not match"},
                {"Fresh2025", "Fresh2025", "Your password was changed"}};
        for (String[] c : cases) {
            newPassword.setText(c[0]);
            again.setText(c[1]);
            // The typed password is the assertion message, so a failure names its case.
            assertEquals(c[0], c[2], saveAndReadDialog(screen));
        }
        // Only the final, successful save closes the change-password screen.
        assertTrue(screen.isFinishing());

        // Logging in again with the new password shows the change reached the server. The
        // selected-pet check shows the owner's data loaded after that login.
        logOut(main);
        login("Fresh2025");
        assertEquals("Rex", DataManager.getInstance().getSelectedPet().getName());
    }

    /**
     * Presses the latest dialog's positive button and waits for an activity start to be queued. It
     * only peeks, so the caller can still read and consume that intent.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private static void logOut(MainActivity main) {
        open(main, R.id.menu_logout);
        confirm();
        // getNextStartedActivity removes the intent from the queue, so later waits on
        // peekNextStartedActivity react only to new starts.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * index is the row in the language list dialog. The wait on progressLayout ends whether the
     * server accepts or refuses the change, as the refusal test relies on.
     */
    private static void pickLanguage(MainActivity main, int index) {
        main.findViewById(R.id.languageButton).performClick();
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view; the adapter builds one with no view to recycle, and
        // the index is passed as both position and id.
        languages.performItemClick(languages.getAdapter().getView(index, null, languages), index, index);
        Phone.idleUntil(() -> main.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
    }

    @Test
    public void changeLanguageSavesTheLocaleAndReloads() throws Exception {
        Phone.boot();
        MainActivity main = login("Demo1234");
        open(main, R.id.menu_account_settings);
        // Row 2 is Spanish, which the server stores as es_ES.
        pickLanguage(main, 2);
        assertEquals("Spanish", ((TextView) main.findViewById(R.id.languageButtonText)).getText().toString());
        assertEquals("es_ES", LocaleManager.getLocaleCodeForServer());
        logOut(main);
        // After a fresh login the user's locale code comes from the server, so es_ES here shows it
        // was saved there.
        main = login("Demo1234");
        assertEquals("es_ES", DataManager.getInstance().getUser().getLocaleCode());

        // Both pets removed in their pet info: the language can still be changed.
        removeBothPets(main);
        assertTrue(DataManager.getInstance().getPetsList().isEmpty());
        open(main, R.id.menu_account_settings);
        // Row 0 restores English (US), this time with no pet selected.
        pickLanguage(main, 0);
        assertEquals("English (US)", ((TextView) main.findViewById(R.id.languageButtonText)).getText().toString());
    }

    @Test
    public void japanesePickedInAccountSettingsShowsTheDrawerAndTheSettingsInJapanese() throws Exception {
        Phone.boot();
        MainActivity main = login("Demo1234");
        open(main, R.id.menu_account_settings);
        // Row 3 is Japanese. The drawer titles are read from the live menu, so they pass only if
        // the menu was rebuilt in the new locale.
        pickLanguage(main, 3);
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        List<String> items = new ArrayList<>();
        // Titles are collected in menu order, because the assertion compares ordered lists.
        for (int i = 0; i < drawer.size(); i++) {
            items.add(drawer.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("ダッシュボード", "レポート", "アラート", "インサイト", "リマインダー", "目標", "イベント",
                "ペットの設定", "アカウント設定", "サポート", "アプリについて", "ログアウト"), items);
        assertTrue(Phone.visibleTexts(main).containsAll(Arrays.asList("アカウント設定", "パスワードを変更", "言語", "新しいペットを追加",
                "通知", "通知を許可", "週間レポート", "インサイトの通知")));
    }

    @Test
    public void notificationSwitchesAreSavedToTheServer() throws Exception {
        Phone.boot();
        MainActivity main = login("Demo1234");
        open(main, R.id.menu_account_settings);
        // All three switches start on for the demo owner, and each is turned off in turn.
        for (int id : new int[] {R.id.allowNotificationsSwitch, R.id.weeklyReportSwitch, R.id.insightsNotificationsSwitch}) {
            Switch s = main.findViewById(id);
            assertTrue(s.isChecked());
            // The click happens while the switch is pressed, as a finger tap would leave it.
            s.setPressed(true);
            s.performClick();
            s.setPressed(false);
            // Waiting for the save to end before the next switch keeps the three saves from
            // overlapping.
            Phone.idleUntil(() -> main.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
            assertFalse(s.isChecked());
        }
        logOut(main);
        MainActivity again = login("Demo1234");
        open(again, R.id.menu_account_settings);
        // A fresh login and screen still show all three off, so each change was stored on the
        // server.
        for (int id : new int[] {R.id.allowNotificationsSwitch, R.id.weeklyReportSwitch, R.id.insightsNotificationsSwitch}) {
            assertFalse(((Switch) again.findViewById(id)).isChecked());
        }
    }

    @Test
    public void aLanguageChangeTheServerRefusesEndsItsProgressAndSaysWhy() throws Exception {
        Phone.boot();
        MainActivity main = login("Demo1234");
        open(main, R.id.menu_account_settings);
        // The server forgets the session, so each call of the change fails.
        BackendServer.reset();
        // Reseeding restores the demo data, so only the session is missing when the language
        // change is sent.
        BackendServer.seedResource("/server/data/demo-seed.json");
        pickLanguage(main, 2);
        // The toast shows the server's refusal text. The label staying English (US) shows the
        // refused choice is not applied locally.
        assertEquals("Invalid or expired token, please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals("English (US)", ((TextView) main.findViewById(R.id.languageButtonText)).getText().toString());
    }

    @Test
    public void withNoPetsLeftThePasswordChangesAndAllDataLoads() throws Exception {
        Phone.boot();
        MainActivity main = login("Demo1234");
        removeBothPets(main);
        open(main, R.id.menu_account_settings);
        main.findViewById(R.id.changePasswordButton).performClick();
        Activity screen = Phone.next();
        ((EditText) screen.findViewById(R.id.newPasswordEditText)).setText("Fresh2025");
        ((EditText) screen.findViewById(R.id.reEnterPasswordEditText)).setText("Fresh2025");
        assertEquals("Your password was changed", saveAndReadDialog(screen));

        // Logged in again with no pets, so no pet is selected: all data still loads.
        logOut(main);
        // With no pets left, the login opens the sign-up tutorial instead of the main screen.
        assertEquals(SignUpTutorialActivity.class, Phone.logIn(Phone.launch(), "demo@example.com", "Fresh2025").getClass());
        AtomicReference<String> loaded = new AtomicReference<>();
        // String.valueOf turns a null error into the text "null", so the reference is set even on
        // success. That lets the wait end, and the assertion then means no error was reported.
        DataManager.getInstance().getAllPetsInfoAndData(error -> loaded.set(String.valueOf(error)));
        Phone.idleUntil(() -> loaded.get() != null);
        assertEquals("null", loaded.get());
    }

    /** Removes both of the demo owner's pets in their pet info. */
    private static void removeBothPets(MainActivity main) {
        // The demo owner has two pets. Each pass reopens pet settings, because removing a pet
        // moves to another screen.
        for (int pet = 0; pet < 2; pet++) {
            open(main, R.id.menu_pet_settings);
            main.findViewById(R.id.petInfoButton).performClick();
            // Phone.next returns the pet info screen that the button opened.
            Phone.next().findViewById(R.id.removePetButton).performClick();
            confirm();
            // Consumes the start that confirm waited for, so the next pass waits on a fresh one.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }
}
