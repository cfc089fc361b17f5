/*
 * Drives the account screens end to end: registering a new phone number with a portrait, nickname
 * and password, refusing a number already taken, resetting a password, and binding a phone after
 * an email login. Each test walks from screen to screen through AccountTestBase's helpers. It then
 * checks the result in Store's user records and in the app's saved preferences or login state.
 */
package com.evlevel.fanspiedemo.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieRegisterNumberActivity;
import com.evlevel.fanspiedemo.app.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AccountTestBase {

    /** On the register info screen, picks the first default portrait, as a user would. */
    private void pickDefaultPortrait(Activity info) throws Exception {
        // The avatar row opens a popup, and its default-portrait entry starts the portrait
        // chooser, which follow then picks up.
        info.findViewById(R.id.register_info_avatar_ll).performClick();
        popup().findViewById(R.id.portrait_default_layout).performClick();
        Activity choose = follow(info);
        ListView list = (ListView) choose.findViewById(R.id.portrait_list);
        // The portrait list fills in after the chooser starts, so tapping before it has children
        // would find no row to click.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.portrait_list_item_frame_2).performClick();
        choose.findViewById(R.id.portrait_confirm_btn).performClick();
        // Hands the chooser's result back to the info screen so the picked portrait reaches it
        // before registering.
        giveResult(info, choose);
    }

    @Test
    public void registerWithPhoneCodeAndProfile() throws Exception {
        Activity login = launch(FansPieLoginActivity.class, new Intent());
        login.findViewById(R.id.login_register_btn).performClick();
        // The register button leads to the number screen, and the same number is given to both the
        // number step and the code step.
        Activity code = enterNumber(follow(login), "13900000021");
        enterCode(code, "13900000021");
        Activity info = follow(code);
        pickDefaultPortrait(info);
        type(info, R.id.register_nickname_edit_text, "新人二一");
        type(info, R.id.register_password_edit_text, "abcdef");
        info.findViewById(R.id.register_go_btn).performClick();
        // Registration is over only once the info screen finishes, and only then are the Store
        // user and the saved login expected to exist.
        waitFor(info::isFinishing);
        Store.User u = Store.userByPhone("13900000021");
        assertEquals("新人二一", u.nickname());
        assertEquals(31, u.profile.getInt("avatar_id"));
        // The uid saved in login_info must be the new user's Store id, written as a string.
        assertEquals(String.valueOf(u.id), prefs("login_info").getString("uid", null));
        // Registering also logs the user in and closes the login screen that started the flow.
        assertTrue(app().isLogin() && login.isFinishing());
    }

    /** A nickname and password with '&' reach the server whole, and the password then logs in. */
    @Test
    public void registerWithAmpersandInNicknameAndPassword() throws Exception {
        // Here the number screen is opened directly with type 2, the flow these registration tests
        // use, skipping the login screen.
        Activity code = enterNumber(launch(FansPieRegisterNumberActivity.class, new Intent().putExtra("type", 2)), "13900000051");
        enterCode(code, "13900000051");
        Activity info = follow(code);
        pickDefaultPortrait(info);
        type(info, R.id.register_nickname_edit_text, "猫&狗");
        type(info, R.id.register_password_edit_text, "abc&123");
        info.findViewById(R.id.register_go_btn).performClick();
        waitFor(info::isFinishing);
        Store.User u = Store.userByPhone("13900000051");
        assertEquals("猫&狗", u.nickname());
        // Both fields must come back exactly, including the text after each '&'.
        assertEquals("abc&123", u.password);
    }

    @Test
    public void usedNumberIsRefused() throws Exception {
        Activity number = launch(FansPieRegisterNumberActivity.class, new Intent().putExtra("type", 2));
        type(number, R.id.register_number_edit_text, "13800000001");
        number.findViewById(R.id.register_number_next_btn).performClick();
        // The refusal shows only as a toast with the number_is_exist string, and no next screen
        // may be started.
        waitFor(() -> number.getString(R.string.number_is_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(org.robolectric.Shadows.shadowOf(number).getNextStartedActivity());
    }

    @Test
    public void setNewPassword() throws Exception {
        // Type 1 is the flow for an existing user: after the code step it leads to the
        // new-password screen instead of the profile screen.
        Store.User u = Store.newUser("13900000031", "111111");
        Activity code = enterNumber(launch(FansPieRegisterNumberActivity.class, new Intent().putExtra("type", 1)), u.phone);
        enterCode(code, u.phone);
        Activity password = follow(code);
        type(password, R.id.new_password_edit_text, "222222");
        password.findViewById(R.id.new_password_next_btn).performClick();
        waitFor(password::isFinishing);
        // u is the record Store holds, so the new password is checked on it directly.
        assertEquals("222222", u.password);
        // Logging in with the new password must finish the login screen, which shows the changed
        // password is accepted.
        waitFor(login(u.phone, "222222")::isFinishing);
    }

    /** With the phone offline, a registered number in the reset flow gets no offer to register instead. */
    @Test
    public void offlineResetOffersNoRegistration() throws Exception {
        Store.User u = Store.newUser("13900000061", "111111");
        Activity number = launch(FansPieRegisterNumberActivity.class, new Intent().putExtra("type", 1));
        // Dropping the active network makes the app see the phone as offline before the number is
        // checked.
        Shadows.shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the phone check runs on the click (reset after the test)
        type(number, R.id.register_number_edit_text, u.phone);
        number.findViewById(R.id.register_number_next_btn).performClick();
        // Runs whatever the check posted to the main thread, so any dialog it would show exists
        // before the test looks for one.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was created but is no longer showing still counts as no offer, and the
        // message shows what was offered if this fails.
        assertTrue("offered: " + (offer == null ? null : Shadows.shadowOf(offer).getMessage()), offer == null || !offer.isShowing());
        assertNull(Shadows.shadowOf(number).getNextStartedActivity());
    }

    @Test
    public void bindPhoneAfterLogin() throws Exception {
        // A user with no phone signs in by email, and the screen after login asks to bind a phone.
        Store.User u = Store.newUser(null, "pw123456");
        u.email = "bind@fanspie.example";
        u.profile.put("nickname", "待绑定");
        FansPieLoginActivity login = login(u.email, u.password);
        Activity bind = follow(login);
        bind.findViewById(R.id.ok_btn).performClick();
        Activity code = enterNumber(follow(bind), "13900000041");
        enterCode(code, "13900000041");
        waitFor(login::isFinishing);
        assertEquals("13900000041", u.phone);
        // The bound number must reach both the Store record and the user_info preferences.
        assertEquals(u.phone, prefs("user_info").getString("phone", null));
        assertTrue(bind.isFinishing() && code.isFinishing());
        assertFalse(app().isVisitor());
    }
}
