/*
 * Robolectric tests for insights: the dashboard's latest insight with its new badge, the detail
 * screen's link and rating buttons, and the insights tab where rows are swiped away. Opening an
 * insight starts a frame activity that then starts the detail activity, so two started() calls are
 * needed. The second test checks that this start happens only once when the frame is recreated,
 * and that a detail screen built without any insight handles its buttons without closing.
 */
package com.cyvilio.petowner.fragment;

import static com.cyvilio.petowner.fragment.AlertsTest.drawer;
import static com.cyvilio.petowner.fragment.AlertsTest.list;
import static com.cyvilio.petowner.fragment.AlertsTest.row;
import static com.cyvilio.petowner.fragment.AlertsTest.started;
import static com.cyvilio.petowner.fragment.AlertsTest.swipe;
import static com.cyvilio.petowner.fragment.AlertsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilio.petowner.Phone;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.InsightDetailActivity;
import com.cyvilio.petowner.activity.MainActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InsightsTest {

    @Test
    public void browseOpenRateAndArchiveInsights() throws Exception {
        // The remote-config default turns on the new badge for the latest insight, and it is set
        // before login so the dashboard reads it.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("show_new_badge_for_latest_insight_prod", true));
        MainActivity main = AlertsTest.login();
        assertTrue(main.findViewById(R.id.newBadgeImage).isShown());

        main.findViewById(R.id.insight).performClick();
        // The frame activity is taken first; the detail screen is the second start it leads to.
        Activity frame = started();
        Activity detail = started();
        assertEquals(InsightDetailActivity.class, detail.getClass());
        assertEquals("Rex was very active today", text(detail.getWindow().getDecorView(), R.id.title));
        detail.findViewById(R.id.moreInfoButton).performClick();
        // More info starts a view intent for the insight's link.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/activity", browser.getDataString());
        detail.findViewById(R.id.likeButton).performClick();
        // Liking it shows the thank-you view once the rating has been stored.
        Phone.idleUntil(() -> detail.findViewById(R.id.ratingThankYou).isShown());

        RecyclerView insights = list(drawer(main, R.id.menu_insights), 3);
        // The rated insight's rating row is gone in the list; row 1 is the one swiped away.
        assertEquals(View.GONE, row(insights, 0).findViewById(R.id.ratingLayout).getVisibility());
        assertEquals("Rex slept well this week", text(row(insights, 1), R.id.insightsTitle));
        swipe(insights, 1, ItemTouchHelper.RIGHT);
        Phone.idleUntil(() -> insights.getAdapter().getItemCount() == 2);

        // After relogin 2 insights remain, and the first keeps its rating hidden, so both the
        // rating and the swipe were stored on the server.
        RecyclerView again = list(drawer(AlertsTest.relogin(), R.id.menu_insights), 2);
        View first = row(again, 0);
        assertEquals("Rex was very active today", text(first, R.id.insightsTitle));
        assertEquals(View.GONE, first.findViewById(R.id.ratingLayout).getVisibility());
        assertEquals("Resting pulse is stable", text(row(again, 1), R.id.insightsTitle));
    }

    @Test
    public void anInsightOpensOnceThoughItsScreenIsRecreatedAndADetailWithoutOneStaysUp() throws Exception {
        MainActivity main = AlertsTest.login();
        main.findViewById(R.id.insight).performClick();
        Activity frame = started();
        assertEquals(InsightDetailActivity.class, started().getClass());
        // a rotation
        frame.recreate();
        Phone.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Built with no intent extras, the detail screen has no insight: more info shows a toast
        // instead of starting anything, and the like button does not close the screen.
        Activity detail = Robolectric.buildActivity(InsightDetailActivity.class).setup().get();
        detail.findViewById(R.id.moreInfoButton).performClick();
        assertEquals("This link cannot be opened", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.likeButton).performClick();
        assertFalse(detail.isFinishing());
    }
}
