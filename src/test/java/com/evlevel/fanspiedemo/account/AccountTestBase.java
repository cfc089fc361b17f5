/*
 * Helpers the account tests combine: login drives the real login screen, enterNumber and enterCode
 * step through the registration screens using the codes AccountHandler recorded, and checkLogin
 * asks the app's own login-state task. They fill fields and click buttons directly, and leave the
 * waiting to the caller or to waitFor.
 */
package com.evlevel.fanspiedemo.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.task.LoginStateTask;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AccountHandler;

/** Helpers for the accounts tests; login() signs in through the app's own login screen. */
public abstract class AccountTestBase extends AppTestBase {

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Before
    public void startedNormally() {
        // Runs before each test, so every screen behaves as it does after a normal start.
        app().setNormal(true); // as the welcome screen leaves it
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * setText puts the whole string in at once, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Returns right after the click, before any reply arrives; callers wait for isFinishing or a
     * toast.
     */
    static FansPieLoginActivity login(String user, String password) {
        FansPieLoginActivity a = launch(FansPieLoginActivity.class, new Intent());
        type(a, R.id.login_user_edit_text, user);
        type(a, R.id.login_password_edit_text, password);
        a.findViewById(R.id.login_btn).performClick();
        return a;
    }

    static void confirmDialog() {
        // Expects a dialog to have been shown already.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static View popup() {
        return Shadows.shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** Hands the child's result back to the parent that started it for a result. */
    static void giveResult(Activity parent, Activity child) {
        // The child's own intent stands for the request, and its result code and data are what it
        // set before finishing.
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
    }

    /** Phone number screen: types the number, asks for a code; returns the code screen. */
    static Activity enterNumber(Activity number, String phone) throws Exception {
        type(number, R.id.register_number_edit_text, phone);
        number.findViewById(R.id.register_number_next_btn).performClick();
        return follow(number);
    }

    /** Code screen: types the code the stand-in sent and checks it. */
    static void enterCode(Activity code, String phone) {
        // Reads the code AccountHandler recorded for this phone, so a code must have been
        // requested first.
        type(code, R.id.register_code_edit_text, AccountHandler.captchas.get(phone));
        code.findViewById(R.id.register_code_next_btn).performClick();
    }

    /** The user level the app's own login check (check_login) gets now, -1 when signed out. */
    static int checkLogin() throws Exception {
        // The array lets the listener set the result, and null means no reply yet.
        final Integer[] level = {null};
        LoginStateTask task = new LoginStateTask(app());
        task.setOnResponseListener(new LoginStateTask.OnResponseListener() {
            public void OnResponse(Integer l) {
                level[0] = l;
            }

            // Errors are ignored, so a failed check ends in waitFor's timeout instead.
            public void OnError(String e) {
            }
        });
        task.taskExecute();
        waitFor(() -> level[0] != null);
        return level[0];
    }
}
