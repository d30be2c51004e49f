/*
 * Tests the pet-settings screens for editing, removing and recreating a pet and its vet details,
 * checking each saved result through the backend. petSettings boots the app, seeds a second owner
 * with one dog, logs in as the given account and opens the pet-settings screen from the drawer.
 * open taps a button on that screen and returns the activity it launches. The multi-step wizard's
 * activity results are passed back by hand, because Robolectric does not route results between
 * activities on its own.
 */
package com.cyvilio.petowner.activity;

import static com.cyvilio.petowner.activity.PetAddTest.awaitNext;
import static com.cyvilio.petowner.activity.PetAddTest.get;
import static com.cyvilio.petowner.activity.PetAddTest.login;
import static com.cyvilio.petowner.activity.PetAddTest.sheet;
import static com.cyvilio.petowner.activity.PetAddTest.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PetSettingsTest {

    @Test
    public void ownerEditsRexFromPetSettings() throws Exception {
        Activity wizard = open(petSettings("demo@example.com", "Demo1234"), R.id.petInfoButton);
        EditText name = wizard.findViewById(R.id.nameEditText);
        // The wizard opens already filled with the demo pet's saved name and weight, Rex and 30.
        assertEquals("Rex 30", name.getText() + " " + ((EditText) wizard.findViewById(R.id.weightEditText)).getText());
        name.setText("Rexy");
        ((EditText) wizard.findViewById(R.id.weightEditText)).setText("32");
        wizard.findViewById(R.id.nextButton).performClick();
        // The step-two intent is only peeked, so it can be used afterwards to route that screen's
        // result back to the wizard.
        Intent step2 = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity medical = Phone.next();
        EditText diet = medical.findViewById(R.id.dietEditText);
        assertEquals("Dry food", diet.getText().toString());
        diet.setText("Raw food");
        medical.findViewById(R.id.nextButton).performClick();
        // The medical screen finishes after its save completes, so the looper is drained until
        // then.
        Phone.idleUntil(medical::isFinishing);
        // The medical screen's result is delivered to the wizard, and the wizard closes in
        // response.
        shadowOf(wizard).receiveResult(step2, shadowOf(medical).getResultCode(), shadowOf(medical).getResultIntent());
        assertTrue(wizard.isFinishing());

        // Pet 7 is the seeded Rex whose details were just edited.
        JSONObject rex = new JSONObject(get("/my/pets/7"));
        assertEquals("Rexy 32", rex.getString("name") + " " + rex.getString("weight"));
        // The diet is stored as a name and value pair among the pet's attributes, not as its own
        // field.
        assertTrue(rex.toString().contains("{\"name\":\"Diet\",\"val\":\"Raw food\"}"));
    }

    @Test
    public void ownerRemovesRexAfterConfirming() throws Exception {
        Activity wizard = open(petSettings("demo@example.com", "Demo1234"), R.id.petInfoButton);
        wizard.findViewById(R.id.removePetButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the removal is confirmed, the app goes back to the main screen once the delete has
        // completed.
        assertEquals(MainActivity.class, awaitNext().getClass());
        assertFalse(get("/my/pets").contains("Rex"));
        // Only Rex is removed. The account's other pet, Misty, remains.
        assertTrue(get("/my/pets").contains("Misty"));
    }

    @Test
    public void ownerAddsAVetThenEditsIt() throws Exception {
        // The second owner has no vet yet, so the vet form starts empty.
        Activity settings = petSettings("two@example.com", "Two12345");
        settings.findViewById(R.id.vetInfoButton).performClick();
        ActivityController<VetInfoActivity> controller = Robolectric.buildActivity(VetInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().recreate();
        Activity vet = controller.get();
        assertEquals("", ((EditText) vet.findViewById(R.id.nameEditText)).getText().toString());
        // The skip button appears only in the add-pet flow. When the form is opened from settings
        // it stays hidden.
        assertFalse(vet.findViewById(R.id.skipButton).isShown());
        ((EditText) vet.findViewById(R.id.nameEditText)).setText("Dr. Lee");
        ((EditText) vet.findViewById(R.id.clinicEditText)).setText("Hill Clinic");
        ((EditText) vet.findViewById(R.id.emailEditText)).setText("lee@example.com");
        vet.findViewById(R.id.saveAndProceedButton).performClick();
        Phone.idleUntil(vet::isFinishing);

        // Reopening the screen must load the vet that was just saved, which shows the save reached
        // the backend.
        vet = open(settings, R.id.vetInfoButton);
        EditText clinic = vet.findViewById(R.id.clinicEditText);
        assertEquals("Hill Clinic", clinic.getText().toString());
        clinic.setText("Valley Clinic");
        vet.findViewById(R.id.saveAndProceedButton).performClick();
        Phone.idleUntil(vet::isFinishing);
        String vets = get("/my/veterinarians");
        // With no "Hill" left and the same vet name present, the edit updated the existing vet
        // rather than adding a second one.
        assertTrue(vets, vets.contains("\"clinic\":\"Valley Clinic\"") && vets.contains("\"fullname\":\"Dr. Lee\"") && !vets.contains("Hill"));
    }

    @Test
    public void aSexChangedBeforeARotationIsKept() throws Exception {
        // This is not the open helper, because a controller is needed here to recreate the wizard.
        petSettings("demo@example.com", "Demo1234").findViewById(R.id.petInfoButton).performClick();
        ActivityController<WizardAddPetActivity> controller = Robolectric.buildActivity(WizardAddPetActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals("Male", text(controller.get(), R.id.sexButton));
        controller.get().findViewById(R.id.sexButton).performClick();
        Phone.idle();
        tapText(sheet(controller.get()), "Female");

        // After recreation the new instance must still show Female, even though the change was
        // never saved.
        Activity wizard = controller.recreate().get();
        assertEquals("Female", text(wizard, R.id.sexButton));
        wizard.findViewById(R.id.nextButton).performClick();
        // The value kept across recreation is also the one passed as the sex extra to step two.
        assertEquals("Female", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("sex"));
    }

    /** Logs in (a second owner with one dog, no vet and no collar is seeded) and opens pet settings. */
    static Activity petSettings(String email, String password) throws Exception {
        Phone.boot();
        // The second owner is seeded on every call, even when the demo account logs in.
        server.BackendServer.seed(new JSONObject("{\"users\":[{\"fullname\":\"Second Owner\",\"email\":\"two@example.com\",\"password\":\"Two12345\",\"locale\":\"en_US\",\"authorities\":[\"PET_OWNER\"],"
                + "\"pets\":[{\"name\":\"Bo\",\"pettype\":\"Dog\",\"sex\":\"Male\",\"breed\":\"Boxer\",\"dob\":\"2020-01-01\",\"attributes\":{\"Weight\":\"40\"}}]}]}"));
        Activity main = login(Phone.launch(), email, password);
        assertEquals(MainActivity.class, main.getClass());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_pet_settings, 0);
        // Idling lets the pet-settings fragment transaction commit before its buttons are looked
        // up.
        Phone.idle();
        return main;
    }

    static Activity open(Activity main, int button) {
        main.findViewById(button).performClick();
        // The tap queues an activity launch, and Phone.next returns the activity it starts.
        return Phone.next();
    }

    static String text(Activity screen, int id) {
        // The id must point to a TextView or one of its subclasses, or the cast throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
