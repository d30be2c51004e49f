/*
 * Forwards the launch straight to LoginActivity with APP_OPENED set to true and shows nothing
 * itself.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. It opens the login screen marked as an app start, so the login screen logs in by
 * itself from the saved credentials, and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("APP_OPENED", true);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back on the login screen doesn't
        // return to it.
        finish();
    }
}
