/*
 * Opens articles in the tabbed article viewer the way the home lists do and checks the text of
 * each page. signIn and open are shared by the other article tests. signIn logs in through
 * signInAs and marks the application as normal. open builds the bundle that the viewer reads:
 * parallel lists of id, type and title, plus a start position.
 */
package com.evlevel.fanspiedemo.article;

import android.content.Intent;
import android.os.Bundle;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.application.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ArticleTest extends AppTestBase {

    /** Signs in through the server's login path the way the login screen does. */
    static void signIn(String phone) throws Exception {
        signInAs(phone);
        ((MyApplication) RuntimeEnvironment.getApplication()).setNormal(true);
    }

    /** The article pages as the home lists open them: ids, kinds and titles, starting at one. */
    static FansPieTabbedShowActivity open(int position, Integer[] ids, Integer[] types, String... titles) {
        // Entry i of the id, type and title lists describes the same page.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putIntegerArrayList("id_list", new ArrayList<Integer>(Arrays.asList(ids)));
        bundle.putIntegerArrayList("type_list", new ArrayList<Integer>(Arrays.asList(types)));
        bundle.putStringArrayList("title_list", new ArrayList<String>(Arrays.asList(titles)));
        return launch(FansPieTabbedShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansPieTabbedShowActivity.class).putExtras(bundle));
    }

    @Test
    public void opensEachKindOfArticle() throws Exception {
        signIn("13800000001");
        // The pages hold articles 103, 102 and 101 with types 2, 1 and 0. Each scrollToNextPage
        // moves one page on, so the second and third waits check the other two kinds.
        FansPieTabbedShowActivity a = open(0, new Integer[]{103, 102, 101}, new Integer[]{2, 1, 0}, "第1话", "神吐槽", "开张");
        waitTicking(() -> texts(a).contains("今天也要元气满满") && texts(a).contains("画得真可爱"));
        a.scrollToNextPage();
        waitTicking(() -> texts(a).contains("神吐槽：周一的早晨"));
        a.scrollToNextPage();
        waitTicking(() -> texts(a).contains("饭派开张啦"));
    }

    /** An article the server does not have: the page says so and closes. */
    @Test
    public void closesOnAMissingArticle() throws Exception {
        signIn("13800000001");
        // Article 999 is missing on the server, so the viewer shows a toast and finishes.
        FansPieTabbedShowActivity a = open(0, new Integer[]{999}, new Integer[]{2}, "没有");
        waitTicking(a::isFinishing);
        assertEquals("无法取得文章...", ShadowToast.getTextOfLatestToast());
    }
}
