package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局：子控件从左到右排列，一行放不下时换到下一行（标签用）。
 */
public class AutomaticWrapLayout extends ViewGroup {

	// 子控件之间的水平和垂直间距（px）
	private int mMargin = 0;

	public AutomaticWrapLayout(Context context) {
		super(context);
	}

	public AutomaticWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutMargin(int margin) {
		this.mMargin = margin;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			if (bounded && x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + mMargin;
				lineHeight = 0;
			}
			x += w + mMargin;
			usedWidth = Math.max(usedWidth, x - mMargin);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int width = bounded ? MeasureSpec.getSize(widthMeasureSpec) : usedWidth + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mMargin;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mMargin;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
