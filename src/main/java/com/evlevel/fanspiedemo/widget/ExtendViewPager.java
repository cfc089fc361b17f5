package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 文章详情页的上下翻页控件。手势留给页面里的 ExtendedScrollView：
 * 在顶部或底部拉过触发高度时，页面调用 setCurrentItem 翻到上一篇或下一篇。
 */
public class ExtendViewPager extends VerticalViewPager {

	public ExtendViewPager(Context context) {
		super(context);
	}

	public ExtendViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
