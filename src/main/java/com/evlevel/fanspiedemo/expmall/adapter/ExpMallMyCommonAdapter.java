/*
 * Backs a list of a user's expression sets with two row layouts: items whose exp type is 1 show as
 * an owned set with icon, name and description that opens ShowExpressionsActivity, and every other
 * item shows as a recently used grid of up to eight thumbnails. Tapping a thumbnail goes through
 * useSubExpData. It first looks in the local TBL_ExpPaster table for a saved copy whose id and
 * thumbnail URL match and whose folder still exists. If there is none, DownloadExpPicTask fetches
 * the big image and the table row is inserted or updated. The chosen item is then sent as a
 * broadcast for the creation category, or stored in MyApplication before JoshinMainActivity is
 * started for the main category.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.expmall.task.DownloadExpPicTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ShowExpressionsActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.LinkedList;
import java.util.List;

/**
 * 我的表情通用Adapter
 *
 */
public class ExpMallMyCommonAdapter extends BaseAdapter{

	/**
	 * Used for the database helper, image and activity intents and broadcasts; row views are
	 * inflated from the parent's context instead.
	 */
	private Context mContext;
	
	/**
	 * One entry per list row, in display order; every adapter query reads from it by position.
	 */
	private LinkedList<ExpressionsDataInfo> mInfo;
	
	/**
	 * Decides which click behaviour recent thumbnails get (creation or main) and is passed on to
	 * ShowExpressionsActivity as "category".
	 */
	private int mCategory;
	/**
	 * Shown both while a thumbnail loads and when loading fails, since the same drawable is passed
	 * for both slots of the image listener.
	 */
	private Drawable mDefaultDrawable;
	
	private final int screenWidth;
	/**
	 * Holds an integer quotient: every operand in the constructor's formula is an int, so the
	 * fraction is dropped before the value becomes a double.
	 */
	private double mDiameter;
	private int imgWidth;
	private int mRadius;
	
	/**
	 * Each of these is a single instance that loadRecentExpData hands to every thumbnail frame and
	 * image in every row.
	 */
	private LinearLayout.LayoutParams frameParams;
	private FrameLayout.LayoutParams imgParams;
	
	private RotateAnimation mRecentStartAnim, mRecentEndAnim;
	
	/**
	 * Opened on the DB_ExpPaster.db file with the TBL_ExpPaster schema; rows are looked up by
	 * exp_id, and only the first match is read.
	 */
	private DBHelper dbHelper;
	
	/**
	 * Receives the selected expression in startIntent, because the started activity's intent
	 * carries no extras.
	 */
	private MyApplication myApp;
	
	/**
	 * Set when a recent item is tapped so that further taps are ignored. startIntent clears it, as
	 * does a failed download.
	 */
	private boolean isClicked;
	
	/**
	 * Gap between thumbnails; the constructor subtracts three of these, one for each gap between
	 * four circles in a row.
	 */
	private int imgMargin;
	
	/**
	 * Sizes the thumbnail circles so that four fit across the screen. For example, if the screen
	 * is 1080 px and dip2px gives 15 for 5 and 30 for 10, then the diameter is (1080 - 60 - 45) /
	 * 4 = 243 with integer division. The radius is round(121.5) = 122, and the image side is (int)
	 * sqrt(122² + 122²) = 172. That side is the square inscribed in the circle, so the picture
	 * stays inside the round frame.
	 */
	public ExpMallMyCommonAdapter(Context context, int category){
		mContext = context;
		mCategory = category;
		
		//螢幕寬度
		screenWidth = Base.getScreenWidthPx(mContext);
		//獲取全局Application
		myApp = ((MyApplication)mContext.getApplicationContext());
		//設置margin距離
		imgMargin = Helper.dip2px(mContext, 5);
		//設置表情圓圈的直徑
		mDiameter = (screenWidth-Helper.dip2px(mContext, 10)*2-imgMargin*3)/4;
		//設置表情圓圈的半徑
		mRadius = (int) Math.round(mDiameter/2);
		//設置表情圖片的邊長(圓內接正方形)
		imgWidth = (int) Math.sqrt(mRadius*mRadius+mRadius*mRadius);
		//設置表情容器的大小
		frameParams = new LinearLayout.LayoutParams(
				(int)mDiameter, (int)mDiameter);
		// Gives a square of side imgWidth, centred inside the diameter-sized frame, so the gap
		// around it is the same on every side.
		imgParams = new FrameLayout.LayoutParams(
				imgWidth, imgWidth);
		//將表情圖片放在FrameLayout的正中間
		imgParams.gravity = Gravity.CENTER;
		
		mInfo = new LinkedList<ExpressionsDataInfo>();
		
		// Fetched once and reused for every image load in this adapter.
		mDefaultDrawable = Base.getDefaultImageDrawable();
		
		//初始化database
		dbHelper = new DBHelper(mContext, "DB_ExpPaster.db", " create table " +
				"TBL_ExpPaster" +
				"(_id integer primary key AUTOINCREMENT, " +
				"user_id integer, " +
				"exp_id integer, " + 
				"exp_cat_id integer, " +
				"name text, " +
				"path text, " +
				"thumb_path text, " +
				"big_path text, " +
				"folder_path text)", "TBL_ExpPaster", DataBaseInfo.DB_ExpPaster_Ver);
		
		//初始化旋轉動畫
		initRotateAnim();
	}
	
