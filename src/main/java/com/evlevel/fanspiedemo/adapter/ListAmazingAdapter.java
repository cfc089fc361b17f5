/*
 * Backs a scrolling feed of articles. It keeps ArticleListInfo items in a linked list and binds
 * each one to a recycled row through a DiyHolder. It also handles taps on each row's like,
 * dislike, comment, share and more buttons. Those taps either open other activities or start
 * network tasks. The task callbacks change the item in place and call notifyDataSetChanged, so the
 * next getView pass redraws icons and counts. The current user id and privilege are read from the
 * login_info and user_info preferences at use time, and some successful actions also update
 * fragments reached through FansPieHomeActivity.instance.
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
import android.text.SpannableString;
import android.text.Spanned;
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

/**
 * Row positions captured when a button is tapped are passed to the like tasks and come back in
 * their callbacks, where they index mInfo directly. The item must therefore still sit at that
 * index when the response arrives.
 */
public class ListAmazingAdapter extends BaseAdapter {
	
	/**
	 * Used for resources, preferences, toasts and every startActivity call. imageBrower casts it
	 * to Activity, so the adapter has to be built with an Activity context.
	 */
	private Context mContext;
	
	private int mCategory;
	
	/**
	 * The rows in display order. getCount, getItem and getView index it by position, and every
	 * update method changes its elements in place rather than replacing them.
	 */
	private LinkedList<ArticleListInfo> mInfo;
	
	private MyApplication myApplication;
	
	private Drawable mDefaultDrawable;
	
	/**
	 * Ids (getId) of the items added through addItemLast or addItemFirst. addItemLast uses it to
	 * skip an incoming item it has already seen.
	 */
	private ArrayList<Integer> idList ;
	
	/**
	 * Grows in step with idList, with one false entry added for each id.
	 */
	private ArrayList<Boolean> listDownloadFlag;
	
	private SharedPreferences localLoginSP = null;
	
	private SharedPreferences localUserSP = null;
		
	/**
	 * The current user's id, parsed from the login_info "uid" string with "0" as the fallback when
	 * the key is absent. A non-numeric stored value would make Integer.parseInt throw here and in
	 * getView.
	 */
	private int userId;
	
	/**
	 * A single follow dialog shared by all rows. eventType sets a fresh response listener each
	 * time it is shown, so only the most recently chosen row receives the result.
	 */
	private FollowReasonDialog mFollowReasonDialog;
	
