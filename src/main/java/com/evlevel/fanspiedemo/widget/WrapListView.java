/*
 * Measures a ListView as tall as all its rows together.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：高度撑开到显示全部条目。
 */
public class WrapListView extends ListView {

	public WrapListView(Context context) {
		super(context);
	}

	public WrapListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge bound makes ListView add up every row; shifting right by two keeps
		// the size clear of the spec's two mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