	/**
	 * 初始化旋轉動畫
	 */
	private void initRotateAnim(){
		// Turns the arrow 90 degrees counter-clockwise about its own centre; setFillAfter keeps it
		// at -90 once the 300 ms run ends.
		mRecentStartAnim = new RotateAnimation(0.0f, -90.0f,
		        Animation.RELATIVE_TO_SELF,0.5f,  
		        Animation.RELATIVE_TO_SELF,0.5f);
		mRecentStartAnim.setDuration(300);
		mRecentStartAnim.setFillAfter(true);
		// Reverse turn from -90 back to 0, used when the collapsed thumbnail area is reopened.
		mRecentEndAnim =new RotateAnimation(-90.0f, 0.0f,Animation.RELATIVE_TO_SELF,0.5f,
		        Animation.RELATIVE_TO_SELF,0.5f);
		mRecentEndAnim.setDuration(300);
		mRecentEndAnim.setFillAfter(true);
	}
	
	@Override
	public int getCount() {
		return mInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// LinkedList.get walks the list and throws IndexOutOfBoundsException for a position
		// outside 0..size-1.
		return mInfo.get(position);
	}
	
	/**
	 * 設置每一筆的id
	 */
	@Override
	public long getItemId(int position) {
		// Uses the data's exp id rather than the position, so two rows with the same exp id report
		// the same id.
		return mInfo.get(position).getExpId();
	}
	
	/**
	 * 將頁面獲取到的數據添加到mInfo LinkedList的最末端
	 * @param data
	 */
	public void addItemLast(List<ExpressionsDataInfo> data) {
		// Appends in the given order. Neither this method nor addItemFirst calls
		// notifyDataSetChanged, so the caller must do that to refresh the list; a null list throws
		// NullPointerException.
		for (ExpressionsDataInfo info : data) {
			mInfo.addLast(info);
		}
	}
	
	/**
	 * 清空mInfo後重新添加頁面獲取到的數據
	 * @param data
	 */
	public void addItemFirst(List<ExpressionsDataInfo> data){
		// Replaces the whole content rather than prepending, so a refresh or first page discards
		// any pages appended earlier.
		mInfo.clear();
		for (ExpressionsDataInfo info : data) {
			mInfo.add(info);
		}
	}
	
	/**
	 * 設置布局種類的數量
	 * 本頁現有兩種布局
	 */
	@Override
	public int getViewTypeCount() {
		// Must match the values getItemViewType can return, which are only 0 and 1; a larger type
		// would break view recycling.
		return 2;
	}

