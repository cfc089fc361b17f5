/*
 * Opens the full-screen image pager with two pictures, the way the nine-grid does. The test checks
 * that the pager shows the page counter and loads a picture. pictures and collect walk the pager's
 * view tree to gather its zoomable image views, and any drawable on one of them shows that a
 * picture has loaded.
 */
package com.evlevel.fanspiedemo.article;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieImagePagerActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.TTImageInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;

import static com.evlevel.fanspiedemo.article.ArticleTest.signIn;
import static org.junit.Assert.assertTrue;

public class PicturesTest extends AppTestBase {

    @Test
    public void showsAnArticlesPicturesFromTheServer() throws Exception {
        signIn("13800000001");
        ArrayList<TTImageInfo> images = new ArrayList<TTImageInfo>();
        images.add(new TTImageInfo(103, "http://app.appserver.example/img/tp103.png", "小绿的日常"));
        images.add(new TTImageInfo(104, "http://app.appserver.example/img/tp104.png", "小绿的日常"));
        // 九宫格点开图片时的 intent
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansPieImagePagerActivity.class);
        intent.putExtra("image_urls", (Serializable) images);
        // image_index counts from zero, so index 1 of 2 pictures is shown as 2/2.
        intent.putExtra("image_index", 1);
        intent.putExtra("share_count", 3);
        Activity a = launch(FansPieImagePagerActivity.class, intent);
        assertTrue(texts(a).contains("2/2"));
        // Waits until at least one gathered view has a drawable.
        waitTicking(() -> {
            for (ImageView v : pictures(a)) if (v.getDrawable() != null) return true;
            return false;
        });
    }

    static ArrayList<ImageView> pictures(Activity a) {
        ArrayList<ImageView> list = new ArrayList<ImageView>();
        collect(a.findViewById(R.id.pager), list);
        return list;
    }

    /**
     * A depth-first walk that adds each SubsamplingScaleImageView and descends into every
     * ViewGroup, so views nested inside pages are found.
     */
    static void collect(android.view.View v, ArrayList<ImageView> list) {
        if (v instanceof com.subscaleview.SubsamplingScaleImageView) list.add((ImageView) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), list);
    }
}
