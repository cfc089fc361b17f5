/*
 * Writes comments on an article through the comment screen. The tests check that a comment appears
 * on the page, is shown again when the article is reopened, and is listed among all comments, and
 * that a blank comment is turned away. The comment screen is started for a result, so the test
 * carries that result back to the article screen by hand.
 */
package com.evlevel.fanspiedemo.article;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.model.ShowFragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.evlevel.fanspiedemo.article.ArticleTest.open;
import static com.evlevel.fanspiedemo.article.ArticleTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommentTest extends AppTestBase {

    @Test
    public void commentsAnArticleAndSeesAllComments() throws Exception {
        signIn("13800000001");
        FansPieTabbedShowActivity a = open(0, new Integer[]{104}, new Integer[]{2}, "第2话");
        waitTicking(() -> texts(a).contains("第2话：今天也要元气满满"));
        a.findViewById(R.id.text_photo_add_comment).performClick();
        ShadowActivity sa = Shadows.shadowOf(a);
        // The request intent is read with peek before follow takes it, because receiveResult needs
        // that same intent to match the pending request.
        Intent asked = sa.peekNextStartedActivityForResult().intent;
        Activity c = follow(a);
        assertTrue(texts(c).contains("发送"));
        ((EditText) c.findViewById(R.id.comment_content)).setText("第二话也好看");
        // The commit is a menu item, so it is clicked through the shadow.
        Shadows.shadowOf(c).clickMenuItem(R.id.action_commit);
        waitFor(c::isFinishing);
        ShadowActivity sc = Shadows.shadowOf(c);
        // The comment screen finishes with RESULT_OK, and passing that result on makes the article
        // page show the new comment.
        assertEquals(Activity.RESULT_OK, sc.getResultCode());
        sa.receiveResult(asked, sc.getResultCode(), sc.getResultIntent());
        assertTrue(texts(a).contains("第二话也好看"));

        // 左滑看全部评论：这一篇的评论从服务器重新读出
        FansPieTabbedShowActivity b = open(0, new Integer[]{104}, new Integer[]{2}, "第2话");
        waitTicking(() -> texts(b).contains("第二话也好看"));
        // Every fragment in the viewer is cast to ShowFragment and given the left gesture, which
        // opens the all-comments screen that follow then reads.
        for (Fragment f : b.getFragmentManager().getFragments()) ((ShowFragment) f).dealWithLeftGesture();
        Activity all = follow(b);
        assertTrue(texts(all).contains("第二话也好看"));
    }

    /** A blank comment is refused before anything is sent. */
    @Test
    public void refusesABlankComment() throws Exception {
        signIn("13800000001");
        FansPieTabbedShowActivity a = open(0, new Integer[]{105}, new Integer[]{2}, "第3话");
        waitTicking(() -> texts(a).contains("第3话：今天也要元气满满"));
        a.findViewById(R.id.text_photo_add_comment).performClick();
        Activity c = follow(a);
        ((EditText) c.findViewById(R.id.comment_content)).setText("   ");
        Shadows.shadowOf(c).clickMenuItem(R.id.action_commit);
        assertEquals("评论内容太短了哦", ShadowToast.getTextOfLatestToast());
        // The screen stays open and article 105 still has no comments, so nothing was stored.
        assertTrue(!c.isFinishing() && standin.ArticleHandler.articles.get(105).comments.isEmpty());
    }
}
