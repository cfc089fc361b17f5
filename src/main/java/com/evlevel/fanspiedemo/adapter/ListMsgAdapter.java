/*
 * Binds a list of MessageInfo records to rows of the person_msg_item layout, and uses a holder
 * cached in each row's tag so recycled views skip the lookups. Clicks open the user's own profile
 * or another user's, an article detail, or a CDK detail screen, chosen by message type and by the
 * uid stored in the "login_info" preferences. For type 4 messages, the comment text is scanned for
 * codes like "[1,code]", the matching emojis are fetched through BQMM, and a spannable with image
 * and animated spans is built on a worker thread. Each async step checks that the TextView's tag
 * is unchanged before writing, so results for a row recycled in the meantime are dropped.
 */
package com.evlevel.fanspiedemo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils.TruncateAt;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonMsgDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.MessageInfo;
import com.evlevel.fanspiedemo.gif.AnimatedGifDrawable;
import com.evlevel.fanspiedemo.gif.AnimatedImageSpan;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.ixdetec.baseframe.bitmap.BitmapCreate;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.utils.BQMMBitmapCache;
import com.ixdetec.bqmmsdk.widget.UpdateListener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The list only changes through addItemFirst, addItemLast and clearItems; getView reads it by
 * position, so all calls belong on the UI thread.
 */
