/*
 * Works as a standard ViewPager, except that touch interception never throws: an
 * IllegalArgumentException or ArrayIndexOutOfBoundsException from the base class is logged, and
 * the event counts as not intercepted.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class MyImageViewPager extends ViewPager {
	private static final String TAG = "HackyViewPager";

	public MyImageViewPager(Context context) {
		super(context);
	}

	public MyImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "hacky viewpager error1");
			// Returning false leaves the event to the child view.
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG, "hacky viewpager error2");
			return false;
		}
	}

}
