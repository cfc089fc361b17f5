/*
 * Exercises collections, faved topics and chapter and article faves as a signed-in user. It covers
 * opening a collection page, liking and collecting it, reading from its catalog, listing and
 * deleting entries in my collections, and toggling fav buttons on and off. Tests mostly wait for
 * text on screen or a toast. Where a change must be kept, they also check the records in
 * ArticleHandler, CreationHandler or the user_info preferences.
 */
package com.evlevel.fanspiedemo.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieCollectionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieMyCollectionActivity;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.FansPieTopicActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.model.HomeMineCollectionFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import standin.ArticleHandler;
import standin.CreationHandler;
import standin.Store;

import static com.evlevel.fanspiedemo.article.ArticleTest.signIn;
import static org.junit.Assert.assertFalse;

public class CollectionTest extends AppTestBase {

    /**
     * Opens one collection's page by id, with data_from set to 2 as every test here does.
     */
    static Activity openCollection(int id) {
        Bundle b = new Bundle();
        b.putInt("data_from", 2);
        b.putInt("collection_id", id);
        return launch(FansPieCollectionShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansPieCollectionShowActivity.class).putExtras(b));
    }

    @Test
    public void likesAndCollectsACollectionAndReadsItsArticles() throws Exception {
        signIn("13800000001");
        Activity a = openCollection(302);
        // Before any tap, the page must show the collection title, its first chapter and a like
        // count of 0.
        waitFor(() -> texts(a).contains("漫画单2") && texts(a).contains("小绿的日常 第1话") && texts(a).contains("赞 0"));
        a.findViewById(R.id.collection_show_like_btn).performClick();
        // A like turns the label to 已赞 and raises the count from 0 to 1.
        waitFor(() -> texts(a).contains("已赞 1"));
        a.findViewById(R.id.collection_show_fav_btn).performClick();
        waitFor(() -> texts(a).contains("已收藏"));

        // Opening the same collection again shows the like and the collect were kept, not just
        // drawn on the first page.
        Activity again = openCollection(302);
        waitFor(() -> texts(again).contains("已赞 1") && texts(again).contains("已收藏"));
        ListView catalog = (ListView) again.findViewById(R.id.collection_catalog_list);
        // Position 1 is the second catalog row, so the page opened must be chapter 2.
        catalog.performItemClick(catalog.getChildAt(1), 1, 1);
        Activity page = follow(again);
        // The chapter's text arrives after its page starts, so the wait keeps ticking until its
        // heading appears.
        waitTicking(() -> texts(page).contains("第2话：今天也要元气满满"));
    }

    @Test
    public void listsAndDeletesMyCollections() throws Exception {
        signIn("13800000002");
        Activity a = openCollection(304);
        // Before the tap the fav button reads 收藏, and the wait after it expects 已收藏.
        waitFor(() -> texts(a).contains("漫画单4") && texts(a).contains("收藏"));
        a.findViewById(R.id.collection_show_fav_btn).performClick();
        waitFor(() -> texts(a).contains("已收藏"));

        Activity mine = launch(FansPieMyCollectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), FansPieMyCollectionActivity.class));
        mine.findViewById(R.id.my_collection_signal).performClick();
        waitTicking(() -> texts(mine).contains("漫画单4"));
        mine.findViewById(R.id.my_collection_edit_btn).performClick(); // 编辑: the shown list's select bar
        waitFor(() -> texts(mine).contains("取消") && texts(mine).contains("全选"));
        // The select and delete buttons belong to the fragment's own view, reached through its
        // static instance rather than through the activity.
        View list = HomeMineCollectionFragment.instance.getView();
        list.findViewById(R.id.btn_bar_select_btn).performClick(); // 全选
        list.findViewById(R.id.btn_bar_delete_btn).performClick(); // 删除
        // Deleting counts as done only when the toast reports it and 漫画单4 has left the list.
        waitTicking(() -> "删除完成".equals(ShadowToast.getTextOfLatestToast()) && !texts(mine).contains("漫画单4"));
        // User 2 must also be gone from the favers of group 304 in ArticleHandler.
        assertFalse(ArticleHandler.group(304).favers.contains(2));
    }

    /** A topic faved on its page is listed in my collections' topic tab; opened again, its page knows it is faved. */
    @Test
    public void favedTopicListedInMyCollections() throws Exception {
        signIn("13800000002");
        Intent topic = new Intent(RuntimeEnvironment.getApplication(), FansPieTopicActivity.class).putExtra("topic_id", 2);
        Activity t = launch(FansPieTopicActivity.class, topic);
        // The topic page is ready once its title 晒出你的画 shows.
        waitTicking(() -> texts(t).contains("晒出你的画"));
        t.findViewById(R.id.home_topic_detail_collect_btn).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        Activity mine = launch(FansPieMyCollectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), FansPieMyCollectionActivity.class));
        // My collections must list the faved topic with both of these texts.
        waitTicking(() -> texts(mine).contains("画师集结") && texts(mine).contains("晒出你的画"));
        Activity again = launch(FansPieTopicActivity.class, topic);
        waitTicking(() -> texts(again).contains("晒出你的画"));
        again.findViewById(R.id.home_topic_detail_collect_btn).performClick(); // a second tap takes it back
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void favouritesTheChapterOpenedFromItsCatalog() throws Exception {
        signIn("13800000002");
        Activity a = openCollection(306);
        waitFor(() -> texts(a).contains("小绿的日常 第3话"));
        ListView catalog = (ListView) a.findViewById(R.id.collection_catalog_list);
        // Position 2 is the third catalog row, so the chapter opened and faved is 第3话.
        catalog.performItemClick(catalog.getChildAt(2), 2, 2);
        Activity page = follow(a);
        waitTicking(() -> texts(page).contains("第3话：今天也要元气满满"));
        page.findViewById(R.id.show_fav_button).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The fav must reach CreationHandler under user 2 and id 105, not only raise the toast.
        waitFor(() -> CreationHandler.faved(Store.user(2), 105));
    }

    /** A picture talk faved with its page's fav button and tapped again is no longer faved, on the server or in my stored faves. */
    @Test
    public void secondTapOnAPictureTalksFavButtonTakesTheFavBack() throws Exception {
        signIn("13800000001");
        Bundle b = new Bundle(); // as the home column list opens it: article_id is the tapped article
        b.putInt("article_id", 102);
        b.putInt("position", 0);
        // Each list has one entry for the single tab at position 0, and the id, type and title
        // lists line up by index.
        b.putIntegerArrayList("id_list", new ArrayList<Integer>(Arrays.asList(102)));
        b.putIntegerArrayList("type_list", new ArrayList<Integer>(Arrays.asList(1)));
        b.putStringArrayList("title_list", new ArrayList<String>(Arrays.asList("神吐槽")));
        Activity a = launch(FansPieTabbedShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansPieTabbedShowActivity.class).putExtras(b));
        waitTicking(() -> texts(a).contains("神吐槽：周一的早晨"));
        a.findViewById(R.id.show_fav_button).performClick();
        // The first tap counts only once both the toast and CreationHandler show the fav.
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && CreationHandler.faved(Store.user(1), 102));
        a.findViewById(R.id.show_fav_button).performClick();
        // The second tap must clear the fav in CreationHandler and in user_info's my_fav set,
        // where ids are kept as strings such as "102".
        waitFor(() -> !CreationHandler.faved(Store.user(1), 102)
                && !a.getSharedPreferences("user_info", Context.MODE_PRIVATE).getStringSet("my_fav", new HashSet<String>()).contains("102"));
    }
}
