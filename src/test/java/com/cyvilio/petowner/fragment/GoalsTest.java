/*
 * Robolectric tests for the goals screen: setting an activity goal from a bottom sheet, setting a
 * calories target through the keyboard's done action, and removing both goals. They compare the
 * dashboard's goal percentages before and after the targets change, and check that answers
 * arriving after the user has left the goals screen change nothing on screen. The drawer, press
 * and waitCheckMark helpers and the login come from AlertsTest, so each step idles and waits for
 * the check mark in the same way.
 */
package com.cyvilio.petowner.fragment;

import static com.cyvilio.petowner.fragment.AlertsTest.drawer;
import static com.cyvilio.petowner.fragment.AlertsTest.press;
import static com.cyvilio.petowner.fragment.AlertsTest.waitCheckMark;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.MainActivity;
import com.cyvilio.petowner.manager.DataManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoalsTest {

    /** The percentages the dashboard's activity and calories goal scales show. */
    private static int[] goalScales(MainActivity main) {
        // Each percentage is the visible text just before its goal label, so this depends on the
        // dashboard laying the percentage out right before the label.
        List<String> texts = Phone.visibleTexts(main);
        return new int[] {percent(texts.get(texts.indexOf("Activity goal") - 1)), percent(texts.get(texts.indexOf("Calories goal") - 1))};
    }

    private static int percent(String text) {
        // Drops the last character, the percent sign: "45%" gives 45. Any other text, such as the
        // prompt shown when no goal is set, throws NumberFormatException.
        return Integer.parseInt(text.substring(0, text.length() - 1));
    }

    @Test
    public void setAndRemoveEachGoal() throws Exception {
        MainActivity main = AlertsTest.login();
        // The seed's readings up to now make the day's progress: 180 min and 900 kcal are the seeded targets.
        int[] before = goalScales(main);
        Fragment first = drawer(main, R.id.menu_goals);
        TextView shown = first.getView().findViewById(R.id.activityText);
        EditText calories = first.getView().findViewById(R.id.caloriesEditText);
        assertEquals("180 minutes of high activity", shown.getText().toString());
        assertEquals("900", calories.getText().toString());

        first.getView().findViewById(R.id.activityButton).performClick();
        Phone.idle();
        // The interval sheet is the last fragment added to the activity.
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1);
        RecyclerView intervals = sheet.getDialog().findViewById(R.id.goalsIntervalsRecyclerView);
        // Waits until position 3 is bound, the 60-minute choice, before it is read and tapped.
        Phone.idleUntil(() -> intervals.findViewHolderForAdapterPosition(3) != null);
        assertEquals("60 minutes of high activity", ((TextView) intervals.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.textView)).getText().toString());
        intervals.findViewHolderForAdapterPosition(3).itemView.performClick();
        Phone.idleUntil(() -> shown.getText().toString().equals("60 minutes of high activity"));
        waitCheckMark();

        calories.setText("1200");
        // Sending the done action is what submits the calories target; setText alone does not save
        // it.
        calories.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 0 is View.VISIBLE, so this waits until the progress bar is hidden after the save.
        Phone.idleUntil(() -> first.getView().findViewById(R.id.progressBar).getVisibility() != 0);
        waitCheckMark();

        drawer(main, R.id.menu_dashboard);
        int[] after = goalScales(main);
        // Progress scales inversely with the target: moving from 180 to 60 minutes triples the
        // percentage, so 20% becomes 60%. The tolerance of 3 allows for before[0] having been
        // rounded to a whole percent and then multiplied by 3.
        assertEquals(before[0] * 180 / 60.0, after[0], 3);
        // Moving from 900 to 1200 kcal multiplies the percentage by 0.75, so 40% becomes 30%, with
        // 1 point of tolerance for rounding.
        assertEquals(before[1] * 900 / 1200.0, after[1], 1);

        Fragment goals = drawer(main, R.id.menu_goals);
        TextView activity = goals.getView().findViewById(R.id.activityText);
        assertEquals("60 minutes of high activity", activity.getText().toString());
        assertEquals("1200", ((EditText) goals.getView().findViewById(R.id.caloriesEditText)).getText().toString());
        goals.getView().findViewById(R.id.activityRemoveButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TextView removed = activity;
        Phone.idleUntil(() -> removed.getText().toString().equals("Tap to set an activity goal"));
        waitCheckMark();
        goals.getView().findViewById(R.id.caloriesRemoveButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        EditText none = goals.getView().findViewById(R.id.caloriesEditText);
        Phone.idleUntil(() -> none.getText().length() == 0);
        waitCheckMark();

        drawer(main, R.id.menu_dashboard);
        List<String> texts = Phone.visibleTexts(main);
        // With both goals removed, the text before each label is no longer a percentage, so it is
        // read raw instead of through percent().
        assertEquals("Add an event or reminder", texts.get(texts.indexOf("Activity goal") - 1));
        assertEquals("Add an event or reminder", texts.get(texts.indexOf("Calories goal") - 1));
    }

    /** Leaves the goals screen for About at once, before the network answers. */
    private static void leave(MainActivity main) {
        // Switches to About and executes the transaction at once without idling, so any network
        // answer still in flight is delivered after the goals fragment is gone.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_about));
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void goalAnswersThatArriveAfterTheUserLeftTheScreenShowNothing() throws Exception {
        MainActivity main = AlertsTest.login();
        Fragment goals = drawer(main, R.id.menu_goals);
        // the calories goal is removed meanwhile elsewhere, so saving a new target fails
        HttpURLConnection delete = (HttpURLConnection) new URL(System.getProperty("petowner.baseUrl") + "/goal?id="
                + DataManager.getInstance().getSelectedPet().getCaloriesGoal().getGoalId()).openConnection();
        delete.setRequestMethod("DELETE");
        delete.setRequestProperty("X-Auth-Token", DataManager.getInstance().getToken());
        // A 200 answer shows the goal was deleted on the server before the new target is sent, so
        // the save below is sure to fail.
        assertEquals(200, delete.getResponseCode());
        EditText calories = goals.getView().findViewById(R.id.caloriesEditText);
        calories.setText("1200");
        calories.onEditorAction(EditorInfo.IME_ACTION_DONE);
        leave(main);
        Phone.idle();

        goals = drawer(main, R.id.menu_goals);
        goals.getView().findViewById(R.id.activityRemoveButton).performClick();
        Phone.idle();
        // The button is clicked directly instead of through press(), so nothing idles before
        // leave() and the removal's answer arrives after the user has left.
        AlertsTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        leave(main);
        Phone.idle();
        waitCheckMark();

        TextView activity = drawer(main, R.id.menu_goals).getView().findViewById(R.id.activityText);
        // The activity goal shows as unset when the screen is opened again, so the late removal
        // was still stored and nothing went wrong when its answer arrived.
        assertEquals("Tap to set an activity goal", activity.getText().toString());
    }
}
