/*
 * A ScrollView that, once scrolled down to a set height, stops intercepting touches so its
 * children receive them instead. onScrollChanged sets the isStopScroll flag against the limit from
 * setMaxScrollHeight, and onInterceptTouchEvent reads it. Each layout pass restores the scroll
 * position saved in onMeasure and marks that scroll as automatic, which lets the flag be cleared
 * again when the restored position is below the limit. Each scroll change is also reported to an
 * optional OnScrollListener.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ControllableScrollView extends ScrollView
{
    private Context mContext;
    private float lastY;
    private boolean isStopScroll = false, autoScroll = false;
    private float firstY;

    private int scrollHeight;

    private OnScrollListener onScrollListener;

    public ControllableScrollView(Context context)
    {
        super(context);
        init(context);
    }

    public ControllableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ControllableScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                firstY = ev.getY();
                break;
        }

        // Called even when stopped, so the ScrollView still sees every event of the gesture.
        boolean superIntercepts = super.onInterceptTouchEvent(ev);

        //停止滚动时不拦截子控件的触摸事件
        return !isStopScroll && superIntercepts;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_UP:
                lastY = ev.getY();
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean ret = false;
        switch (event.getAction())
        {
            default:
                ret = super.dispatchTouchEvent(event);
                break;
        }

        return ret;
    }

    public void setStopScroll(boolean isStop)
    {
        this.isStopScroll = isStop;
    }

    public interface OnScrollListener
    {
        public void onScroll(int scrollY);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener)
    {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null)
        {
            onScrollListener.onScroll(t);
        }

        // For user scrolls the flag only turns on: reaching the limit stops interception, and
        // scrolling back up doesn't clear it. A limit of 0 keeps interception always on. Example:
        // with a limit of 600, scrollY 650 sets the flag.
        if (!autoScroll)
        {
            if (scrollHeight == 0)
                isStopScroll = false;
            else
            {
                if (getScrollY() >= scrollHeight)
                    isStopScroll = true;
            }
        }
        else
        {
            // The restore from onLayout clears the flag when the position is below the limit.
            // scrollTo calls onScrollChanged only if the position actually changes; when it
            // doesn't, autoScroll stays true until the next scroll change, which is then handled
            // here.
            autoScroll = false;
            if (getScrollY() < scrollHeight)
                isStopScroll = false;
            else
                isStopScroll = true;
        }
    }

    /**
     * Height in pixels at which interception stops; 0 leaves interception always on.
     */
    public void setMaxScrollHeight(int heightPx)
    {
        this.scrollHeight = heightPx;
    }

    private float mX, mY;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        //记录测量前的滚动位置，布局后恢复
        mX = getScrollX();
        mY = getScrollY();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // Set before scrollTo so the resulting onScrollChanged is treated as a restore rather than
        // a user scroll.
        autoScroll = true;
        scrollTo((int)mX, (int)mY);
    }
}
