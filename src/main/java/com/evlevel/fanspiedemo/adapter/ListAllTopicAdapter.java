/*
 * Backs a list of topics held in a LinkedList that callers replace with addItemFirst or extend
 * with addItemLast. getView reuses a TopicHolder per cell and sizes each banner and its mask from
 * the screen width. It shows the join count only for large or negative values and shows an
 * indented description when one exists. Tapping the row opens the topic screen with the entry's
 * id.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.LinkedList;
import java.util.List;

public class ListAllTopicAdapter extends BaseAdapter {

	/**
	 * LinkedList.get walks the list from one end, so the cost of getItem and getView grows with
	 * the position.
	 */
	private LinkedList<ArticleListInfo> mInfo;
	private Context mContext;

	private Drawable mDefaultDrawable;
	/**
	 * Read once at construction; getView derives the banner size from it.
	 */
	private final int screenWidth;

	public ListAllTopicAdapter(Context context) {
		mContext = context;
		screenWidth = Base.getScreenWidthPx(mContext);
		mInfo = new LinkedList<ArticleListInfo>();
		mDefaultDrawable = Base.getDefaultImageDrawable();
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
		return mInfo.get(position).getId();
	}

	/**
	 * Appends every entry without checking for repeats. Neither this nor addItemFirst calls
	 * notifyDataSetChanged, so callers must.
	 */
	public void addItemLast(List<ArticleListInfo> data) {
		for (ArticleListInfo item : data) {
			mInfo.addLast(item);
		}
	}

	public void addItemFirst(List<ArticleListInfo> data) {
		mInfo.clear();
		for (ArticleListInfo item : data) {
			mInfo.add(item);
		}
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		final ArticleListInfo diyArticleInfo = mInfo.get(position);

		TopicHolder mTopicHolder;
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the layout params declared on
			// the item's root are applied.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_topic_item, parent, false);

			mTopicHolder = new TopicHolder();
			mTopicHolder.home_topic_item_layout = (LinearLayout) convertView.findViewById(R.id.home_topic_item_layout);
			mTopicHolder.home_topic_tag_layout = (LinearLayout) convertView.findViewById(R.id.home_topic_tag_layout);
			mTopicHolder.home_topic_tag_img = (ImageView) convertView.findViewById(R.id.home_topic_tag_img);
			mTopicHolder.home_topic_tag_name = (TextView) convertView.findViewById(R.id.home_topic_tag_name);
			mTopicHolder.home_topic_item_head_img = (ImageView) convertView.findViewById(R.id.home_topic_item_head_img);
			mTopicHolder.home_topic_join_count = (TextView) convertView.findViewById(R.id.home_topic_join_count);
			mTopicHolder.home_topic_item_mask = (ImageView) convertView.findViewById(R.id.home_topic_item_mask);
			mTopicHolder.home_topic_description = (TextView) convertView.findViewById(R.id.home_topic_description);
			mTopicHolder.home_hot_all_topic_ll = (LinearLayout)convertView.findViewById(R.id.home_hot_all_topic_ll);
			mTopicHolder.home_hot_all_topic_btn = (Button)convertView.findViewById(R.id.home_hot_all_topic_btn);
			convertView.setTag(mTopicHolder);
		}

		mTopicHolder = (TopicHolder) convertView.getTag();

		// The tag strip is hidden for every row.
		mTopicHolder.home_topic_tag_layout.setVisibility(View.GONE);

		if (diyArticleInfo.getThumb_path() != null && diyArticleInfo.getThumb_path().length() != 0) {

			int padding = Helper.dip2px(mContext, 10);
			// The banner keeps an 853 by 330 shape, scaled by the width left after 10 dp of
			// padding on each side divided by 850. For example, a 1080 px screen where dip2px
			// returns 30 gives per_scale (1080 - 60) / 850 = 1.2, so the image is 1024 by 396 px.
			float per_scale = (screenWidth - padding * 2) * 1.0f / 850.0f;
			int newHeadImageWidth = Math.round(853 * per_scale);
			int newHeadImageHeight = Math.round(330 * per_scale);

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(newHeadImageWidth, newHeadImageHeight);
			mTopicHolder.home_topic_item_head_img.setLayoutParams(param);
			// The mask gets the same params so that it covers the banner exactly.
			mTopicHolder.home_topic_item_mask.setLayoutParams(param);
			mTopicHolder.home_topic_item_head_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			mTopicHolder.home_topic_item_head_img.setTag(diyArticleInfo.getThumb_path());
			ImageCacheManager.loadImage(diyArticleInfo.getThumb_path(), 
					ImageCacheManager.getImageListener(mTopicHolder.home_topic_item_head_img, mDefaultDrawable, mDefaultDrawable, diyArticleInfo.getThumb_path()));
		} else {
			// Without a path the tag is cleared and the default image is set, so a recycled cell
			// does not keep the previous banner.
			mTopicHolder.home_topic_item_head_img.setTag("");
			mTopicHolder.home_topic_item_head_img.setImageDrawable(mDefaultDrawable);
		}

		// Counts from 0 to 99 hide the label; 100 or more, and any negative value, show as the
		// plain number, so 150 shows "150".
		if (diyArticleInfo.getJoined_count() >= 0 && diyArticleInfo.getJoined_count() < 100)
			mTopicHolder.home_topic_join_count.setVisibility(View.GONE);
		else {
			mTopicHolder.home_topic_join_count.setVisibility(View.VISIBLE);
			mTopicHolder.home_topic_join_count.setText(String.valueOf(diyArticleInfo.getJoined_count()));
		}

		// Blank or whitespace-only descriptions are hidden; others are shown with two leading tab
		// characters.
		if (diyArticleInfo.getDescription() != null && diyArticleInfo.getDescription().trim().length() > 0) {
			mTopicHolder.home_topic_description.setVisibility(View.VISIBLE);
			mTopicHolder.home_topic_description.setText("\t\t" + diyArticleInfo.getDescription());
		} else {
			mTopicHolder.home_topic_description.setVisibility(View.GONE);
		}
		
		mTopicHolder.home_topic_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The topic screen gets the entry's getId under "topic_id", the same value
				// getItemId returns.
				bundle.putInt("topic_id", diyArticleInfo.getId());

				Intent intent = new Intent(mContext, FansPieNewTopicActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Views cached in each cell's tag by getView.
	 */
	private class TopicHolder {
		LinearLayout home_topic_item_layout;
		LinearLayout home_topic_tag_layout;
		ImageView home_topic_tag_img;
		TextView home_topic_tag_name;
		ImageView home_topic_item_head_img;
		TextView home_topic_join_count;
		ImageView home_topic_item_mask;
		TextView home_topic_description;
		LinearLayout home_hot_all_topic_ll;
		Button home_hot_all_topic_btn;
	}
}
