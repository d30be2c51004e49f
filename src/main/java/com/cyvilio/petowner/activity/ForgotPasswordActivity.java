/*
 * Lets a user ask for a password reset by e-mail: the send button checks the typed address against
 * Android's e-mail pattern, logs an analytics event and hands the address to DataManager, whose
 * callback shows a success toast or the returned error message.
 */
package com.cyvilio.petowner.activity;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.enums.FBAnalyticsEvent;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.onSafeClickListener;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.FirebaseAnalyticsUtils;

public class ForgotPasswordActivity extends AppCompatActivity {

    private TextView sendButton;
    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_forgot_password);

        sendButton = findViewById(R.id.sendButton);
        email = findViewById(R.id.emailEditText);

        sendButton.setOnClickListener( new onSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // An address that fails the pattern sends nothing and shows the invalid-email
                // toast instead.
                if (Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
                    FirebaseAnalyticsUtils.getInstance().logEvent(FBAnalyticsEvent.sendForgotPassword);
                    DataManager.getInstance().forgotPassword(email.getText().toString(), error -> {
                        // A null error means the request succeeded.
                        if (error == null) {
                            ActivityUtils.makeSafeToast(ForgotPasswordActivity.this, R.string.forgot_password_success);
                        } else {
                            Toast.makeText(ForgotPasswordActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    ActivityUtils.makeSafeToast(ForgotPasswordActivity.this, R.string.login_invalid_email);
                }
            }
        });

    }
}
