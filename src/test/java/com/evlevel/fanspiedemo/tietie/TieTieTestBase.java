package com.evlevel.fanspiedemo.tietie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonFansActivity;
import com.evlevel.fanspiedemo.task.GetFollowReasonTask;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.Store;
import standin.TieTieHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the TieTie tests: a tall screen so the detail lists show their comments. */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class TieTieTestBase extends AppTestBase {
    MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setNormal(true);
    }

    /** Signs in as the login screen does: its request, then the prefs and state it sets. */
    void login(String phone) throws Exception {
        HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
        String json = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/login", "value=" + Uri.encode(
                new JSONObject().put("username", phone).put("password", "123456").toString()), "POST");
        JSONObject r = new JSONObject(json).getJSONObject("result");
        app.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().putString("cookie", HttpUtil.getCookie())
                .putString("uid", r.getString("uid")).commit();
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putInt("privilege", r.getInt("privilege")).commit();
        app.setLogin(true);
        app.setUserLevel(r.getInt("privilege"));
        app.setFinishedRegister(true);
    }

    /** As waitFor, letting the app's delayed posts (its lists start loading 500 ms after opening) come due. */
    static void settle(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    static void see(Activity a, String... wanted) throws Exception {
        try {
            settle(() -> {
                String t = texts(a);
                for (String w : wanted) if (!t.contains(w)) return false;
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError("wanted " + Arrays.toString(wanted) + " on:\n" + texts(a));
        }
    }

    static int postOf(String description) {
        for (TieTieHandler.Post p : TieTieHandler.posts.values()) if (p.description.equals(description)) return p.id;
        throw new IllegalArgumentException(description);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the shown view with this text (on the screen or its latest dialog), or the nearest clickable view holding it. */
    static void click(Activity a, String text) throws Exception {
        View[] v = {null};
        settle(() -> (v[0] = find(a.getWindow().getDecorView(), text)) != null
                || dialog() != null && (v[0] = find(dialog().getWindow().getDecorView(), text)) != null);
        while (!v[0].isClickable()) v[0] = (View) v[0].getParent();
        v[0].performClick();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static void confirm() throws Exception {
        settle(() -> dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String likes(Activity a) {
        TextView count = (TextView) a.findViewById(R.id.home_diy_like_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "0";
    }
}
