/*
 * Supplies pager pages, one ExpMallMineCommonFragment per DataDict entry, each built from that
 * entry's key. setFragmentItem fills the entry list that getCount and getItem read.
 * instantiateItem and destroyItem keep a position-to-fragment map of the pages currently attached.
 * getFragment looks for a page by tag in the FragmentManager, then in that map, and finally
 * creates a fresh one.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMineCommonFragment;

import java.util.LinkedList;
import java.util.List;

public class ExpMallVerticalPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page source: its size is the page count and positions index into it, so any position passed
     * to getItem must be below its size.
     */
    private List<DataDict> mNames = new LinkedList<>();
    private final FragmentManager mFragmentManager;
    /**
     * Pages currently instantiated, keyed by position; instantiateItem adds entries and
     * destroyItem drops them.
     */
    private final SparseArray<Fragment> mLiveFragments = new SparseArray<>();

    public ExpMallVerticalPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Fragment getItem(int position) {
        DataDict dataDict = mNames.get(position);

        return ExpMallMineCommonFragment.newInstance(dataDict.getKey(), 0);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // Records the page, whether the superclass created it or restored it, so getFragment can
        // return it without a tag.
        mLiveFragments.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mLiveFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Replaces the entries in place by copying the elements, so later changes to the caller's list
     * do not reach the adapter.
     */
    public void setFragmentItem(List<DataDict> list){
        mNames.clear();
        mNames.addAll(list);
    }

    @Override
    public float getPageWidth(int position) {
        return 1;
    }

    public float getPageHeight(int position) {
        return 1;
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Returns the fragment tagged for this view and position, or the page currently instantiated
     * at this position, if one exists, otherwise a new
     * instance that has not been added.
     */
    public Fragment getFragment(int view_id, int pos) {
        String name = makeFragmentName(view_id, pos);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment == null) {
            // Second choice: a page the pager has currently attached at this position.
            fragment = mLiveFragments.get(pos);
        }
        if (fragment == null) {
            // Last resort: getItem builds a new fragment that no manager holds yet.
            fragment = getItem(pos);
        }
        return fragment;
    }
}
