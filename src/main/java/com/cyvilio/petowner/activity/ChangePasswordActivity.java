/*
 * Lets the user set a new password. On save it hides the keyboard, checks both fields locally,
 * then sends the new password through DataManager while the progress bar is shown. On success it
 * reloads the pet list and then all pet info and data, and only then shows a success dialog whose
 * OK closes the screen. On failure it hides the progress bar and shows the returned error text.
 */
package com.cyvilio.petowner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.StringUtils;
import com.cyvilio.petowner.util.Utilities;

public class ChangePasswordActivity extends BaseActivity {

    private EditText newPassword;
    private EditText rePassword;
    private View backButton;
    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and listeners are set only if the activity is not already finishing.
        if (!isFinishing()) {
            setContentView(R.layout.activity_change_password);
            init();
            setListeners();
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(v -> finish());

        saveButton.setOnClickListener(v -> {
            ActivityUtils.hideKeyboard(ChangePasswordActivity.this);
            if (fieldsAreValid()) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                // Only the first field's text is sent, since validation has already required the
                // second field to match it exactly.
                DataManager.getInstance().changePassword(this, newPassword.getText().toString(),
                        error -> {
                            if (error == null) {
                                // The two loads run one after the other, the second started from
                                // the first's callback. Neither error value is read, so the
                                // success dialog appears once both have answered.
                                DataManager.getInstance().getPets(petError ->
                                        DataManager.getInstance().getAllPetsInfoAndData(dataError -> {
                                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                                    ActivityUtils.showSimpleOKDialog(
                                            ChangePasswordActivity.this, getString(R.string.success),
                                            getString(R.string.change_password_success_message), (dialog, which) -> finish());
                                }));
                            } else {
                                findViewById(R.id.progressBar).setVisibility(View.GONE);
                                ActivityUtils.showSimpleOKDialog(ChangePasswordActivity.this,
                                        getString(R.string.failed), error, (dialog, which) -> {
                                });
                            }
                        });
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows its own dialog and returns false. Both
     * fields must be non-empty; then the new password must be at least six characters with at
     * least one letter and one digit; then the two fields must match. For example, "abc12" fails
     * on length and "abcdef" fails for lack of a digit. "abc123" passes only if the second field
     * is also "abc123".
     */
    private boolean fieldsAreValid() {
        String password = newPassword.getText().toString();
        String reEnteredPassword = rePassword.getText().toString();
        if (Utilities.passwordIsEmpty(password) || Utilities.passwordIsEmpty(reEnteredPassword)) {
            ActivityUtils.showSimpleOKDialog(ChangePasswordActivity.this,
                    getString(R.string.error), getString(R.string.change_password_empty_field),
                    (dialogInterface, i) -> {
                    });
            return false;
        }

        if (password.length() < 6 ||
                !StringUtils.containsLetter(password) || !StringUtils.containsNumber(password)) {

            ActivityUtils.showSimpleOKDialog(
                    this,
                    getString(R.string.invalid_psw),
                    getString(R.string.invalid_password_error),
                    (dialogInterface, i) -> {
                    });
            return false;
        }

        if (!password.equals(reEnteredPassword)) {
            ActivityUtils.showSimpleOKDialog(this,
                    getString(R.string.warning),
                    getString(R.string.passwords_do_not_match),
                    (dialogInterface, i) -> {
                    });
            return false;
        }
        return true;
    }

    private void init() {
        newPassword = findViewById(R.id.newPasswordEditText);
        rePassword = findViewById(R.id.reEnterPasswordEditText);
        backButton = findViewById(R.id.backButton);
        saveButton = findViewById(R.id.saveButton);
    }
}
