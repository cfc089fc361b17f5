/*
 * Feeds a list view with article cards held in memory, turning each ArticleListInfo into a
 * recycled row through a view holder and wiring every button on that row. Data comes in through
 * addItemFirst, which replaces everything, or addItemLast, which appends and skips ids already
 * seen; the update and remove methods change entries in place and then call notifyDataSetChanged
 * so the rows redraw. Like, dislike and god-comment clicks start network tasks whose shared
 * listeners find the item by list position, adjust its counts and play a short float-up animation.
 * The More button opens a menu whose choices go through eventType to follow, report, recommend,
 * blacklist or delete tasks, and several callbacks also update fragments reached through the
 * static FansPieHomeActivity.instance.
 */
package com.evlevel.fanspiedemo.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieImagePagerActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieShowTTExpActivity;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.TTImageInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.AddBlackUserTask;
import com.evlevel.fanspiedemo.task.DeleteMyTieTieTask;
import com.evlevel.fanspiedemo.task.GetAddFriendTask;
import com.evlevel.fanspiedemo.task.GetCommentAddLikeTask;
import com.evlevel.fanspiedemo.task.GetNewAddLikeTask;
import com.evlevel.fanspiedemo.task.GetNewDisLikeTask;
import com.evlevel.fanspiedemo.task.ManagerArticleTask;
import com.evlevel.fanspiedemo.task.ProsecuteArticleTask;
import com.evlevel.fanspiedemo.task.ProsecuteTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.ScreenTools;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;
import com.evlevel.fanspiedemo.widget.NineGridLayout;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ListFriendsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backing list for every row; getView and the task listeners index it by list position, so
	 * get(position) walks the LinkedList from one end.
	 */
	private LinkedList<ArticleListInfo> mInfo;
	private Drawable mDefaultDrawable;
	private MyApplication myApplication;
	private int mCategory;
	/**
	 * Current user's id, parsed from the "uid" entry of the login preferences with "0" as the
	 * default; getView re-reads it on every bind, and a stored value that is not an integer makes
	 * parseInt throw.
	 */
	private int userId;
	/**
	 * Both preference files are opened in the constructor; getView opens login_info again on each
	 * bind so that a login change is picked up.
	 */
	private SharedPreferences localLoginSP = null, localUserSP = null;
	/**
	 * One dialog instance is shared by all rows; eventType case 2 installs a new response listener
	 * on it each time, so the most recent caller's article receives the result.
	 */
	private FollowReasonDialog mFollowReasonDialog;

	/**
	 * Ids of every article accepted by addItemFirst or addItemLast; addItemLast checks it to skip
	 * duplicates.
	 */
	private ArrayList<Integer> idList;
	/**
	 * Gets one false entry for each id appended to idList, so the two lists always grow and clear
	 * together.
	 */
	private ArrayList<Boolean> listDownloadFlag;

	/**
	 * The application context must be a MyApplication, and imageBrower later casts mContext to
	 * Activity, so opening the image viewer needs an Activity context here.
	 */
	public ListFriendsAdapter(Context context, int category) {
		super();
		mContext = context;
		mCategory = category;
		mInfo = new LinkedList<ArticleListInfo>();
		idList = new ArrayList<Integer>();
		listDownloadFlag = new ArrayList<Boolean>();
		myApplication = ((MyApplication) mContext.getApplicationContext());
		// Fetched once and kept for the adapter's lifetime.
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

		localLoginSP = mContext.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		localUserSP = mContext.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Falls back to "0" when no uid has been stored, which makes the owner checks in getView
		// and startIntent match only an author id of 0.
		userId = Integer.parseInt(this.localLoginSP.getString("uid", "0"));

		// Created once here rather than per click, so every follow action reuses this same dialog.
		mFollowReasonDialog = new FollowReasonDialog(mContext);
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
		// Returns the article_id field, while the lookup, update and remove methods below all
		// match on getId.
		return mInfo.get(position).getArticle_id();
	}

	/**
	 * Linear scan that returns the first item whose getId equals the argument, or null when there
	 * is no such item or the list is empty.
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
	 * Appends in order, skipping any id already in idList; idList is updated inside the loop, so
	 * duplicates within the same batch are dropped too. For example, with ids 5 and 6 loaded, a
	 * batch of 6, 7, 7 adds only one 7. The view is not notified here, so the caller has to call
	 * notifyDataSetChanged.
	 */
	public void addItemLast(List<ArticleListInfo> data) {
		for (ArticleListInfo info : data) {
			if ((idList.contains(info.getId()) == false)) {

				mInfo.addLast(info);
				idList.add(info.getId());
				listDownloadFlag.add(false);

			}
		}
	}

	/**
	 * Replaces the whole list with data, then rebuilds idList and listDownloadFlag from it without
	 * checking for duplicates; like addItemLast, it leaves notifying the view to the caller.
	 */
	public void addItemFirst(List<ArticleListInfo> data) {
		mInfo.clear();
		mInfo.addAll(data);

		idList.clear();
		listDownloadFlag.clear();

		for (int index = 0; index < data.size(); index++) {
			idList.add(data.get(index).getId());
			listDownloadFlag.add(false);
		}
	}

	/**
	 * Every article by this author is updated, because each card carries its own copy of the
	 * friendship value that the More menu reads.
	 */
	public void updateFriendShipItem(int author_id, int friendship) {
		for (ArticleListInfo article : mInfo) {
			if (article.getAuthor_id() == author_id) {
				article.setFriendship(friendship);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Adjusts the counts of the first article whose id matches, from its old is_liked state (1
	 * liked, 0 neutral, -1 disliked) to the new value in like. For example, old 1 and like -1
	 * gives like_count - 1 and dislike count + 1, while old 0 and like 1 gives only like_count +
	 * 1. Pairs not listed in the branches leave both counts unchanged.
	 */
	public void updateLikeItem(int article_id, int like) {
		for (ArticleListInfo articleListInfo : mInfo) {
			if (articleListInfo.getId() == article_id) {
				if (articleListInfo.getIs_liked() == 1) {
					if (like == 0)
						articleListInfo.setLike_count(articleListInfo
								.getLike_count() - 1);
					else if (like == -1) {
						articleListInfo.setLike_count(articleListInfo
								.getLike_count() - 1);
						articleListInfo.setDisLikeCount(articleListInfo
								.getDisLikeCount() + 1);
					} else if (like == 1)
						articleListInfo.setLike_count(articleListInfo
								.getLike_count() + 1);
				} else if (articleListInfo.getIs_liked() == 0) {
					if (like == 1)
						articleListInfo.setLike_count(articleListInfo
								.getLike_count() + 1);
					else if (like == -1)
						articleListInfo.setDisLikeCount(articleListInfo
								.getDisLikeCount() + 1);
				} else if (articleListInfo.getIs_liked() == -1) {
					if (like == 0)
						articleListInfo.setDisLikeCount(articleListInfo
								.getDisLikeCount() - 1);
					else if (like == 1) {
						articleListInfo.setLike_count(articleListInfo
								.getLike_count() + 1);
						articleListInfo.setDisLikeCount(articleListInfo
								.getDisLikeCount() - 1);
					}else if (like == -1) {
						articleListInfo.setDisLikeCount(articleListInfo
								.getDisLikeCount() + 1);
					}
				}
				// Stored only after the branches above, because they read the old state to decide
				// which count to change.
				articleListInfo.setIs_liked(like);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds exactly one share to the first matching article, then redraws.
	 */
	public void updateShareItem(int article_id) {
		for (ArticleListInfo articleListInfo : mInfo) {
			if (articleListInfo.getId() == article_id) {
				articleListInfo.setShareCount(articleListInfo.getShareCount() + 1);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets the absolute comment count rather than adding to it, so the caller passes the new
	 * total.
	 */
	public void updateCommentItem(int article_id, int commentCount) {
		for (ArticleListInfo articleListInfo : mInfo) {
			if (articleListInfo.getId() == article_id) {
				articleListInfo.setComment_count(commentCount);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Assumes the matching article has a CommentsInfo, since its like flag is set directly;
	 * getView reads this flag to choose the god-comment like icon and its tag.
	 */
	public void updateGodCommentItem(int article_id, int like) {
		for (ArticleListInfo articleListInfo : mInfo) {
			if (articleListInfo.getId() == article_id) {
				CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
				commentsInfo.setIs_liked(like);
				articleListInfo.setCommentsInfo(commentsInfo);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Walks from the end so that removing an element does not shift the indices still to be
	 * visited.
	 */
	public void removeAllFriendItem(int author_id) {
		for (int index = mInfo.size() - 1; index >= 0; --index) {
			if (mInfo.get(index).getAuthor_id() == author_id) {
				mInfo.remove(mInfo.get(index));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Empties only the article list: idList keeps its ids, so later addItemLast calls still skip
	 * them, and the caller must notify the view.
	 */
	public void clearItems() {
		mInfo.clear();
	}

	/**
	 * The break right after the removal ends the for-each loop before its iterator can notice the
	 * modified list, so only the first match is removed.
	 */
	public void removeSpecialData(int id) {
		for (ArticleListInfo data : mInfo) {
			if (data.getId() == id) {
				mInfo.remove(data);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Walks backwards for the same reason as removeAllFriendItem and removes every article whose
	 * author is userId.
	 */
	public void removeUserArticle(int userId) {
		for (int index = mInfo.size() - 1; index >= 0; --index) {
			if (mInfo.get(index).getAuthor_id() == userId) {
				mInfo.remove(mInfo.get(index));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Swaps in an empty CommentsInfo whose author is null instead of removing the field; getView
	 * then finds no author and hides the god-comment block for that card.
	 */
	public void removeGodComment(int userId) {
		for (ArticleListInfo data : mInfo) {
			if (data.getCommentsInfo() != null) {
				if (data.getCommentsInfo().getAuthor_id()==userId) {
					CommentsInfo commentsInfo = new CommentsInfo();
					commentsInfo.setComments_author(null);
					data.setCommentsInfo(commentsInfo);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 加入黑名单
	 * 
	 * @param userID
	 */
	private void addBlackUser(final int userID, int friendShip) {
		// On success, removes the user's articles and god comments from this list and from the
		// amazing fragment; if that leaves this list empty, the friends fragment is asked to
		// reload. Either way the server's tips text is shown as a toast.
		AddBlackUserTask addBlackUserTask = new AddBlackUserTask(mContext,
				userID, friendShip);
		addBlackUserTask
				.setOnResponseListener(new AddBlackUserTask.OnResponseListener() {
					@Override
					public void OnResponse(boolean result, String tips) {
						if (result) {
							removeUserArticle(userID);
							removeGodComment(userID);
							if (FansPieHomeActivity.instance != null
									&& FansPieHomeActivity.instance
											.getAmazingFragment() != null) {
								FansPieHomeActivity.instance
										.getAmazingFragment()
										.delBlackUserAllTT(userID);
								FansPieHomeActivity.instance
										.getAmazingFragment()
										.removeAllGodComment(userID);
							}

							// getCount is checked after the removals above, so the reload happens
							// only when the blocked user's articles were the last ones here.
							if (getCount() == 0
									&& FansPieHomeActivity.instance != null
									&& FansPieHomeActivity.instance
											.getFriendsFragment() != null) {
								FansPieHomeActivity.instance
										.getFriendsFragment().reloadData();
							}

							Toast.makeText(mContext, tips, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mContext, tips, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void OnError(String errorMsg) {
						Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
					}
				});
		addBlackUserTask.taskExecute();
	}

	/*
	 * 举报 投诉文章，作品
	 */
	private void prosecuteArticle(final int articleID) {
		// Reports an article; on success it is removed here and from the amazing fragment, with
		// the same empty-list reload as addBlackUser.
		ProsecuteArticleTask prosecuteArticleTask = new ProsecuteArticleTask(
				mContext, articleID);
		prosecuteArticleTask
				.setOnResponseListener(new ProsecuteArticleTask.OnResponseListener() {
					@Override
					public void OnResponse(boolean result, String tips) {
						if (result) {
							removeSpecialData(articleID);
							if (FansPieHomeActivity.instance != null
									&& FansPieHomeActivity.instance
											.getAmazingFragment() != null) {
								FansPieHomeActivity.instance
										.getAmazingFragment().delArticleItem(
												articleID);
							}

							if (getCount() == 0
									&& FansPieHomeActivity.instance != null
									&& FansPieHomeActivity.instance
											.getFriendsFragment() != null) {
								FansPieHomeActivity.instance
										.getFriendsFragment().reloadData();
							}
							Toast.makeText(mContext, tips, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mContext, tips, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void OnError(String errorMsg) {
						Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
					}
				});
		prosecuteArticleTask.taskExecute();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Position indexes mInfo directly, so the caller must pass a position below getCount.
		final ArticleListInfo articleListInfo = mInfo.get(position);

		// Re-reads the login uid on every bind so a login or logout that happened since
		// construction is picked up.
		localLoginSP = mContext.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		userId = Integer.parseInt(this.localLoginSP.getString("uid", "0"));

		// A new row is inflated and its holder filled only when the list has no recycled view to
		// offer; later binds reuse the holder stored in the tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.topic_new_diy_item, null);
			// 初始化组件
			DiyHolder diyHolder = new DiyHolder();

			diyHolder.ivMore = (NineGridLayout) convertView
					.findViewById(R.id.iv_ngrid_layout);
			diyHolder.tt_one_image = (SimpleDraweeView) convertView
					.findViewById(R.id.tt_one_image);
			diyHolder.tt_image_type_icon = (ImageView) convertView
					.findViewById(R.id.tt_image_type_icon);
			diyHolder.iv_one_image_fl = (FrameLayout) convertView
					.findViewById(R.id.iv_one_image_fl);

			diyHolder.home_diy_list_title_content = (TextView) convertView
					.findViewById(R.id.home_diy_list_title_content);
			diyHolder.home_diy_list_linear = (FrameLayout) convertView
					.findViewById(R.id.home_diy_list_linear);

			diyHolder.portrait_layout = (FrameLayout) convertView
					.findViewById(R.id.portrait_layout);

			diyHolder.home_diy_list_portrait = (SimpleDraweeView) convertView
					.findViewById(R.id.home_diy_list_portrait);

			diyHolder.home_diy_btn_like = (LinearLayout) convertView
					.findViewById(R.id.home_diy_btn_like);
			diyHolder.home_diy_img_like = (ImageView) convertView
					.findViewById(R.id.home_diy_img_like);
			diyHolder.anim_image_like = (ImageView) convertView
					.findViewById(R.id.anim_image_like);
			diyHolder.home_diy_like_count = (TextView) convertView
					.findViewById(R.id.home_diy_like_count);

			diyHolder.home_diy_dislike_ll = (LinearLayout) convertView
					.findViewById(R.id.home_diy_dislike_ll);
			diyHolder.home_diy_img_dislike = (ImageView) convertView
					.findViewById(R.id.home_diy_img_dislike);
			diyHolder.anim_image_dislike = (ImageView) convertView
					.findViewById(R.id.anim_image_dislike);
			diyHolder.home_diy_dislike_count = (TextView) convertView
					.findViewById(R.id.home_diy_dislike_count);

			diyHolder.home_diy_btn_comment = (LinearLayout) convertView
					.findViewById(R.id.home_diy_btn_comment);
			diyHolder.home_diy_comment_count = (TextView) convertView
					.findViewById(R.id.home_diy_comment_count);

			diyHolder.home_diy_btn_share = (LinearLayout) convertView
					.findViewById(R.id.home_diy_btn_share);
			diyHolder.home_diy_share_count = (TextView) convertView
					.findViewById(R.id.home_diy_share_count);

			diyHolder.home_diy_btn_more = (LinearLayout) convertView
					.findViewById(R.id.home_diy_btn_more);

			diyHolder.topic_god_comment_fl = (FrameLayout) convertView
					.findViewById(R.id.topic_god_comment_fl);

			diyHolder.topic_god_comment_txt = (TextView) convertView
					.findViewById(R.id.topic_god_comment_txt);

			diyHolder.topic_god_comment_like_img = (ImageView) convertView
					.findViewById(R.id.topic_god_comment_like_icon);

			diyHolder.anim_image_comment_like = (ImageView) convertView
					.findViewById(R.id.anim_image_comment_like);

			diyHolder.home_diy_list_author_linear = (LinearLayout) convertView
					.findViewById(R.id.home_diy_list_author_linear);
			diyHolder.home_diy_list_author = (TextView) convertView
					.findViewById(R.id.home_diy_list_author);
			diyHolder.home_diy_list_date = (TextView) convertView
					.findViewById(R.id.home_diy_list_date);

			diyHolder.home_diy_manager_icon = (ImageView) convertView
					.findViewById(R.id.home_diy_manager_icon);

			diyHolder.article_source_ll = (LinearLayout) convertView
					.findViewById(R.id.article_source_ll);

			diyHolder.article_source = (LinearLayout) convertView
					.findViewById(R.id.article_source);
			diyHolder.article_source_txt = (TextView) convertView
					.findViewById(R.id.article_source_txt);

			// Stores the holder on the row so that findViewById runs once per row view rather than
			// once per bind.
			convertView.setTag(diyHolder);

		}

		// Rows are recycled, so every field and listener below is reassigned on each bind, and
		// each listener captures this position's articleListInfo.
		final DiyHolder mDiyHolder = (DiyHolder) convertView.getTag();

		// 设置内容标题
		if (articleListInfo.getDescription().trim().length() > 0) {
			// A description that is empty after trimming hides the title, so a recycled row does
			// not keep the previous card's text.
			mDiyHolder.home_diy_list_title_content.setText(articleListInfo
					.getDescription());
			mDiyHolder.home_diy_list_title_content.setVisibility(View.VISIBLE);
		} else {
			mDiyHolder.home_diy_list_title_content.setVisibility(View.GONE);
		}

		mDiyHolder.portrait_layout.setTag(articleListInfo.getAuthor_id());
		mDiyHolder.portrait_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkConnectionAndTips returns true only when a network is available; the author
				// page is opened only in that case.
				if (Helper.checkConnectionAndTips(mContext)) {

					startIntent(articleListInfo.getAuthor_id());

				}

			}
		});
		if ((articleListInfo.getAuthor_avatar() != null)
				&& articleListInfo.getAuthor_avatar().startsWith("http://")) {

			Uri uri = Uri.parse(articleListInfo.getAuthor_avatar());

			mDiyHolder.home_diy_list_portrait.setImageURI(uri);

		} else {
			// The bundled avatar is decoded at a third of the screen width, for example 360 px on
			// a 1080 px screen.
			int sdkScreenWidth = Math
					.round(Base.getScreenWidthPx(mContext) / 3f);
			ImageResizer mPortraitResizer = new ImageResizer(mContext,
					sdkScreenWidth);

			// Compares the avatar string with each index written as text, so "3" selects
			// avatar_list[3]; the first match ends the loop.
			for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
				if (articleListInfo.getAuthor_avatar() != null
						&& articleListInfo.getAuthor_avatar().equals(i + "")) {

					mDiyHolder.home_diy_list_portrait
							.setImageBitmap(ImageResizer
									.decodeSampledBitmapFromResource(
											mContext.getResources(),
											AvatarInfo.avatar_list[i],
											sdkScreenWidth, sdkScreenWidth));
					break;
				}
			}
		}

		mDiyHolder.home_diy_list_author.setText(articleListInfo.getAuthor());

		// The raw datetime from the article is formatted by Helper.handleDateTime before display.
		mDiyHolder.home_diy_list_date.setText(Helper
				.handleDateTime(articleListInfo.getDatetime()));
		mDiyHolder.home_diy_list_author_linear
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (Helper.checkConnectionAndTips(mContext)) {
							startIntent(articleListInfo.getAuthor_id());
						}
					}
				});
		// 设置经理人标志
		if (articleListInfo.getManager() == 2) {
			// Manager level 2 shows the manager icon and level 3 the assistant icon; any other
			// value hides it. Level 2 also blocks reporting and blacklisting in eventType.
			mDiyHolder.home_diy_manager_icon
					.setImageResource(R.drawable.manager_icon);
			mDiyHolder.home_diy_manager_icon.setVisibility(View.VISIBLE);
		} else if (articleListInfo.getManager() == 3) {
			mDiyHolder.home_diy_manager_icon
					.setImageResource(R.drawable.assistant_icon);
			mDiyHolder.home_diy_manager_icon.setVisibility(View.VISIBLE);
		} else {
			mDiyHolder.home_diy_manager_icon.setVisibility(View.GONE);
		}

		if (articleListInfo.getArticleSourceShow() > 0
				&& articleListInfo.getTheme_id() > 0) {
			// The source row appears only when the show flag and the theme id are both positive,
			// and it shows the article title.
			mDiyHolder.article_source_txt.setText(articleListInfo.getTitle());
			mDiyHolder.article_source_ll.setVisibility(View.VISIBLE);
		} else {
			mDiyHolder.article_source_ll.setVisibility(View.GONE);
		}

		// Set on every bind whatever the row's visibility; the theme id is passed as the
		// "topic_id" extra.
		mDiyHolder.article_source.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putInt("topic_id", articleListInfo.getTheme_id());
				Intent intent = new Intent(mContext, FansPieNewTopicActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		// 处理自定义标签，神评
		if (articleListInfo.getCommentsInfo() != null) {
			// The god-comment block is shown only when its author name is non-null and non-empty,
			// which is also how removeGodComment hides it.
			CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
			if (commentsInfo.getComments_author() != null
					&& !commentsInfo.getComments_author().isEmpty()) {
				String godCommentName = commentsInfo.getComments_author();
				String godCommentContent = commentsInfo.getComments_content();
				// The text is "name:content". For name "abc" and content "hi" the first span
				// covers 0 to 4 ("abc:") in author_color and the second covers 4 to 6 ("hi") in
				// tt_author_color.
				String godComment = godCommentName
						+ ":"  + godCommentContent;
				// 改变神评前面的字体颜色
				SpannableString ss = new SpannableString(godComment);
				ss.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(R.color.author_color)), 0, godCommentName.length()+1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 改变神评后面的字体颜色
				ss.setSpan(
						new ForegroundColorSpan(mContext.getResources()
								.getColor(R.color.tt_author_color)),
						godCommentName.length()+1, godComment.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mDiyHolder.topic_god_comment_txt.setText(ss);

				/***************** 神评点赞情况 *********************/
				if (commentsInfo.getIs_liked() == 1) {
					// The tag stores 1 for liked and 0 otherwise; the like click listener below
					// reads it to refuse a second like.
					mDiyHolder.topic_god_comment_like_img
							.setImageResource(R.drawable.tt_comment_like);
					mDiyHolder.topic_god_comment_like_img.setTag(1);
				} else {
					mDiyHolder.topic_god_comment_like_img
							.setImageResource(R.drawable.tt_comment_dislike);
					mDiyHolder.topic_god_comment_like_img.setTag(0);
				}
				mDiyHolder.topic_god_comment_fl.setVisibility(View.VISIBLE);
			} else {
				mDiyHolder.topic_god_comment_fl.setVisibility(View.GONE);
			}
			// Attached whenever a CommentsInfo exists, even if the block was just hidden, and it
			// opens the article detail.
			mDiyHolder.topic_god_comment_fl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startTTDetail(articleListInfo.getId());
				}
			});
		} else {
			// With no CommentsInfo at all, the listener is cleared as well as the block being
			// hidden.
			mDiyHolder.topic_god_comment_fl.setVisibility(View.GONE);
			mDiyHolder.topic_god_comment_fl.setOnClickListener(null);
		}

		/***************** 喜欢，喜欢数量的实现 *********************/
		// 初始化喜欢图标
		if (articleListInfo.getIs_liked() == 0) {
			// The two icons are set as a pair for each is_liked state, so a recycled row never
			// shows both liked and disliked.
			mDiyHolder.home_diy_img_like
					.setImageResource(R.drawable.tt_like_icon);
			mDiyHolder.home_diy_img_dislike
					.setImageResource(R.drawable.tt_dislike_icon);
		} else if (articleListInfo.getIs_liked() == 1) {
			mDiyHolder.home_diy_img_like
					.setImageResource(R.drawable.tt_liked_icon);

			mDiyHolder.home_diy_img_dislike
					.setImageResource(R.drawable.tt_dislike_icon);
		} else if (articleListInfo.getIs_liked() == -1) {
			mDiyHolder.home_diy_img_like
					.setImageResource(R.drawable.tt_like_icon);

			mDiyHolder.home_diy_img_dislike
					.setImageResource(R.drawable.tt_disliked_icon);
		}
		// 初始化点赞数量
		if (articleListInfo.getLike_count() <= 0) {
			// Zero or negative counts use INVISIBLE, which keeps the row layout steady; 1 to 999
			// are shown as they are, and larger counts show "999+", for example 1234 becomes
			// "999+".
			mDiyHolder.home_diy_like_count.setVisibility(View.INVISIBLE);
		} else if (articleListInfo.getLike_count() <= 999) {
			mDiyHolder.home_diy_like_count.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_like_count
					.setText(articleListInfo.getLike_count() + "");
		} else if (articleListInfo.getLike_count() > 999) {
			mDiyHolder.home_diy_like_count.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_like_count.setText(999 + "+");
		}

		if (articleListInfo.getDisLikeCount() <= 0) {
			// Same display rule as the like count: hidden below 1, capped at "999+".
			mDiyHolder.home_diy_dislike_count.setVisibility(View.INVISIBLE);
		} else if (articleListInfo.getDisLikeCount() <= 999) {
			mDiyHolder.home_diy_dislike_count.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_dislike_count
					.setText(articleListInfo.getDisLikeCount() + "");
		} else if (articleListInfo.getDisLikeCount() > 999) {
			mDiyHolder.home_diy_dislike_count.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_dislike_count.setText(999 + "+");
		}


		/***************** 评论评论数量的实现 *********************/
		// 初始化评论数量
		if (articleListInfo.getComment_count() <= 0) {
			// Same display rule for the comment count.
			mDiyHolder.home_diy_comment_count.setVisibility(View.INVISIBLE);
		} else if (articleListInfo.getComment_count() <= 999) {
			mDiyHolder.home_diy_comment_count.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_comment_count
					.setText(articleListInfo.getComment_count() + "");
		} else if (articleListInfo.getComment_count() > 999) {
			mDiyHolder.home_diy_comment_count.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_comment_count.setText(999 + "+");
		}

		/***************** 初始化分享数量 *********************/
		if (articleListInfo.getShareCount() <= 0) {
			// Same display rule for the share count.
			mDiyHolder.home_diy_share_count.setVisibility(View.INVISIBLE);
		} else if (articleListInfo.getShareCount() <= 999) {
			mDiyHolder.home_diy_share_count.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_share_count
					.setText(articleListInfo.getShareCount() + "");
		} else if (articleListInfo.getShareCount() > 999) {
			mDiyHolder.home_diy_share_count.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_share_count.setText(999 + "+");
		}

		/***************** 显示图片 *********************/
		if ((articleListInfo.getTtImgUrlListT().isEmpty() == false)
				&& (articleListInfo.getTtImgUrlListT().isEmpty() == false)) {
			// One image is laid out by handlerOneImage at a size chosen from its image type; two
			// or more go to the nine-grid view. Both paths hand the S list and the share count on
			// to the image viewer.
			if (articleListInfo.getTtImgUrlListT().size() == 1) {
				mDiyHolder.ivMore.setVisibility(View.GONE);
				mDiyHolder.iv_one_image_fl.setVisibility(View.VISIBLE);
				handlerOneImage(mDiyHolder,
						articleListInfo.getTtImgUrlListT().get(0),
						articleListInfo.getTtImgInfoListS(),
						articleListInfo.getShareCount());
			} else {
				mDiyHolder.ivMore.setVisibility(View.VISIBLE);
				mDiyHolder.iv_one_image_fl.setVisibility(View.GONE);
				mDiyHolder.ivMore.setImagesData(
						articleListInfo.getTtImgUrlListT(),
						articleListInfo.getTtImgInfoListS(),
						articleListInfo.getShareCount());
			}
		} else {
			// With no images, both image containers are hidden so a recycled row shows none.
			mDiyHolder.ivMore.setVisibility(View.GONE);
			mDiyHolder.iv_one_image_fl.setVisibility(View.GONE);
		}

		/****************** 添加关于各种点击事件**********************/
		// 神评点赞点击事件
		mDiyHolder.topic_god_comment_like_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tag of 1, set while binding, means the god comment is already liked, so only a
				// toast is shown.
				if((Integer) v.getTag()==1){
					Toast.makeText(mContext,"已经赞过",Toast.LENGTH_SHORT).show();
				}
				else{
					if (!Helper.checkConnectionAndTips(mContext)) {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.noNetwork),
								Toast.LENGTH_SHORT).show();
					} else {
						// Guests and visitors are sent to the login screen with the to_activity
						// flag instead of sending a request.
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
							// The comment id is stored as a string and parsed here; the position
							// goes to the task so that its listener can find the item again.
							commentAddLikeTask(
									mDiyHolder.anim_image_comment_like,
									Integer.parseInt(articleListInfo
											.getCommentsInfo().getComment_id()),
									position);
						}

					}
				}

			}
		});
		// 喜欢点击事件
		mDiyHolder.home_diy_btn_like.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!Helper.checkConnectionAndTips(mContext)) {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.noNetwork),
									Toast.LENGTH_SHORT).show();
						} else {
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
								// Only the animation image differs (plus one when not yet liked,
								// minus one when liked); the same task is started in both cases,
								// and mAddLikeResponseListener works out from the current state
								// whether the like was added or removed.
								if (articleListInfo.getIs_liked() == 0
										|| articleListInfo.getIs_liked() == -1) {
									mDiyHolder.anim_image_like
											.setImageResource(R.drawable.anim_add_one);
									startAddLikeTask(
											mDiyHolder.anim_image_like,
											articleListInfo.getId(), position);
								} else if (articleListInfo.getIs_liked() == 1) {
									mDiyHolder.anim_image_like
											.setImageResource(R.drawable.anim_del_one);
									startAddLikeTask(
											mDiyHolder.anim_image_like,
											articleListInfo.getId(), position);
								}
							}

						}
					}

				});
		// 反对点击事件
		mDiyHolder.home_diy_dislike_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Helper.checkConnectionAndTips(mContext)) {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.noNetwork),
									Toast.LENGTH_SHORT).show();
						} else {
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
								// Mirrors the like button: plus one when not yet disliked, minus
								// one when disliked, and mRemoveLikeResponseListener applies the
								// matching count change.
								if (articleListInfo.getIs_liked() == 0
										|| articleListInfo.getIs_liked() == 1) {
									mDiyHolder.anim_image_dislike
											.setImageResource(R.drawable.anim_add_one);
									startRemoveLikeTask(mDiyHolder.anim_image_dislike,
											articleListInfo.getId(), position);
								} else if (articleListInfo.getIs_liked() == -1) {
									mDiyHolder.anim_image_dislike
											.setImageResource(R.drawable.anim_del_one);
									startRemoveLikeTask(mDiyHolder.anim_image_dislike,
											articleListInfo.getId(), position);
								}
							}

						}
					}

				});
		// 点击评论事件
		mDiyHolder.home_diy_btn_comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// The comment button only opens the article detail; it needs no network
						// check or login.
						startTTDetail(articleListInfo.getId());

					}

				});

		// 点击分享事件
		mDiyHolder.home_diy_btn_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!Helper.checkConnectionAndTips(mContext)) {

							Toast.makeText(mContext,
									mContext.getString(R.string.noNetwork),
									Toast.LENGTH_SHORT).show();

						} else {
							// Sharing happens only while the home activity instance exists; the
							// first S image's URL is used as the share image, and null is passed
							// when the list is missing, empty or starts with null.
							if (FansPieHomeActivity.instance != null) {
								if (articleListInfo.getTtImgInfoListS() != null
										&& articleListInfo.getTtImgInfoListS()
												.size() > 0) {
									if (articleListInfo.getTtImgInfoListS()
											.get(0) != null) {
										FansPieHomeActivity.instance
												.deal_with_umeng_share(
														mContext,
														articleListInfo.getId(),
														articleListInfo.getTitle(),
														articleListInfo
																.getDescription(),
														articleListInfo
																.getTtImgInfoListS()
																.get(0).getUrl(),
														articleListInfo.getType());
									} else {
										FansPieHomeActivity.instance
												.deal_with_umeng_share(
														mContext,
														articleListInfo.getId(),
														articleListInfo.getTitle(),
														articleListInfo
																.getDescription(),
														null,
														articleListInfo.getType());
									}
								} else {
									FansPieHomeActivity.instance
											.deal_with_umeng_share(mContext,
													articleListInfo.getId(),
													articleListInfo.getTitle(),
													articleListInfo
															.getDescription(),
													null,
													articleListInfo.getType());
								}
							}
						}
					}

				});

		mDiyHolder.home_diy_btn_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Privilege and uid are read fresh at click time, and this local userId
						// shadows the field.
						int privilege = mContext
								.getSharedPreferences("user_info",
										Context.MODE_PRIVATE).getInt(
										"privilege", 0);
						final int userId = Integer.parseInt(mContext
								.getSharedPreferences("login_info",
										Context.MODE_PRIVATE).getString("uid",
										"0"));
						ShowMoreDialog showMoreDialog;
						// The author's own article gets a two-entry menu: index 0 maps to
						// eventType 1 (sticker activity) and index 1 to eventType 6 (delete).
						if (userId == articleListInfo.getAuthor_id()) {
							showMoreDialog = new ShowMoreDialog(mContext,
									new String[] { "查看使用贴纸", "删除" });
							showMoreDialog
									.setClickListener(new ShowMoreDialog.ClickListener() {
										@Override
										public void buttonEvent(int index) {
											if (!Helper
													.checkConnectionAndTips(mContext)) {

												Toast.makeText(
														mContext,
														mContext.getString(R.string.noNetwork),
														Toast.LENGTH_SHORT)
														.show();
											} else {
												if (index == 0) {
													eventType(1,
															articleListInfo,
															userId);
												} else if (index == 1) {
													eventType(6,
															articleListInfo,
															userId);
												}
											}

										}
									});
							showMoreDialog.showDialog();
						} else if (privilege == 2 || privilege == 3
								|| privilege == 6) {
							// Privileges 2, 3 and 6 get five entries, and the first label reflects
							// the current friendship. Indices map as 0 to 2 (follow toggle), 1 to
							// 1, 2 to 0 (recommend), 3 to 3 (recommend -1, which removes the card)
							// and 4 to 5 (blacklist).
							if (articleListInfo.getFriendship() == 1) {
								showMoreDialog = new ShowMoreDialog(mContext,
										new String[] { "已关注", "查看使用贴纸",
												"推荐该作品", "举报该作品", "加入黑名单" });
							} else {
								showMoreDialog = new ShowMoreDialog(mContext,
										new String[] { "关注", "查看使用贴纸",
												"推荐该作品", "举报该作品", "加入黑名单" });
							}
							if (showMoreDialog != null) {
								showMoreDialog
										.setClickListener(new ShowMoreDialog.ClickListener() {
											@Override
											public void buttonEvent(int index) {
												if (!Helper
														.checkConnectionAndTips(mContext)) {

													Toast.makeText(
															mContext,
															mContext.getString(R.string.noNetwork),
															Toast.LENGTH_SHORT)
															.show();
												} else {
													if (index == 0) {
														eventType(2,
																articleListInfo,
																userId);
													} else if (index == 1) {
														eventType(1,
																articleListInfo,
																userId);
													} else if (index == 2) {

														eventType(0,
																articleListInfo,
																userId);
													} else if (index == 3) {
														eventType(3,
																articleListInfo,
																userId);
													} else if (index == 4) {
														eventType(5,
																articleListInfo,
																userId);
													}
												}

											}
										});
								showMoreDialog.showDialog();
							}
						} else {
							// Guests and visitors get three entries, logged-in users four; one
							// listener serves both, mapping 0 to 2, 1 to 1, 2 to 4 (report) and 3
							// to 5, so index 3 can only come from the four-entry menu.
							if (!myApplication.isLogin()
									|| myApplication.isVisitor()) {
								if (articleListInfo.getFriendship() == 1) {
									showMoreDialog = new ShowMoreDialog(
											mContext, new String[] { "已关注",
													"查看使用贴纸", "举报该作品" });
								} else {
									showMoreDialog = new ShowMoreDialog(
											mContext, new String[] { "关注",
													"查看使用贴纸", "举报该作品" });
								}
							} else {
								if (articleListInfo.getFriendship() == 1) {
									showMoreDialog = new ShowMoreDialog(
											mContext, new String[] { "已关注",
													"查看使用贴纸", "举报该作品", "加入黑名单" });
								} else {
									showMoreDialog = new ShowMoreDialog(
											mContext, new String[] { "关注",
													"查看使用贴纸", "举报该作品", "加入黑名单" });
								}
							}
							showMoreDialog
									.setClickListener(new ShowMoreDialog.ClickListener() {
										@Override
										public void buttonEvent(int index) {
											if (!Helper
													.checkConnectionAndTips(mContext)) {

												Toast.makeText(
														mContext,
														mContext.getString(R.string.noNetwork),
														Toast.LENGTH_SHORT)
														.show();
											} else {
												if (index == 0) {

													eventType(2,
															articleListInfo,
															userId);
												} else if (index == 1) {

													eventType(1,
															articleListInfo,
															userId);
												} else if (index == 2) {

													eventType(4,
															articleListInfo,
															userId);
												} else if (index == 3) {

													eventType(5,
															articleListInfo,
															userId);
												}
											}

										}
									});
							showMoreDialog.showDialog();
						}

					}

				});

		// A tap anywhere else on the row opens the article detail.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				startTTDetail(articleListInfo.getId());
			}

		});

		// The same recycled view comes back with its holder, content and listeners all reset for
		// this position.
		return convertView;
	}

	/**
	 * Dispatches menu actions by code: 0 recommend, 1 open the sticker activity, 2 follow toggle,
	 * 3 recommend with -1, 4 report, 5 blacklist, 6 delete. userId is used only by case 6.
	 */
	private void eventType(int type, final ArticleListInfo articleListInfo, int userId) {
		switch (type) {
		case 0:// 推荐
			// A recommend type of 1 keeps the card; only -1 makes managerRecommendTT remove it.
			managerRecommendTT(mContext, articleListInfo.getId(), 1);
			break;
		case 1:
			startIntentToTieTieExpActivity(articleListInfo.getId());
			break;
		case 2:
			if (!myApplication.isLogin() || myApplication.isVisitor()) {
				Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
				Intent intent = new Intent(mContext, FansPieLoginActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			} else {
				// Friendship 1 means the author is followed, so this sends the unfollow request;
				// on success every card by that author is removed from this list and the amazing
				// fragment is told the friendship is now 0.
				if (articleListInfo.getFriendship() == 1) {
					GetAddFriendTask mAddFriendTask = new GetAddFriendTask(
							mContext, articleListInfo.getAuthor_id(), 0, 0);
					mAddFriendTask
							.setOnResponseListener(new GetAddFriendTask.OnResponseListener() {
								@Override
								public void OnResponse(Boolean success) {
									if (success) {
										removeAllFriendItem(articleListInfo
												.getAuthor_id());
										Toast.makeText(
												mContext,
												mContext.getString(R.string.cancel_friend_tip),
												Toast.LENGTH_SHORT).show();
										if (FansPieHomeActivity.instance != null
												&& FansPieHomeActivity.instance
														.getAmazingFragment() != null) {
											FansPieHomeActivity.instance
													.getAmazingFragment()
													.refreshFriendShip(
															articleListInfo
																	.getAuthor_id(),
															0);
										}
									}
								}

								@Override
								public void OnError(String errorMsg) {
									Toast.makeText(mContext,
											R.string.tips_operation_failed,
											Toast.LENGTH_SHORT).show();
								}
							});
					mAddFriendTask.taskExecute();
				} else {
					// Not yet followed: the shared reason dialog sends the follow request for this
					// author, and on success every card by the author is marked with friendship 1.
					mFollowReasonDialog.showDialog(articleListInfo
							.getAuthor_id());
					mFollowReasonDialog
							.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
								@Override
								public void OnResponse(Boolean success) {
									if (success) {

										updateFriendShipItem(
												articleListInfo.getAuthor_id(),
												1);
										 Toast.makeText(mContext, mContext.getString(R.string.add_friend_tip), Toast.LENGTH_SHORT).show();
									 }
								}

								@Override
								public void OnError(String errorMsg) {
									Toast.makeText(mContext,
											R.string.tips_operation_failed,
											Toast.LENGTH_SHORT).show();

								}
							});
				}
			}
			break;
		case 3:
			// Articles whose manager level is 2 only get a notice dialog whose button does
			// nothing, instead of the recommend -1 request.
			if (articleListInfo.getManager() == 2) {
				new AlertDialog.Builder(mContext)
						.setMessage(
								mContext.getString(R.string.report_manager_article_tip))
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			} else {
				managerRecommendTT(mContext, articleListInfo.getId(), -1);
			}
			break;
		case 4:
			// The same manager-level-2 rule applies to reporting.
			if (articleListInfo.getManager() == 2) {
				new AlertDialog.Builder(mContext)
						.setMessage(
								mContext.getString(R.string.report_manager_article_tip))
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			} else {
				prosecuteArticle(articleListInfo.getId());
			}
			break;
		case 5:
			// Blacklisting needs a real login; otherwise the user is sent to the login screen.
			if (!myApplication.isLogin() || myApplication.isVisitor()) {
				Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
				Intent intent = new Intent(mContext, FansPieLoginActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			} else {
				// A level-2 manager cannot be blacklisted; only a notice dialog is shown.
				if (articleListInfo.getManager() == 2) {
					new AlertDialog.Builder(mContext)
							.setMessage(
									mContext.getString(R.string.add_manager_black_tip))
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else {
					addBlackUser(articleListInfo.getAuthor_id(),
							articleListInfo.getFriendship());
				}
			}
			break;
		case 6:
			// Deletes the user's own article, passing an empty id list; only a successful result
			// removes the card, and other results show a failure toast.
			DeleteMyTieTieTask deleteMyTieTieTask = new DeleteMyTieTieTask(
					mContext, articleListInfo.getId(), userId,
					new LinkedList<Integer>());
			deleteMyTieTieTask
					.setOnResponseListener(new DeleteMyTieTieTask.OnResponseListener() {
						@Override
						public void OnResponse(boolean result) {
							if (!result) {
								Toast.makeText(mContext, "删除失败",
										Toast.LENGTH_SHORT).show();
							} else {
								int articleId = articleListInfo.getId();
								removeSpecialData(articleId);
								Toast.makeText(mContext, "删除完成",
										Toast.LENGTH_SHORT).show();

							}
						}

						@Override
						public void OnError(String errorMsg) {
						}
					});
			deleteMyTieTieTask.taskExecute();
			break;
		}

	}

	private void startIntent(int uId) {

		// Re-reads the uid at click time so that tapping one's own avatar opens the personal page
		// rather than the public user page.
		int userId = Integer.parseInt(mContext.getSharedPreferences(
				"login_info", Context.MODE_PRIVATE).getString("uid", "0"));

		Intent it = null;
		if (uId != userId) {

			// Another user's page receives the id through the "user_id" extra; the personal page
			// needs no extras.
			it = new Intent(mContext, FansPieUserCenterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("user_id", uId);
			it.putExtras(bundle);
			mContext.startActivity(it);

		} else {

			it = new Intent(mContext, FansPiePersonActivity.class);
			mContext.startActivity(it);

		}

	}

	private void startIntentToTieTieExpActivity(int id) {
		// Passes the article id as the "id" extra.
		Intent it = new Intent(mContext, FansPieShowTTExpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		it.putExtras(bundle);
		mContext.startActivity(it);
	}

	/**
	 * 神评点赞任务
	 */
	public void commentAddLikeTask(ImageView imageLike, final int articleID,
			final int position) {
		// getView passes the parsed comment id here under the parameter name articleID; position
		// and the animation view are handed to the task and come back in
		// mCommentAddLikeResponseListener.
		final GetCommentAddLikeTask getCommentAddLikeTask = new GetCommentAddLikeTask(
				mContext, articleID, position, imageLike);
		getCommentAddLikeTask.setOnResponseListener(mCommentAddLikeResponseListener);
		getCommentAddLikeTask.taskExecute();
	}

	/**
	 * Shared by all god-comment like tasks; only OnChangeToIsLike acts, and it finds the item by
	 * the position captured at click time.
	 */
	private GetCommentAddLikeTask.OnResponseListener mCommentAddLikeResponseListener = new GetCommentAddLikeTask.OnResponseListener() {
		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> info) {
		}

		@Override
		public void OnError(String errorMsg) {
		}

		@Override
		public void OnChangeToIsLike(boolean isSucceeded, int position,ImageView imageLike) {
			if (isSucceeded) {
				// Success marks the comment liked, which redraws its icon and sets the tag to 1 so
				// further taps only show a toast.
				mInfo.get(position).getCommentsInfo().setIs_liked(1);
				notifyDataSetChanged();
				buttonAnimation(imageLike);
			} else {
				// On failure the flag is reset to 0 without notifying, so the row keeps its
				// current look until it is next redrawn.
				mInfo.get(position).getCommentsInfo().setIs_liked(0);
			}
		}
	};

	public void startAddLikeTask(ImageView imageLike, final int articleID,
			final int position) {

		// The task carries the position and animation view back to mAddLikeResponseListener, so
		// one shared listener can serve every row.
		final GetNewAddLikeTask getAddLikeTask = new GetNewAddLikeTask(
				mContext, articleID, position,imageLike);
		getAddLikeTask.setOnResponseListener(mAddLikeResponseListener);
		getAddLikeTask.taskExecute();
	}

	/**
	 * Toggles the like locally after the server call succeeds. For example, is_liked -1 with 10
	 * likes and 4 dislikes becomes is_liked 1 with 11 likes and 3 dislikes, while is_liked 1 with
	 * 10 likes becomes 0 with 9.
	 */
	private GetNewAddLikeTask.OnResponseListener mAddLikeResponseListener = new GetNewAddLikeTask.OnResponseListener() {
		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> info) {
		}

		@Override
		public void OnError(String errorMsg) {
		}

		@Override
		public void OnChangeToIsLike(boolean isSucceeded, int position,ImageView imageLike) {
			if (isSucceeded) {
				if (mInfo.get(position).getIs_liked() == 1) {

					mInfo.get(position).setIs_liked(0);
					mInfo.get(position).setLike_count(
							mInfo.get(position).getLike_count() - 1);

				} else {
					if(mInfo.get(position).getIs_liked() == -1){
						mInfo.get(position).setDisLikeCount(
								mInfo.get(position).getDisLikeCount() - 1);
					}
					mInfo.get(position).setIs_liked(1);
					mInfo.get(position).setLike_count(
							mInfo.get(position).getLike_count() + 1);

				}

				notifyDataSetChanged();

				// Both analytics services receive the two like events after every successful
				// change, whether the like was added or removed.
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");

				TCAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				// The float-up animation plays only on success, on the image chosen at click time.
				buttonAnimation(imageLike);
			} else {
				mInfo.get(position).setIsLiked(isSucceeded);
			}
		}
	};



	/**
	 * 举报用户 投诉
	 * 
	 * @param userID
	 * @param articleID
	 */
	private void prosecuteUserOrArticle(int userID, int articleID) {
		// Shows a success or failure toast from the result; an error callback also shows the
		// failure toast.
		ProsecuteTask prosecuteTask = new ProsecuteTask(mContext, articleID,
				userID);
		prosecuteTask
				.setOnResponseListener(new ProsecuteTask.OnResponseListener() {
					@Override
					public void OnResponse(boolean result) {
						if (result) {
							Toast.makeText(mContext, R.string.tips_prosecute_success, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String errorMsg) {
						Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
					}
				});
		prosecuteTask.taskExecute();
	}

	private void managerRecommendTT(Context context, final int articleID,
			final int recommendType) {
		// recommendType 1 recommends the article; -1 also removes it here and from the amazing
		// fragment on success, and reloads the friends fragment if this list becomes empty.
		ManagerArticleTask managerArticleTask = new ManagerArticleTask(context,
				articleID, recommendType);
		managerArticleTask
				.setOnResponseListener(new ManagerArticleTask.OnResponseListener() {
					@Override
					public void OnResponse(boolean result) {
						if (result) {
							if (recommendType == -1) {
								removeSpecialData(articleID);
								if (FansPieHomeActivity.instance != null
										&& FansPieHomeActivity.instance
												.getAmazingFragment() != null) {
									FansPieHomeActivity.instance
											.getAmazingFragment()
											.delArticleItem(articleID);
								}
								if (getCount() == 0
										&& FansPieHomeActivity.instance != null
										&& FansPieHomeActivity.instance
												.getFriendsFragment() != null) {
									FansPieHomeActivity.instance
											.getFriendsFragment().reloadData();
								}
							}
							Toast.makeText(mContext, R.string.operation_success,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, R.string.operation_fail,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String errorMsg) {
						Toast.makeText(mContext, R.string.operation_fail,
								Toast.LENGTH_SHORT).show();
					}
				});
		managerArticleTask.taskExecute();
	}

	public void startRemoveLikeTask(ImageView imageAnim, final int articleID,
			final int position) {

		// Works like startAddLikeTask, but its results go to mRemoveLikeResponseListener.
		final GetNewDisLikeTask getRemoveLikeTask = new GetNewDisLikeTask(
				mContext, articleID, position,imageAnim);
		getRemoveLikeTask.setOnResponseListener(mRemoveLikeResponseListener);
		getRemoveLikeTask.taskExecute();
	}

	/**
	 * Toggles the dislike locally after success. For example, is_liked 1 with 5 likes and 2
	 * dislikes becomes -1 with 4 likes and 3 dislikes, and is_liked -1 with 3 dislikes becomes 0
	 * with 2.
	 */
	private GetNewDisLikeTask.OnResponseListener mRemoveLikeResponseListener = new GetNewDisLikeTask.OnResponseListener() {
		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> info) {
		}

		@Override
		public void OnError(String errorMsg) {
		}

		@Override
		public void OnChangeToIsLike(boolean isSucceeded, int position, ImageView imageAnim) {
			if (isSucceeded) {
				if (mInfo.get(position).getIs_liked() == -1) {

					mInfo.get(position).setIs_liked(0);
					mInfo.get(position).setDisLikeCount(
							mInfo.get(position).getDisLikeCount() - 1);
				} else {
					if(mInfo.get(position).getIs_liked() == 1){
						mInfo.get(position).setLike_count(
								mInfo.get(position).getLike_count() - 1);
					}
					mInfo.get(position).setIs_liked(-1);
					mInfo.get(position).setDisLikeCount(
							mInfo.get(position).getDisLikeCount() + 1);
				}
				notifyDataSetChanged();
				buttonAnimation(imageAnim);
			} else {
				mInfo.get(position).setIsLiked(isSucceeded);

			}
		}
	};

	/**
	 * Sizes the single image from the available width, the screen width less 60dp. With 900 px
	 * available, a square image (type 0) is 900 by 900, a vertical one (-1) is 675 px tall and
	 * 0.47 of 900 wide, and a horizontal one (1) swaps those factors; each width then loses a
	 * further 2.5dp.
	 */
	private void handlerOneImage(DiyHolder viewHolder, TTImageInfo imageT,
			final List<TTImageInfo> imageListS, final int shareCount) {

		// 获取像素系数来计算宽度
		ScreenTools screentools = ScreenTools.instance(mContext);
		int width = screentools.getScreenWidth() - screentools.dip2px(60);
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The 2.5dp right margin is paired with the 2.5dp taken off the width below.
		layoutparams.setMargins(0, 0,
				Helper.dip2px(mContext, 2.5f), 0);
		int imageType = imageT.getImageType();
		if (imageType == 0) {// 正方图
			layoutparams.height = width;
			layoutparams.width = width;

		} else if (imageType == -1) {// 竖图
			layoutparams.height = (int) (width * 0.75);
			layoutparams.width = (int) (width * 0.47);

		} else if (imageType == 1) {// 横图
			layoutparams.height = (int) (width * 0.47);
			layoutparams.width = (int) (width * 0.75);
		}
		layoutparams.width=layoutparams.width-Helper.dip2px(mContext,2.5f);
		viewHolder.tt_one_image.setLayoutParams(layoutparams);
		viewHolder.tt_one_image.setClickable(true);
		// CENTER_CROP fills the fixed box computed above, cropping whichever side is longer.
		viewHolder.tt_one_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.tt_one_image.setImageURI(Uri.parse(imageT.getUrl()));
		// 图片点击事件
		viewHolder.tt_one_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Always opens the viewer at index 0, since this path shows only the first image.
				imageBrower(0, imageListS, shareCount);
			}
		});
		// The type icon is shown only when the image's exp count is non-zero.
		if (imageT.getExp_count() == 0) {
			viewHolder.tt_image_type_icon.setVisibility(View.GONE);
		} else {
			viewHolder.tt_image_type_icon.setVisibility(View.VISIBLE);
		}
	}

	private void imageBrower(int position, List<TTImageInfo> urls,
			int shareCount) {
		Intent intent = new Intent(mContext, FansPieImagePagerActivity.class);
		// The list is cast to Serializable to pass it as an extra, so the list given here must be
		// serializable.
		intent.putExtra("image_urls", (Serializable) urls);
		intent.putExtra("image_index", position);
		intent.putExtra("share_count", shareCount);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.zoom_in_new, 0);
	}

	/**
	 * Shows the overlay image, moves it 150 px up while fading it from opaque to clear over 1.5 s,
	 * and hides it again at the end.
	 */
	private void buttonAnimation(final ImageView plus_img) {
		plus_img.setVisibility(View.VISIBLE);

		// true makes the translate and the fade share a single interpolator so they stay in step.
		AnimationSet animationSet = new AnimationSet(true);

		TranslateAnimation translateAnimation = new TranslateAnimation(
				0, 0, 0, -150);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(1500);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Hiding the image at the end keeps the overlay from staying on top of the row
				// after the fade.
				plus_img.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		plus_img.startAnimation(animationSet);
	}

	private void startTTDetail(int articleId){
		Bundle bundle = new Bundle();
		// Passes the id as the "article_id" extra.
		bundle.putInt("article_id",articleId);
		Intent intent = new Intent(mContext, FansPieTTDetailActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	// 内部holder类
	private class DiyHolder {

		/**
		 * Caches the row's child views once per inflated row, so that rebinding a recycled row
		 * needs no findViewById calls.
		 */
		ImageView home_diy_img_like, home_diy_img_dislike,
				home_diy_manager_icon, anim_image_like, anim_image_dislike;
		SimpleDraweeView home_diy_list_portrait;
		LinearLayout home_diy_btn_like, home_diy_btn_comment,
				home_diy_btn_share, home_diy_btn_more,home_diy_dislike_ll;
		TextView home_diy_list_title_content;
		FrameLayout home_diy_list_linear, portrait_layout;
		TextView home_diy_list_author, home_diy_list_date, home_diy_like_count,
				home_diy_comment_count, home_diy_dislike_count,home_diy_share_count;

		NineGridLayout ivMore;
		SimpleDraweeView tt_one_image;

		FrameLayout topic_god_comment_fl;
		TextView topic_god_comment_txt;

		ImageView topic_god_comment_like_img;

		LinearLayout home_diy_list_author_linear;

		ImageView tt_image_type_icon;

		ImageView anim_image_comment_like;

		FrameLayout iv_one_image_fl;

		LinearLayout article_source_ll,article_source;

		TextView article_source_txt;
	}
}
