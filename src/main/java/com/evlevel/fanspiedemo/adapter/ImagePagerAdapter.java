/*
 * Supplies one ImageDetailFragment page per image, each given the load type, its position and its
 * TTImageInfo. As a FragmentStatePagerAdapter it keeps only nearby pages alive and saves the state
 * of the rest.
 */
package com.evlevel.fanspiedemo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evlevel.fanspiedemo.data.TTImageInfo;
import com.evlevel.fanspiedemo.model.ImageDetailFragment;

import java.util.List;

/**
 * 图片浏览的适配器：每张图片一页 ImageDetailFragment，loadType 同 FansPieImagePagerActivity.LOAD_TYPE。
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
	private final int mLoadType;
	private final List<TTImageInfo> mImages;

	public ImagePagerAdapter(FragmentManager fm, int loadType, List<TTImageInfo> images) {
		super(fm);
		this.mLoadType = loadType;
		this.mImages = images;
	}

	@Override
	public int getCount() {
		// A null list shows an empty pager rather than failing.
		return mImages == null ? 0 : mImages.size();
	}

	@Override
	public Fragment getItem(int position) {
		return ImageDetailFragment.newInstance(mLoadType, position, mImages.get(position));
	}
}
