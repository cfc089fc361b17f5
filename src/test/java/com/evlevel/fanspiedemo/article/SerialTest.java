/*
 * Opens a serial page as a signed-in reader, waits for the serial's title and a chapter row,
 * clicks that row and checks that the chapter screen shows its heading. clickRowOf finds the row
 * by searching the view tree depth-first for text that starts with a given prefix.
 */
package com.evlevel.fanspiedemo.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieSerialShowActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.evlevel.fanspiedemo.article.ArticleTest.signIn;

public class SerialTest extends AppTestBase {

    @Test
    public void opensASerialAndItsChapters() throws Exception {
        signIn("13800000001");
        Bundle b = new Bundle();
        b.putInt("article_id", 106);
        Activity a = launch(FansPieSerialShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansPieSerialShowActivity.class).putExtras(b));
        // Both texts must be on screen before clicking, because clickRowOf returns false while no
        // matching text view exists yet.
        waitTicking(() -> texts(a).contains("一个画师的日常连载") && texts(a).contains("小绿的日常 第2"));
        clickRowOf(a.getWindow().getDecorView(), "小绿的日常 第2");
        Activity chapter = follow(a);
        waitTicking(() -> texts(chapter).contains("第2话：今天也要元气满满"));
    }

    /** Clicks the nearest clickable view around the text. */
    static boolean clickRowOf(View v, String text) {
        // The match is by prefix, so a row whose text continues after "小绿的日常 第2" still counts.
        // From that text view the loop climbs through its parents and clicks the first one that
        // has a click listener, returning performClick's result.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) return p.performClick();
            }
        }
        if (v instanceof ViewGroup) {
            // Children are searched in order and the first successful click ends the search. A
            // matching text with no clickable ancestor falls through to false, so the search goes
            // on to the following siblings.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickRowOf(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
