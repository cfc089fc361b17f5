/*
 * Feeds a list with article cards for a keyword page. mInfo holds the rows in display order, and
 * the two add methods fill idList and listDownloadFlag alongside it. getView builds a full card
 * only for rows whose view type is 4. It fills a DiyHolder with the thumbnail, author, follow
 * button, keyword chips, liker avatars and comments, and wires clicks that open other activities
 * or start background tasks. Like, follow, delete and report actions go through task objects whose
 * listeners write back into mInfo and call notifyDataSetChanged. The logged-in user id is reread
 * on every getView and decides which buttons and menu entries a row offers.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieKeywordActivity;
import com.evlevel.fanspiedemo.app.FansPieLikeDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.DeleteMyTieTieTask;
import com.evlevel.fanspiedemo.task.DownloadImageInBackgroundTask;
import com.evlevel.fanspiedemo.task.GetAddLikeTask;
import com.evlevel.fanspiedemo.task.GetRemoveLikeTask;
import com.evlevel.fanspiedemo.task.ProsecuteTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Callers load rows through addItemFirst or addItemLast and refresh the list themselves. Row
 * clicks and task results change the rows afterwards.
 */
public class ListKeywordAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Keyword id of the page hosting this list. Tapping a chip with this same id does nothing, so
	 * the page does not reopen itself.
	 */
	private int srcKeyId;
	/**
	 * Rows in display order. Every position handed in by the list, and every index from the like
	 * task, is used directly as an index into this list.
	 */
	private LinkedList<ArticleListInfo> mInfo;
	/**
	 * Ids already added, checked by addItemLast to skip duplicates. removeSpecialData and
	 * clearItems leave it as it is, so an id dropped from mInfo is still skipped by later
	 * addItemLast calls until addItemFirst resets the list.
	 */
	private ArrayList<Integer> idList;
	/**
	 * Receives one false entry for each row added by the two add methods.
	 */
	private ArrayList<Boolean> listDownloadFlag;

	/**
	 * Id of the logged-in user, parsed from the uid string in login_info, or 0 when none is
	 * stored. It is compared with author ids to hide the follow button, pick the more-menu entries
	 * and block self-replies.
	 */
	private int userId;
	/**
	 * Avatar path of the current user. It is rebuilt from user_info when a like is shown locally.
	 */
	private String userPath;
	/**
	 * Screen width in pixels, read once. It sizes the square thumbnail and bounds how many liker
	 * avatars fit in a row.
	 */
	private final int screenWidth;

	/**
	 * Placeholder passed to the image cache both as the loading image and as the error image.
	 */
	private Drawable mDefaultDrawable;
	/**
	 * Replaced by a fresh map holding only the current position each time a type 4 row is
	 * inflated.
	 */
	private HashMap<Integer, ArrayList<Integer>> avatars;

	private MyApplication myApplication;

	/**
	 * One dialog shared by every row. Each follow tap replaces its response listener, so the
	 * result goes to the row tapped last.
	 */
	private FollowReasonDialog mFollowReasonDialog;

	/**
	 * Recomputed on every type 4 bind: how many 25dp avatars plus 10dp gaps fit beside the like
	 * counter, capped at 10.
	 */
	private int imgCount, imgCount_twoWrod;

	private SharedPreferences localLoginSP = null;
	private SharedPreferences localUserSP = null;

	/**
	 * Two dp converted to pixels once. Used as the top and bottom padding of each comment line.
	 */
	private int commentPadding;

	/**
	 * Reads screen metrics, the placeholder drawable and the logged-in user once. getView later
	 * rereads the uid, but userPath changes only in the like handler.
	 */
	public ListKeywordAdapter(Context context, int srcKeyId) {
		this.mContext = context;
		this.srcKeyId = srcKeyId;
		this.mInfo = new LinkedList<ArticleListInfo>();
		this.idList = new ArrayList<Integer>();
		this.listDownloadFlag = new ArrayList<Boolean>();

		myApplication = (MyApplication) mContext.getApplicationContext();

		screenWidth = Base.getScreenWidthPx(mContext);
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		mFollowReasonDialog = new FollowReasonDialog(mContext);

		localLoginSP = mContext
				.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		localUserSP = mContext.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);

		// The "0" default gives 0 when nobody is logged in. A stored uid that is not numeric makes
		// parseInt throw here.
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		userPath = localUserSP.getString("avatar_path", null);

		commentPadding = Helper.dip2px(mContext, 2);
	}

	@Override
	public int getCount() {
		return mInfo.size();
	}

	@Override
	public Object getItem(int i) {
		return mInfo.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The item id comes from getArticle_id, while getItemByArticleId, addItemLast and
		// removeSpecialData all match on getId.
		return mInfo.get(i).getArticle_id();
	}

	/**
	 * Linear scan that returns the first row whose getId matches, or null when none does.
	 */
	public ArticleListInfo getItemByArticleId(int article_id) {
		ArticleListInfo info = null;
		for (ArticleListInfo item : mInfo) {
			if (item.getId() == article_id) {
				info = item;
				break;
			}
		}
		return info;
	}

	/**
	 * Appends rows in order and skips any id already in idList. Because idList grows inside the
	 * loop, duplicates within data are dropped too: with idList [7] and data ids [5, 7, 5], only
	 * one 5 is appended. Each contains check is a linear scan. The list is not refreshed here.
	 */
	public void addItemLast(List<ArticleListInfo> data) {
		for (ArticleListInfo info : data) {
			if (!idList.contains(info.getId())) {
				mInfo.addLast(info);
				idList.add(info.getId());
				listDownloadFlag.add(false);
			}
		}
	}

	/**
	 * Replaces every row with data, unlike addItemLast, which appends. Duplicates inside data are
	 * kept here. idList and listDownloadFlag are rebuilt to match. The caller must call
	 * notifyDataSetChanged.
	 */
	public void addItemFirst(List<ArticleListInfo> data) {
		mInfo.clear();
		mInfo.addAll(data);
		idList.clear();
		listDownloadFlag.clear();
		for (int i = 0; i < data.size(); i++) {
			idList.add(data.get(i).getId());
			listDownloadFlag.add(false);
		}
	}

	/**
	 * Sets the friendship value on every row by this author, so all of their cards show the same
	 * follow state, and then refreshes.
	 */
	public void updateItem(int author_id, int friendship) {
		for (ArticleListInfo article : mInfo) {
			if (article.getAuthor_id() == author_id) {
				article.setFriendship(friendship);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Must exceed 4, the largest value getItemViewType returns, so the list keeps type 4 rows in
	 * their own recycling pool.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		ArticleListInfo articleInfo = mInfo.get(position);
		// Only three view-type values come out of here: 4 for type 4, -2 for type -2, and 0 for
		// everything else. getView inflates and binds only type 4 rows; for any other type it
		// returns the recycled view as passed in, or an empty view when there is none.
		return (articleInfo.getType() != 4 ? (articleInfo
				.getType() != -2 ? 0 : -2) : 4);
	}

	/**
	 * Clears only the rows, with no refresh. idList keeps its ids.
	 */
	public void clearItems() {
		mInfo.clear();
	}

	/**
	 * Removes only the first row with this id. The break must follow the remove: letting the
	 * for-each go on after changing the list would throw ConcurrentModificationException. Called
	 * after a successful delete.
	 */
	private void removeSpecialData(int id) {
		for (ArticleListInfo data : mInfo) {
			if (data.getId() == id) {
				mInfo.remove(data);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Inflates a new holder only when no recycled view is given and the row is type 4. Then, on
	 * every call, it binds all holder views from the current article. A recycled view for a type 4
	 * row comes from the type 4 pool, so its tag is a DiyHolder.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ArticleListInfo articleListInfo = mInfo.get(position);
		int type = getItemViewType(position);

		// The uid is reread on every bind so a login or logout shows up without rebuilding the
		// adapter.
		localLoginSP = mContext
				.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));

		if ((convertView == null) && (type == 4)) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.exp_detail_top_list_item, null);
			final DiyHolder diyHolder = new DiyHolder();
			diyHolder.home_diy_item_rec_flag = (ImageView) convertView
					.findViewById(R.id.home_diy_item_rec_flag);
			diyHolder.home_diy_list_thumb_image = (ImageView) convertView
					.findViewById(R.id.home_diy_list_thumb_image);
			diyHolder.author_rank_linear = (LinearLayout) convertView
					.findViewById(R.id.author_rank_linear);
			diyHolder.author_ico_linear = (LinearLayout) convertView
					.findViewById(R.id.author_ico_linear);
			diyHolder.home_diy_list_title = (LinearLayout) convertView
					.findViewById(R.id.home_diy_list_title);
			diyHolder.home_diy_list_hot_topic = (LinearLayout) convertView
					.findViewById(R.id.home_diy_list_hot_topic);

			diyHolder.home_diy_list_title_content = (TextView) convertView
					.findViewById(R.id.home_diy_list_title_content);
			diyHolder.home_diy_list_title_content_ll = (LinearLayout) convertView
					.findViewById(R.id.home_diy_list_title_content_ll);

			diyHolder.list_tt_keyword_layout = (AutomaticWrapLayout) convertView
					.findViewById(R.id.list_tt_keyword_layout);

			diyHolder.home_diy_list_linear = (FrameLayout) convertView
					.findViewById(R.id.home_diy_list_linear);
			diyHolder.home_diy_list_author = (TextView) convertView
					.findViewById(R.id.home_diy_list_author);
			diyHolder.home_diy_list_date = (TextView) convertView
					.findViewById(R.id.home_diy_list_date);

			diyHolder.portrait_layout = (FrameLayout) convertView
					.findViewById(R.id.portrait_layout);
			diyHolder.home_diy_list_portrait = (ImageView) convertView
					.findViewById(R.id.home_diy_list_portrait);

			diyHolder.home_diy_info_btn_follow = (LinearLayout) convertView
					.findViewById(R.id.home_diy_info_btn_follow);
			diyHolder.home_diy_info_btn_follow_img = (ImageView) convertView
					.findViewById(R.id.home_diy_info_btn_follow_img);
			diyHolder.home_diy_info_btn_follow_font = (TextView) convertView
					.findViewById(R.id.home_diy_info_btn_follow_font);

			diyHolder.home_diy_list_topic_layout = (RelativeLayout) convertView
					.findViewById(R.id.home_diy_list_topic_layout);
			diyHolder.home_diy_list_from_topic = (TextView) convertView
					.findViewById(R.id.home_diy_list_from_topic);

			diyHolder.home_diy_btn_like = (LinearLayout) convertView
					.findViewById(R.id.home_diy_btn_like);
			diyHolder.home_diy_img_like = (ImageView) convertView
					.findViewById(R.id.home_diy_img_like);
			diyHolder.home_diy_font_like = (TextView) convertView
					.findViewById(R.id.home_diy_font_like);

			diyHolder.home_diy_btn_comment = (LinearLayout) convertView
					.findViewById(R.id.home_diy_btn_comment);

			diyHolder.home_diy_btn_share = (LinearLayout) convertView
					.findViewById(R.id.home_diy_btn_share);

			diyHolder.home_diy_btn_more = (LinearLayout) convertView
					.findViewById(R.id.home_diy_btn_more);

			diyHolder.home_diy_avatar_img_list = (LinearLayout) convertView
					.findViewById(R.id.home_diy_avatar_img_list);

			diyHolder.home_diy_like_layout = (FrameLayout) convertView
					.findViewById(R.id.home_diy_like_layout);
			diyHolder.home_diy_like_avatar = (ImageView) convertView
					.findViewById(R.id.home_diy_like_avatar);
			diyHolder.home_diy_comment_list = (LinearLayout) convertView
					.findViewById(R.id.home_diy_comment_list);
			diyHolder.home_diy_user_comment_list = (LinearLayout) convertView
					.findViewById(R.id.home_diy_user_comment_list);

			diyHolder.home_diy_comment_layout = (LinearLayout) convertView
					.findViewById(R.id.home_diy_comment_layout);
			diyHolder.home_diy_user_name = (TextView) convertView
					.findViewById(R.id.home_diy_user_name);
			diyHolder.home_diy_user_comment = (TextView) convertView
					.findViewById(R.id.home_diy_user_comment);
			diyHolder.home_diy_all_comment = (LinearLayout) convertView
					.findViewById(R.id.home_diy_all_comment);
			diyHolder.home_diy_comment_count = (TextView) convertView
					.findViewById(R.id.home_diy_comment_count);

			// A fresh map is created per inflate, so it only ever holds the position of the row
			// inflated last.
			this.avatars = new HashMap<Integer, ArrayList<Integer>>();
			this.avatars.put(position, null);

			// Thumbnail visibility is first set here, at inflate time, from the article bound
			// first. Every bind sets it again for the article being shown.
			if (articleListInfo.getThumb_path().length() == 0) {
				diyHolder.home_diy_list_thumb_image.setVisibility(View.GONE);
			} else {
				diyHolder.home_diy_list_thumb_image.setVisibility(View.VISIBLE);
			}

			// The holder rides in the view tag so later binds skip findViewById.
			convertView.setTag(diyHolder);
		}

		if (type == 4) {
			final DiyHolder mDiyHolder = (DiyHolder) convertView.getTag();
			// The recommendation flag is hidden on every row.
			mDiyHolder.home_diy_item_rec_flag.setVisibility(View.GONE);

			// Kind 1 and kind 2 show a fixed label in their own color in place of the date. Any
			// other kind shows the formatted datetime in the normal color.
			if (articleListInfo.getKind() == 1) {
				mDiyHolder.home_diy_list_date.setText("推荐");
				mDiyHolder.home_diy_list_date.setTextColor(mContext
						.getResources().getColor(R.color.topic_detail_tag_top));
			} else if (articleListInfo.getKind() == 2) {
				mDiyHolder.home_diy_list_date.setText("最热");
				mDiyHolder.home_diy_list_date.setTextColor(mContext
						.getResources().getColor(R.color.topic_detail_tag_hot));
			} else {
				mDiyHolder.home_diy_list_date.setText(Helper
						.handleDateTime(articleListInfo.getDatetime()));
				mDiyHolder.home_diy_list_date.setTextColor(mContext
						.getResources().getColor(R.color.nineFont));
			}

			// The topic strip is hidden on every row of this list.
			mDiyHolder.home_diy_list_topic_layout.setVisibility(View.GONE);

			// A square of screen width, so a 1080 px wide screen gives a 1080 x 1080 thumbnail
			// whatever the image ratio.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					screenWidth, screenWidth);
			mDiyHolder.home_diy_list_thumb_image.setLayoutParams(param);

			// Trimming first means a description of only whitespace hides both the text and its
			// container.
			if (articleListInfo.getDescription().trim().length() > 0) {
				mDiyHolder.home_diy_list_title_content.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_list_title_content_ll.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_list_title_content.setText(articleListInfo
						.getDescription());
			} else {
				mDiyHolder.home_diy_list_title_content.setVisibility(View.GONE);
				mDiyHolder.home_diy_list_title_content_ll.setVisibility(View.GONE);
			}

			// The hot-topic container is emptied and nothing is added back in this adapter.
			mDiyHolder.home_diy_list_hot_topic.removeAllViews();

			// Chips are rebuilt on every bind, after removeAllViews, because a recycled holder
			// still holds the chips of the article it showed before.
			if (articleListInfo.getKeyWord_ids() != null
					&& articleListInfo.getKeyWord_ids().size() > 0) {
				mDiyHolder.list_tt_keyword_layout.setVisibility(View.VISIBLE);
				mDiyHolder.list_tt_keyword_layout.removeAllViews();
				int keyword_id;
				String keyword_value;
				for (int i = 0; i < articleListInfo.getKeyWord_ids().size(); i++) {
					keyword_id = articleListInfo.getKeyWord_ids().get(i);
					// The label comes from the keyword map by id. An id missing from the map
					// yields null, which TextView shows as empty text.
					keyword_value = articleListInfo.getKeyWordMap().get(
							keyword_id);

					final TextView textView = new TextView(mContext);
					LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					textParams.rightMargin = Helper.dip2px(mContext, 15);
					textParams.leftMargin = Helper.dip2px(mContext, 15);
					textParams.topMargin = Helper.dip2px(mContext, 6);
					textParams.bottomMargin = Helper.dip2px(mContext, 6);
					textParams.gravity = Gravity.CENTER;
					textView.setLayoutParams(textParams);
					textView.setText(keyword_value);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(mContext.getResources().getColor(
							R.color.y7dColor));
					final LinearLayout textLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					textLayout.setLayoutParams(textLayoutParams);
					textLayout
							.setBackgroundResource(R.drawable.tietie_keyword_selector);
					// The view id carries the keyword id, which the click handler reads back.
					textLayout.setId(keyword_id);

					textLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (Helper.checkConnection(mContext)) {

								// A chip for the keyword this page already shows does nothing. Any
								// other chip opens a new keyword page with its id and trimmed
								// label.
								if (srcKeyId != textLayout.getId()) {

									Intent intent = new Intent(mContext,
											FansPieKeywordActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("keyword_id", textLayout
											.getId());
									bundle.putString("keyword_value", textView
											.getText().toString().trim());
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}

							} else {
								Toast.makeText(mContext,
										mContext.getString(R.string.noNetwork),
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					textLayout.addView(textView);

					mDiyHolder.list_tt_keyword_layout.addView(textLayout);
				}
			} else {
				mDiyHolder.list_tt_keyword_layout.setVisibility(View.GONE);
				mDiyHolder.list_tt_keyword_layout.removeAllViews();
			}

			// The tap opens the author's page, or the user's own page when the author is the
			// current user. It does so only when the connection check passes.
			mDiyHolder.portrait_layout
					.setTag(articleListInfo.getAuthor_id());
			mDiyHolder.portrait_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Helper.checkConnectionAndTips(mContext)) {
						startIntent(articleListInfo.getAuthor_id());
					}
				}
			});

			// Authors never see a follow button on their own posts.
			if (articleListInfo.getAuthor_id() != userId) {
				mDiyHolder.home_diy_info_btn_follow.setVisibility(View.VISIBLE);
				initBtnFollowStyle(mDiyHolder, articleListInfo.getFriendship());
				mDiyHolder.home_diy_info_btn_follow
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (Helper.checkConnectionAndTips(mContext)) {
									if (!myApplication.isLogin()
											|| myApplication.isVisitor()) { // 未登录

										Toast.makeText(mContext,
												R.string.tips_not_login,
												Toast.LENGTH_SHORT).show();

										Intent intent = new Intent(mContext,
												FansPieLoginActivity.class);

										mContext.startActivity(intent);

									} else {

										// The dialog is shown first and its listener set
										// afterwards. The listener captures this row's article and
										// holder, so a success updates this card's button.
										mFollowReasonDialog
												.showDialog(articleListInfo
														.getAuthor_id());
										mFollowReasonDialog
												.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {

													@Override
													public void OnResponse(
															Boolean success) {
														// Friendship 2 falls in the else branch of
														// initBtnFollowStyle, which draws the button as
														// followed and disabled.
														if (success) {
															articleListInfo
																	.setFriendship(2);
															initBtnFollowStyle(
																	mDiyHolder,
																	articleListInfo
																			.getFriendship());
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
								}

							}
						});
			} else {
				mDiyHolder.home_diy_info_btn_follow.setVisibility(View.GONE);
			}

			if (articleListInfo.getAuthor_avatar() != null
					&& articleListInfo.getAuthor_avatar().startsWith(
							"http://")) {
				mDiyHolder.home_diy_list_portrait
						.setTag(articleListInfo.getAuthor_avatar());
				ImageCacheManager
						.loadImage(articleListInfo.getAuthor_avatar(),
								ImageCacheManager.getImageListener(
										mDiyHolder.home_diy_list_portrait,
										mDefaultDrawable, mDefaultDrawable,
										articleListInfo.getAuthor_avatar()));
			} else {
				// Bundled avatars are decoded at a third of the screen width: 1080 px gives 360 x
				// 360.
				int dipWidth = Math.round(Base
						.getScreenWidthPx(mContext) / 3.0F);
				new ImageResizer(mContext, dipWidth);
				for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
					if (articleListInfo.getAuthor_avatar() != null
							&& articleListInfo.getAuthor_avatar().equals(
									String.valueOf(i))) {
						mDiyHolder.home_diy_list_portrait
								.setImageBitmap(ImageResizer
										.decodeSampledBitmapFromResource(
												mContext.getResources(),
												AvatarInfo.avatar_list[i],
												dipWidth, dipWidth));
						break;
					}
				}
			}

			mDiyHolder.home_diy_list_author.setText(articleListInfo.getAuthor());
			// A new gender icon is created on every bind, after the container is cleared. All
			// three branches set the same name color and differ only in the icon.
			ImageView genderView = new ImageView(mContext);
			mDiyHolder.author_ico_linear.removeAllViews();
			genderView.setScaleType(ScaleType.CENTER_INSIDE);
			genderView.setAdjustViewBounds(true);
			if (articleListInfo.getAuthor_gender() == 1) {
				mDiyHolder.home_diy_list_author.setTextColor(mContext
						.getResources()
						.getColor(R.color.gender_unkown_name_color));
				genderView
						.setImageResource(R.drawable.gender_male_ico);
				mDiyHolder.author_ico_linear.addView(genderView);
			} else if (articleListInfo.getAuthor_gender() == 2) {
				mDiyHolder.home_diy_list_author.setTextColor(mContext
						.getResources()
						.getColor(R.color.gender_unkown_name_color));
				genderView
						.setImageResource(R.drawable.gender_female_ico);
				mDiyHolder.author_ico_linear.addView(genderView);
			} else {
				mDiyHolder.home_diy_list_author.setTextColor(mContext
						.getResources()
						.getColor(R.color.gender_unkown_name_color));
				genderView
						.setImageResource(R.drawable.gender_unknow_ico);
				mDiyHolder.author_ico_linear.addView(genderView);
			}

			// The tag records the URL requested for this view. An empty thumb path hides the
			// image view.
			if (articleListInfo.getThumb_path().length() != 0) {
				mDiyHolder.home_diy_list_thumb_image.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_list_thumb_image
						.setTag(articleListInfo.getThumb_path());
				ImageCacheManager.loadImage(articleListInfo.getThumb_path(),
						ImageCacheManager.getImageListener(
								mDiyHolder.home_diy_list_thumb_image,
								mDefaultDrawable, mDefaultDrawable,
								articleListInfo.getThumb_path()));
			} else {
				mDiyHolder.home_diy_list_thumb_image.setVisibility(View.GONE);
			}
			// Widths come from a default Paint measuring fixed strings, with the result passed
			// through dip2px. width and twoWordWidth measure the same one-character string, so
			// imgCount and imgCount_twoWrod always end up equal.
			Paint paint = new Paint();
			int width1 = (int) paint.measureText("赞过赞过");
			int widthTextView = Helper.dip2px(mContext, width1);
			int width2 = (int) paint.measureText("赞");
			int width = Helper.dip2px(mContext, width2);
			int twoWordWidth1 = (int) paint.measureText("赞");
			int twoWordWidth = Helper.dip2px(mContext, twoWordWidth1);
			int height = Helper.dip2px(mContext, 25);

			int margin = Helper.dip2px(mContext, 10);
			final int imgWidth = Helper.dip2px(mContext, 25);
			final int imgHeight = Helper.dip2px(mContext, 25);

			// Number of likers. It is clamped below to the avatar count that fits.
			int size = articleListInfo.getLiker_ids().size();

			// Avatars that fit after the counter and one margin. Assuming a 1080 px screen, a
			// counter width of 60, 30 px margins and 75 px avatars: (1080 - 60 - 30) / (75 + 30) =
			// 990 / 105 = 9.
			imgCount = (screenWidth - width - margin) / (imgWidth + margin);
			imgCount_twoWrod = (screenWidth - twoWordWidth - margin)
					/ (imgWidth + margin);
			imgCount = imgCount > 10 ? 10 : imgCount;
			imgCount_twoWrod = imgCount_twoWrod > 10 ? 10 : imgCount_twoWrod;

			// After this clamp size never exceeds the cap, so the branches below split into no
			// likers, fewer likers than the cap, or exactly the cap.
			if (size > imgCount_twoWrod) {
				size = imgCount_twoWrod;
			}

			// Shared size of the like counter box: widthTextView wide and 25 dp high.
			android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
					widthTextView, height);

			// With no likers the row is hidden and emptied, so a recycled holder shows no stale
			// avatars.
			if (size == 0) {
				mDiyHolder.home_diy_avatar_img_list.removeAllViews();
				mDiyHolder.home_diy_avatar_img_list.setVisibility(View.GONE);

			} else if (size < imgCount_twoWrod) {
				mDiyHolder.home_diy_avatar_img_list.setVisibility(View.VISIBLE);

				mDiyHolder.home_diy_avatar_img_list.removeAllViews();

				for (int i = 0; i < size; i++) {
					// Each liker's path comes from the liker map by id. A liker is drawn only with
					// a positive id and a non-empty path, so the row can hold fewer avatars than
					// size.
					int id = articleListInfo.getLiker_ids().get(i);
					String path = articleListInfo.getLiker().get(id);

					if (id > 0 && path.length() > 0) {
						mDiyHolder.home_diy_avatar_img_list
								.addView(createImageView(1, 0, id, path,
										imgWidth, imgHeight));
					}

				}

				// The counter shows the article's like_count, which can be larger than the number
				// of avatars drawn. Tapping it opens the like-detail page for this article.
				TextView like_count = new TextView(mContext);
				like_count.setLayoutParams(layoutParams);
				like_count
						.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);

				like_count.setGravity(Gravity.CENTER);
				like_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				like_count.setText(articleListInfo.getLike_count() + "");
				like_count.setTextColor(mContext.getResources().getColor(
						R.color.y7dColor));
				mDiyHolder.home_diy_avatar_img_list.addView(like_count);

				like_count.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent it = new Intent(mContext,
								FansPieLikeDetailActivity.class);
						Bundle bd = new Bundle();
						bd.putInt("Article_id", articleListInfo.getId());
						it.putExtras(bd);
						mContext.startActivity(it);
					}
				});

			} else if (size >= imgCount) {
				// Reached when the liker count was clamped to the cap: with a cap of 9 and 15
				// likers, nine avatars are drawn, followed by the counter.
				mDiyHolder.home_diy_avatar_img_list.setVisibility(View.VISIBLE);

				mDiyHolder.home_diy_avatar_img_list.removeAllViews();

				for (int i = 0; i < imgCount; i++) {
					int id = articleListInfo.getLiker_ids().get(i);
					String path = articleListInfo.getLiker().get(id);

					if (id > 0 && path.length() > 0) {
						mDiyHolder.home_diy_avatar_img_list
								.addView(createImageView(1, 0, id, path,
										imgWidth, imgHeight));
					}

				}

				TextView like_count = new TextView(mContext);

				like_count.setLayoutParams(layoutParams);
				like_count
						.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);

				like_count.setGravity(Gravity.CENTER);
				like_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				like_count.setText(articleListInfo.getLike_count() + "");
				like_count.setTextColor(mContext.getResources().getColor(
						R.color.y7dColor));
				mDiyHolder.home_diy_avatar_img_list.addView(like_count);

				like_count.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent it = new Intent(mContext,
								FansPieLikeDetailActivity.class);
						Bundle bd = new Bundle();
						bd.putInt("Article_id", articleListInfo.getId());
						it.putExtras(bd);
						mContext.startActivity(it);
					}
				});

			}

			// The like button follows the stored isLiked flag, so recycled holders lose the
			// previous article's state.
			changeLikeIcon(mDiyHolder, articleListInfo.getIsLiked());

			// With no comments, the list, the view-all link and the comment layout are all hidden.
			if (articleListInfo.getComment_count() == 0) {
				mDiyHolder.home_diy_comment_list.setVisibility(View.GONE);
				mDiyHolder.home_diy_all_comment.setVisibility(View.GONE);
				mDiyHolder.home_diy_comment_layout.setVisibility(View.GONE);

			} else {
				mDiyHolder.home_diy_comment_list.setVisibility(View.VISIBLE);
				
				// The old lines are removed before new ones are added, because a recycled holder
				// still shows the comments of its last article.
				mDiyHolder.home_diy_user_comment_list.removeAllViews();
				
				// Adds one line for every comment the article carries. The row position goes along
				// so a reply tap can find the article again.
				for (int i = 0; i < articleListInfo.getListComments().size(); i++) {
					CommentsInfo commentsInfo = articleListInfo
							.getListComments().get(i);
					mDiyHolder.home_diy_user_comment_list
							.addView(createCommentView(articleListInfo.getId(),
									commentsInfo, position));
				}

				// The view-all link appears only above five comments. A count of 12 puts 12 into
				// the format string.
				if (articleListInfo.getComment_count() <= 5) {
					mDiyHolder.home_diy_all_comment.setVisibility(View.GONE);
				} else {
					mDiyHolder.home_diy_all_comment.setVisibility(View.VISIBLE);
					mDiyHolder.home_diy_comment_count.setText(String.format(
							"点击查看全部%s条评论",
							String.valueOf(articleListInfo.getComment_count())));
				}

			}

			// The listener is set even while the link is hidden. When the connection check passes,
			// it opens the full article page with only article_id in the bundle.
			mDiyHolder.home_diy_all_comment
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (Helper.checkConnectionAndTips(mContext)) {
								ArrayList<Integer> mListArticleId = new ArrayList<Integer>();
								ArrayList<Integer> mListCategories = new ArrayList<Integer>();
								mListArticleId.add(articleListInfo.getId());
								mListCategories.add(-1);
								Intent it = new Intent(mContext,
										FansPieShowTieTieActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("article_id",
										articleListInfo.getId());
								it.putExtras(bundle);
								mContext.startActivity(it);
							}
						}
					});

			// Liking needs a logged-in, non-visitor user. Guests get a toast and the login page
			// with the return flag. A like is started only when the article is not already liked.
			mDiyHolder.home_diy_btn_like.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Helper.checkConnectionAndTips(mContext)) {

						if (!myApplication.isLogin() || myApplication.isVisitor()) {
							Toast.makeText(mContext, "登录后，再操作吧！",
									Toast.LENGTH_SHORT).show();
							Bundle bundle = new Bundle();
							bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
							Intent intent = new Intent(mContext,
									FansPieLoginActivity.class);
							intent.putExtras(bundle);

							mContext.startActivity(intent);
						} else {

							if (!articleListInfo.getIsLiked()) {
								// The task reports back through OnChangeToIsLike, which sets
								// isLiked and like_count and refreshes the list. The block below
								// draws the user's avatar at once only when isLiked already reads
								// true at this point.
								startAddLikeTask(articleListInfo.getId(),
										position);

								if (articleListInfo.getIsLiked()) {
									changeLikeIcon(mDiyHolder, true);

									localLoginSP = mContext
											.getSharedPreferences(
													"login_info",
													Context.MODE_PRIVATE);
									localUserSP = mContext
											.getSharedPreferences(
													"user_info",
													Context.MODE_PRIVATE);
									userId = Integer.parseInt(localLoginSP
											.getString("uid", "0"));

									// A stored path starting with http: is used as it is. Any
									// other path is appended to the root URL after "/app/", so
									// "a/b.jpg" becomes root + "/app/a/b.jpg".
									if (localUserSP.getString("avatar_path",
											"").startsWith("http:")) {
										userPath = localUserSP
												.getString("avatar_path", "");
									} else {
										userPath = Base.getRootUrl()
												+ "/app/"
												+ localUserSP.getString(
														"avatar_path", "");
									}
									// The user goes to the front of the liker ids, with a matching
									// map entry, so later binds draw them first.
									articleListInfo.getLiker_ids().add(0,
											userId);
									articleListInfo.getLiker().put(userId,
											userPath);

									if (userId > 0 && userPath.length() > 0) {
										mDiyHolder.home_diy_avatar_img_list
												.addView(createImageView(1, 0,
														userId, userPath,
														imgWidth, imgHeight));
									}

									// When the other likers number at least the child count, the
									// child at count minus 2 is hidden. With 11 children that is
									// index 9, the one just before the new avatar.
									if (mDiyHolder.home_diy_avatar_img_list
											.getChildCount() > 0) {
										if ((articleListInfo.getLiker_ids()
												.size() - 1) >= mDiyHolder.home_diy_avatar_img_list
												.getChildCount()) {

											int index = mDiyHolder.home_diy_avatar_img_list
													.getChildCount() - 2;
											mDiyHolder.home_diy_avatar_img_list
													.getChildAt(index)
													.setVisibility(View.GONE);
										}

									}

									notifyDataSetChanged();

								}
							}
						}
					}
				}
			});

			// The comment button is always visible. Users who are logged in and not visitors ask
			// the keyword page's static instance to open comment input for this article, and
			// nothing happens when no instance exists.
			mDiyHolder.home_diy_btn_comment.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_btn_comment
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (Helper.checkConnectionAndTips(mContext)) {
								if (!myApplication.isLogin()
										|| myApplication.isVisitor()) {

									Toast.makeText(mContext, "登录后，再畅所欲言吧！",
											Toast.LENGTH_SHORT).show();

									Bundle bundle = new Bundle();
									bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
									Intent intent = new Intent(mContext,
											FansPieLoginActivity.class);
									intent.putExtras(bundle);

									mContext.startActivity(intent);
								} else {

									if (FansPieKeywordActivity.instance != null) {
										FansPieKeywordActivity.instance
												.setShowAddCommentLayout(articleListInfo
														.getId());
									}
								}
							}
						}
					});

			// The drawable shared is whatever the thumbnail shows at tap time, which can still be
			// the placeholder if loading has not finished.
			mDiyHolder.home_diy_btn_share
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (Helper.checkConnectionAndTips(mContext)) {

								if (FansPieKeywordActivity.instance != null) {
									FansPieKeywordActivity.instance
											.deal_with_umeng_share(
													articleListInfo.getId(),
													articleListInfo
															.getDescription(),
													mDiyHolder.home_diy_list_thumb_image
															.getDrawable());
								}
							}
						}
					});

			// On their own article the menu offers download at 0 and delete at 1. On anyone else's
			// it offers download at 0, report the work at 1 and report the user at 2.
			mDiyHolder.home_diy_btn_more
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (Helper.checkConnectionAndTips(mContext)) {

								if (userId == articleListInfo.getAuthor_id()) {
									final ShowMoreDialog showMoreDialog = new ShowMoreDialog(
											mContext, new String[] { "下载",
													"删除" });
									showMoreDialog
											.setClickListener(new ShowMoreDialog.ClickListener() {
												@Override
												public void buttonEvent(
														int position) {
													if (position == 1) {

														// Deletes this article for the current user, with an
														// empty list as the last argument.
														DeleteMyTieTieTask deleteMyTieTieTask = new DeleteMyTieTieTask(
																mContext,
																articleListInfo
																		.getId(),
																userId,
																new LinkedList<Integer>());
														deleteMyTieTieTask
																.setOnResponseListener(new DeleteMyTieTieTask.OnResponseListener() {

																	@Override
																	public void OnResponse(
																			boolean result) {
																		if (result == true) {
																			// The row is removed locally only when the server
																			// answers true. Errors produce no message.
																			removeSpecialData(articleListInfo
																					.getId());
																			Toast.makeText(
																					mContext,
																					"删除完成",
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	}

																	@Override
																	public void OnError(
																			String errorMsg) {

																	}
																});
														deleteMyTieTieTask
																.taskExecute();
													} else if (position == 0) {
														DownloadImageInBackgroundTask downloadImageInBackgroundTask = new DownloadImageInBackgroundTask(
																mContext,
																articleListInfo
																		.getThumb_path());
														// A toast is shown only when the download reports
														// true. False results and errors are silent.
														downloadImageInBackgroundTask
																.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {

																	@Override
																	public void OnResponse(
																			Boolean result) {
																		if (result) {
																			Toast.makeText(
																					mContext,
																					"下载完成",
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	}

																	@Override
																	public void OnError(
																			String errorMsg) {

																	}
																});
														downloadImageInBackgroundTask
																.taskExecute();

													}
												}
											});
									showMoreDialog.showDialog();
								} else {
									final ShowMoreDialog showMoreDialog = new ShowMoreDialog(
											mContext, new String[] { "下载", "举报该作品",
													"举报该用户" });
									showMoreDialog
											.setClickListener(new ShowMoreDialog.ClickListener() {
												@Override
												public void buttonEvent(
														int position) {

													if (position == 1) {
														// Reporting the work passes both the author and the
														// article id. Reporting the user passes 0 as the
														// article id.
														prosecuteUserOrArticle(
																articleListInfo
																		.getAuthor_id(),
																articleListInfo
																		.getId());
													} else if (position == 2) {
														prosecuteUserOrArticle(
																articleListInfo
																		.getAuthor_id(),
																0);
													} else if (position == 0) {
														DownloadImageInBackgroundTask downloadImageInBackgroundTask = new DownloadImageInBackgroundTask(
																mContext,
																articleListInfo
																		.getThumb_path());
														downloadImageInBackgroundTask
																.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {

																	@Override
																	public void OnResponse(
																			Boolean result) {
																		if (result) {
																			Toast.makeText(
																					mContext,
																					"下载完成",
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	}

																	@Override
																	public void OnError(
																			String errorMsg) {

																	}
																});
														downloadImageInBackgroundTask
																.taskExecute();
													}
												}
											});
									showMoreDialog.showDialog();
								}
							}
						}
					});
		}
		// Non-type-4 rows get a plain empty View when nothing is recycled. It has no tag and is
		// never bound as a card.
		if (convertView == null) {
			convertView = new View(mContext);
		}
		return convertView;
	}

	/**
	 * Caches the views of exp_detail_top_list_item, looked up once per inflate and reused on every
	 * later bind of that view.
	 */
	private class DiyHolder {
		ImageView home_diy_item_rec_flag;
		LinearLayout author_rank_linear, author_ico_linear, home_diy_list_title;
		LinearLayout home_diy_list_hot_topic;
		AutomaticWrapLayout list_tt_keyword_layout;

		ImageView home_diy_list_thumb_image;
		FrameLayout home_diy_list_linear;
		TextView home_diy_list_from, home_diy_list_author, home_diy_list_date;
		TextView home_diy_list_title_content;
		LinearLayout home_diy_list_title_content_ll;

		FrameLayout portrait_layout;
		ImageView home_diy_list_portrait;
		LinearLayout home_diy_info_btn_follow;
		ImageView home_diy_info_btn_follow_img;
		TextView home_diy_info_btn_follow_font;

		RelativeLayout home_diy_list_topic_layout;
		TextView home_diy_list_from_topic;

		LinearLayout home_diy_btn_comment, home_diy_btn_share;
		LinearLayout home_diy_btn_more;

		LinearLayout home_diy_btn_like;
		ImageView home_diy_img_like;
		TextView home_diy_font_like;

		LinearLayout home_diy_avatar_img_list;
		FrameLayout home_diy_like_layout;
		ImageView home_diy_like_avatar;
		LinearLayout home_diy_comment_list;
		LinearLayout home_diy_user_comment_list;
		LinearLayout home_diy_comment_layout;
		TextView home_diy_user_name;
		TextView home_diy_user_comment;
		LinearLayout home_diy_all_comment;
		TextView home_diy_comment_count;
	}

	/**
	 * Switches the like button between two full styles (background, icon, label and color), so no
	 * part of the previous state is left over.
	 */
	private void changeLikeIcon(DiyHolder mDiyHolder, boolean isLiked) {

		if (isLiked) {
			mDiyHolder.home_diy_btn_like
					.setBackgroundResource(R.drawable.shape_home_diy_item_btn_line_press);
			mDiyHolder.home_diy_img_like
					.setImageResource(R.drawable.home_diy_item_liked);
			mDiyHolder.home_diy_font_like.setText("赞了");
			mDiyHolder.home_diy_font_like.setTextColor(mContext.getResources()
					.getColor(R.color.y7dColor));
		} else {
			mDiyHolder.home_diy_btn_like
					.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);
			mDiyHolder.home_diy_img_like
					.setImageResource(R.drawable.home_diy_item_unlike);
			mDiyHolder.home_diy_font_like.setText("赞");
			mDiyHolder.home_diy_font_like.setTextColor(mContext.getResources()
					.getColor(R.color.likeFont));
		}
	}

	/**
	 * Friendship 0 or 1 draws an enabled follow button. Any other value, such as 2 after a
	 * successful follow, draws the followed style and disables the button so it cannot be tapped
	 * again.
	 */
	private void initBtnFollowStyle(DiyHolder mDiyHolder, int friendship) {

		if (friendship == 0 || friendship == 1) { // 未关注
			mDiyHolder.home_diy_info_btn_follow.setEnabled(true);
			mDiyHolder.home_diy_info_btn_follow_img.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_info_btn_follow_img.setImageDrawable(mContext
					.getResources().getDrawable(R.drawable.person_my_fans));
			mDiyHolder.home_diy_info_btn_follow_font.setText("关注");
			mDiyHolder.home_diy_info_btn_follow_font.setTextColor(mContext
					.getResources().getColor(R.color.black));

		} else {
			mDiyHolder.home_diy_info_btn_follow.setEnabled(false);
			mDiyHolder.home_diy_info_btn_follow_img.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_info_btn_follow_img.setImageDrawable(mContext
					.getResources().getDrawable(R.drawable.person_my_follows));
			mDiyHolder.home_diy_info_btn_follow_font.setText("已关注");
			mDiyHolder.home_diy_info_btn_follow_font.setTextColor(mContext
					.getResources().getColor(R.color.nineFont));
		}
	}

	/**
	 * Builds one avatar cell: the picture with a shadow overlay, tagged with the user id and
	 * opening that user's page on tap. Type 0 uses the bundled avatar at index. Any other type
	 * loads path through the image cache, and then index is ignored.
	 */
	private FrameLayout createImageView(int type, int index, final int uId,
			String path, int imgWidth, int imgHeight) {
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		FrameLayout frameLayout = new FrameLayout(mContext);
		frameLayout.setLayoutParams(frameParams);

		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
				imgWidth, imgHeight);
		// setMargins takes pixels, so this right gap is 10 px at any screen density, unlike the
		// dp-based sizes.
		imgParams.setMargins(0, 0, 10, 0);

		ImageView avatar_img = new ImageView(mContext);
		avatar_img.setLayoutParams(imgParams);
		avatar_img.setScaleType(ScaleType.CENTER_CROP);

		ImageView avatar_img_frame = new ImageView(mContext);

		avatar_img_frame.setLayoutParams(imgParams);
		avatar_img_frame.setImageResource(R.drawable.portrait_shadow_new);

		if (type == 0) {
			avatar_img.setImageResource(AvatarInfo.avatar_list[index]);
		} else {
			// The tag records the URL requested for this image view.
			avatar_img.setTag(path);
			ImageCacheManager.loadImage(path, ImageCacheManager
					.getImageListener(avatar_img, mDefaultDrawable,
							mDefaultDrawable, path));
			ImageCacheManager.getImageListener(avatar_img, mDefaultDrawable,
					mDefaultDrawable, path);
		}

		frameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Helper.checkConnectionAndTips(mContext)) {
					startIntent(uId);
				}
			}
		});

		frameLayout.setTag(uId);
		frameLayout.addView(avatar_img);
		// The shadow is added after the picture so it draws on top of it.
		frameLayout.addView(avatar_img_frame);

		return frameLayout;
	}

	/**
	 * Builds one tappable comment line with colored parts. Replies read author, marker, target and
	 * text, and plain comments read author and text.
	 */
	private TextView createCommentView(final int article_id,
			final CommentsInfo commentsInfo, final int position) {

		final TextView textCommentItem = new TextView(mContext);
		// The row position stored here is read back on tap to find the article in mInfo.
		textCommentItem.setTag(position);
		textCommentItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textCommentItem.setPadding(0, commentPadding, 0, commentPadding);

		textCommentItem
				.setBackgroundResource(R.drawable.trans_to_half_trans_selector);

		// A non-zero to_id marks a reply. With author "Ann" and target "Bo", the text is "Ann 回复
		// Bo：hi", 12 characters. The spans cover [0,4) diy_font, [3,7) nineFont, [7,10) diy_font
		// and [10,12) nineFont, so index 3, a space, falls under two spans.
		if (commentsInfo.getTo_id() != 0) {

			String commentContent = commentsInfo.getComments_author()
					+ " 回复 " + commentsInfo.getTo_UserName() + "："
					+ commentsInfo.getComments_content().trim();

			Spannable sp = new SpannableString(commentContent);

			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.diy_font)),
					0,
					commentsInfo.getComments_author().length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.nineFont)),
					commentsInfo.getComments_author().length(),
					commentsInfo.getComments_author().length() + 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.diy_font)),
					commentsInfo.getComments_author().length() + 4,
					commentsInfo.getComments_author().length() + 4
							+ commentsInfo.getTo_UserName().length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.nineFont)),
					commentsInfo.getComments_author().length() + 4
							+ commentsInfo.getTo_UserName().length() + 1,
					commentContent.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			textCommentItem.setText(sp);
		} else {
			// For a plain comment such as "Ann：hi", [0,4) covering name and colon gets diy_font,
			// and [4,6) gets likeCount.
			String commentContent = commentsInfo.getComments_author() + "："
					+ commentsInfo.getComments_content().trim();

			Spannable sp = new SpannableString(commentContent);

			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.diy_font)),
					0,
					commentsInfo.getComments_author().length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.likeCount)),
					commentsInfo.getComments_author().length() + 1,
					commentContent.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			textCommentItem.setText(sp);
		}

		// Lets any link spans in the text react to touches.
		textCommentItem.setMovementMethod(LinkMovementMethod.getInstance());

		textCommentItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Helper.checkConnectionAndTips(mContext)) {
					if (!myApplication.isLogin() || myApplication.isVisitor()) {
						Toast.makeText(mContext, R.string.tips_login_to_reply,
								Toast.LENGTH_SHORT).show();

						Bundle bundle = new Bundle();
						bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
						Intent intent = new Intent(mContext,
								FansPieLoginActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {

						// Falls back to row 0 when the tag is missing. The tag holds the position
						// given at build time, which may be stale if rows have since moved.
						int index = 0;
						if (textCommentItem.getTag() != null) {
							index = (Integer) (textCommentItem.getTag());
						}
						ArticleListInfo articleListInfo = mInfo.get(index);

						// Users cannot reply to their own comments. Otherwise the keyword page
						// opens a reply box with the article id, the comment id parsed from its
						// string (parseInt throws if it is not numeric), and the comment author's
						// id and name.
						if (userId != commentsInfo.getAuthor_id()) {
							if (FansPieKeywordActivity.instance != null) {
								FansPieKeywordActivity.instance.setShowReplyLayout(
										articleListInfo.getId(),
										Integer.parseInt(commentsInfo
												.getComment_id()),
										commentsInfo.getAuthor_id(),
										commentsInfo.getComments_author());
							}

						} else {
							Toast.makeText(mContext,
									R.string.tips_cant_reply_yourself,
									Toast.LENGTH_SHORT).show();
						}

					}

				}
			}
		});

		return textCommentItem;
	}

	/**
	 * Any other user's id opens their user center with user_id in the bundle. The current user's
	 * own id opens the personal page with no extras.
	 */
	private void startIntent(int uId) {

		if (uId != userId) {

			Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("user_id", uId);
			it.putExtras(bundle);

			mContext.startActivity(it);
		} else {
			Intent it = new Intent(mContext, FansPiePersonActivity.class);

			mContext.startActivity(it);
		}
	}

	/**
	 * Returns a value from 0 to 8 inclusive.
	 */
	private int getRandomIndex() {
		return new Random().nextInt(9);
	}

	/**
	 * The row is looked up again by article id when the task answers, so the response listener
	 * updates the right mInfo entry.
	 */
	public void startAddLikeTask(final int articleID, int position) {
		// Every callback is forwarded to mAddLikeResponseListener. The position passed to the task
		// is not the index used on reply.
		GetAddLikeTask getAddLikeTask = new GetAddLikeTask(mContext, articleID,
				position);
		getAddLikeTask.setOnResponseListener(new GetAddLikeTask.OnResponseListener() {
			@Override
			public void OnResponse(ArrayList<CategoryDataInfo> categoryInfo) {
				mAddLikeResponseListener.OnResponse(categoryInfo);
			}

			@Override
			public void OnError(String errorMsg) {
				mAddLikeResponseListener.OnError(errorMsg);
			}

			@Override
			public void OnChangeToIsLike(boolean isLiked, int itemPosition) {
				// The row is looked up again by article id, as the list may have changed meanwhile.
				int index = mInfo.indexOf(getItemByArticleId(articleID));
				// indexOf of a null lookup gives -1, so a result for an article that is no longer
				// in the list is dropped.
				if (index >= 0) {
					mAddLikeResponseListener.OnChangeToIsLike(isLiked, index);
				}
			}
		});
		getAddLikeTask.taskExecute();
	}

	/**
	 * A report with articleID 0 is sent for the user. Either way the outcome is only shown as a
	 * toast, and errors count as failure.
	 */
	private void prosecuteUserOrArticle(int userID, int articleID) {
		ProsecuteTask prosecuteTask = new ProsecuteTask(mContext, articleID,
				userID);
		prosecuteTask
				.setOnResponseListener(new ProsecuteTask.OnResponseListener() {

					@Override
					public void OnResponse(boolean result) {
						if (result) {
							Toast.makeText(mContext,
									R.string.tips_prosecute_success,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									R.string.tips_prosecute_failed,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String errorMsg) {
						Toast.makeText(mContext, R.string.tips_prosecute_failed,
								Toast.LENGTH_SHORT).show();
					}
				});
		prosecuteTask.taskExecute();
	}

	/**
	 * Receives every add-like callback forwarded by startAddLikeTask. OnResponse and OnError do
	 * nothing.
	 */
	private GetAddLikeTask.OnResponseListener mAddLikeResponseListener = new GetAddLikeTask.OnResponseListener() {

		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> listCategoryInfo) {
		}

		@Override
		public void OnError(String errorMsg) {
		}

		// On success, the article is marked liked, its count goes up by one, and the like is
		// logged to both TalkingData and Umeng. On failure, isLiked is set to false. The list is
		// then refreshed with notifyDataSetChanged.
		@Override
		public void OnChangeToIsLike(boolean isSucceeded, int position) {
			if (isSucceeded) {
				// position is the index from the article-id lookup, so it is in range when this
				// runs.
				mInfo.get(position).setIsLiked(isSucceeded);
				mInfo.get(position).setLike_count(
						mInfo.get(position).getLike_count() + 1);
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE"); // 统计点赞次数
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
			} else {
				mInfo.get(position).setIsLiked(isSucceeded);
			}
			notifyDataSetChanged();
		}
	};

	/**
	 * Unlike the add path, this listener ignores every callback, so no local row state changes
	 * after a removal.
	 */
	public void startRemoveLikeTask(int articleID) {
		GetRemoveLikeTask getRemoveLikeTask = new GetRemoveLikeTask(mContext,
				articleID);
		getRemoveLikeTask.setOnResponseListener(mRemoveLikeResponseListener);
		getRemoveLikeTask.taskExecute();
	}

	/**
	 * Every callback is empty. Any change to isLiked or like_count after a removal has to be made
	 * elsewhere.
	 */
	private GetRemoveLikeTask.OnResponseListener mRemoveLikeResponseListener = new GetRemoveLikeTask.OnResponseListener() {

		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> listCategoryInfo) {
		}

		@Override
		public void OnError(String errorMsg) {
		}

		@Override
		public void OnChangeToIsLike(boolean isSucceeded) {
		}
	};
	

	/**
	 * Returns the same value as getCount.
	 */
	public int getKeywordListSize() {

		return mInfo.size();
	}

}
