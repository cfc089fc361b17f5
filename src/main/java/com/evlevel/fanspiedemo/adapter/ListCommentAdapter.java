/*
 * Shows the comments on a piece of content in a list and turns taps on them into profile jumps or
 * reply requests. The current user's id is read from the "login_info" preferences once, at
 * construction, and every click handler compares it with the comment's author to choose between
 * the own-profile screen and another user's centre, or between a reply and a "can't reply to
 * yourself" toast. Each row loads its avatar from a bundled resource or by URL. A reply is drawn
 * with its target's name as a clickable span. Replies are passed to the interaction screen through
 * its static instance, and only while that instance exists.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieInteractionShowActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ListCommentAdapter extends BaseAdapter {

	private Context mContext;
	private Drawable mDefaultDrawable;
	private ArrayList<CommentsInfo> mCommentInfo;
	private int userId;
	private SharedPreferences localLoginSP = null;

	public ListCommentAdapter(Context context) {
		mContext = context;
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		localLoginSP = mContext
				.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// The stored uid defaults to "0" when absent; a non-numeric value would make parseInt
		// throw and the adapter could not be built.
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		mCommentInfo = new ArrayList<CommentsInfo>();
	}

	@Override
	public int getCount() {
		return mCommentInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the server comment id as the row id, so each comment id must be a decimal integer
		// string.
		return Integer.parseInt(mCommentInfo.get(position).getComment_id());
	}

	/**
	 * Replaces all comments with the given page; neither add method notifies the view.
	 */
	public void addItemFirst(List<CommentsInfo> datas) {
		mCommentInfo.clear();
		mCommentInfo.addAll(datas);
	}

	public void addItemLast(List<CommentsInfo> datas) {
		mCommentInfo.addAll(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentsInfo cmtInfo = mCommentInfo.get(position);
		if (convertView == null) {
			CommentHolder commentHolder = new CommentHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tietie_comment_view, null);
			commentHolder.cmt_author_avatar_img = (ImageView) convertView
					.findViewById(R.id.comment_portrait);
			commentHolder.cmt_author_name = (TextView) convertView
					.findViewById(R.id.comment_author);
			commentHolder.cmt_content = (TextView) convertView
					.findViewById(R.id.comment_content);
			commentHolder.cmt_date = (TextView) convertView
					.findViewById(R.id.comment_date);
			convertView.setTag(commentHolder);
		}

		CommentHolder mCmtHolder = (CommentHolder) convertView.getTag();
		if (!cmtInfo.getComments_avatar_path().startsWith("http://")) {
			mCmtHolder.cmt_author_avatar_img.setTag(cmtInfo
					.getComments_avatar_path());
			mCmtHolder.cmt_author_avatar_img.setImageDrawable(mDefaultDrawable);
			// Target size is a third of the screen width rounded, e.g. 1080 / 3 = 360 px for both
			// sides.
			int dipWidth = Math.round(Base.getScreenWidthPx(mContext) / 3.0f);
			new ImageResizer(mContext, dipWidth);
			// The loop only matches indexes inside avatar_list, so an out-of-range avatar index
			// leaves the default drawable in place.
			for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
				if (cmtInfo.getComments_avatar() == i) {
					mCmtHolder.cmt_author_avatar_img
							.setImageBitmap(ImageResizer
									.decodeSampledBitmapFromResource(mContext
											.getResources(),
											AvatarInfo.avatar_list[i], dipWidth,
											dipWidth));
					break;
				}
			}
		} else {
			mCmtHolder.cmt_author_avatar_img.setTag(cmtInfo
					.getComments_avatar_path());
			ImageCacheManager.loadImage(
					cmtInfo.getComments_avatar_path(),
					ImageCacheManager.getImageListener(
							mCmtHolder.cmt_author_avatar_img, mDefaultDrawable,
							mDefaultDrawable,
							cmtInfo.getComments_avatar_path()));
		}

		mCmtHolder.cmt_author_avatar_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(cmtInfo.getAuthor_id());  
			}
		});

		new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				startIntent(cmtInfo.getAuthor_id());  
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(mContext.getResources().getColor(R.color.diy_font));
				ds.setUnderlineText(false);
			}

		};
		
		ClickableSpan csp_to_user = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				startIntent(cmtInfo.getTo_UserId());  
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(mContext.getResources().getColor(R.color.diy_font));
				ds.setUnderlineText(false);
			}
		};
		
		// A non-zero target user marks the comment as a reply.
		if (cmtInfo.getTo_UserId() != 0)
		{
			// The text starts with the two-character prefix and then the name, so the name starts
			// at offset 2 and ends just before a full-width colon.
			String commentContent = "回复" + cmtInfo.getTo_UserName() + "：" + cmtInfo.getComments_content().trim();
			Spannable sp = new SpannableString(commentContent);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// With name "abc" the text "回复abc：hi" has length 8; the prefix 0..2 and the tail 6..8
			// are grey, while 2..6 covers the name plus the colon and links to that user.
			sp.setSpan(csp_to_user, 2, cmtInfo.getTo_UserName().length() + 2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont)), cmtInfo.getTo_UserName().length() + 2 + 1, commentContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mCmtHolder.cmt_content.setText(sp);
		}else{
			mCmtHolder.cmt_content.setText(cmtInfo.getComments_content());
		}
		
		mCmtHolder.cmt_author_name.setText(cmtInfo.getComments_author());	
		mCmtHolder.cmt_date.setText(Helper.handleDateTime(cmtInfo
				.getComments_datetime()));
		// LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the name
		// is coloured but inert.
		mCmtHolder
				.cmt_content.setMovementMethod(LinkMovementMethod.getInstance());
		mCmtHolder.cmt_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Own comments get a toast instead, and a reply is requested only while the
				// interaction screen's static instance is set.
				if (userId != cmtInfo.getAuthor_id()) {
					if (FansPieInteractionShowActivity.instance != null) {
						FansPieInteractionShowActivity.instance.setShowReplyLayout(
								Integer.parseInt(cmtInfo.getComment_id()),
								cmtInfo.getAuthor_id(),
								cmtInfo.getComments_author());
					}
				} else {
					Toast.makeText(mContext,
							R.string.tips_cant_reply_yourself,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the holder set when the view was inflated, so this check passes for
				// any view made here.
				if (v.getTag() != null) {
					if (userId != cmtInfo.getAuthor_id()) {
						if (FansPieInteractionShowActivity.instance != null) {
							FansPieInteractionShowActivity.instance
									.setShowReplyLayout(
											Integer.parseInt(cmtInfo
													.getComment_id()),
											cmtInfo.getAuthor_id(), cmtInfo
													.getComments_author());
						}
					} else {
						Toast.makeText(mContext,
								R.string.tips_cant_reply_yourself,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		return convertView;
	}

	private class CommentHolder {
		ImageView cmt_author_avatar_img;
		TextView cmt_author_name;
		TextView cmt_content;
		TextView cmt_date;
	}

	/**
	 * Another user's id opens the user centre with that id and the origin code 7; the current
	 * user's own id opens the personal screen without extras.
	 */
	private void startIntent(int uId) {
		if (uId != userId) {
			Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("user_id", uId);
			bundle.putInt("from_activity", 7);
			it.putExtras(bundle);
			mContext.startActivity(it);
		} else {
			Intent it = new Intent(mContext, FansPiePersonActivity.class);
			mContext.startActivity(it);
		}
	}
}
