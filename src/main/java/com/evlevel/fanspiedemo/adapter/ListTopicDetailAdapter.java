/*
 * Binds the rows of a topic page for a list view. The header row for the topic has item type -2,
 * and each post card has item type 4; every row is an ArticleListInfo kept in mInfo. Callers fill
 * the list through addItemFirst, which replaces all rows, or addItemLast, which appends only ids
 * not already recorded in idList. getView then inflates or recycles a row, caches its child views
 * in a DiyHolder or TopicHeadHolder tag, and rebinds every field from the row's data. Click
 * handlers start activities or background tasks, and the follow, like and delete callbacks write
 * results back into mInfo before the list is refreshed through notifyDataSetChanged.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlevel.fanspiedemo.app.FansPieKeywordActivity;
import com.evlevel.fanspiedemo.app.FansPieLikeDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieManACGGameActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.FansPieTopicActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.DeleteMyTieTieTask;
import com.evlevel.fanspiedemo.task.DownloadImageInBackgroundTask;
import com.evlevel.fanspiedemo.task.GetAddLikeTask;
import com.evlevel.fanspiedemo.task.GetRemoveLikeTask;
import com.evlevel.fanspiedemo.task.ProsecuteTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ShowExpressionsActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;
import com.evlevel.fanspiedemo.widget.GradientProgressBar;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTopicDetailAdapter extends BaseAdapter {

	/**
	 * Table, database file and schema of the local store of downloaded expression packs. They are
	 * handed to DBHelper in the constructor, and checkExpExist is the only method here that
	 * queries them.
	 */
	private static final String TABLE_EXPSTORE = "TBL_ExpStore";
	private static final String DATABASE_NAME = "DB_ExpStore.db";
	/**
	 * checkExpExist reads exp_id, version, folder_path and entries_json from this table.
	 * entries_json must hold a JSON object whose "entries" array lists each file of a pack by
	 * "path" and "path_thumb", both relative to folder_path.
	 */
	private static final String DATABASE_CREATE = " create table " + TABLE_EXPSTORE + 
 			"(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Compared with CategoryInfo.CATEGORY_73 to decide whether sharing a card and replying to a
	 * comment are forwarded to the open FansPieTopicActivity. With any other category those two
	 * actions do nothing beyond their checks.
	 */
	private Context mContext;
	private int mCategory;
	
	private int commentPadding;
	/**
	 * Id of the signed-in user, parsed from the "uid" preference, which is stored as a string. It
	 * is compared with author ids to hide the follow button, to choose between the owner's and the
	 * visitor's "more" menu, and to route avatar taps in startIntent.
	 */
	private int userId;
	/**
	 * Avatar of the signed-in user. The like handler rebuilds it as an absolute URL just before
	 * drawing the user among the likers of a card.
	 */
	private String userPath;
	private SharedPreferences localLoginSP = null;
	private SharedPreferences localUserSP = null;
	
	/**
	 * Rows in display order. getItemViewType, getView, the comment click handler and the like
	 * callback all index into this list by position, so a position is only meaningful against its
	 * current contents.
	 */
	private LinkedList<ArticleListInfo> mInfo;
	private DBHelper dbHelper;
	/**
	 * Ids (getId) of every row accepted by addItemFirst or addItemLast, used only to drop
	 * duplicates in addItemLast. listDownloadFlag gets one false per accepted id.
	 * removeSpecialData and clearItems change mInfo only, so an id they remove still counts as
	 * seen by addItemLast.
	 */
	private ArrayList<Integer> idList;
	private ArrayList<Boolean> listDownloadFlag;
	/**
	 * Pixel sizes converted once from dp in the constructor. At a density of 3, mTenMargin is 30
	 * px, mFifteenMargin 45 px and mImgWidth, the side of a liker avatar, 105 px.
	 */
	private int mTenMargin;
	private int mFifteenMargin;
	private int mSixMargin;
	private int mImgWidth;
	/**
	 * Number of liker avatars that fit on the current card. It is recomputed on every bind of a
	 * post card from the width left beside the like label, and is capped at 10.
	 */
	private int imgCount;
	private int imgCount_twoWrod;
	private HashMap<Integer, ArrayList<Integer>> avatars;
	
	/**
	 * Used by the thumbnail loader both while an image is loading and when loading fails.
	 */
	private Drawable mDefaultDrawable;
	/**
	 * One dialog shared by all cards. Each follow tap sets a new response listener on it, which
	 * replaces the listener set by the card tapped before.
	 */
	private FollowReasonDialog mFollowReasonDialog;
	
	/**
	 * Title of the topic, stored again each time the header row is bound.
	 */
	private String topic_title;

	private MyApplication myApplication;

	/**
	 * Screen width in pixels, read once. Card thumbnails, header images and the liker avatar count
	 * are all sized from it.
	 */
	private final int screenWidth;
	
	/**
	 * The list starts empty and getCount returns 0 until addItemFirst or addItemLast is called.
	 * The constructor reads the stored login and avatar, converts the dp sizes and creates the
	 * helper for the expression store.
	 */
	public ListTopicDetailAdapter(Context mContext, int category) {
		super();
		
		this.mContext = mContext;
		this.mCategory = category;
		
		mInfo = new LinkedList<ArticleListInfo>();
		idList = new ArrayList<Integer>();
		listDownloadFlag = new ArrayList<Boolean>();
		
		myApplication = (MyApplication) mContext.getApplicationContext();
		
		screenWidth = Base.getScreenWidthPx(mContext);
		
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		mFollowReasonDialog = new FollowReasonDialog(mContext);
		
		localLoginSP =  mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		localUserSP =  mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// A missing "uid" falls back to "0", so a signed-out user has id 0. A stored value that is
		// not a number makes Integer.parseInt throw here and again on every getView.
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		userPath = localUserSP.getString("avatar_path", null);
		
		commentPadding = Helper.dip2px(mContext, 2.0f);
        mSixMargin = Helper.dip2px(mContext, 6.0f);
     	mTenMargin = Helper.dip2px(mContext, 10.0f);
		mFifteenMargin = Helper.dip2px(mContext, 15.0f);
		mImgWidth = Helper.dip2px(mContext, 35.0f);
		dbHelper = new DBHelper(mContext, DATABASE_NAME, DATABASE_CREATE, TABLE_EXPSTORE, DATABASE_VERSION);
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
		// Returns getArticle_id, while duplicate checks, lookups by id, deletes and like tasks all
		// use getId.
		return mInfo.get(position).getArticle_id();
	}

	/**
	 * 根据Article的id来查询对应的info数据
	 *
	 */
	public ArticleListInfo getItemByArticleId(int article_id){
		// Linear scan that compares getId, not getArticle_id, with the argument and returns the
		// first match. When nothing matches it returns null, and startAddLikeTask turns that into
		// index -1 through indexOf, because mInfo holds no null rows.
		Iterator<ArticleListInfo> it = mInfo.iterator();
		ArticleListInfo info = null;
		while(it.hasNext()){
			info = it.next();
			if(info.getId() == article_id)
				return info;
		}
		
		return null;
	}

	/**
	 * 从列表后添加记录
	 * 
	 */
	public void addItemLast(List<ArticleListInfo> datas) {
		// A row is appended only if its id is not yet in idList, so a page that overlaps the
		// previous one adds only the new posts, and repeated ids inside datas keep only their
		// first row. idList.contains is a linear search, so one call costs about datas.size()
		// times idList.size() comparisons. No refresh is triggered here; the caller must call
		// notifyDataSetChanged.
		for (ArticleListInfo newData : datas) {
			if(!idList.contains(newData.getId())){
				mInfo.addLast(newData);
				idList.add(newData.getId());
				listDownloadFlag.add(false);
			}
		}
	}
	
	/**
	 * 用新数据替换列表记录
	 * 
	 */
	public void addItemFirst(List<ArticleListInfo> datas) {
		// Replaces all rows with datas exactly as given, including any repeated ids, then rebuilds
		// idList and listDownloadFlag so they match the new rows one for one. Like addItemLast, it
		// leaves notifyDataSetChanged to the caller.
		mInfo.clear();
		mInfo.addAll(datas);
		idList.clear();
		listDownloadFlag.clear();
		for(int no =0; no < datas.size();no++){
			idList.add(datas.get(no).getId());
			listDownloadFlag.add(false);
		}
	}	
	
	/**
	 * Sets the friendship value on every row by the given author, so all of that author's cards
	 * switch follow state together, then refreshes the list. initBtnFollowStyle shows 0 and 1 as
	 * not followed and any other value as followed.
	 */
	public void updateItem(int author_id, int order){
		for (ArticleListInfo info : mInfo) {
			if(info.getAuthor_id() == author_id){
				info.setFriendship(order);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Article type 4 maps to the post card and -2 to the topic header; any other type is
		// reported as 0. getView inflates and binds a layout for types 4 and -2 only.
		ArticleListInfo articleInfo = mInfo.get(position);
		
		if (articleInfo.getType() == 4) {
			return 4;
			
		} else if (articleInfo.getType() == -2){
			return -2;
			
		} else {
			return 0;
		}
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Binds one row. On first use it inflates the layout for the row's type and caches the
		// child views in a holder; on every call it rebinds every field and listener from the
		// row's ArticleListInfo.
		final ArticleListInfo articleListInfo = mInfo.get(position);
		final int type = getItemViewType(position);
		
		// The uid is read again on each bind, so a login or logout since construction changes the
		// ownership checks below: the follow button, the "more" menu and avatar routing.
		localLoginSP =  mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		
		// Child views are looked up once, when a row is first inflated, and the holder is stored
		// as the view's tag. A recycled row reuses that holder, so everything that differs between
		// articles must be set again in the binding code below, not only in this block.
		if (convertView == null) {
			if (type == 4) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.home_card_style_diy_item, null);
				DiyHolder mDiyHolder = new DiyHolder();
				mDiyHolder.home_diy_item_rec_flag = (ImageView)convertView.findViewById(R.id.home_diy_item_rec_flag);
				mDiyHolder.home_diy_list_thumb_image = (ImageView) convertView.findViewById(R.id.home_diy_list_thumb_image);
				mDiyHolder.author_rank_linear = (LinearLayout) convertView.findViewById(R.id.author_rank_linear);
				mDiyHolder.author_ico_linear = (LinearLayout) convertView.findViewById(R.id.author_ico_linear);
				mDiyHolder.home_diy_list_title = (LinearLayout) convertView.findViewById(R.id.home_diy_list_title);
				mDiyHolder.home_diy_list_title_content = (TextView) convertView.findViewById(R.id.home_diy_list_title_content);
				mDiyHolder.home_diy_list_linear = (FrameLayout) convertView.findViewById(R.id.home_diy_list_linear);
				mDiyHolder.home_diy_list_author = (TextView)convertView.findViewById(R.id.home_diy_list_author);
				mDiyHolder.home_diy_list_date_ico = (ImageView)convertView.findViewById(R.id.home_diy_list_date_ico);
				mDiyHolder.home_diy_list_date = (TextView)convertView.findViewById(R.id.home_diy_list_date);
				mDiyHolder.portrait_layout = (FrameLayout)convertView.findViewById(R.id.portrait_layout);
				mDiyHolder.home_diy_list_portrait = (SimpleDraweeView)convertView.findViewById(R.id.home_diy_list_portrait);
				mDiyHolder.home_diy_list_topic_layout = (RelativeLayout)convertView.findViewById(R.id.home_diy_list_topic_layout);
				mDiyHolder.home_diy_list_from_topic = (TextView)convertView.findViewById(R.id.home_diy_list_from_topic);
				mDiyHolder.home_diy_keyword_layout = (AutomaticWrapLayout) convertView.findViewById(R.id.home_diy_tietie_keyword_layout);
				mDiyHolder.home_diy_info_btn_follow = (LinearLayout)convertView.findViewById(R.id.home_diy_info_btn_follow);
				mDiyHolder.home_diy_info_btn_follow_img = (ImageView)convertView.findViewById(R.id.home_diy_info_btn_follow_img);
				mDiyHolder.home_diy_info_btn_follow_font = (TextView)convertView.findViewById(R.id.home_diy_info_btn_follow_font);
				mDiyHolder.home_diy_btn_like = (LinearLayout)convertView.findViewById(R.id.home_diy_btn_like);
				mDiyHolder.home_diy_img_like = (ImageView)convertView.findViewById(R.id.home_diy_img_like);
				mDiyHolder.home_diy_like_count = (TextView)convertView.findViewById(R.id.home_diy_like_count);
				mDiyHolder.home_diy_btn_comment = (LinearLayout)convertView.findViewById(R.id.home_diy_btn_comment);
				mDiyHolder.home_diy_comment_count = (TextView)convertView.findViewById(R.id.home_diy_comment_count);
				mDiyHolder.home_diy_btn_share = (LinearLayout)convertView.findViewById(R.id.home_diy_btn_share);
				mDiyHolder.home_diy_btn_more = (LinearLayout)convertView.findViewById(R.id.home_diy_btn_more);
				mDiyHolder.home_diy_avatar_img_list_lay = (RelativeLayout)convertView.findViewById(R.id.home_diy_avatar_img_list_lay);
				mDiyHolder.home_diy_avatar_img_list = (LinearLayout)convertView.findViewById(R.id.home_diy_avatar_img_list);
				mDiyHolder.home_diy_avatar_img_text = (TextView)convertView.findViewById(R.id.home_diy_avatar_img_text);
				mDiyHolder.home_diy_like_layout = (FrameLayout)convertView.findViewById(R.id.home_diy_like_layout);
				mDiyHolder.home_diy_like_avatar = (ImageView)convertView.findViewById(R.id.home_diy_like_avatar);
				convertView.setTag(mDiyHolder);
				
				avatars = new HashMap<Integer, ArrayList<Integer>>();
				avatars.put(position, null);
				
				// Thumbnail visibility is set when the row is inflated and again on every bind, so
				// a recycled row follows the article it now shows.
				if(articleListInfo.getThumb_path().length() == 0){
					mDiyHolder.home_diy_list_thumb_image.setVisibility(View.GONE);
				}else{
					mDiyHolder.home_diy_list_thumb_image.setVisibility(View.VISIBLE);
				}
				
			} else if (type == -2) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.home_topic_detail_head, null);
				TopicHeadHolder mTopicHeadHolder = new TopicHeadHolder();
				mTopicHeadHolder.home_topic_detail_head_sign_layout = (LinearLayout)convertView.findViewById(R.id.home_topic_detail_head_sign_layout);
				mTopicHeadHolder.home_topic_detail_head_avatar = (SimpleDraweeView) convertView.findViewById(R.id.home_topic_detail_head_avatar);
				mTopicHeadHolder.home_topic_detail_head_author = (TextView) convertView.findViewById(R.id.home_topic_detail_head_author);
				mTopicHeadHolder.home_topic_detail_head_gender = (LinearLayout) convertView.findViewById(R.id.home_topic_detail_head_gender);
				mTopicHeadHolder.home_topic_detail_head_sign_progressbar_layout = (RelativeLayout)convertView.findViewById(R.id.home_topic_detail_head_sign_progressbar_layout);
				mTopicHeadHolder.home_topic_detail_head_sign_progressbar = (GradientProgressBar)convertView.findViewById(R.id.home_topic_detail_head_sign_progressbar);
				mTopicHeadHolder.home_topic_detail_head_sign = (FrameLayout)convertView.findViewById(R.id.home_topic_detail_head_sign);
				mTopicHeadHolder.home_topic_detail_head_sign_bg = (FrameLayout)convertView.findViewById(R.id.home_topic_detail_head_sign_bg);
				mTopicHeadHolder.home_topic_detail_head_sign_count = (TextView)convertView.findViewById(R.id.home_topic_detail_head_sign_count);
				mTopicHeadHolder.home_topic_detail_head_sign_desc = (TextView)convertView.findViewById(R.id.home_topic_detail_head_sign_desc);
				mTopicHeadHolder.home_topic_detail_head_sign_desc_layout = (LinearLayout)convertView.findViewById(R.id.home_topic_detail_head_sign_desc_layout);
				mTopicHeadHolder.home_topic_detail_head_sign_end = (TextView)convertView.findViewById(R.id.home_topic_detail_head_sign_end);
				mTopicHeadHolder.home_topic_detail_head_sign_btn = (Button)convertView.findViewById(R.id.home_topic_detail_head_sign_btn);
				mTopicHeadHolder.home_topic_detail_head_layout = (LinearLayout) convertView.findViewById(R.id.home_topic_detail_head_layout);
				mTopicHeadHolder.home_topic_detail_head_img = (SimpleDraweeView) convertView.findViewById(R.id.home_topic_detail_head_img);
				mTopicHeadHolder.home_topic_detail_join_count = (TextView) convertView.findViewById(R.id.home_topic_detail_join_count);
				mTopicHeadHolder.home_topic_detail_description = (TextView) convertView.findViewById(R.id.home_topic_detail_description);
				mTopicHeadHolder.home_topic_detail_btn_game = (LinearLayout) convertView.findViewById(R.id.home_topic_detail_btn_game);
				mTopicHeadHolder.btn_download_ico = (ImageView)convertView.findViewById(R.id.btn_download_ico);
				mTopicHeadHolder.btn_download_name = (TextView)convertView.findViewById(R.id.btn_download_name);
				convertView.setTag(mTopicHeadHolder);

			} 
		}
			
		if (type == 4) {
			final DiyHolder mDiyHolder = (DiyHolder) convertView.getTag();
			// Recommend flag and date icon are hidden on each bind. Kind 1 and kind 2 replace the
			// date with the labels "推荐" and "最热" in their own colors; any other kind shows the
			// article's datetime formatted by Helper.handleDateTime.
			mDiyHolder.home_diy_item_rec_flag.setVisibility(View.GONE);
			mDiyHolder.home_diy_list_date_ico.setVisibility(View.GONE);
			if(articleListInfo.getKind() == 1){
				mDiyHolder.home_diy_list_date.setText("推荐");
				mDiyHolder.home_diy_list_date.setTextColor(mContext.getResources().getColor(R.color.topic_detail_tag_top));
				
			} else if(articleListInfo.getKind() == 2){
				mDiyHolder.home_diy_list_date.setText("最热");
				mDiyHolder.home_diy_list_date.setTextColor(mContext.getResources().getColor(R.color.topic_detail_tag_hot));
				
			} else {
				mDiyHolder.home_diy_list_date.setText(Helper.handleDateTime(articleListInfo.getDatetime()));
				mDiyHolder.home_diy_list_date.setTextColor(mContext.getResources().getColor(R.color.nineFont));
			}
			
			mDiyHolder.home_diy_list_topic_layout.setVisibility(View.GONE);
			
			// Thumbnail is a square as wide as the screen minus a 10 dp margin on each side. On a
			// 1080 px screen at density 3 this gives 1080 − 60 = 1020 px by 1020 px.
			int fWidth = screenWidth - mTenMargin * 2;
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(fWidth, fWidth);
			mDiyHolder.home_diy_list_thumb_image.setLayoutParams(param);
			
			// A description that is blank after trimming hides the text view. getDescription must
			// not return null here.
			if (articleListInfo.getDescription().trim().length() > 0) {
				mDiyHolder.home_diy_list_title_content.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_list_title_content.setText(articleListInfo.getDescription());
				
			} else {
				mDiyHolder.home_diy_list_title_content.setVisibility(View.GONE);
			}
			
			// One chip is built per keyword id, labelled from getKeyWordMap. The layout is emptied
			// first because a recycled row still holds the chips of the article it showed before.
			if (articleListInfo.getKeyWord_ids().size() > 0) {
				mDiyHolder.home_diy_keyword_layout.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_keyword_layout.removeAllViews();
				
				for (int i = 0; i < articleListInfo.getKeyWord_ids().size(); i++) {
					
					final int keyword_id = articleListInfo.getKeyWord_ids().get(i);
					final String keyword_value = articleListInfo.getKeyWordMap().get(keyword_id);
					
					final TextView textView = new TextView(mContext); 
					LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
					textParams.rightMargin = Helper.dip2px(mContext, 15f);
					textParams.leftMargin = Helper.dip2px(mContext, 15f);
					textParams.topMargin = Helper.dip2px(mContext, 6f);
					textParams.bottomMargin = Helper.dip2px(mContext, 6f);
					textParams.gravity = Gravity.CENTER;
					textView.setLayoutParams(textParams);
	 
					textView.setText(keyword_value);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
					
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
	 
					final LinearLayout textLayout = new LinearLayout(mContext); 
					LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
					textLayout.setLayoutParams(textLayoutParams);
	 
					textLayout.setBackgroundResource(R.drawable.tietie_keyword_selector);
					// The chip's view id carries the keyword id. The click handler reads it back
					// together with the trimmed label and opens the keyword page, or shows the
					// no-network toast when there is no connection.
					textLayout.setId(keyword_id);
					
					textLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (Helper.checkConnection(mContext)) {
								
								Intent intent = new Intent(mContext, FansPieKeywordActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("keyword_id", textLayout.getId());
								bundle.putString("keyword_value", textView.getText().toString().trim());
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								
							} else {
								Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
							}
							
						}
					});
	 
					textLayout.addView(textView);				
					mDiyHolder.home_diy_keyword_layout.addView(textLayout);
				}
				
			} else {
				mDiyHolder.home_diy_keyword_layout.setVisibility(View.GONE);
				mDiyHolder.home_diy_keyword_layout.removeAllViews();
			}

			// The author id is set as the portrait's tag. A tap opens that author's page through
			// startIntent, which opens the user's own page when the author is the signed-in user.
			mDiyHolder.portrait_layout.setTag(articleListInfo.getAuthor_id());
			mDiyHolder.portrait_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Helper.checkConnectionAndTips(mContext)) {
						
						startIntent(articleListInfo.getAuthor_id());
						
					}
					
				}
			});
			
			// Cards by the signed-in user have no follow button; other cards style it from the
			// row's friendship value.
			if (articleListInfo.getAuthor_id() == userId) {
				mDiyHolder.home_diy_info_btn_follow.setVisibility(View.GONE);
				
			} else {
				mDiyHolder.home_diy_info_btn_follow.setVisibility(View.VISIBLE);
				
				initBtnFollowStyle(mDiyHolder, articleListInfo.getFriendship());

				mDiyHolder.home_diy_info_btn_follow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Following needs a connection and a full login that is not a visitor
						// session; otherwise a toast is shown and the login screen opened. The
						// reason dialog is shown for the card's author.
						if(Helper.checkConnectionAndTips(mContext)){
							if (myApplication.isLogin() && !myApplication.isVisitor()) {
								mFollowReasonDialog.showDialog(articleListInfo.getAuthor_id());
								// The dialog is shared, so this listener replaces any set by
								// another card. On success friendship becomes 2, which
								// initBtnFollowStyle shows as followed and disabled; failure and
								// errors only show a toast.
								mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener(){
									
									@Override
									public void OnResponse(Boolean isSucceeded) {
										if(isSucceeded){
											articleListInfo.setFriendship(2);
											initBtnFollowStyle(mDiyHolder, articleListInfo.getFriendship());
											
										}else{
											Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void OnError(String error) {
										Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
									}				
								});
								
							} else {
								Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(mContext, FansPieLoginActivity.class);
								mContext.startActivity(intent);
							}
						}
					}
				});
			}
			
			if (articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().startsWith("http://")) {
				Uri uri = Uri.parse(articleListInfo.getAuthor_avatar());
				mDiyHolder.home_diy_list_portrait.setImageURI(uri);
				
			} else {
				int dipWidth = Math.round(Base.getScreenWidthPx(mContext) / 3f);
				new ImageResizer(mContext, dipWidth);
				for(int i=0; i<AvatarInfo.avatar_list.length; i++){
					if(null != articleListInfo.getAuthor_avatar() && articleListInfo.getAuthor_avatar().equals(String.valueOf(i))){
						mDiyHolder.home_diy_list_portrait.setImageBitmap(
								ImageResizer.decodeSampledBitmapFromResource(mContext.getResources(), AvatarInfo.avatar_list[i], dipWidth, dipWidth));
						break;
					}
				}
			}
			
			mDiyHolder.home_diy_list_author.setText(articleListInfo.getAuthor());
			ImageView genderView = new ImageView(mContext);
			// The gender container is emptied and a new icon view added on each bind, so recycled
			// rows never collect icons. Gender 1 shows the male icon, 2 the female icon and any
			// other value the unknown icon; the name color is the same in all three cases.
			mDiyHolder.author_ico_linear.removeAllViews();
			genderView.setScaleType(ScaleType.CENTER_INSIDE);
			genderView.setAdjustViewBounds(true);
			
			if (articleListInfo.getAuthor_gender() == 1) {
				mDiyHolder.home_diy_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				genderView.setImageResource(R.drawable.gender_male_ico);
				mDiyHolder.author_ico_linear.addView(genderView);
				
			} else if (articleListInfo.getAuthor_gender() == 2) {
				mDiyHolder.home_diy_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				genderView.setImageResource(R.drawable.gender_female_ico);
				mDiyHolder.author_ico_linear.addView(genderView);
				
			} else {
				mDiyHolder.home_diy_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				genderView.setImageResource(R.drawable.gender_unknow_ico);
				mDiyHolder.author_ico_linear.addView(genderView);
			}
			
			// The thumbnail path is kept as the view's tag and handed to ImageCacheManager, with
			// the default drawable shown while loading and on error. An empty path hides the view;
			// getThumb_path must not return null.
			if (articleListInfo.getThumb_path().length() != 0) {
				mDiyHolder.home_diy_list_thumb_image.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_list_thumb_image.setTag(articleListInfo.getThumb_path());
				
				ImageCacheManager.loadImage(articleListInfo.getThumb_path(), ImageCacheManager.getImageListener(
						mDiyHolder.home_diy_list_thumb_image, mDefaultDrawable, mDefaultDrawable, articleListInfo.getThumb_path()));
			} else {
				mDiyHolder.home_diy_list_thumb_image.setVisibility(View.GONE);
			}
			
			// txtWidth is the width of the like label measured with a default Paint, plus 5 dp.
			// The liker avatar row gets the width that remains. Counts above 999 are shown as
			// "999+".
			Paint paint = new Paint();
			int txtWidth = 0;
	        // With no likes, the count is hidden and txtWidth stays 0, so the whole row width is
	        // left for liker avatars.
	        if (articleListInfo.getLike_count() <= 0) {
	        	mDiyHolder.home_diy_like_count.setVisibility(View.GONE);
	        	
			} else if(articleListInfo.getLike_count() <= 999) {
				// Example: 42 likes gives the label "42人赞过" and the count "42". Tapping the label
				// opens the like list, passing the article's getId as "Article_id".
				txtWidth = (int)paint.measureText(articleListInfo.getLike_count() + "人赞过") + Helper.dip2px(mContext, 5);
				mDiyHolder.home_diy_avatar_img_text.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_avatar_img_text.setText(articleListInfo.getLike_count() + "人赞过");
				mDiyHolder.home_diy_avatar_img_text.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext, FansPieLikeDetailActivity.class);
						Bundle bd = new Bundle();
						bd.putInt("Article_id", articleListInfo.getId());
						it.putExtras(bd);
						mContext.startActivity(it);
					}
				});
				mDiyHolder.home_diy_like_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_like_count.setText(String.valueOf(articleListInfo.getLike_count()));
				
	        } else if(articleListInfo.getLike_count() > 999) {
	        	txtWidth = (int)paint.measureText("999+赞过") + Helper.dip2px(mContext, 5);
	        	mDiyHolder.home_diy_avatar_img_text.setVisibility(View.VISIBLE);
	        	mDiyHolder.home_diy_avatar_img_text.setText("999+赞过");
	        	mDiyHolder.home_diy_avatar_img_text.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent it = new Intent(mContext, FansPieLikeDetailActivity.class);
						Bundle bd = new Bundle();
						bd.putInt("Article_id", articleListInfo.getId());
						it.putExtras(bd);
						mContext.startActivity(it);
					}
				});
	        	mDiyHolder.home_diy_like_count.setVisibility(View.VISIBLE);
	        	mDiyHolder.home_diy_like_count.setText("999+");
	        }
			// Worked example: screenWidth 1080, txtWidth 100, mTenMargin 30 and mImgWidth 105 give
			// (1080 − 100 − 60) / (105 + 30) = 920 / 135 = 6 avatars, after integer division.
			// Wider screens are capped at 10.
			int size = articleListInfo.getLiker_ids().size();
			
				imgCount = (screenWidth - txtWidth - mTenMargin * 2) / (mImgWidth + mTenMargin);
				imgCount = imgCount > 10 ? 10 : imgCount;
			
			// Both non-empty branches below draw the first min(size, imgCount) likers, and both
			// clear the list first because of recycling. getLiker maps a liker id to an avatar
			// path; ids of 0 or less and empty paths are skipped, so fewer bubbles than likers may
			// be drawn.
			if (size > imgCount) {
				size = imgCount;
			}
			
			// No likers: the avatar list is emptied and its container hidden.
			if (size == 0) {
				mDiyHolder.home_diy_avatar_img_list.removeAllViews();
				mDiyHolder.home_diy_avatar_img_list_lay.setVisibility(View.GONE);
				
			} else if (size < imgCount) {
				mDiyHolder.home_diy_avatar_img_list_lay.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_avatar_img_list.removeAllViews();
				
				for (int i = 0; i < size; i++) {
					int id = articleListInfo.getLiker_ids().get(i);
					String path = articleListInfo.getLiker().get(id);
					if (id > 0 && path.length() > 0) {						
						mDiyHolder.home_diy_avatar_img_list.addView(createImageView(1, 0, id, path));
					}
				}
				
			} else if (size >= imgCount) {
				mDiyHolder.home_diy_avatar_img_list_lay.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_avatar_img_list.removeAllViews();
				
				for (int i = 0; i < imgCount; i++) {
					int id = articleListInfo.getLiker_ids().get(i);
					String path = articleListInfo.getLiker().get(id);
					if (id > 0 && path.length() > 0) {						
						mDiyHolder.home_diy_avatar_img_list.addView(createImageView(1, 0, id, path));
					}
				}
			} 
			
			// Same thresholds as the like count: hidden at 0 or less, shown exactly up to 999, and
			// "999+" above that.
			if (articleListInfo.getComment_count() <= 0) {
				mDiyHolder.home_diy_comment_count.setVisibility(View.GONE);
				
			} else if (articleListInfo.getComment_count() <= 999) {
				mDiyHolder.home_diy_comment_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_comment_count.setText(String.valueOf(articleListInfo.getComment_count()));
				
			} else if(articleListInfo.getComment_count() > 999){
				mDiyHolder.home_diy_comment_count.setVisibility(View.VISIBLE);
				mDiyHolder.home_diy_comment_count.setText("999+");
			}
				
			// 点赞的点击事件
			mDiyHolder.home_diy_btn_like.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Liking needs a connection, a full non-visitor login and an article not yet
					// liked. The task receives the row's position, but its callback in
					// startAddLikeTask finds the row again by article id.
					if(Helper.checkConnectionAndTips(mContext)){
						if (myApplication.isLogin() && !myApplication.isVisitor()) {
							if(!articleListInfo.getIsLiked()){
								startAddLikeTask(articleListInfo.getId(), position);
								// The liked flag is checked right after the task is started. When
								// it is set, the signed-in user is put first in the liker ids and
								// mapped to an avatar URL, a bubble is appended to the row, and
								// the list is refreshed.
								if(articleListInfo.getIsLiked()){
									changeLikeIcon(mDiyHolder, true);
				
									//----------用户在自己点赞后立刻显示自己头像------------
									localLoginSP =  mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
									localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
									userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
									// A stored avatar path that already starts with "http:" is
									// used as is; otherwise the root URL plus "/app/" is put in
									// front of it.
									if(localUserSP.getString("avatar_path", "").startsWith("http:")){
										userPath = localUserSP.getString("avatar_path", "");
									}else{
										userPath = Base.getRootUrl()+ "/app/" +localUserSP.getString("avatar_path", "");
									}
									articleListInfo.getLiker_ids().add(0,userId);
									articleListInfo.getLiker().put(userId, userPath);
	
									if (userId > 0 && userPath.length() > 0) {
										mDiyHolder.home_diy_avatar_img_list.addView(createImageView(1, 0, userId, userPath));
									}
	
									// Example: 6 bubbles after the append and 8 liker ids give 7 ≥
									// 6, so the child at index 4, the second last, is hidden.
									// notifyDataSetChanged then rebinds the row from the updated
									// data.
									int lastIndex = mDiyHolder.home_diy_avatar_img_list.getChildCount()-2;
									if(mDiyHolder.home_diy_avatar_img_list.getChildCount()>0 && 
											articleListInfo.getLiker_ids().size()-1>= mDiyHolder.home_diy_avatar_img_list.getChildCount()){
										
										mDiyHolder.home_diy_avatar_img_list.getChildAt(lastIndex).setVisibility(View.GONE);
									}
									notifyDataSetChanged();
								}
							}
							
						} else {
							// Not signed in or a visitor: a toast is shown and the login screen
							// opened with LOG_STATE_ACTIVITY_FLAG as "to_activity".
							Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
							Bundle bundle = new Bundle();
							bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
							Intent intent = new Intent(mContext, FansPieLoginActivity.class);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				}
			});		

			mDiyHolder.home_diy_btn_comment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping comments opens the post viewer with a one-item list: this article's
					// getId with category 16, starting at index 0.
					if(Helper.checkConnectionAndTips(mContext)){			
						//个人贴贴点击事件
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
			
			mDiyHolder.home_diy_btn_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(Helper.checkConnectionAndTips(mContext)){
						
						// Sharing works only on the topic category and only while
						// FansPieTopicActivity.instance is set. The drawable passed is whatever
						// the thumbnail shows at that moment, which may still be the default
						// drawable if loading has not finished.
						if (mCategory == CategoryInfo.CATEGORY_73 && FansPieTopicActivity.instance != null) {
							FansPieTopicActivity.instance.deal_with_umeng_share(articleListInfo.getId(), articleListInfo.getDescription(), 
									articleListInfo.getShare_word(), mDiyHolder.home_diy_list_thumb_image.getDrawable());
						}
					}
				}
				
			});

			mDiyHolder.home_diy_btn_more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(Helper.checkConnectionAndTips(mContext)){
				
						// The chosen action is picked by its position in the option array, so the
						// arrays and the index checks below must change together. For the user's
						// own post, 0 downloads the thumbnail and 1 deletes the post; on success
						// removeSpecialData drops the row.
						if(userId == articleListInfo.getAuthor_id()){
							ShowMoreDialog showMoreDialog = new ShowMoreDialog(mContext, new String[] {"下载", "删除"});
							showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
								
								@Override
								public void buttonEvent(int position) {
									if(position == 1){
										DeleteMyTieTieTask deleteMyTieTieTask = new DeleteMyTieTieTask(mContext, articleListInfo.getId(), userId, new LinkedList<Integer>());
										deleteMyTieTieTask.setOnResponseListener(new DeleteMyTieTieTask.OnResponseListener() {
											
											@Override
											public void OnResponse(boolean result) {
												if(result){
													removeSpecialData(articleListInfo.getId());
													Toast.makeText(mContext, "删除完成", Toast.LENGTH_SHORT).show();
												}
											}
											
											@Override
											public void OnError(String errorMsg) {}
										});
										deleteMyTieTieTask.taskExecute();
										
									} else if(position == 0){
										DownloadImageInBackgroundTask downloadImageInBackgroundTask = new DownloadImageInBackgroundTask(mContext, articleListInfo.getThumb_path());
										downloadImageInBackgroundTask.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {
											
											@Override
											public void OnResponse(Boolean result) {
												if(result){
													Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
												}
											}
											
											@Override
											public void OnError(String error) {}
										});
										downloadImageInBackgroundTask.taskExecute();
									}
								}
							});
							
							showMoreDialog.showDialog();
						} else {
							ShowMoreDialog showMoreDialog = new ShowMoreDialog(mContext, new String[] {"下载", "举报该作品", "举报该用户"});
							showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
								
								@Override
								public void buttonEvent(int position) {
									// For other users' posts, 1 reports this work, 2 reports the
									// user with article id 0, and 0 downloads the thumbnail.
									if(position == 1){
										prosecuteUserOrArticle(articleListInfo.getAuthor_id(), articleListInfo.getId());
										
									} else if(position == 2){
										prosecuteUserOrArticle(articleListInfo.getAuthor_id(), 0);
										
									} else if(position == 0){
										DownloadImageInBackgroundTask downloadImageInBackgroundTask = new DownloadImageInBackgroundTask(mContext, articleListInfo.getThumb_path());
										downloadImageInBackgroundTask.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {
											
											@Override
											public void OnResponse(Boolean result) {
												if(result){
													Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();															
												}
											}
											
											@Override
											public void OnError(String error) {}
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

		} else if (type == -2) {
			// The header image keeps its aspect ratio and fills the screen width minus margins and
			// 2 px. Example: 1080 px screen, 30 px margins and a 600×400 image give scale 1018/600
			// ≈ 1.6967, so 1018 by 679 px. A width of 0 would divide by zero.
			float scale = (float)(screenWidth - mTenMargin * 2 - 2) * 1f / articleListInfo.getFeatured_image_b_info().getWidth();
			int width = Math.round(articleListInfo.getFeatured_image_b_info().getWidth() * scale);
			int height = Math.round(articleListInfo.getFeatured_image_b_info().getHeight() * scale);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
			final TopicHeadHolder mTopicHeadHolder = (TopicHeadHolder) convertView.getTag();
			
			// The sign panel is shown only to a full non-visitor login when getActType is not 0.
			// Act type 1 shows the progress bar and a description; act type -1 shows only the end
			// text.
			if (myApplication.isLogin() && !myApplication.isVisitor() && articleListInfo.getActType() != 0) {
				mTopicHeadHolder.home_topic_detail_head_sign_layout.setVisibility(View.VISIBLE);
				mTopicHeadHolder.home_topic_detail_head_sign_progressbar_layout.setVisibility(View.VISIBLE);
				mTopicHeadHolder.home_topic_detail_head_sign_desc_layout.setVisibility(View.VISIBLE);
				mTopicHeadHolder.home_topic_detail_head_sign_end.setVisibility(View.GONE);
				
				if (articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().startsWith("http://")) {
					Uri uri = Uri.parse(articleListInfo.getAuthor_avatar());
					mTopicHeadHolder.home_topic_detail_head_avatar.setImageURI(uri);
				}
				
				ImageView genderView = new ImageView(mContext);
				mTopicHeadHolder.home_topic_detail_head_gender.removeAllViews();
				genderView.setScaleType(ScaleType.CENTER_INSIDE);
				genderView.setAdjustViewBounds(true);
				
				mTopicHeadHolder.home_topic_detail_head_author.setText(articleListInfo.getAuthor());
				mTopicHeadHolder.home_topic_detail_head_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				
				if (articleListInfo.getAuthor_gender() == 1) {
					genderView.setImageResource(R.drawable.gender_male_ico);
					mTopicHeadHolder.home_topic_detail_head_gender.addView(genderView);
					
				} else if (articleListInfo.getAuthor_gender() == 2) {
					genderView.setImageResource(R.drawable.gender_female_ico);
					mTopicHeadHolder.home_topic_detail_head_gender.addView(genderView);
					 
				} else {
					genderView.setImageResource(R.drawable.gender_unknow_ico);
					mTopicHeadHolder.home_topic_detail_head_gender.addView(genderView);
				}
				
				// Times done and times needed are held as floats so the ratio below keeps its
				// fraction before rounding.
				float times = articleListInfo.getSign_user_times();
				float count = articleListInfo.getSign_need_times();
				
				if (articleListInfo.getActType() == 1) {
					int mCount = Math.round(count);
					
					// Not joined: normal text. Joined with status 0 and continue 0: the
					// sign_head_interrupt text, formatted with the needed count, if remaining plus
					// done still reaches the needed count, else sign_head_interrupt_end. Continue
					// 1: normal text. Status 1 and 2 restyle the button and show the finish texts.
					if (articleListInfo.getSign_join() == 0) {
						
						mTopicHeadHolder.home_topic_detail_head_sign_desc.setText(
								mContext.getResources().getString(R.string.sign_head_normal));
						
					} else if (articleListInfo.getSign_join() == 1) {
						
						if (articleListInfo.getSign_status() == 0) {
							if (articleListInfo.getSign_continue() == 0) {
								if (articleListInfo.getSign_remain_times() + articleListInfo.getSign_user_times()
										>= articleListInfo.getSign_need_times()) {
									
									mTopicHeadHolder.home_topic_detail_head_sign_desc.setText(
										String.format(mContext.getResources().getString(R.string.sign_head_interrupt), mCount));
									
								} else {
									mTopicHeadHolder.home_topic_detail_head_sign_desc.setText(
											mContext.getResources().getString(R.string.sign_head_interrupt_end));
								}
								
							} else if (articleListInfo.getSign_continue() == 1) {
								mTopicHeadHolder.home_topic_detail_head_sign_desc.setText(
										mContext.getResources().getString(R.string.sign_head_normal));
								
							}
							
						} else if (articleListInfo.getSign_status() == 1) {
							mTopicHeadHolder.home_topic_detail_head_sign_btn.setText("领取奖励");
							mTopicHeadHolder.home_topic_detail_head_sign_btn.setBackgroundResource(R.drawable.shape_topic_detail_head_sign_btn_selector);
							
							mTopicHeadHolder.home_topic_detail_head_sign_desc.setText(
									mContext.getResources().getString(R.string.sign_head_finish));
							
						} else if (articleListInfo.getSign_status() == 2) {
							mTopicHeadHolder.home_topic_detail_head_sign_btn.setText("已领取");
							mTopicHeadHolder.home_topic_detail_head_sign_btn.setTextColor(mContext.getResources().getColor(R.color.cccColor));
							mTopicHeadHolder.home_topic_detail_head_sign_btn.setBackgroundResource(R.drawable.shape_topic_detail_head_sign_btn_grey);
							
							mTopicHeadHolder.home_topic_detail_head_sign_desc.setText(
									mContext.getResources().getString(R.string.sign_head_finish_download));
						}
					}
					
					// Progress is set only when 0 < times ≤ count. Example: 3 of 7 gives
					// round(42.857) = 43. The update is posted 300 ms later through a Handler
					// created on the calling thread.
					if (times > 0 && times <=count) {
						final int value = Math.round(1f * times / count * 100);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								mTopicHeadHolder.home_topic_detail_head_sign_progressbar.updateProgress(value);
							}
						}, 300);
						
					}  
					
					// Example: 3 done of 7 needed shows "3/7"; times is rounded to a whole number.
					mTopicHeadHolder.home_topic_detail_head_sign_count.setText(Math.round(times) + "/" + mCount);
					
				} else if (articleListInfo.getActType() == -1) {
					// Ended activity: progress and description are hidden and the end text shown.
					// The text is sign_head_end when joined with status 0, and the finish texts
					// for statuses 1 and 2; the button is restyled only for 1 and 2.
					mTopicHeadHolder.home_topic_detail_head_sign_layout.setVisibility(View.VISIBLE);
					mTopicHeadHolder.home_topic_detail_head_sign_progressbar_layout.setVisibility(View.GONE);
					mTopicHeadHolder.home_topic_detail_head_sign_desc_layout.setVisibility(View.GONE);
					mTopicHeadHolder.home_topic_detail_head_sign_end.setVisibility(View.VISIBLE);
					
					if (articleListInfo.getSign_join() == 1 && articleListInfo.getSign_status() == 0) {
						mTopicHeadHolder.home_topic_detail_head_sign_end.setText(
								mContext.getResources().getString(R.string.sign_head_end));
						
					} else if (articleListInfo.getSign_status() == 1) {
						mTopicHeadHolder.home_topic_detail_head_sign_btn.setText("领取奖励");
						mTopicHeadHolder.home_topic_detail_head_sign_btn.setBackgroundResource(R.drawable.shape_topic_detail_head_sign_btn_selector);
						
						mTopicHeadHolder.home_topic_detail_head_sign_end.setText(
								mContext.getResources().getString(R.string.sign_head_finish));
					} else if (articleListInfo.getSign_status() == 2) {
						mTopicHeadHolder.home_topic_detail_head_sign_btn.setText("已领取");
						mTopicHeadHolder.home_topic_detail_head_sign_btn.setTextColor(mContext.getResources().getColor(R.color.cccColor));
						mTopicHeadHolder.home_topic_detail_head_sign_btn.setBackgroundResource(R.drawable.shape_topic_detail_head_sign_btn_grey);
						
						mTopicHeadHolder.home_topic_detail_head_sign_end.setText(
								mContext.getResources().getString(R.string.sign_head_finish_download));
					}
				}
				
				mTopicHeadHolder.home_topic_detail_head_sign_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(Helper.checkConnectionAndTips(mContext)){
							
							// Status 0 opens the sign expression pack with topic context: topic
							// id, title and the topic's expression ids. Status 1 opens it with
							// only the pack id. Status 2 and any other value do nothing.
							switch (articleListInfo.getSign_status()) {
							case 0:
								Intent intent = new Intent(mContext, ShowExpressionsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("id", articleListInfo.getSign_expId());
								bundle.putInt("topic_id", articleListInfo.getId());
								bundle.putString("topic_title", articleListInfo.getTitle());
								bundle.putInt("topic_exp_id", articleListInfo.getExp_id());
								bundle.putInt("topic_exp_kind_id", articleListInfo.getExp_kind_id());
								bundle.putInt("from_activity", FromActivityInfo.TIETIE_TOPIC_ACTIVITY_FLAG);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								break;
								
							case 1:
								Intent it = new Intent(mContext, ShowExpressionsActivity.class);
								Bundle bd = new Bundle();
								bd.putInt("id", articleListInfo.getSign_expId());
								bd.putInt("from_activity", FromActivityInfo.TIETIE_TOPIC_ACTIVITY_FLAG);
								it.putExtras(bd);
								mContext.startActivity(it);
								break;
								
							default:
								break;
							}
						}
						
					}
				});
				
				// When signed in, the header image gets the size computed above and keeps its
				// current drawee hierarchy. Nothing is loaded when there is no big thumbnail path.
				if (articleListInfo.getThumb_path_big() != null && articleListInfo.getThumb_path_big().length() != 0) {
					mTopicHeadHolder.home_topic_detail_head_img.setLayoutParams(param);
	
					Uri uri = Uri.parse(articleListInfo.getThumb_path_big());
					mTopicHeadHolder.home_topic_detail_head_img.setImageURI(uri);
				}
				
			} else {
				mTopicHeadHolder.home_topic_detail_head_sign_layout.setVisibility(View.GONE);
				
				if (articleListInfo.getThumb_path_big() != null && articleListInfo.getThumb_path_big().length() != 0) {
					mTopicHeadHolder.home_topic_detail_head_img.setLayoutParams(param);
	
					// When not signed in, a new hierarchy rounds the top corners by 10 px and
					// leaves the bottom square. setCornersRadii replaces the 5 px radius from
					// fromCornersRadius.
					GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(mContext.getResources()).build();
					RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
					roundingParams.setCornersRadii(10, 10, 0, 0);
					hierarchy.setRoundingParams(roundingParams);
					mTopicHeadHolder.home_topic_detail_head_img.setHierarchy(hierarchy);
					
					Uri uri = Uri.parse(articleListInfo.getThumb_path_big());
					mTopicHeadHolder.home_topic_detail_head_img.setImageURI(uri);
				}
			}
			topic_title = articleListInfo.getTitle();
			
			if (articleListInfo.getJoined_count() == 0) {
				mTopicHeadHolder.home_topic_detail_join_count.setVisibility(View.GONE);
				
			} else {
				mTopicHeadHolder.home_topic_detail_join_count.setVisibility(View.VISIBLE);
				
				SpannableStringBuilder builder  = new SpannableStringBuilder("已有" + articleListInfo.getJoined_count() + "人参与");
				ForegroundColorSpan y7dSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.y7dColor));
				ForegroundColorSpan startSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont));
				ForegroundColorSpan endSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont));
				
				// "已有" is two characters, so the number starts at index 2. For 128 joined, the
				// text "已有128人参与" has length 8 and gets grey [0,2), highlight [2,5) and grey
				// [5,8).
				builder.setSpan(startSpan, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				builder.setSpan(y7dSpan, 2, String.valueOf(articleListInfo.getJoined_count()).length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				builder.setSpan(endSpan, String.valueOf(articleListInfo.getJoined_count()).length() + 2,
						("已有" + articleListInfo.getJoined_count() + "人参与").length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				
				mTopicHeadHolder.home_topic_detail_join_count.setText(builder);
			}
			
			// A description that is blank after trimming hides the text view; getDescription must
			// not return null here.
			if (articleListInfo.getDescription().trim().length() == 0) {
				mTopicHeadHolder.home_topic_detail_description.setVisibility(View.GONE);
				
			} else {
				mTopicHeadHolder.home_topic_detail_description.setVisibility(View.VISIBLE);
				mTopicHeadHolder.home_topic_detail_description.setText(articleListInfo.getDescription());
			}
			
			mTopicHeadHolder.home_topic_detail_head_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			// The game button appears only for a non-blank URL. The URL is passed on with
			// from_activity TOPIC_DETAIL_TO_MANFENG_GAME_ACTIVITY_FLAG.
			if (articleListInfo.getGame_Url() != null && articleListInfo.getGame_Url().trim().length() > 0) {
				mTopicHeadHolder.home_topic_detail_btn_game.setVisibility(View.VISIBLE);
				mTopicHeadHolder.home_topic_detail_btn_game.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext, FansPieManACGGameActivity.class);
						Bundle gBundle = new Bundle();
						gBundle.putInt("from_activity", FromActivityInfo.TOPIC_DETAIL_TO_MANFENG_GAME_ACTIVITY_FLAG);
						gBundle.putString("game_url", articleListInfo.getGame_Url());
						it.putExtras(gBundle);
						mContext.startActivity(it);
					}
				});
				
			} else {
				mTopicHeadHolder.home_topic_detail_btn_game.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	
	/**
	 * Removes the first row whose getId matches and refreshes the list. The break right after the
	 * removal stops the for-each before its iterator advances again, which would otherwise throw
	 * ConcurrentModificationException.
	 */
	private void removeSpecialData(int id){
		for (ArticleListInfo data : mInfo) {
			if(data.getId() == id){
				mInfo.remove(data);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 检查贴贴包是否存在或更新
	 * 
	 * @param expInfo
	 * @return 0:不存在     1:已存在     2:有升级版本
	 */
	private int checkExpExist(ExpressionsDataInfo expInfo) {
		// Looks up the pack by exp_id and checks that every entry's path and path_thumb exist
		// under folder_path. The first missing file deletes the stored row, marks the pack as not
		// existing and gives 0. If all files exist, a server version ≤ the stored one gives 1 and
		// a higher one gives 2, e.g. stored 3 and offered 4 give 2.
		boolean flag = true;
		int status = 0;
		
		Cursor cursor = dbHelper.query(TABLE_EXPSTORE, null, "exp_id = ?", new String[]{String.valueOf(expInfo.getId())}, null, null, null);
		// No row: the pack is marked as not existing and 0 is returned.
		if(cursor.moveToFirst()){
			expInfo.setExist(true);
			expInfo.setIsUpdate(false);
			
			String entries_json = cursor.getString(cursor.getColumnIndex("entries_json"));
			String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
			// The stored version is read as a short and widened to int for the comparison below.
			short s = cursor.getShort(cursor.getColumnIndex("version"));
			
			try {
				int version = s; 
				
				JSONObject jsonObject = new JSONObject(entries_json);
				JSONArray jsonArrayEntries = jsonObject.getJSONArray("entries");
				for (int i = 0; i < jsonArrayEntries.length(); i++) {
					JSONObject jsonItem = jsonArrayEntries.getJSONObject(i);
					
					flag = FileUtil.checkFileExist(folder_path + "/" + jsonItem.getString("path"));
					expInfo.setExist(flag);
					
					if (!flag) {
						
						// delete
						dbHelper.delete(TABLE_EXPSTORE, "exp_id = ?", new String[]{String.valueOf(expInfo.getId())});
						break;
					}
					
					flag = FileUtil.checkFileExist(folder_path + "/" +  jsonItem.getString("path_thumb"));
					expInfo.setExist(flag);
					
					if (!flag) {
					
						// delete
						dbHelper.delete(TABLE_EXPSTORE, "exp_id = ?", new String[]{String.valueOf(expInfo.getId())});
						break;
					}
				}
				
				// isExist holds the result of the last file check, so it is true only when the
				// loop found every file.
				if (expInfo.isExist()) {
					if (expInfo.getVersion() <= version) {
						expInfo.setIsUpdate(false);
						status = 1;
					} else if (expInfo.getVersion() > version) {
						expInfo.setIsUpdate(true);
						status = 2;
					}
				} else {
					status = 0;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			expInfo.setExist(false);
			status = 0;
		}

		// The cursor and the helper are closed before returning, on every path that reaches here.
		cursor.close();
		dbHelper.close();
		
		return status;
	}


	/**
	 * Child views of a post card, looked up once when the row is inflated and stored as its tag.
	 */
	private class DiyHolder {
		ImageView home_diy_item_rec_flag;
		ImageView home_diy_list_thumb_image;
		LinearLayout author_rank_linear;
		LinearLayout author_ico_linear;
		LinearLayout home_diy_list_title;
		TextView home_diy_list_title_content;
		FrameLayout home_diy_list_linear;
		TextView home_diy_list_author;
		ImageView home_diy_list_date_ico;
		TextView home_diy_list_date;
		FrameLayout portrait_layout;
		SimpleDraweeView home_diy_list_portrait;
		RelativeLayout home_diy_list_topic_layout;
		TextView home_diy_list_from_topic;
		AutomaticWrapLayout home_diy_keyword_layout;
		LinearLayout home_diy_info_btn_follow;
		ImageView home_diy_info_btn_follow_img;
		TextView home_diy_info_btn_follow_font;
		LinearLayout home_diy_btn_like;
		ImageView home_diy_img_like;
		TextView home_diy_like_count;
		LinearLayout home_diy_btn_comment;
		TextView home_diy_comment_count;
		LinearLayout home_diy_btn_share;
		LinearLayout home_diy_btn_more;
		RelativeLayout home_diy_avatar_img_list_lay;
		LinearLayout home_diy_avatar_img_list;
		TextView home_diy_avatar_img_text;
		FrameLayout home_diy_like_layout;
		ImageView home_diy_like_avatar;
		
	}

	/**
	 * Child views of the topic header row, looked up once when the row is inflated and stored as
	 * its tag.
	 */
	private class TopicHeadHolder {
		LinearLayout home_topic_detail_head_sign_layout;
		SimpleDraweeView home_topic_detail_head_avatar;
		TextView home_topic_detail_head_author;
		LinearLayout home_topic_detail_head_gender;
		LinearLayout home_topic_detail_btn_vote;
		RelativeLayout home_topic_detail_head_sign_progressbar_layout;
		GradientProgressBar home_topic_detail_head_sign_progressbar;
		FrameLayout home_topic_detail_head_sign;
		FrameLayout home_topic_detail_head_sign_bg;
		TextView home_topic_detail_head_sign_count;
		TextView home_topic_detail_head_sign_desc;
		LinearLayout home_topic_detail_head_sign_desc_layout;
		TextView home_topic_detail_head_sign_end;
		Button home_topic_detail_head_sign_btn;
		LinearLayout home_topic_detail_head_layout;
		SimpleDraweeView home_topic_detail_head_img;
		LinearLayout home_topic_detail_btn_exp;
		LinearLayout home_topic_detail_btn_join;
		TextView home_topic_detail_join_count;
		TextView home_topic_detail_description;
		LinearLayout home_topic_detail_btn_game;
		ImageView btn_download_ico;
		TextView btn_download_name;
	}
	
	private class RecommendPersonHolder {
		View recommend_bottom_line;
		LinearLayout recommend_title_layout;
		FrameLayout recommend_top_fl;
		LinearLayout recommend_person_layout;
	}
	
	/**
	 * Friendship 0 or 1: an enabled "关注" button with the fans icon and black text. Any other
	 * value: a disabled "已关注" button with the follows icon and grey text, so a followed author
	 * cannot be followed again from this card.
	 */
	private void initBtnFollowStyle(DiyHolder mDiyHolder, int order) {
		if (order == 0 || order == 1) {
			mDiyHolder.home_diy_info_btn_follow.setEnabled(true);
			mDiyHolder.home_diy_info_btn_follow_img.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_info_btn_follow_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_fans));
			mDiyHolder.home_diy_info_btn_follow_font.setText("关注");
			mDiyHolder.home_diy_info_btn_follow_font.setTextColor(mContext.getResources().getColor(R.color.black));
			
		} else {
			mDiyHolder.home_diy_info_btn_follow.setEnabled(false);
			mDiyHolder.home_diy_info_btn_follow_img.setVisibility(View.VISIBLE);
			mDiyHolder.home_diy_info_btn_follow_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_follows));
			mDiyHolder.home_diy_info_btn_follow_font.setText("已关注");
			mDiyHolder.home_diy_info_btn_follow_font.setTextColor(mContext.getResources().getColor(R.color.nineFont));
		}
	}
	
	@Deprecated
	private void changeLikeIcon(DiyHolder mDiyHolder, boolean isLiked){
	}

	/**
	 * Builds one liker bubble: a 35 dp circular drawee with a 10 dp right margin inside a
	 * wrap-content frame. The frame's tag holds the user id, and a tap opens that user's page
	 * through startIntent. The callers here pass type 1, so the path is loaded as a URI.
	 */
	private FrameLayout createImageView(int type, int index, final int uId, String path) {
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout frameLayout = new FrameLayout(mContext);
		frameLayout.setLayoutParams(frameParams);
		
		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(mImgWidth, mImgWidth);
		imgParams.setMargins(0, 0, mTenMargin, 0);
		
		ImageView avatar_img = new ImageView(mContext);
		avatar_img.setLayoutParams(imgParams);
		avatar_img.setScaleType(ScaleType.CENTER_CROP);
		
		SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mContext);
		simpleDraweeView.setLayoutParams(imgParams);
		simpleDraweeView.setScaleType(ScaleType.CENTER_CROP);
		
		GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
		GenericDraweeHierarchy hierarchy = builder.build();
		// setRoundAsCircle makes the image a circle, whatever the corner radius.
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(180f);
		roundingParams.setRoundAsCircle(true);	
		hierarchy.setRoundingParams(roundingParams);
		simpleDraweeView.setHierarchy(hierarchy);	
		
		// Type 0 would read an index into AvatarInfo.avatar_list, which must then be within its
		// bounds.
		if (type == 0) {
			avatar_img.setImageResource(AvatarInfo.avatar_list[index]);
			
		} else {
			Uri uri = Uri.parse(path);
			simpleDraweeView.setImageURI(uri);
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
		frameLayout.addView(simpleDraweeView);
		
		return frameLayout;
	}

	/**
	 * Builds one colored comment line. The TextView's tag holds a position in mInfo, which the
	 * click handler uses to find the article the comment belongs to.
	 */
	private TextView createCommentView(int article_id, CommentsInfo commentsInfo, int position) {
		
		final TextView textCommentItem = new TextView(mContext);
		textCommentItem.setTag(position);
		textCommentItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textCommentItem.setPadding(0, commentPadding, 0, commentPadding);
		textCommentItem.setBackgroundResource(R.drawable.trans_to_half_trans_selector);
		final CommentsInfo commentsInfoFinal = commentsInfo;
				
		// Reply case, e.g. author "abc" replying to "xy" gives "abc 回复 xy：hi". Spans cover [0,4)
		// in author color, [3,7) grey for " 回复 ", [7,10) author color for "xy：" and [10,end) grey.
		// The offsets assume the 4-character separator " 回复 " and the 1-character "：".
		if (commentsInfo.getTo_id() != 0) {
			String commentContent = commentsInfo.getComments_author() + " 回复 " + commentsInfo.getTo_UserName() + "："
					+ commentsInfo.getComments_content().trim();
			
			Spannable sp = new SpannableString(commentContent);
			
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.diy_font)), 
					0, commentsInfo.getComments_author().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont)), 
					commentsInfo.getComments_author().length(),
					commentsInfo.getComments_author().length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.diy_font)),
					commentsInfo.getComments_author().length() + 4,
					commentsInfo.getComments_author().length() + 4 + commentsInfo.getTo_UserName().length() + 1, 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont)),
					commentsInfo.getComments_author().length() + 4 + commentsInfo.getTo_UserName().length() + 1,
					commentContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			textCommentItem.setText(sp);
			
		} else {
			// Plain case, e.g. "abc：hi": [0,4) in author color covers the name and colon, and
			// [4,end) in the like-count color covers the text.
			String commentContent = commentsInfo.getComments_author() + "：" + commentsInfo.getComments_content().trim();
			Spannable sp = new SpannableString(commentContent);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.diy_font)),
					0, commentsInfo.getComments_author().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.likeCount)),
					commentsInfo.getComments_author().length() + 1,
					commentContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			textCommentItem.setText(sp);
		}
		
        textCommentItem.setMovementMethod(LinkMovementMethod.getInstance());

		textCommentItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replying needs a connection and a non-visitor session; a visitor is sent to the
				// login screen. An untagged view falls back to position 0.
				if (Helper.checkConnectionAndTips(mContext)) {
					if (!myApplication.isVisitor()) {
						
						int index = 0;
						if (textCommentItem.getTag() != null) {
							index = (Integer)textCommentItem.getTag();			
						}
						ArticleListInfo articleListInfo = mInfo.get(index);
						
						// The reply bar opens only on the topic category and only for someone
						// else's comment. Otherwise the "can't reply to yourself" toast is shown,
						// on other categories too. The comment id is parsed from a string by
						// Integer.parseInt.
						if (userId != commentsInfoFinal.getAuthor_id() && mCategory == CategoryInfo.CATEGORY_73) {
							if (FansPieTopicActivity.instance != null) {
								FansPieTopicActivity.instance.setShowReplyLayout(articleListInfo.getId(), 
										Integer.parseInt(commentsInfoFinal.getComment_id()),
										commentsInfoFinal.getAuthor_id(),
										commentsInfoFinal.getComments_author(), mCategory);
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
	 * The user's own id opens their own page without extras; any other id opens the user center
	 * with "user_id".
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
	 * Returns 0 to 8 inclusive, from a new Random on each call.
	 */
	private int getRandomIndex(){
		Random rand = new Random();
		return rand.nextInt(9);
	}
	
	private GetAddLikeTask.OnResponseListener mAddLikeResponseListener = new GetAddLikeTask.OnResponseListener() {

		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> mListDatas) {
		}

		@Override
		public void OnError(String error) {
		}

		@Override
		public void OnChangeToIsLike(boolean isLiked, int position) {
			// A liked result marks the row liked, adds one to its count and logs two event names
			// to each of the two analytics agents. A false result only stores the flag. No refresh
			// is triggered here.
			if (isLiked) {
				mInfo.get(position).setIsLiked(isLiked);
				mInfo.get(position).setLike_count(mInfo.get(position).getLike_count()+1);
				
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");
				
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
				
			} else {
				mInfo.get(position).setIsLiked(isLiked);
			}
		}
	};
	
	public void startAddLikeTask(final int articleID, int position) {
		// Each like starts its own task with a fresh listener that forwards to
		// mAddLikeResponseListener. The articleID is captured so the callback can find the row
		// again by id.
		GetAddLikeTask getAddLikeTask = new GetAddLikeTask(mContext, articleID, position);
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
				if (index >= 0) {
					mAddLikeResponseListener.OnChangeToIsLike(isLiked, index);
				}
			}
		});
		
		getAddLikeTask.taskExecute();
	}
	
	/**
	 * Every callback is empty, so unliking changes no local row data and triggers no refresh.
	 */
	private GetRemoveLikeTask.OnResponseListener mRemoveLikeResponseListener = new GetRemoveLikeTask.OnResponseListener() {

		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> mListDatas) {
			
		}

		@Override
		public void OnError(String error) {}

		@Override
		public void OnChangeToIsLike(boolean isLiked) {}
		
	};
	
	private void prosecuteUserOrArticle(int userID, int articleID) {
		// An article id of 0 reports the user rather than a work. Success and failure are each
		// reported with a toast.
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
			public void OnError(String error) {
				Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
			}
		});
		
		prosecuteTask.taskExecute();
	}
	
	public void startRemoveLikeTask(int articleID) {
		// Starts an unlike request for the article; results go to the shared
		// mRemoveLikeResponseListener.
		GetRemoveLikeTask getRemoveLikeTask = new GetRemoveLikeTask(mContext, articleID);
		getRemoveLikeTask.setOnResponseListener(mRemoveLikeResponseListener);
		
		getRemoveLikeTask.taskExecute();
	}

	public void clearItems() {
		// Clears the rows only, without a refresh. idList and listDownloadFlag keep earlier ids,
		// so addItemLast skips those ids until addItemFirst rebuilds the lists.
		mInfo.clear();
	}
}
