// Stand-in for com.me.maxwin.view.XListView (not served): a list with a pull-to-refresh header and a load-more footer.
package com.me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Pulling down at the top calls onRefresh and shows the header until stopRefresh; pulling up at
 * the end or a click on the footer calls onLoadMore until stopLoadMore.
 */
public class XListView extends PLA_AbsListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView mHeaderState, mHeaderTime, mFooter;
    private IXListViewListener mListener;
    private boolean mRefreshEnabled = true, mLoadEnabled, mRefreshing, mLoading;
    private float mDownY;
    private boolean mAtTop, mAtEnd;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        mHeaderState = line(context, "正在刷新…");
        mHeaderTime = line(context, "");
        header.addView(mHeaderState);
        header.addView(mHeaderTime);
        addHeaderView(header, null, false);
        mFooter = line(context, "查看更多");
        mFooter.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooter, null, false);
    }

    private static TextView line(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 20, 0, 20);
        t.setVisibility(GONE);
        return t;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mLoadEnabled = enable;
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最后更新:" + time);
    }

    public void hideRefreshingTimeRelatedView() {
        mHeaderTime.setText("");
    }

    public void hideFooterView() {
        mFooter.setVisibility(GONE);
    }

    public void performClickOnFooter() {
        if (mLoadEnabled) mFooter.performClick();
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderState.setVisibility(GONE);
        mHeaderTime.setVisibility(GONE);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooter.setText("查看更多");
    }

    private void startRefresh() {
        if (mRefreshing || !mRefreshEnabled) return;
        mRefreshing = true;
        mHeaderState.setVisibility(VISIBLE);
        mHeaderTime.setVisibility(mHeaderTime.length() > 0 ? VISIBLE : GONE);
        if (mListener != null) mListener.onRefresh();
    }

    private void startLoadMore() {
        if (mLoading || !mLoadEnabled) return;
        mLoading = true;
        mFooter.setText("正在加载…");
        if (mListener != null) mListener.onLoadMore();
    }

    private boolean atTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atEnd() {
        int n = getChildCount();
        return n == 0 || (getLastVisiblePosition() == getCount() - 1 && getChildAt(n - 1).getBottom() <= getHeight());
    }

    /**
     * Unlike the library's XListView, whose header grows with the finger and shows a pull hint
     * while dragging, this stub moves nothing during the drag: it only compares the release point
     * with the press point, then starts a refresh or a load after a pull of more than 60 dp, for
     * example 120 px at density 2.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
            mAtTop = atTop();
            mAtEnd = atEnd();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = e.getY() - mDownY, pull = 60 * getResources().getDisplayMetrics().density;
            if (dy > pull && mAtTop && atTop()) startRefresh();
            else if (-dy > pull && mAtEnd && atEnd()) startLoadMore();
        }
        return super.dispatchTouchEvent(e);
    }
}
