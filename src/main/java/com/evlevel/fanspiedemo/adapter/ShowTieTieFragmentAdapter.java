/*
 * Pages through a fixed-order list of articles, one ShowTieTieDetailFragment each, using framework
 * fragments with its own transaction handling. instantiateItem and destroyItem gather their
 * attach, add and detach steps into one shared transaction. finishUpdate commits that transaction
 * and runs it at once, so the pager can see each page's view before it calls isViewFromObject.
 * Pages are detached rather than removed, so a page scrolled back into view is found by its tag
 * and reattached with its state.
 */
package com.evlevel.fanspiedemo.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evlevel.fanspiedemo.model.ShowTieTieDetailFragment;

import java.util.ArrayList;

/**
 * 贴贴详情的翻页：每页一个ShowTieTieDetailFragment，按 "android:switcher:pagerId:位置" 标记。
 */
public class ShowTieTieFragmentAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction = null;
	/**
	 * mCategories and mArticleIds are parallel: entry i of each describes page i, so addData must
	 * receive lists of equal length.
	 */
	private ArrayList<Integer> mCategories = new ArrayList<Integer>();
	private ArrayList<Integer> mArticleIds = new ArrayList<Integer>();
	private int mCommentID;

	public ShowTieTieFragmentAdapter(FragmentManager fm, Context context) {
		mFragmentManager = fm;
	}

	/**
	 * Only pages created after this call receive the new comment id; pages that already exist keep
	 * the one they were built with.
	 */
	public void setCommentID(int commentId) {
		mCommentID = commentId;
	}

	public void addData(ArrayList<Integer> categories, ArrayList<Integer> articleIds) {
		mCategories.addAll(categories);
		mArticleIds.addAll(articleIds);
	}

	@Override
	public int getCount() {
		return mArticleIds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		String name = makeFragmentName(container.getId(), position);
		Fragment fragment = mFragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			mCurTransaction.attach(fragment);
		} else {
			fragment = ShowTieTieDetailFragment.newInstance(mArticleIds.get(position), mCategories.get(position), mCommentID);
			mCurTransaction.add(container.getId(), fragment, name);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		mCurTransaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	private static String makeFragmentName(int viewId, int position) {
		return "android:switcher:" + viewId + ":" + position;
	}

	/** 已建好的页面，还没建时为null */
	public Fragment getFragment(int viewId, int pos) {
		return mFragmentManager.findFragmentByTag(makeFragmentName(viewId, pos));
	}
}
