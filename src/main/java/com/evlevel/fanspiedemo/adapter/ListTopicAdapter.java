/*
 * Binds topic entries to rows of a single layout, with the entries held in a linked list that
 * addItemLast extends and addItemFirst replaces. getView inflates the row when no recycled view is
 * passed, keeps its child views in a TopicHolder tag, then decides for each entry whether to show
 * the tag strip, the scaled cover with its mask, the join count and the description. Tapping a row
 * opens the topic screen with the entry's id under "topic_id". The screen width is read once in
 * the constructor and used to size every cover.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.LinkedList;
import java.util.List;

public class ListTopicAdapter extends BaseAdapter {
	private LinkedList<ArticleListInfo> mInfo = null;
	private Context mContext;
	private Drawable mDefaultDrawable;
	/**
	 * Screen width in pixels, fixed at construction; covers are scaled against it, so a later size
	 * change is not picked up.
	 */
	private final int screenWidth;
	private MyApplication myApplication;
	private int userId;
	private SharedPreferences localLoginSP = null;

	public ListTopicAdapter(Context context) {
		this.mContext = context;
		this.myApplication = (MyApplication) mContext.getApplicationContext();
		screenWidth = Base.getScreenWidthPx(mContext);
		this.mInfo = new LinkedList<ArticleListInfo>();
		this.mDefaultDrawable = Base.getDefaultImageDrawable();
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
		// Returns the entry's own id rather than its position.
		return mInfo.get(position).getId();
	}

	public void addItemLast(List<ArticleListInfo> datas) {
		for (ArticleListInfo articleinfos : datas) {
			mInfo.addLast(articleinfos);
		}
	}

	public void addItemFirst(List<ArticleListInfo> datas) {
		// Despite adding at the front by name, this clears the list and replaces every entry with
		// the given ones.
		mInfo.clear();
		mInfo.addAll(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticleListInfo diyArticleInfo = mInfo.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.home_topic_item, null);
			final TopicHolder topicHolder = new TopicHolder();
			topicHolder.home_topic_item_layout = (LinearLayout) convertView
					.findViewById(R.id.home_topic_item_layout);
			topicHolder.home_topic_tag_layout = (LinearLayout) convertView
					.findViewById(R.id.home_topic_tag_layout);
			topicHolder.home_topic_tag_img = (ImageView) convertView
					.findViewById(R.id.home_topic_tag_img);
			topicHolder.home_topic_tag_name = (TextView) convertView
					.findViewById(R.id.home_topic_tag_name);
			topicHolder.home_topic_item_head_img = (ImageView) convertView
					.findViewById(R.id.home_topic_item_head_img);
			topicHolder.home_topic_join_count = (TextView) convertView
					.findViewById(R.id.home_topic_join_count);
			topicHolder.home_topic_item_mask = (ImageView) convertView
					.findViewById(R.id.home_topic_item_mask);
			topicHolder.home_topic_description = (TextView) convertView
					.findViewById(R.id.home_topic_description);
			convertView.setTag(topicHolder);
		}

		// Reached for both fresh and recycled rows, so every visibility below is set explicitly in
		// each branch to undo what a previous entry left.
		TopicHolder mTopicHolder = (TopicHolder) convertView.getTag();
		/****置顶专题显示*****/
		if(diyArticleInfo.getIsTop()) {
			mTopicHolder.home_topic_tag_layout.setVisibility(View.VISIBLE);
			if (diyArticleInfo.getTagPath() != null&& diyArticleInfo.getTagPath().length() > 0) {
				mTopicHolder.home_topic_tag_img.setVisibility(View.VISIBLE);
				mTopicHolder.home_topic_tag_name.setText(diyArticleInfo.getTagName());
				mTopicHolder.home_topic_tag_img.setTag(diyArticleInfo.getTagPath());
				ImageCacheManager.loadImage(diyArticleInfo.getTagPath(),
						ImageCacheManager.getImageListener(mTopicHolder.home_topic_tag_img, 
						mDefaultDrawable, mDefaultDrawable,	diyArticleInfo.getTagPath()));
			}else{
				mTopicHolder.home_topic_tag_img.setVisibility(View.GONE);
				mTopicHolder.home_topic_tag_name.setText(diyArticleInfo.getTitle());
			}
		}else{
			/*************普通专题显示***********/
			if (diyArticleInfo.getTagPath() != null&& diyArticleInfo.getTagPath().length() > 0) {
				mTopicHolder.home_topic_tag_layout.setVisibility(View.GONE);
			}else{
				mTopicHolder.home_topic_tag_layout.setVisibility(View.VISIBLE);
				mTopicHolder.home_topic_tag_img.setVisibility(View.GONE);
				mTopicHolder.home_topic_tag_name.setText(diyArticleInfo.getTitle());
			}
		}
		
		/****专题的封面图片显示逻辑*****/
		if (diyArticleInfo.getThumb_path().length() != 0) {
			int margin = Helper.dip2px(mContext, 10);
			// Scale fits the image to the screen width minus a 10 dp margin on each side; for
			// example a 1080 px screen at density 3 leaves 1080 − 60 = 1020 px, and a 510×300
			// image gives scale 2.0.
			float scale = (screenWidth - 2 * margin) * 1f
					/ diyArticleInfo.getFeatured_image_w_info().getWidth();
			int width = Math.round(diyArticleInfo.getFeatured_image_w_info()
					.getWidth() * scale);
			// Height uses the same scale, so aspect ratio is kept; in the example 300 × 2.0 gives
			// 600 px for a 1020 × 600 cover.
			int height = Math.round(diyArticleInfo.getFeatured_image_w_info()
					.getHeight() * scale);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					width, height);
			mTopicHolder.home_topic_item_head_img.setLayoutParams(param);
			// The mask gets the same params as the cover so it lies exactly over it.
			mTopicHolder.home_topic_item_mask.setLayoutParams(param);
			mTopicHolder.home_topic_item_head_img.setVisibility(View.VISIBLE);
			mTopicHolder.home_topic_item_mask.setVisibility(View.VISIBLE);
			mTopicHolder.home_topic_item_head_img
					.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mTopicHolder.home_topic_item_head_img.setTag(diyArticleInfo.getThumb_path());
			ImageCacheManager.loadImage(diyArticleInfo.getThumb_path(),ImageCacheManager.
					getImageListener(mTopicHolder.home_topic_item_head_img,mDefaultDrawable, 
							mDefaultDrawable, diyArticleInfo.getThumb_path()));
		} else {
			// Clearing the tag and resetting the drawable stops a recycled row from keeping the
			// previous entry's cover.
			mTopicHolder.home_topic_item_head_img.setTag(null);
			mTopicHolder.home_topic_item_head_img.setImageDrawable(mDefaultDrawable);
			mTopicHolder.home_topic_item_head_img.setVisibility(View.GONE);
			mTopicHolder.home_topic_item_mask.setVisibility(View.GONE);
		}
		/***************参与人数的显示逻辑********************/
		if (diyArticleInfo.getJoined_count() >= 0&& diyArticleInfo.getJoined_count() < 100) {
			mTopicHolder.home_topic_join_count.setVisibility(View.GONE);
		} else {
			mTopicHolder.home_topic_join_count.setVisibility(View.VISIBLE);
			mTopicHolder.home_topic_join_count.setText(String.valueOf(diyArticleInfo.getJoined_count()));
		}
		
		/***************专题描述的显示逻辑********************/
		if(diyArticleInfo.getDescription().trim().length() > 0) {
			mTopicHolder.home_topic_description.setVisibility(View.VISIBLE);
			// The two leading tabs indent the first line of the shown text.
			mTopicHolder.home_topic_description.setText("\t\t"+diyArticleInfo.getDescription());
		}else{
			mTopicHolder.home_topic_description.setVisibility(View.GONE);
		}
		
		mTopicHolder.home_topic_item_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The topic screen reads the id under the key "topic_id"; unlike the
						// serial lists, no connectivity check is made before opening it.
						bundle.putInt("topic_id", diyArticleInfo.getId());

						Intent intent = new Intent(
								mContext,
								FansPieNewTopicActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
		return convertView;
	}

	/**
	 * Caches the eight child views looked up once at inflation so later binds skip findViewById.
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
	}

}
