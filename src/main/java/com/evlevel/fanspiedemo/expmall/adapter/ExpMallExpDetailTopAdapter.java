/*
 * Backs a list of detail-page posts with one row layout, for items whose type is 4, showing the
 * image, author, follow state, likers, comments and action buttons. Data enters through
 * addItemFirst (replace all) or addItemLast (append, skipping ids already seen), held in mInfo
 * with the parallel idList and listDownloadFlag. getView fills a recycled DiyHolder and wires each
 * button to network tasks, login screens or the static ExpMallExpDetailActivity.instance. Like
 * results come back through mAddLikeResponseListener, which updates the item in mInfo. Deleting a
 * post calls removeSpecialData, and changes from outside come in through updateItem.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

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
import com.evlevel.fanspiedemo.app.FansPieLikeDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.expmall.app.ExpMallExpDetailActivity;
import com.evlevel.fanspiedemo.task.DeleteMyTieTieTask;
import com.evlevel.fanspiedemo.task.DownloadImageInBackgroundTask;
import com.evlevel.fanspiedemo.task.GetAddLikeTask;
import com.evlevel.fanspiedemo.task.GetRemoveLikeTask;
import com.evlevel.fanspiedemo.task.ProsecuteTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * getView builds a row only for view type 4; for any other type it returns whatever convertView it
 * was given, with nothing set.
 */
public class ExpMallExpDetailTopAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Items in display order; getView, the like listener and the comment reply click all index
	 * into this list by position.
	 */
	private LinkedList<ArticleListInfo> mInfo;
	/**
	 * Top and bottom padding for each comment line, 2dp converted to pixels once in the
	 * constructor.
	 */
	private int commentPadding;
	private SharedPreferences localLoginSP = null;
	private SharedPreferences localUserSP = null;
	/**
	 * Logged-in user's id, parsed from the "uid" entry of login_info, or 0 when none is stored;
	 * getView re-reads it on every call. It decides whether a row is the user's own post (hides
	 * follow, changes the "more" menu) and blocks replying to one's own comment.
	 */
	private int userId;
	/**
	 * Avatar URL of the current user, used to add that user to the liker row after a like; rebuilt
	 * from user_info in the like click.
	 */
	private String userPath;
	/**
	 * How many 25dp liker avatars fit across the screen, capped at 10; recomputed in every
	 * getView.
	 */
	private int imgCount;
	private int imgCount_twoWrod;
	/**
	 * Ids of the items in mInfo, kept for duplicate checks in addItemLast; each entry lines up
	 * with one entry in listDownloadFlag.
	 */
	private ArrayList<Integer> idList;
	private MyApplication myApplication;
	/**
	 * Screen category this adapter serves; only CATEGORY_EXP_DETAIL_TOP enables commenting,
	 * replying and sharing.
	 */
	private int mCategory;
	/**
	 * Width of the screen in pixels; post images are laid out as a square of this size.
	 */
	private final int screenWidth;
	private Drawable mDefaultDrawable;
	private FollowReasonDialog mFollowReasonDialog;
	
	private ArrayList<Boolean> listDownloadFlag;
	
	private HashMap<Integer, ArrayList<Integer>> avatars;
	/**
	 * Reads the login and profile preferences once here so that userId and userPath have values
	 * before the first getView. Integer.parseInt throws if the stored uid is not a decimal number.
	 */
	public ExpMallExpDetailTopAdapter(Context context,int category) {
		mContext = context;
		mCategory = category;
		mInfo = new LinkedList<ArticleListInfo>();
		idList = new ArrayList<Integer>();
		listDownloadFlag = new ArrayList<Boolean>();
		myApplication = (MyApplication) mContext.getApplicationContext();
		screenWidth = Base.getScreenWidthPx(mContext);
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		mFollowReasonDialog = new FollowReasonDialog(mContext);
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		userPath = localUserSP.getString("avatar_path",null);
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
		// Row id comes from getArticle_id, while the de-duplication and lookup methods use getId.
		return mInfo.get(i).getArticle_id();
	}
	
	/**
	 * Linear scan by getId; returns the first match or null when no item has that id.
	 */
	public ArticleListInfo getItemByArticleId(int article_id){
		ArticleListInfo item = null;
		for( ArticleListInfo info : mInfo ){
			if(info.getId() == article_id){
				item = info;
				break;
			}
		}
		return item;
	}

	/**
	 * add item to Last item
	 * @param data
	 */
	public void addItemLast(List<ArticleListInfo> data) {
		// An item whose id is already in idList is skipped, so loading the same page twice adds
		// nothing. Duplicates inside data itself are also dropped, because idList grows during the
		// loop.
		for(ArticleListInfo info:data){
			if(!idList.contains(info.getId())){
				mInfo.addLast(info);
				idList.add(info.getId());
				listDownloadFlag.add(false);
			}
		}
	}
	
	/**
	 * Replaces the whole list, not only the front, and rebuilds idList and the download flags from
	 * data. Duplicates inside data are kept here. The adapter is not notified, so the caller has
	 * to call notifyDataSetChanged.
	 */
	public void addItemFirst(List<ArticleListInfo> data){
		mInfo.clear();
		mInfo.addAll(data);
		idList.clear();
		listDownloadFlag.clear();
		for(int i = 0; i < data.size(); i++){
			idList.add(data.get(i).getId());
			listDownloadFlag.add(false);
		}
	}
	
	/**
	 * Sets the friendship value on every post by that author, so follow buttons on several rows
	 * change together, then redraws.
	 */
	public void updateItem(int author_id, int friendship){
		for(ArticleListInfo article : mInfo){
			if(article.getAuthor_id() == author_id){
				article.setFriendship(friendship);
			}
		}
		notifyDataSetChanged();
	}
	
	public int getViewTypeCount() {
        return 5;
    }
	
	/**
	 * Maps item type 4 to view type 4 and -2 to -2, and every other type to 0.
	 */
	public int getItemViewType(int position) {
		ArticleListInfo articleInfo = mInfo.get(position);
		int result = 0;
		if(articleInfo.getType() == 4){
			result = 4;
		}else if(articleInfo.getType() == -2){
			result = -2;
		}
		return result;
    }
	
	/**
	 * Only mInfo is emptied; idList and listDownloadFlag keep their entries, so after this,
	 * addItemLast still skips ids it saw before the clear.
	 */
	public void clearItems() {
		mInfo.clear();
	}
	/**
	 * Removes the first item with this id. The break is needed because going on with the for-each
	 * after remove would throw ConcurrentModificationException.
	 */
	private void removeSpecialData(int id) {
		for (ArticleListInfo data : mInfo) {
			if(data.getId() == id){
				mInfo.remove(data);
				break;
			}
		}
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticleListInfo articleListInfo = mInfo.get(position);
		int type = this.getItemViewType(position);
		// The login state is re-read on each bind so that a login or logout since the last bind
		// shows up in the owner checks below.
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		if (convertView == null) {
			if(type == 4){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_detail_top_list_item,null);
				DiyHolder mDiyHolder = new DiyHolder();
				mDiyHolder.home_diy_item_rec_flag = (ImageView) convertView.findViewById(R.id.home_diy_item_rec_flag);
				
				mDiyHolder.home_diy_list_thumb_image = (ImageView) convertView.findViewById(R.id.home_diy_list_thumb_image);
				mDiyHolder.author_rank_linear = (LinearLayout) convertView.findViewById(R.id.author_rank_linear);
				mDiyHolder.author_ico_linear = (LinearLayout) convertView.findViewById(R.id.author_ico_linear);
				mDiyHolder.home_diy_list_title = (LinearLayout) convertView.findViewById(R.id.home_diy_list_title);
				mDiyHolder.home_diy_list_hot_topic = (LinearLayout) convertView.findViewById(R.id.home_diy_list_hot_topic);

				mDiyHolder.home_diy_list_title_content = (TextView) convertView.findViewById(R.id.home_diy_list_title_content);
				mDiyHolder.home_diy_list_linear = (FrameLayout) convertView.findViewById(R.id.home_diy_list_linear);
				mDiyHolder.home_diy_list_author = (TextView) convertView.findViewById(R.id.home_diy_list_author);
				mDiyHolder.home_diy_list_date = (TextView) convertView.findViewById(R.id.home_diy_list_date);

				mDiyHolder.portrait_layout = (FrameLayout) convertView.findViewById(R.id.portrait_layout);
				mDiyHolder.home_diy_list_portrait = (ImageView) convertView.findViewById(R.id.home_diy_list_portrait);
				mDiyHolder.home_diy_info_btn_follow = (LinearLayout) convertView.findViewById(R.id.home_diy_info_btn_follow);
				mDiyHolder.home_diy_info_btn_follow_img = (ImageView) convertView.findViewById(R.id.home_diy_info_btn_follow_img);
				mDiyHolder.home_diy_info_btn_follow_font = (TextView) convertView.findViewById(R.id.home_diy_info_btn_follow_font);
				
				mDiyHolder.home_diy_list_topic_layout = (RelativeLayout) convertView.findViewById(R.id.home_diy_list_topic_layout);
				mDiyHolder.home_diy_list_from_topic = (TextView) convertView.findViewById(R.id.home_diy_list_from_topic);
				mDiyHolder.home_diy_btn_like = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_like);
				mDiyHolder.home_diy_img_like = (ImageView) convertView.findViewById(R.id.home_diy_img_like);
				mDiyHolder.home_diy_font_like = (TextView) convertView.findViewById(R.id.home_diy_font_like);

				mDiyHolder.home_diy_btn_comment = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_comment);
				mDiyHolder.home_diy_btn_share = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_share);
				mDiyHolder.home_diy_btn_more = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_more);
				mDiyHolder.home_diy_avatar_img_list = (LinearLayout) convertView.findViewById(R.id.home_diy_avatar_img_list);
				mDiyHolder.home_diy_like_layout = (FrameLayout) convertView.findViewById(R.id.home_diy_like_layout);
				mDiyHolder.home_diy_like_avatar = (ImageView) convertView.findViewById(R.id.home_diy_like_avatar);
				mDiyHolder.home_diy_comment_list = (LinearLayout) convertView.findViewById(R.id.home_diy_comment_list);

				mDiyHolder.home_diy_user_comment_list = (LinearLayout) convertView.findViewById(R.id.home_diy_user_comment_list);
				mDiyHolder.home_diy_comment_layout = (LinearLayout) convertView.findViewById(R.id.home_diy_comment_layout);
				mDiyHolder.home_diy_user_name = (TextView) convertView.findViewById(R.id.home_diy_user_name);
				mDiyHolder.home_diy_user_comment = (TextView) convertView.findViewById(R.id.home_diy_user_comment);
				mDiyHolder.home_diy_all_comment = (LinearLayout) convertView.findViewById(R.id.home_diy_all_comment);
				mDiyHolder.home_diy_comment_count = (TextView) convertView.findViewById(R.id.home_diy_comment_count);
				
				// A new map is made on each inflation, keyed by the row position that was
				// inflated.
				avatars = new HashMap<Integer, ArrayList<Integer>>();
				avatars.put(position, null);
				// This first visibility is replaced further down, where the thumbnail block sets
				// it again on every bind.
				if(articleListInfo.getThumb_path().length() == 0){
					mDiyHolder.home_diy_list_thumb_image.setVisibility(View.GONE);
				}else{
					mDiyHolder.home_diy_list_thumb_image.setVisibility(View.VISIBLE);
				}
				convertView.setTag(mDiyHolder);
			}
		}
		if(type == 4){
			final DiyHolder mDiyHolder = (DiyHolder) convertView.getTag();
			// A recycled holder keeps every view state from its last item, so each branch below
			// sets visibility, text and listeners again instead of relying on the layout defaults.
			mDiyHolder.home_diy_item_rec_flag.setVisibility(View.GONE);
			// Kind 1 and kind 2 replace the date with a fixed label in its own tag color; any
			// other kind shows the formatted post date.
			if(articleListInfo.getKind() == 1){
				mDiyHolder.home_diy_list_date.setText("推荐");
				mDiyHolder.home_diy_list_date.setTextColor(mContext.getResources().getColor(R.color.topic_detail_tag_top));
				
			}else if(articleListInfo.getKind() == 2){
				mDiyHolder.home_diy_list_date.setText("最热");
				mDiyHolder.home_diy_list_date.setTextColor(mContext.getResources().getColor(R.color.topic_detail_tag_hot));
			}else{
				mDiyHolder.home_diy_list_date.setText(Helper.handleDateTime(articleListInfo.getDatetime()));
				mDiyHolder.home_diy_list_date.setTextColor(mContext.getResources().getColor(R.color.nineFont));
			}
			
			mDiyHolder.home_diy_list_topic_layout.setVisibility(View.GONE);
			
			// Forces the post image to a square as wide as the screen, for example 1080 x 1080 px
			// on a 1080 px wide screen.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(screenWidth , screenWidth);
			mDiyHolder.home_diy_list_thumb_image.setLayoutParams(param);
			if(articleListInfo.getDescription().trim().length() > 0){
				mDiyHolder.home_diy_list_title_content.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_list_title_content.setText(articleListInfo.getDescription());
			}else{
				mDiyHolder.home_diy_list_title_content.setVisibility(View.GONE);
			}
			mDiyHolder.home_diy_list_hot_topic.removeAllViews();
			// The author id is stored on the portrait container, and its click goes through
			// startIntent, which opens the user's own profile or another user's center.
			mDiyHolder.portrait_layout.setTag(articleListInfo.getAuthor_id());
			mDiyHolder.portrait_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Helper.checkConnectionAndTips(mContext)){
						startIntent(articleListInfo.getAuthor_id());
					}
				}
			});
			
			// Posts by the current user never show a follow button.
			if(articleListInfo.getAuthor_id() != userId){
				mDiyHolder.home_diy_info_btn_follow.setVisibility(View.VISIBLE);
				initBtnFollowStyle(mDiyHolder,articleListInfo.getFriendship());
				mDiyHolder.home_diy_info_btn_follow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(Helper.checkConnectionAndTips(mContext)){
							// Guests and visitors are sent to the login screen instead of the
							// follow dialog.
							if(!myApplication.isLogin() || myApplication.isVisitor()){
								Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(mContext, FansPieLoginActivity.class);
								mContext.startActivity(intent);
							}else{
								mFollowReasonDialog.showDialog(articleListInfo.getAuthor_id());
								mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
									@Override
									public void OnResponse(Boolean success) {
										if(success){
											// On success the item is marked as followed and the
											// button is restyled at once. The detail activity's
											// person fragment is also told, with relationship
											// value 2, so that both views agree.
											articleListInfo.setFriendship(ArticleTypeInfo.Friendship.my_follows);
											initBtnFollowStyle(mDiyHolder,articleListInfo.getFriendship());
											if(ExpMallExpDetailActivity.instance.getExpDetailPersonFragment() != null){
												ExpMallExpDetailActivity.instance.getExpDetailPersonFragment().updateUserRelationship(articleListInfo.getAuthor_id(),2);
											}
										}else{
											Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
										}
									}
									@Override
									public void OnError(String errorMsg) {
										Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
				});
			}else{
				mDiyHolder.home_diy_info_btn_follow.setVisibility(View.GONE);
			}
			
			if(!articleListInfo.getAuthor_avatar().startsWith("http://")){
				int dipWidth = Math.round(Base.getScreenWidthPx(mContext) / 3.0F);
				ImageResizer mImageResizer = new ImageResizer(mContext, dipWidth);
				for(int i = 0; i < AvatarInfo.avatar_list.length; i++){
					if(articleListInfo.getAuthor_avatar().equals(String.valueOf(i))){
						mDiyHolder.home_diy_list_portrait.setImageBitmap(mImageResizer.decodeSampledBitmapFromResource(mContext.getResources(), AvatarInfo.avatar_list[i], dipWidth, dipWidth));
						break;
					}
				}
			}else{
				// The URL is set as the tag before loading; the image listener is given the same
				// URL.
				mDiyHolder.home_diy_list_portrait.setTag(articleListInfo.getAuthor_avatar());
				ImageCacheManager.loadImage(articleListInfo.getAuthor_avatar(),ImageCacheManager.getImageListener(mDiyHolder.home_diy_list_portrait, mDefaultDrawable, mDefaultDrawable,articleListInfo.getAuthor_avatar()));
			}
			mDiyHolder.home_diy_list_author.setText(articleListInfo.getAuthor());
			// The gender icon is a new ImageView each bind, added after the container is cleared,
			// so only one icon is ever present. Gender 1 and 2 get their own icons; every other
			// value gets the unknown icon.
			ImageView genderView = new ImageView(mContext);
			mDiyHolder.author_ico_linear.removeAllViews();
			genderView.setScaleType(ScaleType.CENTER_INSIDE);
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
			
			if(articleListInfo.getThumb_path().length() != 0){
				mDiyHolder.home_diy_list_thumb_image.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_list_thumb_image.setTag(articleListInfo.getThumb_path());
				ImageCacheManager.loadImage(articleListInfo.getThumb_path(), ImageCacheManager.getImageListener(mDiyHolder.home_diy_list_thumb_image, mDefaultDrawable, mDefaultDrawable,articleListInfo.getThumb_path()));
			}else{
				mDiyHolder.home_diy_list_thumb_image.setVisibility(View.GONE);
			}

			// Widths of sample text measured with a default Paint are passed through dip2px, so
			// they are scaled as if they were dp values.
			Paint paint = new Paint();
			int width1 = (int) paint.measureText("赞过赞过");
			int widthTextView = Helper.dip2px(mContext, width1);
			int width2 = (int) paint.measureText("赞");
			int width = Helper.dip2px(mContext,width2);			
			int twoWordWidth1 = (int) paint.measureText("赞");
			int twoWordWidth = Helper.dip2px(mContext,twoWordWidth1);
			int height = Helper.dip2px(mContext, 25);
			int margin = Helper.dip2px(mContext, 10);
			int imgWidth = Helper.dip2px(mContext, 25);
			int imgHeight = Helper.dip2px(mContext, 25);
			int i = 0;
			int size = articleListInfo.getLiker_ids().size();
			// Avatars that fit in a row: (screen - label width - margin) / (avatar + margin),
			// truncated. For example, with a 1080 px screen, a 30 px label and 30 px margin, and
			// 75 px avatars: (1080-30-30)/(75+30) = 1020/105 = 9.
			imgCount = (screenWidth - width - margin) / (imgWidth+margin);
			// Both counts are derived from the width of the same single character, so they come
			// out equal, and both are capped at 10 below.
			imgCount_twoWrod = (screenWidth - twoWordWidth - margin) / (imgWidth + margin);
			imgCount = imgCount>10?10:imgCount;
			imgCount_twoWrod = imgCount_twoWrod > 10?10:imgCount_twoWrod;
			// The liker count is capped at the number of avatars that fit. After this, size is 0,
			// less than the cap, or equal to it.
			if(size > imgCount_twoWrod)
			{
				size = imgCount_twoWrod;
			}
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widthTextView, height);			
			// No likers hides the whole avatar row. Fewer than the cap draws every liker. A full
			// row draws imgCount avatars. Each filled row ends with a tappable like-count box that
			// opens the like detail screen.
			if(size == 0){				
				mDiyHolder.home_diy_avatar_img_list.removeAllViews();
				mDiyHolder.home_diy_avatar_img_list.setVisibility(View.GONE);
			}
			else if( size < imgCount_twoWrod ){				
				mDiyHolder.home_diy_avatar_img_list.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_avatar_img_list.removeAllViews();
				for( i = 0; i < size; i++ ) {
					int id = articleListInfo.getLiker_ids().get(i);
					final String path = articleListInfo.getLiker().get(id);
					// Likers with id 0 or less, or with an empty avatar path, are left out, so the
					// row can hold fewer avatars than size.
					if(id > 0 && path.length() > 0)
						mDiyHolder.home_diy_avatar_img_list.addView(createImageView(1, 0, id, path, imgWidth, imgHeight));
				}
				
				TextView like_count = new TextView(mContext);
				like_count.setLayoutParams(layoutParams);
				like_count.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);
				like_count.setGravity(Gravity.CENTER);
				like_count.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
				// Shows the total like count from the item, which can be larger than the number of
				// avatars drawn.
				like_count.setText(""+articleListInfo.getLike_count());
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
			else if( size >= imgCount ) {								
				mDiyHolder.home_diy_avatar_img_list.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_avatar_img_list.removeAllViews();
				for( i = 0; i < imgCount; i++) {
					int id = articleListInfo.getLiker_ids().get(i);
					final String path = articleListInfo.getLiker().get(id);
					if(id > 0 && path.length() > 0)
						mDiyHolder.home_diy_avatar_img_list.addView(createImageView(1, 0, id, path, imgWidth, imgHeight));
				}
				
				TextView like_count = new TextView(mContext);
				like_count.setLayoutParams(layoutParams);
				like_count.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);
				like_count.setGravity(Gravity.CENTER);
				like_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				like_count.setText(""+articleListInfo.getLike_count());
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
				
			// The like button's look always follows the item's stored liked flag, so a recycled
			// row does not keep the previous item's state.
			changeLikeIcon(mDiyHolder,articleListInfo.getIsLiked());
			
			// With no comments the list, the "view all" row and the comment layout are all hidden.
			// Otherwise one view is built for each comment loaded with the item.
			if(articleListInfo.getComment_count() == 0){
				mDiyHolder.home_diy_comment_list.setVisibility(View.GONE);
				mDiyHolder.home_diy_all_comment.setVisibility(View.GONE);
				mDiyHolder.home_diy_comment_layout.setVisibility(View.GONE);
			}else{
				mDiyHolder.home_diy_comment_list.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_user_comment_list.removeAllViews();
				for(int index = 0; index < articleListInfo.getListComments().size(); index++){
					CommentsInfo commentsInfo = articleListInfo.getListComments().get(index);
					//生成Textview以及点击效果
					mDiyHolder.home_diy_user_comment_list.addView(createCommentView(articleListInfo.getId(), commentsInfo,position));
				}
				// The "view all" row appears only when the total is above 5, and its text includes
				// the total count.
				if(articleListInfo.getComment_count() <= 5){
					mDiyHolder.home_diy_all_comment.setVisibility(View.GONE);
				}else{
					mDiyHolder.home_diy_all_comment.setVisibility(View.VISIBLE);
					mDiyHolder.home_diy_comment_count.setText(String.format("点击查看全部%s条评论", String.valueOf(articleListInfo.getComment_count())));
				}
			}
			
			// Opens the full post screen for this one article: index 0 into single-element lists
			// of the article id and category -1.
			mDiyHolder.home_diy_all_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Helper.checkConnectionAndTips(mContext)){
						ArrayList<Integer> mListArticleId = new ArrayList<Integer>();
						ArrayList<Integer> mListCategories = new ArrayList<Integer>();
						mListArticleId.add(articleListInfo.getId());
						mListCategories.add(-1);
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
			
			mDiyHolder.home_diy_btn_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Helper.checkConnectionAndTips(mContext)){
						// Guests and visitors get a login prompt, with the to_activity flag that
						// says where to return after login.
						if(!myApplication.isLogin() || myApplication.isVisitor()){
							Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
							Bundle bundle = new Bundle();
							bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
							Intent intent = new Intent(mContext, FansPieLoginActivity.class);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}else{
							// Only an unliked item starts the add-like task; tapping an item that
							// is already liked does nothing.
							if(articleListInfo.getIsLiked() == false){
								startAddLikeTask(articleListInfo.getId(),position);
								// This block runs only if the item is already marked liked at this
								// point. The flag is set by mAddLikeResponseListener when the task
								// reports success.
								if(articleListInfo.getIsLiked()){
									changeLikeIcon(mDiyHolder, true);
									localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
									localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
									userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
									// A stored avatar path starting with "http:" is used as is;
									// any other value is treated as relative and prefixed with the
									// root URL and "/app/".
									if(localUserSP.getString("avatar_path","").startsWith("http:")){
										userPath = localUserSP.getString("avatar_path","");
									}
									else{
										userPath = Base.getRootUrl()+"/app/"+localUserSP.getString("avatar_path","");
									}

									// The current user is put first in the liker ids and mapped to
									// their avatar, so the next rebuild of the row shows them
									// first.
									articleListInfo.getLiker_ids().add(0, userId);
									articleListInfo.getLiker().put(userId, userPath);
									if(userId > 0 && userPath.length() > 0)
										mDiyHolder.home_diy_avatar_img_list.addView(createImageView(1, 0, userId, userPath, imgWidth, imgHeight));
									// After the new avatar is added at the end, the child two
									// places from the end is hidden when the liker ids, minus one,
									// number at least as many as the row's children.
									if(mDiyHolder.home_diy_avatar_img_list.getChildCount()>0){
										int index = mDiyHolder.home_diy_avatar_img_list.getChildCount()-2;
										if(articleListInfo.getLiker_ids().size()-1 >= mDiyHolder.home_diy_avatar_img_list.getChildCount())
											mDiyHolder.home_diy_avatar_img_list.getChildAt(index).setVisibility(View.GONE);
									}
									// The full redraw rebuilds this row from the updated liker
									// list and like count.
									notifyDataSetChanged();
								}
							}
						}
					}
				}
			});
			
			mDiyHolder.home_diy_btn_comment.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_btn_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Helper.checkConnectionAndTips(mContext)){
						// Commenting needs a logged-in non-visitor and the top-detail category.
						// Failing any of these shows the login prompt, including for a logged-in
						// user in another category.
						if(myApplication.isLogin() && !myApplication.isVisitor() && mCategory == CategoryInfo.CATEGORY_EXP_DETAIL_TOP){
							if(ExpMallExpDetailActivity.instance != null){
								ExpMallExpDetailActivity.instance.setShowAddCommentLayout(articleListInfo.getId());
							}
						}else{
							Toast.makeText(mContext, "登录后，再畅所欲言吧！", Toast.LENGTH_SHORT).show();
							Bundle bundle = new Bundle();
							bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
							Intent intent = new Intent(mContext, FansPieLoginActivity.class);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				}
			});
			
			mDiyHolder.home_diy_btn_share.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					if(Helper.checkConnectionAndTips(mContext)){
						// Sharing does nothing outside the top-detail category. Inside it, the
						// activity gets the id, description and the image as it is shown now.
						if(mCategory != CategoryInfo.CATEGORY_EXP_DETAIL_TOP){
							
						}else{
							if(ExpMallExpDetailActivity.instance != null){
								ExpMallExpDetailActivity.instance.deal_with_umeng_share(articleListInfo.getId(),articleListInfo.getDescription(),mDiyHolder.home_diy_list_thumb_image.getDrawable());
							}
						}
					}
				}
			});
			
			mDiyHolder.home_diy_btn_more.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					if(Helper.checkConnectionAndTips(mContext)){
						// The owner's menu lists download (0) and delete (1); anyone else gets
						// download (0), report post (1) and report user (2).
						if(userId == articleListInfo.getAuthor_id()){
							final ShowMoreDialog showMoreDialog = new ShowMoreDialog(mContext,new String[]{"下载","删除"});
							showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
								@Override
								public void buttonEvent(int position) {
									if(position == 1){//删除
										DeleteMyTieTieTask deleteMyTieTieTask = new DeleteMyTieTieTask(mContext, articleListInfo.getId(), userId, new LinkedList<Integer>());
										deleteMyTieTieTask.setOnResponseListener(new DeleteMyTieTieTask.OnResponseListener() {
											@Override
											public void OnResponse(boolean result) {
												if(result == true){
													// On a successful delete, the post is removed from
													// mInfo and the list is redrawn.
													removeSpecialData(articleListInfo.getId());
													Toast.makeText(mContext, "删除完成", Toast.LENGTH_SHORT).show();
												}
											}
											@Override
											public void OnError(String errorMsg) {
												
											}
										});
										deleteMyTieTieTask.taskExecute();
									}else if(position == 0){//下载
										// Downloads the post image from its thumb path; only
										// success shows a toast.
										DownloadImageInBackgroundTask downloadImageInBackgroundTask = new DownloadImageInBackgroundTask(mContext, articleListInfo.getThumb_path());
										downloadImageInBackgroundTask.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {
											@Override
											public void OnResponse(Boolean result) {
												if(result == true){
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
						}else{
							final ShowMoreDialog showMoreDialog = new ShowMoreDialog(mContext,new String[]{"下载","举报该作品","举报该用户"});
							showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
								@Override
								public void buttonEvent(int position) {
									if(position == 1){
										prosecuteUserOrArticle(articleListInfo.getAuthor_id(), articleListInfo.getId());
									}else if(position == 2){
										// Passing article id 0 reports the author instead of a
										// post.
										prosecuteUserOrArticle(articleListInfo.getAuthor_id(), 0);
									}else if(position == 0){//下载
										DownloadImageInBackgroundTask downloadImageInBackgroundTask = new DownloadImageInBackgroundTask(mContext, articleListInfo.getThumb_path());
										downloadImageInBackgroundTask.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {
											@Override
											public void OnResponse(Boolean result) {
												if(result == true){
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
		}
		return convertView;
	}
	
	/**
	 * Switches the like button's background, icon, label and color between the liked and unliked
	 * looks.
	 */
	private void changeLikeIcon(DiyHolder mDiyHolder,
			boolean isLiked) {
		if(isLiked){
			mDiyHolder.home_diy_btn_like.setBackgroundResource(R.drawable.shape_home_diy_item_btn_line_press);
			mDiyHolder.home_diy_img_like.setImageResource(R.drawable.home_diy_item_liked);
			mDiyHolder.home_diy_font_like.setText("赞了");
			mDiyHolder.home_diy_font_like.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
		}else{
			mDiyHolder.home_diy_btn_like.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);
			mDiyHolder.home_diy_img_like.setImageResource(R.drawable.home_diy_item_unlike);
			mDiyHolder.home_diy_font_like.setText("赞");
			mDiyHolder.home_diy_font_like.setTextColor(mContext.getResources().getColor(R.color.likeFont));
		}
	}
	
	/**
	 * Strangers and fans get an enabled follow button. Any other friendship value disables the
	 * button and shows the followed state, so the button cannot be tapped again.
	 */
	private void initBtnFollowStyle(DiyHolder mDiyHolder, int friendship){
		if(friendship == ArticleTypeInfo.Friendship.stranger || friendship == ArticleTypeInfo.Friendship.my_fans){
			mDiyHolder.home_diy_info_btn_follow.setEnabled(true);
			mDiyHolder.home_diy_info_btn_follow_img.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_info_btn_follow_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_fans));
			mDiyHolder.home_diy_info_btn_follow_font.setText("关注");
			mDiyHolder.home_diy_info_btn_follow_font.setTextColor(mContext.getResources().getColor(R.color.black));
		}else{
			mDiyHolder.home_diy_info_btn_follow.setEnabled(false);
			mDiyHolder.home_diy_info_btn_follow_img.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_info_btn_follow_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_follows));
			mDiyHolder.home_diy_info_btn_follow_font.setText("已关注");
			mDiyHolder.home_diy_info_btn_follow_font.setTextColor(mContext.getResources().getColor(R.color.nineFont));
		}
	}
	
	/**
	 * Builds one tappable liker avatar: the picture with a shadow frame laid over it, both the
	 * same size with a 10 px right margin. Type 0 takes a built-in avatar by index; any other type
	 * loads path from the image cache. Every call in this class passes type 1.
	 */
	private FrameLayout createImageView(int type,int index, int uId, final String path,int imgWidth,int imgHeight){
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout frameLayout = new FrameLayout(mContext);
		frameLayout.setLayoutParams(frameParams);
		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
		imgParams.setMargins(0,0, 10, 0);
		ImageView avatar_img = new ImageView(mContext);
		avatar_img.setLayoutParams(imgParams);
		avatar_img.setScaleType(ScaleType.CENTER_CROP);
		ImageView avatar_img_frame = new ImageView(mContext);
		avatar_img_frame.setLayoutParams(imgParams);
		avatar_img_frame.setImageResource(R.drawable.portrait_shadow_new);
		if(type == 0){
			avatar_img.setImageResource(AvatarInfo.avatar_list[index]);
		}
		else{
			avatar_img.setTag(path);
			ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(avatar_img, mDefaultDrawable, mDefaultDrawable,path));
			ImageCacheManager.getImageListener(avatar_img, mDefaultDrawable, mDefaultDrawable,path);
		}
		
		frameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Helper.checkConnectionAndTips(mContext)){
					startIntent(uId);					
				}
			}
		});
		// The user id is also stored as the tag; the click itself uses the captured uId.
		frameLayout.setTag(uId);
		frameLayout.addView(avatar_img);
		frameLayout.addView(avatar_img_frame);
		
		return frameLayout;
	}
	/**
	 * The row position is stored as the tag, and the click reads it back to find the article in
	 * mInfo.
	 */
	private TextView createCommentView(int article_id,final CommentsInfo commentsInfo,int position){
		final TextView textCommentItem = new TextView(mContext);
		textCommentItem.setTag(position);
		textCommentItem.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
		textCommentItem.setPadding(0, commentPadding, 0 , commentPadding);
		textCommentItem.setBackgroundResource(R.drawable.trans_to_half_trans_selector);
		// A reply reads author + " 回复 " + target + "：" + text, where the middle part is 4
		// characters. With author "abc" and target "xy", the spans are 0..4 ("abc" and the space),
		// 3..7 (" 回复 "), 7..10 ("xy：") and 10 to the end (the text).
		if(commentsInfo.getTo_id()!= 0){
			String commentContent = commentsInfo.getComments_author()+" 回复 "+commentsInfo.getTo_UserName()+"："+commentsInfo.getComments_content().trim();
			Spannable sp = new SpannableString(commentContent);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.diy_font)), 0, commentsInfo.getComments_author().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont)), commentsInfo.getComments_author().length(), commentsInfo.getComments_author().length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.diy_font)), commentsInfo.getComments_author().length() + 4, commentsInfo.getComments_author().length() + 4 + commentsInfo.getTo_UserName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont)), commentsInfo.getComments_author().length() + 4 + commentsInfo.getTo_UserName().length() + 1, commentContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textCommentItem.setText(sp);
		}else{
			// A plain comment colors the author and the full-width colon, then the text in the
			// comment color; for author "abc" the split is 0..4 and 4 to the end.
			String commentContent = commentsInfo.getComments_author()+"："+commentsInfo.getComments_content().trim();
			Spannable sp = new SpannableString(commentContent);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.diy_font)), 0, commentsInfo.getComments_author().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.likeCount)), commentsInfo.getComments_author().length() + 1, commentContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textCommentItem.setText(sp);
		}
		// LinkMovementMethod lets the view take touch events on the spanned text.
		textCommentItem.setMovementMethod(LinkMovementMethod.getInstance());
		textCommentItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Helper.checkConnectionAndTips(mContext)){
					if(!myApplication.isLogin() || myApplication.isVisitor()){
						Toast.makeText(mContext, R.string.tips_login_to_reply, Toast.LENGTH_SHORT).show();
						Bundle bundle=new Bundle();
						bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
						Intent intent = new Intent(mContext, FansPieLoginActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}else{
						int index = 0;
						if(textCommentItem.getTag() != null){
							index = (Integer) textCommentItem.getTag();
						}
						ArticleListInfo articleListInfo = mInfo.get(index);
						// Replying is refused for the user's own comment and in any category other
						// than top-detail; both cases show the same "can't reply to yourself"
						// toast.
						if(userId == commentsInfo.getAuthor_id() || mCategory != CategoryInfo.CATEGORY_EXP_DETAIL_TOP){
							Toast.makeText(mContext, R.string.tips_cant_reply_yourself, Toast.LENGTH_SHORT).show();
						}else{
							if(ExpMallExpDetailActivity.instance != null){
								// Opens the activity's reply box with the article, the parsed
								// comment id and the comment author; parseInt throws if the
								// comment id is not a decimal number.
								ExpMallExpDetailActivity.instance.setShowReplyLayout(articleListInfo.getId(), Integer.parseInt(commentsInfo.getComment_id()) , commentsInfo.getAuthor_id(), commentsInfo.getComments_author(), mCategory);
							}
						}
					}
				}
			}
		});
		return textCommentItem;
	}
	
	/**
	 * Tapping one's own avatar opens the personal page. Any other id opens that user's center with
	 * "user_id" in the extras.
	 */
	private void startIntent(int uId){
		if(uId != userId){
			Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("user_id", uId);
			it.putExtras(bundle);
			mContext.startActivity(it);
		}else{
			//跳转到个人中心
			Intent it = new Intent(mContext, FansPiePersonActivity.class);
			mContext.startActivity(it);
		}
	}
	
	/**
	 * Returns a number from 0 to 8.
	 */
	private int getRandomIndex() {
		return new Random().nextInt(9);
	}
	
	/**
	 * One shared listener for every add-like task. It finds the item by the position the task
	 * reports, so that position has to still match mInfo when the result arrives.
	 */
	private GetAddLikeTask.OnResponseListener mAddLikeResponseListener = new GetAddLikeTask.OnResponseListener() {
		public void OnResponse(ArrayList<CategoryDataInfo> response) {}
		public void OnError(String error) {}
		// On success, the item is marked liked, its count goes up by one, and two like events are
		// sent to each analytics agent. On failure, it is marked unliked.
		public void OnChangeToIsLike(boolean isSucceeded,int position) {
			if (isSucceeded) {
				mInfo.get(position).setIsLiked(isSucceeded);
				mInfo.get(position).setLike_count(mInfo.get(position).getLike_count()+1);
				
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");
				
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				
			}else{
				mInfo.get(position).setIsLiked(isSucceeded);
			}
		}
	};
	
	/**
	 * The remove-like listener leaves every callback empty, so the task result changes nothing in
	 * this adapter.
	 */
	private GetRemoveLikeTask.OnResponseListener mRemoveLikeResponseListener = new GetRemoveLikeTask.OnResponseListener() {
		public void OnResponse(ArrayList<CategoryDataInfo> response) {}
		public void OnError(String error) {}
		public void OnChangeToIsLike(boolean isSucceeded) {
			
		}
	};
	/**
	 * The position is handed to the task so that the shared listener can update the right item.
	 */
	public void startAddLikeTask(int articleID,int position) {
		GetAddLikeTask getAddLikeTask = new GetAddLikeTask(mContext, articleID, position);
		getAddLikeTask.setOnResponseListener(mAddLikeResponseListener);
		getAddLikeTask.taskExecute();
	}
	
	/**
	 * Reports through ProsecuteTask and shows a success or failure toast; an error counts as
	 * failure.
	 */
	private void prosecuteUserOrArticle(int userID,int articleID){
		ProsecuteTask prosecuteTask = new ProsecuteTask(mContext, articleID, userID);
		prosecuteTask.setOnResponseListener(new ProsecuteTask.OnResponseListener() {
			@Override
			public void OnResponse(boolean result) {
				if(result){
					Toast.makeText(mContext, R.string.tips_prosecute_success, Toast.LENGTH_SHORT).show();
				}else{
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

	public void startRemoveLikeTask(int articleID) {
		GetRemoveLikeTask getRemoveLikeTask = new GetRemoveLikeTask(mContext, articleID);
		getRemoveLikeTask.setOnResponseListener(mRemoveLikeResponseListener);
		getRemoveLikeTask.taskExecute();
	}
	
	/**
	 * Holds the views of one type-4 row so a recycled row is not looked up again with
	 * findViewById.
	 */
	private class DiyHolder {
		FrameLayout home_diy_list_linear,home_diy_like_layout;
		LinearLayout author_ico_linear,author_rank_linear,home_diy_avatar_img_list,home_diy_comment_list,home_diy_user_comment_list,home_diy_comment_layout,home_diy_all_comment;
		ImageView  home_diy_like_avatar,home_diy_img_like,home_diy_info_btn_follow_img;
		ImageView home_diy_list_portrait;
		TextView home_diy_user_name,home_diy_user_comment,home_diy_comment_count;
		TextView home_diy_font_like,home_diy_list_from_topic,home_diy_list_author,home_diy_list_date,home_diy_info_btn_follow_font,home_diy_list_title_content;
		ImageView home_diy_item_rec_flag;
		ImageView  home_diy_list_thumb_image;
		LinearLayout home_diy_list_title,home_diy_list_hot_topic;
		RelativeLayout home_diy_list_topic_layout;
		LinearLayout home_diy_info_btn_follow,home_diy_btn_like,home_diy_btn_comment,home_diy_btn_share,home_diy_btn_more;

		FrameLayout portrait_layout;
		TextView home_diy_list_from;
	}
	
	/**
	 * Same value as getCount: the number of items in mInfo.
	 */
	public int getExpTopSize() {
		return mInfo.size();
	}
	
}
