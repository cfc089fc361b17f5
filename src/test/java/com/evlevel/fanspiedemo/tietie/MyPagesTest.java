/*
 * Opens the my-creations and my-likes screens directly from intents and checks their tabs, lists
 * and comment box. Tests sign in as user 1 or 2 first and may raise a Store user's level or add to
 * ArticleHandler.articles; both are state shared by all tests.
 */
package com.evlevel.fanspiedemo.tietie;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evlevel.fanspiedemo.app.FansPieMyCreationActivity;
import com.evlevel.fanspiedemo.app.FansPieMyLikeActivity;
import com.evlevel.fanspiedemo.app.R;

import org.junit.Test;

import standin.ArticleHandler;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** My creations and my likes, opened as their intents ask (nothing in the app opens them now). */
public class MyPagesTest extends TieTieTestBase {

    @Test
    public void myCreationsShowTabsAndTheAuthorsComics() throws Exception {
        Store.user(2).level = 1; // an author: all three tabs
        signInAs("13800000002");
        Activity a = launch(FansPieMyCreationActivity.class, new Intent(app, FansPieMyCreationActivity.class));
        see(a, "我的创作", "我的贴贴", "我的连载", "我的漫画");
        click(a, "我的漫画");
        see(a, "第一话 相遇", "第二话 重逢", "番外 夏日");
        assertFalse(texts(a).contains("还没有创作内容"));
    }

    /** A comic of mine published after my comics tab showed empty is listed when I come back to the tab, without the empty note. */
    @Test
    public void myComicsListedAfterTheTabWasEmpty() throws Exception {
        // Level 1 for user 1, as for user 2 above; user 1 has no comics yet, so the comics tab
        // first shows its empty note.
        Store.user(1).level = 1;
        signInAs("13800000001");
        Activity a = launch(FansPieMyCreationActivity.class, new Intent(app, FansPieMyCreationActivity.class));
        click(a, "我的漫画");
        see(a, "还没有创作内容");
        ArticleHandler.Article comic = new ArticleHandler.Article();
        comic.id = Store.nextId();
        comic.type = 2;
        comic.authorId = 1;
        comic.category = 76;
        comic.title = "饭派君的新漫画";
        // Put straight into ArticleHandler.articles under the class lock, so the next load of the
        // comics tab can list it.
        synchronized (ArticleHandler.class) {
            ArticleHandler.articles.put(comic.id, comic);
        }
        // Leaving the tab and coming back makes the comics tab load again, and that reload must
        // pick up the new comic.
        click(a, "我的连载");
        click(a, "我的漫画");
        see(a, "饭派君的新漫画");
        assertFalse(texts(a).contains("还没有创作内容"));
    }

    @Test
    public void commentOnMyTieTieShowsInTheList() throws Exception {
        signInAs("13800000002");
        Activity a = launch(FansPieMyCreationActivity.class, new Intent(app, FansPieMyCreationActivity.class));
        see(a, "第二张贴贴");
        // Climbs from the text to the first ancestor holding the comment button, which is the
        // post's row.
        View row = find(a.getWindow().getDecorView(), "第二张贴贴");
        while (row.findViewById(R.id.home_diy_btn_comment) == null) row = (View) row.getParent();
        row.findViewById(R.id.home_diy_btn_comment).performClick();
        EditText edit = a.findViewById(R.id.add_comment_content_edit);
        edit.setText("我自己的评论");
        Thread.sleep(3000); // the screen takes no comment in its first 3 s (by the wall clock)
        a.findViewById(R.id.add_comment_publish_btn).performClick();
        see(a, "我自己的评论");
        // The box empties once the comment is sent.
        assertEquals(0, edit.length());
    }

    @Test
    public void myLikesShowTabs() throws Exception {
        Activity a = launch(FansPieMyLikeActivity.class, new Intent(app, FansPieMyLikeActivity.class));
        see(a, "我喜欢的", "剧集", "散集", "NC");
        click(a, "NC");
        // NC, the third tab, moves the indicator to line3 and hides the first tab's line.
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_like_navigator_line3).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.my_like_navigator_line).getVisibility());
    }
}
