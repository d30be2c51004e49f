/*
 * Boots the app's test setup, launches it from the launcher and prints the first screen's class,
 * each visible text and the picture's path; the qualifiers give a 360×640 dp screen at xhdpi,
 * 720×1280 pixels, and native graphics let the screenshot draw real pixels.
 */
package com.cyvilio.petowner;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, in Robolectric: prints the first screen's texts and writes a
 * PNG of it to target/start.png. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Phone.boot();
        Activity screen = Phone.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Phone.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + Phone.screenshot(screen, "start").getAbsolutePath());
    }
}
