/*
 * Base for the app's screens: in onCreate and onResume it checks DataManager for a loaded user
 * and, when none is loaded, restarts at SplashActivity and finishes this screen. Subclasses check
 * isFinishing() right after the super calls so that they skip their own setup once that happens.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvilio.petowner.manager.DataManager;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isUserMissing()) {
            // restartApp
            restartApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isUserMissing()) {
            // restartApp
            restartApp();
        }
    }

    /**
     * A null user from DataManager counts as missing; subclasses may override this check.
     */
    protected boolean isUserMissing() {
        return DataManager.getInstance().getUser() == null;
    }

    private void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        // The splash screen starts in a new, cleared task, so no stale screen stays behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
