/*
 * Adapts a list of users into rows that show avatar, nickname, gender icon, localised time and a
 * follow button whose look follows a friendship code. Codes 0 and 1 show "关注", 2 shows "已关注" and 3
 * shows "互相关注". A tap on the row opens either the viewer's own page or the user centre. A tap on
 * the button for codes other than 2 and 3 opens the shared FollowReasonDialog, and on success the
 * row's code is raised and the button restyled. Logged-out visitors are sent to login instead.
 * updateRelationShip patches one user's code from outside, and changeCurrentID re-reads the viewer
 * id.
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
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.UserInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;

import java.util.LinkedList;
import java.util.List;

public class ListLikeDetailAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<UserInfo> mInfo;
	private Drawable mDefaultDrawable;

	
	private SharedPreferences localLoginSP = null;
	private int current_uID;
	private FollowReasonDialog mFollowReasonDialog;
	private MyApplication myApplication;

	public ListLikeDetailAdapter( Context context) {
		mContext = context;
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		// SP
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// The viewer id comes from the "uid" string in "login_info", with 0 when it is absent. It
		// only changes afterwards through changeCurrentID.
		current_uID = Integer.parseInt(localLoginSP.getString("uid", "0"));
		mInfo = new LinkedList<UserInfo>();
		// One dialog is shared by all rows, and each button click replaces its response listener,
		// so the response updates the row that was clicked last.
		mFollowReasonDialog=new FollowReasonDialog(context);
		myApplication = (MyApplication) context.getApplicationContext();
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
		// The user id serves as the row id.
		return mInfo.get(position).getUserId();
	}

	/**
	 * Appends without redrawing, so the caller must call notifyDataSetChanged.
	 */
	public void addItemLast(List<UserInfo> data) {
		for (UserInfo info : data) {
			mInfo.addLast(info);
		}

	}
	public void addItemFirst(List<UserInfo> datas) {
		mInfo.clear();
		mInfo.addAll(datas);
	}
	
	/**
	 * Only the first entry with a matching user id is updated. The adapter redraws even when no
	 * entry matches.
	 */
	public void updateRelationShip(int userId,int relationship){
		for(UserInfo info:mInfo){
			if (info.getUserId()==userId) {
				info.setFriendship(relationship);
				break;
			}
		}
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserInfo userInfo = mInfo.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.like_list_item, null);
			UserHolder userHolder = new UserHolder();
			userHolder.like_parent_layout=(LinearLayout) convertView.findViewById(R.id.like_parent_layout);
			userHolder.portrait_view = (ImageView) convertView.findViewById(R.id.like_user_portrait);
			userHolder.user_nick_name = (TextView) convertView.findViewById(R.id.like_user_nick_name);
			userHolder.user_gender = (ImageView) convertView.findViewById(R.id.like_user_gender);
			userHolder.user_datetime = (TextView) convertView.findViewById(R.id.like_user_datetime);
			userHolder.user_btn_relationship = (RelativeLayout) convertView.findViewById(R.id.like_user_btn_relationship);
			userHolder.user_relationship_img = (ImageView) convertView.findViewById(R.id.like_user_relationship_img);
			userHolder.user_relationship_font = (TextView) convertView.findViewById(R.id.like_user_relationship_font);

			convertView.setTag(userHolder); // 关联holder
		}

		final UserHolder mUserHolder = (UserHolder) convertView.getTag();
		// The avatar path is set as the image view's tag and is also handed to the image listener
		// along with the default drawable, which is used both while loading and on error.
		mUserHolder.portrait_view.setTag(userInfo.getAvatarPath());
		ImageCacheManager.loadImage(userInfo.getAvatarPath(),
				ImageCacheManager.getImageListener(mUserHolder.portrait_view, mDefaultDrawable, mDefaultDrawable, userInfo.getAvatarPath()));
		// 初始化昵称
		mUserHolder.user_nick_name.setText(userInfo.getUserNick());
		// 改变性别
		changePersonGenderIcon(mUserHolder, userInfo.getSex());
		// 初始化时间
		mUserHolder.user_datetime.setText(Helper.handleDateTimeToCHN(userInfo.getDatetime()));
		mUserHolder.like_parent_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The friendship code is passed as a string under "like_friendShip" only when
				// opening another user's centre.
				if (current_uID == userInfo.getUserId()) {
					Intent it = new Intent(mContext, FansPiePersonActivity.class);
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("user_id", userInfo.getUserId());
					bundle.putString("like_friendShip", userInfo.getFriendship()+"");
					it.putExtras(bundle);
					mContext.startActivity(it);
				}				
			}
		});
		// 初始化
		if (!myApplication.isLogin()&&myApplication.isVisitor()) {
			// A visitor who is not logged in always sees the button styled as code 1 ("关注"),
			// whatever the stored code is.
			initBtnFollowStyle(mUserHolder, 1);
		} else if (current_uID == userInfo.getUserId()) {
			// Codes 0 to 3 set the button VISIBLE again in initBtnFollowStyle, which is what shows
			// the button again when a recycled row that was hidden here is reused for another
			// user.
			mUserHolder.user_btn_relationship.setVisibility(View.GONE);
		} else {
			initBtnFollowStyle(mUserHolder, userInfo.getFriendship());
		}

		mUserHolder.user_btn_relationship.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is captured at click time, and the callback uses this captured value,
				// not the current one, to pick the new code.
				final int friendShip = userInfo.getFriendship();
				if (!myApplication.isLogin()&&myApplication.isVisitor()) {
					Toast.makeText(mContext, "还没有登录哦...", Toast.LENGTH_SHORT).show();
				      Intent it =new Intent(mContext, FansPieLoginActivity.class);
				      mContext.startActivity(it);
				      return;   
				}
				// Codes 2 and 3 already mean the viewer follows this user, so the button does
				// nothing for them.
				if (friendShip != 2 && friendShip != 3) {
					mFollowReasonDialog.showDialog(userInfo.getUserId());
					mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {

						@Override
						public void OnResponse(Boolean success) {
							if (success) {
				                // A successful follow turns 0 into 2 and 1 (a fan) into 3
				                // (mutual). Any other code is left unchanged but still restyled.
				                if(friendShip==0){
				                	userInfo.setFriendship(2);
				                }else if(friendShip==1){
				                	userInfo.setFriendship(3);
				                }
				                initBtnFollowStyle(mUserHolder, userInfo.getFriendship());
				                if (FansPiePersonActivity.instance != null) {
									// When the viewer's own page is open, it is refreshed so its
									// counts pick up the new follow.
									FansPiePersonActivity.instance.refreshUserInfo(1);
								}
							}			
						}

						@Override
						public void OnError(String errorMsg) {
							Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
						}
					});
			    
				}
			}
		});

		return convertView;
	}

	/**
	 * Sex 1 maps to the male icon and 2 to the female icon. Any other value, including 0, maps to
	 * the unknown icon.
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

	/** 初始化 加关注的按钮样式 */
	private void initBtnFollowStyle(UserHolder userHolder, int friendship) {
		// Codes 0 and 1 look the same. Any code outside 0 to 3 leaves the button exactly as a
		// recycled row left it.
		if (friendship == 1) {//粉丝
			userHolder.user_btn_relationship.setVisibility(View.VISIBLE);
			userHolder.user_relationship_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_fans));
			userHolder.user_relationship_font.setText("关注");
			userHolder.user_relationship_font.setTextColor(mContext.getResources().getColor(R.color.black));
		} else if (friendship == 3) {//互相关注
			userHolder.user_btn_relationship.setVisibility(View.VISIBLE);
			userHolder.user_relationship_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_friend));	
			userHolder.user_relationship_font.setText("互相关注");
			userHolder.user_relationship_font.setTextColor(mContext.getResources().getColor(R.color.nineFont));
		}else if (friendship == 2) {//已关注
			userHolder.user_btn_relationship.setVisibility(View.VISIBLE);
			userHolder.user_relationship_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_follows));
			userHolder.user_relationship_font.setText("已关注");
			userHolder.user_relationship_font.setTextColor(mContext.getResources().getColor(R.color.nineFont));
		} else if (friendship == 0) {
			userHolder.user_btn_relationship.setVisibility(View.VISIBLE);
			userHolder.user_relationship_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_fans));
			userHolder.user_relationship_font.setText("关注");
			userHolder.user_relationship_font.setTextColor(mContext.getResources().getColor(R.color.black));
		}
	}

	@Deprecated
	public int getLastLike_id(){
		// Returns the like id of the last entry. On an empty list, get(-1) throws
		// IndexOutOfBoundsException.
		return mInfo.get(mInfo.size()-1).getLike_id();
	}
	
	public void changeCurrentID(){
		// Later getView calls and clicks compare against the new id, but rows already drawn keep
		// their state until the list is redrawn.
		if (localLoginSP.getString("uid", "0")!=null)
		current_uID=Integer.parseInt(localLoginSP.getString("uid", "0"));
	}
	
	/**
	 * One holder is created per inflated row and stored as its tag, so findViewById runs only once
	 * for each row view.
	 */
	private class UserHolder {
		// 整行布局
		private LinearLayout like_parent_layout;
		// 头像
		private ImageView portrait_view;
		// 昵称
		private TextView user_nick_name;
		// 人的性别
		private ImageView user_gender;
		// 时间
		private TextView user_datetime;
		// 人的关系按钮
		private RelativeLayout user_btn_relationship;
		// 关注状态图标
		private ImageView user_relationship_img;
		// 人的关系
		private TextView user_relationship_font;
	}
}
