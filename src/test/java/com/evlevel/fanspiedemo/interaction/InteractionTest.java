/*
 * Robolectric tests cover the comic screens of comic 301: its tie-tie grid and detail, the dialog
 * frame, making a picture private, likes, comments, deleting, reporting, and posting a new picture
 * through the camera, album, editor and publish screens. Tests add pictures to
 * InteractionHandler's shared pics list and later check that list and the screens. Reads and
 * writes of pics hold the lock on InteractionHandler.class. openComic waits for the newest public
 * picture's words before returning. Because added pictures can become the newest, newest is called
 * again after each change.
 */
package com.evlevel.fanspiedemo.interaction;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieInteractionDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieInteractionDialogActivity;
import com.evlevel.fanspiedemo.app.FansPieInteractionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieInteractionTTActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.InteractionImage;
import com.evlevel.fanspiedemo.data.InteractionInfo;
import com.evlevel.fanspiedemo.task.ChangeInteractionPrivilegeTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import java.time.Duration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.InteractionHandler;
import standin.InteractionHandler.Pic;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The comic screens time their 3 s comment limit with System.currentTimeMillis: instrumented, it follows the looper clock.
@Config(instrumentedPackages = "com.evlevel.fanspiedemo.app.FansPieInteraction")
public class InteractionTest extends AppTestBase {

    /**
     * The running application, used as the context for intents and tasks.
     */
    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Sets the application's normal flag before every test.
        app.setNormal(true);
        // The comic screen's slide arrow restarts its animation when it ends: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    /** The newest picture of comic 301 that everyone sees. */
    private static Pic newest() {
        // Reads pics under the same lock addMine writes with.
        synchronized (InteractionHandler.class) {
            // Scans from the end, so the last-added public picture of comic 301 is found; returns
            // null when none is public.
            for (int i = InteractionHandler.pics.size() - 1; i >= 0; i--) {
                Pic p = InteractionHandler.pics.get(i);
                if (p.comicId == 301 && p.privilege == 0) return p;
            }
        }
        return null;
    }

