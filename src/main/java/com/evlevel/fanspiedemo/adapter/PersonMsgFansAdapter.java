/*
 * Binds messages, each carrying a sender user, an optional follow reason and a follow status, to
 * list rows, and lets the viewer follow each sender back through a shared follow-reason dialog.
 * Callers load data with addItemFirst (replace) or addItemLast (append), and neither refreshes the
 * view, so notifyDataSetChanged must follow. A message's status drives its button: 0 offers a
 * follow-back and 1 shows the mutual state. Both updateRelationShip and a successful dialog
 * response change that status and refresh the list.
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
import com.evlevel.fanspiedemo.data.MessageInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;

import java.util.ArrayList;

public class PersonMsgFansAdapter extends BaseAdapter {

	/**
	 * Messages in display order; getItemId uses each message's id, not its sender's user id.
	 */
	private ArrayList<MessageInfo> mInfo;

	/**
	 * One dialog is shared by all rows; each tap points it at that row's user and registers a
	 * fresh response listener.
	 */
	private FollowReasonDialog mFollowReasonDialog;

	private SharedPreferences localLoginSP;

	/**
	 * Parsed from the stored uid string at construction, so a missing entry gives 0 and a
	 * non-numeric value throws NumberFormatException.
	 */
	private int current_uID = 0;
	private Drawable mDefaultDrawable;

	private Context mContext;

	public PersonMsgFansAdapter(Context context) {
		mContext = context;
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		mFollowReasonDialog = new FollowReasonDialog(mContext);

		localLoginSP = mContext.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		current_uID = Integer
				.parseInt(localLoginSP.getString("uid", "0"));
		mInfo = new ArrayList<MessageInfo>();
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
		return mInfo.get(position).getMsgID();
	}

	/***
	 * 下拉刷新
	 * 
	 * @param data
	 */
	public void addItemFirst(ArrayList<MessageInfo> data) {
		// Clearing first makes this a full replacement rather than a merge.
		mInfo.clear();
		mInfo.addAll(data);
	}

	/***
	 * 拉取更多
	 * 
	 * @param data
	 */
	public void addItemLast(ArrayList<MessageInfo> data) {
		// Appends after the existing messages without deduplication or a refresh.
		mInfo.addAll(data);
	}

	/***
	 * 更新我的粉丝的关注状态
	 * 
	 * @param userID
	 */
	public void updateRelationShip(int userID, int status) {
		// Only the first message from this user is updated, so when the same user sent several
		// messages the later ones keep their old status.
		for (MessageInfo info : mInfo) {
			if (info.getUserID() == userID) {
				info.setStatus(status);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageInfo msgInfo = mInfo.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.my_msg_fans_view, null);
			MessageHolder msgHolder = new MessageHolder();

			// 父容器
			msgHolder.msg_my_fans_parent_layout = (LinearLayout) convertView.findViewById(R.id.msg_my_fans_parent_layout);
			// 用户头像
			msgHolder.portrait_view = (ImageView) convertView.findViewById(R.id.user_portrait);
			// 用户昵称
			msgHolder.user_nick_name = (TextView) convertView.findViewById(R.id.user_nick_name);
			// 用户性别
			msgHolder.user_gender = (ImageView) convertView.findViewById(R.id.user_gender);

			// 关注的类型
			msgHolder.user_follow_tv = (TextView) convertView.findViewById(R.id.user_follow_tv);
			// 关注理由
			msgHolder.user_follow_reason = (TextView) convertView.findViewById(R.id.user_follow_reason);
			// 添加日期
			msgHolder.user_datetime = (TextView) convertView.findViewById(R.id.user_datetime);
			// 用户个性签名
			msgHolder.user_signature = (TextView) convertView.findViewById(R.id.user_signature);
			// 关系按钮
			msgHolder.user_btn_relationship = (RelativeLayout) convertView.findViewById(R.id.user_btn_relationship);
			// 关系按钮的图标
			msgHolder.user_relationship_img = (ImageView) convertView.findViewById(R.id.user_relationship_img);
			// 关系按钮的文字
			msgHolder.user_relationship_font = (TextView) convertView.findViewById(R.id.user_relationship_font);

			convertView.setTag(msgHolder);
		}
		final MessageHolder mMsgHolder = (MessageHolder) convertView.getTag();
		// The listener is set on every bind so a recycled row never opens the previous message's
		// user; a user id of 0 or less shows an error toast instead of opening a page.
		mMsgHolder.msg_my_fans_parent_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (msgInfo.getUserID() > 0) {
					Intent it = new Intent(mContext,
							FansPieUserCenterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("user_id", msgInfo.getUserID());
					bundle.putInt("from_activity", 6);
					it.putExtras(bundle);
					mContext.startActivity(it);
				} else {
					Toast.makeText(mContext, R.string.tips_user_info_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 头像
		mMsgHolder.portrait_view.setTag(msgInfo.getAvatarPath());
		// The avatar path is also stored as the portrait's tag and passed to the listener, with
		// the default drawable given for both drawable slots.
		ImageCacheManager.loadImage(msgInfo.getAvatarPath(),
				ImageCacheManager.getImageListener(mMsgHolder.portrait_view,
						mDefaultDrawable, mDefaultDrawable, msgInfo
								.getAvatarPath()));
		// 昵称
		mMsgHolder.user_nick_name.setText(msgInfo.getNick_Name());
		// 性别
		changePersonGenderIcon(mMsgHolder, msgInfo.getUserSex());

		// A reason that is blank after trimming, for example "  ", hides both the label and the
		// text, so a recycled row does not keep showing an old reason.
		if (msgInfo.getContent().trim().length() > 0) {
			mMsgHolder.user_follow_tv.setVisibility(View.VISIBLE);
			mMsgHolder.user_follow_reason.setVisibility(View.VISIBLE);
			mMsgHolder.user_follow_reason.setText(msgInfo.getContent());
		} else {
			mMsgHolder.user_follow_tv.setVisibility(View.GONE);
			mMsgHolder.user_follow_reason.setVisibility(View.GONE);
		}

		// Status 0 shows the follow button with a click handler; status 1 shows the mutual state
		// and removes the handler.
		if (msgInfo.getStatus() == 0) {
			mMsgHolder.user_relationship_img
					.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.person_my_fans));
			mMsgHolder.user_relationship_font.setText("关注");
			mMsgHolder.user_relationship_font.setTextColor(mContext
					.getResources().getColor(R.color.black));
			mMsgHolder.user_btn_relationship
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mFollowReasonDialog.showDialog(msgInfo.getUserID());
							mFollowReasonDialog
									.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
										@Override
										public void OnResponse(Boolean success) {
											// The status change to 1 is what the next getView
											// reads, so after notifyDataSetChanged the row stays
											// mutual and loses its click handler; a false result
											// and an error both show the same failure toast.
											if (success) {
												msgInfo.setStatus(1);
												notifyDataSetChanged();
												// On success the row is marked mutual and the button is
												// restyled to the mutual state.
												mMsgHolder.user_relationship_img
														.setImageDrawable(mContext
																.getResources()
																.getDrawable(
																		R.drawable.person_my_friend));
												mMsgHolder.user_relationship_font
														.setText("互相关注");
												mMsgHolder.user_relationship_font
														.setTextColor(mContext
																.getResources()
																.getColor(
																		R.color.nineFont));
											} else {
												Toast.makeText(
														mContext,
														R.string.tips_operation_failed,
														Toast.LENGTH_SHORT)
														.show();
											}
										}

										@Override
										public void OnError(String errorMsg) {
											Toast.makeText(
													mContext,
													R.string.tips_operation_failed,
													Toast.LENGTH_SHORT).show();
										}
									});
						}
					});
		} else if (msgInfo.getStatus() == 1) {
			mMsgHolder.user_relationship_img
					.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.person_my_friend));
			mMsgHolder.user_relationship_font.setText("互相关注");
			mMsgHolder.user_relationship_font.setTextColor(mContext
					.getResources().getColor(R.color.nineFont));
			// 复用的条目不能保留之前的关注操作
			mMsgHolder.user_btn_relationship.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Gender 1 shows the male icon, 2 the female icon, and any other value the unknown icon.
	 */
	private void changePersonGenderIcon(MessageHolder userHolder, int gender) {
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

	/**
	 * Caches one row's views; it is created once per inflated row and kept in that row's tag.
	 */
	private class MessageHolder {
		// 整个布局
		private LinearLayout msg_my_fans_parent_layout;
		// 用户头像
		private ImageView portrait_view;
		// 用户昵称
		private TextView user_nick_name;
		// 用户性别
		private ImageView user_gender;

		// 关注的类型
		private TextView user_follow_tv;
		// 关注理由
		private TextView user_follow_reason;
		// 时间
		private TextView user_datetime;
		// 用户个性签名
		private TextView user_signature;
		// 用户关系按钮
		private RelativeLayout user_btn_relationship;
		// 用户关系图标
		private ImageView user_relationship_img;
		// 用户关系文字
		private TextView user_relationship_font;
	}
}
