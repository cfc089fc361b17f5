/*
 * Pages a ViewPager over category titles. It builds a mall page for type 1 and a my-expressions
 * page for any other type, each keyed by the title's key. setFragmentItem only swaps in a copy of
 * the list, so the caller must call notifyDataSetChanged. Because getItemPosition always returns
 * POSITION_NONE and getItemId returns the key, the pager then rebuilds its pages and finds or
 * creates each fragment by category rather than by position.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMallCommonFragment;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMyCommonFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * 商城(type 1)或我的表情(type 0)的分类页，每个分类标题(key 为 kind_id)一页。
 */
public class ExpMallDetailAdapter extends FragmentPagerAdapter {
	private final FragmentManager mFragmentManager;
	private final int mType;
	private final int mCategory;
	private List<DataDict> mTitles = new LinkedList<DataDict>();

	public ExpMallDetailAdapter(FragmentManager fm, int type, int category) {
		super(fm);
		mFragmentManager = fm;
		mType = type;
		mCategory = category;
	}

	public void setFragmentItem(List<DataDict> titles) {
		// A copy is taken, so later changes to the caller's list do not affect the pager.
		mTitles = new LinkedList<DataDict>(titles);
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public Fragment getItem(int position) {
		DataDict dict = mTitles.get(position);
		if (mType == 1) {
			// 有更新的分类不读缓存，直接刷新
			return ExpMallMallCommonFragment.newInstance(dict.getKey(), mCategory, dict.getIsUpdated() == 1);
		}
		return ExpMallMyCommonFragment.newInstance(dict.getKey(), mCategory);
	}

	/** 页面按分类id区分，分类列表变了页面也跟着换 */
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
		// FragmentPagerAdapter tags its fragments as android:switcher:<viewId>:<itemId>, so this
		// lookup uses the category key, not the position.
		return mFragmentManager.findFragmentByTag("android:switcher:" + viewId + ":" + getItemId(position));
	}
}