    /** Opens comic 301 as a comic list opens it, and waits for its newest picture's words. */
    private FansPieInteractionShowActivity openComic(int category) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansPieInteractionShowActivity.class);
        intent.putExtra("comic_id", 301);
        // The category extra is passed through unchanged; tests use 52 or 53.
        intent.putExtra("category", category);
        FansPieInteractionShowActivity show = launch(FansPieInteractionShowActivity.class, intent);
        String said = newest().said;
        // Returns only once the newest public picture's words are shown.
        waitTicking(() -> texts(show).contains(said));
        return show;
    }

    private static Pic addMine(int id, int userId) {
        // Appended last to pics, so if it is public it is the first picture newest finds.
        Pic p = new Pic(id, 301, userId, "新接的第" + id + "格");
        synchronized (InteractionHandler.class) {
            InteractionHandler.pics.add(p);
        }
        return p;
    }

    @Test
    public void comicOpensItsTieTieListAndDetail() throws Exception {
        FansPieInteractionShowActivity show = openComic(52);
        show.findViewById(R.id.interaction_show_tt_btn).performClick();
        Activity tt = follow(show);
        assertTrue(tt instanceof FansPieInteractionTTActivity);
        GridView grid = tt.findViewById(R.id.interaction_tt_gridview);
        // Waits for at least three cells before building one.
        waitTicking(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3);
        // Builds the second cell's view straight from the adapter, not from the laid-out grid, and
        // clicks its thumbnail.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.home_diy_list_thumb_image).performClick();
        Activity detail = follow(tt);
        assertTrue(detail instanceof FansPieInteractionDetailActivity);
        // The detail has loaded once the user name is no longer empty.
        waitTicking(() -> ((TextView) detail.findViewById(R.id.interaction_show_user_name)).getText().length() > 0);
    }

    @Test
    public void dialogFrameShowsTheComicPanels() throws Exception {
        InteractionInfo info = new InteractionInfo();
        info.setComicId(301);
        info.setStatus(1);
        info.setCount(2);
        List<InteractionImage> images = new ArrayList<InteractionImage>();
        // Four 640×480 panels with paths ic301_0 to ic301_3; only index 3 is marked as the model.
        for (int i = 0; i < 4; i++) {
            InteractionImage image = new InteractionImage();
            image.setPath(Store.picture("ic301_" + i));
            image.setWidth(640);
            image.setHeight(480);
            image.setIsModel(i == 3);
            images.add(image);
        }
        info.setImages(images);
        Intent intent = new Intent(app, FansPieInteractionDialogActivity.class);
        intent.putExtra("interact_info", info);
        Activity dialog = launch(FansPieInteractionDialogActivity.class, intent);
        // The dialog's fourth image view must end up tagged with the model panel's path.
        waitTicking(() -> Store.picture("ic301_3").equals(dialog.findViewById(R.id.fp_interaction_dialog_img_d).getTag()));
    }

    @Test
    public void makingMyTieTiePrivateHidesItFromOthers() throws Exception {
        signInAs("13800000001");
        Pic mine = addMine(890, 1);
        boolean[] done = new boolean[1];
        // Changes picture 890 to privilege 1 through the task itself, not through a screen.
        ChangeInteractionPrivilegeTask task = new ChangeInteractionPrivilegeTask(app, mine.id, 1);
        task.setOnResponseListener(new ChangeInteractionPrivilegeTask.OnResponseListener() {
            public void OnResponse(Boolean status) {
                // The array lets the anonymous listener hand the status back; the wait ends only
                // when it is true.
                done[0] = status;
            }

            public void OnError(String errorMessage) {
            }
        });
        task.taskExecute();
        waitTicking(() -> done[0]);
        assertEquals(1, mine.privilege);
        signInAs("13800000002");
        // As user 2, the comic must not show the private picture's words.
        FansPieInteractionShowActivity show = openComic(53);
        assertFalse(texts(show).contains(mine.said));
    }

    @Test
    public void likeCountsMyLikeAndLightsTheButton() throws Exception {
        signInAs("13800000002");
        FansPieInteractionShowActivity show = openComic(52);
        Pic p = newest();
        ImageView like = show.findViewById(R.id.interaction_show_liked_btn);
        like.performClick();
        // Both the likers list must hold user 2 and the button must show
        // interact_comic_like_press.
        waitTicking(() -> p.likers.contains(2) && Shadows.shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.interact_comic_like_press);
    }

    /** A second screen opened before my like still offers it: the refusal's text is shown. */
    @Test
    public void likeRefusedShowsTheServersText() throws Exception {
        // Picture 894 by user 1 is added before either screen opens, so both screens start on it
        // as the newest.
        Pic p = addMine(894, 1);
        signInAs("13800000002");
        FansPieInteractionShowActivity first = openComic(52), second = openComic(52);
        first.findViewById(R.id.interaction_show_liked_btn).performClick();
        // The first screen's like must be stored before the second screen tries.
        waitTicking(() -> p.likers.contains(2));
        second.findViewById(R.id.interaction_show_liked_btn).performClick();
        waitTicking(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentIsStoredAndShown() throws Exception {
        signInAs("13800000002");
        FansPieInteractionShowActivity show = openComic(52);
        Pic p = newest();
        EditText edit = show.findViewById(R.id.add_comment_content_edit);
        edit.setText("第四格最妙");
        // The screen takes no comment in its first 3 s.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        show.findViewById(R.id.add_comment_publish_btn).performClick();
        // Sent, the box empties and the list below the picture shows it.
        waitTicking(() -> edit.length() == 0 && texts(show).contains("第四格最妙"));
        // The comment is also stored last in the picture's comments, with its text under content.
        assertEquals("第四格最妙", p.comments.get(p.comments.size() - 1).getString("content"));
    }

    /** Opens the share dialog, taps one of its buttons and confirms with 是. */
    private static void shareDialogAction(Activity show, int button) throws Exception {
        show.findViewById(R.id.interaction_show_share_btn).performClick();
        // The share button opens a dialog holding the action buttons; the chosen action then asks
        // for confirmation.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        waitTicking(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deletingMyTieTieRemovesIt() throws Exception {
        signInAs("13800000001");
        addMine(891, 1);
        FansPieInteractionShowActivity show = openComic(52);
        ViewPager pager = show.findViewById(R.id.interaction_viewpager);
        String picture = Store.picture("icpic891");
        // The pager's page for picture 891 carries that picture's path as its tag.
        assertTrue(shows(pager, picture));
        shareDialogAction(show, R.id.retweet_delete_btn);
        // After confirming, both the handler and the pager must have dropped picture 891.
        waitTicking(() -> InteractionHandler.pic(891) == null && !shows(pager, picture));
    }

    private static boolean shows(ViewPager pager, String picture) {
        // Checks only the pages the pager currently has as children.
        for (int i = 0; i < pager.getChildCount(); i++) if (picture.equals(pager.getChildAt(i).getTag())) return true;
        return false;
    }

    /** A picture made from the comic's join goes to that comic: my page's count of it rises and the comic shows it. */
    @Test
    public void pictureMadeFromTheJoinJoinsTheComic() throws Exception {
        signInAs("13800000002");
        FansPiePersonActivity me = launch(FansPiePersonActivity.class, new Intent(app, FansPiePersonActivity.class));
        // Before posting, my page's comic list must show 漫画单1 and a count of 1.
        waitTicking(() -> find(me.getInteractionFragment().getView(), "漫画单1") != null && find(me.getInteractionFragment().getView(), "1") != null);
        FansPieInteractionShowActivity show = openComic(52);
        View join = show.findViewById(R.id.interaction_show_img_frame);
        // The join frame gets its click listener only after loading, so the test waits for it
        // first.
        waitTicking(join::hasOnClickListeners);
        join.performClick();
        Activity camera = follow(show);
        camera.findViewById(R.id.camera_album_btn).performClick();
        // the host's part: the phone's album picker hands back a photo
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        // Writes a real 300×400 JPEG into the app's files for the album screen to load.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the picker intent the camera screen started with RESULT_OK and the photo's uri.
        Shadows.shadowOf(camera).receiveResult(Shadows.shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity album = follow(camera);
        album.findViewById(R.id.confirm_btn).performClick();
        // Hands the album screen's own result code and intent back to the camera screen by hand.
        Shadows.shadowOf(camera).receiveResult(album.getIntent(), Shadows.shadowOf(album).getResultCode(), Shadows.shadowOf(album).getResultIntent());
        Activity editor = follow(camera);
        editor.findViewById(R.id.next_btn).performClick();
        Activity publish = follow(editor);
        ((EditText) publish.findViewById(R.id.publish_user_description)).setText("我也来接一格");
        publish.findViewById(R.id.publish_btn).performClick();
        // Success needs both the toast and my page's count rising to 2.
        waitTicking(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()) && find(me.getInteractionFragment().getView(), "2") != null);
        // The new picture, with the words typed on the publish screen, is now what newest returns.
        assertEquals("我也来接一格", newest().said);
        openComic(52); // the comic screen shows it among its pictures
    }

    @Test
    public void reportIsRecorded() throws Exception {
        signInAs("13800000002");
        FansPieInteractionShowActivity show = openComic(52);
        // The report is appended, so it lands at the old size's index.
        int before = InteractionHandler.reports.size();
        shareDialogAction(show, R.id.retweet_prosecute_btn);
        waitTicking(() -> app.getString(R.string.tips_prosecute_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, InteractionHandler.reports.size());
        JSONObject r = InteractionHandler.reports.get(before);
        // The report names the reported picture as article_id and its author as user_id.
        assertEquals(newest().id, r.getInt("article_id"));
        assertEquals(newest().userId, r.getInt("user_id"));
    }
}
