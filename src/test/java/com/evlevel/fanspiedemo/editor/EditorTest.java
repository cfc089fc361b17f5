/*
 * Robolectric tests drive the photo editor, album picker, frame and text overlays, sticker mall
 * and publish screens. They launch activities with the intents those screens read, click views,
 * and check the resulting bitmaps, view trees, local database and the posts recorded in the static
 * EditorHandler. The static helpers write a green JPEG, open the editor on it once its background
 * bitmap is set, hand a finished screen's result back to its caller, and click the clickable
 * ancestor of a labelled view. Before each test the application is marked as started normally;
 * publishing tests sign in first, and server-side users are seeded through Store.
 */
package com.evlevel.fanspiedemo.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.AlbumPhotoShowActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EditBitmapActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelCreationCameraActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelEditBitmapActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelNinePicsPublishActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ManageExpActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.PictureShowAndPublishActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.PublishAtFriendsActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.BackPhotoImageView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.FrameImageView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.SuperEditFrameLayout;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.EditorHandler;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * launch, follow, waitTicking, find and signInAs are inherited from AppTestBase.
 * EditorHandler.posts is a static list, so publish checks either take its last entry or index from
 * the size read just before tapping.
 */
public class EditorTest extends AppTestBase {

    /** The app was started from its launcher (the welcome screen marks it so). */
    @Before
    public void startedNormally() {
        ((MyApplication) RuntimeEnvironment.getApplication()).setNormal(true);
    }

    /** A photo in the app's storage, as the phone's album would hold it. */
    static String photo() throws Exception {
        // Every call writes the same photo.jpg, so a second call overwrites the file with
        // identical pixels; a test that opens two screens on photo() gets the same image both
        // times.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.jpg");
        // A uniform 300 by 400 portrait bitmap gives every screen a predictable, non-empty image
        // to load.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 160, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The try-with-resources closes the stream before the path is returned, so the JPEG is
            // complete when BitmapFactory or the activity opens it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The editor as the photo list opens it for the chosen photos. */
    static EvleVelEditBitmapActivity editor(String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvleVelEditBitmapActivity.class);
        ArrayList<String> list = new ArrayList<String>();
        list.add(path);
        // The selection list holds only this photo, which is why the nine-picture publish test
        // later expects a pictures array of length 1.
        intent.putStringArrayListExtra("select_result", list).putExtra("path", path).putExtra("from", 2);
        EvleVelEditBitmapActivity editor = launch(EvleVelEditBitmapActivity.class, intent);
        // The background bitmap may still be null when launch returns, so the editor is handed
        // back only once it is set; overlay and next-button steps need a loaded image.
        waitTicking(() -> ((BackPhotoImageView) editor.findViewById(R.id.new_photo)).getImageBitmap() != null);
        return editor;
    }