	/**
	 * 設置布局種類
	 */
	@Override
	public int getItemViewType(int position) {
		ExpressionsDataInfo expData = mInfo.get(position);
		int type = 0;
		
		// Only exp type 1 maps to the owned layout (type 1); any other value, including unknown
		// ones, falls to the recent layout (type 0).
		switch (expData.getExpType()) {
		
		//表情種類為1則設置為已擁有，其餘為最近使用
		case 1:
			type = 1;
			break;
		default:
			break;
		}
		
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final because the owned-row click listener below reads it after getView returns.
		final ExpressionsDataInfo expData = mInfo.get(position);
		
		//獲取本頁的布局種類
		int type = getItemViewType(position);
		
		//當convertView為空，先獲取holder
		if(convertView == null){
			//當布局種類為最近使用
			if(type == 0){
				// Inflated with attachToRoot false so the list, not the inflater, adds the row to
				// the parent.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_mall_my_common_recent_item, parent, false);
				
				RecentHolder holder = new RecentHolder();
				holder.em_my_recent_tag_img = (ImageView) convertView.findViewById(R.id.em_my_recent_tag_img);
				holder.em_my_recent_tag_tx = (TextView) convertView.findViewById(R.id.em_my_recent_tag_tx);
				holder.em_my_recent_exp_arrow_btn = (RelativeLayout) convertView.findViewById(R.id.em_my_recent_exp_arrow_btn);
				holder.em_my_recent_exp_arrow = (ImageView) convertView.findViewById(R.id.em_my_recent_exp_arrow);
				holder.em_my_recent_exp_layout = (LinearLayout) convertView.findViewById(R.id.em_my_recent_exp_layout);
				holder.em_my_recent_exp_layout_a = (LinearLayout) convertView.findViewById(R.id.em_my_recent_exp_layout_a);
				holder.em_my_recent_exp_frame_a = (FrameLayout) convertView.findViewById(R.id.em_my_recent_exp_frame_a);
				holder.em_my_recent_exp_a = (ImageView) convertView.findViewById(R.id.em_my_recent_exp_a);
				holder.em_my_recent_exp_frame_b = (FrameLayout) convertView.findViewById(R.id.em_my_recent_exp_frame_b);
				holder.em_my_recent_exp_b = (ImageView) convertView.findViewById(R.id.em_my_recent_exp_b);
				holder.em_my_recent_exp_frame_c = (FrameLayout) convertView.findViewById(R.id.em_my_recent_exp_frame_c);
				holder.em_my_recent_exp_c = (ImageView) convertView.findViewById(R.id.em_my_recent_exp_c);
				holder.em_my_recent_exp_frame_d = (FrameLayout) convertView.findViewById(R.id.em_my_recent_exp_frame_d);
				holder.em_my_recent_exp_d = (ImageView) convertView.findViewById(R.id.em_my_recent_exp_d);
				holder.em_my_recent_exp_layout_b = (LinearLayout) convertView.findViewById(R.id.em_my_recent_exp_layout_b);
				holder.em_my_recent_exp_frame_e = (FrameLayout) convertView.findViewById(R.id.em_my_recent_exp_frame_e);
				holder.em_my_recent_exp_e = (ImageView) convertView.findViewById(R.id.em_my_recent_exp_e);
				holder.em_my_recent_exp_frame_f = (FrameLayout) convertView.findViewById(R.id.em_my_recent_exp_frame_f);
				holder.em_my_recent_exp_f = (ImageView) convertView.findViewById(R.id.em_my_recent_exp_f);
				holder.em_my_recent_exp_frame_g = (FrameLayout) convertView.findViewById(R.id.em_my_recent_exp_frame_g);
				holder.em_my_recent_exp_g = (ImageView) convertView.findViewById(R.id.em_my_recent_exp_g);
				holder.em_my_recent_exp_frame_h = (FrameLayout) convertView.findViewById(R.id.em_my_recent_exp_frame_h);
				holder.em_my_recent_exp_h = (ImageView) convertView.findViewById(R.id.em_my_recent_exp_h);
				
				// The holder is stored as the tag; later calls get a recycled view of the same
				// type and reuse it without repeating findViewById.
				convertView.setTag(holder);
			}
			//當布局種類為已擁有
			else if(type == 1){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exp_mall_my_common_possess_item, parent, false);
				
				PossessHolder holder = new PossessHolder();
				holder.em_my_possess_tag_layout = (LinearLayout) convertView.findViewById(R.id.em_my_possess_tag_layout);
				holder.em_my_possess_tag_img = (ImageView) convertView.findViewById(R.id.em_my_possess_tag_img);
				holder.em_my_possess_tag_tx = (TextView) convertView.findViewById(R.id.em_my_possess_tag_tx);
				holder.em_my_possess_exp_ico = (ImageView) convertView.findViewById(R.id.em_my_possess_exp_ico);
				holder.em_my_possess_exp_name = (TextView) convertView.findViewById(R.id.em_my_possess_exp_name);
				holder.em_my_possess_exp_condition = (TextView) convertView.findViewById(R.id.em_my_possess_exp_condition);
				holder.em_my_possess_exp_arrow_btn = (RelativeLayout) convertView.findViewById(R.id.em_my_possess_exp_arrow_btn);
				holder.em_my_possess_exp_arrow = (ImageView) convertView.findViewById(R.id.em_my_possess_exp_arrow);
				holder.em_my_possess_exp_layout = (RelativeLayout) convertView.findViewById(R.id.em_my_possess_exp_layout);
				holder.em_my_possess_exp_expand_layout = (LinearLayout) convertView.findViewById(R.id.em_my_possess_exp_expand_layout);
				holder.em_my_possess_exp_expand_layout_a = (LinearLayout) convertView.findViewById(R.id.em_my_possess_exp_expand_layout_a);
				holder.em_my_possess_exp_a = (ImageView) convertView.findViewById(R.id.em_my_possess_exp_a);
				holder.em_my_possess_exp_b = (ImageView) convertView.findViewById(R.id.em_my_possess_exp_b);
				holder.em_my_possess_exp_c = (ImageView) convertView.findViewById(R.id.em_my_possess_exp_c);
				holder.em_my_possess_exp_d = (ImageView) convertView.findViewById(R.id.em_my_possess_exp_d);
				holder.em_my_possess_exp_expand_layout_b = (LinearLayout) convertView.findViewById(R.id.em_my_possess_exp_expand_layout_b);
				holder.em_my_possess_exp_e = (ImageView) convertView.findViewById(R.id.em_my_possess_exp_e);
				holder.em_my_possess_exp_f = (ImageView) convertView.findViewById(R.id.em_my_possess_exp_f);
				holder.em_my_possess_exp_g = (ImageView) convertView.findViewById(R.id.em_my_possess_exp_g);
				holder.em_my_possess_exp_h = (ImageView) convertView.findViewById(R.id.em_my_possess_exp_h);
				
				convertView.setTag(holder);
			}
		}
		
