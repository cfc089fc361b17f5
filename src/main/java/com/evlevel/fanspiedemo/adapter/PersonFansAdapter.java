/*
 * Binds a list of users, either the fans or the follows of an account, to list rows, and lets the
 * viewer follow back a fan through a shared follow-reason dialog. Callers fill the backing list
 * with addItemFirst (replace) or addItemLast (append), and must then call notifyDataSetChanged
 * themselves, because neither method does. updateRelationShip and removeBlackUser edit the list in
 * place and refresh the view. getView binds each row through a cached holder, and the row's
 * behaviour depends on mUserID: a positive value gives a read-only list with no date and no
 * relationship button, while zero or less shows both and wires up the follow-back action.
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
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.UserInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;

import java.util.LinkedList;
import java.util.List;

public class PersonFansAdapter extends BaseAdapter {

	/**
	 * Rows in display order; getItemId returns each entry's user id, so item ids follow users
	 * rather than positions.
	 */
	private LinkedList<UserInfo> mInfo;
	// 当前的数据类型；
	// 13 : fans 14 : follows
	private int mCategory;
	// 大于 0 时为查看他人的列表，不显示关系按钮
	private int mUserID = 0;

	/**
	 * One dialog instance serves every row; each tap calls showDialog with that row's user id and
	 * then registers a new response listener on it.
	 */
	private FollowReasonDialog mFollowReasonDialog;

	private SharedPreferences localLoginSP;

	/**
	 * The logged-in user's id, read once at construction; it lets a row that is the viewer's own
	 * entry open their own page instead of the generic user center.
	 */
	private int current_uID = 0;

	private Drawable mDefaultDrawable;

	private Context mContext;

	public PersonFansAdapter(Context context, int category, int userID) {
		mContext = context;
		mCategory = category;
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		mFollowReasonDialog = new FollowReasonDialog(mContext);

		localLoginSP = mContext.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		// The stored uid string is parsed as an int, so a missing entry gives 0 and a non-numeric
		// value throws NumberFormatException here.
		current_uID = Integer
				.parseInt(localLoginSP.getString("uid", "0"));
		mUserID = userID;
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
		return mInfo.get(position).getUserId();
	}

	/***
	 * 拉取更多
	 * 
	 * @param data
	 */
	public void addItemLast(List<UserInfo> data) {
		// Appends in the given order after the existing rows; nothing is deduplicated and the view
		// is not refreshed.
		for (UserInfo info : data) {
			mInfo.addLast(info);
		}
	}

	/***
	 * 下拉刷新
	 * 
	 * @param data
	 */
	public void addItemFirst(List<UserInfo> data) {
		// Clearing before adding makes this a full replacement: a list of 3 rows refreshed with 2
		// users ends with exactly those 2.
		mInfo.clear();
		mInfo.addAll(data);
	}

	/***
	 * 更新我的粉丝的关注状态
	 * 
	 * @param userID
	 */
	public void updateRelationShip(int userID, int status) {
		// In the fans list the user stays and only the first match's friendship value changes; in
		// the follows list the first match found from the end is removed instead; any other
		// category leaves the list untouched but still refreshes.
		if (mCategory == CategoryInfo.CATEGORY_FANS) {
			for (UserInfo info : mInfo) {
				if (info.getUserId() == userID) {
					info.setFriendship(status);
					break;
				}
			}
		} else if (mCategory == CategoryInfo.CATEGORY_FOLLOWS) {
			for (int i = mInfo.size() - 1; i >= 0; i--) {
				if (mInfo.get(i).getUserId() == userID) {
					mInfo.remove(mInfo.get(i));
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 移除黑名单用户
	 * 
	 * @param userID
	 */
	public void removeBlackUser(int userID) {
		// Only the first row with this id is removed; breaking straight after remove stops the
		// for-each iterator from stepping again over the changed list, which would throw
		// ConcurrentModificationException.
		for (UserInfo info : mInfo) {
			if (info.getUserId() == userID) {
				mInfo.remove(info);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserInfo userInfo = mInfo.get(position);
		// Views are inflated and looked up only for a new row; a recycled convertView already
		// carries its holder in its tag, so every field bound below must be set again on each
		// call.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.my_follows_view, null);
			UserHolder userHolder = new UserHolder();

			// 父容器
			userHolder.my_follows_parent_layout = (LinearLayout) convertView
					.findViewById(R.id.my_follows_parent_layout);

			// 用户头像
			userHolder.portrait_view = (ImageView) convertView
					.findViewById(R.id.user_portrait);
			// 用户昵称
			userHolder.user_nick_name = (TextView) convertView
					.findViewById(R.id.user_nick_name);
			// 用户性别
			userHolder.user_gender = (ImageView) convertView
					.findViewById(R.id.user_gender);
			// 添加日期
			userHolder.user_datetime = (TextView) convertView
					.findViewById(R.id.user_datetime);
			// 用户个性签名
			userHolder.user_signature = (TextView) convertView
					.findViewById(R.id.user_signature);
			// 关系按钮
			userHolder.user_btn_relationship = (RelativeLayout) convertView
					.findViewById(R.id.user_btn_relationship);
			// 关系按钮的图标
			userHolder.user_relationship_img = (ImageView) convertView
					.findViewById(R.id.user_relationship_img);
			// 关系按钮的文字
			userHolder.user_relationship_font = (TextView) convertView
					.findViewById(R.id.user_relationship_font);
			// 管理员、助理的图标
			userHolder.user_manager_icon = (ImageView) convertView.findViewById(R.id.user_manager_icon);

			convertView.setTag(userHolder);
		}
		final UserHolder mUserHolder = (UserHolder) convertView.getTag();
		// 头像
		mUserHolder.portrait_view.setTag(userInfo.getAvatarPath());
		// The avatar path is also stored as the portrait's tag and passed to the listener, with
		// the default drawable supplied for both of its drawable slots.
		ImageCacheManager
				.loadImage(
						userInfo.getAvatarPath(),
						ImageCacheManager.getImageListener(
								mUserHolder.portrait_view, mDefaultDrawable,
								mDefaultDrawable, userInfo.getAvatarPath()));
		// 昵称
		mUserHolder.user_nick_name.setText(userInfo.getUserNick());
		// Manager value 2 shows the manager icon and 3 the assistant icon; any other value hides
		// it, which also clears an icon left over from a recycled row.
		if(userInfo.getManager()==2){
			mUserHolder.user_manager_icon.setImageResource(R.drawable.manager_icon);
			mUserHolder.user_manager_icon.setVisibility(View.VISIBLE);
		}else if(userInfo.getManager()==3){
			mUserHolder.user_manager_icon.setImageResource(R.drawable.assistant_icon);
			mUserHolder.user_manager_icon.setVisibility(View.VISIBLE);
		}else{
			mUserHolder.user_manager_icon.setVisibility(View.GONE);
		}
		// 性别
		changePersonGenderIcon(mUserHolder, userInfo.getSex());

		// A positive mUserID means someone else's list: tapping a row opens the viewer's own page
		// when the row is their own entry, and otherwise opens the user center for that id; the
		// date and relationship button are hidden.
		if (mUserID > 0) {
			mUserHolder.my_follows_parent_layout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (current_uID == userInfo.getUserId()) {
								Intent it = new Intent(mContext,
										FansPiePersonActivity.class);
								mContext.startActivity(it);
							} else {
								Intent it = new Intent(mContext,
										FansPieUserCenterActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("user_id", userInfo.getUserId());
								it.putExtras(bundle);
								mContext.startActivity(it);
							}
						}
					});

			mUserHolder.user_datetime.setVisibility(View.GONE);
			mUserHolder.user_btn_relationship.setVisibility(View.GONE);
		} else {
			// Own list: every row opens the user center with the row's user id and a from_activity
			// value of 6.
			mUserHolder.my_follows_parent_layout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(mContext,
									FansPieUserCenterActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("user_id", userInfo.getUserId());
							bundle.putInt("from_activity", 6);
							it.putExtras(bundle);
							mContext.startActivity(it);
						}
					});

			mUserHolder.user_datetime.setVisibility(View.VISIBLE);
			mUserHolder.user_datetime.setText(Helper.handleDateTimeToCHN(userInfo.getDatetime()));

			// The button is styled first; a click handler is attached only for a fan whose
			// friendship is 1, and every other row gets a null listener.
			initBtnFollowStyle(mUserHolder, userInfo.getFriendship());
			if (mCategory == CategoryInfo.CATEGORY_FANS && userInfo.getFriendship() == 1) {
				mUserHolder.user_btn_relationship
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// On success the pair is marked mutual (friendship 3), this holder
								// is restyled directly, and the person activity is asked to
								// refresh if an instance exists; a false result and an error both
								// show the same failure toast.
								mFollowReasonDialog.showDialog(userInfo
										.getUserId());
								mFollowReasonDialog
										.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
											@Override
											public void OnResponse(
													Boolean success) {
												if (success) {
													userInfo.setFriendship(3);
													initBtnFollowStyle(
															mUserHolder,
															userInfo.getFriendship());
													if (FansPiePersonActivity.instance != null) {
														FansPiePersonActivity.instance
																.refreshUserInfo(1);
													}
												} else {
													Toast.makeText(
															mContext,
															R.string.tips_operation_failed,
															Toast.LENGTH_SHORT)
															.show();
												}
											}

											@Override
											public void OnError(
													String errorMsg) {
												Toast.makeText(
														mContext,
														R.string.tips_operation_failed,
														Toast.LENGTH_SHORT)
														.show();
											}
										});
							}
						});
			} else {
				// 复用的条目不能保留之前的关注操作
				mUserHolder.user_btn_relationship.setOnClickListener(null);
			}
		}

		return convertView;
	}

	/**
	 * Gender 1 shows the male icon, 2 the female icon, and any other value the unknown icon.
	 */
	private void changePersonGenderIcon(UserHolder userHolder, int gender) {
		switch (gender) {
		case 1:
			userHolder.user_gender.setImageResource(R.drawable.gender_male_ico);
			break;
		case 2:
			userHolder.user_gender
					.setImageResource(R.drawable.gender_female_ico);
			break;
		default:
			userHolder.user_gender
					.setImageResource(R.drawable.gender_unknow_ico);
			break;
		}
	}

	// 关系按钮样式
	private void initBtnFollowStyle(UserHolder userHolder, int friendShip) {
		// Fans list: friendship 1 makes the button visible with the follow label in black, and 3
		// shows the mutual label in the muted colour. Follows list: 2 makes the button visible
		// with the followed label, and 3 shows the mutual label.
		if (mCategory == CategoryInfo.CATEGORY_FANS) {
			// my fans
			if (friendShip == 1) {
				userHolder.user_btn_relationship.setVisibility(View.VISIBLE);
				userHolder.user_relationship_img
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.person_my_fans));
				userHolder.user_relationship_font.setText("关注");
				userHolder.user_relationship_font.setTextColor(mContext
						.getResources().getColor(R.color.black));
			} else if (friendShip == 3) {
				userHolder.user_relationship_img.setVisibility(View.VISIBLE);
				userHolder.user_relationship_img
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.person_my_friend));
				userHolder.user_relationship_font.setText("互相关注");
				userHolder.user_relationship_font.setTextColor(mContext
						.getResources().getColor(R.color.nineFont));
			}
		} else if (mCategory == CategoryInfo.CATEGORY_FOLLOWS) {
			// my follows
			if (friendShip == 2) {
				userHolder.user_btn_relationship.setVisibility(View.VISIBLE);
				userHolder.user_relationship_img
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.person_my_follows));
				userHolder.user_relationship_font.setText("已关注");
				userHolder.user_relationship_font.setTextColor(mContext
						.getResources().getColor(R.color.nineFont));
			} else if (friendShip == 3) {
				userHolder.user_relationship_img.setVisibility(View.VISIBLE);
				userHolder.user_relationship_img
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.person_my_friend));
				userHolder.user_relationship_font.setText("互相关注");
				userHolder.user_relationship_font.setTextColor(mContext
						.getResources().getColor(R.color.nineFont));
			}
		}
	}

	/**
	 * Caches one row's view lookups so that findViewById runs only when a row is first inflated;
	 * getView keeps it in the row's tag.
	 */
	private class UserHolder {
		// 整个布局
		private LinearLayout my_follows_parent_layout;
		// 用户头像
		private ImageView portrait_view;
		// 用户昵称
		private TextView user_nick_name;
		// 用户性别
		private ImageView user_gender;
		// 添加时间
		private TextView user_datetime;
		// 用户个性签名
		private TextView user_signature;
		// 用户关系按钮
		private RelativeLayout user_btn_relationship;
		// 用户关系图标
		private ImageView user_relationship_img;
		// 用户关系文字
		private TextView user_relationship_font;
		//管理员/助理星
		private ImageView user_manager_icon;
	}
}
