/*
 * Feeds a list of collection entries into an AdapterView, drawing each row either as a swiping
 * banner or as a collection card with a feature image, excerpt and markers. Callers fill the live
 * list through addItemFirst or addItemLast and then call notifyDataSetChanged. getView picks a row
 * layout from getItemViewType, builds a holder once per inflated view and rebinds it on every
 * call. A click on a card leads to one of two show screens depending on whether the entry is a
 * comic. The banner adapter and all size values are computed once in the constructor and shared by
 * every row.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieCollectionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieInteractionShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CollectionListInfo;
import com.evlevel.fanspiedemo.task.CountInteractComicTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.BannerView;

import java.util.LinkedList;
import java.util.List;

public class ListCollectionAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backing list in display order; getListData hands out this same object, so changes made
	 * through it show up here too.
	 */
	private LinkedList<CollectionListInfo> mInfo;
	private boolean mIsActivity = false;
	/**
	 * Cleared on each notifyDataSetChanged.
	 */
	private boolean isAnimStarted = false;
	private Drawable mDefaultDrawable;
	private int screenWidth;
	private boolean isHdScreen;
	private float density;
	private float recImgScaleWidth;
	private float recImgScaleHeight;

	private BannerViewPagerAdapter mBannerAdapter;
	private final FrameLayout.LayoutParams bannerLayoutParams;

	/**
	 * Source code passed in by the creator and forwarded as "data_from" when a collection screen
	 * opens.
	 */
	private int data_from = 0;

	public ListCollectionAdapter(Context context, int from) {
		mContext = context;
		data_from = from;
		mInfo = new LinkedList<CollectionListInfo>();
		screenWidth = Base.getScreenWidthPx(mContext);
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		isHdScreen = Base.getScreenWidth(mContext) > Base.getScreenOverWidth() ? true
				: false;
		density = Base.getDisplayMetricsDensity(mContext);
		// Works out to 30 * density: at density 2.0 the height is 60 and the width below is 60 *
		// 73 / 78, about 56.2.
		recImgScaleHeight = 5 * density * 78 / 13;
		recImgScaleWidth = recImgScaleHeight * 73 / 78;

		// A single banner adapter is shared by every banner row, so all banners show the data last
		// set by getView.
		mBannerAdapter = new BannerViewPagerAdapter(mContext);

		// Banner height follows width at a ratio of 2.57, so a 1080 px wide screen gives 1080 /
		// 2.57, which truncates to 420 px.
		bannerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				(int) (screenWidth / 2.57f));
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Appends after the current rows and does not notify the view; the caller must call
	 * notifyDataSetChanged.
	 */
	public void addItemLast(List<CollectionListInfo> datas) {
		for (CollectionListInfo data : datas) {
			mInfo.addLast(data);
		}
	}

	/**
	 * Replaces the whole list with the new page rather than prepending; the caller must still
	 * notify.
	 */
	public void addItemFirst(List<CollectionListInfo> datas) {
		mInfo.clear();
		mInfo.addAll(datas);
	}

	@Override
	public int getItemViewType(int position) {
		// Entry type 1 maps to view type 1 (banner) and type 2 to view type 0 (card); both stay
		// below getViewTypeCount, which the framework requires.
		switch (mInfo.get(position).getType()) {
		case 1:
			return 1;
		case 2:
			return 0;
		}
		// Any other entry type falls through to IGNORE_ITEM_VIEW_TYPE, which keeps that view out
		// of recycling, yet getView still draws it as a card.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public List<CollectionListInfo> getListData() {
		return mInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CollectionListInfo info = mInfo.get(position);
		int type = getItemViewType(position);
		// A recycled view already has its holder in the tag, so views are inflated and looked up
		// only when the list has none to reuse.
		if (convertView == null) {
			if (type == 1) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.home_collection_banner_item, parent, false);
				BannerViewHolder bannerViewHolder = new BannerViewHolder();
				bannerViewHolder.bannerView = (BannerView) convertView
						.findViewById(R.id.collection_banner);
				bannerViewHolder.bannerView.setAdapter(mBannerAdapter);
				convertView.setTag(bannerViewHolder);
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.home_collection_item, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.collection_item_layout = (LinearLayout) convertView
						.findViewById(R.id.collection_item_layout);
				holder.collection_item_feature = (ImageView) convertView
						.findViewById(R.id.collection_item_feature);
				holder.collection_item_like_text = (TextView) convertView
						.findViewById(R.id.collection_item_like_text);
				holder.collection_item_read_text = (TextView) convertView
						.findViewById(R.id.collection_item_read_text);
				holder.collection_item_title = (TextView) convertView
						.findViewById(R.id.collection_item_title);
				holder.interaction_mark_txt = (TextView) convertView
						.findViewById(R.id.interaction_mark_txt);
				holder.collection_item_excerpt = (TextView) convertView
						.findViewById(R.id.collection_item_excerpt);
				holder.collection_feature_layout = (FrameLayout) convertView
						.findViewById(R.id.collection_feature_layout);
				holder.space_left_label = (TextView) convertView
						.findViewById(R.id.space_left_label);
				holder.space_right_label = (TextView) convertView
						.findViewById(R.id.space_right_label);
				holder.collection_item_content_layout = (LinearLayout) convertView
						.findViewById(R.id.collection_item_content_layout);
				holder.serial_sub_update_flag = (ImageView) convertView
						.findViewById(R.id.serial_sub_update_flag);
				holder.collection_item_rec_flag = (ImageView) convertView
						.findViewById(R.id.collection_item_rec_flag);
				convertView.setTag(holder);
			}
		}

		if (type == 1) {
			BannerViewHolder bannerViewHolder = (BannerViewHolder) convertView
					.getTag();
			bannerViewHolder.bannerView.setLayoutParams(bannerLayoutParams);
			// Banner rows take their pages from the entry's banner list, then refresh the shared
			// adapter and reset the pager position.
			bannerViewHolder.bannerView.setAdapterData(info.getListBannerInfo());
			bannerViewHolder.bannerView.updateAdapter();
			bannerViewHolder.bannerView.setViewPagerDefaultPosition(true);
		} else {

			final ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.collection_item_excerpt.setText(info.getExcerpt());
			// Shows the placeholder shape behind the image until the loaded bitmap arrives.
			holder.collection_item_feature
					.setBackgroundResource(R.drawable.shape_placeholder);
			holder.serial_sub_update_flag.setVisibility(View.GONE);

			if (info.isRec()) {
				holder.collection_item_rec_flag.setVisibility(View.VISIBLE);
			} else {
				holder.collection_item_rec_flag.setVisibility(View.GONE);
			}

			// Comic entries show the interaction mark and always hide the recommended flag, even
			// when isRec is true.
			if (info.getIsComic() == 1) {
				holder.interaction_mark_txt.setVisibility(View.VISIBLE);
				holder.collection_item_rec_flag.setVisibility(View.GONE);
			} else {
				holder.interaction_mark_txt.setVisibility(View.GONE);
			}

			// The cast applies to density alone, so at density 2.75 the amount taken off is 2 * 5
			// = 10 px, not 13.75.
			int width = Helper.dip2px(mContext, 8) - (int) density * 5;
			LinearLayout.LayoutParams paramsSpace = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.space_left_label.setLayoutParams(paramsSpace);
			holder.space_right_label.setLayoutParams(paramsSpace);

			// Content width is the screen width less a side gap on each edge, so the card is
			// centred between the two spacer labels.
			LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(
					screenWidth - width * 2,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.collection_item_content_layout.setLayoutParams(paramsContent);

			int width_feature = screenWidth - width * 2;
			// The feature image is 30% of the content width; for a content width of 1000 px that
			// is 300 px high.
			int height_feature = (int) (width_feature * 0.30f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width_feature, height_feature);
			holder.collection_feature_layout.setLayoutParams(params);

			final String url = info.getIcon_image();
			// Tags the image view with the URL it is now bound to, and the same URL goes to the
			// image listener along with the default drawable used for both loading and error.
			holder.collection_item_feature.setTag(url);
			ImageCacheManager.loadImage(
					url,
					ImageCacheManager.getImageListener(
							holder.collection_item_feature, mDefaultDrawable,
							mDefaultDrawable, url));

			holder.collection_item_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// With no connection, only a toast is shown and nothing is started.
							if (Helper.checkConnection(mContext)) {
								if (info.getIsComic() == 1) {
									// Before opening a comic, a click count task is started for
									// its id with the value 1.
									CountInteractComicTask clickTask = new CountInteractComicTask(
											mContext, info.getId(), 1);
									clickTask.clickTaskExecute();

									Intent intent = new Intent(mContext,
											FansPieInteractionShowActivity.class);
									Bundle bundle = new Bundle();

									bundle.putInt("comic_id", info.getId());
									bundle.putInt("category", CategoryInfo.CATEGORY_INTERACT_COMIC_ALL);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								} else {
									Intent intent = new Intent(mContext,
											FansPieCollectionShowActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("data_from", data_from);
									bundle.putInt("collection_id",
											info.getId());
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}
							} else {
								Toast.makeText(
										mContext,
										mContext.getString(R.string.noNetwork),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
		return convertView;
	}

	/**
	 * Caches the card's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		FrameLayout collection_feature_layout;
		LinearLayout collection_item_layout;
		ImageView collection_item_feature;
		TextView collection_item_like_text;
		TextView collection_item_read_text;
		TextView collection_item_title;
		TextView collection_item_excerpt;
		TextView space_left_label;
		TextView space_right_label;
		LinearLayout collection_item_content_layout;
		ImageView collection_item_rec_flag;
		ImageView serial_sub_update_flag;
		TextView interaction_mark_txt;
	}

	private class BannerViewHolder {
		private BannerView bannerView;
	}

	public void setFragmentStatus(boolean isActivity) {
		mIsActivity = isActivity;
	}

	/**
	 * Resets the animation flag each time the data is refreshed.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		isAnimStarted = false;
	}

}
