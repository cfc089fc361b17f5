// Stand-in for com.handmark.pulltorefresh.library (not served): a ListView wrapper that calls its refresh listeners.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private AbsListView.OnScrollListener mScrollListener;
    private boolean mLastVisible;
    private int mScrollState;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Unlike the library, which passes attrs to the ListView it creates and gives it the id
        // android.R.id.list, this stub ignores attrs and sets no id, so list attributes set in XML
        // have no effect here.
        ListView list = new ListView(context);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) {
                mScrollState = state;
                if (mScrollListener != null) mScrollListener.onScrollStateChanged(view, state);
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires once each time a scroll brings the last item into view.
                ListView l = (ListView) view;
                int items = total - l.getHeaderViewsCount() - l.getFooterViewsCount();
                boolean last = items > 0 && first + visible >= total;
                if (last && !mLastVisible && mScrollState != SCROLL_STATE_IDLE) onLastItemVisible();
                mLastVisible = last;
                if (mScrollListener != null) mScrollListener.onScroll(view, first, visible, total);
            }
        });
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView l = getRefreshableView();
        return l.getChildCount() == 0 || (l.getFirstVisiblePosition() == 0 && l.getChildAt(0).getTop() >= l.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView l = getRefreshableView();
        int n = l.getChildCount();
        return n == 0 || (l.getLastVisiblePosition() == l.getCount() - 1
                && l.getChildAt(n - 1).getBottom() <= l.getHeight() - l.getPaddingBottom());
    }
}
