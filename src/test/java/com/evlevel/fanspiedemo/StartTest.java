/*
 * Checks how the welcome activity routes. With fresh prefs it opens the scrolling screens, whose
 * finish button opens home. With the first-start flag cleared it goes straight home, where a
 * notice from StartHandler is shown and opens its topic. Each test launches the welcome activity
 * with the real launcher intent and uses follow to start whatever it asks for.
 */
package com.evlevel.fanspiedemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPieScrollingScreenActivity;
import com.evlevel.fanspiedemo.app.FansPieWelcomeActivity;
import com.evlevel.fanspiedemo.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StartHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher opens the scrolling screens on the first run, the home screen after. */
public class StartTest extends AppTestBase {

    private static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        // Built from the manifest, so it changes whenever the launcher activity does.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void firstRunShowsScrollingScreensThenHome() throws Exception {
        Intent launcher = launcher();
        assertEquals(FansPieWelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        Activity scrolling = follow(launch(FansPieWelcomeActivity.class, launcher));
        assertEquals(FansPieScrollingScreenActivity.class, scrolling.getClass());
        ViewPager pager = (ViewPager) scrolling.findViewById(R.id.scrolling_screen_root_view);
        // Jumps to the last page without animation, then waits for the finish button to appear
        // before clicking it.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        waitFor(() -> scrolling.findViewById(R.id.scrolling_screen_finish_btn) != null);
        scrolling.findViewById(R.id.scrolling_screen_finish_btn).performClick();
        assertEquals(FansPieHomeActivity.class, follow(scrolling).getClass());
    }

    @Test
    public void laterRunsGoStraightHome() throws Exception {
        // Clearing the flag before launch is what sends the welcome activity straight home.
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE)
                .edit().putBoolean("is_first_start", false).commit();
        assertEquals(FansPieHomeActivity.class, follow(launch(FansPieWelcomeActivity.class, launcher())).getClass());
    }

    @Test
    public void startNoticeSavedByTheWelcomeShowsOnHomeAndOpensItsTopic() throws Exception {
        // Adds under the list's own lock, so the list is not changed while other code holds that
        // lock.
        synchronized (StartHandler.notices) {
            // jumpto is stored as a JSON string, not a nested object; type 2 with data_id 3 is
            // expected to open topic 3.
            StartHandler.notices.put(new JSONObject().put("id", 7).put("picture", "http://img.example/img/notice7.png")
                    .put("jumpto", new JSONObject().put("type", 2).put("data_id", 3).toString()));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE)
                .edit().putBoolean("is_first_start", false).commit();
        Activity home = follow(launch(FansPieWelcomeActivity.class, launcher()));
        // The notice arrives as an alert dialog, and waitFor polls until one exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.view.View img = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.fp_notice_img);
        assertNotNull(img);
        img.performClick();
        // The click only queues the start, so the intent is read from home's started-activity
        // queue instead of being launched.
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertEquals(FansPieNewTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(3, topic.getIntExtra("topic_id", 0));
    }
}
