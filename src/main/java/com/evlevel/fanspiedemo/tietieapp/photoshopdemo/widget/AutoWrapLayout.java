/*
 * Lays out children left to right and starts a new row when the next child would pass the padded
 * width. onMeasure and onLayout repeat the same wrapping walk over the children, so a change to
 * the break rule must go into both, or the measured height and the placed positions will disagree.
 * layoutMargin is the gap both between children in a row and between rows.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子视图从左到右排列，一行放不下时换行，子视图之间留 layoutMargin 的间距
 */
public class AutoWrapLayout extends ViewGroup {

	private int layoutMargin = 0;

	public AutoWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutMargin(int margin) {
		layoutMargin = margin;
		// A new gap moves row breaks and changes the total height, so a full measure and layout
		// pass is needed.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			// A child may be at most the padded width wide and as tall as it likes.
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The check x > 0 lets an oversized first child sit alone on its row instead of
			// wrapping before anything is placed. Example: with maxWidth 300, margin 10 and three
			// children 120 wide, x goes 0, 130, 260; since 260 + 120 > 300, the third child starts
			// row two.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + layoutMargin;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + layoutMargin;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// y holds only the tops of finished rows, so the last row's height is added here. The
		// measured width is always the full spec size.
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + layoutMargin;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + layoutMargin;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
