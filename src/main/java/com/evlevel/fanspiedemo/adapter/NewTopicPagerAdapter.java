/*
 * Serves the three fixed tabs of a topic screen and lets the activity reach a tab's live fragment.
 * FragmentPagerAdapter keeps every created fragment in the FragmentManager under its switcher tag,
 * and getFragment rebuilds that tag to look the fragment up.
 */
package com.evlevel.fanspiedemo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evlevel.fanspiedemo.model.TopicExpFragment;
import com.evlevel.fanspiedemo.model.TopicNewFragment;

/**
 * The topic screen's pages in tab order: HOT 0 and NEW 1 list the topic's posts (the server's view
 * 1 and 0, as refreshData is called), EXP 2 its expressions.
 */
public class NewTopicPagerAdapter extends FragmentPagerAdapter {
    private final FragmentManager mFragmentManager;
    private final int mTopicId;

    public NewTopicPagerAdapter(FragmentManager fm, int topicId) {
        super(fm);
        mFragmentManager = fm;
        mTopicId = topicId;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 2) {
            return TopicExpFragment.newInstance(mTopicId);
        }
        TopicNewFragment fragment = TopicNewFragment.newInstance(String.valueOf(position));
        fragment.setTopicId(mTopicId);
        // Tab 0 asks for fragment type 1 and tab 1 for type 0, so the tab order and the server
        // view order run opposite ways.
        fragment.setFragmentType(position == 0 ? 1 : 0);
        return fragment;
    }

    /**
     * The fragment the pager holds at this position (FragmentPagerAdapter's tag), or null before it
     * is made.
     */
    public Fragment getFragment(int viewId, int position) {
        // viewId must be the ViewPager's id, since the tag embeds the container id.
        return mFragmentManager.findFragmentByTag("android:switcher:" + viewId + ":" + position);
    }
}
