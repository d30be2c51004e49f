/*
 * Logs two custom medical events after choosing a metric language on the login screen. For each,
 * it checks the value field's hint with its unit and range, and that an out-of-range entry is
 * dropped from the field as it is set. It then checks how the saved values show in the events
 * list. Menu, picker sheet, row and save steps reuse EventsTest's helpers.
 */
package com.cyvilio.petowner.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Event values are checked against the meta's limits in the owner's units and stored in the server's. */
@RunWith(RobolectricTestRunner.class)
public class EventsValueChecksTest {

    static void logCustom(MainActivity main, String event, String hint, String rejected, String accepted) {
        FragmentActivity screen = (FragmentActivity) EventsTest.fab(main, "Custom");
        screen.findViewById(R.id.eventCategoryButton).performClick();
        EventsTest.pick(screen, "Medical");
        screen.findViewById(R.id.eventButton).performClick();
        EventsTest.pick(screen, event);
        EditText value = screen.findViewById(R.id.additionalInfoEditText);
        assertEquals(hint, value.getHint().toString());
        value.setText(rejected);
        // An out-of-range value leaves the field empty, so the limit applies on input, before any
        // save.
        assertEquals("", value.getText().toString());
        value.setText(accepted);
        assertEquals(accepted, value.getText().toString());
        EventsTest.save(screen);
    }

    @Test
    public void metricValuesAreLimitedConvertedForTheServerAndShownBack() throws Exception {
        Phone.boot();
        Activity login = Phone.launch();
        login.findViewById(R.id.language_button).performClick();
        Activity languages = Phone.next();
        EventsTest.rows(languages.findViewById(R.id.languagesRecyclerView),
                row -> ((TextView) row.findViewById(R.id.checkedTextView)).getText().toString().equals("English (International)")).performClick();
        Phone.idle();
        MainActivity main = EventsTest.login();

        logCustom(main, "Temperature", "°C (35 - 43)", "44", "38");
        logCustom(main, "Weight", "kg (0 - 136)", "137", "30");

        EventsTest.drawer(main, R.id.menu_events);
        // 38 °C and 30 kg come back as typed after the round trip through the server's units.
        EventsTest.eventRow(main, "Temperature", "38 °C");
        EventsTest.eventRow(main, "Weight", "30 kg");
        // A temperature that the server already held, shown converted with two decimals.
        EventsTest.eventRow(main, "Temperature", "38.61 °C");
    }
}
