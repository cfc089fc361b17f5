/*
 * Fixes the page-change animation time of a ViewPager: both startScroll overloads ignore the
 * requested duration and use mScrollDuration, which is 1000 ms unless changed, and
 * initViewPagerScroll installs this scroller into the pager.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 控制 ViewPager 翻页滑动时长的 Scroller（轮播图用）。
 */
public class ViewPagerScroller extends Scroller {
	private int mScrollDuration = 1000;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public void setScrollDuration(int duration) {
		mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	// 把自己装进 ViewPager 的 mScroller
	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			// Replaces the pager's private scroller by reflection; if the field is missing or
			// can't be set, the trace is printed and the pager keeps its own scroller.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
