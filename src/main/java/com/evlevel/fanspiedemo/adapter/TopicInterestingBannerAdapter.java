/*
 * A ViewPager adapter that shows one image page per article entry, backed by two lists that are
 * kept the same length and index: listInfo holds the entries and listImageView holds one ImageView
 * per entry. setData replaces both lists, and addDataLast appends to them. instantiateItem takes
 * the pager position modulo the list size, loads that entry's path into its cached ImageView, and
 * adds a click that opens FansPieShowTieTieActivity for the article. Because getItemPosition
 * returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.data.InterestingTieTieInfo;
import com.evlevel.fanspiedemo.util.Base;

import java.util.ArrayList;

public class TopicInterestingBannerAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * Index i of listInfo and index i of listImageView describe the same page, so every add or
	 * remove must touch both lists.
	 */
	private ArrayList<InterestingTieTieInfo> listInfo;
	private ArrayList<ImageView> listImageView;
	private Drawable mDefaultDrawable;

	public TopicInterestingBannerAdapter(Context context) {
		mContext = context;
		listInfo = new ArrayList<InterestingTieTieInfo>();
		listImageView = new ArrayList<ImageView>();
		mDefaultDrawable=Base.getDefaultImageDrawable(mContext);
	}

	/**
	 * Clears both lists and copies the entries over, creating a fresh ImageView for each one.
	 */
	public void setData(ArrayList<InterestingTieTieInfo> list) {
		listInfo.clear();
		listImageView.clear();
		
		for (InterestingTieTieInfo info : list) {
			listInfo.add(info);
			ImageView imageView = new ImageView(mContext);
			listImageView.add(imageView);
		}	
	}

	/**
	 * Skips only entries whose id equals lastId. For example, lastId 7 with ids [7, 8, 9] appends
	 * 8 and 9, and other repeated ids are still added.
	 */
	public void addDataLast(int lastId, ArrayList<InterestingTieTieInfo> list) {
		
		for (InterestingTieTieInfo info : list) {
			if (lastId != info.getArticle_id()) {
				listInfo.add(info);
				
				ImageView imageView = new ImageView(mContext);
				listImageView.add(imageView);
			}
		}	
	}

	@Override
	public int getCount() {
		return listImageView.size();
	}
	
	public int getRealSize(){
		return listImageView.size();
	}

	public ImageView getViewByPosition(int position) {
		return listImageView.get(position);
	}

	/**
	 * For example, position 5 with 3 entries removes index 2 from both lists. The size check
	 * prevents a modulo by zero when the lists are empty.
	 */
	public void deleteItem(int position) {
		if (listImageView.size() == 0)
			return;
		
		final int realPosition = position % listInfo.size();
		
		listInfo.remove(realPosition);
		listImageView.remove(realPosition);
	}

	public int getArticleId(int position) {
		if (listInfo.size() == 0)
			return 0;
		
		final int realPosition = position % listInfo.size();
		return listInfo.get(realPosition).getArticle_id();
	}

	/**
	 * Returns the id of the first entry, or 0 when there are no entries.
	 */
	public int getLastItemID() {
		if (listInfo.size() == 0)
			return 0;
		else
			return listInfo.get(0).getArticle_id();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// With no entries there is no page, so null is returned.
		if (listInfo.size() == 0)
			return null;

		final int realPosition = position % listInfo.size();

		// 创建View
		ImageView imageView = listImageView.get(realPosition);
		String path = listInfo.get(realPosition).getPath();
		
		imageView.setTag(path);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The same mDefaultDrawable is passed for both drawable arguments, and the path is passed
		// both as the URL and as the listener's key.
		ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(imageView,mDefaultDrawable,mDefaultDrawable,path));
		ImageCacheManager.getImageListener(imageView, mDefaultDrawable, mDefaultDrawable,path);
		
		// 设置监听
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks up the entry at click time, using the index that was captured when the
				// page was created.
				int article_id = listInfo.get(realPosition).getArticle_id();
				ArrayList<Integer> mListArticleId = new ArrayList<Integer>();
				ArrayList<Integer> mListCategories = new ArrayList<Integer>();
				mListArticleId.add(article_id);
				// The target activity gets a single article id paired with the category value 16,
				// and "index" 0 points at that only entry.
				mListCategories.add(16);

				Intent it = new Intent(mContext, FansPieShowTieTieActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				bundle.putIntegerArrayList("article_ids", mListArticleId);
				bundle.putIntegerArrayList("categories", mListCategories);

				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});

		// 添加ImageView
		((ViewPager) container).addView(imageView);

		return imageView;
	}

	@Override
	public int getItemPosition(Object object) {
		// Treats every page as changed, so after a data change the pager destroys each page and
		// calls instantiateItem again.
		return POSITION_NONE;
	}

}
