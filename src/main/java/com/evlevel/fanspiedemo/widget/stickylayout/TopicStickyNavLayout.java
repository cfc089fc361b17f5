/*
 * Moves the header by scrolling this layout itself. onMeasure lets the content overflow, the
 * intercept takes a vertical drag away from the page when the header must move, onTouchEvent turns
 * the drag into scrollBy, and scrollTo clamps the offset. mLastY is shared by both touch handlers.
 */
package com.evlevel.fanspiedemo.widget.stickylayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.evlevel.fanspiedemo.app.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The topic screen's body: a header that scrolls away, then the tab bar
 * (id_stickynavlayout_indicator) that sticks at the top, and the pager
 * (id_stickynavlayout_viewpager), as tall as this layout less the tab bar. Dragging up moves the
 * header out first; dragging down brings it back once the page's list
 * (id_stickynavlayout_innerscrollview) is at its top.
 */
public class TopicStickyNavLayout extends LinearLayout {
    private View mNav;
    private ViewPager mViewPager;
    private final int mTouchSlop;
    private float mLastY;

    public TopicStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNav = findViewById(R.id.id_stickynavlayout_indicator);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        // The first pass gives the final height: a layout 1000 px tall with a 100 px tab bar makes
        // the pager 900 px.
        mViewPager.getLayoutParams().height = height - mNav.getMeasuredHeight();
        // The children together are taller than this layout: the header lies above the fold.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = y;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = y - mLastY;
            // Takes over a drag past the slop in two cases: moving up while the header still
            // shows, or moving down while scrolled when the current page's list is already at its
            // top.
            if ((dy < -mTouchSlop && getScrollY() < mNav.getTop())
                    || (dy > mTouchSlop && getScrollY() > 0 && !pageCanScrollUp())) {
                // Resetting here makes the first scroll step start from the takeover point, not
                // from the down point.
                mLastY = y;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollBy(0, (int) (mLastY - y));
        }
        mLastY = y;
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        // If the header is 300 px tall and sits directly above the tab bar, offsets stay within 0
        // to 300.
        super.scrollTo(x, Math.max(0, Math.min(y, mNav.getTop())));
    }

    private boolean pageCanScrollUp() {
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            View page = mViewPager.getChildAt(i);
            // The current page is the child whose left edge equals the pager's horizontal scroll.
            if (page.getLeft() != mViewPager.getScrollX()) continue;
            View inner = page.findViewById(R.id.id_stickynavlayout_innerscrollview);
            // A pull-to-refresh wrapper is unwrapped so the check asks the list inside it.
            if (inner instanceof PullToRefreshBase) inner = ((PullToRefreshBase<?>) inner).getRefreshableView();
            return inner != null && inner.canScrollVertically(-1);
        }
        return false;
    }
}
