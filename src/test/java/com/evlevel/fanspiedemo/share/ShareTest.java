/*
 * Exercises sharing, the update check, web pages and the network-change login check through the
 * app's own screens under Robolectric, checking both what each screen shows and what ShareHandler,
 * TieTieHandler and the application record. Each test launches an activity from an intent, clicks
 * views by id, then waits for a toast, a dialog, a count or a loaded URL. The @Before step sets
 * the application's normal flag before every test. The one test that lowers ShareHandler.release's
 * inner_version puts 6200 back in a finally block, since that map is static and outlives the test.
 */
package com.evlevel.fanspiedemo.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieInteractionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieManACGGameActivity;
import com.evlevel.fanspiedemo.app.FansPieWebViewActivity;
import com.evlevel.fanspiedemo.app.FansPieRegisterNumberActivity;
import com.evlevel.fanspiedemo.app.FansPieSettingsActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.service.DownloadAppService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import standin.ShareHandler;
import standin.Store;
import standin.TieTieHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    /**
     * Casts the Robolectric application to MyApplication so tests can reach its normal and login
     * flags and its preferences.
     */
    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Before
    public void startedNormally() {
        // Runs before every test, so each one starts with the normal flag set whatever an earlier
        // test left.
        app().setNormal(true);
    }

    static boolean toast(String text) {
        // String.valueOf turns a null latest toast into the text "null", so polling before any
        // toast has shown fails quietly instead of throwing.
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks a platform in the share dialog just opened; the stand-in SDK answers that it is not there. */
    static void sharePick(int platformButton) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Showing before the click and closed after it proves the click landed on a platform
        // button and the dialog handled it.
        assertTrue(dialog.isShowing());
        dialog.getWindow().findViewById(platformButton).performClick();
        assertFalse(dialog.isShowing());
    }

    /** TieTie lists (home, person, topic, detail) share through RetweetDialog.setArticleShare, which records the share. */
    @Test
    public void shareTieTieCountsAndShowsShare() throws Exception {
        int id = 0;
        // Scans every post for this description and keeps the last match; with no match id stays
        // 0.
        for (TieTieHandler.Post p : TieTieHandler.posts.values()) if (p.description.equals("今天的贴贴")) id = p.id;
        Activity a = launch(FansPieTTDetailActivity.class, new Intent(app(), FansPieTTDetailActivity.class).putExtra("article_id", id));
        waitTicking(() -> texts(a).contains("今天的贴贴"));
        TieTieHandler.Post post = TieTieHandler.posts.get(id);
        // Read only after loading; with 4 shares here, the wait below needs 5 both in the record
        // and in the share-count label.
        int before = post.shareCount;
        a.findViewById(R.id.home_diy_btn_share).performClick();
        sharePick(R.id.retweet_wx_btn);
        waitTicking(() -> post.shareCount == before + 1
                && String.valueOf(before + 1).equals(((TextView) a.findViewById(R.id.home_diy_share_count)).getText().toString()));
    }

    /** Comics and their pictures share through InteractShareDialog; e-mail and SMS shares are not recorded. */
    @Test
    public void shareComicRecordsPlatformButNotSms() throws Exception {
        ShadowChoreographer.setPaused(true); // the comic screen's arrow animation restarts itself
        FansPieInteractionShowActivity a = launch(FansPieInteractionShowActivity.class,
                new Intent(app(), FansPieInteractionShowActivity.class).putExtra("comic_id", 301).putExtra("category", 52));
        // A non-empty author name marks the comic as loaded before the share button is used.
        waitTicking(() -> ((TextView) a.findViewById(R.id.interaction_show_user_name)).getText().length() > 0);
        // Counting from the current size keeps records left by earlier tests out of the check.
        int before = ShareHandler.shares.size();
        a.findViewById(R.id.interaction_show_share_btn).performClick();
        sharePick(R.id.retweet_sms_btn);
        a.findViewById(R.id.interaction_show_share_btn).performClick();
        sharePick(R.id.retweet_qq_btn);
        // SMS was picked first and QQ second, so exactly one new record, found at index before,
        // proves SMS added none.
        waitTicking(() -> ShareHandler.shares.size() == before + 1);
        assertEquals(301, ShareHandler.shares.get(before).getInt("comic_id"));
        assertEquals("qq", ShareHandler.shares.get(before).getString("platform"));
    }

    @Test
    public void checkUpdateShowItAndStartDownload() throws Exception {
        Activity settings = launch(FansPieSettingsActivity.class, new Intent());
        settings.findViewById(R.id.setting_check_update).performClick();
        // Waited for rather than asserted, because the answer comes after the click returns; the
        // dialog is read only once the toast is there.
        waitFor(() -> toast("发现新版本"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新的表情商城", ((TextView) dialog.getWindow().findViewById(R.id.update_txt)).getText().toString());
        dialog.getWindow().findViewById(R.id.update_btn).performClick();
        assertFalse(dialog.isShowing());
        // Robolectric records started services instead of running them, so the update button's
        // effect is read back as the next started service's intent.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadAppService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void noUpdateWhenServerHasNoNewerVersion() throws Exception {
        // Written while holding the map's lock, the same lock used to restore it; 6100 is the
        // version that must make the check report no update.
        synchronized (ShareHandler.release) {
            ShareHandler.release.put("inner_version", 6100);
        }
        try {
            launch(FansPieSettingsActivity.class, new Intent()).findViewById(R.id.setting_check_update).performClick();
            waitFor(() -> toast("当前已是最新版本"));
        } finally {
            synchronized (ShareHandler.release) {
                ShareHandler.release.put("inner_version", 6200);
            }
        }
    }

    @Test
    public void openWebPageAndGamePage() throws Exception {
        Activity number = launch(FansPieRegisterNumberActivity.class, new Intent().putExtra("type", 2));
        number.findViewById(R.id.user_info_protect).performClick();
        Activity page = follow(number);
        assertTrue(texts(page).contains("用户使用协议"));
        assertEquals("http://app.sample-site.example/agreement.html",
                shadowOf((WebView) page.findViewById(R.id.common_h5_webView)).getLastLoadedUrl());
        // Built on Store.HOST, so the game screen must load exactly the URL passed in its intent
        // extra.
        String game = Store.HOST + "/webApp/game/index.html";
        Activity g = launch(FansPieManACGGameActivity.class, new Intent().putExtra("from_activity", 9).putExtra("game_url", game));
        assertEquals(game, shadowOf((WebView) g.findViewById(R.id.manacg_game_webView)).getLastLoadedUrl());
        String h5 = Store.HOST + "/webApp/event.html";
        Activity banner = launch(FansPieWebViewActivity.class, new Intent().putExtra("h5_title", "活动").putExtra("h5_url", h5));
        assertEquals(h5, shadowOf((WebView) banner.findViewById(R.id.common_h5_webView)).getLastLoadedUrl());
    }

    @Test
    public void networkChangeChecksLoginWithServer() throws Exception {
        app().setLogin(true); // a session the server no longer knows
        // A cookie and uid the server won't recognise, written to the login_info preferences, so
        // the check the broadcast starts fails and clears the login flag.
        app().getSharedPreferences("login_info", 0).edit().putString("cookie", "sid=gone").putString("uid", "1").commit();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !app().isLogin());
    }
}
