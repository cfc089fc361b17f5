/*
 * Shows the first-run guide as five swipeable pages from PAGE_LAYOUTS. Any page with a
 * scrolling_screen_finish_btn opens the home screen, forwards this screen's extras and closes the
 * guide.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 第一次启动时的引导页：左右滑动浏览 scrolling_screen_0 到 scrolling_screen_4，最后一页的按钮进入首页。
 * 启动页带来的 extras 原样转给首页。
 */
public class FansPieScrollingScreenActivity extends Activity {

    /**
     * The array order is the page order, and its length is the page count.
     */
    private static final int[] PAGE_LAYOUTS = {R.layout.scrolling_screen_0, R.layout.scrolling_screen_1,
            R.layout.scrolling_screen_2, R.layout.scrolling_screen_3, R.layout.scrolling_screen_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_scrolling_screen);
        ViewPager pager = (ViewPager) findViewById(R.id.scrolling_screen_root_view);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_LAYOUTS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so the key object and the view are
                // the same.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without attaching because the container.addView call just below does
                // that.
                View page = getLayoutInflater().inflate(PAGE_LAYOUTS[position], container, false);
                // Layouts without the finish button return null here and get no listener.
                View finishBtn = page.findViewById(R.id.scrolling_screen_finish_btn);
                if (finishBtn != null) {
                    finishBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toHome();
                        }
                    });
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes pages the ViewPager no longer keeps, so they do not pile up in the
                // container.
                container.removeView((View) object);
            }
        });
    }

    private void toHome() {
        Intent intent = new Intent(this, FansPieHomeActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Closing the guide keeps the back key from returning to it from the home screen.
        finish();
    }
}
