/*
 * Shows a one-button screen after sign-up that opens the add-pet wizard in create mode, flagged as
 * part of signing up.
 */
package com.cyvilio.petowner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.enums.PetWizardMode;
import com.cyvilio.petowner.onSafeClickListener;

public class SignUpTutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.isFinishing()) {
            setContentView(R.layout.activity_sign_up_tutorial);

            Button letsGoButton = (Button) findViewById(R.id.letsGoButton);
            letsGoButton.setOnClickListener(new onSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    Intent myIntent = new Intent(SignUpTutorialActivity.this, WizardAddPetActivity.class);
                    // The mode travels as its ordinal, so the receiver must map the int back
                    // through the PetWizardMode order.
                    myIntent.putExtra("PET_WIZARD_MODE", PetWizardMode.Create.ordinal());
                    myIntent.putExtra("IS_SIGNING_UP", true);
                    startActivity(myIntent);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of returning to the sign-up screen.
        moveTaskToBack(true);
    }
}
