/*
 * Shows an article's detail screen as one list: the article row, comment section headers,
 * highlighted comments and normal comments, each picked by the item's comment type. Rows live in
 * mInfo. addItemFirst replaces them, addItemLast appends comments whose ids idList has not seen,
 * and addNewComment inserts a comment just posted. getView inflates one of four layouts, keeps its
 * views in a holder stored as the row's tag, and binds click handlers that start network tasks.
 * Their listeners change mInfo, call notifyDataSetChanged and push the change to other screens
 * through their static instance fields. Emoji codes in comment text are resolved asynchronously,
 * with a token per TextView so a recycled row keeps only its newest text.
 */
package com.evlevel.fanspiedemo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.evlevel.fanspiedemo.app.CommentEditActivity;
import com.evlevel.fanspiedemo.app.FansPieBlackUserListActivity;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieImagePagerActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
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
import com.evlevel.fanspiedemo.gif.AnimatedGifDrawable;
import com.evlevel.fanspiedemo.gif.AnimatedImageSpan;
import com.evlevel.fanspiedemo.task.DeleteMyTieTieTask;
import com.evlevel.fanspiedemo.task.GetAddFriendTask;
import com.evlevel.fanspiedemo.task.GetCommentAddLikeTask;
import com.evlevel.fanspiedemo.task.GetNewAddLikeTask;
import com.evlevel.fanspiedemo.task.GetNewDisLikeTask;
import com.evlevel.fanspiedemo.task.ProsecuteTask;
import com.evlevel.fanspiedemo.task.RemoveBlackUserTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.ScreenTools;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;
import com.evlevel.fanspiedemo.widget.NineGridLayout;
import com.ixdetec.baseframe.bitmap.BitmapCreate;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.utils.BQMMBitmapCache;
import com.ixdetec.bqmmsdk.widget.UpdateListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Activity passed in is used to launch screens, call startActivityForResult and post to the UI
 * thread, so it has to be the Activity that hosts the list.
 */
public class ListTTDetailAdapter extends BaseAdapter {
	/**
	 * Rows in display order. A ListView position is an index here, and the like listeners later
	 * look rows up by the position captured when their task started.
	 */
	private LinkedList<ArticleListInfo> mInfo;
	private Activity mContext;
	private int mCategory;

