/*
 * Pages over category titles, with one ExpMallMineFragment for each, given its position, its key
 * and the shared category. setFragmentItem replaces the list with a copy. Item ids come from the
 * keys and every page returns POSITION_NONE, so a notifyDataSetChanged after the swap lets the
 * pager drop old pages and reuse any fragment whose key is unchanged.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMineFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * “我的表情”底部分类，每个分类(key 为 kind_id，-2 为历史)一页 ExpMallMineFragment。
 */
public class ExpMallMineDetailAdapter extends FragmentPagerAdapter {
	private final FragmentManager mFragmentManager;
	private final int mCategory;
	private List<DataDict> mTitles = new LinkedList<DataDict>();

	public ExpMallMineDetailAdapter(FragmentManager fm, int category) {
		super(fm);
		mFragmentManager = fm;
		mCategory = category;
	}

	public void setFragmentItem(List<DataDict> titles) {
		mTitles = new LinkedList<DataDict>(titles);
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The position is also baked into the new fragment. A fragment reused later for the same
		// key keeps the position it was created with, even if the order of the titles has changed.
		return ExpMallMineFragment.newInstance(position, mTitles.get(position).getKey(), mCategory);
	}

	@Override
	public long getItemId(int position) {
		return mTitles.get(position).getKey();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/** 已建好的页面，还没建时为null */
	public Fragment getFragment(int viewId, int position) {
		if (position >= mTitles.size()) return null;
		// The tag is built from the key, matching how FragmentPagerAdapter names pages by item id;
		// a position past the list returns null instead of throwing.
		return mFragmentManager.findFragmentByTag("android:switcher:" + viewId + ":" + getItemId(position));
	}
}
