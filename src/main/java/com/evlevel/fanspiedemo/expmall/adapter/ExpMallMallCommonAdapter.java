/*
 * Feeds a list view with expression packs held in a linked list, one inflated row per pack.
 * Callers fill the list through addItemLast, which appends, or addItemFirst, which replaces. The
 * list view then calls getView, which binds the name and tip text and wires a click that opens
 * ShowExpressionsActivity. getView also hands up to five image URLs to loadMallExpData, which
 * loads them through ImageCacheManager. Rows are recycled through an ExpHolder kept in each view's
 * tag, so every bind resets state left over from an earlier item.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ShowExpressionsActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.Base;

import java.util.LinkedList;
import java.util.List;

public class ExpMallMallCommonAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Forwarded unchanged as the "category" extra whenever a row is clicked.
	 */
	private int mCategory;
	private LinkedList<ExpressionsDataInfo> mInfo;

	private int lastID = 0;
	private int currentIndex = 0;
	private RotateAnimation mRecentStartAnim;
	private RotateAnimation mRecentEndAnim;
	private RotateAnimation mPossessStartAnim;
	private RotateAnimation mPossessEndAnim;
	private final int screenWidth;

	/**
	 * Shared placeholder shown while an image loads and when it fails, and also used to clear
	 * recycled image slots.
	 */
	private Drawable mDefaultDrawable;

	public ExpMallMallCommonAdapter(Context context, int category) {
		mContext = context;
		mCategory = category;
		screenWidth = Base.getScreenWidthPx(mContext);

		mInfo = new LinkedList<ExpressionsDataInfo>();

		mDefaultDrawable = Base.getDefaultImageDrawable();
	}

	/**
	 * Builds two pairs of quarter turns about the view's centre: 0° to 90° and back, and 0° to
	 * -90° and back. Each lasts 300 ms and keeps its final angle because of setFillAfter.
	 */
	private void initRotateAnim() {
		mRecentStartAnim = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRecentStartAnim.setDuration(300);
		mRecentStartAnim.setFillAfter(true);
		mRecentEndAnim = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRecentEndAnim.setDuration(300);
		mRecentEndAnim.setFillAfter(true);

		mPossessStartAnim = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mPossessStartAnim.setDuration(300);
		mPossessStartAnim.setFillAfter(true);
		mPossessEndAnim = new RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mPossessEndAnim.setDuration(300);
		mPossessEndAnim.setFillAfter(true);
	}

	public int getCount() {
		return mInfo.size();
	}

	public Object getItem(int position) {
		return mInfo.get(position);
	}

	public long getItemId(int position) {
		// The item id comes from getExpId, while a click opens the detail screen with getExpCatId.
		return mInfo.get(position).getExpId();
	}

	/**
	 * Appends after the existing rows and does not call notifyDataSetChanged.
	 */
	public void addItemLast(List<ExpressionsDataInfo> data) {
		for (ExpressionsDataInfo expressionsDataInfo : data) {
			mInfo.addLast(expressionsDataInfo);
		}
	}

	/**
	 * Despite the name, this clears every existing row and replaces them with data in order. Like
	 * addItemLast, it does not call notifyDataSetChanged.
	 */
	public void addItemFirst(List<ExpressionsDataInfo> data) {
		mInfo.clear();
		for (ExpressionsDataInfo expressionsDataInfo : data) {
			mInfo.add(expressionsDataInfo);
		}
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		final ExpressionsDataInfo expData = mInfo.get(position);
		ExpHolder mExpHolder;
		// Inflates with attachToRoot false so the list view attaches the row itself. The holder
		// caches the child lookups so a recycled row skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_mall_mall_common_item,
					parent, false);
			mExpHolder = new ExpHolder();
			mExpHolder.em_mall_top_line = (FrameLayout) convertView.findViewById(R.id.em_mall_top_line);
			mExpHolder.em_mall_exp_ico = (ImageView) convertView.findViewById(R.id.em_mall_exp_ico);
			mExpHolder.em_mall_exp_name = (TextView) convertView.findViewById(R.id.em_mall_exp_name);
			mExpHolder.em_mall_exp_condition = (TextView) convertView.findViewById(R.id.em_mall_exp_condition);
			mExpHolder.em_mall_exp_layout = (LinearLayout) convertView.findViewById(R.id.em_mall_exp_layout);
			mExpHolder.em_mall_exp_arrow_btn = (RelativeLayout) convertView.findViewById(R.id.em_mall_exp_arrow_btn);
			mExpHolder.em_mall_exp_four_img_layout = (LinearLayout) convertView
					.findViewById(R.id.em_mall_exp_four_img_layout);
			mExpHolder.em_mall_exp_a = (ImageView) convertView.findViewById(R.id.em_mall_exp_a);
			mExpHolder.em_mall_exp_b = (ImageView) convertView.findViewById(R.id.em_mall_exp_b);
			mExpHolder.em_mall_exp_c = (ImageView) convertView.findViewById(R.id.em_mall_exp_c);
			mExpHolder.em_mall_exp_d = (ImageView) convertView.findViewById(R.id.em_mall_exp_d);

			convertView.setTag(mExpHolder);
		} else {
			mExpHolder = (ExpHolder) convertView.getTag();
		}

		// Only the first row shows the top line. The else branch is needed because a recycled row
		// may have been bound at position 0 before.
		if (position == 0) {
			mExpHolder.em_mall_top_line.setVisibility(View.VISIBLE);
		} else {
			mExpHolder.em_mall_top_line.setVisibility(View.GONE);
		}

		// A new listener is set on every bind so that it captures this position's expData and not
		// the item a recycled row showed earlier.
		mExpHolder.em_mall_exp_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowExpressionsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", expData.getExpCatId());
				bundle.putInt("category", mCategory);
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});

		mExpHolder.em_mall_exp_name.setText(expData.getExpName());
		// Both branches show the tips text and differ only in colour: dark grey when act_type is
		// 0, and the accent colour for any other value.
		if (expData.getAct_type() == 0) {
			mExpHolder.em_mall_exp_condition.setText(expData.getTips());
			mExpHolder.em_mall_exp_condition.setTextColor(mContext.getResources().getColor(R.color.y7dDarkGrey));
		} else if (expData.getAct_type() != 0) {
			mExpHolder.em_mall_exp_condition.setText(expData.getTips());
			mExpHolder.em_mall_exp_condition.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
		}

		// A recycled row may still hold the previous item's images, so every slot starts from the
		// default drawable before this item's images are loaded.
		for (ImageView slot : new ImageView[] { mExpHolder.em_mall_exp_ico, mExpHolder.em_mall_exp_a,
				mExpHolder.em_mall_exp_b, mExpHolder.em_mall_exp_c, mExpHolder.em_mall_exp_d }) {
			slot.setTag("");
			slot.setImageDrawable(mDefaultDrawable);
		}

		// With no images the strip is made INVISIBLE rather than GONE, so the row keeps its
		// height.
		if (expData.getExpImg() == null || expData.getExpImg().size() <= 0) {
			mExpHolder.em_mall_exp_four_img_layout.setVisibility(LinearLayout.INVISIBLE);
		} else {
			mExpHolder.em_mall_exp_four_img_layout.setVisibility(LinearLayout.VISIBLE);
			// Each image's index in the list picks its slot: index 0 goes to the icon, and 1 to 4
			// go to the four preview images.
			for (int i = 0; i < expData.getExpImg().size(); i++) {
				DataDict dataDict = expData.getExpImg().get(i);
				loadMallExpData(mExpHolder, dataDict, i);
			}
		}

		return convertView;
	}

	private void loadMallExpData(ExpHolder holder, DataDict dataDict, int index) {
		String path = dataDict.getValue();
		// Indexes above 4 match no case, so a sixth or later image is ignored. Each slot's tag is
		// set to the URL before the request, and the same URL is passed to the listener, which
		// pairs the view with the image it is waiting for.
		switch (index) {
		case 0:
			holder.em_mall_exp_ico.setTag(path);
			ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(holder.em_mall_exp_ico,
					mDefaultDrawable, mDefaultDrawable, path));
			break;
		case 1:
			holder.em_mall_exp_a.setTag(path);
			ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(holder.em_mall_exp_a, mDefaultDrawable,
					mDefaultDrawable, path));
			break;
		case 2:
			holder.em_mall_exp_b.setTag(path);
			ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(holder.em_mall_exp_b, mDefaultDrawable,
					mDefaultDrawable, path));
			break;
		case 3:
			holder.em_mall_exp_c.setTag(path);
			ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(holder.em_mall_exp_c, mDefaultDrawable,
					mDefaultDrawable, path));
			break;
		case 4:
			holder.em_mall_exp_d.setTag(path);
			ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(holder.em_mall_exp_d, mDefaultDrawable,
					mDefaultDrawable, path));
			break;
		}
	}

	@Deprecated
	private void startIntent(final int expId, final int expCatId) {

	}

	/**
	 * Caches one row's child views. It is stored as the row's tag in getView and read back when
	 * that row is recycled.
	 */
	private class ExpHolder {
		FrameLayout em_mall_top_line;
		LinearLayout em_mall_exp_layout;
		ImageView em_mall_exp_ico;
		TextView em_mall_exp_name;
		RelativeLayout em_mall_exp_arrow_btn;
		TextView em_mall_exp_condition;
		LinearLayout em_mall_exp_four_img_layout;
		ImageView em_mall_exp_a;
		ImageView em_mall_exp_b;
		ImageView em_mall_exp_c;
		ImageView em_mall_exp_d;
	}

}
