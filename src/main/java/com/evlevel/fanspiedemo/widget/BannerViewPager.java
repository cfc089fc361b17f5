package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 轮播图 ViewPager：一次轻点（没有滑动）报告给 onSimpleClickListener，参数是当前页位置。
 */
public class BannerViewPager extends ViewPager {

	public interface onSimpleClickListener {
		void setOnSimpleClickListener(int position);
	}

	private onSimpleClickListener mClickListener;
	private float downX, downY;
	private final int touchSlop;

	public BannerViewPager(Context context) {
		this(context, null);
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSimpleClickListener(onSimpleClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (mClickListener != null && Math.abs(ev.getX() - downX) < touchSlop
					&& Math.abs(ev.getY() - downY) < touchSlop) {
				mClickListener.setOnSimpleClickListener(getCurrentItem());
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performClick() {
		if (mClickListener != null) {
			mClickListener.setOnSimpleClickListener(getCurrentItem());
		}
		return super.performClick();
	}
}
