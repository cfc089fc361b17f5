/*
 * Backs the home collection list. Each row shows a collection's title, excerpt, read and like
 * counts and icon, sized from the screen width, and a click opens the collection screen. Items are
 * held in mInfo, with parallel listCheck and listSwitchCheck lists that addItemFirst and
 * addItemLast keep the same length. Push state for each collection id is read from the user_info
 * SharedPreferences under my_fav_collection and my_fav_collection_push_enable when items are
 * added. Looking up an id registers it in both sets with push on if it was missing. getView does
 * not read isEdit or either flag list.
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
import com.evlevel.fanspiedemo.app.FansPieCollectionShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CollectionListInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 首页收藏页面的Adapter
 */
public class ListMineCollectionAdapter extends BaseAdapter {

	private ArrayList<CollectionListInfo> mInfo;
	private boolean isEdit = false;
	/**
	 * One selection flag per row, at the same index as mInfo. It is changed through setAllSelected
	 * or by callers holding the list returned from getListCheck.
	 */
	private ArrayList<Boolean> listCheck;
	/**
	 * Push state per row, at the same index as mInfo, seeded from SharedPreferences when items are
	 * added.
	 */
	private ArrayList<Boolean> listSwitchCheck;
	private Context mContext;
	private final int screenWidth;
	private boolean hasSelectedAll = false;
	private Drawable mDefaultDrawable;
	private boolean isHdScreen = false;
	/**
	 * Computed in the constructor as 5 * density * 78 / 13, which equals 30 * density; a density
	 * of 2.0 gives 60.
	 */
	private float recImgScaleHeight;
	/**
	 * Kept at a 73 to 78 ratio to the height, so a height of 60 gives about 56.15.
	 */
	private float recImgScaleWidth;

	/**
	 * Display density from Base. It scales the fixed sizes in the constructor and the spacer width
	 * in getView.
	 */
	private float density;

	public ListMineCollectionAdapter(Context context) {
		mContext = context;
		mInfo = new ArrayList<CollectionListInfo>();
		listCheck = new ArrayList<Boolean>();
		listSwitchCheck = new ArrayList<Boolean>();
		screenWidth = Base.getScreenWidthPx(mContext);
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		isHdScreen = Base.getScreenWidth(mContext) > Base.getScreenOverWidth();
		density = Base.getDisplayMetricsDensity(mContext);
		recImgScaleHeight = 5 * density * 78.0f / 13;
		recImgScaleWidth = recImgScaleHeight * 73.0f / 78.0f;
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
		return 0;
	}

	/**
	 * Only stores the flag; nothing in getView reads it.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * Appends each item with a false check flag and its stored push state. Every item costs a
	 * SharedPreferences read and may commit a write that registers its id.
	 */
	public void addItemLast(List<CollectionListInfo> datas) {
		for (CollectionListInfo data : datas) {
			mInfo.add(data);
			listCheck.add(false);
			// 当刷新或下拉刷新列表时，判断是否有开启推送
			boolean isPushOn = isUpdatePushEnable(String.valueOf(data.getId()));
			listSwitchCheck.add(isPushOn);
		}
	}

	public void addItemFirst(List<CollectionListInfo> datas) {
		// The lists are cleared first so a refresh replaces the rows, and the loop then rebuilds
		// both flag lists for the new items.
		mInfo.clear();
		listCheck.clear();
		listSwitchCheck.clear();
		mInfo.addAll(datas);
		for (int i = 0; i < mInfo.size(); i++) {
			listCheck.add(false);
			// 当刷新或下拉刷新列表时，判断是否有开启推送
			boolean isPushOn = isUpdatePushEnable(String.valueOf(mInfo.get(i).getId()));
			listSwitchCheck.add(isPushOn);
		}
	}

	public ArrayList<Boolean> getListCheck() {
		return listCheck;
	}

	public ArrayList<Boolean> getListSwitchCheck() {
		return listSwitchCheck;
	}

	public ArrayList<CollectionListInfo> getDataInfo() {
		return mInfo;
	}

