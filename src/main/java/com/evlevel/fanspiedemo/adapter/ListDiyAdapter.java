/*
 * Turns a list of article records into the rows of a feed list, with four row layouts picked from
 * each record's type: topic cards, user posts with likes, keywords and inline comments,
 * collections, and interactive-comic cards. The records live in mInfo. idList and listDownloadFlag
 * grow alongside it in addItemLast and addItemFirst, and idList is used to drop duplicate ids.
 * getView inflates a layout and caches its child views in a holder the first time a row of that
 * type is created, then rebinds every field on each call, because recycled rows still carry the
 * previous record's state. Taps call helpers such as startAddLikeTask, prosecuteUserOrArticle and
 * createCommentView. Some of these start background tasks whose listeners change mInfo and then
 * call notifyDataSetChanged to redraw. Comment and reply input is passed to the static instance of
 * the home or my-creation activity, chosen by mCategory.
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
import android.text.SpannableStringBuilder;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieCollectionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieInteractionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieKeywordActivity;
import com.evlevel.fanspiedemo.app.FansPieLikeDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieMyCreationActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.FansPieTopicVoteActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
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

public class ListDiyAdapter extends BaseAdapter {
	
	
	/**
	 * Type codes that getItemViewType returns and getView branches on. They are not contiguous, so
	 * getViewTypeCount has to cover the whole range 0..10. INVALID_TYPE (-1) is the platform's
	 * ignore-view-type value, so the list never hands topic rows back to getView as recycled
	 * views.
	 */
	private static final class ItemType {
		/**
		 * Topic-card rows use this value, so the list rebuilds their view each time getView is
		 * called.
		 */
		protected static final int INVALID_TYPE = -1;
		protected static final int TYPE_DIY = 4;
		protected static final int TYPE_COLLECTION = 6;
		protected static final int TYPE_CREATE_CARTOON = 10;
	}

	private Context mContext;

	/**
	 * Backing list for every row, in display order; positions passed to getView, getItem and the
	 * like listener index into it.
	 */
	private LinkedList<ArticleListInfo> mInfo;
	/**
	 * Ids of every record added through addItemLast or addItemFirst, used only to skip duplicates
	 * in addItemLast. clearItems and removeSpecialData leave it unchanged.
	 */
	private ArrayList<Integer> idList;
	private int mCategory;
	/**
	 * Number of liker avatars that fit beside the like-count box. getView recomputes both values
	 * from the screen width on every post-row bind.
	 */
	private int imgCount, imgCount_twoWrod;
	private String userPath;
	private MyApplication myApplication;
	/**
	 * Re-read in getView and in the like handler so that a login or logout made elsewhere shows up
	 * on the next bind.
	 */
	private SharedPreferences localLoginSP = null;
	private SharedPreferences localUserSP = null;
	private String topic_title;
	private Drawable mDefaultDrawable;
	/**
	 * One false entry per record added, kept in step with idList rather than with mInfo.
	 */
	private ArrayList<Boolean> listDownloadFlag;
	private HashMap<Integer, ArrayList<Integer>> avatars;
	/**
	 * Screen width in pixels. It drives thumbnail, topic-image and avatar-strip sizing in getView.
	 */
	private final int screenWidth;
	private float density;
	/**
	 * Current user's uid, or 0 when the preference is missing. getView refreshes it on each call
	 * before it is compared with author ids to decide own-post behaviour.
	 */
	private int userId;
	private int commentPadding;
	private int topicMargin;
	private boolean isHdScreen;
	private float recImgScaleWidth, recImgScaleHeight;

	/**
	 * A single dialog shared by all rows. Each follow tap sets a new response listener on it, so
	 * only the latest row's callback is attached.
	 */
	private FollowReasonDialog mFollowReasonDialog;
	/**
	 * Shared handler for add-like results. OnChangeToIsLike changes only the model in mInfo, and
	 * the wrapper in startAddLikeTask calls notifyDataSetChanged afterwards.
	 */
	private GetAddLikeTask.OnResponseListener mAddLikeResponseListener = new GetAddLikeTask.OnResponseListener(){

		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> categoryInfo) {
		}

		@Override
		public void OnError(String errorMsg) {
			
		}

		@Override
		public void OnChangeToIsLike(boolean isLiked, int itemPosition) {
			// itemPosition is the row's current index in mInfo. The like count only
			// goes up when the result is liked.
			if(isLiked){
				// Example: an article with like_count 7 becomes liked with like_count 8, and
				// getView then shows 8 in the count box.
				mInfo.get(itemPosition).setIsLiked(isLiked);
				mInfo.get(itemPosition).setLike_count(mInfo.get(itemPosition).getLike_count()+1);
				// Each event name is sent to both analytics libraries so their counts stay
				// comparable.
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");

			} else {
				mInfo.get(itemPosition).setIsLiked(isLiked);
			}
		}
		
	};
	/**
	 * All callbacks here are empty, so a remove-like request sent through startRemoveLikeTask
	 * leaves mInfo and the row unchanged.
	 */
	private GetRemoveLikeTask.OnResponseListener mRemoveLikeResponseListener = new GetRemoveLikeTask.OnResponseListener(){

		@Override
		public void OnResponse(
				ArrayList<CategoryDataInfo> categoryInfo) {
			
		}

		@Override
		public void OnError(String errorMsg) {
			
		}

		@Override
		public void OnChangeToIsLike(boolean isLiked) {
			
		}
		
	};
	
	/**
	 * category decides which post-row controls appear (follow button, date or label, topic link)
	 * and which activity handles comment, reply and share requests.
	 */
	public ListDiyAdapter(Context context, int category){
		this.mContext = context;
		this.mCategory = category;
		this.mInfo = new LinkedList<ArticleListInfo>();
		this.idList = new ArrayList<Integer>();
		this.listDownloadFlag = new ArrayList<Boolean>();
		// Login and visitor state is read from the application object each time a tap handler
		// runs.
		myApplication = (MyApplication) mContext.getApplicationContext();
		screenWidth = Base.getScreenWidthPx(mContext);
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		// True when the screen width reported by Base is larger than Base's threshold width.
		isHdScreen = Base.getScreenWidth(mContext) > Base.getScreenOverWidth() ? true:false;
		mFollowReasonDialog = new FollowReasonDialog(mContext);
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// A missing uid falls back to "0", so a logged-out user compares as user 0. A stored value
		// that is not numeric makes parseInt throw.
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		userPath = localUserSP.getString("avatar_path", null);
		// Vertical padding of each inline comment line, in pixels (2dp; 6px at density 3).
		commentPadding = Helper.dip2px(mContext, 2f);
		// Right margin used between the first two of the three topic thumbnails (5dp).
		topicMargin = Helper.dip2px(mContext, 5f);
		density = Base.getDisplayMetricsDensity(mContext);
	}
	/**
	 * Only shows a toast when the connection check fails. It returns nothing, so callers cannot
	 * branch on the result.
	 */
	private void checkNetwork(){
		if (!Helper.checkConnection(mContext)) {
			Toast.makeText(mContext, R.string.noNetwork,Toast.LENGTH_SHORT).show();
		}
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
		// Uses article_id, while the lookup, de-duplication and removal helpers all match on
		// getId().
		return mInfo.get(position).getArticle_id();
	}

	/**
	 * Linear scan that returns the first record whose getId() matches, or null when none does.
	 * startAddLikeTask relies on it to find a row's current index.
	 */
	public ArticleListInfo getItemByArticleId(int article_id) {
		for (ArticleListInfo currentArticle : mInfo) {
			if (currentArticle.getId() == article_id) {
				return currentArticle;
			}
		}
		return null;
	}

	/**
	 * Appends only records whose id has not been seen yet. Because each id goes into idList as
	 * soon as it is kept, a duplicate inside the same batch is dropped too. Example: existing ids
	 * {1,2} plus a batch [2,3,3] appends only one record with id 3.
	 */
	public void addItemLast(List<ArticleListInfo> datas) {
		for (ArticleListInfo currentInfo : datas) {
			if (!idList.contains(currentInfo.getId())) {
				mInfo.addLast(currentInfo);
				idList.add(currentInfo.getId());
				listDownloadFlag.add(false);
			}
		}
	}

	/**
	 * Replaces the whole list with datas as given, with no duplicate check. It then rebuilds
	 * idList and listDownloadFlag so that later addItemLast calls de-duplicate against this new
	 * page. It does not call notifyDataSetChanged itself.
	 */
	public void addItemFirst(List<ArticleListInfo> datas) {
		mInfo.clear();
		mInfo.addAll(datas);
		idList.clear();
		listDownloadFlag.clear();
		for (int i = 0; i < datas.size(); i++) {
			idList.add(datas.get(i).getId());
			listDownloadFlag.add(false);
		}
	}

	/**
	 * Sets the follow state on every post by that author, so all of their rows switch button style
	 * on the redraw that follows.
	 */
	public void updateItem(int author_id, int friendship) {
		for (ArticleListInfo article : mInfo) {
			if (article.getAuthor_id() == author_id) {
				article.setFriendship(friendship);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Must exceed the largest value getItemViewType returns (10). The platform sizes its recycle
	 * bins from this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 11;
	}

	/**
	 * Maps a record's type to a view type. Any type other than the four known codes becomes 0.
	 */
	@Override
	public int getItemViewType(int position) {
		ArticleListInfo articleInfo = mInfo.get(position);
		if (articleInfo.getType() == ItemType.TYPE_DIY) {
			return ItemType.TYPE_DIY;
		} else if (articleInfo.getType() == ItemType.INVALID_TYPE) {
			return ItemType.INVALID_TYPE;
		} else if (articleInfo.getType() == ItemType.TYPE_COLLECTION) {
			return ItemType.TYPE_COLLECTION;
		} else if (articleInfo.getType() == ItemType.TYPE_CREATE_CARTOON) {
			return ItemType.TYPE_CREATE_CARTOON;
		} else {
			return 0;
		}
	}

	/**
	 * Empties only mInfo. idList and listDownloadFlag keep their entries, so ids added earlier
	 * still count as present for addItemLast.
	 */
	public void clearItems() {
		this.mInfo.clear();
	}

	/**
	 * Removes the first record with a matching id. The break is required because removing from a
	 * LinkedList while a for-each loop keeps iterating throws ConcurrentModificationException.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticleListInfo articleListInfo = mInfo.get(position);
		int type = getItemViewType(position);
		// The uid is re-read on every bind so that own-post checks, the follow button and menu
		// choices use the current login.
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));

		// A new view is inflated only when there is no recycled one. Its child views are looked up
		// once and stored in a holder set as the tag, which the bind code below reads back by
		// type.
		if (convertView == null) {
			if (type == ItemType.INVALID_TYPE) {
				// Inflated with a null parent, so the layout's root layout params are not applied
				// from XML.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_topic_in_diy_item, null);
				final TopicHolder topicHolder = new TopicHolder();
				topicHolder.home_topic_item_layout = (LinearLayout)convertView.findViewById(R.id.home_topic_item_layout);
				topicHolder.home_topic_item_head_img = (ImageView)convertView.findViewById(R.id.home_topic_item_head_img);
				topicHolder.home_topic_item_rec_flag = (ImageView)convertView.findViewById(R.id.home_topic_item_rec_flag);
				topicHolder.home_topic_top3 = (LinearLayout)convertView.findViewById(R.id.home_topic_top3);
				topicHolder.home_topic_top_img1 = (ImageView)convertView.findViewById(R.id.home_topic_top_img1);
				topicHolder.home_topic_top_img2 = (ImageView)convertView.findViewById(R.id.home_topic_top_img2);
				topicHolder.home_topic_top_img3 = (ImageView)convertView.findViewById(R.id.home_topic_top_img3);
				topicHolder.home_topic_description = (TextView)convertView.findViewById(R.id.home_topic_description);
				topicHolder.home_topic_join_count = (TextView)convertView.findViewById(R.id.home_topic_join_count);
				topicHolder.home_topic_btn_vote = (LinearLayout)convertView.findViewById(R.id.home_topic_btn_vote);
				topicHolder.home_topic_btn_join = (LinearLayout)convertView.findViewById(R.id.home_topic_btn_join);

				convertView.setTag(topicHolder);
			} else if (type == ItemType.TYPE_DIY) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_diy_item, null);
				DiyHolder diyHolder = new DiyHolder();
				diyHolder.home_diy_item_rec_flag = (ImageView)convertView.findViewById(R.id.home_diy_item_rec_flag);
				diyHolder.home_diy_list_thumb_image = (ImageView)convertView.findViewById(R.id.home_diy_list_thumb_image);
				diyHolder.author_rank_linear = (LinearLayout)convertView.findViewById(R.id.author_rank_linear);
				diyHolder.author_ico_linear = (LinearLayout)convertView.findViewById(R.id.author_ico_linear);
				diyHolder.home_diy_list_title = (LinearLayout)convertView.findViewById(R.id.home_diy_list_title);
				diyHolder.home_diy_list_hot_topic = (LinearLayout)convertView.findViewById(R.id.home_diy_list_hot_topic);
				diyHolder.home_diy_list_title_content = (TextView)convertView.findViewById(R.id.home_diy_list_title_content);
				diyHolder.home_diy_list_linear = (FrameLayout)convertView.findViewById(R.id.home_diy_list_linear);
				diyHolder.home_diy_list_author = (TextView)convertView.findViewById(R.id.home_diy_list_author);
				diyHolder.home_diy_list_date = (TextView)convertView.findViewById(R.id.home_diy_list_date);
				diyHolder.portrait_layout = (FrameLayout)convertView.findViewById(R.id.portrait_layout);
				diyHolder.home_diy_list_portrait = (ImageView)convertView.findViewById(R.id.home_diy_list_portrait);
				diyHolder.home_diy_list_topic_layout=(RelativeLayout)convertView.findViewById(R.id.home_diy_list_topic_layout);
				diyHolder.home_diy_list_from_topic = (TextView)convertView.findViewById(R.id.home_diy_list_from_topic);
				diyHolder.home_diy_keyword_layout = (AutomaticWrapLayout)convertView.findViewById(R.id.home_diy_tietie_keyword_layout);

				diyHolder.home_diy_info_btn_follow = (LinearLayout)convertView.findViewById(R.id.home_diy_info_btn_follow);
				diyHolder.home_diy_info_btn_follow_img = (ImageView)convertView.findViewById(R.id.home_diy_info_btn_follow_img);
				diyHolder.home_diy_info_btn_follow_font = (TextView)convertView.findViewById(R.id.home_diy_info_btn_follow_font);

				diyHolder.home_diy_btn_like = (LinearLayout)convertView.findViewById(R.id.home_diy_btn_like);
				diyHolder.home_diy_img_like = (ImageView)convertView.findViewById(R.id.home_diy_img_like);
				diyHolder.home_diy_font_like = (TextView)convertView.findViewById(R.id.home_diy_font_like);
				diyHolder.home_diy_btn_comment = (LinearLayout)convertView.findViewById(R.id.home_diy_btn_comment);
				diyHolder.home_diy_btn_share = (LinearLayout)convertView.findViewById(R.id.home_diy_btn_share);
				diyHolder.home_diy_btn_more = (LinearLayout)convertView.findViewById(R.id.home_diy_btn_more);

				diyHolder.home_diy_avatar_img_list = (LinearLayout)convertView.findViewById(R.id.home_diy_avatar_img_list);
				diyHolder.home_diy_like_layout = (FrameLayout)convertView.findViewById(R.id.home_diy_like_layout);
				diyHolder.home_diy_like_avatar = (ImageView)convertView.findViewById(R.id.home_diy_like_avatar);
				diyHolder.home_diy_comment_list = (LinearLayout)convertView.findViewById(R.id.home_diy_comment_list);
				diyHolder.home_diy_user_comment_list = (LinearLayout) convertView.findViewById(R.id.home_diy_user_comment_list);
				diyHolder.home_diy_comment_layout = (LinearLayout)convertView
						.findViewById(R.id.home_diy_comment_layout);
				diyHolder.home_diy_user_name = (TextView)convertView.findViewById(R.id.home_diy_user_name);
				diyHolder.home_diy_user_comment = (TextView)convertView.findViewById(R.id.home_diy_user_comment);
				diyHolder.home_diy_all_comment = (LinearLayout)convertView.findViewById(R.id.home_diy_all_comment);
				diyHolder.home_diy_comment_count = (TextView)convertView.findViewById(R.id.home_diy_comment_count);

				// The map is replaced each time a post row is inflated and holds a single key, the
				// current position.
				avatars = new HashMap<Integer, ArrayList<Integer>>();
				avatars.put(position, null);
				// This visibility is set again on every bind below.
				if (articleListInfo.getThumb_path().length() == 0) {
					diyHolder.home_diy_list_thumb_image.setVisibility(View.GONE);
				} else {
					diyHolder.home_diy_list_thumb_image.setVisibility(View.VISIBLE);
				}

				convertView.setTag(diyHolder);
			}else if (type == ItemType.TYPE_COLLECTION) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_diy_collection_item, null);
				final CollectionHolder collectionHolder = new CollectionHolder();
				collectionHolder.collection_item_layout = (LinearLayout)convertView.findViewById(R.id.collection_item_layout);
				collectionHolder.collection_item_feature = (ImageView)convertView.findViewById(R.id.collection_item_feature);
				collectionHolder.collection_item_title = (TextView)convertView.findViewById(R.id.collection_item_title);
				collectionHolder.collection_item_excerpt = (TextView)convertView.findViewById(R.id.collection_item_excerpt);
				collectionHolder.collection_feature_layout = (FrameLayout)convertView.findViewById(R.id.collection_feature_layout);
				collectionHolder.space_left_label = (TextView)convertView.findViewById(R.id.space_left_label);
				collectionHolder.space_right_label = (TextView)convertView.findViewById(R.id.space_right_label);
				collectionHolder.collection_item_content_layout = (LinearLayout)convertView.findViewById(R.id.collection_item_content_layout);
				collectionHolder.serial_sub_update_flag = (ImageView)convertView.findViewById(R.id.serial_sub_update_flag);
				collectionHolder.collection_item_rec_flag = (ImageView)convertView.findViewById(R.id.collection_item_rec_flag);
				
				convertView.setTag(collectionHolder);
			}
			else if (type == ItemType.TYPE_CREATE_CARTOON) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_diy_collection_item, null);
				final CreateCartoonHolder collectionHolder = new CreateCartoonHolder();
				collectionHolder.collection_item_layout = (LinearLayout)convertView.findViewById(R.id.collection_item_layout);
				collectionHolder.collection_item_feature = (ImageView)convertView.findViewById(R.id.collection_item_feature);
				collectionHolder.collection_item_title = (TextView)convertView.findViewById(R.id.collection_item_title);
				collectionHolder.interaction_mark_txt = (TextView)convertView.findViewById(R.id.interaction_mark_txt);
				collectionHolder.collection_item_excerpt = (TextView)convertView.findViewById(R.id.collection_item_excerpt);
				collectionHolder.collection_feature_layout = (FrameLayout)convertView.findViewById(R.id.collection_feature_layout);
				collectionHolder.space_left_label = (TextView)convertView.findViewById(R.id.space_left_label);
				collectionHolder.space_right_label = (TextView)convertView.findViewById(R.id.space_right_label);
				collectionHolder.collection_item_content_layout = (LinearLayout)convertView.findViewById(R.id.collection_item_content_layout);
				collectionHolder.serial_sub_update_flag = (ImageView)convertView.findViewById(R.id.serial_sub_update_flag);
				collectionHolder.collection_item_rec_flag = (ImageView)convertView.findViewById(R.id.collection_item_rec_flag);
				convertView.setTag(collectionHolder);
			}
		}

		
		// Topic card: pinned flag, a header image scaled to the screen width, an optional strip of
		// three thumbnails, description, join count, and vote and join buttons.
		if (type == ItemType.INVALID_TYPE) {
			TopicHolder mTopicHolder = (TopicHolder) convertView.getTag();
			if (articleListInfo.getIsTop()) {
				mTopicHolder.home_topic_item_rec_flag.setVisibility(View.VISIBLE);
			} else {
				mTopicHolder.home_topic_item_rec_flag.setVisibility(View.GONE);
			}
			// The header image fills the screen width minus 10dp on each side, and its height
			// keeps the image's aspect ratio.
			if (articleListInfo.getThumb_path().length() != 0) {
				int margin = Helper.dip2px(mContext, 10.0f);
				
				// Example: a 1080px screen at density 3 gives 1080 - 60 = 1020px of width. A
				// 600x400 image gives a scale of 1.7, so the header is 1020x680.
				float scale = (float)(screenWidth -margin * 2 ) * 1f / articleListInfo.getFeatured_image_w_info().getWidth();
				int width = Math.round(articleListInfo.getFeatured_image_w_info().getWidth() * scale);
				int height = Math.round(articleListInfo.getFeatured_image_w_info().getHeight() * scale);
				
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width,height) ;
				mTopicHolder.home_topic_item_head_img.setLayoutParams(param);
				
				mTopicHolder.home_topic_item_head_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				// The view's tag and the image listener both receive the same URL string.
				mTopicHolder.home_topic_item_head_img.setTag(articleListInfo.getThumb_path());
				ImageCacheManager.loadImage(articleListInfo.getThumb_path(),
						ImageCacheManager.getImageListener(mTopicHolder.home_topic_item_head_img,
								mDefaultDrawable, mDefaultDrawable, articleListInfo.getThumb_path()));
			}
			// The strip is shown only when all three thumbnail paths are non-empty. Otherwise it
			// is hidden, which also hides a strip left over from the previous bind.
			if (articleListInfo.getThumb1().length() != 0 && articleListInfo.getThumb2().length() != 0
					&& articleListInfo.getThumb3().length() != 0) {
				mTopicHolder.home_topic_top3.setVisibility(View.VISIBLE);
				
				// Example: a 1080px screen gives (1080 - 40) / 3 = 346px squares, with 40
				// subtracted as raw pixels.
				int width = (screenWidth - 40)/3;
				
				// param carries the right margin and weight 1 and is shared by the first two
				// images. param1 has neither, so the third image ends flush.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width,width);
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(width,width);
				
				param.setMargins(0, 0, topicMargin, 0);
				param.weight = 1;
				mTopicHolder.home_topic_top_img1.setLayoutParams(param);
				mTopicHolder.home_topic_top_img2.setLayoutParams(param);
				mTopicHolder.home_topic_top_img3.setLayoutParams(param1);
				mTopicHolder.home_topic_top_img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mTopicHolder.home_topic_top_img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mTopicHolder.home_topic_top_img3.setScaleType(ImageView.ScaleType.CENTER_CROP);

				mTopicHolder.home_topic_top_img1.setTag(articleListInfo.getThumb1());
				ImageCacheManager.loadImage(articleListInfo.getThumb1(),
						ImageCacheManager.getImageListener(mTopicHolder.home_topic_top_img1, mDefaultDrawable,
								mDefaultDrawable, articleListInfo.getThumb1()));
				mTopicHolder.home_topic_top_img2.setTag(articleListInfo.getThumb2());
				ImageCacheManager.loadImage(articleListInfo.getThumb2(),
				ImageCacheManager.getImageListener(mTopicHolder.home_topic_top_img2, mDefaultDrawable,
						mDefaultDrawable, articleListInfo.getThumb2()));
				mTopicHolder.home_topic_top_img3.setTag(articleListInfo.getThumb3());
				ImageCacheManager.loadImage(articleListInfo.getThumb3(),
				ImageCacheManager.getImageListener(mTopicHolder.home_topic_top_img3, mDefaultDrawable,
						mDefaultDrawable, articleListInfo.getThumb3()));
			} else {
				mTopicHolder.home_topic_top3.setVisibility(View.GONE);
			}
			
			// A description that is only whitespace counts as empty and hides the text. Otherwise
			// the text is shown with two leading tab characters.
			if(articleListInfo.getDescription().trim().length() > 0){
				mTopicHolder.home_topic_description.setVisibility(View.VISIBLE);
				mTopicHolder.home_topic_description.setText("\t\t" + articleListInfo.getDescription());
			}else{
				mTopicHolder.home_topic_description.setVisibility(View.GONE);
			}
		
			// A count of 0 hides the line.
			if(articleListInfo.getJoined_count() == 0){
				mTopicHolder.home_topic_join_count.setVisibility(View.GONE);
			}else{
				mTopicHolder.home_topic_join_count.setVisibility(View.VISIBLE);
				// The text is a two-character prefix, the count digits, then a three-character
				// suffix. Three spans colour prefix and suffix one way and the digits another.
				SpannableStringBuilder builder = new SpannableStringBuilder("已有"+articleListInfo.getJoined_count()+"人参与");
				ForegroundColorSpan y7dSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.y7dColor));
				ForegroundColorSpan startSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont));
				ForegroundColorSpan endSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont));
				builder.setSpan(startSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// Example: count 25 gives a string of length 7. The spans cover [0,2) for the
				// prefix, [2,4) for the digits and [4,7) for the suffix, with the digit span's
				// length taken from String.valueOf(count).
				builder.setSpan(y7dSpan, 2, 2+String.valueOf(articleListInfo.getJoined_count()).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(endSpan, 2+String.valueOf(articleListInfo.getJoined_count()).length(), ("已有"+articleListInfo.getJoined_count()+"人参与").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				mTopicHolder.home_topic_join_count.setText(builder);
			}
			
			// A vote button only when be_vote is 1. It opens the vote screen with the topic id,
			// large image path and title.
			if(articleListInfo.getBe_vote() == 1){
				mTopicHolder.home_topic_btn_vote.setVisibility(View.VISIBLE);
				mTopicHolder.home_topic_btn_vote.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("topic_id", articleListInfo.getId());
						bundle.putString("topic_image_big", articleListInfo.getThumb_path_big());
						bundle.putString("topic_title", articleListInfo.getTitle());
						
						Intent it = new Intent(mContext,FansPieTopicVoteActivity.class);
						it.putExtras(bundle);
						mContext.startActivity(it);
					}
				});
			} else{
				mTopicHolder.home_topic_btn_vote.setVisibility(View.GONE);
			}
			
			
			// Tapping the card and tapping the join button both open the topic screen with this
			// topic's id.
			mTopicHolder.home_topic_item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("topic_id", articleListInfo.getId());
					Intent intent = new Intent(mContext, FansPieNewTopicActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			mTopicHolder.home_topic_btn_join.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("topic_id", articleListInfo.getId());
					Intent intent = new Intent(mContext, FansPieNewTopicActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});

		} else if (type == ItemType.TYPE_DIY) {
			// Post row: header controls depending on category, description, keyword chips, avatar
			// and gender, square thumbnail, liker avatars, like state, inline comments, and action
			// buttons.
			final DiyHolder mDiyHolder = (DiyHolder) convertView.getTag();
			// The follow button, date or label line and topic link are bound only for these three
			// categories. In any other category those views keep whatever the layout or the
			// previous bind left in them.
			if (mCategory == CategoryInfo.CATEGORY_AMAZING 
					|| mCategory == CategoryInfo.CATEGORY_FRIENDS 
					|| mCategory == CategoryInfo.CATEGORY_MINE_DIY) {
				// Hidden in the friends feed, on the user's own creations, and on posts written by
				// the current user. In the remaining case (the amazing feed, someone else's post)
				// the button is shown.
				if(mCategory == CategoryInfo.CATEGORY_FRIENDS || mCategory == CategoryInfo.CATEGORY_MINE_DIY || userId == articleListInfo.getAuthor_id()){
					mDiyHolder.home_diy_info_btn_follow.setVisibility(View.GONE);
				} else {
					mDiyHolder.home_diy_info_btn_follow.setVisibility(View.VISIBLE);
					initBtnFollowStyle(mDiyHolder, articleListInfo.getFriendship());
					mDiyHolder.home_diy_info_btn_follow
							.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A follow needs a connection and a logged-in non-visitor.
									// Anyone else is sent to the login screen.
									if (Helper.checkConnectionAndTips(mContext)) {
										
										if (myApplication.isLogin() && !myApplication.isVisitor()) {
												// The listener is set after showDialog on the shared
												// dialog, so this row's holder and record are the
												// ones updated when the result arrives.
												mFollowReasonDialog.showDialog(articleListInfo.getAuthor_id());
												mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener(){

													@Override
													public void OnResponse(
															Boolean isFollowSuccess) {
														
														if(isFollowSuccess){
															// 2 is a friendship value that initBtnFollowStyle
															// does not treat as 0 or 1, so the button switches
															// to the disabled followed style at once, without
															// waiting for a redraw.
															articleListInfo.setFriendship(2);
															initBtnFollowStyle(mDiyHolder, articleListInfo.getFriendship());
														}else{
															Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
														}

													}

													@Override
													public void OnError(
															String errorMsg) {
														Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
													}
												});
											} else {
												Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
												Intent intent = new Intent(mContext,FansPieLoginActivity.class);
												mContext.startActivity(intent);
										}
									}
								}
					});
				}

				// Picks what the date line shows. The friends feed shows the formatted datetime. A
				// pinned post shows a highlighted label with the flag. The user's own post shows
				// the datetime. Any other post shows a different highlighted label with the flag.
				if (mCategory == CategoryInfo.CATEGORY_FRIENDS) {
					
					mDiyHolder.home_diy_item_rec_flag.setVisibility(View.GONE);
					mDiyHolder.home_diy_list_date.setText(Helper.handleDateTime(articleListInfo.getDatetime()));
					mDiyHolder.home_diy_list_date.setTextColor(mContext.getResources().getColor(R.color.nineFont));
					
				} else if (articleListInfo.getIsTop()) {
					
					mDiyHolder.home_diy_item_rec_flag.setVisibility(View.VISIBLE);
					mDiyHolder.home_diy_list_date.setText("置顶");
					mDiyHolder.home_diy_list_date.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
					
				} else {
					if(articleListInfo.getAuthor_id() == userId){
						mDiyHolder.home_diy_item_rec_flag.setVisibility(View.GONE);
						mDiyHolder.home_diy_list_date.setText(Helper.handleDateTime(articleListInfo.getDatetime()));
						mDiyHolder.home_diy_list_date.setTextColor(mContext.getResources().getColor(R.color.nineFont));
					}else{
						mDiyHolder.home_diy_item_rec_flag.setVisibility(View.VISIBLE);
						mDiyHolder.home_diy_list_date.setText("推荐");
						mDiyHolder.home_diy_list_date.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
					}
				}
				
				// Comes after the choice above, so posts by this author id always get the flag and
				// this third label, whatever was chosen before.
				if(articleListInfo.getAuthor_id() == 23230){
					mDiyHolder.home_diy_item_rec_flag.setVisibility(View.VISIBLE);
					mDiyHolder.home_diy_list_date.setText("公告");
					mDiyHolder.home_diy_list_date.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
				}

				// The record's title names the topic the post belongs to. Without one the topic
				// line is hidden. The link opens that topic by theme_id, not by the post id.
				if (articleListInfo.getTitle().length() != 0) {
					mDiyHolder.home_diy_list_topic_layout.setVisibility(View.VISIBLE);
					mDiyHolder.home_diy_list_from_topic.setText(articleListInfo.getTitle());
				} else {
					mDiyHolder.home_diy_list_topic_layout.setVisibility(View.GONE);
				}
				mDiyHolder.home_diy_list_from_topic.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if (Helper.checkConnectionAndTips(mContext)) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("topic_id", articleListInfo.getTheme_id());
							Intent intent = new Intent(mContext, FansPieNewTopicActivity.class);
							intent.putExtras(mBundle);
							mContext.startActivity(intent);
						}
					}
				});
			}

			// The thumbnail is always a square as wide as the screen, e.g. 1080x1080px.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(screenWidth, screenWidth);
			mDiyHolder.home_diy_list_thumb_image.setLayoutParams(param);

			if(articleListInfo.getDescription().trim().length() > 0){
				mDiyHolder.home_diy_list_title_content.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_list_title_content.setText(articleListInfo.getDescription());
			}else{
				mDiyHolder.home_diy_list_title_content.setVisibility(View.GONE);
			}
			
			// This container is emptied on every bind and not filled here.
			mDiyHolder.home_diy_list_hot_topic.removeAllViews();
			// Keyword chips are rebuilt from scratch on each bind, after removeAllViews, so a
			// recycled row never keeps the previous post's chips.
			if(articleListInfo.getKeyWord_ids() != null && articleListInfo.getKeyWord_ids().size() > 0){
				mDiyHolder.home_diy_keyword_layout.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_keyword_layout.removeAllViews();
				for(int i=0;i<articleListInfo.getKeyWord_ids().size();i++){
					int keyword_id = articleListInfo.getKeyWord_ids().get(i);
					// Labels come from the record's id-to-text map. An id missing from the map
					// gives a null label.
					String keyword_value = articleListInfo.getKeyWordMap().get(keyword_id);
					TextView textView = new TextView(mContext);
					LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					textParams.rightMargin=Helper.dip2px(mContext, 15);
					textParams.leftMargin=Helper.dip2px(mContext, 15);
					textParams.topMargin=Helper.dip2px(mContext, 6);
					textParams.bottomMargin=Helper.dip2px(mContext, 6);
					textParams.gravity=Gravity.CENTER;
					textView.setLayoutParams(textParams);
					textView.setText(keyword_value);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
					
					LinearLayout textLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					textLayout.setLayoutParams(textLayoutParams);
					textLayout.setBackgroundResource(R.drawable.tietie_keyword_selector);
					// The keyword id is stored as the chip's view id, and the click handler reads
					// it back to build the keyword screen's extras.
					textLayout.setId(keyword_id);
					textLayout.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View view) {
							if(Helper.checkConnection(mContext)){
								Intent intent = new Intent(mContext, FansPieKeywordActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("keyword_id", textLayout.getId());
								bundle.putString("keyword_value", textView.getText().toString().trim());
								intent.putExtras(bundle);
								mContext.startActivity(intent);
				            }else{
				            	Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
				            }
						}
					});
					textLayout.addView(textView);
					mDiyHolder.home_diy_keyword_layout.addView(textLayout);
				}
			}else{
				mDiyHolder.home_diy_keyword_layout.setVisibility(View.GONE);
				mDiyHolder.home_diy_keyword_layout.removeAllViews();
			}

			// The portrait opens the author's page. startIntent sends the current user to their
			// own profile screen instead.
			mDiyHolder.portrait_layout.setTag(articleListInfo.getAuthor_id());
			mDiyHolder.portrait_layout.setOnClickListener(new OnClickListener()  {
				@Override
				public void onClick(View v) {
					if (Helper.checkConnectionAndTips(mContext)) {
						startIntent(articleListInfo.getAuthor_id());
					}
				}
			});

			if (articleListInfo.getAuthor_avatar() == null
					|| !articleListInfo.getAuthor_avatar().startsWith("http://")) {
				int dipWidth = Math.round(Base.getScreenWidthPx(mContext) / 3f);
				ImageResizer imageResizer = new ImageResizer(mContext, dipWidth);
				for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
					if (articleListInfo.getAuthor_avatar() != null
							&& articleListInfo.getAuthor_avatar().equals(String.valueOf(i))) {

						mDiyHolder.home_diy_list_portrait.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(
								mContext.getResources(), AvatarInfo.avatar_list[i], dipWidth, dipWidth));
						break;
					}
				}
			} else {
				// Remote avatars go through the image cache with the URL as both tag and listener
				// key.
				mDiyHolder.home_diy_list_portrait.setTag(articleListInfo.getAuthor_avatar());
				ImageCacheManager.loadImage(articleListInfo.getAuthor_avatar(),
				ImageCacheManager.getImageListener(mDiyHolder.home_diy_list_portrait, mDefaultDrawable,
						mDefaultDrawable, articleListInfo.getAuthor_avatar()));
			}

			mDiyHolder.home_diy_list_author.setText(articleListInfo.getAuthor());
			
			// A new gender icon is created on every bind and goes into a container that has just
			// been emptied, so only one icon is ever shown. All three branches use the same name
			// colour and differ only in the icon.
			ImageView genderView = new ImageView(mContext);
			mDiyHolder.author_ico_linear.removeAllViews();
			
			genderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			genderView.setAdjustViewBounds(true);
			
			if(articleListInfo.getAuthor_gender() == 1){
				mDiyHolder.home_diy_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				genderView.setImageResource(R.drawable.gender_male_ico);
				mDiyHolder.author_ico_linear.addView(genderView);	
			}else if(articleListInfo.getAuthor_gender() == 2){
				mDiyHolder.home_diy_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				genderView.setImageResource(R.drawable.gender_female_ico);
				mDiyHolder.author_ico_linear.addView(genderView);  				
			}else{
				mDiyHolder.home_diy_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				genderView.setImageResource(R.drawable.gender_unknow_ico);
				mDiyHolder.author_ico_linear.addView(genderView); 
			}
			

			// Visibility is set again here on every bind, so a recycled row does not keep the
			// previous post's hidden or shown state.
			if (articleListInfo.getThumb_path().length() != 0) {
				mDiyHolder.home_diy_list_thumb_image.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_list_thumb_image.setTag(articleListInfo.getThumb_path());
				ImageCacheManager.loadImage(articleListInfo.getThumb_path(),
						ImageCacheManager.getImageListener(mDiyHolder.home_diy_list_thumb_image, mDefaultDrawable,
								mDefaultDrawable, articleListInfo.getThumb_path()));
			} else {
				mDiyHolder.home_diy_list_thumb_image.setVisibility(View.GONE);
			}

			// A default Paint measures the label text. The resulting pixel widths are then passed
			// to dip2px as if they were dp values, which scales them by the screen density.
			Paint paint = new Paint();
			
			int width1 = (int)paint.measureText("赞过赞过");
			int width_two = Helper.dip2px(mContext, width1);
			
			int width2 = (int)paint.measureText("赞");
			int width = Helper.dip2px(mContext, width2);
			
			// Measured from the same text as width, so twoWordWidth equals width, and imgCount and
			// imgCount_twoWrod always come out equal.
			int twoWordWidth1 = (int)paint.measureText("赞");
			int twoWordWidth = Helper.dip2px(mContext, twoWordWidth1);
			
			int height = Helper.dip2px(mContext, 25);
			int margin = Helper.dip2px(mContext, 10);
			
			int imgWidth = Helper.dip2px(mContext, 25);
			int imgHeight = Helper.dip2px(mContext, 25);
			
			int size = articleListInfo.getLiker_ids().size();
			
			// Avatars that fit in the row: each takes 25dp plus a 10dp gap. Example at density 3
			// with a 1080px screen and a label width of 36px: (1080 - 36 - 30) / (75 + 30) = 9.
			imgCount = (screenWidth - width - margin) / (imgWidth + margin);
			
			imgCount_twoWrod = (screenWidth - twoWordWidth - margin) / (imgWidth + margin);
			
			
			// No more than 10 avatars are ever shown, however wide the screen.
			imgCount = imgCount>10?10:imgCount;
			
			imgCount_twoWrod = imgCount_twoWrod>10?10:imgCount_twoWrod;
			
			// After this cap, size can never exceed imgCount_twoWrod. The last branch below is
			// therefore reached only when size equals the cap, and it shows exactly imgCount
			// avatars.
			size = size>imgCount_twoWrod?imgCount_twoWrod:size;
			
					
			// Size of the like-count box appended after the avatars: the converted width of the
			// measured four-character text, by 25dp.
			LayoutParams layoutParams = new LayoutParams(width_two, height);
			// No likers hides the strip and empties it. Otherwise the strip is rebuilt with up to
			// imgCount avatars followed by a box that shows the like count and opens the
			// like-detail screen.
			if (size == 0) {
				mDiyHolder.home_diy_avatar_img_list.removeAllViews();
				mDiyHolder.home_diy_avatar_img_list.setVisibility(View.GONE);
			} else if(size<imgCount_twoWrod){
				mDiyHolder.home_diy_avatar_img_list.setVisibility(View.VISIBLE);

				mDiyHolder.home_diy_avatar_img_list.removeAllViews();

				for (int i = 0; i < size; i++) {
					
						int userid = articleListInfo.getLiker_ids().get(i);
						String avatar_path = articleListInfo.getLiker().get(userid);
						
						// Entries with a non-positive user id or an empty avatar path add no
						// avatar but still count toward the loop limit. A liker id missing from
						// the getLiker map gives a null path, and calling length() on it throws.
						if(userid>0&&avatar_path.length()>0){
							mDiyHolder.home_diy_avatar_img_list.addView(createImageView(1, 0, userid,
									 avatar_path, imgWidth,
									imgHeight));
						}
				}
				TextView like_count = new TextView(mContext);
				like_count.setLayoutParams(layoutParams);
				like_count.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);
				like_count.setGravity(Gravity.CENTER);
				like_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				like_count.setText(articleListInfo.getLike_count()+"");
				like_count.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
				
				mDiyHolder.home_diy_avatar_img_list.addView(like_count);
				like_count.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						 Intent it = new Intent(mContext, FansPieLikeDetailActivity.class);
			             Bundle bd = new Bundle();
			             bd.putInt("Article_id", articleListInfo.getId());
			             it.putExtras(bd);
			             mContext.startActivity(it);
					}
				});
				
			} else if (size >= imgCount) {
				mDiyHolder.home_diy_avatar_img_list.setVisibility(View.VISIBLE);

				mDiyHolder.home_diy_avatar_img_list.removeAllViews();
				for (int i = 0; i < imgCount; i++) {
					int userid = articleListInfo.getLiker_ids().get(i);
					String avatar_path = articleListInfo.getLiker().get(userid);
					if(userid>0&&avatar_path.length()>0){
						mDiyHolder.home_diy_avatar_img_list.addView(createImageView(1, 0, userid, avatar_path, imgWidth,
								imgHeight));
					}
				}
				TextView like_count = new TextView(mContext);
				like_count.setLayoutParams(layoutParams);
				like_count.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);
				like_count.setGravity(Gravity.CENTER);
				like_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				like_count.setText(articleListInfo.getLike_count()+"");
				like_count.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
				mDiyHolder.home_diy_avatar_img_list.addView(like_count);
				like_count.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						 Intent it = new Intent(mContext, FansPieLikeDetailActivity.class);
			             Bundle bd = new Bundle();
			             bd.putInt("Article_id", articleListInfo.getId());
			             it.putExtras(bd);
			             mContext.startActivity(it);
					}
				});
			}

			// The like button's look always follows the record's isLiked flag, so a recycled row
			// cannot show the previous post's state.
			changeLikeIcon(mDiyHolder, articleListInfo.getIsLiked());

			// With no comments, the list, the "view all" link and the whole comment block are
			// hidden.
			if (articleListInfo.getComment_count() == 0) {
				mDiyHolder.home_diy_comment_list.setVisibility(View.GONE);
				mDiyHolder.home_diy_all_comment.setVisibility(View.GONE);
				mDiyHolder.home_diy_comment_layout.setVisibility(View.GONE);
			} else {
				mDiyHolder.home_diy_comment_list.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_comment_layout.setVisibility(View.VISIBLE);
				// Comment lines are rebuilt for each bind from getListComments. Only the comments
				// present in the record are drawn, which can be fewer than comment_count.
				mDiyHolder.home_diy_user_comment_list.removeAllViews();				
				for(int i = 0; i < articleListInfo.getListComments().size(); i++){
					CommentsInfo commentsInfo = articleListInfo.getListComments().get(i);
					// The row position is passed along so that a tap on a comment can find this
					// record in mInfo later.
					mDiyHolder.home_diy_user_comment_list.addView(createCommentView(articleListInfo.getId(),commentsInfo,position));
				}
				// The link to all comments appears only when the count is above 5. Example: 12
				// comments puts 12 into the link's format string.
				if(articleListInfo.getComment_count() <= 5){
					mDiyHolder.home_diy_all_comment.setVisibility(View.GONE);
				}else{
					mDiyHolder.home_diy_all_comment.setVisibility(View.VISIBLE);
					mDiyHolder.home_diy_comment_count.setText(String.format("点击查看全部%s条评论", String.valueOf(articleListInfo.getComment_count())));
				}
			}
			
			
			
			// Opens the post viewer on a one-item list holding this article's id with category 16,
			// starting at index 0.
			mDiyHolder.home_diy_all_comment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Helper.checkConnectionAndTips(mContext)) {

						ArrayList<Integer> mListArticleId = new ArrayList<Integer>();
						ArrayList<Integer> mListCategories = new ArrayList<Integer>();
						mListArticleId.add(articleListInfo.getId());
						mListCategories.add(16);

						Intent it = new Intent(mContext, FansPieShowTieTieActivity.class);
						
						Bundle bundle = new Bundle();
						bundle.putInt("index", 0);
						bundle.putIntegerArrayList("article_ids", mListArticleId);
						bundle.putIntegerArrayList("categories", mListCategories);

						it.putExtras(bundle);
						mContext.startActivity(it);
					}
				}
			});
			// A like needs a connection and a logged-in non-visitor, and does nothing if the post
			// is already liked. Otherwise the user is sent to login with the flag that brings them
			// back.
			mDiyHolder.home_diy_btn_like.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Helper.checkConnectionAndTips(mContext)) {
						if (myApplication.isLogin() && !myApplication.isVisitor()) {
							if (!articleListInfo.getIsLiked()) {
								
								// Sends the like request. When the task reports back, the wrapper
								// in startAddLikeTask updates the record and redraws the row.
								startAddLikeTask(articleListInfo.getId(),position);
								
								// This block runs only if the record already reads as liked when
								// startAddLikeTask returns. Otherwise the redraw from the task's
								// callback shows the new state.
								if (articleListInfo.getIsLiked()) {
									changeLikeIcon(mDiyHolder, true);
									localLoginSP = mContext.getSharedPreferences("login_info",
											Context.MODE_PRIVATE);
									localUserSP = mContext.getSharedPreferences("user_info",
											Context.MODE_PRIVATE);
									userId = Integer.parseInt(localLoginSP.getString("uid",
											"0"));
									// A stored avatar starting with "http:" is used as is.
									// Anything else is treated as relative and prefixed, e.g.
									// "a.png" becomes root URL + "/app/a.png". A missing
									// avatar_path (null) makes startsWith throw.
									if(localUserSP.getString("avatar_path",
											null).startsWith("http:")){
										userPath = localUserSP.getString("avatar_path",
												null);
			          				}else{

			          					userPath = Base.getRootUrl()+"/app/"+ localUserSP.getString("avatar_path",
												null);
			          				}
									// The current user is put first in the liker ids and added to
									// the map, so the next full bind draws their avatar at the
									// front.
									articleListInfo.getLiker_ids().add(0, userId);
									articleListInfo.getLiker().put(userId, userPath);
									if(userId>0&&userPath.length()>0){
										mDiyHolder.home_diy_avatar_img_list.addView(createImageView(
												1, 0, userId, userPath, imgWidth, imgHeight));
									}
									// The new avatar was appended as the last child, so childCount
									// - 2 is the view that was last before this add. That view is
									// hidden when the liker ids outnumber the strip's children by
									// at least one. notifyDataSetChanged then rebuilds the strip
									// from the model.
									if (mDiyHolder.home_diy_avatar_img_list.getChildCount() > 0) {
										if (articleListInfo.getLiker_ids().size() - 1 >= mDiyHolder.home_diy_avatar_img_list
												.getChildCount()) {
											int index = mDiyHolder.home_diy_avatar_img_list
													.getChildCount() - 2;
											mDiyHolder.home_diy_avatar_img_list.getChildAt(index)
													.setVisibility(View.GONE);
										}
									}
									
									notifyDataSetChanged();
								}
							}
						} else {
							Toast.makeText(mContext, R.string.tips_login_to_laud, Toast.LENGTH_SHORT).show();
							
							Bundle bundle = new Bundle();
							bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
							Intent intent = new Intent(mContext, FansPieLoginActivity.class);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				}
			});
			
			// The comment input belongs to the hosting activity. It is reached through that
			// activity's static instance, and nothing happens when the instance is null or the
			// category is not one of the three handled here.
			mDiyHolder.home_diy_btn_comment.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_btn_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Helper.checkConnectionAndTips(mContext)) {
						if (myApplication.isLogin() && !myApplication.isVisitor()) {
							if (Helper.checkConnectionAndTips(mContext)) {
								if (mCategory == CategoryInfo.CATEGORY_AMAZING ||
										mCategory == CategoryInfo.CATEGORY_FRIENDS) {
									if (FansPieHomeActivity.instance != null) {
										FansPieHomeActivity.instance.setShowAddCommentLayout(
												articleListInfo.getId(), mCategory);
									}
								}else if (mCategory == CategoryInfo.CATEGORY_MINE_DIY) {
									if (FansPieMyCreationActivity.instance != null) {
										FansPieMyCreationActivity.instance.setShowAddCommentLayout(
												articleListInfo.getId(), mCategory);
									}
								}
							}
						} else {
							Toast.makeText(mContext, "登录后，再畅所欲言吧！", Toast.LENGTH_SHORT).show();
							Bundle bundle = new Bundle();
							bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
							Intent intent = new Intent(mContext,FansPieLoginActivity.class);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				}
			});

			// Sharing is handled only on the user's own creations. The drawable currently in the
			// thumbnail view is handed over, whether or not the remote image has loaded.
			mDiyHolder.home_diy_btn_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Helper.checkConnectionAndTips(mContext)) {
						if (mCategory == CategoryInfo.CATEGORY_MINE_DIY) {
							if (FansPieMyCreationActivity.instance != null) {
								FansPieMyCreationActivity.instance.deal_with_umeng_share(articleListInfo.getId(),
										articleListInfo.getDescription(), mDiyHolder.home_diy_list_thumb_image.getDrawable());
							}
						}
					}
				}
			});
			mDiyHolder.home_diy_btn_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (Helper.checkConnectionAndTips(mContext)) {
						// Button indices follow the order of the label arrays. The owner's menu is
						// download (0) and delete (1). Everyone else's is download (0), report
						// post (1) and report user (2).
						if (userId == articleListInfo.getAuthor_id()) {
							ShowMoreDialog showMoreDialog = new ShowMoreDialog(mContext,
								new String[] { "下载", "删除" });
						showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
							@Override
							public void buttonEvent(int button) {
								if (button == 1) {
									// Deletes the post for the current user, with an empty list as
									// the last argument. Only a successful response removes the
									// row locally. Errors are ignored.
									DeleteMyTieTieTask deleteMyTieTieTask = new DeleteMyTieTieTask(mContext,
											articleListInfo.getId(), userId, new LinkedList<Integer>());
									deleteMyTieTieTask.setOnResponseListener(new DeleteMyTieTieTask.OnResponseListener() {
										@Override
										public void OnResponse(boolean isSucceed) {
											if (isSucceed) {
												removeSpecialData(articleListInfo.getId());
												Toast.makeText(mContext, "删除完成", Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void OnError(String errorMsg) {

										}
									});
									deleteMyTieTieTask.taskExecute();
								}
								else if( button == 0){
									// Downloads the record's thumbnail path and shows a toast only
									// when it succeeds.
									DownloadImageInBackgroundTask downloadImageInBackgroundTask = new DownloadImageInBackgroundTask(mContext,articleListInfo.getThumb_path());
									downloadImageInBackgroundTask.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {
										@Override
										public void OnResponse(Boolean isSucceed) {
											if (isSucceed) {
												Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void OnError(String errorMsg) {
										}
									});
									downloadImageInBackgroundTask.taskExecute();
									}
								
							}
						});
						showMoreDialog.showDialog();
						} else {
							ShowMoreDialog showMoreDialog = new ShowMoreDialog(mContext,
									new String[] {"下载", "举报该作品", "举报该用户"});
							showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
								@Override
								public void buttonEvent(int button) {
									if (button == 1) {
										// Reports the post, passing the author id together with
										// the post id.
										prosecuteUserOrArticle(articleListInfo.getAuthor_id(), articleListInfo.getId());
									} else if (button == 2) {
										// Reports the user: the article id is 0, which
										// prosecuteUserOrArticle passes straight to the task.
										prosecuteUserOrArticle(articleListInfo.getAuthor_id(), 0);
									}
									else if(button == 0){
										DownloadImageInBackgroundTask downloadImageInBackgroundTask = new DownloadImageInBackgroundTask(mContext,articleListInfo.getThumb_path());
										downloadImageInBackgroundTask.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {
											@Override
											public void OnResponse(Boolean isSucceed) {
												if (isSucceed) {
													Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void OnError(String errorMsg) {
											}
										});
										downloadImageInBackgroundTask.taskExecute();
									}
								}
							});
							showMoreDialog.showDialog();
						}
				}
				}
			});

		} else if (type == ItemType.TYPE_COLLECTION) {
			// Collection card: title, excerpt, pinned flag and a banner 30% as tall as it is wide,
			// inset by two spacer labels.
			CollectionHolder mCollectionHolder = (CollectionHolder) convertView.getTag();

			mCollectionHolder.collection_item_title.setText(articleListInfo.getTitle());
			mCollectionHolder.collection_item_excerpt.setText(articleListInfo.getExcerpt());
			// The placeholder is set as the background, so it stays behind the image loaded from
			// the cache.
			mCollectionHolder.collection_item_feature.setBackgroundResource(R.drawable.shape_placeholder);
			mCollectionHolder.serial_sub_update_flag.setVisibility(View.GONE);
			
			if(articleListInfo.getIsTop()){
				mCollectionHolder.collection_item_rec_flag.setVisibility(View.VISIBLE);
			}else{
				mCollectionHolder.collection_item_rec_flag.setVisibility(View.GONE);
			}
			
			// The spacer width is 8dp minus 5 times the density truncated to an int. Example:
			// density 3 gives 24 - 15 = 9px, and density 1.5 gives 12 - 5 = 7px, because the cast
			// drops the fraction before multiplying.
			int width = Helper.dip2px(mContext, 8)-(int)density * 5;
			LinearLayout.LayoutParams paramsSpace = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
			mCollectionHolder.space_left_label.setLayoutParams(paramsSpace);
			mCollectionHolder.space_right_label.setLayoutParams(paramsSpace);

			LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(screenWidth-width*2, LayoutParams.WRAP_CONTENT);
			mCollectionHolder.collection_item_content_layout.setLayoutParams(paramsContent);
			
			// Example: a 1080px screen with 9px spacers gives a banner width of 1062px and a
			// height of (int)(1062 × 0.3) = 318px.
			int width_feature = screenWidth-width*2;
			int height_feature = (int)(width_feature*0.3f);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_feature,height_feature);
			mCollectionHolder.collection_feature_layout.setLayoutParams(params);
			
			String url = articleListInfo.getThumb_path();
			mCollectionHolder.collection_item_feature.setTag(url);
			ImageCacheManager.loadImage(url,
			ImageCacheManager.getImageListener(mCollectionHolder.collection_item_feature, mDefaultDrawable,
					mDefaultDrawable, url));

			// Opens the collection screen with data_from 2 and this record's id as the collection
			// id.
			mCollectionHolder.collection_item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FansPieCollectionShowActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("data_from", 2);
					bundle.putInt("collection_id", articleListInfo.getId());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}
		else if (type == ItemType.TYPE_CREATE_CARTOON) {
			// Interactive-comic card. It reuses the collection layout but puts the excerpt in the
			// title view and shows the interaction mark.
			CreateCartoonHolder mCreateCartoonHolder = (CreateCartoonHolder) convertView.getTag();

			mCreateCartoonHolder.collection_item_title.setText(articleListInfo.getExcerpt());
			mCreateCartoonHolder.collection_item_feature.setBackgroundResource(R.drawable.shape_placeholder);
			mCreateCartoonHolder.serial_sub_update_flag.setVisibility(View.GONE);
			
			if(articleListInfo.getIsTop()){
				mCreateCartoonHolder.collection_item_rec_flag.setVisibility(View.VISIBLE);
			}else{
				mCreateCartoonHolder.collection_item_rec_flag.setVisibility(View.GONE);
			}
			mCreateCartoonHolder.interaction_mark_txt.setVisibility(View.VISIBLE);
			
			// Spacer and banner sizes follow the same formula as the collection card, e.g. 9px
			// spacers and a 1062x318 banner on a 1080px screen at density 3.
			int width = Helper.dip2px(mContext, 8)-(int)density * 5;
			LinearLayout.LayoutParams paramsSpace = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
			mCreateCartoonHolder.space_left_label.setLayoutParams(paramsSpace);
			mCreateCartoonHolder.space_right_label.setLayoutParams(paramsSpace);

			LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(screenWidth-width*2, LayoutParams.WRAP_CONTENT);
			mCreateCartoonHolder.collection_item_content_layout.setLayoutParams(paramsContent);
			
			int width_feature = screenWidth-width*2;
			int height_feature = (int)(width_feature*0.3f);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_feature,height_feature);
			mCreateCartoonHolder.collection_feature_layout.setLayoutParams(params);
			
			String url = articleListInfo.getThumb_path();
			mCreateCartoonHolder.collection_item_feature.setTag(url);
			ImageCacheManager.loadImage(url,
					ImageCacheManager.getImageListener(mCreateCartoonHolder.collection_item_feature, mDefaultDrawable,
					mDefaultDrawable, url));

			// Opens the interactive-comic screen with this id as comic_id, under the
			// all-interactive-comics category.
			mCreateCartoonHolder.collection_item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FansPieInteractionShowActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("comic_id", articleListInfo.getId());
					bundle.putInt("category", CategoryInfo.CATEGORY_INTERACT_COMIC_ALL);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Switches the like button's background, icon, label and colour together between the liked and
	 * unliked looks.
	 */
	private void changeLikeIcon(DiyHolder mDiyHolder, boolean changeTo) {
		if (changeTo) {
			mDiyHolder.home_diy_btn_like.setBackgroundResource(R.drawable.shape_home_diy_item_btn_line_press);
			mDiyHolder.home_diy_img_like.setImageResource(R.drawable.home_diy_item_liked);
			mDiyHolder.home_diy_font_like.setText("赞了");
			mDiyHolder.home_diy_font_like.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
		} else {
			mDiyHolder.home_diy_btn_like.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);
			mDiyHolder.home_diy_img_like.setImageResource(R.drawable.home_diy_item_unlike);
			mDiyHolder.home_diy_font_like.setText("赞");
			mDiyHolder.home_diy_font_like.setTextColor(mContext.getResources().getColor(R.color.likeFont));
		}
	}
	
	/**
	 * friendship 0 or 1 shows an enabled follow button. Any other value, such as the 2 set after a
	 * successful follow, disables it and shows the followed look. Only the first branch makes the
	 * icon visible, so the second relies on the layout's visibility.
	 */
	private void initBtnFollowStyle(DiyHolder mDiyHolder,int friendship) {
		if (friendship == 0 || friendship == 1) {
			mDiyHolder.home_diy_info_btn_follow.setEnabled(true);
			mDiyHolder.home_diy_info_btn_follow_img.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_info_btn_follow_img.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.person_my_fans));
			mDiyHolder.home_diy_info_btn_follow_font.setText("关注");
			mDiyHolder.home_diy_info_btn_follow_font.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			mDiyHolder.home_diy_info_btn_follow.setEnabled(false);
			mDiyHolder.home_diy_info_btn_follow_img.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.person_my_follows));
			mDiyHolder.home_diy_info_btn_follow_font.setText("已关注");
			mDiyHolder.home_diy_info_btn_follow_font.setTextColor(mContext.getResources().getColor(
				R.color.nineFont));
		}
	}
	/**
	 * Builds one tappable liker avatar: the image and a shadow overlay share the same w×h params
	 * with a 10px right margin, and the overlay is added second so it draws on top. kind 0 uses
	 * bundled avatar avatarid. Any other kind loads path through the image cache.
	 */
	private FrameLayout createImageView(int kind, int avatarid, final int uid, final String path, int w, int h) {
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout frameLayout = new FrameLayout(mContext);
		frameLayout.setLayoutParams(frameParams);
		
		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(w, h);
		imgParams.setMargins(0, 0, 10, 0);

		ImageView avatar_img = new ImageView(mContext);
		avatar_img.setLayoutParams(imgParams);
		avatar_img.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ImageView avatar_img_frame = new ImageView(mContext);
		avatar_img_frame.setLayoutParams(imgParams);
		avatar_img_frame.setImageResource(R.drawable.portrait_shadow_new);

		if (kind == 0) {
			avatar_img.setImageResource(AvatarInfo.avatar_list[avatarid]);

		} else {
			avatar_img.setTag(path);
			ImageCacheManager.loadImage(path,
			ImageCacheManager.getImageListener(avatar_img, mDefaultDrawable, mDefaultDrawable, path));
			ImageCacheManager.getImageListener(avatar_img, mDefaultDrawable, mDefaultDrawable, path);
		}
		// Tapping the avatar opens that user's page, or the current user's own profile, if the
		// connection check passes.
		frameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Helper.checkConnectionAndTips(mContext)) {
					startIntent(uid);
				}
			}
		});

		frameLayout.setTag(uid);
		frameLayout.addView(avatar_img);
		frameLayout.addView(avatar_img_frame);
		return frameLayout;
	}
	/**
	 * Chooses the profile screen. The current user's uid opens the personal screen without extras,
	 * and any other uid opens the user-center screen with user_id.
	 */
	private void startIntent(int uid) {
		if (uid != userId) {
				Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("user_id", uid);
				it.putExtras(bundle);
				mContext.startActivity(it);
		} else {
			Intent it = new Intent(mContext, FansPiePersonActivity.class);
			mContext.startActivity(it);
		}
	}
	/**
	 * Builds one inline comment line. The author and any reply target get one colour and the text
	 * another, and a tap starts a reply through the hosting activity.
	 */
	private TextView createCommentView(final int article_id, final CommentsInfo commentsInfo, final int position) {
		TextView textCommentItem = new TextView(mContext);
		// The row position is stored so the click handler can find this comment's record in mInfo.
		textCommentItem.setTag(position);
		textCommentItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textCommentItem.setPadding(0, commentPadding, 0, commentPadding);
		textCommentItem.setBackgroundResource(R.drawable.trans_to_half_trans_selector);
		if (commentsInfo.getTo_id() != 0) {
			// Reply format: author, a space-padded two-character reply word, target name, a
			// full-width colon, then the trimmed text.
			String commentContent = commentsInfo.getComments_author() + " 回复 " + commentsInfo.getTo_UserName() + "："
					+ commentsInfo.getComments_content().trim();
			Spannable sp = new SpannableString(commentContent);
			// Example: author "Amy" and target "Bob" give spans [0,4) for "Amy" plus the space,
			// [7,11) for "Bob" plus the colon, and [11,end) for the text. The +4 steps over the
			// space, the two-character reply word and the next space.
			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(R.color.diy_font)),
					0, commentsInfo.getComments_author().length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(R.color.diy_font)),
					commentsInfo.getComments_author().length() + 4,
					commentsInfo.getComments_author().length() + 4
							+ commentsInfo.getTo_UserName().length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont)),
					commentsInfo.getComments_author().length() + 4
							+ commentsInfo.getTo_UserName().length() + 1, commentContent.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textCommentItem.setText(sp);
		} else {
			// Without a reply target, the author span [0, len+1) includes the colon. Example:
			// "Amy" colours [0,4), and the text runs from 4 to the end.
			String commentContent = commentsInfo.getComments_author() + "："
					+ commentsInfo.getComments_content().trim();
			Spannable sp = new SpannableString(commentContent);
			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(R.color.diy_font)),
					0, commentsInfo.getComments_author().length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont)),
					commentsInfo.getComments_author().length() + 1, commentContent.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textCommentItem.setText(sp);
		}
		textCommentItem.setMovementMethod(LinkMovementMethod.getInstance());
		textCommentItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Helper.checkConnectionAndTips(mContext)) {
					// Only visitors are sent to login here. Login state is not checked, unlike the
					// like and comment buttons.
					if (!myApplication.isVisitor()) {
						int pos = textCommentItem.getTag() != null ? (Integer) textCommentItem.getTag() : 0;
						ArticleListInfo articleListInfo = mInfo.get(pos);
						// A comment written by the current user cannot be replied to, and a toast
						// says so.
						if (userId != commentsInfo.getAuthor_id()) {
							if (mCategory == CategoryInfo.CATEGORY_AMAZING ||
									mCategory == CategoryInfo.CATEGORY_FRIENDS) {
								if (FansPieHomeActivity.instance != null) {
									FansPieHomeActivity.instance.setShowReplyLayout(articleListInfo.getId(),
											Integer.parseInt(commentsInfo.getComment_id()),
											commentsInfo.getAuthor_id(), commentsInfo.getComments_author(), mCategory);
								}
							}else if (mCategory == CategoryInfo.CATEGORY_MINE_DIY) {
								if (FansPieMyCreationActivity.instance != null) {
									FansPieMyCreationActivity.instance.setShowReplyLayout(articleListInfo.getId(),
											Integer.parseInt(commentsInfo.getComment_id()),
											commentsInfo.getAuthor_id(), commentsInfo.getComments_author(), mCategory);
								}
							}
						} else {
							Toast.makeText(mContext, R.string.tips_cant_reply_yourself, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, R.string.tips_login_to_reply, Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
						Intent intent = new Intent(mContext, FansPieLoginActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			}
		});
		return textCommentItem;
	}

	/**
	 * Returns an index from 0 to 8 inclusive.
	 */
	private int getRandomIndex() {
		Random ran = new Random();
		return ran.nextInt(9);
	}
	/**
	 * View lookups for a topic row, filled once at inflation and reused on every rebind of that
	 * view.
	 */
	private class TopicHolder{
		ImageView home_topic_item_head_img;
		ImageView home_topic_item_rec_flag;
		LinearLayout home_topic_item_layout;
		LinearLayout home_topic_top3;
		ImageView home_topic_top_img1;
		ImageView home_topic_top_img2;
		ImageView home_topic_top_img3;
		TextView home_topic_description;
		TextView home_topic_join_count;
		LinearLayout home_topic_btn_vote;
		LinearLayout home_topic_btn_join;
	}

	/**
	 * View lookups for a post row, filled once at inflation. Several containers in it are emptied
	 * and refilled on every bind.
	 */
	private class DiyHolder {

		FrameLayout portrait_layout;
		LinearLayout author_rank_linear;
		LinearLayout author_ico_linear;
		ImageView home_diy_item_rec_flag;
		ImageView home_diy_list_portrait;
		ImageView home_diy_list_thumb_image;
		ImageView home_diy_img_like;
		ImageView home_diy_like_avatar;
		ImageView home_diy_info_btn_follow_img;
		FrameLayout home_diy_list_linear;
		FrameLayout home_diy_like_layout;

		TextView home_diy_list_from;
		TextView home_diy_list_author;
		TextView home_diy_list_excerpt;
		TextView home_diy_list_date;
		TextView home_diy_user_name;
		TextView home_diy_user_comment;
		TextView home_diy_list_from_topic;
		TextView home_diy_list_like_count;
		TextView home_diy_list_comment_count;
		TextView home_diy_font_like;
		TextView home_diy_comment_count;
		TextView home_diy_info_btn_follow_font;
		
		LinearLayout home_diy_avatar_img_list;
		LinearLayout home_diy_btn_comment;
		LinearLayout home_diy_btn_like;
		LinearLayout home_diy_btn_share;
		LinearLayout home_diy_btn_more;

		RelativeLayout home_diy_list_topic_layout;
		LinearLayout home_diy_list_hot_topic;
		TextView home_diy_list_title_content;
		LinearLayout home_diy_list_title;

		LinearLayout home_diy_comment_layout;
		LinearLayout home_diy_comment_list;
		LinearLayout home_diy_user_comment_list;
		LinearLayout home_diy_all_comment;
		LinearLayout home_diy_info_btn_follow;
		AutomaticWrapLayout home_diy_keyword_layout;
	}

	/**
	 * View lookups for a collection row.
	 */
	private class CollectionHolder {
		LinearLayout collection_item_layout;
		ImageView collection_item_feature;
		TextView collection_item_title;
		TextView collection_item_excerpt;
		FrameLayout collection_feature_layout;
		TextView space_left_label;
		TextView space_right_label;
		LinearLayout collection_item_content_layout;
		ImageView serial_sub_update_flag;
		ImageView collection_item_rec_flag;
	}
	
	
	/**
	 * Same lookups as the collection holder plus the interaction mark, since both card types
	 * inflate the same layout.
	 */
	private class CreateCartoonHolder {
		LinearLayout collection_item_layout;
		ImageView collection_item_feature;
		TextView collection_item_title;
		TextView collection_item_excerpt;
		TextView interaction_mark_txt;
		FrameLayout collection_feature_layout;
		TextView space_left_label;
		TextView space_right_label;
		LinearLayout collection_item_content_layout;
		ImageView serial_sub_update_flag;
		ImageView collection_item_rec_flag;
	}
	/**
	 * The row is looked up again by articleID when OnChangeToIsLike comes back, so the listener
	 * updates that article's row of mInfo even if the list changed meanwhile.
	 */
	public void startAddLikeTask(final int articleID,int position){
		// position is passed to the task, but the callback below ignores the task's itemPosition
		// and finds the row again by articleID.
		GetAddLikeTask getAddLikeTask =
				new GetAddLikeTask(mContext,articleID,position);
		getAddLikeTask.setOnResponseListener(new GetAddLikeTask.OnResponseListener(){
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
				// A null lookup result makes indexOf return -1 unless the list holds a null, so a
				// post deleted meanwhile is skipped and no redraw happens.
				int index = mInfo.indexOf(getItemByArticleId(articleID));
				if (index >= 0) {
					mAddLikeResponseListener.OnChangeToIsLike(isLiked, index);
					notifyDataSetChanged();
				}
			}
		});
		getAddLikeTask.taskExecute();
	}
	/**
	 * An articleID of 0 is how the report-user menu choice reaches this method. Both a failed
	 * response and an error show the failure toast.
	 */
	private void prosecuteUserOrArticle(final int userID, int articleID){
		ProsecuteTask prosecuteTask = new ProsecuteTask(mContext, articleID, userID);
		prosecuteTask.setOnResponseListener(new ProsecuteTask.OnResponseListener() {
			@Override
			public void OnResponse(boolean isSuccess) {
				if (isSuccess) {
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
	/**
	 * Sends the unlike request with the shared listener, whose callbacks are all empty, so the
	 * local record and row are not updated here.
	 */
	public void startRemoveLikeTask(int articleID){
		GetRemoveLikeTask getRemoveLikeTask =
				new GetRemoveLikeTask(mContext,articleID);
		getRemoveLikeTask.setOnResponseListener(mRemoveLikeResponseListener);
		getRemoveLikeTask.taskExecute();
	}
}