		//設置表情內容
		//當布局種類為最近使用
		if(type == 0){
			// The cast holds because the list only passes back a convertView whose type matches
			// getItemViewType for this position.
			final RecentHolder mRecentHolder = (RecentHolder) convertView.getTag();
			
			/**
			 * 表情套圖下標伸展按鈕
			 */
			mRecentHolder.em_my_recent_exp_arrow_btn.setOnClickListener(new View.OnClickListener() {
				// Toggles the thumbnail area. The two animation objects are shared by all rows, so
				// each tap replaces their listener with one bound to this row's holder before the
				// animation ends.
				@Override
				public void onClick(View v) {
					//當表情套圖表情容器為顯示時
					if(mRecentHolder.em_my_recent_exp_layout.getVisibility() == View.VISIBLE){
						//表情下標圖開始左旋轉動畫
						mRecentHolder.em_my_recent_exp_arrow.startAnimation(mRecentStartAnim);	
						//表情下標圖添加動畫監聽器
						mRecentStartAnim.setAnimationListener(new Animation.AnimationListener() {	
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							//表情下標圖左旋轉動畫結束時的動作
							@Override
							public void onAnimationEnd(Animation animation) {
								//表情下標圖隱藏
								mRecentHolder.em_my_recent_exp_arrow.setVisibility(View.GONE);
								//表情容器隱藏
								mRecentHolder.em_my_recent_exp_layout.setVisibility(View.GONE);
							}
						});
					}
					//當表情套圖表情容器為隱藏時
					else if(mRecentHolder.em_my_recent_exp_layout.getVisibility() == View.GONE){
						//表情下標圖開始右旋轉動畫
						mRecentHolder.em_my_recent_exp_arrow.startAnimation(mRecentEndAnim);
						//表情下標圖添加動畫監聽器
						mRecentEndAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								
							}

							// The arrow and grid are shown only when the 300 ms turn completes, so
							// the thumbnails reappear after the arrow has finished rotating.
							@Override
							public void onAnimationEnd(Animation animation) {
								//表情下標圖顯示
								mRecentHolder.em_my_recent_exp_arrow.setVisibility(View.VISIBLE);
								//表情容器顯示
								mRecentHolder.em_my_recent_exp_layout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
						});
					}
				}
			});
	
			// Position i in the sub-data list picks the slot: 0–3 fill the first row of four, 4–7
			// the second, and higher indexes are ignored by loadRecentExpData.
			for (int i = 0; i < expData.getSubData().size(); i++) {
				ExpSubData thumbData = expData.getSubData().get(i);
				// Entries without a thumbnail URL are skipped, so their slots get no image and no
				// click listener in this call; it also guarantees a non-null thumbnail URL later
				// in checkExpCatExist.
				if(thumbData.getPath_thumb_url() != null && thumbData.getPath_thumb_url().length() > 0){
					//讀取表情縮圖
					loadRecentExpData(mRecentHolder, thumbData, i);
				}
			}
		}
		//當布局種類為已擁有
		else if(type == 1){
			// For example, if only the first owned set on a page has isFirst true, the section
			// header appears once above it and is hidden on every following owned row.
			final PossessHolder mPossessHolder = (PossessHolder) convertView.getTag();
			
			//當該組表情為本頁首組時
			if(expData.getIsFirst()){
				//顯示該組表情的標題
				mPossessHolder.em_my_possess_tag_layout.setVisibility(View.VISIBLE);
			}
			//當該組表情不為本頁首組時
			else{
				//隱藏該組表情的標題
				mPossessHolder.em_my_possess_tag_layout.setVisibility(View.GONE);
			}
			
			//表情圖示容器點擊監聽
			mPossessHolder.em_my_possess_exp_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the set's detail page, keyed by the set's category id under "id" along
					// with this adapter's category.
					Intent it = new Intent(mContext, ShowExpressionsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", expData.getExpCatId());
					bundle.putInt("category", mCategory);
					it.putExtras(bundle);
					mContext.startActivity(it);
				}
			});
			//當該組表情ico路徑存在時
			if(expData.getExpIcoPath() != null && expData.getExpIcoPath().length() > 0){
				//顯示該組表情的圖示
				mPossessHolder.em_my_possess_exp_ico.setTag(expData.getExpIcoPath());
				// The image view is tagged with the same URL just before loading, and that URL is
				// also passed to the image listener.
				ImageCacheManager.loadImage(expData.getExpIcoPath() , ImageCacheManager.getImageListener
				(mPossessHolder.em_my_possess_exp_ico, this.mDefaultDrawable, this.mDefaultDrawable, expData.getExpIcoPath()));
			}
			//顯示該組表情的名稱
			mPossessHolder.em_my_possess_exp_name.setText(expData.getExpName());
			//顯示該組表情的描述
			mPossessHolder.em_my_possess_exp_condition.setText(expData.getExpDesc());
		}

		// For a type outside 0 and 1 nothing is inflated, but getItemViewType never returns such a
		// type.
		return convertView;
	}
	
	/**
	 * 初始化最近使用Holder
	 *
	 */
	private class RecentHolder{
		//背景布局標題圖片
		ImageView em_my_recent_tag_img;
		//背景布局標題文字
		TextView em_my_recent_tag_tx;
		//表情套圖下標外框容器
		RelativeLayout em_my_recent_exp_arrow_btn;
		//表情套圖下標圖片
		ImageView em_my_recent_exp_arrow;
		//表情圖示容器
		LinearLayout em_my_recent_exp_layout;
		//第一組表情布局容器
		LinearLayout em_my_recent_exp_layout_a;
		//第一組表情A容器
		FrameLayout em_my_recent_exp_frame_a;
		//第一組表情A
		ImageView em_my_recent_exp_a;
		//第一組表情B容器
		FrameLayout em_my_recent_exp_frame_b;
		//第一組表情B
		ImageView em_my_recent_exp_b;
		//第一組表情C容器
		FrameLayout em_my_recent_exp_frame_c;
		//第一組表情C
		ImageView em_my_recent_exp_c;
		//第一組表情D容器
		FrameLayout em_my_recent_exp_frame_d;
		//第一組表情D
		ImageView em_my_recent_exp_d;
		//第二組表情布局容器
		LinearLayout em_my_recent_exp_layout_b;
		//第二組表情E容器
		FrameLayout em_my_recent_exp_frame_e;
		//第二組表情E
		ImageView em_my_recent_exp_e;
		//第二組表情F容器
		FrameLayout em_my_recent_exp_frame_f;
		//第二組表情F
		ImageView em_my_recent_exp_f;
		//第二組表情G容器
		FrameLayout em_my_recent_exp_frame_g;
		//第二組表情G
		ImageView em_my_recent_exp_g;
		//第二組表情H容器
		FrameLayout em_my_recent_exp_frame_h;
		//第二組表情H
		ImageView em_my_recent_exp_h;
	}
	
	/**
	 * 初始化已擁有Holder
	 *
	 */
	private class PossessHolder{
		//背景布局標題外框容器
		LinearLayout em_my_possess_tag_layout;
		//背景布局標題圖片
		ImageView em_my_possess_tag_img;
		//背景布局標題文字
		TextView em_my_possess_tag_tx;
		//表情圖示
		ImageView em_my_possess_exp_ico;
		//表情名稱
		TextView em_my_possess_exp_name;
		//表情描述
		TextView em_my_possess_exp_condition;
		//表情套圖下標外框容器
		RelativeLayout em_my_possess_exp_arrow_btn;
		//表情套圖下標圖片
		ImageView em_my_possess_exp_arrow;
		//表情圖示容器
		RelativeLayout em_my_possess_exp_layout;
		//隱藏內容容器
		LinearLayout em_my_possess_exp_expand_layout;
		//第一組容器
		LinearLayout em_my_possess_exp_expand_layout_a;
		//第一組表情A
		ImageView em_my_possess_exp_a;
		//第一組表情B
		ImageView em_my_possess_exp_b;
		//第一組表情C
		ImageView em_my_possess_exp_c;
		//第一組表情D
		ImageView em_my_possess_exp_d;
		//第二組容器
		LinearLayout em_my_possess_exp_expand_layout_b;
		//第二組表情E
		ImageView em_my_possess_exp_e;
		//第二組表情F
		ImageView em_my_possess_exp_f;
		//第二組表情G
		ImageView em_my_possess_exp_g;
		//第二組表情H
		ImageView em_my_possess_exp_h;
	}
	
	/**
	 * 載入最近使用的表情數據
	 * @param holder
	 * @param subData
	 * @param index
	 */
	private void loadRecentExpData(RecentHolder holder, final ExpSubData subData, int index){
		// Already checked as non-empty by getView before this method is called.
		String path = subData.getPath_thumb_url();
		
		// Each case performs the same steps on a different slot: size the frame and image, tag and
		// load the thumbnail, then wire the tap. An index above 7 matches no case and does
		// nothing.
		switch (index) {
		case 0:
			// Frames get the circle diameter and images the inscribed square computed in the
			// constructor.
			holder.em_my_recent_exp_frame_a.setLayoutParams(frameParams);
			holder.em_my_recent_exp_a.setLayoutParams(imgParams);
			holder.em_my_recent_exp_a.setTag(path);
			ImageCacheManager.loadImage(path , ImageCacheManager.getImageListener
			(holder.em_my_recent_exp_a, this.mDefaultDrawable, this.mDefaultDrawable, path));
			// Creation pages send the item back as a broadcast; main pages open the editor
			// activity. For any other category no click listener is attached here.
			if(mCategory == CategoryInfo.CATEGORY_EM_CREATION){
				holder.em_my_recent_exp_frame_a.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, true);
					}
				});
			}
			else if(mCategory == CategoryInfo.CATEGORY_EM_MAIN){
				holder.em_my_recent_exp_frame_a.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, false);
					}
				});
			}
			break;
		case 1:
			holder.em_my_recent_exp_frame_b.setLayoutParams(frameParams);
			holder.em_my_recent_exp_b.setLayoutParams(imgParams);
			holder.em_my_recent_exp_b.setTag(path);
			ImageCacheManager.loadImage(path , ImageCacheManager.getImageListener
			(holder.em_my_recent_exp_b, this.mDefaultDrawable, this.mDefaultDrawable, path));
			if(mCategory == CategoryInfo.CATEGORY_EM_CREATION){
				holder.em_my_recent_exp_frame_b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, true);
					}
				});
			}
			else if(mCategory == CategoryInfo.CATEGORY_EM_MAIN){
				holder.em_my_recent_exp_frame_b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, false);
					}
				});
			}
			break;
		case 2:
			holder.em_my_recent_exp_frame_c.setLayoutParams(frameParams);
			holder.em_my_recent_exp_c.setLayoutParams(imgParams);
			holder.em_my_recent_exp_c.setTag(path);
			ImageCacheManager.loadImage(path , ImageCacheManager.getImageListener
			(holder.em_my_recent_exp_c, this.mDefaultDrawable, this.mDefaultDrawable, path));
			if(mCategory == CategoryInfo.CATEGORY_EM_CREATION){
				holder.em_my_recent_exp_frame_c.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, true);
					}
				});
			}
			else if(mCategory == CategoryInfo.CATEGORY_EM_MAIN){
				holder.em_my_recent_exp_frame_c.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, false);
					}
				});
			}
			break;
		case 3:
			holder.em_my_recent_exp_frame_d.setLayoutParams(frameParams);
			holder.em_my_recent_exp_d.setLayoutParams(imgParams);
			holder.em_my_recent_exp_d.setTag(path);
			ImageCacheManager.loadImage(path , ImageCacheManager.getImageListener
			(holder.em_my_recent_exp_d, this.mDefaultDrawable, this.mDefaultDrawable, path));
			if(mCategory == CategoryInfo.CATEGORY_EM_CREATION){
				holder.em_my_recent_exp_frame_d.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, true);
					}
				});
			}
			else if(mCategory == CategoryInfo.CATEGORY_EM_MAIN){
				holder.em_my_recent_exp_frame_d.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, false);
					}
				});
			}
			break;
		// Index 4 is the first slot of the second row of four, held in em_my_recent_exp_layout_b.
		case 4:
			holder.em_my_recent_exp_frame_e.setLayoutParams(frameParams);
			holder.em_my_recent_exp_e.setLayoutParams(imgParams);
			holder.em_my_recent_exp_e.setTag(path);
			ImageCacheManager.loadImage(path , ImageCacheManager.getImageListener
			(holder.em_my_recent_exp_e, this.mDefaultDrawable, this.mDefaultDrawable, path));
			if(mCategory == CategoryInfo.CATEGORY_EM_CREATION){
				holder.em_my_recent_exp_frame_e.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, true);
					}
				});
			}
			else if(mCategory == CategoryInfo.CATEGORY_EM_MAIN){
				holder.em_my_recent_exp_frame_e.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, false);
					}
				});
			}
			break;
		case 5:
			holder.em_my_recent_exp_frame_f.setLayoutParams(frameParams);
			holder.em_my_recent_exp_f.setLayoutParams(imgParams);
			holder.em_my_recent_exp_f.setTag(path);
			ImageCacheManager.loadImage(path , ImageCacheManager.getImageListener
			(holder.em_my_recent_exp_f, this.mDefaultDrawable, this.mDefaultDrawable, path));
			if(mCategory == CategoryInfo.CATEGORY_EM_CREATION){
				holder.em_my_recent_exp_frame_f.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, true);
					}
				});
			}
			else if(mCategory == CategoryInfo.CATEGORY_EM_MAIN){
				holder.em_my_recent_exp_frame_f.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, false);
					}
				});
			}
			break;
		case 6:
			holder.em_my_recent_exp_frame_g.setLayoutParams(frameParams);
			holder.em_my_recent_exp_g.setLayoutParams(imgParams);
			holder.em_my_recent_exp_g.setTag(path);
			ImageCacheManager.loadImage(path , ImageCacheManager.getImageListener
			(holder.em_my_recent_exp_g, this.mDefaultDrawable, this.mDefaultDrawable, path));
			if(mCategory == CategoryInfo.CATEGORY_EM_CREATION){
				holder.em_my_recent_exp_frame_g.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, true);
					}
				});
			}
			else if(mCategory == CategoryInfo.CATEGORY_EM_MAIN){
				holder.em_my_recent_exp_frame_g.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, false);
					}
				});
			}
			break;
		case 7:
			holder.em_my_recent_exp_frame_h.setLayoutParams(frameParams);
			holder.em_my_recent_exp_h.setLayoutParams(imgParams);
			holder.em_my_recent_exp_h.setTag(path);
			ImageCacheManager.loadImage(path , ImageCacheManager.getImageListener
			(holder.em_my_recent_exp_h, this.mDefaultDrawable, this.mDefaultDrawable, path));
			if(mCategory == CategoryInfo.CATEGORY_EM_CREATION){
				holder.em_my_recent_exp_frame_h.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, true);
					}
				});
			}
			else if(mCategory == CategoryInfo.CATEGORY_EM_MAIN){
				holder.em_my_recent_exp_frame_h.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						useSubExpData(subData, false);
					}
				});
			}
			// Slot h is the eighth and last one a recent row can show.
			break;
		}
	}
	
	/**
	 * 檢查資料庫是否存在該表情
	 * @param expInfo
	 */
	private void checkExpCatExist(ExpSubData expInfo){
		// Looks up the saved copy by exp id; the selection argument is the id as a decimal string.
		final Cursor cursor = dbHelper.query("TBL_ExpPaster", null, "exp_id = ?", 
				new String[]{String.valueOf(expInfo.getId())}, null, null, null);
		
		//當資料庫找到該張表情
		if(cursor.moveToFirst()){
			// Provisional value: the checks below may still set it to false when the saved data is
			// stale or its folder is gone.
			expInfo.setExist(true);
			
			//設置表情序號
			int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
			//設置表情縮圖網址
			String exp_thumb_url = cursor.getString(cursor.getColumnIndex("thumb_path"));
			//設置表情圖片儲存路徑
			cursor.getString(cursor.getColumnIndex("path"));
			//設置表情資料儲存路徑
			String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
			
			//當表情序號與縮圖網址皆與當前表情相同時
			if(expInfo.getId() == exp_id && expInfo.getPath_thumb_url().equals(exp_thumb_url)){
				//當表情資料儲存路徑存在時
				if(FileUtil.checkFileExist(folder_path)){
					// Points the item at the saved folder so the broadcast or activity can use the
					// stored files.
					expInfo.setExist(true);
					expInfo.setPic_path(folder_path);
				}
				//當表情資料儲存路徑不存在時
				else{
					expInfo.setExist(false);
				}
			}
			//當表情序號或縮圖網址有異動時
			else{
				expInfo.setExist(false);
			}
		}
		//當資料庫沒找到該張表情
		else{
			expInfo.setExist(false);
		}
		// Closed on every path; the found and not-found branches both fall through to here.
		cursor.close();
		dbHelper.close();
	}
	
	/**
	 * 使用子表情數據
	 * @param expInfo 表情資料數據
	 * @param isCreation 為true時發送廣播，否則開啟JoshinMainActivity
	 */
	private void useSubExpData(final ExpSubData expInfo, final boolean isCreation){
		// Taps are dropped while isClicked is set. startIntent or a failed download clears it.
		if(!isClicked){
			// Set before the database check and the download so that a second tap during the work
			// is ignored.
			isClicked = true;
			// Fills exist and, on a valid saved copy, pic_path on the same object that the code
			// below reads.
			checkExpCatExist(expInfo);
			
			//當該表情存在時
			if(expInfo.getExist()){
				if(isCreation){
					sendBroadcast(expInfo);
				}
				else{
					startIntent(expInfo.getCat_id(), expInfo.getId(), expInfo.getPic_path());
				}
			}
			//當該表情不存在時
			else{
				// Downloads the large image for this category id and expression id; the result
				// arrives later in OnResponse.
				final DownloadExpPicTask downloadExpTask = new DownloadExpPicTask(mContext, expInfo.getCat_id(), 
						expInfo.getId(), expInfo.getPath_big());
				downloadExpTask.setOnResponseListener(new DownloadExpPicTask.OnResponseListener() {
					@Override
					public void OnResponse(Boolean result, String filePath, String fileName) {
						// When the result is false or OnError is called, only isClicked is cleared.
						if(result){
							// The downloaded file path becomes the folder path that is saved in
							// the database and passed on below.
							expInfo.setPic_path(filePath);
							// Looked up again after the download to decide between updating the
							// existing row and inserting a new one.
							Cursor cursor = dbHelper.query("TBL_ExpPaster", null, "exp_id = ?",
									new String[]{String.valueOf(expInfo.getId())}, null, null, null);
							//當資料庫找到該張表情
							if(cursor.moveToFirst()){
								//設置表情資料儲存路徑
								String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
								//設置表情序號
								int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
								//設置表情大圖網址
								String exp_big_path = cursor.getString(cursor.getColumnIndex("big_path"));
								//當表情序號相同但大圖網址有改變
								if(expInfo.getId() == exp_id && !expInfo.getPath_big().equals(exp_big_path)){
									// Removes the old files first, then the row is rewritten to
									// point at the new download. For example, a stored big_path
									// "a" against a current "b" deletes the stored folder and
									// stores the new file path.
									FileUtil.deleteFile(folder_path);
									ContentValues cv = new ContentValues();
									//設置表情名稱
									cv.put("name", expInfo.getName());
									//設置表情圖片儲存路徑
									cv.put("path", expInfo.getPath());
									//設置表情縮圖網址
									cv.put("thumb_path", expInfo.getPath_thumb_url());
									//設置表情大圖網址
									cv.put("big_path", expInfo.getPath_big());
									//設置表情資料儲存路徑
									cv.put("folder_path", expInfo.getPic_path());
									//更新表情圖片路徑
									dbHelper.update("TBL_ExpPaster", cv ,"exp_id = ?", 
											new String[]{String.valueOf(expInfo.getId())});
								}
							}
							//當資料庫找不到該張表情
							else{
								// First download of this expression: a new row keyed by exp_id
								// records its category, name, URLs and file location.
								ContentValues cv = new ContentValues();
								//設置表情序號
								cv.put("exp_id", expInfo.getId());
								//設置表情種類序號
								cv.put("exp_cat_id", expInfo.getCat_id());
								//設置表情名稱
								cv.put("name", expInfo.getName());
								//設置表情圖片儲存路徑
								cv.put("path", expInfo.getPath());
								//設置表情縮圖網址
								cv.put("thumb_path", expInfo.getPath_thumb_url());
								//設置表情大圖網址
								cv.put("big_path", expInfo.getPath_big());
								//設置表情資料儲存路徑
								cv.put("folder_path", expInfo.getPic_path());
								//在資料庫新增該張表情
								dbHelper.insert("TBL_ExpPaster", cv);
							}
							
							// Closed before the broadcast or activity start, so no cursor stays
							// open across those calls.
							cursor.close();
							
							//將表情設置為存在
							expInfo.setExist(true);
							//發送廣播
							if(isCreation){
								sendBroadcast(expInfo);
							}
							//開啟JoshinMainActivity
							else{
								startIntent(expInfo.getCat_id(), expInfo.getId(), expInfo.getPic_path());
							}
						}
						else{
							isClicked = false;
						}
					}
					
					@Override
					public void onUpdateProgress(Integer value) {
						
					}
					
					@Override
					public void OnError(String errorMsg) {
						isClicked = false;
						
					}
				});
				// Starts the task; isClicked stays set until the response or error callback runs.
				downloadExpTask.taskExecute();
			}
		}
	}
	/**
	 * Reports the chosen expression to whichever receiver listens for the ExpMall_AddBitmap
	 * action; this path leaves isClicked unchanged.
	 */
	private void sendBroadcast(final ExpSubData expInfo){
		Intent intent = new Intent("com.evlevel.fanspiedemo.app.ExpMall_AddBitmap");
		// A fixed source marker sent with every broadcast from this adapter.
		intent.putExtra("from_page", 106);
		intent.putExtra("exp_id", expInfo.getId());
		intent.putExtra("exp_cat_id", expInfo.getCat_id());
		// The downloaded or saved file location goes out under the key exp_cat_path.
		intent.putExtra("exp_cat_path", expInfo.getPic_path());
		mContext.sendBroadcast(intent);
	}
	private void startIntent(final int expCatId, final int expId, final String picPath){
		// A new object with only id, category id and file path set, so fields such as the URLs and
		// name are not carried over.
		ExpSubData myExpInfo = new ExpSubData();
		//設置表情序號
		myExpInfo.setId(expId);
		//設置表情種類序號
		myExpInfo.setCat_id(expCatId);
		//設置表情儲存路徑
		myExpInfo.setPic_path(picPath);
		// The selection goes only through the application object, because the intent below carries
		// no extras.
		myApp.setExpSubData(myExpInfo);

		Intent intent = new Intent(mContext, JoshinMainActivity.class);
		mContext.startActivity(intent);
		// isClicked is reset here, so another item can be picked once the
		// activity has been started.
		isClicked = false;
	}
}
