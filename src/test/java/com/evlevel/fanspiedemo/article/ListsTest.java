/*
 * Opens the list screens reached from a tag, a keyword and an article's author. The tests check
 * that each screen shows what belongs there and leaves out what does not. Each test signs in,
 * launches the screen with the extras it reads, waits for an expected title, then asserts that an
 * unrelated title is absent.
 */
package com.evlevel.fanspiedemo.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieKeywordActivity;
import com.evlevel.fanspiedemo.app.FansPieListArticlesByTagActivity;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static com.evlevel.fanspiedemo.article.ArticleTest.open;
import static com.evlevel.fanspiedemo.article.ArticleTest.signIn;
import static org.junit.Assert.assertFalse;

public class ListsTest extends AppTestBase {

    @Test
    public void listsArticlesOfATag() throws Exception {
        signIn("13800000001");
        Bundle b = new Bundle();
        // The tag id goes in as the string "2" inside tagList.
        b.putStringArrayList("tagList", new ArrayList<String>(Arrays.asList("2")));
        Activity a = launch(FansPieListArticlesByTagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansPieListArticlesByTagActivity.class).putExtras(b));
        // 标签下列出的是连载（type 3）
        waitTicking(() -> texts(a).contains("小绿的日常"));
        // 饭派开张啦 is not under this tag, so it must be absent.
        assertFalse(texts(a).contains("饭派开张啦"));
    }

    @Test
    public void listsTieTiesOfAKeyword() throws Exception {
        signIn("13800000001");
        Bundle b = new Bundle();
        // The keyword is passed both as its id and as its text.
        b.putInt("keyword_id", 2);
        b.putString("keyword_value", "日常");
        Activity a = launch(FansPieKeywordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansPieKeywordActivity.class).putExtras(b));
        waitTicking(() -> texts(a).contains("今天的贴贴"));
        // 第二张贴贴 is not listed under this keyword, so it must be absent.
        assertFalse(texts(a).contains("第二张贴贴"));
    }

    @Test
    public void opensTheAuthorsArticles() throws Exception {
        signIn("13800000001");
        FansPieTabbedShowActivity a = open(0, new Integer[]{104}, new Integer[]{2}, "第2话");
        waitTicking(() -> texts(a).contains("第2话：今天也要元气满满"));
        // The author button on the article page opens the list of the author's articles.
        a.findViewById(R.id.show_author_all_articles).performClick();
        Activity all = follow(a);
        waitTicking(() -> texts(all).contains("番外 夏日")); // the author's newest, published on the creation screens
        assertFalse(texts(all).contains("饭派开张啦"));
    }
}