    /** Plays the host's part: the screen asked for returns its result to the one that asked. */
    static void deliverResult(Activity from, Activity picker) throws Exception {
        // The request intent is read from the picker itself because receiveResult matches the
        // result to the request that started that picker.
        Intent asked = picker.getIntent();
        // The result code and data are final only once the picker calls finish, so they are read
        // after it reports finishing.
        waitTicking(picker::isFinishing);
        // Robolectric does not pass results between activities by itself; this call runs from's
        // onActivityResult with the picker's code and data.
        Shadows.shadowOf(from).receiveResult(asked, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
    }

    /** Clicks the row (the nearest clickable view) that shows the text; false while none shows it. */
    static boolean clickText(Activity a, String text) {
        // The matching view is often a TextView inside a list row, so the loop climbs parents
        // until it reaches a clickable view or runs out of View parents.
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // Returning false instead of throwing lets waitTicking retry while the list is still
        // filling its rows.
        if (v == null) return false;
        v.performClick();
        return true;
    }

    @Test
    public void takePhoto() throws Exception {
        EvleVelCreationCameraActivity camera = launch(EvleVelCreationCameraActivity.class, new Intent());
        waitTicking(() -> camera.findViewById(R.id.lsq_captureButton) != null);
        // Capture is expected to start the editor; follow takes that started activity, and the
        // test passes once its background bitmap is set.
        camera.findViewById(R.id.lsq_captureButton).performClick();
        EvleVelEditBitmapActivity editor = (EvleVelEditBitmapActivity) follow(camera);
        waitTicking(() -> ((BackPhotoImageView) editor.findViewById(R.id.new_photo)).getImageBitmap() != null);
    }

    @Test
    public void pickPhotoFromAlbum() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumPhotoShowActivity.class)
                .putExtra("path", photo()).putExtra("requestCode", 100);
        AlbumPhotoShowActivity album = launch(AlbumPhotoShowActivity.class, intent);
        album.findViewById(R.id.confirm_btn).performClick();
        // Confirm must answer with result code 102 and a path extra; the image at that path must
        // come back at Base's edit zoom width, whatever the 300-pixel source width.
        assertEquals(102, Shadows.shadowOf(album).getResultCode());
        Bitmap picked = BitmapFactory.decodeFile(Shadows.shadowOf(album).getResultIntent().getStringExtra("path"));
        assertEquals(Base.getEditPhotoZoomWidth(), picked.getWidth());
    }

    @Test
    public void editWithTextOfEachPackageAndAFrame() throws Exception {
        EvleVelEditBitmapActivity editor = editor(photo());
        // The third child (index 2) of the edit frame is the layer that receives text and sticker
        // items, so the counts below are taken on it.
        ViewGroup overlay = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.edit_square_super_frame)).getChildAt(2);
        // Each round opens a fresh text dialog and taps its i-th entry, so rounds 0 to 7 cover the
        // first eight entries and add one overlay child each.
        for (int i = 0; i < 8; i++) {
            editor.findViewById(R.id.add_text_btn).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((ViewGroup) dialog.findViewById(R.id.show_all_text_dialog_layout)).getChildAt(i).performClick();
        }
        assertEquals(8, overlay.getChildCount());
        // Eight rounds give eight children, and the last added item must be a
        // SuperEditFrameLayout.
        assertTrue(overlay.getChildAt(7) instanceof SuperEditFrameLayout);

        // Frames are picked on EditBitmapActivity, opened with a path and from but no selection
        // list; a non-null frame bitmap after tapping entry 1 shows a frame was applied.
        EditBitmapActivity old = launch(EditBitmapActivity.class, new Intent().putExtra("path", photo()).putExtra("from", 2));
        waitTicking(() -> ((BackPhotoImageView) old.findViewById(R.id.new_photo)).getImageBitmap() != null);
        old.findViewById(R.id.add_frame_btn).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.show_all_frame_dialog_layout)).getChildAt(1).performClick();
        assertNotNull(((FrameImageView) old.findViewById(R.id.frame_contain_view)).getFrameBitmap());
    }

    /** Tapping a frame thumbnail the server listed puts that frame on the photo. */
    @Test
    public void serverFrameThumbnailSetsItsFrame() throws Exception {
        EditBitmapActivity old = launch(EditBitmapActivity.class, new Intent().putExtra("path", photo()).putExtra("from", 2));
        waitTicking(() -> ((BackPhotoImageView) old.findViewById(R.id.new_photo)).getImageBitmap() != null);
        old.findViewById(R.id.add_frame_btn).performClick();
        ViewGroup thumbs = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.show_all_frame_dialog_layout);
        // builtIn is the thumbnail count right after the dialog opens; the server's frames are
        // appended later.
        int builtIn = thumbs.getChildCount();
        // Waiting for exactly builtIn plus EditorHandler.FRAME_COUNT makes the last child a server
        // thumbnail rather than a built-in one.
        waitTicking(() -> thumbs.getChildCount() == builtIn + EditorHandler.FRAME_COUNT);
        thumbs.getChildAt(thumbs.getChildCount() - 1).performClick();
        FrameImageView frame = (FrameImageView) old.findViewById(R.id.frame_contain_view);
        // The frame view must carry the tapped server frame's id, f100003, as its tag and hold its
        // decoded bitmap.
        assertEquals("f100003", frame.getTag());
        assertNotNull(frame.getFrameBitmap());
    }

    @Test
    public void cameraPhotoTurnedByItsOrientationTag() throws Exception {
        // a portrait shot as the camera saves it: landscape pixels, orientation "rotate 90"
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The pixels are 400 wide by 300 tall; only the orientation tag says the picture is
            // upright portrait.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file with the tag; the pixel data stays landscape.
        exif.saveAttributes();
        ArrayList<String> list = new ArrayList<String>();
        list.add(file.getPath());
        // Unlike editor(), this launch passes from 1.
        EvleVelEditBitmapActivity editor = launch(EvleVelEditBitmapActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EvleVelEditBitmapActivity.class).putStringArrayListExtra("select_result", list).putExtra("path", file.getPath()).putExtra("from", 1));
        BackPhotoImageView photo = (BackPhotoImageView) editor.findViewById(R.id.new_photo);
        waitTicking(() -> photo.getImageBitmap() != null);
        // Turning 400 by 300 by 90 degrees gives 300 wide by 400 tall, so height above width, at
        // any scale, shows the tag was applied.
        assertTrue(photo.getImageBitmap().getHeight() > photo.getImageBitmap().getWidth());
    }

    @Test
    public void atFriendsListsTheOnlyFriend() throws Exception {
        // The new user follows only user 2, so the at-friends list, opened with an empty atUserId
        // list, should show that user, 画师小绿.
        Store.newUser("13800000914", "123456").follows.add(2);
        signInAs("13800000914");
        PublishAtFriendsActivity friends = launch(PublishAtFriendsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PublishAtFriendsActivity.class).putIntegerArrayListExtra("atUserId", new ArrayList<Integer>()));
        waitTicking(() -> find(friends.getWindow().getDecorView(), "画师小绿") != null);
    }

    @Test
    public void addDownloadedExpression() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        EvleVelEditBitmapActivity editor = editor(photo());
        // the mall hands a sticker of a downloaded pack to the editor
        File sticker = new File(app.getExternalFilesDir(null), "10101.png");
        try (FileOutputStream out = new FileOutputStream(sticker)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle extras = new Bundle();
        extras.putInt("exp_id", 10101);
        extras.putInt("exp_cat_id", 101);
        extras.putString("exp_cat_path", sticker.getPath());
        // The broadcast carries sticker 10101 of pack 101 and the PNG's path; the open editor
        // should add one overlay item for it.
        app.sendBroadcast(new Intent("com.evlevel.fanspiedemo.app.ExpMall_AddBitmap").putExtras(extras));
        ViewGroup overlay = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.edit_square_super_frame)).getChildAt(2);
        // The item's tag joins pack and sticker ids as "101,10101", and it must be the only
        // overlay child.
        waitTicking(() -> overlay.getChildCount() == 1 && "101,10101".equals(overlay.getChildAt(0).getTag()));
    }

    @Test
    public void downloadExpressionPack() throws Exception {
        ManageExpActivity a = launch(ManageExpActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.expressions_list_view);
        // The one-element array lets the lambda hand the found row back to the test.
        View[] row = new View[1];
        // Rows come from a server list and are rebuilt, so each tick scans the visible rows for
        // the name 吐槽喵.
        waitTicking(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.expressions_list_item_name);
                if (name != null && "吐槽喵".equals(name.getText().toString())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.expressions_list_item_download_btn).performClick();
        // The delete control becoming visible marks the download as done; only then are the server
        // count and local table checked.
        waitTicking(() -> row[0].findViewById(R.id.expressions_list_item_delete).getVisibility() == View.VISIBLE);
        assertEquals(1, EditorHandler.pack(102).downloads);
        // Opens the same database file and table the screen writes, which must now hold exactly
        // one pack record.
        DBHelper db = new DBHelper(a, "DB_ExpStore.db", null, "TBL_ExpStore", 1);
        assertEquals(1, db.query("TBL_ExpStore").getCount());
    }

    @Test
    public void publishNinePicturesWithTopicKeywordAndFriend() throws Exception {
        // User 1 follows user 2 and the new reader 读者小红, so the at-friends list holds both and the
        // choice of 画师小绿 must resolve to id 2.
        signInAs("13800000001");
        Store.User reader = Store.newUser("13800000913", "123456");
        reader.profile.put("nickname", "读者小红");
        Store.user(1).follows.add(2);
        Store.user(1).follows.add(reader.id);
        EvleVelEditBitmapActivity editor = editor(photo());
        editor.findViewById(R.id.next_btn).performClick();
        // The next button starts the publish screen only after it has done its work, so follow
        // waits until an activity has been started.
        waitTicking(() -> Shadows.shadowOf(editor).peekNextStartedActivity() != null);
        EvleVelNinePicsPublishActivity publish = (EvleVelNinePicsPublishActivity) follow(editor);

        publish.findViewById(R.id.nine_publish_topic_btn).performClick();
        Activity topics = follow(publish);
        // The topic screen returns as soon as a row is tapped; the friend and keyword screens
        // below also need their confirm button.
        waitTicking(() -> clickText(topics, "我的萌宠"));
        deliverResult(publish, topics);

        publish.findViewById(R.id.nine_publish_at_friends_btn).performClick();
        Activity friends = follow(publish);
        waitTicking(() -> clickText(friends, "画师小绿"));
        friends.findViewById(R.id.at_friends_confirm).performClick();
        deliverResult(publish, friends);

        publish.findViewById(R.id.nine_publish_keyword_btn).performClick();
        Activity keywords = follow(publish);
        waitTicking(() -> clickText(keywords, "萌宠"));
        keywords.findViewById(R.id.keyword_page_confirm).performClick();
        deliverResult(publish, keywords);

        ((EditText) publish.findViewById(R.id.nine_publish_description)).setText("我家的猫");
        publish.findViewById(R.id.nine_publish_btn).performClick();
        // Publishing must both record a post and finish the screen before the post is read.
        waitTicking(() -> EditorHandler.posts.size() > 0 && publish.isFinishing());
        JSONObject post = EditorHandler.posts.get(EditorHandler.posts.size() - 1);
        // Expected values trace the choices: theme 12 for 我的萌宠, user 2 for 画师小绿, one picture from
        // the single photo, keyword 4 for 萌宠, and the typed description.
        assertEquals(12, post.getInt("theme_id"));
        assertEquals(2, post.getJSONArray("at_user_list").getInt(0));
        assertEquals(1, post.getJSONArray("pictures").length());
        assertEquals(4, post.getJSONArray("keyword_id_list").getInt(0));
        assertEquals("我家的猫", post.getString("description"));
    }

    @Test
    public void publishOnePictureFromTheEditor() throws Exception {
        signInAs("13800000001");
        EditBitmapActivity old = launch(EditBitmapActivity.class, new Intent().putExtra("path", photo()).putExtra("from", 2));
        waitTicking(() -> ((BackPhotoImageView) old.findViewById(R.id.new_photo)).getImageBitmap() != null);
        old.findViewById(R.id.next_btn).performClick();
        Activity publish = follow(old);
        // From EditBitmapActivity the next button must lead to the single-picture publish screen,
        // not the nine-picture one.
        assertTrue(publish instanceof PictureShowAndPublishActivity);
        ((EditText) publish.findViewById(R.id.publish_user_description)).setText("一张就够");
        // The new post's index equals the count read before the tap, provided nothing else posts
        // in between.
        int before = EditorHandler.posts.size();
        publish.findViewById(R.id.publish_btn).performClick();
        waitTicking(() -> EditorHandler.posts.size() > before && publish.isFinishing());
        JSONObject post = EditorHandler.posts.get(before);
        assertEquals("一张就够", post.getString("description"));
        assertEquals(1, post.getJSONArray("pictures").length());
    }

    @Test
    public void publishAsksToLogInFirst() throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).setLogin(false);
        // Login is cleared first, and the screen is opened with creation_type 10 and only a
        // description to publish.
        EvleVelNinePicsPublishActivity publish = launch(EvleVelNinePicsPublishActivity.class, new Intent().putExtra("creation_type", 10));
        ((EditText) publish.findViewById(R.id.nine_publish_description)).setText("只有文字");
        int before = EditorHandler.posts.size();
        publish.findViewById(R.id.nine_publish_btn).performClick();
        // Publishing signed out must start the login screen and leave the post count where it was
        // before the tap.
        assertTrue(follow(publish) instanceof FansPieLoginActivity);
        assertEquals(before, EditorHandler.posts.size());
    }
}
