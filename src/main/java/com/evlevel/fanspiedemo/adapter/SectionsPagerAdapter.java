/*
 * Builds the vertical pager's pages from parallel per-page lists handed in by the caller: typeList
 * picks the fragment class, idList supplies the page id and the page count, and titleList supplies
 * neighbour titles. Each fragment gets its settings through an arguments Bundle built in getItem.
 * The adapter also keeps a position-to-fragment map, filled in getItem and cleared in destroyItem,
 * so callers can reach the fragments the pager currently holds through getFragment and
 * getFragments.
 */
package com.evlevel.fanspiedemo.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.evlevel.fanspiedemo.data.TabbedArticleListInfo;
import com.evlevel.fanspiedemo.model.ShowFragment;
import com.evlevel.fanspiedemo.model.TabbedArticleShowFragment;
import com.evlevel.fanspiedemo.model.TabbedNcTalkShowFragment;
import com.evlevel.fanspiedemo.model.TabbedTextPhotoShowFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class SectionsPagerAdapter extends VerticalPagerAdapter {
	/**
	 * Parallel to idList and titleList: index i of each describes page i, so the three lists must
	 * have the same length and order.
	 */
	private final ArrayList<Integer> typeList;
	private final ArrayList<String> titleList;

	private final TabbedArticleListInfo tabbedArticleListInfo;
	private final ArrayList<String> img_url_list;
	private final ArrayList<String> content_list;
	private ArrayList<Integer> idList;
	/**
	 * Holds only fragments the pager has created and not yet destroyed, keyed by page position.
	 */
	private HashMap<Integer, ShowFragment> mPageReferenceMap;

	public SectionsPagerAdapter(FragmentManager fm,
			ArrayList<Integer> typeList, ArrayList<Integer> idList,
			TabbedArticleListInfo tabbedArticleListInfo,
			ArrayList<String> img_url_list, ArrayList<String> content_list,
			ArrayList<String> titleList) {
		super(fm);
		this.typeList = typeList;
		this.idList = idList;
		this.tabbedArticleListInfo = tabbedArticleListInfo;
		this.img_url_list = img_url_list;
		this.content_list = content_list;
		this.titleList = titleList;
		mPageReferenceMap = new HashMap<Integer, ShowFragment>();
	}

	/**
	 * Reads the page type at this position to choose the fragment class, then packs position, id,
	 * an isLast flag and the titles of the neighbouring pages into its arguments.
	 */
	@Override
	public Fragment getItem(int position) {

		Log.d("SectionsPagerAdapter", "getItem: " + position);
		Fragment fragment = null;
		Bundle bundle;
		String lastArticleTitle = "";
		String nextArticleTitle = "";
		// Type 0 and type 1 each have their own fragment class, while types 2 and -1 share
		// TabbedTextPhotoShowFragment.
		if (typeList.get(position).intValue() == 0) {
			fragment = new TabbedArticleShowFragment();
			bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putInt("id", idList.get(position).intValue());
			// isLast is measured against typeList while getCount uses idList, which is another
			// reason the lists must match in length.
			if (position == typeList.size() - 1) {
				bundle.putBoolean("isLast", true);
			} else {
				bundle.putBoolean("isLast", false);
			}
			// Pages at either end get an empty string for the missing neighbour: with three
			// titles, page 0 gets "" and titleList[1], and page 2 gets titleList[1] and "".
			if ((position - 1) >= 0) {
				lastArticleTitle = titleList.get(position - 1);
			}
			if ((position + 1) < titleList.size()) {
				nextArticleTitle = titleList.get(position + 1);
			}
			bundle.putString("lastArticleTitle", lastArticleTitle);
			bundle.putString("nextArticleTitle", nextArticleTitle);
			fragment.setArguments(bundle);
		} else if (typeList.get(position).intValue() == 2) {
			fragment = new TabbedTextPhotoShowFragment();
			bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putInt("id", idList.get(position).intValue());
			if (position == typeList.size() - 1) {
				bundle.putBoolean("isLast", true);
			} else {
				bundle.putBoolean("isLast", false);
			}
			if ((position - 1) >= 0) {
				lastArticleTitle = titleList.get(position - 1);
			}
			if ((position + 1) < titleList.size()) {
				nextArticleTitle = titleList.get(position + 1);
			}
			bundle.putString("lastArticleTitle", lastArticleTitle);
			bundle.putString("nextArticleTitle", nextArticleTitle);
			fragment.setArguments(bundle);
		} else if (typeList.get(position).intValue() == 1) {
			fragment = new TabbedNcTalkShowFragment();
			bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putInt("id", idList.get(position).intValue());
			if (position == typeList.size() - 1) {
				bundle.putBoolean("isLast", true);
			} else {
				bundle.putBoolean("isLast", false);
			}
			if ((position - 1) >= 0) {
				lastArticleTitle = titleList.get(position - 1);
			}
			if ((position + 1) < titleList.size()) {
				nextArticleTitle = titleList.get(position + 1);
			}
			bundle.putString("lastArticleTitle", lastArticleTitle);
			bundle.putString("nextArticleTitle", nextArticleTitle);
			fragment.setArguments(bundle);
		} else if (typeList.get(position).intValue() == -1) {
			fragment = new TabbedTextPhotoShowFragment();
			bundle = new Bundle();
			// banner_type always comes from the first page's type, whichever position this page is
			// at.
			bundle.putInt("banner_type", typeList.get(0).intValue());
			bundle.putInt("position", position);
			bundle.putInt("id", idList.get(position).intValue());
			if (position == typeList.size() - 1) {
				bundle.putBoolean("isLast", true);
			} else {
				bundle.putBoolean("isLast", false);
			}
			if ((position - 1) >= 0) {
				lastArticleTitle = titleList.get(position - 1);
			}
			if ((position + 1) < titleList.size()) {
				nextArticleTitle = titleList.get(position + 1);
			}
			bundle.putString("lastArticleTitle", lastArticleTitle);
			bundle.putString("nextArticleTitle", nextArticleTitle);
			fragment.setArguments(bundle);
		}

		// The cast needs every fragment class chosen above to be a ShowFragment; the entry
		// replaces any earlier one stored under the same position.
		mPageReferenceMap.put(position, (ShowFragment) fragment);

		return fragment;
	}

	@Override
	public int getCount() {
		// The page count comes from idList alone.
		return idList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.d("SectionsPagerAdapter", "destroyItem: " + position);
		super.destroyItem(container, position, object);
		// Removing the entry keeps getFragment from returning a fragment the pager has already
		// torn down.
		mPageReferenceMap.remove(Integer.valueOf(position));
	}

	public ShowFragment getFragment(int key) {
		return mPageReferenceMap.get(key);
	}

	/**
	 * HashMap.values() is a live view, so fragments created or destroyed later show up in, or drop
	 * out of, the returned collection.
	 */
	public Collection<ShowFragment> getFragments() {
		return mPageReferenceMap.values();
	}
}
