/*
 * Ignores the duration the caller asks for in startScroll and always uses 500 ms, so every scroll
 * started through this method takes the same time whatever its distance.
 */
package com.evlevel.fanspiedemo.expmall.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * 换进 ViewPager 的 mScroller 后，每次翻页都用固定的时长。
 */
public class FixedSpeedScroller extends Scroller {
	private static final int DURATION = 500;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
