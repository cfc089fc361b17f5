// Stand-in for com.handmark.pulltorefresh.library (not served): a list wrapper that calls its refresh listeners.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the refreshable view between a header and a footer line. Pulling down at the top (or
 * setRefreshing) calls onPullDownToRefresh, pulling up at the end or scrolling the last item into
 * view calls onPullUpToRefresh, as the mode allows; onRefreshComplete hides the lines again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allows(Mode m) { return this == BOTH || this == m; }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader, mFooter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final float mPullDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing, mAutoRefresh = true, mStartOk, mEndOk;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPullDistance = 60 * context.getResources().getDisplayMetrics().density;
        mHeader = indicator(context);
        mFooter = indicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter);
    }

    private static TextView indicator(Context context) {
        TextView t = new TextView(context);
        t.setText("正在加载…");
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 24, 0, 24);
        t.setVisibility(GONE);
        return t;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh from the start (from the end in PULL_FROM_END mode), as a pull would. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * doScroll is ignored in this stub. In the library it decides whether the header scrolls into
     * view before the refresh listener is called, and with false the listener is called at once.
     * Here the listener call is posted to the main looper either way.
     */
    public final void setRefreshing(boolean doScroll) {
        startRefresh(mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    /** Scrolling the last item into view starts a pull from the end again. */
    public final void enableAutoRefresh() {
        mAutoRefresh = true;
    }

    public final void disableAutoRefresh() {
        mAutoRefresh = false;
    }

    /**
     * In this stub the flag only sets the platform over-scroll mode of the list. In the library it
     * decides whether over-scrolling the list at an edge shows the pull-to-refresh header.
     */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mRefreshableView.setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    /** Called by the subclass when the last item has scrolled into view. */
    protected final void onLastItemVisible() {
        if (mAutoRefresh) startRefresh(Mode.PULL_FROM_END);
    }

    private void startRefresh(final Mode from) {
        if (mRefreshing || !mMode.allows(from)) return;
        mRefreshing = true;
        (from == Mode.PULL_FROM_START ? mHeader : mFooter).setVisibility(VISIBLE);
        mHandler.post(new Runnable() {
            public void run() {
                if (mListener == null) return;
                if (from == Mode.PULL_FROM_START) mListener.onPullDownToRefresh(PullToRefreshBase.this);
                else mListener.onPullUpToRefresh(PullToRefreshBase.this);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
            mStartOk = isReadyForPullStart();
            mEndOk = isReadyForPullEnd();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = e.getY() - mDownY;
            if (dy > mPullDistance && mStartOk && isReadyForPullStart()) startRefresh(Mode.PULL_FROM_START);
            else if (-dy > mPullDistance && mEndOk && isReadyForPullEnd()) startRefresh(Mode.PULL_FROM_END);
        }
        return super.dispatchTouchEvent(e);
    }
}
