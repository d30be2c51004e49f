/*
 * Robolectric tests for the main dashboard: swiping between pets, picking a day, the alerts and
 * vital buttons, sharing after a gallery photo, activity level labels, a pet with no collar, and
 * screens that are recreated. Signing in and reading started screens go through helpers from
 * MainScreenTest, while Phone.boot prepares the backend. Some tests change the seed or the
 * selected pet's dashboard data directly and then check what the dashboard shows. Unlike the other
 * test classes here, no screen size is set.
 */
package com.cyvilio.petowner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.EmptyFrameActivity;
import com.cyvilio.petowner.activity.MainActivity;
import com.cyvilio.petowner.activity.VitalDetailsActivity;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.fragment.sheets.DaySelectBottomSheetFragment;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.util.DateUtils;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.google.android.material.navigation.NavigationView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

import server.BackendServer;

import static com.cyvilio.petowner.activity.MainScreenTest.forgetStartedScreens;
import static com.cyvilio.petowner.activity.MainScreenTest.nextScreen;
import static com.cyvilio.petowner.activity.MainScreenTest.signIn;

@RunWith(RobolectricTestRunner.class)
public class MainDashboardTest {

    /** Signs in and sets Rex's photo from the gallery, through the image picker's activity. */
    private static MainActivity rexsPhotoPickedFromTheGallery(String name, byte[] photo) throws Exception {
        Phone.boot();
        // Storage read permission is granted first, so choosing the gallery goes on to the image
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = signIn();
        ((ViewPager) main.findViewById(R.id.petPictureViewPager)).getChildAt(0).performClick();
        Phone.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Phone.idle();
        // The picker is started for a result, so the test builds that activity itself from the
        // captured intent, has Phone.answerImagePicker pick the photo, and hands the result back
        // to the dashboard by hand.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity imagePicker = Robolectric.buildActivity(ImagePickerActivity.class, picker).setup().get();
        Phone.answerImagePicker(imagePicker, name, photo);
        shadowOf(main).receiveResult(picker, shadowOf(imagePicker).getResultCode(), shadowOf(imagePicker).getResultIntent());
        return main;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void swipingToTheSecondPetShowsItsDayAndSelectsIt() throws Exception {
        Phone.boot();
        MainActivity main = signIn();

        ((ViewPager) main.findViewById(R.id.petPictureViewPager)).setCurrentItem(1);
        Phone.idle();

        assertEquals("Misty", DataManager.getInstance().getSelectedPet().getName());
        assertEquals("Misty", text(main, R.id.petNameHeader));
        assertEquals("64%", text(main, R.id.collarBattery));
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        assertTrue(((TextView) drawer.getHeaderView(0).findViewById(R.id.petName)).getText().toString().startsWith("Misty - "));
    }

    @Test
    public void pickingADayLoadsItAndLabelsItTodayYesterdayOrByWeekday() throws Exception {
        Phone.boot();
        MainActivity main = signIn();
        assertEquals("Today", text(main, R.id.daySelectorText));
        // Each row holds the sheet's button id, how many days back it selects, and the label
        // expected for it.
        Object[][] rows = {{R.id.yesterday, 1, "Yesterday"},
                {R.id.daysBeforeYesterday1, 2, DateUtils.getDayOfWeekInString(DateUtils.getStartOfDayMinusDays(DateUtils.now(), 2))},
                {R.id.today, 0, "Today"}};
        for (Object[] row : rows) {
            // Tapping again within a second would be ignored, so each pass waits just over that.
            Thread.sleep(1100); // the day selector takes one tap a second
            main.findViewById(R.id.daySelector).performClick();
            Phone.idle();
            DaySelectBottomSheetFragment sheet = (DaySelectBottomSheetFragment) main.getSupportFragmentManager().findFragmentByTag("");
            sheet.getView().findViewById((int) row[0]).performClick();
            Phone.idle();
            assertEquals(DateUtils.getStartOfDayMinusDays(DateUtils.now(), (int) row[1]),
                    DataManager.getInstance().getSelectedPet().getDashboardData().getCurrentDataDayStartInMillis());
            assertEquals(row[2], text(main, R.id.daySelectorText));
            // The refresh button shows only while today is selected.
            assertEquals(row[1].equals(0), main.findViewById(R.id.refreshButton).isShown());
        }
    }

    @Test
    public void alertCountOpensTheAlertsScreenAndAVitalOpensItsDetails() throws Exception {
        Phone.boot();
        MainActivity main = signIn();

        main.findViewById(R.id.alertsButton).performClick();
        // The alerts count button opens a frame screen titled Alerts that lists the seeded alerts.
        Activity alerts = Phone.next();
        assertEquals(EmptyFrameActivity.class, alerts.getClass());
        assertEquals("Alerts", text(alerts, R.id.title));
        assertTrue(Phone.visibleTexts(alerts).contains("Pulse above 140 bpm for 10 minutes"));

        main.findViewById(R.id.feverButton).performClick();
        assertEquals(VitalDetailsActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The fever button starts the vital details screen with FEVER passed as SENSOR_TYPE.
        assertEquals(SensorType.FEVER, nextScreen().getSerializableExtra("SENSOR_TYPE"));
    }

    @Test
    public void shareAfterSettingRexsPhotoFromTheGallerySendsThePicture() throws Exception {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 8 by 8 pixel PNG is enough for a valid image file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        MainActivity main = rexsPhotoPickedFromTheGallery("rex.png", photo.toByteArray());
        // Waiting for the remote path means the upload has finished; clearing the recorded starts
        // afterwards makes the share the next started screen.
        Phone.idleUntil(() -> DataManager.getInstance().getSelectedPet().getPetPhoto().getRemotePath() != null);
        forgetStartedScreens();

        main.findViewById(R.id.shareButton).performClick();
        Phone.idleUntil(() -> nextScreen() != null);
        // Sharing starts a chooser whose EXTRA_INTENT holds the real ACTION_SEND intent, and that
        // intent carries the screenshot as a content URI.
        Intent share = nextScreen().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://com.cyvilio.petowner/cache/7_dashboard_screenshot.jpg", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void activityLevelBands() throws Exception {
        Phone.boot();
        MainActivity main = signIn();
        Pet rex = DataManager.getInstance().getSelectedPet();
        // The pairs probe each edge: 24.9 is still resting, 25.0 is low activity, 32.0 is medium
        // and 48.0 is high, each value below an edge keeping the lower label.
        Object[][] bands = {{24.9, "Resting"}, {25.0, "Low activity"}, {31.9, "Low activity"}, {32.0, "Medium activity"},
                {47.9, "Medium activity"}, {48.0, "High activity"}};
        for (Object[] band : bands) {
            rex.getDashboardData().setActivity((Double) band[0]);
            EventBus.getDefault().post(new BroadcastData("PET_DATA_UPDATED", rex));
            // The label is checked without idling, so the dashboard must update while the event is
            // being posted.
            assertEquals(band[1], text(main, R.id.activity_title));
        }
    }

    @Test
    public void catWithoutCollarFirstShowsNoCollarAndOpensNoSleepOrPositionDetails() throws Exception {
        Phone.boot();
        // Loads the standard seed so it can be changed before it is given to the server.
        JSONObject seed = new JSONObject(new String(BackendServer.class.getResourceAsStream("/server/data/demo-seed.json").readAllBytes(), "UTF-8"));
        JSONObject owner = seed.getJSONArray("users").getJSONObject(0);
        // Removes the owner's first pet and links the second collar entry to a new pet id, so the
        // only pet left is the cat.
        owner.getJSONArray("pets").remove(0);
        owner.getJSONArray("collars").getJSONObject(1).put("petId", 0);
        BackendServer.reset();
        // The server's state is replaced before signing in, so the session only sees the changed
        // seed.
        BackendServer.seed(seed);
        MainActivity main = signIn();

        assertEquals("Misty", text(main, R.id.petNameHeader));
        assertTrue(main.findViewById(R.id.notAssignedCollar).isShown());
        assertTrue(main.findViewById(R.id.assignCollarButton).isShown());
        assertFalse(main.findViewById(R.id.collarBattery).isShown());
        assertFalse(main.findViewById(R.id.refreshButton).isShown());
        forgetStartedScreens();
        main.findViewById(R.id.sleepScoreScale).performClick();
        main.findViewById(R.id.positionScoreButton).performClick();
        // With no collar, tapping the sleep and position scores starts no screen.
        assertNull(nextScreen());
    }

    @Test
    public void theAlertsAndEventsScreensOfTheDashboardStayOnItsListsWhenRecreated() throws Exception {
        Phone.boot();
        MainActivity main = signIn();
        Pet rex = DataManager.getInstance().getSelectedPet();
        for (int button : new int[] {R.id.alertsButton, R.id.eventsButton}) {
            main.findViewById(button).performClick();
            // Each frame screen is built from the intent the button started and then recreated.
            ActivityController<EmptyFrameActivity> screen = Robolectric.buildActivity(EmptyFrameActivity.class, nextScreen()).setup();
            forgetStartedScreens();
            screen.recreate();
            Phone.idle();
        }
        // Rebuilt in dashboard mode, neither screen fetched the full paged list of its tab.
        assertTrue(rex.getAlerts().isEmpty());
        assertTrue(rex.getPetEvents().isEmpty());
    }

    @Test
    public void photoUploadThatFailsAfterTheUserLeftTheDashboardShowsNothing() throws Exception {
        // an empty photo, which the backend refuses
        MainActivity main = rexsPhotoPickedFromTheGallery("empty.png", new byte[0]);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_about));
        // The transaction is executed before idling, so the About screen is already in place when
        // the failed upload answers.
        main.getSupportFragmentManager().executePendingTransactions();
        Phone.idle();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AboutFragment);
        // The About fragment is still shown and no remote path was set, so the failed upload
        // changed nothing the user sees.
        assertNull(DataManager.getInstance().getSelectedPet().getPetPhoto().getRemotePath());
    }
}
