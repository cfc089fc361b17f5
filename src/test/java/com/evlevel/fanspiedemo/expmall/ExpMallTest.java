/*
 * Robolectric tests drive the expression mall's screens through their views and check both what
 * the screens show and what ends up in the shared ExpMallHandler, EditorHandler and Store data.
 * Each test launches a screen and moves on to the activity a click started with follow. It polls
 * through waitTicking until the expected text or count appears, so the checks hold even when work
 * finishes on later looper turns. The package-visible static helpers see, click, confirm and mine
 * do the repeated finding, clicking and reading. setUp runs before every test and sets the
 * application's normal flag.
 */
package com.evlevel.fanspiedemo.expmall;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.expmall.app.ExpMallExpDetailActivity;
import com.evlevel.fanspiedemo.expmall.app.ExpMallMainActivity;
import com.evlevel.fanspiedemo.expmall.app.ExpMallMyExpActivity;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMyFragment;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import standin.EditorHandler;
import standin.ExpMallHandler;
import standin.Store;

public class ExpMallTest extends AppTestBase {
    /**
     * The running application, cast once in setUp and used as the context for every intent the
     * tests build.
     */
    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Runs before each test, so every test starts with the flag set the same way.
        app.setNormal(true);
    }

    /**
     * Opens the mall's main screen with category extra 51; tests that open the mall twice call it
     * again for a fresh intent.
     */
    private Intent mall() {
        return new Intent(app, ExpMallMainActivity.class).putExtra("category", 51);
    }

    /**
     * Waits until every wanted string is in the activity's text at the same time, not one after
     * another.
     */
    static void see(Activity a, String... wanted) throws Exception {
        try {
            waitTicking(() -> {
                String t = texts(a);
                for (String w : wanted) if (!t.contains(w)) return false;
                return true;
            });
        } catch (AssertionError e) {
            // On timeout, replaces the polling's own error with one that lists the wanted strings
            // and the full text actually shown.
            throw new AssertionError("wanted " + Arrays.toString(wanted) + " on:\n" + texts(a));
        }
    }

    /** Clicks the shown view with this text, or the nearest clickable view holding it. */
    static void click(Activity a, String text) {
        // Searches the activity's window first, and the latest dialog's window only when nothing
        // there holds the text.
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null && ShadowDialog.getLatestDialog() != null) v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    static void confirm() throws Exception {
        // Waits until the latest dialog is a showing AlertDialog, then presses its positive button
        // to confirm.
        waitTicking(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static List<Integer> mine(int user) {
        // Gives the ordered set ids ExpMallHandler keeps for this user, or an empty list when the
        // user has no entry, so callers can compare it with Arrays.asList directly.
        return ExpMallHandler.mine.get(user) == null ? new ArrayList<Integer>() : ExpMallHandler.mine.get(user).sets;
    }

    @Test
    public void mallShowsKindsAndSets() throws Exception {
        Activity a = launch(ExpMallMainActivity.class, mall());
        // Both tab titles and three set names must be on the freshly launched mall together.
        see(a, "日常", "热门", "饭团日常", "吐槽喵", "小绿的一天");
    }

    @Test
    public void openSetDownloadItAndSeeItAmongMine() throws Exception {
        // Downloading needs a signed-in user; the set ends up among that user's sets.
        signInAs("13800000002");
        Activity a = launch(ExpMallMainActivity.class, mall());
        see(a, "小绿的一天");
        click(a, "小绿的一天");
        Activity set = follow(a);
        see(set, "小绿的一天");
        set.findViewById(R.id.expression_download_btn).performClick();
        // The download has finished once the button shows 已下载.
        see(set, "已下载");
        // A new mall launch reloads the sets; the title's right button switches to the 我的 tab,
        // whose view must list the downloaded set.
        Activity again = launch(ExpMallMainActivity.class, mall());
        again.findViewById(R.id.exp_mall_title_right).performClick();
        waitTicking(() -> find(mineTab(again), "小绿的一天") != null);
    }

    /** The view of the mall's "我的" tab (the mall's own tab lists every set). */
    static View mineTab(Activity a) {
        // Returns the view of the first ExpMallMyFragment among the support fragments, or null
        // while none is attached.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof ExpMallMyFragment) return f.getView();
        }
        return null;
    }

    @Test
    public void expDetailShowsReads() throws Exception {
        // Each detail test opens its own ids (101/10101 here, 102/10201 and 103/10301 below), so
        // their look and collection counts stay separate.
        Intent it = new Intent(app, ExpMallExpDetailActivity.class).putExtra("exp_cat_id", 101).putExtra("exp_id", 10101);
        Activity a = launch(ExpMallExpDetailActivity.class, it);
        see(a, "用这个表情");
        waitTicking(() -> "1".contentEquals(((TextView) a.findViewById(R.id.expDetail_look_count)).getText()));
        // Opening the same expression again must raise the look count from 1 to 2; no user is
        // signed in here.
        Activity again = launch(ExpMallExpDetailActivity.class, it);
        waitTicking(() -> "2".contentEquals(((TextView) again.findViewById(R.id.expDetail_look_count)).getText()));
    }

    @Test
    public void expDetailCollectIsKept() throws Exception {
        signInAs("13800000002");
        Intent it = new Intent(app, ExpMallExpDetailActivity.class).putExtra("exp_cat_id", 102).putExtra("exp_id", 10201);
        Activity a = launch(ExpMallExpDetailActivity.class, it);
        see(a, "用这个表情");
        // Waiting for the look count first makes sure the detail has loaded before 收藏 is clicked.
        waitTicking(() -> "1".contentEquals(((TextView) a.findViewById(R.id.expDetail_look_count)).getText()));
        click(a, "收藏");
        waitTicking(() -> "1".contentEquals(((TextView) a.findViewById(R.id.expDetail_collection_count)).getText()));
        Activity again = launch(ExpMallExpDetailActivity.class, it);
        // A second launch must still read 1: the collect was stored, and reopening doesn't add
        // another.
        waitTicking(() -> "1".contentEquals(((TextView) again.findViewById(R.id.expDetail_collection_count)).getText()));
    }

    @Test
    public void useThisExpressionOpensEditorWithIt() throws Exception {
        signInAs("13800000002");
        Intent it = new Intent(app, ExpMallExpDetailActivity.class).putExtra("exp_cat_id", 103).putExtra("exp_id", 10301);
        Activity a = launch(ExpMallExpDetailActivity.class, it);
        see(a, "用这个表情");
        waitTicking(() -> "1".contentEquals(((TextView) a.findViewById(R.id.expDetail_look_count)).getText()));
        click(a, "用这个表情");
        JoshinMainActivity editor = (JoshinMainActivity) follow(a);
        // The editor must carry the same expression id the detail screen was opened with.
        assertEquals(10301, editor.getExpId());
    }

    @Test
    public void reorderAndDeleteMySets() throws Exception {
        signInAs("13800000001");
        Store.User me = Store.user(1);
        // Marks packs 101, 102 and 103 as downloaded by user 1 directly, so the my-sets list has
        // three rows without going through the download screens.
        for (int id : new int[]{101, 102, 103}) EditorHandler.pack(id).downloadedBy.add(me.id);
        Activity main = launch(ExpMallMainActivity.class, mall());
        main.findViewById(R.id.exp_mall_main_setting_btn).performClick();
        // The setting button shows a choice; 排序 opens the my-sets screen.
        click(main, "排序");
        Activity my = follow(main);
        see(my, "饭团日常", "吐槽喵", "小绿的一天");
        ListView list = (ListView) my.findViewById(R.id.my_exp_listView);
        // The stored order is 103, 102, 101, matching the rows 小绿的一天, 吐槽喵, 饭团日常.
        assertEquals(Arrays.asList(103, 102, 101), mine(1));
        // drag the first row (小绿的一天) by its handle down to the second row
        View first = list.getChildAt(0), handle = first.findViewById(R.id.my_expressions_list_item_drag_btn);
        // x is the handle's centre, y0 the first row's centre, and y1 the same offset into the
        // second row, so the drop lands on position two.
        float x = handle.getLeft() + handle.getWidth() / 2f, y0 = first.getTop() + first.getHeight() / 2f;
        float y1 = list.getChildAt(1).getTop() + first.getHeight() / 2f;
        // The three events share one down time t and are 50 ms apart, so the list sees them as one
        // gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
        // and delete 饭团日常
        View last = list.getChildAt(2);
        last.findViewById(R.id.my_expressions_list_item_del).performClick();
        confirm();
        // Commit saves the order and closes the screen; the test waits until the activity is
        // finishing.
        my.findViewById(R.id.my_exp_commit_layout).performClick();
        waitTicking(my::isFinishing);
        // The drag gave 102, 103, 101; deleting 101 leaves 102, 103.
        assertEquals(Arrays.asList(102, 103), mine(1));
        // A fresh my-sets screen must show the two kept sets and no longer the deleted one.
        Activity again = launch(ExpMallMyExpActivity.class, new Intent(app, ExpMallMyExpActivity.class));
        see(again, "吐槽喵", "小绿的一天");
        assertFalse(texts(again).contains("饭团日常"));
    }
}
