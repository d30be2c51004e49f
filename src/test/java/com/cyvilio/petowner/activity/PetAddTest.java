/*
 * Walks a new owner through adding a first pet, from language choice and login through the
 * tutorial and the add-pet wizard, and checks what the backend then holds. The wizard's bottom
 * sheets, pickers and permission results are driven by hand. Each Robolectric activity result is
 * read from the application's queue of started intents and fed back to the screen that asked for
 * it. A second test checks that a chosen birth date and photo survive recreation and reach the
 * next step's intent. Helpers here are package-private statics that other tests in the package
 * share: newOwnerWizard, login, sheet, tapText, pickBreed and get.
 */
package com.cyvilio.petowner.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.DataManager;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Calendar;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PetAddTest {

    /**
     * Photo bytes are decoded once. The tests upload them as the picked image and later compare
     * the server's copy with them byte for byte.
     */
    private static final byte[] PHOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM40OAAAAOEAYFmXuFhAAAAAElFTkSuQmCC");

    @Test
    public void newOwnerAddsACatWithAPhotoFromTheTutorialAndReachesTheMainScreen() throws Exception {
        // Language row 0 is the first entry in the language list.
        Activity wizard = newOwnerWizard(0);

        wizard.findViewById(R.id.avatarButton).performClick();
        Phone.idle();
        sheet(wizard).findViewById(R.id.gallery).performClick();
        Phone.idle();
        // Robolectric shows no permission prompt, so the permission is granted on the shadow and
        // the result handler is called directly with request code 11 and a granted result.
        shadowOf(wizard).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        wizard.onRequestPermissionsResult(11, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // getNextStartedActivity removes the picker intent from the queue, and the same intent is
        // later passed to receiveResult.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity imagePicker = Robolectric.buildActivity(ImagePickerActivity.class, picker).setup().get();
        // answerImagePicker hands the picker the named file and bytes. The intent it returns must
        // be a GET_CONTENT request, which shows the gallery path was taken.
        assertEquals(Intent.ACTION_GET_CONTENT, Phone.answerImagePicker(imagePicker, "tom.jpg", PHOTO).getAction());
        // The picker's result code and intent are delivered to the wizard as the reply to the
        // original picker intent.
        shadowOf(wizard).receiveResult(picker, shadowOf(imagePicker).getResultCode(), shadowOf(imagePicker).getResultIntent());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        ((EditText) wizard.findViewById(R.id.nameEditText)).setText("Tom");
        wizard.findViewById(R.id.petTypeButton).performClick();
        Phone.idle();
        sheet(wizard).findViewById(R.id.catButton).performClick();
        // The search text "siam" narrows the breed list before the "Siamese" row is tapped.
        pickBreed(wizard, "siam", "Siamese");
        wizard.findViewById(R.id.sexButton).performClick();
        Phone.idle();
        tapText(sheet(wizard), "Female");
        ((EditText) wizard.findViewById(R.id.weightEditText)).setText("9");
        wizard.findViewById(R.id.nextButton).performClick();
        Activity medical = Phone.next();
        medical.findViewById(R.id.healthyRadioButton).performClick();
        medical.findViewById(R.id.nextButton).performClick();
        // The vet screen opens only after the pet has been saved, so the test waits for the next
        // activity instead of taking it at once.
        Activity vet = awaitNext();
        assertEquals(VetInfoActivity.class, vet.getClass());

        // The new owner had no pets, so the saved cat is the first element of the list.
        JSONObject pet = new JSONArray(get("/my/pets")).getJSONObject(0);
        // All five fields are joined into one string so a single assertion reports every mismatch
        // at once.
        assertEquals("Tom Cat Siamese Female 9", pet.getString("name") + " " + pet.getString("pettype") + " " + pet.getString("breed") + " " + pet.getString("sex") + " " + pet.getString("weight"));
        // The stored imageurl has no scheme, so "https:" is put in front before downloading it.
        assertArrayEquals(PHOTO, bytes(new URL("https:" + pet.getString("imageurl"))));

        vet.findViewById(R.id.skipButton).performClick();
        Activity collar = Phone.next();
        assertEquals(CollarConfigurationActivity.class, collar.getClass());
        collar.findViewById(R.id.doneButton).performClick();
        assertEquals(MainActivity.class, Phone.next().getClass());

        // The session is dropped and the same owner logs in again, so the main screen has to load
        // the pet photo back from the server.
        Phone.forgetUser();
        ViewGroup pages = Phone.logIn(Phone.launch(), "new@example.com", "New12345").findViewById(R.id.petPictureViewPager);
        // The image loads asynchronously, so the test drains the looper until the first pager page
        // has a drawable.
        Phone.idleUntil(() -> ((ImageView) pages.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void theBirthDateAndPhotoPickedStayAfterARotation() throws Exception {
        // A controller-managed copy of the wizard is built from the first wizard's intent, since
        // only a controller can recreate it.
        ActivityController<WizardAddPetActivity> controller = Robolectric.buildActivity(WizardAddPetActivity.class, newOwnerWizard(0).getIntent()).setup();
        WizardAddPetActivity wizard = controller.get();
        File photo = new File(wizard.getCacheDir(), "tom.png");
        Files.write(photo.toPath(), PHOTO);
        // The picker's result is given straight to the wizard with a file URI, with no picker
        // activity involved.
        wizard.onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        wizard.findViewById(R.id.dateButton).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at zero, so Calendar.MAY must be used here and not the number 5.
        date.updateDate(2020, Calendar.MAY, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) wizard.findViewById(R.id.nameEditText)).setText("Tom");
        pickBreed(wizard, "beag", "Beagle");
        ((EditText) wizard.findViewById(R.id.weightEditText)).setText("9");

        wizard = controller.recreate().get();
        // The button shows the date formatted as "May 17, 2020".
        assertEquals("May 17, 2020", ((TextView) wizard.findViewById(R.id.dateButton)).getText().toString());
        // INVISIBLE on the placeholder shows the wizard still treats a photo as chosen after
        // recreation.
        assertEquals(View.INVISIBLE, wizard.findViewById(R.id.addAPhotoLayout).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        wizard.findViewById(R.id.nextButton).performClick();
        Intent step2 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Calendar dob = Calendar.getInstance();
        // The step-two intent carries the date of birth as epoch milliseconds. A missing extra
        // would read as 0.
        dob.setTimeInMillis(step2.getLongExtra("dob", 0));
        assertEquals(17, dob.get(Calendar.DAY_OF_MONTH));
        // The photo travels to step two as the file's absolute path in the IMAGE extra.
        assertEquals(photo.getAbsolutePath(), step2.getStringExtra("IMAGE"));
    }

    /** A new owner in the given language logs in and starts adding a first pet from the tutorial. */
    static Activity newOwnerWizard(int language) throws Exception {
        Phone.boot();
        // The seeded owner has no pets, which is why the login below lands on the sign-up tutorial
        // and not on the main screen.
        BackendServer.seed(new JSONObject("{\"users\":[{\"fullname\":\"New Owner\",\"email\":\"new@example.com\",\"password\":\"New12345\",\"locale\":\"en_US\",\"authorities\":[\"PET_OWNER\"]}]}"));
        Activity login = Phone.launch();
        login.findViewById(R.id.language_button).performClick();
        Activity languages = Phone.next();
        ((androidx.recyclerview.widget.RecyclerView) languages.findViewById(R.id.languagesRecyclerView)).findViewHolderForAdapterPosition(language).itemView.performClick();
        Phone.idle();
        Activity tutorial = login(login, "new@example.com", "New12345");
        assertEquals(SignUpTutorialActivity.class, tutorial.getClass());
        tutorial.findViewById(R.id.letsGoButton).performClick();
        return Phone.next();
    }

    static Activity login(Activity login, String email, String password) {
        return Phone.logIn(login, email, password);
    }

    static Activity awaitNext() {
        return Phone.awaitNext();
    }

    static void next(Activity screen) throws InterruptedException {
        // This sleeps just over a second of wall-clock time before tapping, then drains the looper
        // so the tap's work runs.
        Thread.sleep(1001);
        screen.findViewById(R.id.nextButton).performClick();
        Phone.idle();
    }

    static void pickBreed(Activity wizard, String search, String breed) {
        wizard.findViewById(R.id.breedsButton).performClick();
        Phone.idle();
        ((EditText) sheet(wizard).findViewById(R.id.searchEditText)).setText(search);
        Phone.idle();
        tapText(sheet(wizard), breed);
    }

    /** The bottom sheet the screen shows last. */
    static View sheet(Activity activity) {
        DialogFragment last = null;
        // getFragments lists fragments in the order they were added, so the last DialogFragment
        // wins. If there is none, last stays null and the return line throws.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                last = (DialogFragment) f;
            }
        }
        // The decor view is the root of the dialog's window, so searches from it reach every view
        // in the sheet.
        return last.getDialog().getWindow().getDecorView();
    }

    static void tapText(View root, String text) {
        // find returns the first match in a depth-first, pre-order walk, so of two views with the
        // same text the one earlier in the tree is tapped.
        View found = find(root, text);
        // Labels are often plain text inside a clickable row, so the walk climbs parents until one
        // accepts clicks. The text must exist and have a clickable ancestor, or this throws.
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
        Phone.idle();
    }

    private static View find(View view, String text) {
        // contentEquals compares the whole text exactly, so any difference in case or spacing
        // gives no match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the backend stand-in answers the logged-in user at the path. */
    static String get(String path) throws Exception {
        // The base URL comes from the petowner.baseUrl system property. If that property is unset,
        // the URL starts with "null".
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("petowner.baseUrl") + path).openConnection();
        // The request is sent with the app's current session token, so the answer is for whichever
        // user is logged in.
        c.setRequestProperty("X-Auth-Token", DataManager.getInstance().getToken());
        return new String(bytes(c), "UTF-8");
    }

    private static byte[] bytes(URL url) throws Exception {
        return bytes((HttpURLConnection) url.openConnection());
    }

    private static byte[] bytes(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, so a failed request fails the test here
        // instead of returning an error body.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }
}
