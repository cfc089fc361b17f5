/*
 * Backs a list of the user's serials. Each row shows a cover, author, title and latest update, and
 * a click either opens the serial or, in edit mode, toggles a selection check. Three parallel
 * lists, mInfo, listCheck and listSwitchCheck, are kept the same length and indexed by row
 * position, because addItemFirst and addItemLast fill all three together. Push switch states live
 * in the user_info SharedPreferences under my_fav and my_fav_push_enable. They are read when items
 * are added and written back when a switch changes. Looking up an id also registers it in both
 * sets if it was missing, so a new id starts with push on.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieSerialShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListMineAdapter extends BaseAdapter {
	private ArrayList<ArticleListInfo> mInfo;
	private boolean isEdit = false;
	/**
	 * One selection flag per row, at the same index as mInfo. getListCheck returns this live list,
	 * so callers read and change the flags directly.
	 */
	private ArrayList<Boolean> listCheck;
	/**
	 * One push switch state per row, at the same index as mInfo. It is seeded from
	 * SharedPreferences when items are added and updated by the row's switch listener.
	 */
	private ArrayList<Boolean> listSwitchCheck;
	private Context mContext;
	private final int screenWidth;
	/**
	 * Changed only by setAllSelected; toggling single rows in getView leaves it as it was.
	 */
	private boolean hasSelectedAll = false;
	private Drawable mDefaultDrawable;
	private boolean isHdScreen = false;
	
	public ListMineAdapter(Context context) {
		mContext = context;
        mInfo = new ArrayList<ArticleListInfo>();
        listCheck = new ArrayList<Boolean>();
        listSwitchCheck = new ArrayList<Boolean>();
        screenWidth = Base.getScreenWidthPx(mContext);
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        isHdScreen = Base.getScreenWidth(mContext) > Base.getScreenOverWidth();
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
	 * Only stores the mode. Rows switch behaviour when getView next binds them, since nothing here
	 * calls notifyDataSetChanged.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	/**
	 * Appends each item together with a false check flag and its stored push state, keeping the
	 * three lists aligned. Every item costs a SharedPreferences read and may commit a write.
	 */
	public void addItemLast(List<ArticleListInfo> datas) {
		for (ArticleListInfo data : datas) {
			mInfo.add(data);
			listCheck.add(false);
			//当刷新或下拉刷新列表时，判断是否有开启推送
			boolean isPushOn = isUpdatePushEnable(String.valueOf(data.getId()));
			listSwitchCheck.add(isPushOn);
		}
	}
	
	public void addItemFirst(List<ArticleListInfo> datas) {
		// All three lists are cleared before refilling, so a refresh replaces the rows rather than
		// adding to them.
		mInfo.clear();
		listCheck.clear();
		listSwitchCheck.clear();
		mInfo.addAll(datas);
		for (int i=0;i< mInfo.size(); i++){
			listCheck.add(false);
			//当刷新或下拉刷新列表时，判断是否有开启推送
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
	
	public ArrayList<ArticleListInfo> getDataInfo() {
		return mInfo;
	}
	
	public void setAllSelected(boolean isAllSelected){
		hasSelectedAll  = isAllSelected;
    	// Sets every row's flag, then notifies so the visible check icons are redrawn. On an empty
    	// list only hasSelectedAll changes.
    	for (int i=0;i<listCheck.size();i++){
    		listCheck.set(i, isAllSelected);
    	}
		notifyDataSetChanged();
	}
	
	public boolean getHasSelectedAll(){
		return hasSelectedAll;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		// When the list passes back a recycled view, the holder stored in its tag is reused. Every
		// widget below is set again on each bind, so nothing from the row the view showed before
		// remains.
		final ArticleListInfo info = mInfo.get(position);
		ViewHolder holder;
		if (null == contentView) {
			contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_mine_item, null);
			holder = new ViewHolder();
			holder.home_mine_item_cover = (ImageView) contentView.findViewById(R.id.home_mine_item_cover);
			holder.home_mine_item_author = (TextView) contentView.findViewById(R.id.home_mine_item_author);
			holder.home_mine_item_update = (TextView) contentView.findViewById(R.id.home_mine_item_update);
			holder.home_mine_item_title = (TextView) contentView.findViewById(R.id.home_mine_item_title);
			holder.home_mine_item_layout = (RelativeLayout) contentView.findViewById(R.id.home_mine_item_layout);
			holder.home_mine_item_update_flag = (ImageView) contentView.findViewById(R.id.home_mine_item_update_flag);
			holder.home_mine_item_check_flag = (ImageView) contentView.findViewById(R.id.home_mine_item_check_flag);
			holder.home_mine_item_switch = (SwitchButton) contentView.findViewById(R.id.home_mine_item_switch);
			contentView.setTag(holder);
		}else {
			holder = (ViewHolder) contentView.getTag();
		}
		
		// 根据性别设置作者名颜色
		if (info.getAuthor_gender() == 1) {
			holder.home_mine_item_author.setTextColor(mContext.getResources().getColor(R.color.gender_male_name_color));
		} else if (info.getAuthor_gender() == 2) {
			holder.home_mine_item_author.setTextColor(mContext.getResources().getColor(R.color.gender_female_name_color));
		} else {
			holder.home_mine_item_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
		}
		holder.home_mine_item_author.setText(info.getAuthor());
		holder.home_mine_item_title.setText(info.getTitle());

		// A latest_sub of 0 shows the no-update text. Otherwise the number is inserted into the
		// update_sub format, so 12 gives that string with 12 in place.
		if (info.getLatest_sub() == 0) {
			holder.home_mine_item_update.setText(mContext.getResources().getString(R.string.update_no_sub));
		} else {
			holder.home_mine_item_update.setText(String.format(mContext.getResources().getString(R.string.update_sub), String.valueOf(info.getLatest_sub())));
		}
			
		// Tags the cover with the same URL that is passed to the image listener, before the load
		// starts.
		holder.home_mine_item_cover.setTag(info.getFeatured_image());
		ImageCacheManager.loadImage(info.getFeatured_image(), ImageCacheManager.getImageListener(holder.home_mine_item_cover, mDefaultDrawable, mDefaultDrawable, info.getFeatured_image()));
		// Outside edit mode, a row click opens the serial screen and passes the id under the
		// article_id key.
		if (!isEdit){
			holder.home_mine_item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle(); 
					bundle.putInt("article_id", info.getId()); 
					Intent intent = new Intent(mContext, FansPieSerialShowActivity.class); 
					intent.putExtras(bundle); 
					mContext.startActivity(intent);
				}
			});			
		}
		
		// 控制编辑状态下的小图标是否可见
		holder.home_mine_item_check_flag.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
		// The icon is read from listCheck, so a selection survives scrolling and view recycling
		// even while the icon is hidden outside edit mode.
		holder.home_mine_item_check_flag.setImageResource(listCheck.get(position) ? R.drawable.my_fav_check_press : R.drawable.my_fav_check_nor);
		// 编辑状态下修改标志图片
		if (isEdit){
			final ViewHolder finalHolder = holder;
			holder.home_mine_item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!listCheck.get(position)) {
						listCheck.set(position, true);
						finalHolder.home_mine_item_check_flag.setImageResource(R.drawable.my_fav_check_press);
					} else {
						listCheck.set(position, false);
						finalHolder.home_mine_item_check_flag.setImageResource(R.drawable.my_fav_check_nor);
					}
				}
			});
		}
		
		// The listener is replaced before setChecked, so any change it reports is written for this
		// position and not for the row the recycled view showed before. It updates both the
		// in-memory list and SharedPreferences.
		holder.home_mine_item_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listSwitchCheck.set(position, isChecked);
				updateLocalPushEnableSet(mInfo.get(position).getId(), isChecked);
			}
		});
		holder.home_mine_item_switch.setChecked(listSwitchCheck.get(position));

		// The update badge is shown when Helper.handleRecentlyDate accepts the latest update time
		// and hidden otherwise.
		if (Helper.handleRecentlyDate(info.getLatest_datetime())) {
			// 设置连载更新的小提示
			holder.home_mine_item_update_flag.setVisibility(View.VISIBLE);
		} else {
			holder.home_mine_item_update_flag.setVisibility(View.INVISIBLE);
		}
		
		return contentView;
	}

	private class ViewHolder {
		public ImageView home_mine_item_cover;
		public TextView home_mine_item_author;
		public TextView home_mine_item_update;
		public TextView home_mine_item_title;
		public ImageView home_mine_item_update_flag;
		public ImageView home_mine_item_check_flag;
		public SwitchButton home_mine_item_switch;
		public RelativeLayout home_mine_item_layout;
	}
	
	/**
	 * Reports whether push is on for the id. As a side effect, an id not yet in my_fav is added to
	 * both sets with push on, and the sets are committed.
	 */
	private boolean isUpdatePushEnable(String serial_id){
		HashSet<String> myFavPushEnableSet = syncLocalFavSetAndFavPushEnableSet(serial_id);
		return myFavPushEnableSet.contains(serial_id);
	}
	
	/**
	 * 如果本地没有myFavSet，就新建myFavSet和myFavPushEnableSet，把serial_id加进去后保存进SharedPreferences；
	 * 否则读取myFavPushEnableSet，若serial_id不在myFavSet中，就把它加入两个集合并保存。
	 * @param serial_id 连载id
	 * @return myFavPushEnableSet
	 */
	private HashSet<String> syncLocalFavSetAndFavPushEnableSet(String serial_id){
		SharedPreferences localUserSharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// 复制读取到的集合，SharedPreferences返回的实例不能直接修改
		Set<String> storedFavSet = localUserSharedPreferences.getStringSet("my_fav", null);
		HashSet<String> myFavSet = storedFavSet == null ? null : new HashSet<String>(storedFavSet);
		HashSet<String> myFavPushEnableSet;
		// With no stored my_fav, both sets start with just this id and are committed in one edit.
		if (null == myFavSet) {
			myFavSet = new HashSet<String>();
			myFavPushEnableSet = new HashSet<String>();
			myFavSet.add(serial_id);
			myFavPushEnableSet.add(serial_id);
			localUserSharedPreferences.edit()
			.putStringSet("my_fav", myFavSet)
			.putStringSet("my_fav_push_enable", myFavPushEnableSet).commit();
		}else {
			// If my_fav_push_enable is missing, the default is the favourites copy, so every
			// favourite counts as push on. The result is copied so that the later add does not
			// touch the instance SharedPreferences returned.
			myFavPushEnableSet = new HashSet<String>(localUserSharedPreferences.getStringSet("my_fav_push_enable", myFavSet));
			// Only an unseen id triggers a write; a known id returns the stored push set
			// untouched.
			if (!myFavSet.contains(serial_id)) {
				myFavSet.add(serial_id);
				myFavPushEnableSet.add(serial_id);
				localUserSharedPreferences.edit()
				.putStringSet("my_fav", myFavSet)
				.putStringSet("my_fav_push_enable", myFavPushEnableSet).commit();
			}
		}
		
		return myFavPushEnableSet;
	}
	
	/**
	 * Runs the sync first so the id is registered, then adds it to or removes it from the push
	 * set. Only my_fav_push_enable is committed, so my_fav keeps the id even when push is turned
	 * off.
	 */
	private void updateLocalPushEnableSet(int serial_id, boolean isPushEnable){
		SharedPreferences localUserSharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		HashSet<String> myFavPushEnableSet = syncLocalFavSetAndFavPushEnableSet(String.valueOf(serial_id));
		if (isPushEnable) {
			myFavPushEnableSet.add(String.valueOf(serial_id));
		}else {
			myFavPushEnableSet.remove(String.valueOf(serial_id));
		}
		
		localUserSharedPreferences.edit()
		.putStringSet("my_fav_push_enable", myFavPushEnableSet).commit();
	}
}
