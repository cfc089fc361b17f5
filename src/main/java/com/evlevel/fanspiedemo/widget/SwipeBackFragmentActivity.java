/*
 * Finishes the activity on a rightward swipe that starts in the left tenth of the screen, judged
 * only from the down and up points.
 */
package com.evlevel.fanspiedemo.widget;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * A FragmentActivity that closes when the user swipes right from the left edge of the screen.
 */
public class SwipeBackFragmentActivity extends FragmentActivity {
    private float mDownX, mDownY;
    private boolean mFromEdge;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children always get the event first, and the swipe check never consumes it.
        boolean handled = super.dispatchTouchEvent(ev);
        int width = getResources().getDisplayMetrics().widthPixels;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mFromEdge = mDownX < width / 10f;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mFromEdge) {
            float dx = ev.getX() - mDownX;
            // A right swipe over a third of the screen, more sideways than down.
            if (dx > width / 3f && dx > 2 * Math.abs(ev.getY() - mDownY)) {
                finish();
            }
        }
        return handled;
    }
}
