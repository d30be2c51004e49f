/*
 * Shows one button that opens the store listing for this package, and makes Back close the whole
 * app instead of returning anywhere.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.onSafeClickListener;

/**
 * Shown when Remote Config requires a newer app version. It only offers the app's store page:
 * there is no way back into the app.
 */
public class ForceUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        Button updateButton = findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The id is the running package name, so the listing always matches whichever
                // package is installed, as AuthForceUpdateTest checks.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this screen and every activity beneath it in the task, so Back
        // exits the app rather than revealing the screen that opened this one.
        finishAffinity();
    }
}
