/*
 * Supplies exactly two pages for one expression id. The id is passed to each page both as a string
 * argument to newInstance and through setExp_id.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evlevel.fanspiedemo.expmall.fragment.ExpMallExpDetailPersonFragment;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallExpDetailTopFragment;

/**
 * 表情详情的两页：0 TOP（用了该表情的贴贴），1 PERSON（用过该表情的人）。
 */
public class ExpMallExpDetailViewPagerAdapter extends FragmentPagerAdapter {
	private final FragmentManager mFragmentManager;
	private final int mExpId;

	public ExpMallExpDetailViewPagerAdapter(FragmentManager fm, int expId) {
		super(fm);
		mFragmentManager = fm;
		mExpId = expId;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 yields the second page; getCount keeps positions to 0 and 1.
		if (position == 0) {
			ExpMallExpDetailTopFragment fragment = ExpMallExpDetailTopFragment.newInstance(String.valueOf(mExpId));
			fragment.setExp_id(mExpId);
			return fragment;
		}
		ExpMallExpDetailPersonFragment fragment = ExpMallExpDetailPersonFragment.newInstance(String.valueOf(mExpId));
		fragment.setExp_id(mExpId);
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	/** 已建好的页面，还没建时为null */
	public Fragment getFragment(int viewId, int position) {
		// getItemId is not overridden, so the default item id equals the position, and the tag
		// built here matches the one FragmentPagerAdapter gave the page.
		return mFragmentManager.findFragmentByTag("android:switcher:" + viewId + ":" + position);
	}
}