public class ListMsgAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MessageInfo> mMsgInfo;
	private Drawable mDefaultDrawable;
	private SharedPreferences localLoginSP = null;
	/**
	 * Logged-in user's id, read once at construction and compared with each message's user ID when
	 * the avatar is tapped.
	 */
	private int userId = 0;

	public ListMsgAdapter(Context context) {
		this.mContext = context;
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// A missing uid gives 0. A stored value that is not an integer makes parseInt throw
		// NumberFormatException here.
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		this.mMsgInfo = new ArrayList<MessageInfo>();
	}

	public int getCount() {
		return mMsgInfo.size();
	}

	public Object getItem(int pos) {
		return mMsgInfo.get(pos);
	}

	public long getItemId(int pos) {
		// Row ids are message IDs rather than positions.
		return mMsgInfo.get(pos).getMsgID();
	}

	// add message list first
	public void addItemFirst(ArrayList<MessageInfo> data) {
		// Despite the name, this replaces the current contents: the list is cleared and then
		// refilled with data.
		mMsgInfo.clear();
		mMsgInfo.addAll(data);
		notifyDataSetChanged();
	}

	// add message list last
	public void addItemLast(ArrayList<MessageInfo> data) {
		mMsgInfo.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * No notifyDataSetChanged here, so the view keeps its old rows until a later add call notifies
	 * it.
	 */
	public void clearItems() {
		mMsgInfo.clear();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MsgHolder mMsgHolder;
		final MessageInfo msgInfo = mMsgInfo.get(position);
		if (convertView == null) {
			mMsgHolder = new MsgHolder();
			// Inflated with a null parent, so the layout's own root layout parameters are not
			// applied against the ListView.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_msg_item, null);
			mMsgHolder.msg_item_parent_layout = (LinearLayout) convertView.findViewById(R.id.msg_item_parent_layout);
			mMsgHolder.msg_user_portrait = (ImageView) convertView.findViewById(R.id.msg_user_portrait);
			mMsgHolder.msg_user_portrait_mask = (ImageView) convertView.findViewById(R.id.msg_user_portrait_mask);
			mMsgHolder.msg_center_layout = (LinearLayout) convertView.findViewById(R.id.msg_center_layout);
			mMsgHolder.msg_center_nick_name = (TextView) convertView.findViewById(R.id.msg_center_nick_name);
			mMsgHolder.msg_center_author_gender = (ImageView) convertView.findViewById(R.id.msg_center_author_gender);
			mMsgHolder.msg_center_like_img = (ImageView) convertView.findViewById(R.id.msg_center_like_img);
			mMsgHolder.msg_center_comment = (TextView) convertView.findViewById(R.id.msg_center_comment);
			mMsgHolder.msg_center_action_date = (TextView) convertView.findViewById(R.id.msg_center_action_date);

			mMsgHolder.msg_diy_parent_layout = (LinearLayout) convertView.findViewById(R.id.msg_diy_parent_layout);
			mMsgHolder.msg_diy_img = (ImageView) convertView.findViewById(R.id.msg_diy_img);
			mMsgHolder.msg_type_text = (TextView) convertView.findViewById(R.id.msg_type_text);
			mMsgHolder.msg_manager_icon = (ImageView) convertView.findViewById(R.id.msg_manager_icon);

			convertView.setTag(mMsgHolder);
		}

		// Read back in both branches, so new and recycled views are bound the same way below.
		mMsgHolder = (MsgHolder) convertView.getTag();
		mMsgHolder.msg_item_parent_layout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				startIntent(msgInfo);
			}
		});
		if (msgInfo.getAvatarPath() != null && msgInfo.getAvatarPath().length() != 0) {
			// The view is tagged with the URL, and the same URL is passed to the image listener
			// along with the default drawable used while loading and on failure.
			mMsgHolder.msg_user_portrait.setTag(msgInfo.getAvatarPath());
			ImageCacheManager.loadImage(msgInfo.getAvatarPath(),
					ImageCacheManager.getImageListener(mMsgHolder.msg_user_portrait, mDefaultDrawable, mDefaultDrawable,
							msgInfo.getAvatarPath()));
		}

		mMsgHolder.msg_user_portrait_mask.setTag(msgInfo.getUserID());
		mMsgHolder.msg_user_portrait_mask.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Another user's avatar opens the user center with a "user_id" extra. The
				// logged-in user's own avatar opens FansPiePersonActivity with no extras.
				if (msgInfo.getUserID() != userId) {
					Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("user_id", msgInfo.getUserID());
					it.putExtras(bundle);
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext, FansPiePersonActivity.class);
					mContext.startActivity(it);
				}
			}
		});
		mMsgHolder.msg_center_nick_name.setText(msgInfo.getNick_Name());
		// 根据是否为管理员显示标识
		if (msgInfo.getManager() == 2) {
			// Manager value 2 shows the manager badge and 3 the assistant badge. Any other value
			// hides the view, so a recycled row never keeps an old badge.
			mMsgHolder.msg_manager_icon.setImageResource(R.drawable.manager_icon);
			mMsgHolder.msg_manager_icon.setVisibility(View.VISIBLE);
		} else if (msgInfo.getManager() == 3) {
			mMsgHolder.msg_manager_icon.setImageResource(R.drawable.assistant_icon);
			mMsgHolder.msg_manager_icon.setVisibility(View.VISIBLE);
		} else {
			mMsgHolder.msg_manager_icon.setVisibility(View.GONE);
		}

		changePersonGenderIcon(mMsgHolder, msgInfo.getUserSex());
		// The MessageInfo becomes the identity token for this row's comment view.
		// showMixedMessageFromStrFromString and showMixedMessage capture it and later compare by
		// reference to detect recycling.
		mMsgHolder.msg_center_comment.setTag(msgInfo);
		// Type 1 shows the content on one ellipsized line. Types 3 and 7 show fixed text, and type
		// 4 shows the comment with emoji parsing. Other types leave the view as it was bound
		// before.
		if (msgInfo.getType() == 1) {
			mMsgHolder.msg_center_comment.setVisibility(View.VISIBLE);
			mMsgHolder.msg_center_comment.setSingleLine(true);
			mMsgHolder.msg_center_comment.setEllipsize(TruncateAt.END);
			mMsgHolder.msg_center_comment.setText(msgInfo.getContent());
		} else if (msgInfo.getType() == 3) {
			mMsgHolder.msg_center_comment.setVisibility(View.VISIBLE);
			mMsgHolder.msg_center_comment.setSingleLine(false);
			mMsgHolder.msg_center_comment.setEllipsize(null);
			mMsgHolder.msg_center_comment.setText("赞了您的作品");
		} else if (msgInfo.getType() == 4) {
			mMsgHolder.msg_center_comment.setVisibility(View.VISIBLE);
			mMsgHolder.msg_center_comment.setSingleLine(false);
			mMsgHolder.msg_center_comment.setEllipsize(null);
			mMsgHolder.msg_center_comment.setText(msgInfo.getComment());
			// The plain setText above is immediately cleared by the called method.
			// parseMixedMsgData extracts only the emoji codes, e.g. "[1,abc] hi" yields one Emoji
			// with code "abc".
			showMixedMessageFromStrFromString(mMsgHolder.msg_center_comment,msgInfo.getComment(),parseMixedMsgData(msgInfo.getComment()));
		} else if (msgInfo.getType() == 7) {
			mMsgHolder.msg_center_comment.setVisibility(View.VISIBLE);
			mMsgHolder.msg_center_comment.setSingleLine(false);
			mMsgHolder.msg_center_comment.setEllipsize(null);
			mMsgHolder.msg_center_comment.setText("推荐了您的作品");
		}
		mMsgHolder.msg_center_action_date.setText(Helper.handleDateTimeToCHN(msgInfo.getDatetime()));

		// A non-empty thumbnail path shows the image and hides the text. Otherwise non-blank
		// content is shown as text. With neither, both views keep their previous visibility.
		if (msgInfo.getThumb_path() != null && msgInfo.getThumb_path().length() > 0) {
			mMsgHolder.msg_diy_img.setVisibility(View.VISIBLE);
			mMsgHolder.msg_type_text.setVisibility(View.GONE);
			if (msgInfo.getThumb_path() != null && msgInfo.getThumb_path().length() != 0) {
				mMsgHolder.msg_diy_img.setTag(msgInfo.getThumb_path());
				ImageCacheManager.loadImage(msgInfo.getThumb_path(), ImageCacheManager.getImageListener(
						mMsgHolder.msg_diy_img, mDefaultDrawable, mDefaultDrawable, msgInfo.getThumb_path()));
			}
		} else if (msgInfo.getContent() != null && msgInfo.getContent().trim().length() > 0) {
			mMsgHolder.msg_diy_img.setVisibility(View.GONE);
			mMsgHolder.msg_type_text.setVisibility(View.VISIBLE);
			mMsgHolder.msg_type_text.setText(msgInfo.getContent());
		}
		// Non-type-1 rows get an article click on the right-hand area that only acts when the
		// article ID is positive. Type 1 rows have the listener removed so a recycled row loses
		// it.
		if (msgInfo.getType() != 1) {
			mMsgHolder.msg_diy_parent_layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (msgInfo.getArticleID() > 0) {
						Intent it = new Intent(mContext, FansPieTTDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("article_id", msgInfo.getArticleID());
						it.putExtras(bundle);
						mContext.startActivity(it);
					}
				}
			});
		} else {
			mMsgHolder.msg_diy_parent_layout.setOnClickListener(null);
			mMsgHolder.msg_diy_parent_layout.setClickable(false);
		}
		return convertView;
	}

	/**
	 * 跳转到指定界面
	 * 
	 * @param msgInfo
	 */
	private void startIntent(MessageInfo msgInfo) {
		// Type 1 opens the CDK detail screen with tips, CDK and URL extras. Types 3, 4 and 7 with
		// a positive article ID open the article detail, and anything else does nothing.
		if (msgInfo.getType() == 1) {
			// 表示是系统发布的送CDK消息，需要有一个中转界面
			Intent it = new Intent(mContext, FansPiePersonMsgDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("game_tips", msgInfo.getContent());
			bundle.putString("game_cdk", msgInfo.getGameCDK());
			bundle.putString("game_url", msgInfo.getGameUrl());
			it.putExtras(bundle);
			mContext.startActivity(it);

		} else {
			if (msgInfo.getArticleID() > 0
					&& (msgInfo.getType() == 3 || msgInfo.getType() == 4 || msgInfo.getType() == 7)) {
				Bundle bundle = new Bundle();
				bundle.putInt("article_id", msgInfo.getArticleID());
				Intent intent = new Intent(mContext, FansPieTTDetailActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * 设置显示图标
	 */
	private void changePersonGenderIcon(MsgHolder mMsgHolder, int sex) {
		// Sex 1 shows the male icon and 2 the female icon. Every other value, including 0, shows
		// the unknown icon.
		switch (sex) {
		case 1:
			// 男性
			mMsgHolder.msg_center_author_gender.setImageResource(R.drawable.gender_male_ico);
			break;
		case 2:
			// 女性
			mMsgHolder.msg_center_author_gender.setImageResource(R.drawable.gender_female_ico);
			break;
		default:
			mMsgHolder.msg_center_author_gender.setImageResource(R.drawable.gender_unknow_ico);
			break;
		}
	}

	/**
	 * Holds the row's child views so getView calls findViewById only once per inflated row.
	 */
	private class MsgHolder {
		private LinearLayout msg_item_parent_layout, msg_center_layout, msg_diy_parent_layout;
		private ImageView msg_user_portrait, msg_user_portrait_mask, msg_center_like_img, msg_center_author_gender,
				msg_diy_img, msg_manager_icon;
		private TextView msg_center_nick_name, msg_center_comment, msg_center_action_date, msg_type_text;
	}

	/**
	 * The text is cleared and the current tag captured first. If BQMMMessageHelper reports no
	 * mixed content, plain text is shown. Otherwise the codes are fetched asynchronously, and both
	 * callbacks hop to the UI thread by casting mContext to Activity, so this adapter must be
	 * built with an Activity context.
	 */
	private void showMixedMessageFromStrFromString(final TextView content, final String messageStr, List<Object> parseMixedMsgData) {
		content.setText("");
		final Object tag = content.getTag();
		if (!BQMMMessageHelper.isMixedMessage(parseMixedMsgData)) {
			content.setText(messageStr);
		} else {
			BQMM.getInstance().fetchEmojisByCodeList(mContext,
					BQMMMessageHelper.findEmojiFormMixedMsg(parseMixedMsgData), new IFetchEmojisByCodeListCallback() {

						@Override
						public void onSuccess(final List<Emoji> emojis) {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The row was rebound to a different message while the fetch
									// ran, so the result is discarded.
									if (content.getTag() != tag) {
										return;
									}
									// A null emoji list falls back to the raw text, prefixes
									// included.
									if (emojis == null) {
										content.setText(messageStr);
									} else {
										// changeString turns "[1,abc]" into "[abc]" before
										// parseMixedMsg pairs the text with the fetched emojis.
										showMixedMessage(content,BQMMMessageHelper.parseMixedMsg(changeString(messageStr), emojis));
									}
								}
							});
						}

						@Override
						public void onError(Throwable e) {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Errors fall back to plain text, but only if the row still
									// shows the same message.
									if (content.getTag() == tag) {
										content.setText(messageStr);
									}
								}
							});
						}
					});
		}
	}

	/**
	 * The spannable is built off the UI thread and posted back. Each Emoji is appended as "[code]"
	 * text, and an image span is laid over exactly those characters. Non-Emoji parts are appended
	 * via toString.
	 */
	private void showMixedMessage(final TextView contentView, final List<Object> mixedCommentMsg) {
		if (mixedCommentMsg != null) {
			final Object tag = contentView.getTag();

			new Thread(new Runnable() {
				@Override
				public void run() {
					final SpannableStringBuilder spannableString = new SpannableStringBuilder();
					for (int i = 0; i < mixedCommentMsg.size(); i++) {
						try {
							// Pauses 10 ms per part, so a message split into 20 parts spends at
							// least 200 ms before the result is posted.
							Thread.sleep(10);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (mixedCommentMsg.get(i).getClass().equals(Emoji.class)) {
							Emoji item = (Emoji) mixedCommentMsg.get(i);
							// The span range is the last tempText.length() characters. For code
							// "abc" the text "[abc]" has 5 characters, so the span covers length-5
							// to length.
							String tempText = "[" + item.getEmoCode() + "]";
							spannableString.append(tempText);
							// 判断表情是否为Emoji
							if (item.isEmoji()) {
								// 表情是Emoji则获取小图
								Bitmap bit = BitmapCreate.bitmapFromFile(item.getPathofThumb(), 40, 40);
								// Emoji-type items use their thumbnail decoded at 40 by 40.
								spannableString.setSpan(new ImageSpan(mContext, bit), spannableString.length()
										- tempText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else if (item.getMainImage() != null && item.getMainImage().endsWith(".gif")) {
								// 表情不是Emoji则获取gif图
								try {
									AnimatedGifDrawable gifDrawable = (AnimatedGifDrawable) BQMMBitmapCache.getInstance()
											.getDrawable(item.getPathofImage());
									// Lets each GIF frame change redraw the TextView;
									// postInvalidate is safe from non-UI threads.
									UpdateListener updateListener = new UpdateListener() {
										@Override
										public void update() {
											contentView.postInvalidate();
										}
									};
									AnimatedImageSpan aspan;

									if (gifDrawable != null) {
										aspan = new AnimatedImageSpan(gifDrawable, updateListener);
									} else {
										// On a cache miss the GIF is decoded from its file at 0.6
										// scale and stored in BQMMBitmapCache under its path, so
										// later rows reuse the drawable.
										InputStream is = new FileInputStream(item.getPathofImage());
										AnimatedGifDrawable gifDrawable1 = new AnimatedGifDrawable(is, item.getPathofImage(),
												0.6f);
										aspan = new AnimatedImageSpan(gifDrawable1, updateListener);
										BQMMBitmapCache.getInstance().putDrawable(item.getPathofImage(), gifDrawable1);
										is.close();
									}
									spannableString.setSpan(aspan, spannableString.length() - tempText.length(),
											spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								} catch (Exception e) {
									// On any failure the "[code]" placeholder stays as plain text.
									Log.e("--", String.valueOf(e.getMessage()), e);
								}
							} else if (item.getMainImage() != null && item.getMainImage().endsWith(".png")) {
								// PNG stickers use their thumbnail at 100 by 100. Items matching
								// no branch keep only the placeholder text.
								Bitmap bit = BitmapCreate.bitmapFromFile(item.getPathofThumb(), 100, 100);
								spannableString.setSpan(new ImageSpan(mContext, bit), spannableString.length()
										- tempText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						} else {
							spannableString.append(mixedCommentMsg.get(i).toString());
						}
					}
					((Activity) contentView.getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Same recycling guard as in the fetch callbacks, checked again after
							// the background build.
							if (contentView.getTag() != tag) {
								return;
							}
							contentView.setText(spannableString);
							AnimatedImageSpan gifSpan[] = spannableString.getSpans(0, spannableString.length(),
									AnimatedImageSpan.class);
							// Animated spans start drawing only after the text is set on the view.
							for (AnimatedImageSpan itemSpan : gifSpan) {
								itemSpan.startDraw();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Matches "[1,word]" or "[2,word]", where word is one or more \w characters, and replaces each
	 * matched text with "[word]", e.g. "[2,smile]ok" becomes "[smile]ok". The matcher scans the
	 * original string while replace rewrites every occurrence in the copy, so duplicates are
	 * handled on the first match.
	 */
	public static String changeString(String str) {
		Pattern p = Pattern.compile("\\[([12]),(\\w+)\\]");
		Matcher m = p.matcher(str);
		while (m.find()) {
			str = str.replace(m.group(), "[" + m.group(2) + "]");
		}
		return str;
	}

	/**
	 * Uses the same pattern as changeString and returns one Emoji per match, in order, with only
	 * the code set. Repeated codes produce repeated entries, and text without matches gives an
	 * empty list.
	 */
	public static List<Object> parseMixedMsgData(String str) {
		List<Object> datas = new ArrayList<Object>();
		Pattern p = Pattern.compile("\\[([12]),(\\w+)\\]");
		Matcher m = p.matcher(str);
		while (m.find()) {
			Emoji itemEmoji = new Emoji();
			itemEmoji.setEmoCode(m.group(2));
			datas.add(itemEmoji);
		}
		return datas;
	}
}