	/**
	 * One dialog is shared by every row. Each follow click installs a new response listener on it,
	 * so the result goes to the row clicked most recently.
	 */
	private FollowReasonDialog mFollowReasonDialog;
	/**
	 * Field initialisers declared lower in the class, such as the token map and the three like
	 * listeners, run before this body. A missing uid reads as "0", and a stored uid that is not
	 * numeric makes parseInt throw.
	 */
	public ListTTDetailAdapter(Activity context, int categroy) {
		this.mContext = context;
		this.mCategory = categroy;
		mInfo = new LinkedList<ArticleListInfo>();
		// addItemLast checks this list to drop comments that are already shown, and addItemFirst
		// rebuilds it from scratch.
		idList = new ArrayList<Integer>();// 用于保存当前已经吐槽id 的list

		myApplication = (MyApplication) mContext.getApplicationContext();
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

		localLoginSP = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		localUserSP = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// With no login, the user id is 0. startIntent and openReplyComment compare author ids
		// against this value.
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));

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
		return mInfo.get(position).getArticle_id();
	}
	
	/**
	 * getItemViewType returns 0 to 5, all below 7, and ListView requires every type to be smaller
	 * than this count. Each type gets its own pool of recycled views.
	 */
	@Override
	public int getViewTypeCount() {
		return 7;
	}
	
	/**
	 * Comment types 1 to 5 map to the same view type and anything else maps to 0. Types 2 and 5
	 * share the normal comment layout in getView but keep separate recycling pools.
	 */
	@Override
	public int getItemViewType(int position) {
		ArticleListInfo articleInfo = mInfo.get(position);
		if(articleInfo.getCommentType() == 1) {
			return 1;
		} else if(articleInfo.getCommentType() == 2) {
			return 2;
		} else if(articleInfo.getCommentType() == 3) {
			return 3;
		} else if(articleInfo.getCommentType() == 4) {
			return 4;
		} else if(articleInfo.getCommentType() == 5) {
			return 5;
		} else {
			return 0;
		}
	}
	
	/**
	 * Matches on getId, while getItemId reports getArticle_id. Returns the first row whose id
	 * matches, or null when none does.
	 */
	public ArticleListInfo getItemByArticleId(int article_id) {
		ArticleListInfo articleInfo = null;
		for(ArticleListInfo articleData : mInfo) {
			if(articleData.getId() == article_id) {
				articleInfo = articleData;
				break;
			}
		}
		return articleInfo;
	}
	
	/**
	 * Appends only rows that carry a CommentsInfo with a positive comment id not yet in idList.
	 * Example: idList holds [7, 9] and the batch has ids 9, 12 and 0, so only 12 is appended and
	 * idList becomes [7, 9, 12]. A comment id that is not numeric makes parseInt throw.
	 * notNormalCommentCount and the list view are not updated here.
	 */
	public void addItemLast(List<ArticleListInfo> datas) {
		for (ArticleListInfo info : datas) {
			if(info.getCommentsInfo() != null) {
				if (Integer.parseInt(info.getCommentsInfo().getComment_id()) > 0
						&& !idList.contains(Integer.parseInt(info.getCommentsInfo()
								.getComment_id()))) {
					mInfo.addLast(info);
					// 将id放入list进行记录
					idList.add(Integer.parseInt(info.getCommentsInfo()
							.getComment_id()));
				}
			}
		}
	}

	/**
	 * Replaces every row with the given data, including rows without comments, then rebuilds
	 * idList from rows with a positive comment id. It also counts how many of those rows are not
	 * type 2. Example: an article row, a header and three type-3 comments give a count of 3,
	 * because only the three comments carry ids. The list view is not notified here.
	 */
	public void addItemFirst(List<ArticleListInfo> datas) {
		mInfo.clear();
		mInfo.addAll(datas);
		idList.clear();
		notNormalCommentCount = 0;
		for (int i = 0; i < datas.size(); i++) {
			if(datas.get(i).getCommentsInfo() != null) {
				if (Integer.parseInt(datas.get(i).getCommentsInfo().getComment_id()) > 0) {
					idList.add(Integer.parseInt(datas.get(i).getCommentsInfo().getComment_id()));
					// 将positon位置的吐槽id放入list进行记录
					if(datas.get(i).getCommentType() != 2) {
						notNormalCommentCount++;
					}
				}
			}
		}
	}
	
	/**
	 * Puts the new comment at index notNormalCommentCount + 2. With a count of 3 it lands at index
	 * 5. An index past the list's size makes LinkedList.add throw IndexOutOfBoundsException.
	 */
	public void addNewComment(CommentsInfo commentsInfo) {
		ArticleListInfo newArticleData = new ArticleListInfo();
		newArticleData.setCommentType(2);
		newArticleData.setCommentsInfo(commentsInfo);
		mInfo.add(notNormalCommentCount+2, newArticleData);
		// Comment totals change only while the detail activity is alive and has a positive article
		// id. The first type-1 row's count goes up by one and is sent to the other screens. The
		// first type-4 header's count, which its title shows in parentheses, also goes up by one.
		if(FansPieTTDetailActivity.instance != null) {
			if(FansPieTTDetailActivity.instance.getArticle_id() > 0) {
				for(ArticleListInfo articleInfo : mInfo) {
					if(articleInfo.getCommentType() == 1) {
						articleInfo.setComment_count(articleInfo.getComment_count()+1);
						refreshCommentCount(articleInfo.getId(), articleInfo.getComment_count());
						break;
					}
				}
				for(ArticleListInfo articleInfo : mInfo) {
					if(articleInfo.getCommentType() == 4) {
						articleInfo.setComment_count(articleInfo.getComment_count()+1);
						break;
					}
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Only the first row by this author is changed, because of the break. Setting a friendship
	 * also clears that row's blacklist flag. The change is then sent to the other screens through
	 * refreshFriendShip.
	 */
	public void updateFriendShipItem(int author_id, int friendship) {
		for(ArticleListInfo article : mInfo) {
			if(article.getAuthor_id() == author_id) {
				article.setFriendship(friendship);
				if(article.getIs_in_blacklist() == 1) {
					article.setIs_in_blacklist(0);	
				}
				break;
			}
		}
		notifyDataSetChanged();
		refreshFriendShip(author_id,friendship);
	}
	
	/**
	 * Moves the counts from the current like state (1 liked, 0 none, -1 disliked) to the new state
	 * `like`. Example: going from liked to disliked with likes 10 and dislikes 2 gives likes 9 and
	 * dislikes 3. Any pair not listed leaves the counts alone, but the new state is still stored.
	 * Only the first row with a matching id is touched.
	 */
	public void updateLikeItem(int article_id, int like) {
		for (ArticleListInfo articleListInfo : mInfo) {
			if(articleListInfo.getId() == article_id) {
				if(articleListInfo.getIs_liked() == 1) {
					if(like == 0) {
						articleListInfo.setLike_count(articleListInfo.getLike_count() - 1);
					} else if(like == -1) {
						articleListInfo.setLike_count(articleListInfo.getLike_count() - 1);
						articleListInfo.setDisLikeCount(articleListInfo.getDisLikeCount() + 1);
					} else if(like == 1) {
						articleListInfo.setLike_count(articleListInfo.getLike_count() + 1);
					}
				} else if(articleListInfo.getIs_liked() == 0) {
					if(like == 1) {
						articleListInfo.setLike_count(articleListInfo.getLike_count() + 1);
					} else if(like == -1) {
						articleListInfo.setDisLikeCount(articleListInfo.getDisLikeCount() + 1);
					}
				} else if(articleListInfo.getIs_liked() == -1) {
					if(like == 0) {
						articleListInfo.setDisLikeCount(articleListInfo.getDisLikeCount() - 1);
					} else if(like == 1) {
						articleListInfo.setLike_count(articleListInfo.getLike_count() + 1);
						articleListInfo.setDisLikeCount(articleListInfo.getDisLikeCount() - 1);
					} else if(like == -1) {
						articleListInfo.setDisLikeCount(articleListInfo.getDisLikeCount() + 1);
					}
				}
				articleListInfo.setIs_liked(like);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The share count goes up only when the head row is the article row (type 1) and its id
	 * matches. In every other case nothing changes, but the view is still refreshed.
	 */
	public void updateShareCount(int article_id) {
		// only the first entry is checked
		for(ArticleListInfo articleListInfo : mInfo) {
			if(articleListInfo.getCommentType() == 1) {
				if(articleListInfo.getId() == article_id) {
					articleListInfo.setShareCount(articleListInfo.getShareCount() + 1);
				}
			}
			break;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * idList and notNormalCommentCount are left as they are, and the list view is not notified, so
	 * nothing on screen changes until notifyDataSetChanged is called.
	 */
	public void clearItems() {
		mInfo.clear();
	}

	/**
	 * The break right after remove matters: continuing the for-each over a LinkedList after a
	 * structural change would throw ConcurrentModificationException.
	 */
	public void removeSpecialData(int id) {
		for (ArticleListInfo articleListInfo : mInfo) {
			if (articleListInfo.getId() == id) {
				mInfo.remove(articleListInfo);
				break;
			}
		}
		notifyDataSetChanged();// 刷新适配器中的listview
	}
	
	/**
	 * Reads the uid again on every call so a login change shows up on the next rebind. position
	 * and the row object are captured as finals by every listener bound below, so a handler acts
	 * on the row as it was when bound.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ArticleListInfo articleListInfo = mInfo.get(position);
		int type = getItemViewType(position);
		
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));// 获取用户UserID
		// A recycled view always comes from the pool of the same view type, so its tag holds the
		// matching holder and only new views need inflating.
		if(convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			if(type == 1) {
				convertView = mInflater.inflate(R.layout.topic_new_diy_item,
						null);
				DiyHolder mDiyHolder = new DiyHolder();
				mDiyHolder.ivMore = (NineGridLayout) convertView.findViewById(R.id.iv_ngrid_layout);
				mDiyHolder.tt_one_image = (SimpleDraweeView) convertView.findViewById(R.id.tt_one_image);
				mDiyHolder.tt_image_type_icon = (ImageView) convertView.findViewById(R.id.tt_image_type_icon);
				mDiyHolder.iv_one_image_fl = (FrameLayout) convertView.findViewById(R.id.iv_one_image_fl);
				mDiyHolder.home_diy_list_title_content = (TextView) convertView
						.findViewById(R.id.home_diy_list_title_content);
				mDiyHolder.home_diy_list_linear = (FrameLayout) convertView
						.findViewById(R.id.home_diy_list_linear);
				mDiyHolder.portrait_layout = (FrameLayout) convertView
						.findViewById(R.id.portrait_layout);
				mDiyHolder.home_diy_list_portrait = (SimpleDraweeView) convertView
						.findViewById(R.id.home_diy_list_portrait);
				mDiyHolder.home_diy_btn_like = (LinearLayout) convertView
						.findViewById(R.id.home_diy_btn_like);
				mDiyHolder.home_diy_img_like = (ImageView) convertView
						.findViewById(R.id.home_diy_img_like);
				mDiyHolder.anim_image_like = (ImageView) convertView
						.findViewById(R.id.anim_image_like);
				mDiyHolder.home_diy_like_count = (TextView) convertView
						.findViewById(R.id.home_diy_like_count);
				mDiyHolder.home_diy_dislike_ll = (LinearLayout) convertView.findViewById(R.id.home_diy_dislike_ll);
				mDiyHolder.home_diy_img_dislike = (ImageView) convertView.findViewById(R.id.home_diy_img_dislike);
				mDiyHolder.anim_image_dislike = (ImageView) convertView.findViewById(R.id.anim_image_dislike);
				mDiyHolder.home_diy_dislike_count = (TextView) convertView.findViewById(R.id.home_diy_dislike_count);
				mDiyHolder.home_diy_btn_comment = (LinearLayout) convertView
						.findViewById(R.id.home_diy_btn_comment);
				mDiyHolder.home_diy_comment_count = (TextView) convertView
						.findViewById(R.id.home_diy_comment_count);
				mDiyHolder.home_diy_btn_share = (LinearLayout) convertView
						.findViewById(R.id.home_diy_btn_share);
				mDiyHolder.home_diy_share_count = (TextView) convertView
						.findViewById(R.id.home_diy_share_count);
				mDiyHolder.home_diy_btn_more = (LinearLayout) convertView
						.findViewById(R.id.home_diy_btn_more);
				
				mDiyHolder.topic_god_comment_fl = (FrameLayout) convertView.findViewById(R.id.topic_god_comment_fl);
				mDiyHolder.topic_god_comment_txt = (TextView) convertView.findViewById(R.id.topic_god_comment_txt);
				mDiyHolder.topic_god_comment_like_img = (ImageView) convertView.findViewById(R.id.topic_god_comment_like_icon);
				mDiyHolder.anim_image_comment_like = (ImageView) convertView.findViewById(R.id.anim_image_comment_like);
				mDiyHolder.home_diy_list_author_linear = (LinearLayout) convertView
						.findViewById(R.id.home_diy_list_author_linear);
				mDiyHolder.home_diy_list_author = (TextView) convertView
						.findViewById(R.id.home_diy_list_author);
				mDiyHolder.home_diy_list_date = (TextView) convertView
						.findViewById(R.id.home_diy_list_date);
				mDiyHolder.home_diy_manager_icon = (ImageView) convertView
						.findViewById(R.id.home_diy_manager_icon);
				mDiyHolder.article_source_ll = (LinearLayout) convertView
						.findViewById(R.id.article_source_ll);
				mDiyHolder.article_source = (LinearLayout) convertView
						.findViewById(R.id.article_source);
				mDiyHolder.article_source_txt = (TextView) convertView
						.findViewById(R.id.article_source_txt);
				mDiyHolder.tt_diy_follow_ll = (LinearLayout) convertView.findViewById(R.id.tt_diy_follow_ll);
				mDiyHolder.tt_follow_txt = (TextView) convertView.findViewById(R.id.tt_follow_txt);
				mDiyHolder.tt_diy_black_user_ll = (LinearLayout) convertView.findViewById(R.id.tt_diy_black_user_ll);
				// The row's tag is its holder. The whole-row click listeners of comment rows test
				// this tag for non-null before opening a reply.
				convertView.setTag(mDiyHolder);	
			} else if(type == 3) {
				convertView = mInflater.inflate(R.layout.god_comment_layout, null);
				GodCommentHolder mGodCommentHolder = new GodCommentHolder();
				mGodCommentHolder.tt_god_list_portrait = (SimpleDraweeView) convertView.findViewById(R.id.tt_god_list_portrait);
				mGodCommentHolder.tt_god_list_author_linear = (LinearLayout) convertView.findViewById(R.id.tt_god_list_author_linear);
				mGodCommentHolder.tt_god_list_author = (TextView) convertView.findViewById(R.id.tt_god_list_author);
				mGodCommentHolder.tt_god_list_date = (TextView) convertView.findViewById(R.id.tt_god_list_date);
				mGodCommentHolder.tt_god_comment_like_icon = (ImageView) convertView.findViewById(R.id.tt_god_comment_like_icon);
				mGodCommentHolder.anim_image_comment_like = (ImageView) convertView.findViewById(R.id.anim_image_comment_like);
				mGodCommentHolder.tt_god_manager_icon = (ImageView) convertView.findViewById(R.id.tt_god_manager_icon);
				mGodCommentHolder.comment_like_txt = (TextView) convertView.findViewById(R.id.comment_like_txt);
				mGodCommentHolder.tt_god_comment_txt = (TextView) convertView.findViewById(R.id.tt_god_comment_txt);
				convertView.setTag(mGodCommentHolder);
			} else if(type == 2 || type == 5) {
				convertView = mInflater.inflate(R.layout.normal_comment_layout, null);
				NormalCommentHolder mNormalCommentHolder = new NormalCommentHolder();
				mNormalCommentHolder.tt_normal_list_portrait = (SimpleDraweeView) convertView.findViewById(R.id.tt_normal_list_portrait);
				mNormalCommentHolder.tt_normal_list_author_linear = (LinearLayout) convertView.findViewById(R.id.tt_normal_list_author_linear);
				mNormalCommentHolder.tt_normal_list_author = (TextView) convertView.findViewById(R.id.tt_normal_list_author);
				mNormalCommentHolder.tt_normal_manager_icon = (ImageView) convertView.findViewById(R.id.tt_normal_manager_icon);
				mNormalCommentHolder.tt_normal_list_date = (TextView) convertView.findViewById(R.id.tt_normal_list_date);
				mNormalCommentHolder.tt_normal_comment_like_icon = (ImageView) convertView.findViewById(R.id.tt_normal_comment_like_icon);
				mNormalCommentHolder.anim_image_comment_like = (ImageView) convertView.findViewById(R.id.anim_image_comment_like);
				mNormalCommentHolder.comment_like_txt = (TextView) convertView.findViewById(R.id.comment_like_txt);
				mNormalCommentHolder.tt_normal_reply_ll = (LinearLayout) convertView.findViewById(R.id.tt_normal_reply_ll);
				mNormalCommentHolder.tt_normal_reply_txt = (TextView) convertView.findViewById(R.id.tt_normal_reply_txt);
				mNormalCommentHolder.tt_normal_comment_txt = (TextView) convertView.findViewById(R.id.tt_normal_comment_txt);
				convertView.setTag(mNormalCommentHolder);
			} else if(type == 4) {
				convertView = mInflater.inflate(R.layout.comment_title_layout, null);
				CommentTitleHolder mCommentTitleHolder = new CommentTitleHolder();
				mCommentTitleHolder.comment_title_txt = (TextView) convertView.findViewById(R.id.comment_title_txt);
				convertView.setTag(mCommentTitleHolder);
			}
		}
		
		// Article row. Every view is set again on each bind because a recycled view keeps the
		// previous row's state.
		if(type == 1) {
			final DiyHolder mDiyHolder = (DiyHolder) convertView.getTag();
			// A description of only whitespace hides the title view instead of showing an empty
			// line.
			if (articleListInfo.getDescription().trim().length() > 0) {
				mDiyHolder.home_diy_list_title_content.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_list_title_content.setText(articleListInfo
						.getDescription());
			} else {
				mDiyHolder.home_diy_list_title_content.setVisibility(View.GONE);
			}
			
			mDiyHolder.portrait_layout.setTag(articleListInfo.getAuthor_id());
			mDiyHolder.portrait_layout.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (Helper.checkConnectionAndTips(mContext)) {
								startIntent(articleListInfo.getAuthor_id());
							}
						}
					});
			if(articleListInfo.getAuthor_avatar() == null ||(articleListInfo.getAuthor_avatar()!=null&&!articleListInfo.getAuthor_avatar().startsWith("http://"))){
				// The thumbnail edge is a third of the screen width. Example: 1080 px gives 360
				// px.
				int mImageThumbSize = Math.round(Base.getScreenWidthPx(mContext) / 3.0f);

			    new ImageResizer(mContext, mImageThumbSize);
				for(int i=0;i<AvatarInfo.avatar_list.length;i++){
					if(articleListInfo.getAuthor_avatar()!=null&&articleListInfo.getAuthor_avatar().equals(String.valueOf(i))){
						mDiyHolder.home_diy_list_portrait.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(mContext.getResources(),
								AvatarInfo.avatar_list[i], mImageThumbSize, mImageThumbSize));
						break;
					}
				}
			}else{
				Uri imageUri = Uri.parse(articleListInfo.getAuthor_avatar());
				mDiyHolder.home_diy_list_portrait.setImageURI(imageUri);
			}
			mDiyHolder.home_diy_list_author.setText(articleListInfo.getAuthor());
			mDiyHolder.home_diy_list_date.setText(Helper
					.handleDateTime(articleListInfo.getDatetime()));
			mDiyHolder.home_diy_list_author_linear.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							if (Helper.checkConnectionAndTips(mContext)) {
								startIntent(articleListInfo.getAuthor_id());
							}
						}
					});
			// Manager value 2 and value 3 each get their own badge. Other values set nothing, and
			// the badge's visibility is not changed on this row type.
			if(articleListInfo.getManager() == 2) { //吐槽管理员
				mDiyHolder.home_diy_manager_icon.setImageResource(R.drawable.manager_icon);
			} else if(articleListInfo.getManager() == 3) {//达人
				mDiyHolder.home_diy_manager_icon.setImageResource(R.drawable.assistant_icon);
			}
			
			// The source link shows the title only when the source flag and the theme id are both
			// positive. The click listener is bound in either case.
			if(articleListInfo.getArticleSourceShow() > 0 && articleListInfo.getTheme_id() > 0) {
				mDiyHolder.article_source_txt.setText(articleListInfo.getTitle());
				mDiyHolder.article_source_ll.setVisibility(View.VISIBLE);
			} else {
				mDiyHolder.article_source_ll.setVisibility(View.GONE);
			}
			
			mDiyHolder.article_source.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putInt("topic_id", articleListInfo.getTheme_id());
					Intent intent = new Intent(mContext, FansPieNewTopicActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});

			// Every bind of an article row hides the highlighted-comment block of this layout.
			// Comments appear as their own rows in this list.
			mDiyHolder.topic_god_comment_fl.setVisibility(View.GONE);
			
			// is_liked is three-state: 0 none, 1 liked, -1 disliked. Each state sets both icons so
			// a recycled row drops the old pair. Any other value leaves the icons as they were.
			if(articleListInfo.getIs_liked() == 0){
				mDiyHolder.home_diy_img_like.setImageResource(R.drawable.tt_like_icon);
				mDiyHolder.home_diy_img_dislike.setImageResource(R.drawable.tt_dislike_icon);
			} else if(articleListInfo.getIs_liked() == 1) {
				mDiyHolder.home_diy_img_like.setImageResource(R.drawable.tt_liked_icon);
				mDiyHolder.home_diy_img_dislike.setImageResource(R.drawable.tt_dislike_icon);
			}else if(articleListInfo.getIs_liked() == -1){
				mDiyHolder.home_diy_img_like.setImageResource(R.drawable.tt_like_icon);
				mDiyHolder.home_diy_img_dislike.setImageResource(R.drawable.tt_disliked_icon);
			}
			
			// Counts of zero or less use INVISIBLE, not GONE, so the button keeps its width.
			// Counts above 999 are capped. Example: 1234 shows "999+", while 999 shows "999". The
			// dislike, comment and share counts below follow the same rule.
			if(articleListInfo.getLike_count() <= 0) {
				mDiyHolder.home_diy_like_count.setVisibility(View.INVISIBLE);
			} else if(articleListInfo.getLike_count() <= 999) {
				mDiyHolder.home_diy_like_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_like_count.setText(""
						+ articleListInfo.getLike_count());
			} else if(articleListInfo.getLike_count() > 999) {
				mDiyHolder.home_diy_like_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_like_count.setText("999+");
			}
			
			if(articleListInfo.getDisLikeCount() <= 0) {
				mDiyHolder.home_diy_dislike_count.setVisibility(View.INVISIBLE);
			} else if(articleListInfo.getDisLikeCount() <= 999) {
				mDiyHolder.home_diy_dislike_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_dislike_count.setText(""
						+ articleListInfo.getDisLikeCount());
			} else if(articleListInfo.getDisLikeCount() > 999) {
				mDiyHolder.home_diy_dislike_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_dislike_count.setText("999+");
			}
			if(articleListInfo.getComment_count() <= 0) {
				mDiyHolder.home_diy_comment_count.setVisibility(View.INVISIBLE);
			} else if(articleListInfo.getComment_count() <= 999) {
				mDiyHolder.home_diy_comment_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_comment_count.setText(""
						+ articleListInfo.getComment_count());
			} else if(articleListInfo.getComment_count() > 999) {
				mDiyHolder.home_diy_comment_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_comment_count.setText("999+");
			}
			if(articleListInfo.getShareCount() <= 0) {
				mDiyHolder.home_diy_share_count.setVisibility(View.INVISIBLE);
			} else if(articleListInfo.getShareCount() <= 999) {
				mDiyHolder.home_diy_share_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_share_count.setText(""
						+ articleListInfo.getShareCount());
			} else if(articleListInfo.getShareCount() > 999) {
				mDiyHolder.home_diy_share_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_share_count.setText("999+");
			}
			
			// One thumbnail goes to the single sized image and several go to the nine-grid. No
			// list, or an empty one, hides both. The T list is what gets displayed, while the S
			// list and the share count go to the full-screen browser.
			if(articleListInfo.getTtImgUrlListT()!=null && articleListInfo.getTtImgUrlListT().size() > 0){
				if(articleListInfo.getTtImgUrlListT().size()==1){
					mDiyHolder.ivMore.setVisibility(View.GONE);
					mDiyHolder.iv_one_image_fl.setVisibility(View.VISIBLE);

					handlerOneImage(mDiyHolder, articleListInfo.getTtImgUrlListT().get(0), articleListInfo.getTtImgInfoListS(), articleListInfo.getShareCount());
				}else {

					mDiyHolder.ivMore.setVisibility(View.VISIBLE);
					mDiyHolder.iv_one_image_fl.setVisibility(View.GONE);
					mDiyHolder.ivMore.setImagesData(articleListInfo.getTtImgUrlListT(), articleListInfo.getTtImgInfoListS(), articleListInfo.getShareCount());
				}

			}else{
				mDiyHolder.ivMore.setVisibility(View.GONE);
				mDiyHolder.iv_one_image_fl.setVisibility(View.GONE);
			}
			
			// Tag 1 on the icon means the comment is already liked and only a toast appears.
			// Otherwise the click needs a network and a non-visitor login, or it opens the login
			// screen with the log-state flag. The comment id comes from this article row's
			// CommentsInfo.
			mDiyHolder.topic_god_comment_like_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if((Integer)view.getTag() == 1) {
						Toast.makeText(mContext, "已经赞过", Toast.LENGTH_SHORT).show();
					} else {
						if(!Helper.checkConnectionAndTips(mContext)) {
							Toast.makeText(mContext,
									mContext.getString(R.string.noNetwork),
									Toast.LENGTH_SHORT).show();
						} else {
							if (myApplication.isLogin()
									&& !myApplication.isVisitor()) {
								commentAddLikeTask(mDiyHolder.anim_image_comment_like, Integer.parseInt(articleListInfo.getCommentsInfo().getComment_id()), position);
							} else {
								Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT)
										.show();
								Bundle bundle = new Bundle();
								bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
								Intent it = new Intent(mContext, FansPieLoginActivity.class);
								it.putExtras(bundle);
								mContext.startActivity(it);
							}
						}
					}
				}
			});
			
			// Both branches start the same toggle task. They differ only in the floating "+1" or
			// "-1" image, picked from the current state. mAddLikeResponseListener then decides
			// from is_liked whether the success was a like or an unlike.
			mDiyHolder.home_diy_btn_like.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(!Helper.checkConnectionAndTips(mContext)) {
								Toast.makeText(mContext,
										mContext.getString(R.string.noNetwork),
										Toast.LENGTH_SHORT).show();
							} else {
								if (myApplication.isLogin()
										&& !myApplication.isVisitor()) {
									if(articleListInfo.getIs_liked()==0 || articleListInfo.getIs_liked()==-1){
										mDiyHolder.anim_image_like
											.setImageResource(R.drawable.anim_add_one);
										startAddLikeTask(mDiyHolder.anim_image_like,
												articleListInfo.getId(), position);
										
									} else if(articleListInfo.getIs_liked()==1) {
										mDiyHolder.anim_image_like
											.setImageResource(R.drawable.anim_del_one);
										startAddLikeTask(mDiyHolder.anim_image_like,
												articleListInfo.getId(), position);
									}
								} else {
									Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT)
											.show();
									Bundle bundle = new Bundle();
									bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
									Intent it = new Intent(mContext, FansPieLoginActivity.class);
									it.putExtras(bundle);
									mContext.startActivity(it);
								}
							}
						}
					});
	
			// Mirrors the like button: "+1" when not disliked, "-1" when undoing a dislike.
			// mRemoveLikeResponseListener applies the counts once the server answers.
			mDiyHolder.home_diy_dislike_ll.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(!Helper.checkConnectionAndTips(mContext)) {
								Toast.makeText(mContext,
										mContext.getString(R.string.noNetwork),
										Toast.LENGTH_SHORT).show();
							} else {
								if (myApplication.isLogin()
										&& !myApplication.isVisitor()) {
									if(articleListInfo.getIs_liked()==0 || articleListInfo.getIs_liked()==1){
										mDiyHolder.anim_image_dislike
											.setImageResource(R.drawable.anim_add_one);
										startRemoveLikeTask(mDiyHolder.anim_image_dislike,
												articleListInfo.getId(), position);
									} else if(articleListInfo.getIs_liked()==-1) {
										mDiyHolder.anim_image_dislike
											.setImageResource(R.drawable.anim_del_one);
										startRemoveLikeTask(mDiyHolder.anim_image_dislike,
												articleListInfo.getId(), position);
									}
								} else {
									Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT)
											.show();
									Bundle bundle = new Bundle();
									bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
									Intent it = new Intent(mContext, FansPieLoginActivity.class);
									it.putExtras(bundle);
									mContext.startActivity(it);
								}
							}
						}
					});
			
			// Needs FansPieTTDetailActivity.instance to be set. The article id comes from that
			// activity, not from this row.
			mDiyHolder.home_diy_btn_comment.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Request code REQUEST_CODE; the result goes back to the Activity passed to
							// the constructor.
							if (Helper.checkConnectionAndTips(mContext)) {
								Bundle bundle = new Bundle();
								bundle.putInt("articleId", FansPieTTDetailActivity.instance.getArticle_id());
								Intent it = new Intent(mContext, CommentEditActivity.class);
								it.putExtras(bundle);
								mContext.startActivityForResult(it, FansPieTTDetailActivity.REQUEST_CODE);
							}
						}
					});
			
			// The share picture is the first S-image URL when there is one, and null otherwise.
			// Nothing happens without a network or a live detail activity.
			mDiyHolder.home_diy_btn_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(Helper.checkConnectionAndTips(mContext)) {
						if(FansPieTTDetailActivity.instance != null) {
							if(articleListInfo.getTtImgInfoListS()!=null&&articleListInfo.getTtImgInfoListS().size()>0){
								if(articleListInfo.getTtImgInfoListS().get(0)!=null){
									FansPieTTDetailActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), 
											articleListInfo.getTitle(), articleListInfo.getDescription(), articleListInfo.getTtImgInfoListS().get(0).getUrl(), articleListInfo.getType());
								}else{
									FansPieTTDetailActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), 
											articleListInfo.getTitle(), articleListInfo.getDescription(), null, articleListInfo.getType());
								}
							}else{
								FansPieTTDetailActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), 
										articleListInfo.getTitle(), articleListInfo.getDescription(), null, articleListInfo.getType());
							}
						} 
					}
				}
			});
			
			// Runs on every bind of the article row, so the detail activity's follow and blacklist
			// controls follow the latest data after each refresh.
			if(FansPieTTDetailActivity.instance != null) {
				FansPieTTDetailActivity.instance.changeFollowStatus(articleListInfo.getAuthor_id(), articleListInfo.getFriendship(), articleListInfo.getIs_in_blacklist());
				FansPieTTDetailActivity.instance.blackUserStatus(articleListInfo.getIs_in_blacklist());
			}
			// A blacklisted author shows the unblock control instead of follow. Otherwise the
			// follow text and color reflect whether the user already follows.
			if(articleListInfo.getIs_in_blacklist() == 1) {
				mDiyHolder.tt_diy_black_user_ll.setVisibility(View.VISIBLE);
				mDiyHolder.tt_diy_follow_ll.setVisibility(View.GONE);
			} else {
				if (articleListInfo.getFriendship() == 1) {// 已经关注的
					mDiyHolder.tt_follow_txt.setText("已关注");
					mDiyHolder.tt_follow_txt.setTextColor(mContext.getResources().getColor(R.color.nineFont));
				} else {
					mDiyHolder.tt_follow_txt.setText("关注");
					mDiyHolder.tt_follow_txt.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
				}
				mDiyHolder.tt_diy_black_user_ll.setVisibility(View.GONE);
				mDiyHolder.tt_diy_follow_ll.setVisibility(View.VISIBLE);
			}
			
			// These locals shadow the fields and read the uid again. When the viewer is the
			// author, the follow and blacklist controls are hidden below, overriding the block
			// above.
			SharedPreferences localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
			final int userId = Integer.parseInt(localLoginSP.getString("uid", "0"));// 获取用户UserID
			
			// The more button is hidden on every bind. Its listener is still bound below.
			mDiyHolder.home_diy_btn_more.setVisibility(View.GONE);
			if (userId == articleListInfo.getAuthor_id()) {
				mDiyHolder.tt_diy_follow_ll.setVisibility(View.GONE);
				mDiyHolder.tt_diy_black_user_ll.setVisibility(View.GONE);
			}
			
			// Unblocking only happens for a row whose author is blacklisted. On success it updates
			// every row by that author, removes the user from the blacklist screen and resets the
			// user-center button and fragment. OnError does nothing, so no toast appears for a
			// failed request.
			mDiyHolder.tt_diy_black_user_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(myApplication.isLogin()&&!myApplication.isVisitor()){
						if(articleListInfo.getIs_in_blacklist() == 1) {
							final RemoveBlackUserTask removeBlackUserTask = new RemoveBlackUserTask(mContext, articleListInfo.getAuthor_id());
							removeBlackUserTask.setOnResponseListener(new RemoveBlackUserTask.OnResponseListener() {
								@Override
								public void OnResponse(boolean result) {
									if(result) {
										blackUserStatus(articleListInfo.getAuthor_id(), 0);//TT列表移出黑名单刷新
										if(FansPieBlackUserListActivity.instance != null) {
											FansPieBlackUserListActivity.instance.removeBlackUser(articleListInfo.getAuthor_id());//移除黑名单列表显示用户
										}
										if(FansPieUserCenterActivity.instance != null) {
											FansPieUserCenterActivity.instance.initBtnFollowStyle(0, 0);
											FansPieUserCenterActivity.instance.getNewFragment().refreshBUStatus(articleListInfo.getAuthor_id(), 0);//他人主页移出黑名单刷新
										}
										Toast.makeText(mContext, "移除成功", Toast.LENGTH_SHORT).show();
										mDiyHolder.tt_diy_black_user_ll.setVisibility(View.GONE);
										mDiyHolder.tt_diy_follow_ll.setVisibility(View.VISIBLE);
									} else {
										Toast.makeText(mContext, "移除失败", Toast.LENGTH_SHORT).show();
									}
								}
								@Override
								public void OnError(String errorMsg) {
	
								}
							});
							removeBlackUserTask.taskExecute();
						}
					} else {
						Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT)
								.show();
						Bundle bundle = new Bundle();
						bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
						Intent it = new Intent(mContext, FansPieLoginActivity.class);
						it.putExtras(bundle);
						mContext.startActivity(it);
					}
				}
			});
			
			// A followed author is unfollowed directly through GetAddFriendTask with the two zero
			// arguments. Otherwise the follow-reason dialog handles the follow. After success the
			// list is updated first and then the detail activity's follow control.
			mDiyHolder.tt_diy_follow_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (myApplication.isLogin()&&!myApplication.isVisitor()) {
						if (articleListInfo.getFriendship() == 1) {// 已经关注的
							final GetAddFriendTask mAddFriendTask = new GetAddFriendTask(mContext, articleListInfo.getAuthor_id(), 0, 0);
							mAddFriendTask.setOnResponseListener(new GetAddFriendTask.OnResponseListener() {
								@Override
								public void OnResponse(Boolean success) {
									if(success) {
										updateFriendShipItem(articleListInfo.getAuthor_id(), 0);
										if(FansPieTTDetailActivity.instance != null) {
											FansPieTTDetailActivity.instance.changeFollowStatus(articleListInfo.getAuthor_id(), 0, 0);
										}
									} 
								}
								@Override
								public void OnError(String errorMsg) {
									Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
								}
							});
							mAddFriendTask.taskExecute();
						} else {
							mFollowReasonDialog.showDialog(articleListInfo.getAuthor_id());
							mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
								@Override
								public void OnResponse(Boolean success) {
									if(success) {
										updateFriendShipItem(articleListInfo.getAuthor_id(), 1);
										if(FansPieTTDetailActivity.instance != null) {
											FansPieTTDetailActivity.instance.changeFollowStatus(articleListInfo.getAuthor_id(), 1, 0);
										}
										
										Toast.makeText(mContext, mContext.getString(R.string.add_friend_tip), Toast.LENGTH_SHORT).show();
									} 
								}
								@Override
								public void OnError(String errorMsg) {
									Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT)
								.show();
						Bundle bundle = new Bundle();
						bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
						Intent it = new Intent(mContext, FansPieLoginActivity.class);
						it.putExtras(bundle);
						mContext.startActivity(it);
					}
				}
			});
			
			// The author gets a delete entry. Anyone else gets follow or unfollow at index 0,
			// report the work at 1, and report the user at 2. The report at 2 passes article id 0,
			// so only the user is reported.
			mDiyHolder.home_diy_btn_more.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(!Helper.checkConnectionAndTips(mContext)) {
								Toast.makeText(mContext,
										mContext.getString(R.string.noNetwork),
										Toast.LENGTH_SHORT).show();
							} else {
								// The uid is read at click time, not bind time, so a login in
								// between is seen.
								int userId = Integer.parseInt(mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("uid", "0"));
								if(userId == articleListInfo.getAuthor_id()) {//是自己 删除
									ShowMoreDialog showMoreDialog = new ShowMoreDialog(mContext, new String[]{"删除"});
									showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
										@Override
										public void buttonEvent(int position) {
											if(position == 0) {
												// On success the row is removed locally through
												// removeSpecialData. OnError shows nothing.
												DeleteMyTieTieTask deleteMyTieTieTask = new DeleteMyTieTieTask(mContext, articleListInfo.getId(), userId,
														new LinkedList<Integer>());
												deleteMyTieTieTask.setOnResponseListener(new DeleteMyTieTieTask.OnResponseListener() {
													@Override
													public void OnResponse(boolean result) {
														if (!result) {
															Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
														} else {
															int articleId = articleListInfo.getId();
															removeSpecialData(articleId);
															Toast.makeText(mContext, "删除完成", Toast.LENGTH_SHORT).show();
														}
													}
													@Override
													public void OnError(String errorMsg) {
							
													}
												});
												deleteMyTieTieTask.taskExecute();
											}
										}
									});
									showMoreDialog.showDialog();
								} else {
									ShowMoreDialog showMoreDialog;
									if (articleListInfo.getFriendship() == 1) {// 已经关注的
										showMoreDialog = new ShowMoreDialog(mContext, new String[]{"已关注","举报该作品","举报该用户"});
									} else {
										showMoreDialog = new ShowMoreDialog(mContext, new String[]{"关注","举报该作品","举报该用户"});
									}
									showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
										@Override
										public void buttonEvent(int position) {
											if(position == 1) {
												prosecuteUserOrArticle(articleListInfo.getAuthor_id(), articleListInfo.getId());
											} else if(position == 2) {
												prosecuteUserOrArticle(articleListInfo.getAuthor_id(), 0);
											} else if(position == 0) {
												if (myApplication.isLogin()&&!myApplication.isVisitor()) {
													if (articleListInfo.getFriendship() == 1) {// 已经关注的
														final GetAddFriendTask mAddFriendTask = new GetAddFriendTask(mContext, articleListInfo.getAuthor_id(), 0, 0);
														mAddFriendTask.setOnResponseListener(new GetAddFriendTask.OnResponseListener() {
															@Override
															public void OnResponse(Boolean success) {
																if(success) {
																	updateFriendShipItem(articleListInfo.getAuthor_id(), 0);
																	Toast.makeText(mContext, mContext.getString(R.string.cancel_friend_tip), Toast.LENGTH_SHORT).show();
																} 
															}
															@Override
															public void OnError(String errorMsg) {
																Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
															}
														});
														mAddFriendTask.taskExecute();
													} else {
														mFollowReasonDialog.showDialog(articleListInfo.getAuthor_id());
														mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
															@Override
															public void OnResponse(Boolean success) {
																if(success) {
																	updateFriendShipItem(articleListInfo.getAuthor_id(), 1);
																	Toast.makeText(mContext, mContext.getString(R.string.add_friend_tip), Toast.LENGTH_SHORT).show();
																} 
															}
															@Override
															public void OnError(String errorMsg) {
																Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
															}
														});
													}
												} else {
													Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT)
															.show();
													Bundle bundle = new Bundle();
													bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
													Intent it = new Intent(mContext, FansPieLoginActivity.class);
													it.putExtras(bundle);
													mContext.startActivity(it);
												}
											}
										}
									});
									showMoreDialog.showDialog();
								}
							}
						}
					});
		} else if(type == 3) {
			// Highlighted comment row. commentsInfo is assumed non-null for this type.
			final GodCommentHolder mGodCommentHolder = (GodCommentHolder) convertView.getTag();
			final CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
			
			mGodCommentHolder.tt_god_list_portrait.setImageURI(Uri.parse(commentsInfo.getComments_avatar_path()));
			mGodCommentHolder.tt_god_list_portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (Helper.checkConnectionAndTips(mContext)) {
						startIntent(commentsInfo.getAuthor_id());
					}
				}
			});
			mGodCommentHolder.tt_god_list_author.setText(commentsInfo.getComments_author());
			mGodCommentHolder.tt_god_list_author_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (Helper.checkConnectionAndTips(mContext)) {
						startIntent(commentsInfo.getAuthor_id());
					}
				}
			});
			if(commentsInfo.getManager() == 2) { //吐槽管理员
				mGodCommentHolder.tt_god_manager_icon.setImageResource(R.drawable.manager_icon);
			} else if(commentsInfo.getManager() == 3) {//达人
				mGodCommentHolder.tt_god_manager_icon.setImageResource(R.drawable.assistant_icon);
			}
			mGodCommentHolder.tt_god_list_date.setText(Helper.handleDateTime(commentsInfo.getComments_datetime()));
			mGodCommentHolder.tt_god_comment_txt.setText(commentsInfo.getComments_content());
			// showMixedMessageFromStrFromString clears the text first. It then shows the plain
			// text, or the emoji version once it loads.
			showMixedMessageFromStrFromString(mGodCommentHolder.tt_god_comment_txt, changeString(commentsInfo.getComments_content()), parseMixedMsgData(commentsInfo.getComments_content()));
			// post runs after layout, so getLineCount reflects the wrapped text. The text tag then
			// records the state the click handler reads: 0 fits within four lines, 2 collapsed
			// with the marker, 1 expanded.
			mGodCommentHolder.tt_god_comment_txt.post(new Runnable() {
				@Override
				public void run() {
					if (mGodCommentHolder.tt_god_comment_txt.getLineCount() > 4) {
						String line;
						
						Layout layout = mGodCommentHolder.tt_god_comment_txt.getLayout();
						String desc = "";
						String text = layout.getText().toString();
						// Copies the first four laid-out lines from the layout's own text. Line
						// ends include any newline, which trim removes at the end.
						for (int i = 0; i < 4; i++) {
							int start = layout.getLineStart(i);
							int end = layout.getLineEnd(i);
							line = text.substring(start, end);
							desc += line;
						}
						
						// Keeps the first four laid-out lines, trims them and drops the last 9
						// characters, or all of them when there are fewer. That frees room for
						// "..." (3 characters) plus the 6-character marker, so with at least 9
						// characters the result is as long as the trimmed four lines.
						// Example: 80 trimmed characters become 71 + "..." + marker = 80.
						String normComment = desc.trim().substring(0, Math.max(0, desc.trim().length() - 9)) + "...";
						String redComment = "[双击展开]";
						String completeComment = normComment + redComment;
						SpannableString ss = new SpannableString(completeComment);
						// The two color spans overlap on the first three marker characters.
						// Example: 71 kept characters plus "..." make normComment 74 long, so the
						// first span covers 0 to 77 and the second covers 74 to 80.
						ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_color)), 0, normComment.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_color)), normComment.length(), completeComment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mGodCommentHolder.tt_god_comment_txt.setText(ss);
						// Capping at four lines keeps the collapsed string from wrapping to a
						// fifth line.
						mGodCommentHolder.tt_god_comment_txt.setMaxLines(4);
						mGodCommentHolder.tt_god_comment_txt.setTag(2);
					} else {
						mGodCommentHolder.tt_god_comment_txt.setTag(0);
					}
				}
			});
			// Tells a single click from a double click with the shared fields countComment and
			// firstCommentClick. A click more than 500 ms after the first resets the count, so it
			// counts as a new first click. A third click within 500 ms reaches count 3 and does
			// nothing.
			mGodCommentHolder.tt_god_comment_txt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(firstCommentClick != 0 && (System.currentTimeMillis()-firstCommentClick) > 500) {
						countComment = 0;
					}
					++countComment;
					if(countComment==1) { //第一次点击
						firstCommentClick = System.currentTimeMillis();
						//点击回复评论
						if(mGodCommentHolder.tt_god_comment_txt.getLineCount() <= 4 && mGodCommentHolder.tt_god_comment_txt.getTag() != null && (Integer)mGodCommentHolder.tt_god_comment_txt.getTag() == 0) {
							CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
							openReplyComment(Integer.parseInt(commentsInfo.getComment_id()), commentsInfo.getAuthor_id(), commentsInfo.getComments_author());
						}
						// Expandable text waits: WaitClickTask opens the reply layout after 600 ms
						// unless a second click cancels it first. Example: clicks at 0 ms and 300
						// ms expand or collapse the text and open no reply.
						if(mGodCommentHolder.tt_god_comment_txt.getTag() != null && (Integer)mGodCommentHolder.tt_god_comment_txt.getTag() != 0) {
							waitClickTask = new WaitClickTask(Integer.parseInt(commentsInfo.getComment_id()), commentsInfo.getAuthor_id(), commentsInfo.getComments_author());
							waitClickTask.execute();
						}
					} else if(countComment == 2){ //第二次点击
						lastCommentClick = System.currentTimeMillis();
						// The gap is measured from the first click. Example: a second click 700 ms
						// later fails this test and does nothing, and the next click resets the
						// count.
						if((lastCommentClick - firstCommentClick) < 500) { //双击事件
							if(waitClickTask != null) {
								waitClickTask.cancel(true);
							}
							// Expanding puts back the raw content without the emoji pass and lifts
							// the line cap. The tag moves from 2 to 1.
							if(mGodCommentHolder.tt_god_comment_txt.getTag() != null && (Integer)mGodCommentHolder.tt_god_comment_txt.getTag() == 2){
								//点击展开评论
								mGodCommentHolder.tt_god_comment_txt.setText(commentsInfo.getComments_content());
								mGodCommentHolder.tt_god_comment_txt.setMaxLines(Integer.MAX_VALUE);
								// Collapsing rebuilds the marker string from the first four lines
								// of the current, expanded layout. It runs only when the text
								// still takes more than four lines.
								mGodCommentHolder.tt_god_comment_txt.setTag(1);
							} else if(mGodCommentHolder.tt_god_comment_txt.getTag() != null && (Integer)mGodCommentHolder.tt_god_comment_txt.getTag() == 1 && mGodCommentHolder.tt_god_comment_txt.getLineCount() > 4){
								//点击收起评论
								Layout layout = mGodCommentHolder.tt_god_comment_txt.getLayout();
								String desc = "";
								String text = layout.getText().toString();
								for (int i = 0; i < 4; i++) {
									int start = layout.getLineStart(i);
									int end = layout.getLineEnd(i);
									desc += text.substring(start, end);
								}
								
								String normComment = desc.trim().substring(0, Math.max(0, desc.trim().length() - 9)) + "...";
								String redComment = "[双击展开]";
								String completeComment = normComment + redComment;
								SpannableString ss = new SpannableString(completeComment);
								ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_color)), 0, normComment.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_color)), normComment.length(), completeComment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								mGodCommentHolder.tt_god_comment_txt.setText(ss);
								mGodCommentHolder.tt_god_comment_txt.setMaxLines(4);
								mGodCommentHolder.tt_god_comment_txt.setTag(2);
							}
						}
					}
				}
			});
			// The icon's tag mirrors the liked state, and its click handler reads it. Setting it
			// here on every bind means the cast there never sees a null tag.
			if(commentsInfo.getIs_liked() == 1) {
				mGodCommentHolder.tt_god_comment_like_icon.setImageResource(R.drawable.tt_comment_like);
				mGodCommentHolder.tt_god_comment_like_icon.setTag(1);
			} else {
				mGodCommentHolder.tt_god_comment_like_icon.setImageResource(R.drawable.tt_comment_dislike);
				mGodCommentHolder.tt_god_comment_like_icon.setTag(0);
			}
			
			mGodCommentHolder.tt_god_comment_like_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if((Integer)view.getTag() == 1) {
						Toast.makeText(mContext, "已经赞过", Toast.LENGTH_SHORT).show();
					} else {
							if(!Helper.checkConnectionAndTips(mContext)) {
								Toast.makeText(mContext,
										mContext.getString(R.string.noNetwork),
										Toast.LENGTH_SHORT).show();
							} else {
								if (myApplication.isLogin()
										&& !myApplication.isVisitor()) {
									commentAddLikeTask(mGodCommentHolder.anim_image_comment_like, Integer.parseInt(commentsInfo.getComment_id()), position);
								} else {
									Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT)
											.show();
									Bundle bundle = new Bundle();
									bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
									Intent it = new Intent(mContext, FansPieLoginActivity.class);
									it.putExtras(bundle);
									mContext.startActivity(it);
								}
							}
					}
				}
			});
			
			// Unlike the article counters, the comment like count is shown as is, with no cap and
			// no hiding of zero.
			mGodCommentHolder.comment_like_txt.setText(""+commentsInfo.getComment_like_count());
			// Tapping elsewhere on the row opens the reply editor for this comment. The tag tested
			// is the holder, which is set for every inflated row.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(view.getTag() != null) {
						//点击回复评论
						CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
						openReplyComment(Integer.parseInt(commentsInfo.getComment_id()), commentsInfo.getAuthor_id(), commentsInfo.getComments_author());
					}
				}
			});
		} else if(type == 2 || type == 5) {
			// Normal comment rows, both type 2 and type 5.
			final NormalCommentHolder mNormalCommentHolder = (NormalCommentHolder) convertView.getTag();
			final CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
			
			mNormalCommentHolder.tt_normal_list_portrait.setImageURI(Uri.parse(commentsInfo.getComments_avatar_path()));
			mNormalCommentHolder.tt_normal_list_portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (Helper.checkConnectionAndTips(mContext)) {
						startIntent(commentsInfo.getAuthor_id());
					}
				}
			});
			mNormalCommentHolder.tt_normal_list_author.setText(commentsInfo.getComments_author());
			mNormalCommentHolder.tt_normal_list_author_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (Helper.checkConnectionAndTips(mContext)) {
						startIntent(commentsInfo.getAuthor_id());
					}
				}
			});
			// This layout resets the badge's visibility for comments without a role, unlike the
			// highlighted and article rows.
			if(commentsInfo.getManager() == 2) { //吐槽管理员
				mNormalCommentHolder.tt_normal_manager_icon.setImageResource(R.drawable.manager_icon);
				mNormalCommentHolder.tt_normal_manager_icon.setVisibility(View.VISIBLE);
			} else if(commentsInfo.getManager() == 3) {//达人
				mNormalCommentHolder.tt_normal_manager_icon.setImageResource(R.drawable.assistant_icon);
				mNormalCommentHolder.tt_normal_manager_icon.setVisibility(View.VISIBLE);
			} else {
				mNormalCommentHolder.tt_normal_manager_icon.setVisibility(View.GONE);
			}
			mNormalCommentHolder.tt_normal_list_date.setText(Helper.handleDateTime(commentsInfo.getComments_datetime()));
			// An empty reply hides the quoted block. Otherwise the block becomes visible only
			// inside the posted runnable, after its lines have been counted.
			if(commentsInfo.getReply_comment() == null || commentsInfo.getReply_comment().isEmpty()) {
				mNormalCommentHolder.tt_normal_reply_ll.setVisibility(View.GONE);
			}else {
				// The quoted text is the reply's target user name, a colon, then the reply.
				// Example: "Ann:hello [1,smile]" becomes "Ann:hello [smile]" before the emoji
				// lookup.
				mNormalCommentHolder.tt_normal_reply_txt.setText(commentsInfo.getTo_UserName()+":"+commentsInfo.getReply_comment());
				showMixedMessageFromStrFromString(mNormalCommentHolder.tt_normal_reply_txt, changeString(commentsInfo.getTo_UserName()+":"+commentsInfo.getReply_comment()), parseMixedMsgData(commentsInfo.getTo_UserName()+":"+commentsInfo.getReply_comment()));
				mNormalCommentHolder.tt_normal_reply_txt.post(new Runnable() {
					@Override
					public void run() {
						if (mNormalCommentHolder.tt_normal_reply_txt.getLineCount() > 4) {
							String line;
							
							Layout layout = mNormalCommentHolder.tt_normal_reply_txt.getLayout();
							String desc = "";
							String text = layout.getText().toString();
							for (int i = 0; i < 4; i++) {
								int start = layout.getLineStart(i);
								int end = layout.getLineEnd(i);
								line = text.substring(start, end);
								desc += line;
							}
							
							String normComment = desc.trim().substring(0, Math.max(0, desc.trim().length() - 9)) + "...";
							String redComment = "[双击展开]";
							String completeComment = normComment + redComment;
							SpannableString ss = new SpannableString(completeComment);
							ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_color)), 0, normComment.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_color)), normComment.length(), completeComment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mNormalCommentHolder.tt_normal_reply_txt.setText(ss);
							// The collapsed reply goes through the emoji pass again, which clears
							// the view and re-renders the whole string, marker included, from
							// plain text.
							showMixedMessageFromStrFromString(mNormalCommentHolder.tt_normal_reply_txt, changeString(completeComment), parseMixedMsgData(completeComment));
							mNormalCommentHolder.tt_normal_reply_txt.setMaxLines(4);
							mNormalCommentHolder.tt_normal_reply_txt.setTag(2);
						} else {
							mNormalCommentHolder.tt_normal_reply_txt.setTag(0);
						}
						mNormalCommentHolder.tt_normal_reply_ll.setVisibility(View.VISIBLE);
					}
				});
			}
			// showMixedMessageFromStrFromString on the next line clears this text right away. What
			// is shown comes from that method.
			mNormalCommentHolder.tt_normal_comment_txt.setText(BQMMMessageHelper.getSpannable(commentsInfo.getComments_content(), 10));
			showMixedMessageFromStrFromString(mNormalCommentHolder.tt_normal_comment_txt, changeString(commentsInfo.getComments_content()), parseMixedMsgData(commentsInfo.getComments_content()));
			mNormalCommentHolder.tt_normal_comment_txt.post(new Runnable() {
				@Override
				public void run() {
					if (mNormalCommentHolder.tt_normal_comment_txt.getLineCount() > 4) {
						String line;
						
						Layout layout = mNormalCommentHolder.tt_normal_comment_txt.getLayout();
						String desc = "";
						String text = layout.getText().toString();
						for (int i = 0; i < 4; i++) {
							int start = layout.getLineStart(i);
							int end = layout.getLineEnd(i);
							line = text.substring(start, end);
							desc += line;
						}
						
						String normComment = desc.trim().substring(0, Math.max(0, desc.trim().length() - 9)) + "...";
						String redComment = "[双击展开]";
						String completeComment = normComment + redComment;
						SpannableString ss = new SpannableString(completeComment);
						ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_color)), 0, normComment.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_color)), normComment.length(), completeComment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mNormalCommentHolder.tt_normal_comment_txt.setText(ss);
						mNormalCommentHolder.tt_normal_comment_txt.setMaxLines(4);
						mNormalCommentHolder.tt_normal_comment_txt.setTag(2);
					} else {
						mNormalCommentHolder.tt_normal_comment_txt.setTag(0);
					}
				}
			});
			mNormalCommentHolder.tt_normal_comment_txt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(firstCommentClick != 0 && (System.currentTimeMillis()-firstCommentClick) > 500) {
						countComment = 0;
					}
					++countComment;
					if(countComment==1) { //第一次点击
						firstCommentClick = System.currentTimeMillis();
						//点击回复评论
						if(mNormalCommentHolder.tt_normal_comment_txt.getLineCount() <= 4 && mNormalCommentHolder.tt_normal_comment_txt.getTag() != null && (Integer)mNormalCommentHolder.tt_normal_comment_txt.getTag() == 0) {
							CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
							openReplyComment(Integer.parseInt(commentsInfo.getComment_id()), commentsInfo.getAuthor_id(), commentsInfo.getComments_author());
						}
						if(mNormalCommentHolder.tt_normal_comment_txt.getTag() != null && (Integer)mNormalCommentHolder.tt_normal_comment_txt.getTag() != 0) {
							waitClickTask = new WaitClickTask(Integer.parseInt(commentsInfo.getComment_id()), commentsInfo.getAuthor_id(), commentsInfo.getComments_author());
							waitClickTask.execute();
						}
					} else if(countComment == 2){ //第二次点击
						lastCommentClick = System.currentTimeMillis();
						if((lastCommentClick - firstCommentClick) < 500) { //双击事件
							if(waitClickTask != null) {
								waitClickTask.cancel(true);
							}
							if(mNormalCommentHolder.tt_normal_comment_txt.getTag() != null && (Integer)mNormalCommentHolder.tt_normal_comment_txt.getTag() == 2){
								//点击展开评论
								mNormalCommentHolder.tt_normal_comment_txt.setText(commentsInfo.getComments_content());
								mNormalCommentHolder.tt_normal_comment_txt.setMaxLines(Integer.MAX_VALUE);
								mNormalCommentHolder.tt_normal_comment_txt.setTag(1);
							} else if(mNormalCommentHolder.tt_normal_comment_txt.getTag() != null && (Integer)mNormalCommentHolder.tt_normal_comment_txt.getTag() == 1 && mNormalCommentHolder.tt_normal_comment_txt.getLineCount() > 4){
								//点击收起评论
								Layout layout = mNormalCommentHolder.tt_normal_comment_txt.getLayout();
								String desc = "";
								String text = layout.getText().toString();
								for (int i = 0; i < 4; i++) {
									int start = layout.getLineStart(i);
									int end = layout.getLineEnd(i);
									desc += text.substring(start, end);
								}
								
								String normComment = desc.trim().substring(0, Math.max(0, desc.trim().length() - 9)) + "...";
								String redComment = "[双击展开]";
								String completeComment = normComment + redComment;
								SpannableString ss = new SpannableString(completeComment);
								ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_color)), 0, normComment.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_color)), normComment.length(), completeComment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								mNormalCommentHolder.tt_normal_comment_txt.setText(ss);
								mNormalCommentHolder.tt_normal_comment_txt.setMaxLines(4);
								mNormalCommentHolder.tt_normal_comment_txt.setTag(2);
							}
						}
					}
				}
			});
			// The reply block has its own click counters, so a click on the reply does not count
			// toward a double click on the comment text. The pending WaitClickTask is still
			// shared.
			mNormalCommentHolder.tt_normal_reply_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(firstReplyClick != 0 && (System.currentTimeMillis()-firstReplyClick) > 500) {
						countReply = 0;
					}
					++countReply;
					if(countReply==1) { //第一次点击
						firstReplyClick = System.currentTimeMillis();
						//点击回复评论
						if(mNormalCommentHolder.tt_normal_reply_txt.getLineCount() <= 4 && mNormalCommentHolder.tt_normal_reply_txt.getTag() != null && (Integer)mNormalCommentHolder.tt_normal_reply_txt.getTag() == 0) {
							CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
							openReplyComment(Integer.parseInt(commentsInfo.getComment_id()), commentsInfo.getAuthor_id(), commentsInfo.getComments_author());
						}
						if(mNormalCommentHolder.tt_normal_reply_txt.getTag() != null && (Integer)mNormalCommentHolder.tt_normal_reply_txt.getTag() != 0) {
							waitClickTask = new WaitClickTask(Integer.parseInt(commentsInfo.getComment_id()), commentsInfo.getAuthor_id(), commentsInfo.getComments_author());
							waitClickTask.execute();
						}
					} else if(countReply == 2){ //第二次点击
						lastReplyClick = System.currentTimeMillis();
						if((lastReplyClick - firstReplyClick) < 500) { //双击事件
							if(waitClickTask != null) {
								waitClickTask.cancel(true);
							}
							// Expanding the reply renders only the reply text through the emoji
							// pass, without the target user's name prefix.
							if(mNormalCommentHolder.tt_normal_reply_txt.getTag() != null && (Integer)mNormalCommentHolder.tt_normal_reply_txt.getTag() == 2){
								//点击展开评论
								showMixedMessageFromStrFromString(mNormalCommentHolder.tt_normal_reply_txt, changeString(commentsInfo.getReply_comment()), parseMixedMsgData(commentsInfo.getReply_comment()));
								mNormalCommentHolder.tt_normal_reply_txt.setMaxLines(Integer.MAX_VALUE);
								mNormalCommentHolder.tt_normal_reply_txt.setTag(1);
							} else if(mNormalCommentHolder.tt_normal_reply_txt.getTag() != null && (Integer)mNormalCommentHolder.tt_normal_reply_txt.getTag() == 1 && mNormalCommentHolder.tt_normal_reply_txt.getLineCount() > 4){
								//点击收起评论
								Layout layout = mNormalCommentHolder.tt_normal_reply_txt.getLayout();
								String desc = "";
								String text = layout.getText().toString();
								for (int i = 0; i < 4; i++) {
									int start = layout.getLineStart(i);
									int end = layout.getLineEnd(i);
									desc += text.substring(start, end);
								}
								
								String normComment = desc.trim().substring(0, Math.max(0, desc.trim().length() - 9)) + "...";
								String redComment = "[双击展开]";
								String completeComment = normComment + redComment;
								SpannableString ss = new SpannableString(completeComment);
								ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_color)), 0, normComment.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_color)), normComment.length(), completeComment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								mNormalCommentHolder.tt_normal_reply_txt.setText(ss);
								showMixedMessageFromStrFromString(mNormalCommentHolder.tt_normal_reply_txt, changeString(commentsInfo.getReply_comment()), parseMixedMsgData(commentsInfo.getReply_comment()));
								mNormalCommentHolder.tt_normal_reply_txt.setMaxLines(4);
								mNormalCommentHolder.tt_normal_reply_txt.setTag(2);
							}
						}
					}
				}
			});
			
			mNormalCommentHolder.comment_like_txt.setText(""+commentsInfo.getComment_like_count());
			if(commentsInfo.getIs_liked() == 1) {
				mNormalCommentHolder.tt_normal_comment_like_icon.setImageResource(R.drawable.tt_comment_like);
				mNormalCommentHolder.tt_normal_comment_like_icon.setTag(1);
			} else {
				mNormalCommentHolder.tt_normal_comment_like_icon.setImageResource(R.drawable.tt_comment_dislike);
				mNormalCommentHolder.tt_normal_comment_like_icon.setTag(0);
			}
			
			mNormalCommentHolder.tt_normal_comment_like_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if((Integer)view.getTag() == 1) {
						Toast.makeText(mContext, "已经赞过", Toast.LENGTH_SHORT).show();
					} else {
							if(!Helper.checkConnectionAndTips(mContext)) {
								Toast.makeText(mContext,
										mContext.getString(R.string.noNetwork),
										Toast.LENGTH_SHORT).show();
							} else {
								if (myApplication.isLogin()
										&& !myApplication.isVisitor()) {
									commentAddLikeTask(mNormalCommentHolder.anim_image_comment_like, Integer.parseInt(commentsInfo.getComment_id()), position);
								} else {
									Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT)
											.show();
									Bundle bundle = new Bundle();
									bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
									Intent it = new Intent(mContext, FansPieLoginActivity.class);
									it.putExtras(bundle);
									mContext.startActivity(it);
								}
							}
					}
				}
			});
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(view.getTag() != null) {
						//点击回复评论
						CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
						openReplyComment(Integer.parseInt(commentsInfo.getComment_id()), commentsInfo.getAuthor_id(), commentsInfo.getComments_author());
					}
				}
			});
		} else if(type == 4) {
			// Section header. A list type of 0 shows "latest comments (n)" and any other value
			// shows "all comments (n)", with n the row's comment count.
			CommentTitleHolder mCommentTitleHolder = (CommentTitleHolder) convertView.getTag();
			
			if(articleListInfo.getCommentListType() == 0) {
				mCommentTitleHolder.comment_title_txt.setText("最新评论 ("+articleListInfo.getComment_count()+")");
			} else {
				mCommentTitleHolder.comment_title_txt.setText("所有评论 ("+articleListInfo.getComment_count()+")");
			}
		}
		return convertView;
	}
	
	/**
	 * Opens the tapped author's user center with their id, or the user's own page when the author
	 * is the logged-in user. A logged-out user (uid 0) always goes to the author's user center,
	 * unless the author id is also 0.
	 */
	private void startIntent(int authorId) {
		SharedPreferences localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		int userId = Integer.parseInt(localLoginSP.getString("uid", "0"));// 获取用户UserID
		
		if (authorId != userId){
			Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putInt("user_id", authorId);
			it.putExtras(bundle);
			mContext.startActivity(it);
		}
		else{
			Intent it = new Intent(mContext, FansPiePersonActivity.class);
			mContext.startActivity(it);
		}
	}
	
	/**
	 * Only the most recent wait task is kept, so a double click can cancel only the last single
	 * click that started one.
	 */
	private WaitClickTask waitClickTask;
	/**
	 * Delays a single-click reply so a second click can cancel it. AsyncTask skips onPostExecute
	 * for a cancelled task, so a cancelled wait never opens the reply layout.
	 */
	private class WaitClickTask extends AsyncTask<String, Integer, Boolean>{

		private int commentId;
		private int authorId;
		private String commentName;
		
		public WaitClickTask(int commentId, int authorId, String commentName) {
			this.commentId = commentId;
			this.authorId = authorId;
			this.commentName = commentName;
		}
		
		@Override
		protected Boolean doInBackground(String... strings) {
			// Only catches a cancel made before the task starts running.
			if((isCancelled())) {
				return false;
			} else {
				try {
					// 600 ms is longer than the 500 ms double-click window, so the second click
					// always decides before the delay ends. cancel(true) interrupts this sleep,
					// and the catch lets the method return normally.
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		/**
		 * Puts the reply target into the detail activity's reply layout, but only while that
		 * activity is alive.
		 */
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			if(aBoolean) {
				if(FansPieTTDetailActivity.instance != null) {
					FansPieTTDetailActivity.instance.setReplyLayoutContent(commentId, authorId, commentName);
				}
			}
		}
	}

	/**
	 * Callers pass a comment id as the second argument. The position and the image travel with the
	 * task and come back in mCommentAddLikeResponseListener.
	 */
	public void commentAddLikeTask(ImageView imageLike,
			int articleID, int position) {
		GetCommentAddLikeTask getCommentAddLikeTask = new GetCommentAddLikeTask(mContext, articleID, position, imageLike);
		getCommentAddLikeTask.setOnResponseListener(mCommentAddLikeResponseListener);
		getCommentAddLikeTask.taskExecute();
	}

	/**
	 * Used for both like and unlike. The shared listener works out the direction from the row's
	 * current is_liked.
	 */
	public void startAddLikeTask(ImageView imageLike,
			int articleID, int position) {
		GetNewAddLikeTask getAddLikeTask = new GetNewAddLikeTask(mContext, articleID, position, imageLike);
		getAddLikeTask.setOnResponseListener(mAddLikeResponseListener);
		getAddLikeTask.taskExecute();
	}
	/**
	 * Passing article id 0 reports the user alone, as the more menu does for its third entry.
	 * Failure and error show the same toast.
	 */
	private void prosecuteUserOrArticle(int userID, int articleID) {
		final ProsecuteTask prosecuteTask = new ProsecuteTask(mContext, articleID, userID);
		prosecuteTask.setOnResponseListener(new ProsecuteTask.OnResponseListener() {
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
	
	public void startRemoveLikeTask(ImageView imageAnim,
			int articleID, int position) {
		GetNewDisLikeTask getRemoveLikeTask = new GetNewDisLikeTask(mContext, articleID, position, imageAnim);
		getRemoveLikeTask.setOnResponseListener(mRemoveLikeResponseListener);
		getRemoveLikeTask.taskExecute();
	}
	
	/**
	 * The single image is sized from the screen width minus 60 dp. Example: 1080 px at density 3
	 * gives 900 px, so square (type 0) is 900 by 900, tall (-1) is 675 high by 423 wide, and wide
	 * (1) is 423 high by 675 wide. The width then loses 2.5 dp, matching the right margin.
	 */
	private void handlerOneImage(final DiyHolder viewHolder ,final TTImageInfo imageT, final List<TTImageInfo> imageListS, final int shareCount) {
		ScreenTools screentools = ScreenTools.instance(mContext);
		int totalWidth = screentools.getScreenWidth() - screentools.dip2px(60);
		
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutparams.setMargins(0, 0, Helper.dip2px(mContext, 2.5f), 0);

		int imageType = imageT.getImageType();
		if( imageType== 0){
			layoutparams.height = totalWidth;
			layoutparams.width = totalWidth;
		}else if(imageType == -1){
			layoutparams.height = (int)(totalWidth * 0.75);
			layoutparams.width = (int)(totalWidth * 0.47);
		}else if(imageType == 1){
			layoutparams.height = (int)(totalWidth * 0.47);
			layoutparams.width = (int)(totalWidth * 0.75);
		}

		layoutparams.width = layoutparams.width - Helper.dip2px(mContext, 2.5f);
		viewHolder.tt_one_image.setLayoutParams(layoutparams);
		viewHolder.tt_one_image.setClickable(true);
		viewHolder.tt_one_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.tt_one_image.setImageURI(Uri.parse(imageT.getUrl()));
		viewHolder.tt_one_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imageBrower(0, imageListS, shareCount);
			}
		});

		// The extra icon shows only when the image's exp count is not zero.
		if(imageT.getExp_count()==0){
			viewHolder.tt_image_type_icon.setVisibility(View.GONE);
		}else{
			viewHolder.tt_image_type_icon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The cast requires the list's class to implement Serializable, as ArrayList and LinkedList
	 * do. Its TTImageInfo elements must also be serializable when the intent extras are written.
	 * The zoom-in animation replaces the default transition.
	 */
	private void imageBrower(int position, List<TTImageInfo> urls, int shareCount) {
		Intent intent = new Intent(mContext, FansPieImagePagerActivity.class);
		intent.putExtra("image_urls", (Serializable) urls);
		intent.putExtra("image_index", position);
		intent.putExtra("share_count", shareCount);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.zoom_in_new, 0);
	}
	
	/**
	 * Replying to one's own comment is refused with a toast. Otherwise this needs
	 * FansPieTTDetailActivity.instance for the article id, and the result returns to the host
	 * activity under the detail screen's request code.
	 */
	private void openReplyComment(int commentId, int authorId, String authorName) {
		int userId = Integer.parseInt(mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("uid", "0"));
		if(userId!=authorId) {
			Bundle bundle = new Bundle();
			bundle.putInt("articleId", FansPieTTDetailActivity.instance.getArticle_id());
			bundle.putInt("commentId", commentId);
			bundle.putInt("authorId", authorId);
			bundle.putString("authorName", authorName);
			Intent it = new Intent(mContext, CommentEditActivity.class);
			it.putExtras(bundle);
			mContext.startActivityForResult(it, FansPieTTDetailActivity.REQUEST_CODE);
		} else {
			Toast.makeText(mContext, R.string.tips_cant_reply_yourself, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Floats the +1 or -1 image up 150 px while it fades out over 1.5 s, then hides it so it takes
	 * no clicks or space.
	 */
	private void buttonAnimation(final ImageView plus_img) {
		plus_img.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -150);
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
				plus_img.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		plus_img.startAnimation(animationSet);
	}
	
	/**
	 * Pushes a follow change to every screen that is alive. Unfollowing removes all of the
	 * author's posts from the friends feed, and following reloads that feed.
	 */
	public void refreshFriendShip(int authorId, int friendShip) {
		if(FansPieNewTopicActivity.instance != null) {
			FansPieNewTopicActivity.instance.refreshFriendShip(authorId, friendShip);
		}
		if(FansPieUserCenterActivity.instance != null) {
			FansPieUserCenterActivity.instance.refreshFriendShip(authorId, friendShip);
			FansPieUserCenterActivity.instance.initBtnFollowStyle(friendShip, 0);
		}
		if(FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null){
			FansPieHomeActivity.instance.getAmazingFragment().refreshFriendShip(authorId, friendShip);
		}
		if(friendShip == 0) {
			if(FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null){
				FansPieHomeActivity.instance.getFriendsFragment().delFriendAllTT(authorId);
			}
		} else {
			if(FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null){
				FansPieHomeActivity.instance.getFriendsFragment().refreshFriendsFragment();
			}
		}
	}
	
	/**
	 * Sends the new comment total to each live screen so its copy of the article stays in step.
	 */
	public void refreshCommentCount(int article_id, int commentCount) {
		if(FansPieNewTopicActivity.instance != null) {
			FansPieNewTopicActivity.instance.refreshCommentCount(article_id, commentCount);
		}
		if(FansPieUserCenterActivity.instance != null) {
			FansPieUserCenterActivity.instance.refreshCommentCount(article_id, commentCount);
		}
		if(FansPiePersonActivity.instance != null) {
			FansPiePersonActivity.instance.refreshCommentCount(article_id, commentCount);
		}
		if(FansPieHomeActivity.instance != null) {
			FansPieHomeActivity.instance.refreshCommentCount(article_id, commentCount);
		}
	}
	
	/**
	 * likeType is 1 for the like toggle and -1 for the dislike toggle. The receivers work out the
	 * actual counts themselves.
	 */
	public void refreshLikeOrDisLike(int article_id, int likeType) {
		if(FansPieNewTopicActivity.instance != null) {
			FansPieNewTopicActivity.instance.refreshLikeOrDisLike(article_id, likeType);
		}
		if(FansPieUserCenterActivity.instance != null) {
			FansPieUserCenterActivity.instance.refreshLikeOrDisLike(article_id, likeType);
		}
		if(FansPiePersonActivity.instance != null) {
			FansPiePersonActivity.instance.refreshLikeOrDisLike(article_id, likeType);
		}
		if(FansPieHomeActivity.instance != null) {
			FansPieHomeActivity.instance.refreshLikeOrDisLike(article_id, likeType);
		}
	}
	
	/**
	 * Called with the head row's id after a comment like.
	 */
	public void refreshGodCommentLike(int article_id, int like) {
		if(FansPieNewTopicActivity.instance != null) {
			FansPieNewTopicActivity.instance.refreshGodComment(article_id, like);
		}
		if(FansPieUserCenterActivity.instance != null) {
			FansPieUserCenterActivity.instance.refreshGodComment(article_id, like);
		}
		if(FansPiePersonActivity.instance != null) {
			FansPiePersonActivity.instance.refreshGodComment(article_id, like);
		}
		if(FansPieHomeActivity.instance != null) {
			FansPieHomeActivity.instance.refreshGodComment(article_id, like);
		}
	}
	
	/**
	 * Unlike updateFriendShipItem, this updates every row by the author, not just the first.
	 * Blacklisting also clears friendship, while unblocking leaves it alone.
	 */
	public void blackUserStatus(int userId, int status) {
		for(ArticleListInfo data : mInfo) {
			if(data.getAuthor_id() == userId) {
				data.setIs_in_blacklist(status);
				if(status == 1) {
					data.setFriendship(0);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	private MyApplication myApplication;// 需要判断是否登陆
	/**
	 * Refreshed in getView. Several methods read the uid into locals of the same name instead.
	 */
	private int userId;
	private Drawable mDefaultDrawable;

	private SharedPreferences localLoginSP = null;
	private SharedPreferences localUserSP = null;

	private ArrayList<Integer> idList;

	/**
	 * Set only by addItemFirst, and used by addNewComment to find where a new comment goes.
	 */
	private int notNormalCommentCount;
	/**
	 * Only OnChangeToIsLike acts. Success marks the comment liked, adds one to its count and
	 * reports the like under the id of the row at index 0. Failure clears the liked flag without
	 * refreshing the view.
	 */
	private GetCommentAddLikeTask.OnResponseListener mCommentAddLikeResponseListener = new GetCommentAddLikeTask.OnResponseListener() {
		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> mCategoryDataInfos) {
			
		}
		@Override
		public void OnError(String errorMessage) {
			
		}
		@Override
		public void OnChangeToIsLike(boolean success,
				int position, ImageView imageLike) {
			if(success) {
				mInfo.get(position).getCommentsInfo().setIs_liked(1);
				mInfo.get(position).getCommentsInfo().setComment_like_count(mInfo.get(position).getCommentsInfo().getComment_like_count() + 1);
				notifyDataSetChanged();
				
				refreshGodCommentLike(mInfo.get(0).getId(), 1);
			} else {
				mInfo.get(position).getCommentsInfo().setIs_liked(0);
			}
		}
	};
	/**
	 * Toggles the like by the row's current state. Example: disliked with 3 likes and 5 dislikes
	 * becomes liked with 4 likes and 4 dislikes. Unliking from 1 drops the like count by one and
	 * sets state 0. Each success also logs two events to both analytics services, plays the float
	 * animation and reports likeType 1.
	 */
	private GetNewAddLikeTask.OnResponseListener  mAddLikeResponseListener = new GetNewAddLikeTask.OnResponseListener() {
		
		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> mCategoryDataInfos) {
			
		}
		
		@Override
		public void OnError(String errorMessage) {
			
		}
		
		@Override
		public void OnChangeToIsLike(boolean success, int position, ImageView imageAnim) {
			if(success) {
				if(mInfo.get(position).getIs_liked()==1) {
					mInfo.get(position).setIs_liked(0);
					mInfo.get(position).setLike_count(mInfo.get(position).getLike_count() - 1);
				}else {
					if(mInfo.get(position).getIs_liked()==-1){
						
						mInfo.get(position).setDisLikeCount(mInfo.get(position).getDisLikeCount() - 1);
					}
					mInfo.get(position).setIs_liked(1);
					mInfo.get(position).setLike_count(mInfo.get(position).getLike_count() + 1);
				}
				notifyDataSetChanged();
				
				//统计用户点赞人数
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");
				//统计用户点赞帖贴数
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				buttonAnimation(imageAnim);
				refreshLikeOrDisLike(mInfo.get(position).getId(), 1);
			}
		}
	};
	
	/**
	 * Mirror of the like listener. Example: liked with 4 likes and 1 dislike becomes disliked with
	 * 3 likes and 2 dislikes. Disliking again from -1 returns to 0 with one dislike fewer. It
	 * reports likeType -1.
	 */
	private GetNewDisLikeTask.OnResponseListener mRemoveLikeResponseListener = new GetNewDisLikeTask.OnResponseListener() {
		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> mCategoryDataInfos) {
			
		}
		
		@Override
		public void OnError(String errorMessage) {
			
		}
		
		@Override
		public void OnChangeToIsLike(boolean success, int position, ImageView imageAnim) {
			if(success) {
					if(mInfo.get(position).getIs_liked() == -1) {
						mInfo.get(position).setIs_liked(0);
						mInfo.get(position).setDisLikeCount(mInfo.get(position).getDisLikeCount() - 1);
					} else {
						if(mInfo.get(position).getIs_liked() == 1){
							mInfo.get(position).setLike_count(mInfo.get(position).getLike_count() - 1);
						}
						mInfo.get(position).setIs_liked(-1);
						mInfo.get(position).setDisLikeCount(mInfo.get(position).getDisLikeCount() + 1);
					}
					
					
					notifyDataSetChanged();
					buttonAnimation(imageAnim);
					refreshLikeOrDisLike(mInfo.get(position).getId(), -1);
			}
		}
	};

	/**
	 * Views of the article layout, filled once when the row is inflated and reused on every rebind
	 * of that view.
	 */
	private class DiyHolder {
		NineGridLayout ivMore;
		SimpleDraweeView tt_one_image;
		ImageView tt_image_type_icon;
		FrameLayout iv_one_image_fl;

		SimpleDraweeView home_diy_list_portrait;
		TextView home_diy_list_title_content;
		FrameLayout home_diy_list_linear;
		FrameLayout portrait_layout;
		LinearLayout home_diy_btn_like;
		LinearLayout home_diy_btn_comment;
		LinearLayout home_diy_btn_share;
		LinearLayout home_diy_btn_more;

		FrameLayout topic_god_comment_fl;
		TextView topic_god_comment_txt;
		ImageView topic_god_comment_like_img;
		ImageView anim_image_comment_like;
		
		ImageView home_diy_img_like;

		ImageView anim_image_like;
		TextView home_diy_like_count;
		LinearLayout home_diy_dislike_ll;
		ImageView home_diy_img_dislike;
		ImageView anim_image_dislike;
		TextView home_diy_dislike_count;
		TextView home_diy_comment_count;
		TextView home_diy_share_count;
		
		LinearLayout home_diy_list_author_linear;
		TextView home_diy_list_author;
		TextView home_diy_list_date;
		ImageView home_diy_manager_icon;

		LinearLayout article_source_ll;
		LinearLayout article_source;
		TextView article_source_txt;
		
		LinearLayout tt_diy_follow_ll;
		TextView tt_follow_txt;
		LinearLayout tt_diy_black_user_ll;
	}

	/**
	 * Views of the highlighted comment layout.
	 */
	private class GodCommentHolder {
		SimpleDraweeView tt_god_list_portrait;
		LinearLayout tt_god_list_author_linear;
		TextView tt_god_list_author;
		TextView tt_god_list_date;
		ImageView tt_god_comment_like_icon;
		ImageView anim_image_comment_like;
		ImageView tt_god_manager_icon;
		TextView comment_like_txt;
		TextView tt_god_comment_txt;
	}
	
	/**
	 * Views of the normal comment layout, shared by types 2 and 5.
	 */
	private class NormalCommentHolder {
		SimpleDraweeView tt_normal_list_portrait;
		LinearLayout tt_normal_list_author_linear;
		TextView tt_normal_list_author;
		ImageView tt_normal_manager_icon;
		LinearLayout tt_normal_list_time;
		TextView tt_normal_list_date;
		ImageView tt_normal_comment_like_icon;
		ImageView anim_image_comment_like;
		TextView comment_like_txt;
		LinearLayout tt_normal_reply_ll;
		TextView tt_normal_reply_txt;
		TextView tt_normal_comment_txt;
	}
	
	private class CommentTitleHolder {
		TextView comment_title_txt;
	}

	/**
	 * These click counters belong to the adapter, not to a row, so clicks on the text of different
	 * comment rows count toward the same double click.
	 */
	private int countComment;//评论双击计数
	private long firstCommentClick; //第一次点击评论时间
	private long lastCommentClick; //第二次点击评论时间

	private int countReply;//回复双击计数
	private long firstReplyClick; //第一次点击回复时间
	private long lastReplyClick; //第二次点击回复时间

	/**
	 * Latest text request per view; results of older requests for a rebound view are dropped.
	 */
	private final Map<TextView, Object> mMixedMsgTokens = new WeakHashMap<TextView, Object>();

	/**
	 * Clears the view first. Text with no emoji codes is shown as it is. Otherwise the emojis are
	 * fetched and the result is applied on the UI thread. On error the plain text is shown.
	 */
	private void showMixedMessageFromStrFromString(final TextView content, final String messageStr, List<Object> parseMixedMsgData) {
		// Clearing first stops a recycled row from showing the previous comment while emojis load.
		content.setText("");
		// A new object per request, stored under the view. Callbacks apply their text only if the
		// map still holds this object. Example: a row bound to comment A and then to B replaces
		// A's token, so A's late result is dropped. The map's weak keys let detached views be
		// collected.
		final Object token = new Object();
		mMixedMsgTokens.put(content, token);
		// parseMixedMsgData yields one Emoji entry per "[1,code]" or "[2,code]" match. With no
		// entries, the already converted string is shown at once.
		if (!BQMMMessageHelper.isMixedMessage(parseMixedMsgData)) {// 不是混合消息

			content.setText(messageStr);
		} else {

			// The callback may arrive off the UI thread, so both paths switch to it with
			// runOnUiThread before touching the view.
			BQMM.getInstance().fetchEmojisByCodeList(mContext,
					BQMMMessageHelper.findEmojiFormMixedMsg(parseMixedMsgData),
					new IFetchEmojisByCodeListCallback() {
						public void onSuccess(final List<Emoji> emojis) {
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									if (mMixedMsgTokens.get(content) != token) {
										return;
									}
									// A null emoji list falls back to the plain converted text.
									if (emojis == null) {
										content.setText(messageStr);
									} else {
										showMixedMessage(
												content,
												BQMMMessageHelper
														.parseMixedMsg(
																changeString(messageStr),
																emojis));
									}
								}
							});
						}

						@Override
						public void onError(Throwable e) {
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									// On error, the plain text replaces the cleared view, but only
									// for the latest request on that view.
									if (mMixedMsgTokens.get(content) == token) {
										content.setText(messageStr);
									}
								}
							});
						}
					});
		}
	}
	
	/**
	 * A null list returns and leaves the view as it is. Otherwise the spannable is built on a new
	 * thread, because thumbnails and GIFs are read from files, and the result is applied on the UI
	 * thread.
	 */
	private void showMixedMessage(final TextView contentView,
			final List<Object> mixedCommentMsg) {
		if (mixedCommentMsg == null) {
			return;
		} else {
			// A fresh token here replaces the caller's token. A rebind that happens while this
			// build runs still wins.
			final Object token = new Object();
			mMixedMsgTokens.put(contentView, token);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final SpannableStringBuilder spannableString = new SpannableStringBuilder();
					// Each part adds a 10 ms pause. An Emoji part appends "[code]" and covers it
					// with an image span. Example: "hi" followed by Emoji x gives "hi[x]", with
					// the image over positions 2 to 5. Any other part is appended as plain text.
					for (int i = 0; i < mixedCommentMsg.size(); i++) {
						try {
							Thread.sleep(10L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (mixedCommentMsg.get(i).getClass().equals(Emoji.class)) {
							Emoji item = (Emoji) mixedCommentMsg.get(i);
							String tempText = "[" + item.getEmoCode() + "]";
							spannableString.append(tempText);
							// Small emojis use a 40 by 40 thumbnail and PNG stickers a 100 by 100
							// one. GIF stickers become animated spans. An emoji that is none of
							// these keeps its "[code]" text.
							if (item.isEmoji()) {
								Bitmap bit = BitmapCreate.bitmapFromFile(
										item.getPathofThumb(), 40, 40);
								spannableString.setSpan(new ImageSpan(
										mContext, bit), spannableString.length()
										- tempText.length(), spannableString
										.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else if (item.getMainImage() != null
									&& item.getMainImage().endsWith(".gif")) {
								try {
	
									InputStream is;
									// Decoded GIFs are cached by image path. Only a cache miss
									// reads the file, and the new drawable is put in the cache for
									// later rows.
									AnimatedGifDrawable gifDrawable = (AnimatedGifDrawable) BQMMBitmapCache
											.getInstance().getDrawable(
													item.getPathofImage());
									// Each frame update invalidates the TextView so the animated
									// span redraws.
									UpdateListener updateListener = new UpdateListener() {
	
										@Override
										public void update() {
											contentView.postInvalidate();
										}
	
									};
									AnimatedImageSpan aspan;
									if (gifDrawable != null) {
										aspan = new AnimatedImageSpan(
												gifDrawable, updateListener);
									} else {
										is = new FileInputStream(
												item.getPathofImage());
										gifDrawable = new AnimatedGifDrawable(is,
												item.getPathofImage(), 0.6f);
										aspan = new AnimatedImageSpan(
												gifDrawable, updateListener);
										BQMMBitmapCache.getInstance().putDrawable(
												item.getPathofImage(),
												gifDrawable);
										is.close();
									}
									spannableString.setSpan(aspan,
											spannableString.length()
													- tempText.length(),
											spannableString.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	
								} catch (Exception e) {
									// A failing GIF is logged, and its "[code]" text stays in
									// place of the image.
									Log.e("--", String.valueOf(e.getMessage()), e);
								}
	
							} else if (item.getMainImage() != null
									&& item.getMainImage().endsWith(".png")) {
								Bitmap bit = BitmapCreate.bitmapFromFile(
										item.getPathofThumb(), 100, 100);
								spannableString.setSpan(new ImageSpan(
										mContext, bit), spannableString.length()
										- tempText.length(), spannableString
										.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	
							}
	
						} else {
							spannableString.append(mixedCommentMsg.get(i)
									.toString());
							continue;
						}
					}
	
					((Activity) (contentView.getContext())).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mMixedMsgTokens.get(contentView) != token) {
								return;
							}
							contentView.setText(spannableString);
							// Animated spans start drawing only after the text is set on the view.
							for (AnimatedImageSpan itemSpan : spannableString
									.getSpans(0, spannableString.length(),
											AnimatedImageSpan.class)) {
								itemSpan.startDraw();
							}
						}
					});
	
				}
			}).start();
		}
	
	}
	
	/*
	 * 处理特殊的消息
	 */
	public static String changeString(String str) {
		// Rewrites each "[1,code]" or "[2,code]" as "[code]". Example: "hi[1,smile]" becomes
		// "hi[smile]". The matcher scans the original string while str is replaced. String.replace
		// changes every copy of a match at once, so a repeated code leaves later finds with
		// nothing to replace.
		Pattern p = Pattern.compile("\\[([12]),(\\w+)\\]");
		Matcher m = p.matcher(str);
		while (m.find()) {
			str = str.replace(m.group(), "[" + m.group(2) + "]");
		}
		return str;
	}
	

	/*
	 * 解析混合消息
	 */

	public static List<Object> parseMixedMsgData(String str) {
		// Returns only Emoji entries holding the codes, in order, with no text parts. An empty
		// list means there are no codes. Example: "a[2,x1]b[1,y]" gives codes x1 and y. \w+ allows
		// only letters, digits and underscore in a code.
		List<Object> datas = new ArrayList<Object>();
		Pattern pattern = Pattern.compile("\\[([12]),(\\w+)\\]");
		Matcher matcher = pattern.matcher(str);
		while (matcher.find()) {
			Emoji itemEmoji = new Emoji();
			itemEmoji.setEmoCode(matcher.group(2));
			datas.add(itemEmoji);
		}

		return datas;
	}
}
