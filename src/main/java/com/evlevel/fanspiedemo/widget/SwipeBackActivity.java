/*
 * Closes the activity on a rightward swipe from the left edge, watching touches before any child
 * view sees them.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * 可以从屏幕左边缘向右滑动返回（关闭）的Activity。
 */
public class SwipeBackActivity extends Activity {
	private float mDownX = -1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float density = getResources().getDisplayMetrics().density;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 只有从左边缘按下才算滑动返回
			mDownX = ev.getX() <= 20 * density ? ev.getX() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// mDownX is -1 unless the touch began within 20 dp of the edge; a 1080-wide window
			// needs over 360 px of travel, and that up event is consumed.
			if (mDownX >= 0 && ev.getX() - mDownX > getWindow().getDecorView().getWidth() / 3) {
				mDownX = -1;
				finish();
				return true;
			}
			mDownX = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