	/**
	 * The application object, default drawable and both preference files are fetched once here.
	 * The list starts empty until addItemFirst or addItemLast is called.
	 */
	public ListAmazingAdapter( Context context ,int category ) {
		mContext = context;
		mCategory = category;
		mInfo = new LinkedList<ArticleListInfo>();
		idList = new ArrayList<Integer>();
		listDownloadFlag = new ArrayList<Boolean>();
		myApplication = (MyApplication) mContext.getApplicationContext();
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));	
		mFollowReasonDialog = new FollowReasonDialog(mContext);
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
		// The row id is the article_id field. This is a different getter from getId, which the
		// lookup, update and remove methods match on.
		return (long) mInfo.get(i).getArticle_id();
	}
	
	/**
	 * Linear scan comparing getId against the argument. Returns the first match, or null when no
	 * item matches.
	 */
	public ArticleListInfo getItemByArticleId(int article_id) {
		for(ArticleListInfo info : mInfo) {
			if(info.getId() == article_id)
				return info;
		}
		return null;
	}
	
	/**
	 * Appends a page of items, dropping any whose getId is already in idList. For example, with
	 * ids [5, 7] held and [7, 9] incoming, only 9 is added. It does not notify the list view, so
	 * the caller has to.
	 */
	public void addItemLast( List<ArticleListInfo> data ) {
		for(ArticleListInfo info : data) {
			if (!idList.contains(info.getId())) {
				mInfo.addLast(info);
				idList.add(info.getId());
				listDownloadFlag.add(false);
			}
		}
	}
	
	/**
	 * Replaces all rows with data in the given order and rebuilds idList and listDownloadFlag to
	 * match it. Duplicates inside data itself are kept. The caller is responsible for notifying
	 * the view.
	 */
	public void addItemFirst(List<ArticleListInfo>data) {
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
	 * Does not stop at the first match: an author can own several rows, and every one of them
	 * needs the new friendship value so each row's more menu shows the right label.
	 */
	public void updateFriendShipItem(int author_id, int friendship) {
		for(ArticleListInfo article : mInfo) {
			if(article.getAuthor_id() == author_id) {
                article.setFriendship(friendship);
            }
        }
		notifyDataSetChanged();
	}
	
	/**
	 * Adjusts the counts for moving the first item with this getId from its stored vote state (1
	 * liked, 0 none, -1 disliked) to the new value like. For example, a stored 1 with like -1
	 * lowers like_count by one and raises the dislike count by one. A stored -1 with like 1 does
	 * the reverse.
	 */
	public void updateLikeItem(int article_id,int like) {
		for(ArticleListInfo articleListInfo : mInfo) {
	          if(articleListInfo.getId() == article_id) {
	        	  if(articleListInfo.getIs_liked() == 1){
	        	      if(like == 0){
	        	    	  articleListInfo.setLike_count(articleListInfo.getLike_count() - 1);
		              }else if(like == -1){
		            	  articleListInfo.setLike_count(articleListInfo.getLike_count() - 1);
		            	  articleListInfo.setDisLikeCount(articleListInfo.getDisLikeCount() + 1);
		              }else if(like == 1){
		            	  articleListInfo.setLike_count(articleListInfo.getLike_count() + 1);
		              }
	        	  }else if(articleListInfo.getIs_liked() == 0){
	        		  if(like == 1){
	        			  articleListInfo.setLike_count(articleListInfo.getLike_count() + 1);
	        		  }else if(like == -1){
	        			  articleListInfo.setDisLikeCount(articleListInfo.getDisLikeCount() + 1);
	        		  }
	        	  }else if(articleListInfo.getIs_liked() == -1){
	        		  if(like == 0){
	        			  articleListInfo.setDisLikeCount(articleListInfo.getDisLikeCount() - 1);
	        		  }else if(like == 1){
	        			  articleListInfo.setLike_count(articleListInfo.getLike_count() + 1);
	        			  articleListInfo.setDisLikeCount(articleListInfo.getDisLikeCount() - 1);
	        		  }else if(like == -1){
	        			  articleListInfo.setDisLikeCount(articleListInfo.getDisLikeCount() + 1); 
	        		  }
	        	  }
	        	  // The new state is written only after the counts, so the branches above can
	        	  // still compare against the old state.
	        	  articleListInfo.setIs_liked(like);
	              break;
		     }
	        } 
        notifyDataSetChanged();
		
	}
	
	/**
	 * Adds exactly one share to the first item with this id. An unknown id changes nothing but
	 * still triggers a redraw.
	 */
	public void updateShareItem(int article_id) {
		for(ArticleListInfo articleListInfo : mInfo) {
	          if(articleListInfo.getId() == article_id) {
	        	  articleListInfo.setShareCount(articleListInfo.getShareCount() + 1);
		              break;
		     }
	        }
        notifyDataSetChanged();
	}
	
	/**
	 * Stores the given total comment count rather than adding to the old one.
	 */
	public void updateCommentItem(int article_id,int commentCount) {
		for(ArticleListInfo articleListInfo : mInfo) {
	          if(articleListInfo.getId() == article_id) {
	        	  articleListInfo.setComment_count(commentCount);
		              break;
		     }
	        }
        notifyDataSetChanged();
	}
	
	/**
	 * Changes only the featured comment's like state. The matching item must carry a non-null
	 * CommentsInfo, or setIs_liked throws.
	 */
	public void updateGodCommentItem(int article_id, int like) {
		for(ArticleListInfo articleListInfo : mInfo) {
	          if(articleListInfo.getId() == article_id) {
	        	  CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
	        	  commentsInfo.setIs_liked(like);
	        	  articleListInfo.setCommentsInfo(commentsInfo);
		              break;
		     }
	        } 
      notifyDataSetChanged();
	}
	
	/**
	 * Empties only mInfo and does not notify the view. idList and listDownloadFlag keep their
	 * entries, so ids seen before still count as duplicates in a later addItemLast.
	 */
	public void clearItems() {
		mInfo.clear();
	}
	
	/**
	 * Removes the first item with this getId. The break immediately after remove ends the for-each
	 * loop before its iterator advances again, which would otherwise throw
	 * ConcurrentModificationException.
	 */
	public void removeSpecialData(int id) {
		for(ArticleListInfo data : mInfo) {
			if(data.getId() == id ) {
				mInfo.remove(data);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Walks backwards by index so each removal only shifts positions that have already been
	 * visited. Every item whose author_id matches is removed.
	 */
	public void removeUserArticle(int userId) {
		for (int i = mInfo.size() - 1; i >= 0; i--) {
			if (mInfo.get(i).getAuthor_id() == userId) {
				mInfo.remove(mInfo.get(i));
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * A featured comment written by the given user is swapped for an empty CommentsInfo with a
	 * null author. getView treats a null author as "no comment" and hides that block.
	 */
	public void removeGodComment(int userId) {
		for(ArticleListInfo data : mInfo) {
			if(data.getCommentsInfo() != null && data.getCommentsInfo().getAuthor_id() == userId ) {
				CommentsInfo commentsInfo = new CommentsInfo();
				commentsInfo.setComments_author(null);
				data.setCommentsInfo(commentsInfo);
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Every view's text, image, visibility and listener is set on each call, whichever branch
	 * runs. A recycled row still carries the previous item's state, so any field left unset would
	 * show stale data.
	 */
	@Override
	public View getView( final int position, View convertView, ViewGroup parent ) {
		final ArticleListInfo articleListInfo = mInfo.get(position);
		DiyHolder mDiyHolder = null;
		
		 // Re-read on every bind so the cached id follows logins and logouts made elsewhere in the
		 // app.
		 localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		 userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		
		// A new row is inflated without attaching it to the parent. Its child views are looked up
		// once into a DiyHolder stored as the row's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.topic_new_diy_item, null);
			mDiyHolder = new DiyHolder();
			mDiyHolder.ivMore = (NineGridLayout) convertView.findViewById(R.id.iv_ngrid_layout);
			mDiyHolder.tt_one_image = (SimpleDraweeView) convertView.findViewById(R.id.tt_one_image);
			mDiyHolder.tt_image_type_icon = (ImageView) convertView.findViewById(R.id.tt_image_type_icon);
			mDiyHolder.iv_one_image_fl = (FrameLayout) convertView.findViewById(R.id.iv_one_image_fl);
			mDiyHolder.home_diy_list_title_content = (TextView) convertView
					.findViewById(R.id.home_diy_list_title_content);
			mDiyHolder.home_diy_list_linear = (FrameLayout) convertView
					.findViewById(R.id.home_diy_list_linear);
			mDiyHolder.portrait_layout=(FrameLayout) convertView
					.findViewById(R.id.portrait_layout);
			mDiyHolder.home_diy_list_portrait = (SimpleDraweeView) convertView
					.findViewById(R.id.home_diy_list_portrait);
			mDiyHolder.home_diy_btn_like = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_like);
			mDiyHolder.home_diy_img_like = (ImageView) convertView.findViewById(R.id.home_diy_img_like);
			mDiyHolder.anim_image_like = (ImageView) convertView.findViewById(R.id.anim_image_like);
			mDiyHolder.home_diy_like_count = (TextView) convertView.findViewById(R.id.home_diy_like_count);
			mDiyHolder.home_diy_dislike_ll = (LinearLayout) convertView.findViewById(R.id.home_diy_dislike_ll);
			mDiyHolder.home_diy_img_dislike = (ImageView) convertView.findViewById(R.id.home_diy_img_dislike);
			mDiyHolder.anim_image_dislike = (ImageView) convertView.findViewById(R.id.anim_image_dislike);
			mDiyHolder.home_diy_dislike_count = (TextView) convertView.findViewById(R.id.home_diy_dislike_count);
			mDiyHolder.home_diy_btn_comment = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_comment);
			mDiyHolder.home_diy_comment_count = (TextView) convertView.findViewById(R.id.home_diy_comment_count);
			mDiyHolder.home_diy_btn_share = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_share);
			mDiyHolder.home_diy_share_count = (TextView) convertView.findViewById(R.id.home_diy_share_count);
			mDiyHolder.home_diy_btn_more = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_more);
			mDiyHolder.topic_god_comment_fl  = (FrameLayout) convertView.findViewById(R.id.topic_god_comment_fl);
			mDiyHolder.topic_god_comment_txt = (TextView) convertView.findViewById(R.id.topic_god_comment_txt);
			mDiyHolder.topic_god_comment_like_img = (ImageView) convertView.findViewById(R.id.topic_god_comment_like_icon);
			mDiyHolder.anim_image_comment_like = (ImageView) convertView.findViewById(R.id.anim_image_comment_like);
			
			mDiyHolder.home_diy_list_author_linear = (LinearLayout) convertView
					.findViewById(R.id.home_diy_list_author_linear);
			mDiyHolder.home_diy_list_author = (TextView) convertView
					.findViewById(R.id.home_diy_list_author);
			mDiyHolder.home_diy_list_date = (TextView) convertView
					.findViewById(R.id.home_diy_list_date);
			mDiyHolder.home_diy_manager_icon = (ImageView) convertView.findViewById(R.id.home_diy_manager_icon);
			
			mDiyHolder.article_source_ll = (LinearLayout) convertView
					.findViewById(R.id.article_source_ll);
			mDiyHolder.article_source = (LinearLayout) convertView
					.findViewById(R.id.article_source);
			mDiyHolder.article_source_txt = (TextView) convertView
					.findViewById(R.id.article_source_txt);
			
			convertView.setTag(mDiyHolder);
		}
			// Runs for both new and recycled rows; in either case the tag holds this row's holder.
			mDiyHolder = (DiyHolder) convertView.getTag();
			
			// getDescription must not be null. An empty description hides the text view instead of
			// leaving the previous row's text visible.
			if(!articleListInfo.getDescription().isEmpty()){
				mDiyHolder.home_diy_list_title_content.setText(articleListInfo.getDescription());
				mDiyHolder.home_diy_list_title_content.setVisibility(View.VISIBLE);
			}else{
				mDiyHolder.home_diy_list_title_content.setVisibility(View.GONE);
			}
			
			mDiyHolder.portrait_layout.setTag(articleListInfo.getAuthor_id());
			mDiyHolder.portrait_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Helper.checkConnectionAndTips gates navigation. startIntent then chooses
					// between the current user's own page and another user's page.
					if (Helper.checkConnectionAndTips(mContext)) {
						startIntent(articleListInfo.getAuthor_id());
					}
				}
			});

			if(articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().startsWith("http://")){
				Uri uri = Uri.parse(articleListInfo.getAuthor_avatar());
				mDiyHolder.home_diy_list_portrait.setImageURI(uri);
	        }else{
	        	int width = Math.round(Base.getScreenWidthPx(mContext) / 3.0f);
	        	new ImageResizer(mContext, width);
	        	for(int i = 0; i < AvatarInfo.avatar_list.length; i++){
	        		if(articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().equals(String.valueOf(i))){
	        			 mDiyHolder.home_diy_list_portrait.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(
	        					           mContext.getResources(), AvatarInfo.avatar_list[i], width,
	                                       width));
	        			break;
	        		}
	            }
	        }
		    
			mDiyHolder.home_diy_list_author.setText(articleListInfo.getAuthor());
			// The date line is always hidden in this feed.
			mDiyHolder.home_diy_list_date.setVisibility(View.GONE);

			mDiyHolder.home_diy_list_author_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (Helper.checkConnectionAndTips(mContext)){
						startIntent(articleListInfo.getAuthor_id());
					}
				}
			});
			
			// Manager values 2 and 3 each get their own badge. Any other value hides the badge, so
			// a recycled row does not keep an old one.
			if(articleListInfo.getManager() == 2){
				mDiyHolder.home_diy_manager_icon.setImageResource(R.drawable.manager_icon);
				mDiyHolder.home_diy_manager_icon.setVisibility(View.VISIBLE);
			}else if(articleListInfo.getManager() == 3){
				mDiyHolder.home_diy_manager_icon.setImageResource(R.drawable.assistant_icon);
				mDiyHolder.home_diy_manager_icon.setVisibility(View.VISIBLE);
			}else{
				mDiyHolder.home_diy_manager_icon.setVisibility(View.GONE);
			}
			
			// The source link shows only when both getArticleSourceShow and getTheme_id are
			// positive. Its text comes from getTitle.
			if (articleListInfo.getArticleSourceShow() > 0) {
				if (articleListInfo.getTheme_id() > 0) {
					mDiyHolder.article_source_txt.setText(articleListInfo.getTitle());
					mDiyHolder.article_source_ll.setVisibility(View.VISIBLE);
				} else {
					mDiyHolder.article_source_ll.setVisibility(View.GONE);
				}
			} else {
				mDiyHolder.article_source_ll.setVisibility(View.GONE);
			}

			// Opens the topic page for the item's theme id, passed as the "topic_id" extra.
			mDiyHolder.article_source.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putInt("topic_id", articleListInfo.getTheme_id());
					Intent intent = new Intent(mContext,
							FansPieNewTopicActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
			if(articleListInfo.getCommentsInfo() != null){
				CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
				// The featured comment is shown only when its author is non-null and non-empty.
				// This is the condition removeGodComment relies on to hide a comment by clearing
				// its author.
				if (commentsInfo.getComments_author() != null && !commentsInfo.getComments_author().isEmpty()) {
					final String godCommentName = commentsInfo.getComments_author();
					String godCommentContent = commentsInfo.getComments_content();
					// For example, author "abc" with content "hi" gives "abc:hi". The author
					// colour covers indexes 0 to 4 (the name plus the colon), and the time colour
					// covers 4 to 6 (the content).
					String godComment = new StringBuilder().append(godCommentName).append(":").append(godCommentContent).toString();
					SpannableString ss = new SpannableString(godComment);
					ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.author_color)), 0, godCommentName.length() + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tt_time_color)), godCommentName.length() + 1, godComment.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mDiyHolder.topic_god_comment_txt.setText(ss);
					
					// The tag records the like state as displayed. The click handler reads this
					// tag to refuse a second like without looking up the item.
					if(commentsInfo.getIs_liked() == 1){
						mDiyHolder.topic_god_comment_like_img.setImageResource(R.drawable.tt_comment_like);
						mDiyHolder.topic_god_comment_like_img.setTag(1);
					}else{
						mDiyHolder.topic_god_comment_like_img.setImageResource(R.drawable.tt_comment_dislike);
						mDiyHolder.topic_god_comment_like_img.setTag(0);
					}
					
					mDiyHolder.topic_god_comment_fl.setVisibility(View.VISIBLE);
				}else{
					mDiyHolder.topic_god_comment_fl.setVisibility(View.GONE);
				}
				
				// Set only when CommentsInfo exists. When it is null, the frame is hidden, so an
				// old listener left on a recycled row cannot be reached.
				mDiyHolder.topic_god_comment_fl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startTTDetail(articleListInfo.getId());
					}
				});
			}else{
				mDiyHolder.topic_god_comment_fl.setVisibility(View.GONE);
			}

			// Icons follow the three vote states. Any other value leaves whatever icons the
			// recycled row already had.
			if (articleListInfo.getIs_liked() == 0) {
				mDiyHolder.home_diy_img_like.setImageResource(R.drawable.tt_like_icon);
				mDiyHolder.home_diy_img_dislike.setImageResource(R.drawable.tt_dislike_icon);
			}else if (articleListInfo.getIs_liked() == 1) {
				mDiyHolder.home_diy_img_like.setImageResource(R.drawable.tt_liked_icon);
				mDiyHolder.home_diy_img_dislike.setImageResource(R.drawable.tt_dislike_icon);
			}else if (articleListInfo.getIs_liked() == -1) {
				mDiyHolder.home_diy_img_like.setImageResource(R.drawable.tt_like_icon);
				mDiyHolder.home_diy_img_dislike.setImageResource(R.drawable.tt_disliked_icon);
			}
			
			// All four counters follow the same rule. Zero or less hides the number with
			// INVISIBLE, which keeps its space so the button row does not shift. Values 1 to 999
			// show the number, and anything larger, such as 1500, shows "999+".
			if(articleListInfo.getLike_count() <= 0){
				mDiyHolder.home_diy_like_count.setVisibility(View.INVISIBLE);
			}else if(articleListInfo.getLike_count() <= 999){
				mDiyHolder.home_diy_like_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_like_count.setText("" + articleListInfo.getLike_count());
			} else if (articleListInfo.getLike_count() > 999) {
				mDiyHolder.home_diy_like_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_like_count.setText("999+");
			}
			
			if (articleListInfo.getDisLikeCount() <= 0) {
				mDiyHolder.home_diy_dislike_count.setVisibility(View.INVISIBLE);
			} else if (articleListInfo.getDisLikeCount() <= 999) {
				mDiyHolder.home_diy_dislike_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_dislike_count.setText(String.valueOf(articleListInfo.getDisLikeCount()));
			} else if (articleListInfo.getDisLikeCount() > 999) {
				mDiyHolder.home_diy_dislike_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_dislike_count.setText("999+");
			}
			
			if(articleListInfo.getComment_count() <= 0){
				mDiyHolder.home_diy_comment_count.setVisibility(View.INVISIBLE);
			}else if(articleListInfo.getComment_count() <= 999){
				mDiyHolder.home_diy_comment_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_comment_count.setText("" + articleListInfo.getComment_count());
			}else if(articleListInfo.getComment_count() > 999){
				mDiyHolder.home_diy_comment_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_comment_count.setText("999+");
			}
			
			if(articleListInfo.getShareCount() <= 0){
				mDiyHolder.home_diy_share_count.setVisibility(View.INVISIBLE);
			}else if(articleListInfo.getShareCount() <= 999){
				mDiyHolder.home_diy_share_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_share_count.setText("" + articleListInfo.getShareCount());
			}else if(articleListInfo.getShareCount() > 999){
				mDiyHolder.home_diy_share_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_share_count.setText("999+");
			}
			
			// A single image uses the one-image frame sized by handlerOneImage. Two or more images
			// go to the NineGridLayout. A null or empty list hides both.
			if (articleListInfo.getTtImgUrlListT() != null && articleListInfo.getTtImgUrlListT().size() > 0) {				
					if (articleListInfo.getTtImgUrlListT().size() == 1) {
						mDiyHolder.ivMore.setVisibility(View.GONE);
						mDiyHolder.iv_one_image_fl.setVisibility(View.VISIBLE);
						handlerOneImage(mDiyHolder, articleListInfo.getTtImgUrlListT().get(0),articleListInfo.getTtImgInfoListS(), articleListInfo.getShareCount());
					} else {
						mDiyHolder.ivMore.setVisibility(View.VISIBLE);
						mDiyHolder.iv_one_image_fl.setVisibility(View.GONE);
						mDiyHolder.ivMore.setImagesData(	articleListInfo.getTtImgUrlListT(),articleListInfo.getTtImgInfoListS(),articleListInfo.getShareCount());
					}
			} else {
				mDiyHolder.ivMore.setVisibility(View.GONE);
				mDiyHolder.iv_one_image_fl.setVisibility(View.GONE);
			}

			// A final copy, so the anonymous listeners below can capture this row's holder.
			final DiyHolder mDiyHolder2 = mDiyHolder;
			
			mDiyHolder.topic_god_comment_like_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A tag of 1 means the comment is already liked, and the tap only shows a
					// toast.
					if( (Integer)arg0.getTag() == 1){
						Toast.makeText(mContext, "已经赞过",Toast.LENGTH_SHORT).show();
					}else if (!Helper.checkConnectionAndTips(mContext)) {
						Toast.makeText(mContext,
								mContext.getString(R.string.noNetwork),
								Toast.LENGTH_SHORT).show();
					} else if (myApplication.isLogin() && !myApplication.isVisitor()) {
						// The comment id is stored as a string and parsed to int here, so it must
						// be numeric. The position is passed along so the callback can find the
						// item again.
						commentAddLikeTask(mDiyHolder2.anim_image_comment_like,Integer.parseInt(articleListInfo.getCommentsInfo().getComment_id()),position);
					} else {
						// Users who are not logged in, or who are visitors, get a toast and the
						// login screen, with to_activity set to LOG_STATE_ACTIVITY_FLAG.
						Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
						Intent intent = new Intent(mContext,
								FansPieLoginActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});	
			
			mDiyHolder.home_diy_btn_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Helper.checkConnectionAndTips(mContext)) {
						Toast.makeText(mContext,mContext.getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
					} else if (myApplication.isLogin() && !myApplication.isVisitor()) {
						// Both branches send the same like request; only the floating image
						// differs (anim_add_one when adding a like, anim_del_one when removing
						// one). The response listener decides the new state from the stored one.
						if(articleListInfo.getIs_liked() == 0 || articleListInfo.getIs_liked() == -1){
							mDiyHolder2.anim_image_like.setImageResource(R.drawable.anim_add_one);
							startAddLikeTask(mDiyHolder2.anim_image_like, articleListInfo.getId(),position);
						}else if(articleListInfo.getIs_liked() == 1){
							mDiyHolder2.anim_image_like.setImageResource(R.drawable.anim_del_one);
							startAddLikeTask(mDiyHolder2.anim_image_like, articleListInfo.getId(),position);
						}
					} else {
						Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
						Intent intent = new Intent(mContext,
								FansPieLoginActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});
			
			mDiyHolder.home_diy_dislike_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Helper.checkConnectionAndTips(mContext)) {
						Toast.makeText(mContext,mContext.getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
					} else if (myApplication.isLogin() && !myApplication.isVisitor()) {
						// Mirrors the like button: both branches send the same dislike request,
						// with anim_del_one shown when the item is already disliked.
						if(articleListInfo.getIs_liked() == 0 || articleListInfo.getIs_liked() == 1){
							mDiyHolder2.anim_image_dislike.setImageResource(R.drawable.anim_add_one);
							startRemoveLikeTask(mDiyHolder2.anim_image_dislike, articleListInfo.getId(),position);
						}else if(articleListInfo.getIs_liked() == -1){
							mDiyHolder2.anim_image_dislike.setImageResource(R.drawable.anim_del_one);
							startRemoveLikeTask(mDiyHolder2.anim_image_dislike, articleListInfo.getId(),position);
						}
					} else {
						Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
						Intent intent = new Intent(mContext,
								FansPieLoginActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});
			
			mDiyHolder.home_diy_btn_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startTTDetail(articleListInfo.getId());
				}
			});
			
			mDiyHolder.home_diy_btn_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sharing goes through the home activity's static instance, so when that
					// instance is null the tap does nothing. The first image URL is passed when
					// the list has a non-null first entry; otherwise null is passed.
					if (!Helper.checkConnectionAndTips(mContext)) {
						Toast.makeText(mContext,mContext.getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
					} else if (FansPieHomeActivity.instance != null) {
						if (articleListInfo.getTtImgInfoListS() != null && articleListInfo.getTtImgInfoListS().size() > 0) {
							if (articleListInfo.getTtImgInfoListS().get(0) != null) {
								FansPieHomeActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(),
										articleListInfo.getTitle(), articleListInfo.getDescription(),
										articleListInfo.getTtImgInfoListS().get(0).getUrl(),articleListInfo.getType());
							} else {
								FansPieHomeActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(),
										articleListInfo.getTitle(), articleListInfo.getDescription(), null,articleListInfo.getType());
							}
						} else {
							FansPieHomeActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(),
									articleListInfo.getTitle(), articleListInfo.getDescription(), null,articleListInfo.getType());
						}
					}
				}
			});
			
			mDiyHolder.home_diy_btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The menu depends on two things: whether the current user wrote this article,
					// and whether the stored privilege is 2, 3 or 6. Each menu index is then
					// mapped to an eventType code.
					int userPrivilege = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("privilege", 0); 
					// Read fresh at tap time, and it shadows the field so the chosen action uses
					// the id of whoever is logged in now.
					final int userId = Integer.parseInt(mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("uid", "0"));
					if(userId == articleListInfo.getAuthor_id()){
						if(userPrivilege == 2 || userPrivilege == 3 || userPrivilege ==6){
						    ShowMoreDialog showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"推荐该作品", "查看使用贴纸", "删除"});
						     if(showMoreManagerDialog != null ){
						    	 showMoreManagerDialog.setClickListener(new ShowMoreDialog.ClickListener() {
						    		 @Override
						    		 public void buttonEvent(int position) {
						    			 if (!Helper.checkConnectionAndTips(mContext)) {
						    				 Toast.makeText(mContext,mContext.getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
				  				      	 }else{
					  				      	 // Own article with privilege: index 0 maps to code 0,
					  				      	 // index 1 to code 1, and index 2 to code 6.
					  				      	 if (position == 0) {
					  				      		eventType(0, articleListInfo, userId);
					  				      	 } else if (position == 1) {
					  				      		eventType(1, articleListInfo, userId);
					  				      	 } else if (position == 2){
					  				      		eventType(6, articleListInfo, userId);
					  				      	 }
				  				      	 }
				  				      }
							    });
							   showMoreManagerDialog.showDialog();
						      }
						}else{
							ShowMoreDialog showMoreDialog = new ShowMoreDialog(mContext, new String[]{ "查看使用贴纸","删除"});
						    showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
						    	@Override
				  				public void buttonEvent(int position) {
				  				      if (!Helper.checkConnectionAndTips(mContext)) {
				  				    	  Toast.makeText(mContext,mContext.getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
				  				      }else{
					  				      // Own article without privilege: index 0 maps to code 1
					  				      // and index 1 to code 6.
					  				      if (position == 0) {
					  				       	eventType(1,articleListInfo,userId);
					  				      }else if (position == 1) {
					  				       	eventType(6,articleListInfo,userId);
					  				      } 
				  				      }
				  				}
						     });
						    showMoreDialog.showDialog();
						}
					} else {
						if(userPrivilege == 2 || userPrivilege == 3 || userPrivilege ==6){
							ShowMoreDialog showMoreManagerDialog = null;
							// The first entry's label depends on getFriendship, because code 2
							// toggles between following and unfollowing.
							if(articleListInfo.getFriendship() == 1){
								showMoreManagerDialog = new ShowMoreDialog(mContext , new String[]{ "已关注","查看使用贴纸","推荐该作品","举报该作品", "加入黑名单" });
							}else{
								showMoreManagerDialog = new ShowMoreDialog(mContext , new String[]{ "关注","查看使用贴纸","推荐该作品","举报该作品", "加入黑名单" });
							}
						    
						     if(showMoreManagerDialog != null ){
						    	 showMoreManagerDialog.setClickListener(new ShowMoreDialog.ClickListener() {
						    		 @Override
						    		 public void buttonEvent(int position) {
						    			 if (!Helper.checkConnectionAndTips(mContext)) {
						    				 Toast.makeText(mContext,mContext.getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
				  				      	 }else{
					  				      	 // Another user's article with privilege: indexes 0 to
					  				      	 // 4 map to codes 2, 1, 0, 3 and 5.
					  				      	 if (position == 0) {
					  				      		eventType(2, articleListInfo, userId);
					  				      	 } else if (position == 1) {
					  				      		eventType(1, articleListInfo, userId);
					  				      	 } else if (position == 2){
					  				      		eventType(0, articleListInfo, userId);
					  				      	 } else if (position == 3){
					  				      		eventType(3, articleListInfo, userId);
					  				      	 } else if (position == 4){
					  				      		eventType(5, articleListInfo, userId);
					  				      	 }
				  				      	 }
				  				      }
							    });
							   showMoreManagerDialog.showDialog();
						      }
						}else{
							ShowMoreDialog showMoreDialog =null;
							if(articleListInfo.getFriendship() == 1){
								 showMoreDialog = new ShowMoreDialog(mContext , new String[]{ "已关注","查看使用贴纸","举报该作品","加入黑名单" });
							}else{
								showMoreDialog = new ShowMoreDialog(mContext , new String[]{ "关注","查看使用贴纸","举报该作品","加入黑名单" });
							}
						    showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
						    	@Override
				  				public void buttonEvent(int pos) {
				  					if (!Helper.checkConnectionAndTips(mContext)) {
				  						Toast.makeText(mContext,mContext.getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
				  				    }else{
				  				    	// Another user's article without privilege: indexes 0 to 3
				  				    	// map to codes 2, 1, 4 and 5. Reporting here goes through
				  				    	// code 4, not code 3.
				  				    	if (pos == 0) {
				  				    		eventType(2,articleListInfo,userId);
				  				    	}else if (pos == 1) {
				  				    		eventType(1,articleListInfo,userId);
				  				    	}else if(pos == 2 ){
				  				    		eventType(4,articleListInfo,userId);
				  				    	}else if(pos == 3 ){
				  				    		eventType(5,articleListInfo,userId);
				  				    	}
				  				    }	
				  				}
						     });
						    showMoreDialog.showDialog();
						}
						
					}
				}
			});
			
			// A tap anywhere else on the row opens the detail page, the same destination as the
			// comment button and the featured comment.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startTTDetail(articleListInfo.getId());
				}
			});
			
		return convertView;
	}
	
	/**
	 * Runs the action for a menu code. Code 0 sends a recommend request, 1 opens
	 * FansPieShowTTExpActivity, 2 follows or unfollows the author, 3 sends a recommendType -1
	 * request, 4 reports the article, 5 blacklists the author and 6 deletes the article. Any other
	 * code does nothing.
	 */
	private void eventType(int type, final ArticleListInfo articleListInfo , final int userId) {
		switch (type) {
		case 0:
			managerRecommendTT(mContext, articleListInfo.getId(),1);
			break;
		case 1:
			startIntentToTieTieExpActivity(articleListInfo.getId());
			break;	
		case 2:
			if (!myApplication.isLogin() || myApplication.isVisitor()) {
			    Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
				Intent intent = new Intent(mContext,
						FansPieLoginActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}else{
				// When already following (friendship 1), a GetAddFriendTask is sent with the
				// trailing arguments 0, 0. On success, friendship becomes 0 on all of the author's
				// rows and the friends fragment drops that author's items.
				if(articleListInfo.getFriendship() == 1){
					 GetAddFriendTask mAddFriendTask = new GetAddFriendTask(mContext,
							 articleListInfo.getAuthor_id(),0,0);
					 mAddFriendTask
							 .setOnResponseListener(new GetAddFriendTask.OnResponseListener() {
								 @Override
								 public void OnResponse(Boolean success) {
									 if(success == true){
										 updateFriendShipItem(articleListInfo.getAuthor_id(), 0);
										 Toast.makeText(mContext,mContext.getString(R.string.cancel_friend_tip),Toast.LENGTH_SHORT).show();
										 if(FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null){
									           FansPieHomeActivity.instance.getFriendsFragment().delFriendAllTT(articleListInfo.getAuthor_id());
									     }
									 }
								 }
								 @Override
								 public void OnError(String errorMsg) {
									 Toast.makeText(mContext,R.string.tips_operation_failed,Toast.LENGTH_SHORT).show();
								 }
							 });
					 mAddFriendTask.taskExecute();
				}else{
					// When not following, the shared dialog is shown for the author. Its callback
					// sets friendship 1 on the author's rows and refreshes the friends fragment.
					mFollowReasonDialog.showDialog(articleListInfo.getAuthor_id());
					mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
						@Override
						public void OnResponse(Boolean success) {
							 if(success){
								 updateFriendShipItem(articleListInfo.getAuthor_id(), 1);
								 Toast.makeText(mContext,mContext.getString(R.string.add_friend_tip),Toast.LENGTH_SHORT).show();
								 if(FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null){
									 FansPieHomeActivity.instance.getFriendsFragment().refreshFriendsFragment();
								 }
							 }
						}
						@Override
						public void OnError(String errorMsg) {
							Toast.makeText(mContext,R.string.tips_operation_failed,Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			break;		
		case 3:
			// No request is sent for an article whose manager value is 2; instead a message dialog
			// appears, and its OK handler only closes it. Codes 4 and 5 apply the same guard.
			if(!(articleListInfo.getManager() == 2 )){			 
				managerRecommendTT(mContext, articleListInfo.getId(),-1);
			}else{
				final String message = mContext.getString(R.string.report_manager_article_tip);
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setMessage(message).setPositiveButton(
								"确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
									}
								}).show();
			}
			break;
		case 4:
			if(!(articleListInfo.getManager() == 2)){
				prosecuteArticle(articleListInfo.getId());
			} else {
				// 管理员
				final String message = mContext.getString(R.string.report_manager_article_tip);
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setMessage(message).setPositiveButton(
								"确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
									}
								}).show();
			}
			break;
		case 5:
			// Blacklisting requires a logged-in, non-visitor user. Otherwise the login screen
			// opens with the same to_activity extra used elsewhere.
			if (!myApplication.isLogin() || myApplication.isVisitor()) {
			    Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
				Intent intent = new Intent(mContext,
						FansPieLoginActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}else{
				if(articleListInfo.getManager() == 2){
					final String message = mContext.getString(R.string.add_manager_black_tip);
					AlertDialog dialog = new AlertDialog.Builder(mContext)
							.setMessage(message).setPositiveButton(
									"确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
										}
									}).show();
				}else{
					addBlackUser(articleListInfo.getAuthor_id(), articleListInfo.getFriendship());
				}
			}
			break;
		case 6:
			// Deletes by article id and current user id, passing an empty extra id list. On
			// success, removeSpecialData removes the row by getId.
			DeleteMyTieTieTask deleteMyTieTieTask = new DeleteMyTieTieTask(
					mContext, articleListInfo.getId(), userId ,
					new LinkedList<Integer>());
			deleteMyTieTieTask
					.setOnResponseListener(new DeleteMyTieTieTask.OnResponseListener() {
						@Override
						public void OnResponse(boolean result) {
							if (!result) {
								Toast.makeText(mContext,"删除失败", Toast.LENGTH_SHORT).show();
							} else {
								int articleId = articleListInfo.getId();
								removeSpecialData(articleId);
								Toast.makeText(mContext,"删除完成", Toast.LENGTH_SHORT).show();
							}
				        }
						@Override
						public void OnError(String errorMsg) {
							Toast.makeText(mContext,"删除失败", Toast.LENGTH_SHORT).show();
						}
					});
			    deleteMyTieTieTask.taskExecute();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Compares the tapped author id with the uid stored at that moment. The user's own id opens
	 * FansPiePersonActivity with no extras; any other id opens FansPieUserCenterActivity with a
	 * "user_id" extra.
	 */
	private void startIntent(int uId) {
		int userId = Integer.parseInt(mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("uid", "0"));
		
		if(uId != userId){
			Intent it;
			it = new Intent(mContext, FansPieUserCenterActivity.class);

			Bundle bundle = new Bundle();
			bundle.putInt("user_id", uId);
			it.putExtras(bundle);
			mContext.startActivity(it);
		}else{
			Intent it;
			it = new Intent(mContext, FansPiePersonActivity.class);
			mContext.startActivity(it);
		}
	}

	private void startIntentToTieTieExpActivity(int id) {
		Intent it;
		it = new Intent(mContext, FansPieShowTTExpActivity.class);
		Bundle bundle = new Bundle();
		// The detail activity receives the article id under the "id" key.
		bundle.putInt("id",id);
	    it.putExtras(bundle);
		mContext.startActivity(it);
	}

	public void commentAddLikeTask(ImageView imageLike,int articleID,int position) {
    	// The position and image view are handed to the task and returned in
    	// mCommentAddLikeResponseListener, which updates the row and plays the animation.
    	GetCommentAddLikeTask getCommentAddLikeTask = new GetCommentAddLikeTask(
    			mContext, articleID,position,imageLike);
		getCommentAddLikeTask.setOnResponseListener(mCommentAddLikeResponseListener);
		getCommentAddLikeTask.taskExecute();
	}
	/**
	 * 发送好文赞请求
	 * @param articleID
	 */
	public void startAddLikeTask(ImageView imageLike,int articleID,int position) {
		// One shared listener, mAddLikeResponseListener, reads the stored state when the response
		// arrives. The same request therefore serves both liking and unliking.
		GetNewAddLikeTask getAddLikeTask = new GetNewAddLikeTask(
				mContext, articleID,position,imageLike);
		getAddLikeTask.setOnResponseListener(mAddLikeResponseListener);
		getAddLikeTask.taskExecute();
	}
	
	private void prosecuteUserOrArticle(int userID,int articleID) {
		// Reports by article id and user id and only shows a toast for the outcome; the list
		// itself is left as it is.
		ProsecuteTask prosecuteTask = new ProsecuteTask(	mContext, articleID, userID);
		prosecuteTask.setOnResponseListener(new ProsecuteTask.OnResponseListener() {
			@Override
			public void OnResponse(boolean result) {
				if (result == true) {
					Toast.makeText(mContext, R.string.tips_prosecute_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.tips_prosecute_failed,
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
	 * On success, removes the reported article from this list and from the friends fragment. When
	 * nobody is logged in or the user is a visitor, the id is also recorded on the application
	 * object.
	 */
	private void prosecuteArticle(final int articleID) {
		ProsecuteArticleTask prosecuteArticleTask = new ProsecuteArticleTask(mContext, articleID);
		prosecuteArticleTask.setOnResponseListener(new ProsecuteArticleTask.OnResponseListener() {
			@Override
			public void OnResponse(boolean result, String tips) {
				if (result == true) {
					removeSpecialData(articleID);
					if(!myApplication.isLogin() || myApplication.isVisitor()){
						myApplication.addProsecuteListId(articleID);
					}
					if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null) {
						 FansPieHomeActivity.instance.getFriendsFragment().delArticleItem(articleID);
					}
					// When the removal empties the list, the amazing fragment is asked to reload
					// instead of leaving an empty feed.
					if(getCount() == 0 && FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null){
						 FansPieHomeActivity.instance.getAmazingFragment().reloadData();
					}
					// The toast text comes from the task's response, for both the success and the
					// failure result.
					Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void OnError(String errorMsg) {
				Toast.makeText(mContext, R.string.tips_prosecute_failed,
						Toast.LENGTH_SHORT).show();
			}
		});
		prosecuteArticleTask.taskExecute();
	}
	
	/**
	 * On success, removes every article by the blocked user and hides the featured comments they
	 * wrote. Only when friendShip was 1 does it also clear that user's items and comments from the
	 * friends fragment.
	 */
	private void addBlackUser(final int userID,final int friendShip) {
		AddBlackUserTask addBlackUserTask = new AddBlackUserTask(mContext,userID,friendShip);
		addBlackUserTask.setOnResponseListener(new AddBlackUserTask.OnResponseListener() {
			@Override
			public void OnResponse(boolean result , String tips) {
				if (result == true) {
					removeUserArticle(userID);
					removeGodComment(userID);
					if(friendShip == 1 && FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null){
						FansPieHomeActivity.instance.getFriendsFragment().delFriendAllTT(userID);
						FansPieHomeActivity.instance.getFriendsFragment().removeAllGodComment(userID);
						
					}
					if(getCount() == 0 && FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null){
						 FansPieHomeActivity.instance.getAmazingFragment().reloadData();
					}
					Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void OnError(String errorMsg) {
				Toast.makeText(mContext, R.string.tips_prosecute_failed,
						Toast.LENGTH_SHORT).show();
			}
		});
		addBlackUserTask.taskExecute();
	}
    
	/**
	 * recommendType 1 only shows a toast on success. recommendType -1 also removes the article
	 * from this list and from the friends fragment, and reloads the amazing fragment if the list
	 * becomes empty.
	 */
	private void  managerRecommendTT(Context context,final int articleID,final int recommendType) {
		ManagerArticleTask managerArticleTask  = new ManagerArticleTask(context, articleID, recommendType);
		managerArticleTask.setOnResponseListener(new ManagerArticleTask.OnResponseListener() {
			@Override
			public void OnResponse(boolean result) {
				if (result == true) {
	                if (recommendType == -1){
					    removeSpecialData(articleID);
					    if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null) {
							 FansPieHomeActivity.instance.getFriendsFragment().delArticleItem(articleID);	
						}
	                    if(getCount() == 0 && FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null){
	   						 FansPieHomeActivity.instance.getAmazingFragment().reloadData();
	   					}
					}
					Toast.makeText(mContext, R.string.operation_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.operation_fail, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void OnError(String errorMsg) {
				Toast.makeText(mContext, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}
		});
		managerArticleTask.taskExecute();
	}
	
	public void startRemoveLikeTask(ImageView imageAnim,int articleID,int position) {
		// Sends the dislike request, whose response goes to mRemoveLikeResponseListener with the
		// position and animation view passed back.
		GetNewDisLikeTask getRemoveLikeTask = new GetNewDisLikeTask(mContext,articleID,position,imageAnim);
		getRemoveLikeTask.setOnResponseListener(mRemoveLikeResponseListener);
		getRemoveLikeTask.taskExecute();
	}
	
	/**
	 * Caches one row's child views. A single instance is created per inflated row and kept in that
	 * row's tag.
	 */
	private class DiyHolder {
		FrameLayout topic_god_comment_fl;
		TextView topic_god_comment_txt;
		ImageView topic_god_comment_like_img;
		
		LinearLayout home_diy_list_author_linear;
		TextView home_diy_list_author;
		TextView home_diy_list_date;
		ImageView home_diy_manager_icon;
		
		FrameLayout home_diy_list_linear;
		FrameLayout portrait_layout;
		SimpleDraweeView home_diy_list_portrait;
		
		LinearLayout home_diy_btn_like;
		ImageView home_diy_img_like;
		ImageView anim_image_like;
		TextView home_diy_like_count;
		
		LinearLayout home_diy_dislike_ll;
		ImageView home_diy_img_dislike;
		ImageView anim_image_dislike;
		TextView home_diy_dislike_count;

		LinearLayout home_diy_btn_comment;
		TextView home_diy_comment_count;
		LinearLayout home_diy_btn_share;
		TextView home_diy_share_count;
		LinearLayout home_diy_btn_more;
		ImageView anim_image_comment_like;
		
		TextView home_diy_list_title_content;
		LinearLayout article_source_ll;
		LinearLayout article_source;
		TextView article_source_txt;
		NineGridLayout ivMore; 
		
		SimpleDraweeView tt_one_image;
		ImageView tt_image_type_icon;
		FrameLayout iv_one_image_fl;
	}
	
	/**
	 * On success, marks the featured comment as liked, redraws and animates the floating image. On
	 * failure, it resets the state to 0 without redrawing. Errors and list responses are ignored.
	 */
	private GetCommentAddLikeTask.OnResponseListener mCommentAddLikeResponseListener = new GetCommentAddLikeTask.OnResponseListener() {
		@Override
		public void OnError(String errorMsg) {
			
		}
		
		@Override
		public void OnChangeToIsLike(boolean isSucceeded , int position , ImageView imageView) {
			if (isSucceeded) {
				ArticleListInfo articleListInfo = mInfo.get(position);
			    articleListInfo.getCommentsInfo().setIs_liked(1);
				notifyDataSetChanged();
				buttonAnimation(imageView);
			}else{
				 ArticleListInfo articleListInfo = mInfo.get(position);
				 articleListInfo.getCommentsInfo().setIs_liked(0);
			}
		}

		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> response) {
		}
	};
	/**
	 * On success, toggles the like. A liked item goes to 0 with like_count minus one. An item with
	 * no vote or a dislike goes to 1 with like_count plus one, and a prior dislike also lowers the
	 * dislike count. For example, state -1 with counts 4 likes and 2 dislikes becomes state 1 with
	 * 5 and 1.
	 */
	private GetNewAddLikeTask.OnResponseListener mAddLikeResponseListener = new GetNewAddLikeTask.OnResponseListener() {
		@Override
		public void OnError(String errorMsg) {
		}
		@Override
		public void OnChangeToIsLike(boolean isSucceeded,int position,ImageView imageView) {
			if (isSucceeded) {
				if(mInfo.get(position).getIs_liked() == 1){
					mInfo.get(position).setIs_liked(0);
                    mInfo.get(position).setLike_count(mInfo.get(position).getLike_count() - 1);
				}else {
					if(mInfo.get(position).getIs_liked() == -1){
						mInfo.get(position).setDisLikeCount(mInfo.get(position).getDisLikeCount() -1); 
					}
					mInfo.get(position).setIs_liked(1);
					mInfo.get(position).setLike_count(mInfo.get(position).getLike_count() + 1);
				}
				notifyDataSetChanged();
				// Each successful like is logged as two event names to each of the two analytics
				// agents.
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				buttonAnimation(imageView);
			}
		}
		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> response) {
		}
	};
	
	/**
	 * Mirrors the like listener. A disliked item goes to 0 with its dislike count lowered.
	 * Otherwise the item becomes -1 with the dislike count raised, and a prior like also lowers
	 * like_count. For example, state 1 with 5 likes and 1 dislike becomes state -1 with 4 and 2.
	 */
	private GetNewDisLikeTask.OnResponseListener mRemoveLikeResponseListener = new GetNewDisLikeTask.OnResponseListener() {
		@Override
		public void OnError(String errorMsg) {
		}
		@Override
		public void OnChangeToIsLike(boolean isSucceeded,int position,ImageView imageAnim) {
			if (isSucceeded) {
				if (mInfo.get(position).getIs_liked() == -1) {
					mInfo.get(position).setIs_liked(0);
                    mInfo.get(position).setDisLikeCount(mInfo.get(position).getDisLikeCount() - 1);
				}else {
					if(mInfo.get(position).getIs_liked() == 1){
						mInfo.get(position).setLike_count(mInfo.get(position).getLike_count() - 1); 
					}
					mInfo.get(position).setIs_liked(-1);
					mInfo.get(position).setDisLikeCount(mInfo.get(position).getDisLikeCount() + 1);
				}
				notifyDataSetChanged();
				buttonAnimation(imageAnim);
			}
		}
		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> response) {
		}
	};
	/**
	 * Sizes the single image from the screen width minus 60 dp. For example, a 1080 px screen at
	 * density 3 gives 900 px. Type 0 is square at 900 by 900. Type -1 is portrait at 423 wide by
	 * 675 high (0.47 and 0.75 of 900). Type 1 is landscape, the same sizes swapped. Any other type
	 * keeps MATCH_PARENT for both sides.
	 */
	private void handlerOneImage(DiyHolder viewHolder, TTImageInfo imageT,
			final List<TTImageInfo> imageListS, final int shareCount) {
		ScreenTools screentools = ScreenTools.instance(mContext);
		int totalWidth = screentools.getScreenWidth() - screentools.dip2px(60);
		
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutparams.setMargins(0, 0, Helper.dip2px(mContext, 2.5f),0);
		
		int imageType = imageT.getImageType();
        if (imageType == 0) {
        	layoutparams.height = totalWidth;
        	layoutparams.width = totalWidth;
		} else if (imageType == -1) {
			layoutparams.height = (int) (totalWidth * 0.75);
	        layoutparams.width = (int) (totalWidth * 0.47);
		} else if (imageType == 1) {
			layoutparams.height = (int) (totalWidth * 0.47);
        	layoutparams.width = (int) (totalWidth * 0.75);
		}
        
        // Subtracts the 2.5 dp right margin from the width so the image plus its margin stays
        // within the computed width.
        layoutparams.width -= Helper.dip2px(mContext, 2.5f);
        
        viewHolder.tt_one_image.setLayoutParams(layoutparams);
		viewHolder.tt_one_image.setClickable(true);
		viewHolder.tt_one_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.tt_one_image.setImageURI(Uri.parse(imageT.getUrl()));
		
		viewHolder.tt_one_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A single image always opens the pager at index 0 of the full image list.
				imageBrower(0, imageListS,shareCount);
			}
		});
		
		// The type icon appears only when getExp_count is non-zero, and is hidden again for
		// recycled rows where it is zero.
		if (imageT.getExp_count() == 0) {
			viewHolder.tt_image_type_icon.setVisibility(View.GONE);
		} else {
			viewHolder.tt_image_type_icon.setVisibility(View.VISIBLE);
        }
        
	}
	
	/**
	 * Opens the image pager at the given index. The cast requires the runtime list to implement
	 * Serializable, and the transition call requires mContext to be an Activity.
	 */
	private void imageBrower(int position, List<TTImageInfo> urls ,int shareCount) {
		Intent intent = new Intent(mContext, FansPieImagePagerActivity.class);
		intent.putExtra("image_urls", (Serializable) urls);
		intent.putExtra("image_index", position);
		intent.putExtra("share_count",shareCount );
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.zoom_in_new , 0);
	}
	
	/**
	 * 喜欢按钮动画
	 * 
	 * @param plus_img
	 */
	private void buttonAnimation(final ImageView plus_img) {
		// Makes the overlay visible, moves it 150 px upward while fading it from opaque to
		// transparent over 1500 ms, then sets it to GONE when the animation ends so it does not
		// stay over the row.
		plus_img.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -150);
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
	 * Opens the detail page with the article's getId under the "article_id" key. This is shared by
	 * the row tap, the comment button and the featured comment.
	 */
	private void startTTDetail(int articleId) {
		Bundle bundle = new Bundle();
		bundle.putInt("article_id", articleId);
		Intent intent = new Intent(mContext,FansPieTTDetailActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
}
