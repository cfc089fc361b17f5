package com.evlevel.fanspiedemo.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieSerialShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.model.HomeMineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.evlevel.fanspiedemo.article.ArticleTest.signIn;
import static org.junit.Assert.assertTrue;

public class SerialTest extends AppTestBase {

    static Activity openSerial(int id) {
        Bundle b = new Bundle();
        b.putInt("article_id", id);
        return launch(FansPieSerialShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansPieSerialShowActivity.class).putExtras(b));
    }

    @Test
    public void opensASerialAndItsChapters() throws Exception {
        signIn("13800000001");
        Activity a = openSerial(106);
        waitTicking(() -> texts(a).contains("一个画师的日常连载") && texts(a).contains("小绿的日常 第2"));
        clickRowOf(a.getWindow().getDecorView(), "小绿的日常 第2");
        Activity chapter = follow(a);
        waitTicking(() -> texts(chapter).contains("第2话：今天也要元气满满"));
    }

    /** 我的收藏's serial list (HomeMineFragment, which no screen pages in yet): removes a favourite there. */
    @Test
    public void aFavouriteRemovedFromMyFavouritesIsGoneFromTheSerial() throws Exception {
        signIn("13800000002");
        Activity a = openSerial(106);
        waitTicking(() -> texts(a).contains("一个画师的日常连载"));
        a.findViewById(R.id.serial_fav_btn).performClick();
        waitFor(() -> texts(a).contains("已收藏"));

        Activity host = Robolectric.setupActivity(Activity.class);
        HomeMineFragment mine = HomeMineFragment.newInstance(-5);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        waitTicking(() -> texts(host).contains("小绿的日常"));
        mine.setEditedMode(true);
        host.findViewById(R.id.btn_bar_select_btn).performClick();
        host.findViewById(R.id.btn_bar_delete_btn).performClick();
        waitFor(() -> !texts(host).contains("小绿的日常"));

        Activity again = openSerial(106);
        waitTicking(() -> texts(again).contains("一个画师的日常连载"));
        assertTrue(texts(again).contains("收藏连载"));
    }

    /** Clicks the nearest clickable view around the text. */
    static boolean clickRowOf(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) return p.performClick();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickRowOf(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
