package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动时、滚动到顶部或底部时通知监听者的ScrollView。
 */
public class BorderScrollView extends ScrollView {
	public interface OnBorderListener {
		void onTop();

		void onBottom();

		void onScroll(int scrollY);
	}

	private OnBorderListener mOnBorderListener;

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener listener) {
		mOnBorderListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View content = getChildAt(0);
		if (mOnBorderListener == null || content == null) return;
		if (t == 0) {
			mOnBorderListener.onTop();
		} else if (content.getMeasuredHeight() <= t + getHeight()) {
			mOnBorderListener.onBottom();
		}
		mOnBorderListener.onScroll(t);
	}
}
