/*
 * Base adapter that feeds a VerticalViewPager with framework fragments, leaving subclasses only
 * getItem to write. Added and removed pages go into one shared transaction that finishUpdate
 * commits synchronously. setPrimaryItem then makes exactly one page, the current one, report menu
 * visibility and user-visible hint as true.
 */
package com.evlevel.fanspiedemo.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * VerticalViewPager 的适配器，页面是 android.app.Fragment。
 * Each page is made by getItem when it is instantiated and removed when it is destroyed.
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction = null;
	private Fragment mCurrentPrimaryItem = null;

	public VerticalPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		// getItem runs on every instantiation and no fragment is looked up by tag, so a page
		// scrolled back into view is built fresh.
		Fragment fragment = getItem(position);
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		// Dropping the reference keeps setPrimaryItem from later touching a fragment that this
		// transaction removes.
		if (object == mCurrentPrimaryItem) {
			mCurrentPrimaryItem = null;
		}
		mCurTransaction.remove((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			fragment.setMenuVisibility(true);
			fragment.setUserVisibleHint(true);
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// Committing now, instead of only scheduling, makes the new pages' views exist before
			// the pager matches them in isViewFromObject.
			mCurTransaction.commitNowAllowingStateLoss();
			mCurTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
