/*
 * Abstract support-library fragment declaring the operations home pages expose: updating after a
 * comment, refreshing, scrolling to top and reloading data.
 */
package com.evlevel.fanspiedemo.model;

import android.support.v4.app.Fragment;

import com.evlevel.fanspiedemo.data.CommentsInfo;

public abstract class HomeSuperFragment extends Fragment {

    public abstract void updateAdapterForComment(int id, CommentsInfo commentsInfo);
    public abstract void setListRefresh();
    public abstract void scrollToTop();
    public abstract void reloadData();

}
