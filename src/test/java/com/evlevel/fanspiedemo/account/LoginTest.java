/*
 * Exercises sign-in and sign-out through the real screens against StandInServer, and confirms each
 * one by the stored prefs, the app flags and the level checkLogin reports.
 */
package com.evlevel.fanspiedemo.account;

import android.app.Activity;
import android.content.Intent;

import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieSettingsActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.task.GetLoginAsVisitorTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AccountTestBase {

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        FansPieLoginActivity a = login("13800000001", "123456");
        // The login screen finishes itself on success, so isFinishing shows that the reply was
        // handled.
        waitFor(a::isFinishing);
        assertEquals("1", prefs("login_info").getString("uid", null));
        assertEquals("饭派君", prefs("user_info").getString("nickname", null));
        assertTrue(app().isLogin() && app().isFinishedRegister() && !app().isVisitor());
        assertEquals(0, checkLogin());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        FansPieLoginActivity a = login("13800000001", "654321");
        // String.valueOf turns a missing toast into the text null, which just fails the check
        // until a toast appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"));
        assertFalse(a.isFinishing() || app().isLogin() || prefs("login_info").contains("cookie"));
    }

    @Test
    public void emptyPasswordIsRefused() {
        FansPieLoginActivity a = login("13800000001", "");
        // Checked right after the click with no wait, so the empty field must be caught before any
        // request is made.
        assertEquals(a.getString(R.string.input_login_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        waitFor(login("13800000002", "123456")::isFinishing);
        Activity settings = launch(FansPieSettingsActivity.class, new Intent());
        settings.findViewById(R.id.person_quit_login).performClick();
        // Confirms the quit dialog; signing out must also clear the stored cookie.
        confirmDialog();
        waitFor(settings::isFinishing);
        assertFalse(app().isLogin() || prefs("login_info").contains("cookie"));
        assertEquals(-1, checkLogin());
    }

    @Test
    public void logInAsVisitor() throws Exception {
        // Started directly rather than through a screen; the test is done once the app reports a
        // visitor.
        new GetLoginAsVisitorTask(app(), app()).taskExecute();
        waitFor(app()::isVisitor);
        assertTrue(app().isLogin());
        assertEquals(4, checkLogin());
    }
}
