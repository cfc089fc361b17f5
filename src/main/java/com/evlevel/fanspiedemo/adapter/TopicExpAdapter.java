/*
 * Feeds a ListView with expression packs kept in a LinkedList, one row per pack showing its name,
 * a coloured tip line and up to five preview images. getView reuses rows through ExpHolder, resets
 * every image to the default drawable, then passes each entry of the pack's image list to
 * loadMallExpData, which puts index 0 on the icon and indexes 1 to 4 on the four preview slots.
 * Tapping a row opens ShowExpressionsActivity for the pack's category. addItemFirst replaces the
 * contents and addItemLast appends to them; neither one refreshes the list.
 */
package com.evlevel.fanspiedemo.adapter;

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

public class TopicExpAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<ExpressionsDataInfo> mInfo;

	private Drawable mDefaultDrawable;
	private int mCategory;

	/**
	 * These rotations are built by initRotateAnim.
	 */
	private RotateAnimation mRecentStartAnim, mRecentEndAnim, mPossessStartAnim,
			mPossessEndAnim;
	private int lastID = 0, currentIndex = 0;

	private final int screenWidth;

	public TopicExpAdapter(Context context) {
		super();
		mContext = context;
		screenWidth = Base.getScreenWidthPx(mContext);
		
		mInfo = new LinkedList<ExpressionsDataInfo>();
		mDefaultDrawable = Base.getDefaultImageDrawable();
	}

	/**
	 * Builds four 300 ms rotations about the view's centre. The "recent" pair turns 0 to 90
	 * degrees and back, and the "possess" pair turns 0 to -90 degrees and back. setFillAfter keeps
	 * each view at its end angle once the animation finishes.
	 */
	private void initRotateAnim() {
		mRecentStartAnim = new RotateAnimation(0.0f, 90.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		mRecentStartAnim.setDuration(300);
		mRecentStartAnim.setFillAfter(true);

		mRecentEndAnim = new RotateAnimation(90.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		mRecentEndAnim.setDuration(300);
		mRecentEndAnim.setFillAfter(true);

		mPossessStartAnim = new RotateAnimation(0.0f, -90.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		mPossessStartAnim.setDuration(300);
		mPossessStartAnim.setFillAfter(true);

		mPossessEndAnim = new RotateAnimation(-90.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		mPossessEndAnim.setDuration(300);
		mPossessEndAnim.setFillAfter(true);
	}

	@Override
	public int getCount() {
		return mInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the expression id, not the position.
		return mInfo.get(position).getExpId();
	}

	/**
	 * Appends the packs in order; the caller must call notifyDataSetChanged afterwards.
	 */
	public void addItemLast(List<ExpressionsDataInfo> data) {
		for (ExpressionsDataInfo info : data) {
			mInfo.addLast(info);
		}
	}

	/**
	 * Clears the list, then adds the new packs in order. It does not refresh the list.
	 */
	public void addItemFirst(List<ExpressionsDataInfo> data) {
		mInfo.clear();
		
		for (ExpressionsDataInfo info : data) {
			mInfo.add(info);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ExpressionsDataInfo expData = mInfo.get(position);

		ExpHolder expHolder;
		if (convertView == null) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.exp_mall_mall_common_item, parent, false);

			expHolder = new ExpHolder();

			expHolder.em_mall_top_line = (FrameLayout) convertView
					.findViewById(R.id.em_mall_top_line);

			expHolder.em_mall_exp_ico = (ImageView) convertView
					.findViewById(R.id.em_mall_exp_ico);

			expHolder.em_mall_exp_name = (TextView) convertView
					.findViewById(R.id.em_mall_exp_name);

			expHolder.em_mall_exp_condition = (TextView) convertView
					.findViewById(R.id.em_mall_exp_condition);

			expHolder.em_mall_exp_layout = (LinearLayout) convertView
					.findViewById(R.id.em_mall_exp_layout);

			expHolder.em_mall_exp_arrow_btn = (RelativeLayout) convertView
					.findViewById(R.id.em_mall_exp_arrow_btn);

			expHolder.em_mall_exp_four_img_layout = (LinearLayout) convertView
					.findViewById(R.id.em_mall_exp_four_img_layout);
			expHolder.em_mall_exp_a = (ImageView) convertView
					.findViewById(R.id.em_mall_exp_a);

			expHolder.em_mall_exp_b = (ImageView) convertView
					.findViewById(R.id.em_mall_exp_b);

			expHolder.em_mall_exp_c = (ImageView) convertView
					.findViewById(R.id.em_mall_exp_c);

			expHolder.em_mall_exp_d = (ImageView) convertView
					.findViewById(R.id.em_mall_exp_d);

			convertView.setTag(expHolder);

		}

		expHolder = (ExpHolder) convertView.getTag();

		// The top divider is shown only above the first row.
		if (position == 0) {
			expHolder.em_mall_top_line.setVisibility(View.VISIBLE);
		} else {
			expHolder.em_mall_top_line.setVisibility(View.GONE);
		}

		expHolder.em_mall_exp_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(mContext, ShowExpressionsActivity.class);
				Bundle bundle = new Bundle();
				// The screen is opened with the pack's category id, and the category value is
				// always 50.
				bundle.putInt("id", expData.getExpCatId());
				bundle.putInt("category", 50);

				it.putExtras(bundle);
				mContext.startActivity(it);

			}
		});

		expHolder.em_mall_exp_name.setText(expData.getExpName());

		// Both branches set the same tip text; only the colour depends on act_type. 0 uses
		// y7dDarkGrey and any other value uses y7dColor.
		if (expData.getAct_type() == 0) {
			expHolder.em_mall_exp_condition.setText(expData.getTips());// 设置提示
			expHolder.em_mall_exp_condition.setTextColor(mContext
					.getResources().getColor(R.color.y7dDarkGrey));// 设置为灰色.

		} else if (expData.getAct_type() != 0) {
			expHolder.em_mall_exp_condition.setText(expData.getTips());// 设置提示
			expHolder.em_mall_exp_condition.setTextColor(mContext
					.getResources().getColor(R.color.y7dColor));
		}

		// A recycled row still shows the previous pack's images, so all five slots are reset
		// first. Slots with no entry keep the default; for example, a pack with 3 images loads the
		// icon, a and b, while c and d stay default.
		resetImage(expHolder.em_mall_exp_ico);
		resetImage(expHolder.em_mall_exp_a);
		resetImage(expHolder.em_mall_exp_b);
		resetImage(expHolder.em_mall_exp_c);
		resetImage(expHolder.em_mall_exp_d);

		if (expData.getExpImg() != null && expData.getExpImg().size() > 0) {

			expHolder.em_mall_exp_four_img_layout.setVisibility(View.VISIBLE);

			for (int i = 0; i < expData.getExpImg().size(); i++) {

				DataDict dataDict = expData.getExpImg().get(i);

				loadMallExpData(expHolder, dataDict, i);

			}

		} else {
			// INVISIBLE, unlike GONE, keeps the image row's space, so rows without previews keep
			// the same height.
			expHolder.em_mall_exp_four_img_layout.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class ExpHolder {

		FrameLayout em_mall_top_line;
		ImageView em_mall_exp_ico;
		TextView em_mall_exp_name;
		TextView em_mall_exp_condition;
		LinearLayout em_mall_exp_layout;
		RelativeLayout em_mall_exp_arrow_btn;

		LinearLayout em_mall_exp_four_img_layout;

		ImageView em_mall_exp_a;
		ImageView em_mall_exp_b;
		ImageView em_mall_exp_c;
		ImageView em_mall_exp_d;

	}

	/**
	 * Replaces the view's previous path tag and shows the default drawable until a new load is
	 * started.
	 */
	private void resetImage(ImageView view) {
		view.setTag("");
		view.setImageDrawable(mDefaultDrawable);
	}

	@Deprecated
	private void startIntent(int expId, int expCatId) {

	}

	/**
	 * Maps the index of an image entry to a slot: 0 is the icon and 1 to 4 are a to d. An index of
	 * 5 or more matches no case and is ignored. Each slot's tag is set to the path, and the same
	 * path is passed to its load listener.
	 */
	private void loadMallExpData(ExpHolder expHolder, DataDict dataDict,
			int index) {
		String path = dataDict.getValue();

		switch (index) {

		case 0:
			expHolder.em_mall_exp_ico.setTag(path);
			ImageCacheManager.loadImage(path,
					ImageCacheManager.getImageListener(expHolder.em_mall_exp_ico,
							mDefaultDrawable, mDefaultDrawable, path));

			break;
		case 1:

			expHolder.em_mall_exp_a.setTag(path);
			ImageCacheManager.loadImage(path,
					ImageCacheManager.getImageListener(expHolder.em_mall_exp_a,
							mDefaultDrawable, mDefaultDrawable, path));

			break;
		case 2:

			expHolder.em_mall_exp_b.setTag(path);
			ImageCacheManager.loadImage(path,
					ImageCacheManager.getImageListener(expHolder.em_mall_exp_b,
							mDefaultDrawable, mDefaultDrawable, path));

			break;
		case 3:

			expHolder.em_mall_exp_c.setTag(path);
			ImageCacheManager.loadImage(path,
					ImageCacheManager.getImageListener(expHolder.em_mall_exp_c,
							mDefaultDrawable, mDefaultDrawable, path));

			break;
		case 4:

			expHolder.em_mall_exp_d.setTag(path);
			ImageCacheManager.loadImage(path,
					ImageCacheManager.getImageListener(expHolder.em_mall_exp_d,
							mDefaultDrawable, mDefaultDrawable, path));

			break;

		}

	}

}
