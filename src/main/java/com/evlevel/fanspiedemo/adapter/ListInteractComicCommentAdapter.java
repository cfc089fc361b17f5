/*
 * Adapts a list of comment records into rows that each hold one TextView, built as a spannable
 * line of "author：text" or "author回复target：text". The author and reply-target names are clickable
 * spans that open a user page, and a tap elsewhere on the text or row asks the interaction
 * screen's static instance to open a reply form for that comment. Replying to the viewer's own
 * comment is refused with a toast. addItemFirst replaces the data and addItemLast appends to it,
 * and neither redraws, so callers must call notifyDataSetChanged themselves.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.FansPieInteractionShowActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.util.Base;

import java.util.ArrayList;
import java.util.List;

public class ListInteractComicCommentAdapter extends BaseAdapter {

	private ArrayList<CommentsInfo> mCommentInfo;
	private Context mContext;
	private Drawable mDefaultDrawable;
	private SharedPreferences localLoginSP = null;
	private int userId;

	public ListInteractComicCommentAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// The viewer id is read once, here, from the "uid" string in "login_info", with 0 when it
		// is absent. A later login is not seen by this adapter, and a non-numeric value makes
		// parseInt throw.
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
		// Comment ids are stored as strings, so a non-numeric id throws NumberFormatException here
		// and again in the reply handlers.
		return Integer.parseInt(mCommentInfo.get(position).getComment_id());
	}

	/**
	 * Clears the list and then copies, so passing an empty list leaves the adapter empty.
	 */
	public void addItemFirst(List<CommentsInfo> data) {
		mCommentInfo.clear();
		mCommentInfo.addAll(data);
	}

	public void addItemLast(List<CommentsInfo> data) {
		mCommentInfo.addAll(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentsInfo cmtInfo = mCommentInfo.get(position);
		CommentHolder mCmtHolder;
		if (convertView == null) {
			mCmtHolder = new CommentHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.interact_comic_comment_item, null);
			mCmtHolder.cmt_content = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(mCmtHolder);
		}
		// Reading the tag after the branch gives the holder for both newly inflated and recycled
		// rows.
		mCmtHolder = (CommentHolder) convertView.getTag();
		// 单击评论者 【评论者】
		ClickableSpan csp_from_user = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				startIntent(cmtInfo.getAuthor_id());
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(mContext.getResources().getColor(R.color.cmt_authorColor));
				ds.setUnderlineText(false); // 去掉下划线
			}
		};
		// 单击 回应谁 【回应谁】
		ClickableSpan csp_to_user = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				startIntent(cmtInfo.getTo_UserId());
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(mContext.getResources().getColor(R.color.cmt_authorColor));
				ds.setUnderlineText(false); // 去掉下划线
			}
		};
		// A nonzero target id means the comment is a reply. For author "Ann" and target "Bob", the
		// text is "Ann回复Bob：hi". The author span covers 0..4 ("Ann回"), content colour covers 3..5,
		// the target span covers 5..9 ("Bob："), and content colour covers 9 to the end.
		if (cmtInfo.getTo_UserId() != 0) {
			String commentContent = cmtInfo.getComments_author() + "回复" + cmtInfo.getTo_UserName() + "：" + cmtInfo.getComments_content().trim();
			Spannable sp;
			sp = new SpannableString(commentContent);
			sp.setSpan(csp_from_user, 0, cmtInfo.getComments_author().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cmt_contentColor)), cmtInfo.getComments_author().length(), cmtInfo.getComments_author().length() + 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(csp_to_user, cmtInfo.getComments_author().length() + 2, cmtInfo.getComments_author().length() + 2 + cmtInfo.getTo_UserName().length() + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cmt_contentColor)), cmtInfo.getComments_author().length() + 2 + cmtInfo.getTo_UserName().length() + 1,
					commentContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mCmtHolder.cmt_content.setText(sp);
		} else {
			String commentContent = cmtInfo.getComments_author() + "：" + cmtInfo.getComments_content().trim();
			Spannable sp;
			sp = new SpannableString(commentContent);
			// 单击目标为【评论者】
			sp.setSpan(csp_from_user, 0, cmtInfo.getComments_author().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// For a plain comment such as "Ann：hi", the author span covers 0..4 ("Ann：") and
			// content colour runs from 3 to the end.
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cmt_contentColor)), cmtInfo.getComments_author().length(), commentContent.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mCmtHolder.cmt_content.setText(sp);
		}
		// 设置显示内容可点击
		mCmtHolder.cmt_content.setMovementMethod(LinkMovementMethod.getInstance());
		// add OnClickListener【对评论进行回复】
		mCmtHolder.cmt_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same check and call appear in the row listener below, so the text view and
				// the rest of the row behave alike. The reply form is only opened while the
				// interaction screen's static instance is set.
				if (userId != cmtInfo.getAuthor_id()) {
					if (FansPieInteractionShowActivity.instance != null) {
						FansPieInteractionShowActivity.instance.setShowReplyLayout(Integer.parseInt(cmtInfo.getComment_id()), cmtInfo.getAuthor_id(), cmtInfo.getComments_author());
					}
				} else {
					Toast.makeText(mContext, R.string.tips_cant_reply_yourself, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 单击整行，对评论进行回复
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows inflated in getView always carry the holder tag, so the test passes for
				// them.
				if (v.getTag() != null) {
					if (userId != cmtInfo.getAuthor_id()) {
						if (FansPieInteractionShowActivity.instance != null) {
							FansPieInteractionShowActivity.instance.setShowReplyLayout(Integer.parseInt(cmtInfo.getComment_id()), cmtInfo.getAuthor_id(), cmtInfo.getComments_author());
						}
					} else {
						Toast.makeText(mContext, R.string.tips_cant_reply_yourself, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * 单击某人，进入个人中心
	 * 
	 * @param uId
	 */
	private void startIntent(int uId) {
		// For another user, the user centre opens with that id and a from_activity code of 7. For
		// the viewer, their own person page opens with no extras.
		if (uId != userId) {
			Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("user_id", uId);
			bundle.putInt("from_activity", 7);// 标识来自于什么地方
			it.putExtras(bundle);
			mContext.startActivity(it);
		} else {
			Intent it = new Intent(mContext, FansPiePersonActivity.class);
			mContext.startActivity(it);
		}
	}

	private class CommentHolder {
		TextView cmt_content;
	}

}
