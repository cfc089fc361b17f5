package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到顶部、底部时通知监听者的ScrollView（瀑布流翻页用）。
 */
public class LazyScrollView extends ScrollView {
	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();
	}

	private View mView;
	private OnScrollListener mOnScrollListener;

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 取得其中的内容视图，之后的滚动据它判断是否到底 */
	public View getView() {
		mView = getChildAt(0);
		return mView;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener == null || mView == null) return;
		if (mView.getMeasuredHeight() <= t + getHeight()) {
			mOnScrollListener.onBottom();
		} else if (t == 0) {
			mOnScrollListener.onTop();
		} else {
			mOnScrollListener.onScroll();
		}
	}
}
