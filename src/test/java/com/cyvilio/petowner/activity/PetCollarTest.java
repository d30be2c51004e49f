/*
 * Tests the collar configuration screen opened from pet settings: changing the mode, unassigning,
 * reassigning from the list, and checking the entered collar ID. After each UI step the test polls
 * the screen until it shows the new state and then reads /my/collars from the backend. This
 * confirms that both the screen and the server record agree. Logging in, opening pet settings and
 * the shared view and HTTP helpers come from PetSettingsTest and PetAddTest, so every test starts
 * from a freshly booted app with the second owner seeded.
 */
package com.cyvilio.petowner.activity;

import static com.cyvilio.petowner.activity.PetAddTest.get;
import static com.cyvilio.petowner.activity.PetAddTest.sheet;
import static com.cyvilio.petowner.activity.PetSettingsTest.open;
import static com.cyvilio.petowner.activity.PetSettingsTest.petSettings;
import static com.cyvilio.petowner.activity.PetSettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PetCollarTest {

    @Test
    public void ownerChangesRexsCollarModeUnassignsItAndAssignsItAgainFromTheList() throws Exception {
        Activity collar = open(petSettings("demo@example.com", "Demo1234"), R.id.collarConfigurationButton);
        // The demo pet's seeded collar shows UUID A1B2C3, the Standard configuration and the Set
        // status.
        assertEquals("A1B2C3 Standard Set", text(collar, R.id.uuidTextView) + " " + text(collar, R.id.collarConfigurationTextView) + " " + text(collar, R.id.collarConfigurationStatusTextView));

        collar.findViewById(R.id.collarConfigurationTextView).performClick();
        Phone.idle();
        sheet(collar).findViewById(R.id.rapidButton).performClick();
        Phone.idleUntil(() -> text(collar, R.id.collarConfigurationTextView).equals("Rapid"));
        assertEquals("Pending", text(collar, R.id.collarConfigurationStatusTextView));
        // After the change the server holds mode 0 and requiredMode 1. The new mode is recorded as
        // wanted but not yet applied, which matches the Pending status shown.
        assertTrue(get("/my/collars").contains("\"UUID\":\"A1B2C3\",\"petId\":7,\"size\":\"M\",\"currFWVersion\":\"1.2.3\",\"requiredFWVersion\":\"1.2.3\",\"version\":\"1\",\"batterylevel\":82,\"mode\":0,\"requiredMode\":1"));

        collar.findViewById(R.id.unAssignButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idleUntil(() -> collar.findViewById(R.id.assignLayout).isShown());
        // After unassigning, petId 0 marks the collar as belonging to no pet, while the collar
        // record itself remains.
        assertTrue(get("/my/collars").contains("\"UUID\":\"A1B2C3\",\"petId\":0"));
        RecyclerView list = collar.findViewById(R.id.uuidRecyclerView);
        Phone.idle();
        // The list of collars is bound asynchronously, so the looper is drained before row 0 is
        // tapped. Tapping a row copies its UUID into the input field.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("A1B2C3", ((EditText) collar.findViewById(R.id.uuidEditText)).getText().toString());
        collar.findViewById(R.id.assignButton).performClick();
        Phone.idleUntil(() -> collar.findViewById(R.id.assignedLayout).isShown());
        assertTrue(get("/my/collars").contains("\"UUID\":\"A1B2C3\",\"petId\":7"));
        collar.findViewById(R.id.doneButton).performClick();
        assertTrue(collar.isFinishing());
    }

    @Test
    public void collarIdIsRequiredGetsADashAfterFourCharactersAndMustNotBeAnotherAccounts() throws Exception {
        Activity collar = open(petSettings("two@example.com", "Two12345"), R.id.collarConfigurationButton);
        EditText uuid = collar.findViewById(R.id.uuidEditText);
        View assign = collar.findViewById(R.id.assignButton);
        // With an empty field the screen only shows a toast, and no dialog appears.
        assign.performClick();
        assertEquals("Enter the collar ID", ShadowToast.getTextOfLatestToast());

        // A1B2C3 belongs to the demo account, so assigning it from the second owner's account must
        // fail with a dialog.
        uuid.setText("A1B2C3");
        assign.performClick();
        Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The extra idle lets the dialog finish setting its message before it is read.
        Phone.idle();
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Could not assign the collar."));
        ShadowDialog.getLatestDialog().dismiss();

        uuid.setText("");
        // Characters are appended one at a time so the field's input handling sees each keystroke.
        // After four characters it inserts a dash, so typing ZZ991 gives ZZ99-1.
        for (char c : "ZZ991".toCharArray()) {
            uuid.append(String.valueOf(c));
        }
        assertEquals("ZZ99-1", uuid.getText().toString());
        assign.performClick();
        Phone.idleUntil(() -> collar.findViewById(R.id.assignedLayout).isShown());
        assertEquals("ZZ99-1", text(collar, R.id.uuidTextView));
        // The new collar must be linked to the id of the second owner's only pet, which is read
        // back from /my/pets.
        assertTrue(get("/my/collars").contains("\"UUID\":\"ZZ99-1\",\"petId\":" + new org.json.JSONArray(get("/my/pets")).getJSONObject(0).getInt("id")));
    }

    private static String message(android.app.Dialog dialog) {
        // android.R.id.message is the platform's id for the text view holding an AlertDialog's
        // message.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
