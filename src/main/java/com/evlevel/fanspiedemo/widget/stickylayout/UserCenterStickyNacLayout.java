/*
 * Keeps the header, tab bar and pager in one vertically scrolled layout, and the scroll range is
 * the header's height. The intercept and onTouchEvent share mLastY and mDragging, so once a drag
 * is taken over it keeps scrolling until the gesture ends. currentPage and canPageScrollUp decide
 * whether a downward drag belongs to the page or brings the header back.
 */
package com.evlevel.fanspiedemo.widget.stickylayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlevel.fanspiedemo.app.R;

/**
 * 个人中心的吸顶布局：头部（第一个子视图）、标签栏（id_stickynavlayout_indicator）、ViewPager
 * （id_stickynavlayout_viewpager）竖排。向上拖先把头部滚出去，标签栏停在顶上，ViewPager占满余下的高度；
 * 当前页已滚到顶时向下拖再把头部拉回来。
 */
public class UserCenterStickyNacLayout extends LinearLayout {
	private View mTop;
	private View mNav;
	private ViewGroup mViewPager;
	private int mTopViewHeight;
	private final int mTouchSlop;
	private float mLastY;
	private boolean mDragging;

	public UserCenterStickyNacLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTop = getChildAt(0);
		mNav = findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = (ViewGroup) findViewById(R.id.id_stickynavlayout_viewpager);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
		int height = getMeasuredHeight() - mNav.getMeasuredHeight();
		// Remeasures only when the pager's height must change: 1200 px tall with a 96 px bar gives
		// 1104, and later passes with the same height skip the second measure.
		if (params.height != height) {
			params.height = height;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Read after measuring, so scrollTo's bound matches the laid-out header; before the first
		// size change the bound is 0.
		mTopViewHeight = mTop.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			// Takes over only past the slop: upward while the header is visible, or downward while
			// scrolled and no visible view in the current page can scroll up.
			if (Math.abs(dy) > mTouchSlop
					&& ((dy < 0 && getScrollY() < mTopViewHeight)
					|| (dy > 0 && getScrollY() > 0 && !canPageScrollUp(currentPage())))) {
				mDragging = true;
				mLastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag can also start here when no child took the down, because onTouchEvent then
			// sees the whole gesture.
			if (mDragging || Math.abs(y - mLastY) > mTouchSlop) {
				mDragging = true;
				scrollBy(0, (int) (mLastY - y));
				mLastY = y;
			}
			return true;
		default:
			// Up, cancel and any other action end the drag.
			mDragging = false;
			return true;
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, Math.max(0, Math.min(y, mTopViewHeight)));
	}

	/** ViewPager当前显示的那一页 */
	private View currentPage() {
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			View child = mViewPager.getChildAt(i);
			// Returns null while the pager is between pages, since then no child's left edge
			// equals its scroll.
			if (child.getLeft() == mViewPager.getScrollX()) return child;
		}
		return null;
	}

	private static boolean canPageScrollUp(View view) {
		if (view == null) return false;
		// Searches the visible descendants depth-first, so a list nested inside page containers
		// still counts.
		if (view.canScrollVertically(-1)) return true;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getVisibility() == View.VISIBLE && canPageScrollUp(group.getChildAt(i))) return true;
			}
		}
		return false;
	}
}
