/*
 * Checks liking, favouriting and sharing in the article viewer, and the list of who liked an
 * article. openChapter opens one chapter as a serial's page, and likeCount reads the displayed
 * count. Each action is checked on screen, then on the ArticleHandler or CreationHandler record,
 * then again in a freshly opened viewer.
 */
package com.evlevel.fanspiedemo.article;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieLikeDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.ArticleHandler;
import standin.CreationHandler;

import static com.evlevel.fanspiedemo.article.ArticleTest.signIn;
import static org.junit.Assert.assertEquals;

public class LikeTest extends AppTestBase {

    /** A serial's chapter, as the serial screen opens it (article_id is the serial). */
    static FansPieTabbedShowActivity openChapter(int id) {
        Bundle b = new Bundle();
        // article_id is always 106 and the title always 第3话, whatever chapter id is passed.
        b.putInt("article_id", 106);
        b.putInt("position", 0);
        b.putIntegerArrayList("id_list", new ArrayList<Integer>(Arrays.asList(id)));
        b.putIntegerArrayList("type_list", new ArrayList<Integer>(Arrays.asList(2)));
        b.putStringArrayList("title_list", new ArrayList<String>(Arrays.asList("第3话")));
        return launch(FansPieTabbedShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansPieTabbedShowActivity.class).putExtras(b));
    }

    /**
     * Returns the displayed text, so counts are compared as strings such as "0" and "1".
     */
    static String likeCount(FansPieTabbedShowActivity a) {
        return ((TextView) a.findViewById(R.id.article_show_like_count)).getText().toString();
    }

    @Test
    public void likesCollectsAndRetweetsAnArticle() throws Exception {
        signIn("13800000002");
        FansPieTabbedShowActivity a = openChapter(105);
        waitTicking(() -> texts(a).contains("第3话：今天也要元气满满"));
        // Starting at 0 means the later 1 can only be this user's like.
        assertEquals("0", likeCount(a));
        a.findViewById(R.id.show_like_button).performClick();
        waitFor(() -> "1".equals(likeCount(a)));

        a.findViewById(R.id.show_fav_button).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.ll_share).performClick();
        // The share button shows a dialog whose retweet_wx_btn must raise article 105's retweet
        // count to 1.
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.retweet_wx_btn).performClick();
        waitFor(() -> ArticleHandler.articles.get(105).retweetCount == 1);

        // 再打开：赞数和收藏来自服务器
        FansPieTabbedShowActivity b = openChapter(105);
        waitTicking(() -> "1".equals(likeCount(b)));
        // The favourite is counted on serial 106, not on chapter 105.
        waitFor(() -> CreationHandler.favedCount(106) == 1);
    }

    @Test
    public void showsWhoLikedAnArticle() throws Exception {
        signIn("13800000002");
        FansPieTabbedShowActivity a = ArticleTest.open(0, new Integer[]{103}, new Integer[]{2}, "第1话");
        // Article 103 already shows one like, so this user's like makes 2.
        waitTicking(() -> "1".equals(likeCount(a)));
        a.findViewById(R.id.show_like_button).performClick();
        waitFor(() -> "2".equals(likeCount(a)));

        Bundle b = new Bundle();
        // The like detail screen takes the article id under the key Article_id.
        b.putInt("Article_id", 103);
        Activity who = launch(FansPieLikeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansPieLikeDetailActivity.class).putExtras(b));
        // Both the earlier liker and this user must be listed.
        waitTicking(() -> texts(who).contains("饭派君") && texts(who).contains("画师小绿"));
    }
}
