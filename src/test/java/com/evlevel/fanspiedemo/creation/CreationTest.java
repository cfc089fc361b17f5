/*
 * Covers what a signed-in user makes and reads: serial pages with fav and rating, my TieTie posts,
 * adding chapters to a serial, filling and sending a 吐槽 template online and offline, writing an
 * article with text, an album photo and a tag, creating a serial with a cover, and showing album
 * pictures. Tests click through real screens and pass results between activities themselves with
 * deliver or receiveResult. They then check ArticleHandler's articles, CreationHandler's favs and
 * scores, or the text on screen. PhoneAlbum and photoInAlbum give the picture screens a single
 * JPEG to find through the media provider.
 */
package com.evlevel.fanspiedemo.creation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieAlbumActivity;
import com.evlevel.fanspiedemo.app.FansPieCreationActivity;
import com.evlevel.fanspiedemo.app.FansPieCreationPreviewActivity;
import com.evlevel.fanspiedemo.app.FansPieCreationSelectActivity;
import com.evlevel.fanspiedemo.app.FansPieMyCreationActivity;
import com.evlevel.fanspiedemo.app.FansPieMySerialActivity;
import com.evlevel.fanspiedemo.app.FansPieSerialCreationNewActivity;
import com.evlevel.fanspiedemo.app.FansPieSerialForAuthorActivity;
import com.evlevel.fanspiedemo.app.FansPieSerialShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.task.GetTagListTask;
import com.evlevel.fanspiedemo.tucaoapp.EditActivity;
import com.evlevel.fanspiedemo.tucaoapp.MainActivity;
import com.evlevel.fanspiedemo.tucaoapp.MyEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.ArticleHandler;
import standin.CreationHandler;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreationTest extends AppTestBase {
    /**
     * The running application, used to build intents and to hold the tag list.
     */
    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Called before each test, so every test starts with the app in the same normal mode.
        app.setNormal(true);
    }

    /** Clicks the shown view with this text, or the nearest clickable view holding it. */
    private static void click(View root, String text) {
        // If no view holds the text, find's result is null and the loop below throws a
        // NullPointerException.
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static Dialog dialog() throws Exception {
        // Waits until the newest dialog is both created and showing, so a dialog already dismissed
        // is not returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The article or serial of this title (the one store of articles). */
    private static ArticleHandler.Article titled(String title) {
        // Linear scan of every article, so with two of the same title the first in iteration order
        // wins, and with none the result is null.
        for (ArticleHandler.Article a : ArticleHandler.articles.values()) if (a.title.equals(title)) return a;
        return null;
    }

    /** The article or serial kept last. */
    private static ArticleHandler.Article newest() {
        ArticleHandler.Article last = null;
        // Keeps overwriting, so the result is the last entry in iteration order; tests read it
        // right after the article count rises, as the one just added.
        for (ArticleHandler.Article a : ArticleHandler.articles.values()) last = a;
        return last;
    }

    private static int seededSerial() throws Exception {
        // Throws a NullPointerException if no article is titled 绿色日常.
        return titled("绿色日常").id;
    }

    @Test
    public void serialShownFavouritedAndRated() throws Exception {
        signInAs("13800000001");
        int id = seededSerial();
        Intent intent = new Intent(app, FansPieSerialShowActivity.class).putExtra("article_id", id);
        Activity s = launch(FansPieSerialShowActivity.class, intent);
        // All three texts must be on screen before the buttons are tapped.
        waitFor(() -> texts(s).contains("绿色日常") && texts(s).contains("第一话 相遇") && texts(s).contains("小绿的日常漫画"));
        s.findViewById(R.id.serial_fav_btn).performClick();
        waitFor(() -> texts(s).contains(s.getString(R.string.str_serial_faved)));
        // The fav is kept in CreationHandler.favs under user 1, the account signed in here.
        assertTrue(CreationHandler.favs.get(1).contains(id));
        s.findViewById(R.id.serial_rate_btn).performClick();
        Dialog d = dialog();
        // Choosing the fourth star and confirming must store a score of 4 for user 1 on this
        // serial's album.
        d.findViewById(R.id.rate_star_4).performClick();
        d.findViewById(R.id.rate_confirm_btn).performClick();
        waitFor(() -> texts(s).contains(s.getString(R.string.str_has_encourage_author)));
        assertEquals(4, (int) CreationHandler.album(id).scores.get(1));
    }

    /** My creations open on 我的贴贴: the TieTie posts I made. */
    @Test
    public void myCreationsListMyTieTiePosts() throws Exception {
        signInAs("13800000002");
        Activity a = launch(FansPieMyCreationActivity.class, new Intent(app, FansPieMyCreationActivity.class));
        // The posts load after the screen starts, so the wait keeps ticking until 第二张贴贴 shows.
        waitTicking(() -> texts(a).contains("第二张贴贴"));
    }

    @Test
    public void mySerialOpenedAndAChapterAdded() throws Exception {
        signInAs("13800000002");
        Activity list = launch(FansPieMySerialActivity.class, new Intent(app, FansPieMySerialActivity.class));
        waitTicking(() -> texts(list).contains("绿色日常"));
        // The row's title is a text view, and click walks up to the clickable row that holds it.
        click(list.getWindow().getDecorView(), "绿色日常");
        Activity serial = follow(list);
        // Opened by its author, the serial comes up on the author's page.
        assertTrue(serial instanceof FansPieSerialForAuthorActivity);
        waitFor(() -> texts(serial).contains("第二话 重逢"));
        serial.findViewById(R.id.serial_update_btn).performClick();
        // The update dialog offers an existing work or a new one, and this test takes an existing
        // one.
        dialog().findViewById(R.id.choose_existed).performClick();
        Activity choose = follow(serial);
        waitFor(() -> texts(choose).contains("番外 夏日"));
        ListView works = (ListView) choose.findViewById(R.id.choose_serial_sub_list_view);
        // Takes the first listed work and confirms with the done menu item, and the serial then
        // lists 番外 夏日.
        works.performItemClick(works.getChildAt(0), 0, 0);
        Shadows.shadowOf(choose).clickMenuItem(R.id.action_done);
        waitFor(choose::isFinishing);
        // The serial showed 第二话 before, so after adding one work its album holds 3 entries.
        assertEquals(3, titled("绿色日常").album.size());
        // A fresh author page built from the same intent must list the added work, so the addition
        // was kept and not just drawn.
        Activity again = launch(FansPieSerialForAuthorActivity.class, serial.getIntent());
        waitFor(() -> texts(again).contains("番外 夏日"));
    }

    @Test
    public void tucaoTemplateFilledAndSent() throws Exception {
        signInAs("13800000001");
        Activity select = launch(FansPieCreationSelectActivity.class, new Intent(app, FansPieCreationSelectActivity.class));
        select.findViewById(R.id.tucao_btn).performClick();
        Activity list = follow(select);
        assertTrue(list instanceof MainActivity);
        waitFor(() -> texts(list).contains("两人吐槽"));
        click(list.getWindow().getDecorView(), "两人吐槽"); // downloads the template
        // split with limit -1 keeps trailing empty parts, so the number of parts minus one counts
        // each 下载: "a下载b下载" splits into 3 parts, a count of 2. After the download the count must
        // settle at 3.
        waitFor(() -> texts(list).split("下载", -1).length - 1 == 3);
        // A second click on the now downloaded template opens it for editing.
        click(list.getWindow().getDecorView(), "两人吐槽");
        Activity edit = follow(list);
        assertTrue(edit instanceof EditActivity);
        ViewGroup boxes = (ViewGroup) edit.findViewById(R.id.RL1);
        int filled = 0;
        // Only the MyEditText children are text boxes. Each gets 吐槽1, 吐槽2 and so on, counted as it
        // goes, and the template must have exactly 2.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof MyEditText) ((MyEditText) boxes.getChildAt(i)).setText("吐槽" + ++filled);
        }
        assertEquals(2, filled);
        Shadows.shadowOf(edit).clickMenuItem(R.id.preview);
        Shadows.shadowOf(edit).clickMenuItem(R.id.publish);
        ((EditText) edit.findViewById(R.id.editTitle)).setText("周一的心情");
        // Taking the article count before sending lets the wait spot the new article, and the
        // dialog shows once the send is done.
        int before = ArticleHandler.articles.size();
        edit.findViewById(R.id.button6).performClick();
        waitFor(() -> ArticleHandler.articles.size() > before && dialog() != null);
        assertEquals("周一的心情", newest().title);
        assertEquals(1, newest().type); // one picture
    }

    /** Started offline, the template list comes from the cache and a template downloaded before opens for editing. */
    @Test
    public void cachedTemplateOpensOffline() throws Exception {
        signInAs("13800000001");
        Activity select = launch(FansPieCreationSelectActivity.class, new Intent(app, FansPieCreationSelectActivity.class));
        select.findViewById(R.id.tucao_btn).performClick();
        Activity online = follow(select);
        waitFor(() -> texts(online).contains("两人吐槽"));
        click(online.getWindow().getDecorView(), "两人吐槽"); // downloads the template
        waitFor(() -> texts(online).split("下载", -1).length - 1 == 3);
        // The network goes away only after the first download, so both the list and the template
        // file are already cached.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        select.findViewById(R.id.tucao_btn).performClick();
        Activity offline = follow(select);
        waitFor(() -> texts(offline).contains("两人吐槽"));
        // Offline, the same three 下载 marks show, so the cached list matches the online one.
        assertEquals(3, texts(offline).split("下载", -1).length - 1);
        click(offline.getWindow().getDecorView(), "两人吐槽");
        // The editor gets the template through the src extra, whose path must end with the
        // template's file and two @-joined values.
        String src = follow(offline).getIntent().getStringExtra("src");
        assertTrue(src, src.endsWith("/tucao1.png@=0.2@-0.6"));
    }

    /** The phone's media store: the pictures it lists, as the gallery indexed them. */
    public static class PhoneAlbum extends ContentProvider {
        /**
         * The paths the provider returns, shared by every instance; photoInAlbum clears and
         * refills it.
         */
        static final List<String> paths = new ArrayList<String>();
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and order, so every query returns every path in a
         * single _data column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            for (String p : paths) c.addRow(new Object[] {p});
            return c;
        }
        /**
         * Read-only: type lookups, inserts, deletes and updates do nothing and report nothing
         * changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A photo in the phone's Camera folder, listed by its media store. */
    private File photoInAlbum() throws Exception {
        // The photo lives under the app's external files dir in a folder named Camera, the folder
        // name the picture chooser is expected to list.
        File dir = new File(app.getExternalFilesDir(null), "Camera");
        dir.mkdirs();
        File photo = new File(dir, "cat.jpg");
        // A 300 by 400 bitmap of one colour, saved as a JPEG at quality 90, so a test can check
        // the picture's 3:4 shape later.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Clearing first keeps exactly one photo listed, even when an earlier test added one.
        PhoneAlbum.paths.clear();
        PhoneAlbum.paths.add(photo.getPath());
        // Registered under the media authority, so the app's queries on media URIs reach
        // PhoneAlbum.
        ShadowContentResolver.registerProviderInternal("media", new PhoneAlbum());
        return photo;
    }

    private static View withTag(View v, Object tag) {
        // Depth-first search for the first shown view whose tag equals the one given. A matching
        // view that is hidden is passed over, but its children are still searched.
        if (tag.equals(v.getTag()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withTag(((ViewGroup) v).getChildAt(i), tag);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The screen asked for gives its result back to the one that asked (the host's part). */
    private static void deliver(Activity from, Activity asked) throws Exception {
        // The asked screen must finish first, so its result code and data are final.
        waitFor(asked::isFinishing);
        // receiveResult matches the request by the asked screen's own intent, so it must be the
        // intent from which that screen was started.
        Shadows.shadowOf(from).receiveResult(asked.getIntent(), Shadows.shadowOf(asked).getResultCode(), Shadows.shadowOf(asked).getResultIntent());
    }

    private static void clickItem(AbsListView list, int position) throws Exception {
        // The row must exist as a child view before it can be clicked, and positions count from 0
        // among the created children.
        waitFor(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void articleWithTextAndPicturePreviewedAndPublishedWithTags() throws Exception {
        signInAs("13800000001");
        // Loads the tags into the application first, since the tag dialog later has to offer 萌宠.
        GetTagListTask tags = new GetTagListTask(app); // as the welcome screen loads them
        tags.setOnResponseListener(new GetTagListTask.OnResponseListener() {
            @Override public void OnResponse(HashMap<String, TagDataInfo> map) { app.setListTagData(map); }
            @Override public void OnError(String errorMsg) { }
        });
        tags.taskExecute();
        // At least one tag must have arrived before the test goes on.
        waitFor(() -> app.getListTagData().size() > 0);
        photoInAlbum();

        Activity select = launch(FansPieCreationSelectActivity.class, new Intent(app, FansPieCreationSelectActivity.class));
        select.findViewById(R.id.create_btn).performClick();
        Activity create = follow(select);
        assertTrue(create instanceof FansPieCreationActivity);
        Activity preview = writeAndPreview(create, "我家的猫", "它今天睡了一整天");
        Shadows.shadowOf(preview).clickMenuItem(R.id.action_next);
        Dialog tagDialog = dialog();
        // The tag dialog fills in after it shows, so the test waits until 萌宠 is there.
        waitFor(() -> find(tagDialog.getWindow().getDecorView(), "萌宠") != null);
        click(tagDialog.getWindow().getDecorView(), "萌宠");
        int before = ArticleHandler.articles.size();
        tagDialog.findViewById(R.id.tag_confirm_btn).performClick();
        waitFor(() -> ArticleHandler.articles.size() > before);
        ArticleHandler.Article article = newest();
        assertEquals("我家的猫", article.title);
        // The chosen tag must be stored as 4 in the article's first keyword.
        assertEquals(4, (int) article.keywords.get(0));
        JSONObject picture = article.cover; // the first picture
        // Checks the shape rather than the size. The photo is 300×400, so a cover kept at 600×800
        // gives 800*300/600 = 400, as does the original size.
        assertEquals(400, picture.getInt("height") * 300 / picture.getInt("width"));
    }

    /** Writes the title, a text and the album's photo on the creation screen, and opens the preview. */
    private static Activity writeAndPreview(Activity create, String title, String words) throws Exception {
        ((EditText) create.findViewById(R.id.content_title)).setText(title);
        // The text editor is its own screen, and its result comes back through deliver.
        create.findViewById(R.id.select_text).performClick();
        Activity text = follow(create);
        ((EditText) text.findViewById(R.id.editor_text)).setText(words);
        Shadows.shadowOf(text).clickMenuItem(R.id.action_next);
        deliver(create, text);

        // Choosing a photo takes two screens: the folder list, where Camera appears, and the
        // picture grid inside that folder.
        create.findViewById(R.id.select_photos).performClick();
        Activity folders = follow(create);
        waitFor(() -> texts(folders).contains("Camera"));
        clickItem((AbsListView) folders.findViewById(R.id.dir_list_view), 0);
        Activity pictures = follow(folders);
        clickItem((AbsListView) pictures.findViewById(R.id.choose_imgs_grid_view), 0);
        // Leaving the grid by the home button hands its choice back to the folder list, which
        // passes it to the creation screen with done.
        Shadows.shadowOf(pictures).clickMenuItem(android.R.id.home);
        deliver(folders, pictures);
        Shadows.shadowOf(folders).clickMenuItem(R.id.action_done);
        deliver(create, folders);

        // With the text and the photo delivered, next opens the preview, which must show both the
        // title and the text.
        Shadows.shadowOf(create).clickMenuItem(R.id.action_next);
        Activity preview = follow(create);
        assertTrue(preview instanceof FansPieCreationPreviewActivity);
        waitFor(() -> texts(preview).contains(title) && texts(preview).contains(words));
        return preview;
    }

    /** A chapter written for a serial opens from the serial page's 开始阅读, with its title, text and picture. */
    @Test
    public void chapterWrittenForASerialIsRead() throws Exception {
        signInAs("13800000001");
        photoInAlbum();
        // The author page of the serial 饭派君的连载, whose intent later also opens the reader's page.
        Intent intent = new Intent(app, FansPieSerialForAuthorActivity.class).putExtra("article_id", titled("饭派君的连载").id);
        Activity serial = launch(FansPieSerialForAuthorActivity.class, intent);
        waitFor(() -> texts(serial).contains("饭派君画的故事"));
        serial.findViewById(R.id.serial_update_btn).performClick();
        // This time a new chapter is written rather than an existing work chosen.
        dialog().findViewById(R.id.choose_new).performClick();
        Activity preview = writeAndPreview(follow(serial), "第一话 春", "山里的花开了");
        Shadows.shadowOf(preview).clickMenuItem(R.id.action_next);
        dialog().findViewById(R.id.tag_confirm_btn).performClick();
        // Publishing ends with a dialog that shows 发布成功.
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布成功") != null);
        // The reader's page gets the author page's extras, so it opens the same serial.
        Activity show = launch(FansPieSerialShowActivity.class, new Intent(app, FansPieSerialShowActivity.class).putExtras(intent));
        waitFor(() -> texts(show).contains("第一话 春"));
        show.findViewById(R.id.serial_read_btn).performClick();
        Activity read = follow(show);
        // The reading screen must show the chapter's title and text, and a shown view tagged with
        // the URL of the newest article's cover, the picture just sent.
        waitTicking(() -> texts(read).contains("第一话 春") && texts(read).contains("山里的花开了")
                && withTag(read.getWindow().getDecorView(), newest().cover.getString("url")) != null); // the picture sent
    }

    @Test
    public void serialCreatedWithCoverFromTheAlbum() throws Exception {
        signInAs("13800000001");
        photoInAlbum();
        Activity list = launch(FansPieMySerialActivity.class, new Intent(app, FansPieMySerialActivity.class));
        // The create entry is found by its tag create, and only once it is shown.
        waitTicking(() -> texts(list).contains("饭派君的连载") && withTag(list.getWindow().getDecorView(), "create") != null);
        withTag(list.getWindow().getDecorView(), "create").performClick();
        Activity create = follow(list);
        assertTrue(create instanceof FansPieSerialCreationNewActivity);
        create.findViewById(R.id.serial_new_cover).performClick();
        Intent picker = Shadows.shadowOf(create).getNextStartedActivity(); // the system's document picker
        // The test answers the picker itself with a media document URI, standing in for the user's
        // choice.
        Shadows.shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:1")));
        ((EditText) create.findViewById(R.id.serial_new_title)).setText("猫的四季");
        ((EditText) create.findViewById(R.id.serial_new_excerpt)).setText("一只猫的一年");
        ((EditText) create.findViewById(R.id.serial_new_update)).setText("每月一话");
        int before = ArticleHandler.articles.size();
        // next sends the serial, and a rise in the article count marks it as stored.
        Shadows.shadowOf(create).clickMenuItem(R.id.action_next);
        waitFor(() -> ArticleHandler.articles.size() > before);
        ArticleHandler.Article serial = newest();
        assertEquals("猫的四季", serial.title);
        assertEquals("一只猫的一年", serial.excerpt);
        assertEquals("每月一话", serial.update);
        // A fresh my-serials list must include the new serial.
        Activity again = launch(FansPieMySerialActivity.class, new Intent(app, FansPieMySerialActivity.class));
        waitTicking(() -> texts(again).contains("猫的四季"));
    }

    @Test
    public void articlePicturesShownInTheAlbum() throws Exception {
        // No one signs in here; the album reads the pictures of the chapter 第一话 相遇.
        ArticleHandler.Article chapter = titled("第一话 相遇");
        Intent intent = new Intent(app, FansPieAlbumActivity.class).putExtra("article_id", chapter.id).putExtra("index", 0);
        Activity album = launch(FansPieAlbumActivity.class, intent);
        ViewGroup pictures = (ViewGroup) album.findViewById(R.id.album_show_content);
        // one frame a picture (it has one), then the spacer
        waitTicking(() -> pictures.getChildCount() == 2);
        // The counter must read 1/1, the first of its one picture.
        waitTicking(() -> texts(album).contains("1/1"));
    }

    @Test
    public void albumPictureThatFailsToLoadStopsItsSpinner() throws Exception {
        // An article built in the test, whose only picture points at a path under Store.HOST that
        // is expected to fail to load.
        ArticleHandler.Article a = new ArticleHandler.Article();
        a.id = Store.nextId();
        a.type = 2;
        a.body = new JSONObject().put("content", new JSONArray().put(new JSONObject().put("type", 1).put("url",
                new JSONObject().put("url", Store.HOST + "/gone/picture.png").put("width", 640).put("height", 480))));
        // Changes to ArticleHandler.articles are made while holding ArticleHandler's class lock.
        synchronized (ArticleHandler.class) {
            ArticleHandler.articles.put(a.id, a);
        }
        try {
            Intent intent = new Intent(app, FansPieAlbumActivity.class).putExtra("article_id", a.id).putExtra("index", 0);
            Activity album = launch(FansPieAlbumActivity.class, intent);
            ViewGroup pictures = (ViewGroup) album.findViewById(R.id.album_show_content);
            waitFor(() -> pictures.getChildCount() == 2);
            // The spinner is the second child of the first picture's frame.
            View spinner = ((ViewGroup) pictures.getChildAt(0)).getChildAt(1);
            // shown faded in when its load starts, faded out and gone when the load has failed
            waitTicking(() -> spinner.getVisibility() == View.GONE && spinner.getAlpha() == 0f);
        } finally {
            synchronized (ArticleHandler.class) {
                // Removed in finally, so later tests in the same run never see this article, even
                // when the wait fails.
                ArticleHandler.articles.remove(a.id);
            }
        }
    }
}
