/*
 * Pages a list of ready-made views in a ViewPager. instantiateItem adds the view at the position
 * to the container and returns the view itself as the page key, which isViewFromObject matches by
 * identity. destroyItem removes the same view again.
 */
package com.evlevel.fanspiedemo.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HomeCollectionFragmentViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> listPageViews;

	public HomeCollectionFragmentViewPagerAdapter() {

		listPageViews = new ArrayList<View>();

	}

	@Override
	public int getCount() {
		return listPageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Copies the views into this adapter's own list, replacing the old pages; it does not call
	 * notifyDataSetChanged.
	 */
	public void addData(ArrayList<View> data) {
		listPageViews.clear();
		for (View view : data) {
			listPageViews.add(view);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(listPageViews.get(position));
		return listPageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(listPageViews.get(position));
	}

}
