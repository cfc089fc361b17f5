/*
 * Pages a fixed list of prebuilt views in a ViewPager. instantiateItem attaches the view at a
 * position to the container and returns that same view as the page key, and destroyItem detaches
 * it again.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 表情选择框的分页，每页是一张表情表格
 */
public class ExpViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> mViews = new ArrayList<View>();

	/**
	 * Does not call notifyDataSetChanged; callers must call it themselves if the pager is already
	 * showing.
	 */
	public void addItems(ArrayList<View> views) {
		mViews.addAll(views);
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
