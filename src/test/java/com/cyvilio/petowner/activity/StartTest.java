/*
 * Boots and launches the app and checks that it settles on LoginActivity with its credential
 * fields and its login, sign-up, forgot-password and language buttons showing.
 */
package com.cyvilio.petowner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherEndsOnLoginWithItsFieldsAndButtons() throws Exception {
        Phone.boot();
        Activity screen = Phone.launch();

        assertEquals(LoginActivity.class, screen.getClass());
        for (int id : new int[] {R.id.email_edit_text, R.id.password_edit_text, R.id.login_button, R.id.sign_up_button, R.id.forgot_password_button, R.id.language_button}) {
            // isShown requires the view and all its ancestors to be visible.
            assertTrue(screen.findViewById(id).isShown());
        }
    }
}