	public void setAllSelected(boolean isAllSelected) {
		hasSelectedAll = isAllSelected;
		// Sets every flag and notifies so the list redraws. An empty list only updates
		// hasSelectedAll.
		for (int i = 0; i < listCheck.size(); i++) {
			listCheck.set(i, isAllSelected);
		}
		notifyDataSetChanged();
	}

	public boolean getHasSelectedAll() {
		return hasSelectedAll;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		// The holder is reused from a recycled view's tag. Texts, badges, sizes, image and click
		// listener are all set again on every bind.
		final CollectionListInfo info = mInfo.get(position);
		ViewHolder holder;
		if (null == contentView) {
			contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_collection_item, null);
			holder = new ViewHolder();
			holder.collection_item_layout = (LinearLayout) contentView.findViewById(R.id.collection_item_layout);
			holder.collection_item_feature = (ImageView) contentView.findViewById(R.id.collection_item_feature);
			holder.collection_item_like_text = (TextView) contentView.findViewById(R.id.collection_item_like_text);
			holder.collection_item_read_text = (TextView) contentView.findViewById(R.id.collection_item_read_text);
			holder.collection_item_title = (TextView) contentView.findViewById(R.id.collection_item_title);
			holder.collection_item_excerpt = (TextView) contentView.findViewById(R.id.collection_item_excerpt);

			holder.collection_feature_layout = (FrameLayout) contentView.findViewById(R.id.collection_feature_layout);

			holder.space_left_label = (TextView) contentView.findViewById(R.id.space_left_label);
			holder.space_right_label = (TextView) contentView.findViewById(R.id.space_right_label);
			holder.collection_item_content_layout = (LinearLayout) contentView.findViewById(R.id.collection_item_content_layout);
			holder.serial_sub_update_flag = (ImageView) contentView.findViewById(R.id.serial_sub_update_flag);
			holder.collection_item_rec_flag = (ImageView) contentView.findViewById(R.id.collection_item_rec_flag);
			holder.collection_line = (FrameLayout) contentView.findViewById(R.id.collection_line);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		holder.collection_item_title.setText(info.getTitle());
		holder.collection_item_title.setTextColor(mContext.getResources().getColor(R.color.home_navigator_text_press_color));
		holder.collection_item_excerpt.setText(info.getExcerpt());
		holder.collection_item_read_text.setText(String.valueOf(info.getRead_count()));
		holder.collection_item_like_text.setText(String.valueOf(info.getLike_count()));

		// 控制该项的标志为消失
		holder.collection_item_feature.setBackgroundResource(R.drawable.shape_placeholder);
		// Both badges and the divider are hidden on every bind, so a recycled view never shows
		// them here.
		holder.serial_sub_update_flag.setVisibility(View.INVISIBLE);
		holder.collection_item_rec_flag.setVisibility(View.INVISIBLE);
		holder.collection_line.setVisibility(View.GONE);

		// The cast applies to density before the multiply. With density 1.5 the amount subtracted
		// is (int)1.5 * 5 = 5 px, not 7.5. The same width is used for both side spacers.
		int width = Helper.dip2px(mContext, 10) - (int) density * 5;
		LinearLayout.LayoutParams paramsSpace = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.space_left_label.setLayoutParams(paramsSpace);
		holder.space_right_label.setLayoutParams(paramsSpace);

		// The content takes whatever the two spacers leave, so a 1080 px screen with a width of 20
		// gives 1040 px.
		LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(screenWidth - width * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.collection_item_content_layout.setLayoutParams(paramsContent);

		// The feature frame is as wide as the content and 30% as tall, truncated to int, so 1040
		// px wide gives 312 px tall.
		int width_feature = screenWidth - width * 2;
		int height_feature = (int) (width_feature * 0.3f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_feature, height_feature);
		holder.collection_feature_layout.setLayoutParams(params);

		String url = info.getIcon_image();
		// The placeholder shape is set as the background first. The image view is then tagged with
		// the icon URL that is also given to the image listener.
		holder.collection_item_feature.setTag(url);
		ImageCacheManager.loadImage(url, ImageCacheManager.getImageListener(holder.collection_item_feature, mDefaultDrawable, mDefaultDrawable, url));
		// A click opens the collection screen with the id under the collection_id key. The
		// listener is replaced on every bind so that it carries this row's info.
		holder.collection_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FansPieCollectionShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("collection_id", info.getId());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return contentView;
	}

	private class ViewHolder {
		public LinearLayout collection_item_layout;
		public ImageView collection_item_feature;
		public TextView collection_item_like_text;
		public TextView collection_item_read_text;
		public TextView collection_item_title;
		public TextView collection_item_excerpt;

		public FrameLayout collection_feature_layout;
		public TextView space_left_label;
		public TextView space_right_label;
		public LinearLayout collection_item_content_layout;
		public ImageView serial_sub_update_flag;
		public ImageView collection_item_rec_flag;
		public FrameLayout collection_line;
	}

	/**
	 * Reports whether push is on for the collection id. As a side effect, an unknown id is
	 * registered in both sets with push on.
	 */
	private boolean isUpdatePushEnable(String serial_id) {
		HashSet<String> myFavPushEnableSet = syncLocalFavSetAndFavPushEnableSet(serial_id);
		return myFavPushEnableSet.contains(serial_id);
	}

	/**
	 * 如果本地没有myFavSet，就新建myFavSet和myFavPushEnableSet，把serial_id加进去后保存进SharedPreferences；
	 * 否则读取myFavPushEnableSet，若serial_id不在myFavSet中，就把它加入两个集合并保存。
	 * 
	 * @param serial_id 合集id
	 * @return myFavPushEnableSet
	 */
	private HashSet<String> syncLocalFavSetAndFavPushEnableSet(String serial_id) {
		SharedPreferences localUserSharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// 复制读取到的集合，SharedPreferences返回的实例不能直接修改
		Set<String> storedFavSet = localUserSharedPreferences.getStringSet("my_fav_collection", null);
		HashSet<String> myFavSet = storedFavSet == null ? null : new HashSet<String>(storedFavSet);
		HashSet<String> myFavPushEnableSet;
		// With no stored my_fav_collection set, both sets start with only this id and are
		// committed in one edit.
		if (null == myFavSet) {
			myFavSet = new HashSet<String>();
			myFavPushEnableSet = new HashSet<String>();
			myFavSet.add(serial_id);
			myFavPushEnableSet.add(serial_id);
			localUserSharedPreferences.edit().putStringSet("my_fav_collection", myFavSet).putStringSet("my_fav_collection_push_enable", myFavPushEnableSet).commit();
		} else {
			// When my_fav_collection_push_enable is missing, the favourites copy is the default,
			// so every favourite counts as push on. The result is copied so that the add below
			// does not touch a preferences instance.
			myFavPushEnableSet = new HashSet<String>(localUserSharedPreferences.getStringSet("my_fav_collection_push_enable", myFavSet));
			// Only an unseen id triggers a write; a known id returns the stored push set as it
			// was.
			if (!myFavSet.contains(serial_id)) {
				myFavSet.add(serial_id);
				myFavPushEnableSet.add(serial_id);
				localUserSharedPreferences.edit().putStringSet("my_fav_collection", myFavSet).putStringSet("my_fav_collection_push_enable", myFavPushEnableSet).commit();
			}
		}

		return myFavPushEnableSet;
	}

	/**
	 * Registers the id through the sync, then adds it to or removes it from the push set and
	 * commits only that key. The id stays in my_fav_collection either way.
	 */
	private void updateLocalPushEnableSet(int serial_id, boolean isPushEnable) {
		SharedPreferences localUserSharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		HashSet<String> myFavPushEnableSet = syncLocalFavSetAndFavPushEnableSet(String.valueOf(serial_id));
		if (isPushEnable) {
			myFavPushEnableSet.add(String.valueOf(serial_id));
		} else {
			myFavPushEnableSet.remove(String.valueOf(serial_id));
		}

		localUserSharedPreferences.edit().putStringSet("my_fav_collection_push_enable", myFavPushEnableSet).commit();
	}

}
