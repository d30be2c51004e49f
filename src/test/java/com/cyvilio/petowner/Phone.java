/*
 * Plays the device for the app inside Robolectric: boot resets app singletons, the backend, the
 * clock and the lifecycle provider; launch and next turn each intent the app starts into a built,
 * resumed activity; awaitNext, idle and idleUntil pump the main looper between short sleeps so
 * answers from other threads get delivered. visibleTexts and screenshot read the screen, and
 * answerImagePicker answers a gallery or camera request. Everything goes through the application's
 * queue of started intents, so next can take each started screen only once.
 */
package com.cyvilio.petowner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.cyvilio.petowner.activity.SplashActivity;
import com.cyvilio.petowner.manager.DataManager;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Runs the app as a phone would, against the backend stand-in: the start class and the tests share it. */
public final class Phone {

    private Phone() {
    }

    /**
     * Starts and seeds the backend stand-in, points the app at it, and does what the device does
     * before the app runs. The app's singletons outlive a test in Robolectric's sandbox, so the
     * user an earlier test logged in and the screens it left registered on the event bus are
     * dropped first, as a new process would have them.
     */
    public static void boot() throws ReflectiveOperationException {
        forgetUser();
        // The phone's clock reads about midday, so what the seed places hours ago or ahead falls on today, whatever the hour.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - OffsetDateTime.now(ZoneOffset.UTC).getHour())));
        // Joda keeps a default zone of its own, so it is copied from the JVM zone just set; e.g.
        // at 09:00 UTC that zone is UTC+3 and both read 12:00, and at 23:00 UTC it is UTC-11.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        // start returns the server's base URL, set as a system property before any screen builds a
        // request.
        System.setProperty("petowner.baseUrl", BackendServer.start());
        // Reset comes before the seed, so changes an earlier test made are gone.
        BackendServer.reset();
        BackendServer.seedResource("/server/data/demo-seed.json");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.cyvilio.petowner.lifecycle-process");
    }

    /** Drops the logged-in user and the event bus's subscribers, as a new process would have them. */
    public static void forgetUser() throws ReflectiveOperationException {
        // clearUserData is private, so it is looked up by name; a rename surfaces here as
        // NoSuchMethodException.
        Method clearUserData = DataManager.class.getDeclaredMethod("clearUserData");
        clearUserData.setAccessible(true);
        clearUserData.invoke(DataManager.getInstance());
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        // Nulling the static defaultInstance makes the next EventBus.getDefault() create a fresh
        // bus without the old subscribers.
        defaultBus.set(null, null);
    }

    /** Types the credentials on the login screen, taps Log in and shows the screen the app opens. */
    public static Activity logIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return awaitNext();
    }

    /** Waits until the app starts a screen, and shows it. */
    public static Activity awaitNext() {
        // peek leaves the intent queued for next(), which removes it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    /** Opens the app from the launcher and returns the first screen it shows. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup takes the splash through create, start and resume; it starts LoginActivity and
        // finishes in onCreate, queueing that intent.
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        return next();
    }

    /** Shows the screen the app started last, as the system would. */
    public static Activity next() {
        // Removing the intent means each started screen is built once; an empty queue fails the
        // test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        try {
            // An intent without an explicit component fails here with a NullPointerException.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The screen receives the app's own intent, extras such as APP_OPENED included.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread's pending work, giving the network a moment. */
    public static void idle() {
        // Five rounds of idle plus a 25 ms sleep allow about 125 ms for background answers.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /** Runs the main thread until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // 400 rounds of 25 ms make the ten seconds; the condition is tested before each round, so
        // one that already holds returns at once.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts a person sees on the screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false if this view or any ancestor is hidden, so a hidden container drops its
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Entered text wins; an empty field contributes its hint, and a view with neither adds
            // nothing.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add(hint.toString());
            }
        }
        // Parent before children, in child order: a depth-first walk of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Writes a PNG of the screen under target/. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a view not yet laid out gives a 1×1 picture instead
        // of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; target/ must already exist for the stream to open.
        File file = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Answers the gallery or camera the image picker started, as a phone does, with the image: the
     * gallery with a content Uri of the photo, by that name, in the phone's photo store, the camera
     * by writing the shot to the Uri it was given. Returns the gallery's or camera's request.
     */
    public static Intent answerImagePicker(Activity imagePicker, String name, byte[] image) throws IOException {
        // Takes the activity the picker started for a result, which must already be pending.
        Intent request = shadowOf(imagePicker).getNextStartedActivityForResult().intent;
        Intent answer = null;
        // Camera branch: the shot goes to the EXTRA_OUTPUT Uri and the result carries a null
        // intent.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            try (OutputStream out = imagePicker.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(image);
            }
        } else {
            // Registering PhotoStore under the authority media lets the Uri below resolve to the
            // file written next.
            Robolectric.setupContentProvider(PhotoStore.class, "media");
            try (OutputStream out = new FileOutputStream(PhotoStore.file(name))) {
                out.write(image);
            }
            // Only the last segment counts: name pet.jpg gives a Uri ending /media/pet.jpg, which
            // openFile maps back to the same file in DCIM.
            answer = new Intent().setData(Uri.parse("content://media/external/images/media/" + name));
        }
        // Delivers RESULT_OK and the answer to the picker's onActivityResult for that request.
        shadowOf(imagePicker).receiveResult(request, Activity.RESULT_OK, answer);
        return request;
    }

    /** The phone's photo store, which its gallery answers picks from. */
    public static final class PhotoStore extends ContentProvider {
        /**
         * Shared by the writer and openFile, so one name always maps to the same file; mkdirs
         * creates DCIM on first use.
         */
        static File file(String name) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dir.mkdirs();
            return new File(dir, name);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Always read-only, whatever mode is asked; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
