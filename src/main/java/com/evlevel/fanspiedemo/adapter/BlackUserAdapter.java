/*
 * Backs a list of blocked users. Each UserInfo row shows an avatar, a nickname and a gender icon.
 * Tapping the row opens FansPieUserCenterActivity for that user id. Tapping the remove area runs
 * RemoveBlackUserTask, and a true result drops the user from the list and refreshes it.
 * addItemFirst replaces the contents and addItemLast appends to them, but neither notifies the
 * list view; only removeBlackUser does.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.UserInfo;
import com.evlevel.fanspiedemo.task.RemoveBlackUserTask;
import com.evlevel.fanspiedemo.util.Base;

import java.util.LinkedList;
import java.util.List;

public class BlackUserAdapter extends BaseAdapter {

	/**
	 * Display order is list order, and getView indexes it directly by position.
	 */
	private LinkedList<UserInfo> mInfo;
	private Context mContext;
	private SharedPreferences localLoginSP;
	private Drawable mDefaultDrawable;

	public BlackUserAdapter(Context context) {
		mContext = context;
		// One drawable serves as both the placeholder and the error image for every avatar.
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		mInfo = new LinkedList<UserInfo>();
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
		// The item id is the user id, so an id follows its user rather than its row.
		return mInfo.get(position).getUserId();
	}

	/**
	 * Appends in the given order, with no duplicate check and no change notification.
	 */
	public void addItemLast(List<UserInfo> data) {
		for (UserInfo info : data) {
			mInfo.addLast(info);
		}
	}

	/**
	 * Replaces the whole contents with data rather than prepending to them.
	 */
	public void addItemFirst(List<UserInfo> data) {
		mInfo.clear();
		mInfo.addAll(data);
	}

	/**
	 * Removes the first entry with a matching id. The loop must break right after the removal,
	 * because iterating a LinkedList further after changing it throws
	 * ConcurrentModificationException. With no match the list is unchanged, but the view is still
	 * notified.
	 */
	public void removeBlackUser(int userId) {
		for (UserInfo userInfo : mInfo) {
			if(userInfo.getUserId() == userId){
				mInfo.remove(userInfo);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final UserInfo userInfo = mInfo.get(position);
		UserHolder mUserHolder = null;
		// Only fresh rows inflate and look up their child views; recycled rows already carry the
		// holder as their tag.
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			convertView = mInflater.inflate(R.layout.black_user_item, null);
			mUserHolder = new UserHolder();
			mUserHolder.my_follows_parent_layout = (LinearLayout) convertView.findViewById(R.id.my_follows_parent_layout);
			mUserHolder.portrait_view = (ImageView) convertView.findViewById(R.id.user_portrait);
			mUserHolder.user_nick_name = (TextView) convertView.findViewById(R.id.user_nick_name);
			mUserHolder.user_gender = (ImageView) convertView.findViewById(R.id.user_gender);
			mUserHolder.user_datetime = (TextView) convertView.findViewById(R.id.user_datetime);
			mUserHolder.remove_black_user_rl = (RelativeLayout) convertView.findViewById(R.id.remove_black_user_rl);
			convertView.setTag(mUserHolder);
		}
		mUserHolder = (UserHolder) convertView.getTag();

		// Tags the avatar view with its path, the same path that is handed to the image listener
		// below.
		mUserHolder.portrait_view.setTag(userInfo.getAvatarPath());
		ImageCacheManager.loadImage(userInfo.getAvatarPath(), ImageCacheManager.getImageListener(mUserHolder.portrait_view, mDefaultDrawable, mDefaultDrawable, userInfo.getAvatarPath()));
		mUserHolder.user_nick_name.setText(userInfo.getUserNick());
		changePersonGenderIcon(mUserHolder,userInfo.getSex());

		// Listeners are set again on every bind, so a recycled row acts on the user it currently
		// shows.
		mUserHolder.my_follows_parent_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("user_id", userInfo.getUserId());
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});

		mUserHolder.remove_black_user_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RemoveBlackUserTask removeBlackUserTask = new RemoveBlackUserTask(mContext, userInfo.getUserId());
				removeBlackUserTask.setOnResponseListener(new RemoveBlackUserTask.OnResponseListener() {
					@Override
					public void OnResponse(boolean result) {
						// Removing by id rather than by position keeps this correct even if rows
						// shifted while the task was running.
						if(result){
							removeBlackUser(userInfo.getUserId());
							Toast.makeText(mContext, "移除成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, "移除失败", Toast.LENGTH_SHORT).show();
						}
					}

					// Errors leave the list unchanged and show nothing.
					@Override
					public void OnError(String errorMsg) {

					}
				});
				removeBlackUserTask.taskExecute();
			}
		});

		// View.GONE hides the date view, so it takes no space in this list.
		mUserHolder.user_datetime.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * A sex of 1 gives the male icon and 2 the female icon; any other value gives the unknown
	 * icon.
	 */
	private void changePersonGenderIcon(UserHolder userHolder, int sex) {
		switch (sex) {
		case 1:
			userHolder.user_gender.setImageResource(R.drawable.gender_male_ico);
			break;
		case 2:
			userHolder.user_gender.setImageResource(R.drawable.gender_female_ico);
			break;
		default:
			userHolder.user_gender.setImageResource(R.drawable.gender_unknow_ico);
			break;
		}
	}

	/**
	 * Caches a row's child views so that rebinding skips findViewById.
	 */
	private class UserHolder {
		private LinearLayout my_follows_parent_layout;
		private ImageView portrait_view;
		private TextView user_nick_name;
		private ImageView user_gender;
		private TextView user_datetime;
		private RelativeLayout remove_black_user_rl;
	}
}
