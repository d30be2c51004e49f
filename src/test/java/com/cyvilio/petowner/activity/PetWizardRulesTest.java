/*
 * Drives the add-pet wizard with Robolectric from its first screen through the medical step. It
 * checks the toast that each unfilled step raises, how the weight field treats out-of-range and
 * comma-decimal input, and the JSON sent for /my/pets once the wizard completes.
 */
package com.cyvilio.petowner.activity;

import static com.cyvilio.petowner.activity.PetAddTest.awaitNext;
import static com.cyvilio.petowner.activity.PetAddTest.get;
import static com.cyvilio.petowner.activity.PetAddTest.newOwnerWizard;
import static com.cyvilio.petowner.activity.PetAddTest.next;
import static com.cyvilio.petowner.activity.PetAddTest.pickBreed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PetWizardRulesTest {

    @Test
    public void wizardNeedsNameBreedAndAWeightWithinTheLocaleLimitThenHealthyOrAConditionWhenSick() throws Exception {
        // The kilogram title is asserted first, so the weight limit and comma parsing below are
        // known to be tested against the kilogram form.
        Activity wizard = newOwnerWizard(1);
        EditText weight = wizard.findViewById(R.id.weightEditText);
        assertEquals("Weight (kg)", ((TextView) wizard.findViewById(R.id.weightTitle)).getText().toString());

        next(wizard);
        assertEquals("Enter the pet name", ShadowToast.getTextOfLatestToast());
        ((EditText) wizard.findViewById(R.id.nameEditText)).setText("Rufus");
        next(wizard);
        assertEquals("Choose a breed", ShadowToast.getTextOfLatestToast());
        pickBreed(wizard, "beag", "Beagle");
        // A weight of 141 must not let the wizard advance; the weight toast shows instead.
        weight.setText("141");
        next(wizard);
        assertEquals("Enter the weight", ShadowToast.getTextOfLatestToast());
        // Zero is refused as it is typed: the field already reads empty right after setText, with
        // no next press needed.
        weight.setText("0");
        assertEquals("", weight.getText().toString());
        // A comma decimal is accepted: "4,5" is read as 4.5, and the medical screen's Weight extra
        // holds 4.5 × 2.20462 ≈ 9.92 as a string, compared to within 0.01.
        weight.setText("4,5");
        next(wizard);
        Activity medical = Phone.next();
        assertEquals(4.5 * 2.20462, Double.parseDouble(medical.getIntent().getStringExtra("Weight")), 0.01);

        next(medical);
        assertEquals("Choose healthy or sick", ShadowToast.getTextOfLatestToast());
        // Spaces alone count as no condition: next raises the condition toast and the field is
        // then left empty, so the text is trimmed before the check.
        medical.findViewById(R.id.sickRadioButton).performClick();
        ((EditText) medical.findViewById(R.id.medicalConditionEditText)).setText("   ");
        next(medical);
        assertEquals("Enter the medical condition", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) medical.findViewById(R.id.medicalConditionEditText)).getText().toString());
        ((EditText) medical.findViewById(R.id.medicalConditionEditText)).setText("Arthritis");
        next(medical);
        assertEquals(VetInfoActivity.class, awaitNext().getClass());
        // The condition and the sick choice must appear as adjacent name/val pairs, in that order,
        // in what get returns for /my/pets.
        assertTrue(get("/my/pets").contains("{\"name\":\"Medical Condition\",\"val\":\"Arthritis\"},{\"name\":\"Healthy\",\"val\":\"sick\"}"));
    }
}
