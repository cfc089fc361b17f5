/*
 * Shared test plumbing: StandInServer starts once per test class, and the helpers drive the app
 * the way the system and a user would. waitFor is the pump the rest relies on: it runs the main
 * looper so results posted by background work get delivered. launch and follow play the host's
 * part between activities, while find, texts and signInAs read or set app state directly.
 */
package com.evlevel.fanspiedemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;

/** Runs the app under Robolectric against the server stand-in (stubs/standin). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /** Runs the main looper (posted results of the app's tasks) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives fifteen seconds at about 20 ms per round; the sleep lets background threads make
        // progress between idles.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Boolean ok;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                // A condition that throws, for example while a view is still missing, counts as
                // not met yet, and a null result also counts as false.
                ok = false;
            }
            if (Boolean.TRUE.equals(ok)) return;
            Thread.sleep(20);
        }
        // fail throws an AssertionError, which ends the test.
        fail("condition not met in time");
    }

    /** As waitFor, also moving the clock on 100 ms each round, so the app's delayed posts come due. */
    public static void waitTicking(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Running this inside the condition advances the clock every round, so a post delayed
            // by 500 ms comes due on the fifth round.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Signs in as the login screen does: its request to the stand-in, then the prefs and state it sets. */
    public static void signInAs(String phone) throws Exception {
        HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
        // The login body is a single value parameter that holds URL-encoded JSON with a fixed
        // password.
        String json = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/login", "value=" + Uri.encode(
                new JSONObject().put("username", phone).put("password", "123456").toString()), "POST");
        // A reply without a result object throws JSONException and fails the test.
        JSONObject r = new JSONObject(json).getJSONObject("result");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the prefs are in place before any screen reads them.
        app.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().putString("cookie", HttpUtil.getCookie())
                .putString("uid", r.getString("uid")).commit();
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("nickname", r.optString("nickname"))
                .putInt("privilege", r.getInt("privilege")).commit();
        app.setLogin(true);
        app.setUserLevel(r.getInt("privilege"));
        app.setFinishedRegister(true);
    }

    /** Creates, starts and resumes an activity with the intent, as the system would. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // setup runs create, start, postCreate, resume and visible in that order.
        return c.setup().get();
    }

    /** Starts the activity that the given one asked for (the host's part), or fails if none was asked for. */
    public static Activity follow(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // The array is a holder the lambda can assign; getNextStartedActivity removes the intent
        // it returns, so each started activity is followed only once.
        waitFor(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return launch(cls, next[0]);
    }

    /** The shown text view with exactly this text, below the view, or null. */
    public static View find(View v, String text) {
        // isShown also requires every ancestor to be visible; the search is depth-first and
        // returns the first match in child order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** All texts shown on the screen, joined by newlines. */
    public static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // An INVISIBLE or GONE view hides its whole subtree, and empty texts add no line.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
