/*
 * Two fixed pages: the mall at position 0 and the user's own expressions at position 1. Both are
 * created with the category passed to the constructor.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMallFragment;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMyFragment;

/**
 * 表情商城的两页：0 精品商城，1 我的表情（back_page 106 打开的页）。
 */
public class ExpMallMainAdapter extends FragmentPagerAdapter {
	/**
	 * Set once at construction and handed unchanged to whichever page is created.
	 */
	private int mCategory;

	public ExpMallMainAdapter(FragmentManager fm, Context context, int category) {
		super(fm);
		mCategory = category;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return ExpMallMallFragment.newInstance(mCategory);
		}
		return ExpMallMyFragment.newInstance(mCategory);
	}

	@Override
	public int getCount() {
		return 2;
	}
}
