/*
 * Builds the two pages of a user's profile for the user id given at construction, and lets callers
 * find a created page by its FragmentPagerAdapter tag.
 */
package com.evlevel.fanspiedemo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evlevel.fanspiedemo.model.PersonMyTieTie_InteractionFragment;
import com.evlevel.fanspiedemo.model.TopicNewFragment;

/**
 * 个人中心的两页：0 用户的贴贴，1 用户的互动漫画。
 */
public class UserPagerAdapter extends FragmentPagerAdapter {
	private final FragmentManager mFragmentManager;
	private int mUserId;

	public UserPagerAdapter(FragmentManager fm, int userId) {
		super(fm);
		mFragmentManager = fm;
		mUserId = userId;
	}

	@Override
	public Fragment getItem(int position) {
		// Page 0 reuses the topic post list and switches it to one user's posts through
		// setCenterUserId. Every other position becomes the interaction list, which is given its
		// position.
		if (position == 0) {
			TopicNewFragment fragment = TopicNewFragment.newInstance(String.valueOf(position));
			fragment.setCenterUserId(mUserId);
			return fragment;
		}
		PersonMyTieTie_InteractionFragment fragment = PersonMyTieTie_InteractionFragment.newInstance(position);
		fragment.setUserInfo(mUserId);
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	/** 已建好的页面，还没建时为null */
	public Fragment getFragment(int viewId, int pos) {
		return mFragmentManager.findFragmentByTag("android:switcher:" + viewId + ":" + pos);
	}
}
