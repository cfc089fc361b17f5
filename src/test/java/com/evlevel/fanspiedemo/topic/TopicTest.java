/*
 * Tests the topic screens: the topic list, the daily topic from home, topic search with its
 * history, a topic's hot and newest pages, publishing and signing in from a topic, liking and
 * commenting there, voting in its web page, and appointing managers. Unlike the TieTie tests, it
 * signs in through the login screen and mostly uses waitFor, idling the main looper by hand where
 * screens load a moment after they open. Expected texts come from TieTieHandler and TopicHandler,
 * so the checks stay right when posts are added. One test replaces SystemClock.sleep with a real
 * sleep.
 */
package com.evlevel.fanspiedemo.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieAllTopicActivity;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPieTopicActivity;
import com.evlevel.fanspiedemo.app.FansPieTopicSearchActivity;
import com.evlevel.fanspiedemo.app.FansPieTopicVoteActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.PictureShowAndPublishActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import standin.TieTieHandler;
import standin.TopicHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TopicTest extends AppTestBase {
    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setNormal(true);
    }

    /** Signs in through the app's login screen. */
    private void login(String phone) throws Exception {
        // Fills the login screen with the phone and the password 123456, then waits until the
        // screen finishes, which marks the sign-in as done.
        FansPieLoginActivity a = launch(FansPieLoginActivity.class, new Intent(app, FansPieLoginActivity.class));
        ((TextView) a.findViewById(R.id.login_user_edit_text)).setText(phone);
        ((TextView) a.findViewById(R.id.login_password_edit_text)).setText("123456");
        a.findViewById(R.id.login_btn).performClick();
        waitFor(a::isFinishing);
    }

    /** Lets a second pass on the main looper: the screens start loading a moment after they open. */
    private static void later() {
        // Moves the main looper's clock on one second and runs whatever falls due, so delayed
        // loads start.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The text of the topic's newest post. */
    private static String newestIn(int topic) {
        // Index 0 of the list that TieTieHandler.newest returns; a topic with no posts throws.
        return TieTieHandler.newest(p -> p.themeId == topic).get(0).description;
    }

    private static Intent topicIntent(Class<?> cls, int topicId) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("topic_id", topicId);
    }

    private static String textsOf(View v) {
        // A TextView adds its text and a newline, a group adds its children's texts in order, and
        // any other view adds nothing; unlike texts, this works on a single view such as a
        // fragment's page.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textsOf(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Clicks the shown view with this text, or the nearest clickable view holding it. */
    private static void click(View root, String text) {
        // Climbs to the nearest clickable ancestor, since rows take clicks rather than their text
        // views.
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The shown row of the post with this text (found anew: the lists rebind their rows). */
    private static View row(View root, String post) {
        // Climbs to the first ancestor holding a more button, which is the post's row.
        View row = find(root, post);
        while (row.findViewById(R.id.home_diy_btn_more) == null) row = (View) row.getParent();
        return row;
    }

    /** Opens the "more" menu of the shown post with this text. */
    private static Dialog postMenu(Activity a, String post) {
        row(a.getWindow().getDecorView(), post).findViewById(R.id.home_diy_btn_more).performClick();
        // The more button opens a dialog, which is read back as the latest one.
        return ShadowDialog.getLatestDialog();
    }

    /** Publishes a post (text and pictures: the camera button's long press) in the topic shown, then shows its newest page. */
    private static void publishFrom(FansPieNewTopicActivity t, String topic, String description) throws Exception {
        // The long press starts the publish screen for the current topic, whose label must match
        // the topic name passed in.
        t.findViewById(R.id.topic_detail_btn_camera).performLongClick();
        Activity publish = follow(t);
        assertEquals(topic, ((TextView) publish.findViewById(R.id.nine_publish_topic)).getText().toString());
        ((EditText) publish.findViewById(R.id.nine_publish_description)).setText(description);
        publish.findViewById(R.id.nine_publish_btn).performClick();
        waitFor(publish::isFinishing);
        // Switches to the newest tab before the refresh, so the refreshed page is page 1, which
        // must then show the description.
        t.findViewById(R.id.topic_new_ll).performClick();
        t.findViewById(R.id.topic_actionbar_title).performClick(); // refreshes the page shown
        waitFor(() -> textsOf(t.getNewFragment(1).getView()).contains(description));
    }

    private static void confirm() throws Exception {
        // Waits for a showing AlertDialog before pressing its positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the whole stream one token, so next returns the full body.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void allTopicsListed() throws Exception {
        Activity a = launch(FansPieAllTopicActivity.class, new Intent(app, FansPieAllTopicActivity.class));
        later();
        waitFor(() -> texts(a).contains("每天发一张贴贴") && texts(a).contains("晒出你的画"));
        // The text includes the two tabs the list item puts before the topic name.
        click(a.getWindow().getDecorView(), "\t\t晒出你的画");
        Activity t = follow(a);
        waitFor(() -> texts(t).contains("画师集结") && texts(t).contains(newestIn(2)));
    }

    @Test
    @Config(shadows = RealSleepClock.class)
    public void dailyTopicOpensFromHome() throws Exception {
        // Page 3 of the home pager holds the daily topic entry.
        FansPieHomeActivity home = launch(FansPieHomeActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.home_viewpager)).setCurrentItem(3);
        waitFor(() -> {
            // Each poll moves the main looper on 200 ms, so the home page's delayed work runs
            // between checks.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return texts(home).contains("今日贴贴：来贴一张");
        });
        click(home.getWindow().getDecorView(), "\t\t今日贴贴：来贴一张");
        Activity t = follow(home);
        waitFor(() -> texts(t).contains("今日贴贴") && texts(t).contains(newestIn(70)));
    }

    /** The home feeds' banner threads loop on SystemClock.sleep(5000); here sleep waits for real. */
    @Implements(SystemClock.class)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                // Sleeps the calling thread for real; an interrupt ends the sleep and is set again
                // on the thread.
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void searchOpensTopicAndKeepsHistory() throws Exception {
        Intent intent = new Intent(app, FansPieTopicSearchActivity.class).putExtra("from_activity", 15);
        Activity s = launch(FansPieTopicSearchActivity.class, intent);
        // The list shows 画师集结 before any search text is typed.
        waitFor(() -> texts(s).contains("画师集结"));
        ((EditText) s.findViewById(R.id.topic_search_edit_text)).setText("打卡");
        // Typing 打卡 filters the list: 每日打卡 stays and 画师集结 goes.
        waitFor(() -> texts(s).contains("每日打卡") && !texts(s).contains("画师集结"));
        click(s.getWindow().getDecorView(), "每日打卡");
        Activity topic = follow(s);
        waitFor(() -> texts(topic).contains("每日打卡"));
        Activity again = launch(FansPieTopicSearchActivity.class, intent);
        // A fresh search screen shows the clear-history entry and the topic opened, so the search
        // was remembered.
        waitFor(() -> texts(again).contains("清除历史记录") && texts(again).contains("每日打卡"));
    }

    @Test
    public void topicShowsPostsNewestAndExpressions() throws Exception {
        FansPieNewTopicActivity t = launch(FansPieNewTopicActivity.class, topicIntent(FansPieNewTopicActivity.class, 1));
        // The hot page (0) opens with the most liked post, the newest page (1) with the newest.
        waitFor(() -> texts(t).contains("每日打卡") && textsOf(t.getNewFragment(0).getView()).contains("第一次打卡")
                && textsOf(t.getNewFragment(1).getView()).contains(newestIn(1)));
        // The join count must equal the topic's post count in TieTieHandler; for example, 3 posts
        // must read "3".
        int posts = TieTieHandler.newest(p -> p.themeId == 1).size();
        assertEquals(String.valueOf(posts), ((TextView) t.findViewById(R.id.topic_join_txt_count)).getText().toString());
        t.findViewById(R.id.topic_exp_ll).performClick();
        waitFor(() -> texts(t).contains("饭团日常"));
        click(t.getWindow().getDecorView(), "饭团日常");
        Activity exp = follow(t);
        later();
        // later lets the expression screen's delayed load start before the test waits for the
        // set's title and count.
        waitFor(() -> texts(exp).contains("饭团日常，共5个表情"));
    }

    @Test
    public void publishingInTopicSignsIn() throws Exception {
        login("13800000001");
        FansPieTopicActivity t = launch(FansPieTopicActivity.class, topicIntent(FansPieTopicActivity.class, 1));
        later();
        // The counter reads 2/5 before publishing and 3/5 after, because the publish signs in once
        // more in the topic.
        waitFor(() -> texts(t).contains("2/5"));
        t.findViewById(R.id.home_topic_detail_btn_camera).performClick();
        follow(t); // the camera screen, which hands the topic on to the publish screen
        app.setIntentBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)); // the edited picture
        Activity p = launch(PictureShowAndPublishActivity.class, new Intent(app, PictureShowAndPublishActivity.class));
        ((EditText) p.findViewById(R.id.publish_user_description)).setText("今天也打卡");
        p.findViewById(R.id.publish_btn).performClick();
        // The sign-in dialog must show, and its tip must say 2 more remain.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.home_sign_dialog_tip_tv)).getText().toString().contains("还差2次"));
        waitFor(() -> texts(t).contains("3/5") && texts(t).contains("今天也打卡"));
    }

    @Test
    public void postingFromTopicScreenJoinsIt() throws Exception {
        login("13800000002");
        FansPieNewTopicActivity t = launch(FansPieNewTopicActivity.class, topicIntent(FansPieNewTopicActivity.class, 2));
        waitFor(() -> texts(t).contains(newestIn(2)));
        publishFrom(t, "画师集结", "我的新画");
    }

    /** A post just published in a topic is liked there, and its comment button opens it to take a comment. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void postInTopicLikedAndCommented() throws Exception {
        login("13800000001");
        FansPieNewTopicActivity t = launch(FansPieNewTopicActivity.class, topicIntent(FansPieNewTopicActivity.class, 2));
        waitFor(() -> texts(t).contains(newestIn(2)));
        publishFrom(t, "画师集结", "周末画的猫");
        // Page 1 is the newest page, where publishFrom left the new post.
        View page = t.getNewFragment(1).getView();
        row(page, "周末画的猫").findViewById(R.id.home_diy_btn_like).performClick();
        // The row is found anew on each poll, since the list rebinds its rows as it refreshes.
        waitFor(() -> "1".contentEquals(((TextView) row(page, "周末画的猫").findViewById(R.id.home_diy_like_count)).getText()));
        row(page, "周末画的猫").findViewById(R.id.home_diy_btn_comment).performClick();
        Activity detail = follow(t);
        waitTicking(() -> texts(detail).contains("周末画的猫")); // the screen loads 500 ms after it opens
        EditText edit = detail.findViewById(R.id.add_comment_content_edit);
        edit.setText("猫画得真像");
        Thread.sleep(3000); // the screen takes no comment in its first 3 s (by the wall clock)
        detail.findViewById(R.id.add_comment_publish_layout).performClick();
        // Sent, the box empties and the list shows it.
        waitFor(() -> edit.length() == 0 && texts(detail).contains("猫画得真像"));
    }

    @Test
    public void missingTopicClosesWithServerMessage() throws Exception {
        FansPieTopicActivity t = launch(FansPieTopicActivity.class, topicIntent(FansPieTopicActivity.class, 999));
        later();
        // An unknown topic id, 999, closes the screen with the server's 话题不存在 toast.
        waitFor(() -> t.isFinishing() && "话题不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void voteCountsOnce() throws Exception {
        login("13800000002");
        Intent intent = topicIntent(FansPieTopicVoteActivity.class, 1).putExtra("topic_title", "每日打卡");
        FansPieTopicVoteActivity v = launch(FansPieTopicVoteActivity.class, intent);
        WebView web = (WebView) v.findViewById(R.id.topic_vote_webView);
        // The vote page is fetched over HTTP from the URL the WebView loaded; before voting it
        // must show 0 votes.
        String page = get(Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(page.contains("0票") && !page.contains("1票"));
        // Takes the first link to vote.html from the page; without such a link, replaceAll finds
        // no match and leaves the page as it was.
        String vote = page.replaceAll("(?s).*?href=\"([^\"]*vote\\.html[^\"]*)\".*", "$1");
        // Passes the vote link to the WebView's client as if it were tapped there, which must vote
        // and load the page again.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, vote);
        page = get(Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(page.contains("1票"));
        // Fetching the vote link again returns the same page, so the second request counted no
        // second vote.
        assertEquals(page, get(vote));
    }

    @Test
    public void managerAppointedListedAndRemoved() throws Exception {
        // Signed in as user 9, who is offered the appoint entry.
        login("13800000009");
        FansPieNewTopicActivity t = launch(FansPieNewTopicActivity.class, topicIntent(FansPieNewTopicActivity.class, 1));
        waitFor(() -> texts(t).contains("第一次打卡"));
        // Appoints the author of 第一次打卡 from the post's more menu; the next step confirms it.
        click(postMenu(t, "第一次打卡").getWindow().getDecorView(), "任命为话题管理员");
        confirm();
        // The appointment is recorded as user 1 in the topic's admins, and a second admin portrait
        // shows.
        waitFor(() -> TopicHandler.topic(1).admins.contains(1)
                && t.findViewById(R.id.topic_admin_portrait2).getVisibility() == View.VISIBLE);
        t.findViewById(R.id.topic_admin_ll).performClick();
        Activity m = follow(t);
        waitFor(() -> texts(m).contains("饭派君") && texts(m).contains("画师小绿"));
        // Climbs from the name to the first ancestor holding a 取消管理员 button, which is that admin's
        // row.
        View admin = find(m.getWindow().getDecorView(), "饭派君");
        while (find(admin, "取消管理员") == null) admin = (View) admin.getParent();
        click(admin, "取消管理员");
        confirm();
        waitFor(() -> !texts(m).contains("饭派君") && texts(m).contains("画师小绿"));
        // Only user 2 remains an admin after the removal.
        assertEquals("[2]", TopicHandler.topic(1).admins.toString());
    }

    @Test
    public void onlyManagersAreOfferedToAppoint() throws Exception {
        login("13800000002");
        FansPieNewTopicActivity t = launch(FansPieNewTopicActivity.class, topicIntent(FansPieNewTopicActivity.class, 1));
        waitFor(() -> texts(t).contains("第一次打卡"));
        String menu = textsOf(postMenu(t, "第一次打卡").getWindow().getDecorView());
        // Without the right, the menu offers reporting but not appointing.
        assertTrue(menu.contains("举报该作品") && !menu.contains("任命为话题管理员"));
    }
}
