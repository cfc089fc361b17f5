/*
 * Drives the profile and settings screens of a signed-in user end to end under Robolectric,
 * checking results both on the user record held by Store and in the app's shared preferences. Each
 * test first calls signedIn to create a server user and log in through the login screen. It then
 * opens a screen with launch and acts through its views and dialogs. Before asserting, it waits
 * for the screen to finish or for text to appear. follow picks up the screen that the last click
 * opened, so a click must come before the follow that reads its result.
 */
package com.evlevel.fanspiedemo.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evlevel.fanspiedemo.app.FansPieBlackUserListActivity;
import com.evlevel.fanspiedemo.app.FansPieEditNickNameActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieSettingsActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.task.AddBlackUserTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountHandler;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfileSettingsTest extends AccountTestBase {

    /**
     * Creates the user with a fixed password and sets nickname, gender and privilege before
     * logging in, so the profile loaded after login already carries this nickname. waitFor returns
     * once the login screen finishes.
     */
    static Store.User signedIn(String phone, String nickname) throws Exception {
        Store.User u = Store.newUser(phone, "123456");
        u.profile.put("nickname", nickname).put("gender", 1).put("privilege", 0);
        waitFor(login(phone, "123456")::isFinishing);
        return u;
    }

    /**
     * Opens the nickname editor with the current name as the nick_name extra, types the new name
     * and presses commit. Callers still have to confirm the dialog that follows and then wait for
     * the outcome.
     */
    static Activity nickname(String old, String typed) {
        Activity a = launch(FansPieEditNickNameActivity.class, new Intent().putExtra("nick_name", old));
        type(a, R.id.edit_nick_name_text_view, typed);
        a.findViewById(R.id.edit_nick_name_commit_btn).performClick();
        return a;
    }

    @Test
    public void changeNickname() throws Exception {
        Store.User u = signedIn("13900000051", "旧名字");
        Activity a = nickname("旧名字", "新名字");
        confirmDialog();
        waitFor(a::isFinishing);
        // The change must reach both the server record and the copy cached in the user_info
        // preferences.
        assertEquals("新名字", u.nickname());
        assertEquals("新名字", prefs("user_info").getString("nickname", null));
    }

    @Test
    public void takenNicknameIsRefused() throws Exception {
        // The tip text says 画师小绿 is already in use, so the server refuses it. The tip view
        // becoming visible marks the refusal, after which the old nickname must be unchanged.
        Store.User u = signedIn("13900000052", "小五二");
        Activity a = nickname("小五二", "画师小绿");
        confirmDialog();
        waitFor(() -> a.findViewById(R.id.edit_nick_name_tip_view).isShown());
        assertTrue(texts(a).contains("昵称已被使用"));
        assertEquals("小五二", u.nickname());
    }

    @Test
    public void changePortraitFromGalleryCropped() throws Exception {
        Store.User u = signedIn("13900000056", "换头像");
        String old = u.profile.optString("avatar");
        // The gallery choice runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A 60 by 40 PNG written to the cache directory is the photo handed back as the gallery's
        // pick.
        java.io.File pic = new java.io.File(app().getCacheDir(), "phone_photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
            android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity me = launch(FansPiePersonActivity.class, new Intent(app(), FansPiePersonActivity.class));
        waitFor(() -> texts(me).contains("换头像"));
        me.findViewById(R.id.edit_person_info).performClick();
        Activity detail = follow(me);
        detail.findViewById(R.id.choose_portrait_layout).performClick();
        popup().findViewById(R.id.portrait_gallery_layout).performClick();
        // The gallery intent is taken from the started-activity queue and answered with the file's
        // URI, as if the user had picked that photo.
        Intent pick = Shadows.shadowOf(detail).getNextStartedActivity();
        Shadows.shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pic)));
        Activity crop = follow(detail);
        // Waits until the crop view holds a bitmap before pressing confirm.
        waitFor(() -> ((com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ManualRotateImageView) crop.findViewById(R.id.crop_back_image)).getImageBitmap() != null);
        crop.findViewById(R.id.crop_confirm_btn).performClick();
        // giveResult hands the crop screen's result back to the profile detail screen, whose
        // commit button then saves the new portrait.
        giveResult(detail, crop);
        detail.findViewById(R.id.register_commit_btn).performClick();
        waitFor(detail::isFinishing);
        String now = u.profile.optString("avatar");
        // The avatar stored for the user on the server must differ from the one before.
        assertFalse(now.equals(old));
        Activity again = launch(FansPiePersonActivity.class, new Intent(app(), FansPiePersonActivity.class));
        // A freshly opened personal page tags its portrait view with the avatar path, so a
        // matching tag shows that the new portrait is the one displayed.
        waitFor(() -> now.equals(again.findViewById(R.id.uc_info_author_portrait).getTag()));
        assertEquals(now, prefs("user_info").getString("avatar_path", null));
        assertEquals(u.profile.optInt("avatar_id"), prefs("user_info").getInt("avatar", -1)); // my page keeps its id
    }

    @Test
    public void turnOffSeriesPushInPushSettings() throws Exception {
        signedIn("13900000055", "推送人");
        Activity settings = launch(FansPieSettingsActivity.class, new Intent());
        settings.findViewById(R.id.setting_push).performClick();
        Activity push = follow(settings);
        // Each getBoolean default is the opposite of the value expected, so a missing key fails
        // the check. Series update push must read as on before the tap and as off after one tap on
        // the collection push switch.
        assertTrue(prefs("app_settings").getBoolean("series_update_push_open", false));
        push.findViewById(R.id.setting_push_collection).performClick();
        assertFalse(prefs("app_settings").getBoolean("series_update_push_open", true));
    }

    @Test
    public void sendFeedbackFromSettings() throws Exception {
        Store.User u = signedIn("13900000053", "反馈人");
        Activity settings = launch(FansPieSettingsActivity.class, new Intent());
        settings.findViewById(R.id.setting_callus).performClick();
        Activity feedback = follow(settings);
        // Committing with empty content is refused with a toast before the fields are filled.
        feedback.findViewById(R.id.report_commit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.report_content, "贴贴太好玩了");
        type(feedback, R.id.report_contact_manner, "qq 10000");
        feedback.findViewById(R.id.report_commit).performClick();
        waitFor(feedback::isFinishing);
        // The newest feedback recorded by AccountHandler must carry this user's id and the typed
        // content.
        JSONObject last = AccountHandler.feedbacks.get(AccountHandler.feedbacks.size() - 1);
        assertEquals(u.id, last.getInt("user_id"));
        assertEquals("贴贴太好玩了", last.getString("content"));
    }

    @Test
    public void blockListAndUnblock() throws Exception {
        Store.User u = signedIn("13900000054", "拉黑人");
        Activity settings = launch(FansPieSettingsActivity.class, new Intent());
        // Blocks user 2 by running the task directly on the settings screen. The listener does
        // nothing, and the outcome is read from u.blocked after the confirmation dialog.
        AddBlackUserTask block = new AddBlackUserTask(settings, 2, 0);
        block.setOnResponseListener(new AddBlackUserTask.OnResponseListener() {
            public void OnResponse(boolean isSuccess, String tips) {
            }

            public void OnError(String errorMsg) {
            }
        });
        block.taskExecute();
        confirmDialog();
        waitFor(() -> u.blocked.contains(2));
        Activity list = launch(FansPieBlackUserListActivity.class, new Intent());
        waitFor(() -> texts(list).contains("画师小绿"));
        ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.black_pull_to_refresh_list)).getRefreshableView();
        // Clicks the remove control on every visible row that has one; rows where findViewById
        // returns null are skipped.
        for (int i = 0; i < lv.getChildCount(); i++) {
            android.view.View row = lv.getChildAt(i).findViewById(R.id.remove_black_user_rl);
            if (row != null) row.performClick();
        }
        // Once the removal toast shows, neither the server record nor the displayed list may still
        // hold the blocked user.
        waitFor(() -> "移除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(u.blocked.contains(2));
        assertFalse(texts(list).contains("画师小绿"));
    }
}
