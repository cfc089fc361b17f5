/*
 * Shows expression items in rows of four for a list view and, when an item is tapped, makes sure a
 * local copy of its large image exists before announcing it to the rest of the app. Items live in
 * one flat list, mInfo, padded with id-0 fillers so that row r always covers indices 4r to 4r+3.
 * getView and showExpInfo share the expIndex field as a cursor across the four cells of a row, so
 * that field must be back at 0 whenever getView starts. A tap goes through useSubExpData, which
 * checks TBL_ExpPaster, downloads the image if needed, and then calls sendBroadcast. sendBroadcast
 * sends the intent, writes TBL_ExpHistory and refreshes the edit screen's history.
 */
package com.evlevel.fanspiedemo.expmall.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.expmall.app.ExpMallMineActivity;
import com.evlevel.fanspiedemo.expmall.task.DownloadExpPicTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelEditBitmapActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExpMallShowExpAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Parsed from the "uid" string in the login_info preferences, or 0 if absent; a non-numeric
	 * value would make parseInt throw in the constructor. It is used as user_id in every row
	 * written and most queries.
	 */
	private int mUserId ;
	/**
	 * Flat item list; entries with id 0 are fillers that end the real items of a row.
	 */
	private List<ExpSubData> mInfo;
	
	/**
	 * Pixel width fixed at construction; initExpParams derives every cell size from it.
	 */
	private final int screenWidth;

	/**
	 * One instance of each params object is applied to every cell in every row, so all cells share
	 * one size.
	 */
	private LinearLayout.LayoutParams frameParams ;
	private FrameLayout.LayoutParams imgParams ;

	/**
	 * Used both as the loading placeholder and as the error image for remote thumbnails.
	 */
	private Drawable mDefaultDrawable;

	/**
	 * Both helpers use the same column set: dbHelper tracks downloaded images, dbHistoryHelper
	 * tracks used items.
	 */
	private DBHelper dbHelper;
	private DBHelper dbHistoryHelper;

	/**
	 * Set on the first tap and cleared only by sendBroadcast or a failed download, so further taps
	 * are ignored in between.
	 */
	private boolean isClicked ;
	private SharedPreferences localLoginSP=null;

	public ExpMallShowExpAdapter(Context context) {
		mContext = context;
		
		screenWidth = Base.getScreenWidthPx(mContext);

		mDefaultDrawable = Base.getDefaultImageDrawable();

		mInfo = new LinkedList<ExpSubData>();
		
		idList = new ArrayList<Integer>();
		
		localLoginSP=mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// Must run before any query, because every database call below filters or writes by
		// mUserId.
		mUserId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		
		// Both tables have identical columns; rows are looked up by exp_id, and usually by user_id
		// as well.
		String dbCreate = " create table TBL_ExpPaster(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)";
		dbHelper = new DBHelper(mContext, "DB_ExpPaster.db", dbCreate, "TBL_ExpPaster",DataBaseInfo.DB_ExpPaster_Ver);
		dbCreate = " create table TBL_ExpHistory(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)";
		dbHistoryHelper = new DBHelper(mContext, "DB_ExpHistory.db", dbCreate, "TBL_ExpHistory",DataBaseInfo.DB_ExpHistory_Ver);
		
		// Called last because it reads screenWidth.
		initExpParams();
	}
	
	/**
	 * Cell size is derived from the screen width minus a 65-dip reserve and five 10-dip margins,
	 * split four ways. For example, if the margin is 30 px and the reserve 195 px on a 1080 px
	 * screen, mDiameter = (1080 - 195 - 150) / 4 = 183. That division is integer division, done
	 * before the value is stored in the double. imgWidth = round(183 * 0.9) = 165.
	 */
	private void initExpParams(){
		imgMargin = Helper.dip2px(mContext, 10);

		// Integer division drops the fraction first, so mDiameter always holds a whole number.
		mDiameter = (screenWidth - Helper.dip2px(mContext, 65) - imgMargin * 5 )/ 4;
		mRadius = (int) Math.round(mDiameter / 2);
		imgWidth = (int) Math.round(mDiameter*0.9f);
		
		frameParams = new LinearLayout.LayoutParams((int)mDiameter, (int)mDiameter);
		imgParams = new FrameLayout.LayoutParams(imgWidth, imgWidth);
		imgParams.gravity = Gravity.CENTER;
		
	}

	// Number of rows, four expressions per row
	@Override
	public int getCount() {
		// Ceiling division of the item count by four: 9 items give 2.25 - 2 > 0, so 3 rows; 8
		// items give exactly 2 rows; an empty list gives 0.
		return mInfo.size() / 4.0 - mInfo.size() / 4 > 0 ? mInfo.size() / 4 + 1 : mInfo.size() / 4;
	}

	/**
	 * Returns the row of the first item whose page matches, or the argument unchanged when none
	 * matches. Example: items 0–7 on page 1 and item 8 on page 2 give getPosition(2) = 8 / 4 = 2.
	 */
	public int getPosition(int page){
		for(int i=0; i<mInfo.size(); i++){
			if(mInfo.get(i).getPage() == page)
			{
				page = i /4;
				break;
			}
		}
		return page;
	}
	
	/**
	 * For row ≥ 1 with at least one item past index 4·row, returns the larger of two pages: that
	 * of the first item of row-1 (index 4·row-4) and that of the first item of this row (index
	 * 4·row). Row 0, or a row beyond the data, returns the row number itself. Example: row 2 with
	 * index 4 on page 1 and index 8 on page 2 returns 2.
	 */
	public int getPageByRow(int row){
		int page = row;
		if(mInfo.size() > row * 4 && row*4-4 >= 0 ){
			page = mInfo.get(row*4 - 4).getPage();
		    if(mInfo.size() > (row+1) * 4 - 4)
		    {
		    	if(page < mInfo.get((row+1) * 4 - 4).getPage())
		    		page = mInfo.get((row+1) * 4 - 4).getPage();
		    }
		}
		return page;
	}
	

	@Override
	public Object getItem(int position) {
		return mInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Filler entries return 0 here.
		return mInfo.get(position).getId();
	}

	private ArrayList<Integer> idList;
	
	/**
	 * Replaces all content. The caller's list is padded in place with id-0 items carrying cat_id
	 * until its size is a multiple of four, so the first real item of the next batch starts a new
	 * row. Example: 6 items give count 2, so 2 fillers are added; an empty list adds nothing.
	 */
	public void addItemFirst(int cat_id, List<ExpSubData> data) {
		
		idList.clear();
		mInfo.clear();
		

		int count = data.size() / 4.0 - data.size() / 4 > 0 ? data.size() / 4 + 1 : data.size() / 4;
		if(count * 4 >  data.size()){
			int fillCount = count * 4 - data.size() ;
			for(int i=0 ;i< fillCount; i++){
				ExpSubData esd = new ExpSubData();
				esd.setCat_id(cat_id);
				esd.setId(0);
				data.add(esd);
			}
		}
		
		for (ExpSubData exp : data) {
			
			idList.add(exp.getId());
			mInfo.add(exp);
		}
	}
	
	/**
	 * Appends with the same padding as addItemFirst, so each batch stays row-aligned if the list
	 * already was.
	 */
	public void addItemLast(int cat_id, List<ExpSubData> data) {
		
		int count = data.size() / 4.0 - data.size() / 4 > 0 ? data.size() / 4 + 1 : data.size() / 4;
		if(count * 4 >  data.size()){
			int fillCount = count * 4 - data.size() ;
			for(int i=0 ;i< fillCount; i++){
				ExpSubData esd = new ExpSubData();
				esd.setCat_id(cat_id);
				esd.setId(0);
				data.add(esd);
			}
		}
		
		mInfo.addAll(data);
	}	
	
		
	private int expPage;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated once per recycled row and cached in an ExpHolder stored as the tag.
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.exp_mall_exp_content, parent, false);
			ExpHolder expHolder = new ExpHolder();

			expHolder.em_mine_exp_layout = (LinearLayout) convertView.findViewById(R.id.em_mine_exp_layout);
			expHolder.em_mine_exp_title_layout = (RelativeLayout) convertView.findViewById(R.id.em_mine_exp_title_layout);
			expHolder.em_mine_name = (TextView) convertView.findViewById(R.id.em_mine_name);

			expHolder.em_mine_exp_frame_a = (FrameLayout) convertView.findViewById(R.id.em_mine_exp_frame_a);
			expHolder.em_mine_exp_a = (ImageView) convertView.findViewById(R.id.em_mine_exp_a);

			expHolder.em_mine_exp_frame_b = (FrameLayout) convertView.findViewById(R.id.em_mine_exp_frame_b);
			expHolder.em_mine_exp_b = (ImageView) convertView.findViewById(R.id.em_mine_exp_b);

			expHolder.em_mine_exp_frame_c = (FrameLayout) convertView.findViewById(R.id.em_mine_exp_frame_c);
			expHolder.em_mine_exp_c = (ImageView) convertView.findViewById(R.id.em_mine_exp_c);

			expHolder.em_mine_exp_frame_d = (FrameLayout) convertView.findViewById(R.id.em_mine_exp_frame_d);
			expHolder.em_mine_exp_d = (ImageView) convertView.findViewById(R.id.em_mine_exp_d);

			expHolder.em_mine_exp_bottom_lay = (FrameLayout) convertView.findViewById(R.id.em_mine_exp_bottom_lay);
			
			convertView.setTag(expHolder);
		}
		
		ExpHolder mExpHolder = (ExpHolder) convertView.getTag();
		mExpHolder.em_mine_exp_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
		});

		// The bottom layout is shown only under the last row.
		if(position == getCount()-1){
			mExpHolder.em_mine_exp_bottom_lay.setVisibility(View.VISIBLE);
		}
		else
		{
			mExpHolder.em_mine_exp_bottom_lay.setVisibility(View.GONE);
		}
		
		
		// Recycled rows keep the previous row's state, so all four cells are reset first.
		// INVISIBLE rather than GONE keeps their space, so a short row still leaves its cells in
		// their columns.
		mExpHolder.em_mine_exp_frame_a.setVisibility(View.INVISIBLE);
		mExpHolder.em_mine_exp_frame_a.setLayoutParams(frameParams);
		mExpHolder.em_mine_exp_a.setLayoutParams(imgParams);

		mExpHolder.em_mine_exp_frame_b.setVisibility(View.INVISIBLE);
		mExpHolder.em_mine_exp_frame_b.setLayoutParams(frameParams);
		mExpHolder.em_mine_exp_b.setLayoutParams(imgParams);

		mExpHolder.em_mine_exp_frame_c.setVisibility(View.INVISIBLE);
		mExpHolder.em_mine_exp_frame_c.setLayoutParams(frameParams);
		mExpHolder.em_mine_exp_c.setLayoutParams(imgParams);

		mExpHolder.em_mine_exp_frame_d.setVisibility(View.INVISIBLE);
		mExpHolder.em_mine_exp_frame_d.setLayoutParams(frameParams);
		mExpHolder.em_mine_exp_d.setLayoutParams(imgParams);
		
		// expIndex should be 0 here, so this reads the row's first item. The title bar appears
		// only when that item's order is 1.
		if (mInfo.size() > position * 4 + expIndex) {
			ExpSubData expData = mInfo.get(position*4 + expIndex);
			if (expData.getOrder() == 1) {
				expPage = expData.getPage();
				mExpHolder.em_mine_exp_title_layout.setVisibility(View.VISIBLE);
				mExpHolder.em_mine_name.setText(expData.getName());
			} else {
				mExpHolder.em_mine_exp_title_layout.setVisibility(View.GONE);
			}
			// Each pass reads index position*4 + expIndex, which showExpInfo advances. The loop
			// stops at the list end or at the first filler and resets expIndex so the next row
			// starts clean. Example: a row with 2 real items shows a and b, then hits id 0 at i =
			// 2 and returns, leaving c and d invisible.
			for (int i = 0; i < 4; i++) {
				if (mInfo.size() <= position * 4 + expIndex) {
					expIndex = 0;
					return convertView;
				} else {
					ExpSubData exp = mInfo.get(position * 4 + expIndex);
					if(exp.getId() == 0) {
						expIndex = 0;
						return convertView;
					}
				}
				showExpInfo(i, mExpHolder,
						mInfo.get(position * 4 + expIndex));
			}
		} else
			expIndex = 0;
		return convertView;
	}

	/**
	 * Offset within the current row, shared between getView and showExpInfo; cases 0–2 of
	 * showExpInfo increment it and case 3 sets it back to 0.
	 */
	private int expIndex = 0;
	
	/**
	 * Each case fills one cell. A local item is decoded from pic_path at a requested 500×500. If
	 * that gives no bitmap, or the item is not local, a non-empty thumbnail URL is loaded through
	 * ImageCacheManager with the URL stored as the view's tag. With neither, the image view is
	 * left as it was.
	 */
	private void showExpInfo(int index, ExpHolder expHolder,
			final ExpSubData expInfo) {
		String path = expInfo.getPath_thumb_url();
		switch (index) {
		case 0:
			++expIndex;
			expHolder.em_mine_exp_frame_a.setVisibility(View.VISIBLE);
			if(expInfo.getIsLocal()){
				Bitmap bm = ImageResizer.decodeBitmapFromFileByReqSize(expInfo.getPic_path(), 500, 500);
				if(bm != null){
					expHolder.em_mine_exp_a.setImageBitmap(bm);
				}
				else if(expInfo.getPath_thumb_url() !=null && expInfo.getPath_thumb_url().length()>0)
				{
					expHolder.em_mine_exp_a.setTag(path);
					ImageCacheManager.loadImage(path, ImageCacheManager
							.getImageListener(expHolder.em_mine_exp_a,
									mDefaultDrawable, mDefaultDrawable, path));
					
					ImageCacheManager.getImageListener(expHolder.em_mine_exp_a, mDefaultDrawable, mDefaultDrawable, path);
					
				}
			} else if(expInfo.getPath_thumb_url() !=null && expInfo.getPath_thumb_url().length()>0){
				expHolder.em_mine_exp_a.setTag(path);
				ImageCacheManager.loadImage(path, ImageCacheManager
						.getImageListener(expHolder.em_mine_exp_a,
								mDefaultDrawable, mDefaultDrawable, path));
				
				ImageCacheManager.getImageListener(expHolder.em_mine_exp_a, mDefaultDrawable, mDefaultDrawable, path);
				
			}

			// The listener captures this row's item, so a tap acts on the item drawn in the cell,
			// not on any later cursor value.
			expHolder.em_mine_exp_frame_a.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					useSubExpData(expInfo,true);
				}
			});
			break;
		case 1:
			++expIndex;
			expHolder.em_mine_exp_frame_b.setVisibility(View.VISIBLE);
			if(expInfo.getIsLocal()){
				Bitmap bm = ImageResizer.decodeBitmapFromFileByReqSize(expInfo.getPic_path(), 500, 500);
				if(bm != null){
					expHolder.em_mine_exp_b.setImageBitmap(bm);
				}
				else if(expInfo.getPath_thumb_url() !=null && expInfo.getPath_thumb_url().length()>0)
				{
					expHolder.em_mine_exp_b.setTag(path);
					ImageCacheManager.loadImage(path, ImageCacheManager
							.getImageListener(expHolder.em_mine_exp_b,
									mDefaultDrawable, mDefaultDrawable, path));
					
					ImageCacheManager.getImageListener(expHolder.em_mine_exp_b, mDefaultDrawable, mDefaultDrawable, path);
					
				}
			} else if(expInfo.getPath_thumb_url() !=null && expInfo.getPath_thumb_url().length()>0){
				expHolder.em_mine_exp_b.setTag(path);
				ImageCacheManager.loadImage(path, ImageCacheManager
						.getImageListener(expHolder.em_mine_exp_b,
								mDefaultDrawable, mDefaultDrawable, path));
				
				ImageCacheManager.getImageListener(expHolder.em_mine_exp_b, mDefaultDrawable, mDefaultDrawable, path);
				
			}
			expHolder.em_mine_exp_frame_b.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					useSubExpData(expInfo,true);
				}
			});
			break;
		case 2:
			++expIndex;
			expHolder.em_mine_exp_frame_c.setVisibility(View.VISIBLE);
			if(expInfo.getIsLocal()){
				Bitmap bm = ImageResizer.decodeBitmapFromFileByReqSize(expInfo.getPic_path(), 500, 500);
				if(bm != null){
					expHolder.em_mine_exp_c.setImageBitmap(bm);
				}
				else if(expInfo.getPath_thumb_url() !=null && expInfo.getPath_thumb_url().length()>0)
				{
					expHolder.em_mine_exp_c.setTag(path);
					ImageCacheManager.loadImage(path, ImageCacheManager
							.getImageListener(expHolder.em_mine_exp_c,
									mDefaultDrawable, mDefaultDrawable, path));
					
					ImageCacheManager.getImageListener(expHolder.em_mine_exp_c, mDefaultDrawable, mDefaultDrawable, path);
					
				}
			} else if(expInfo.getPath_thumb_url() !=null && expInfo.getPath_thumb_url().length()>0){
				expHolder.em_mine_exp_c.setTag(path);
				ImageCacheManager.loadImage(path, ImageCacheManager
						.getImageListener(expHolder.em_mine_exp_c,
								mDefaultDrawable, mDefaultDrawable, path));
				
				ImageCacheManager.getImageListener(expHolder.em_mine_exp_c, mDefaultDrawable, mDefaultDrawable, path);
				
			}
			expHolder.em_mine_exp_frame_c.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					useSubExpData(expInfo,true);
				}
			});
			break;
		case 3:
			// Fourth cell closes the row, so the cursor returns to 0 instead of advancing.
			expIndex = 0;
			expHolder.em_mine_exp_frame_d.setVisibility(View.VISIBLE);
			if(expInfo.getIsLocal()){
				Bitmap bm = ImageResizer.decodeBitmapFromFileByReqSize(expInfo.getPic_path(), 500, 500);
				if(bm != null){
					expHolder.em_mine_exp_d.setImageBitmap(bm);
				}
				else if(expInfo.getPath_thumb_url() !=null && expInfo.getPath_thumb_url().length()>0)
				{
					expHolder.em_mine_exp_d.setTag(path);
					ImageCacheManager.loadImage(path, ImageCacheManager
							.getImageListener(expHolder.em_mine_exp_d,
									mDefaultDrawable, mDefaultDrawable, path));
					
					ImageCacheManager.getImageListener(expHolder.em_mine_exp_d, mDefaultDrawable, mDefaultDrawable, path);
					
				}
			} else if(expInfo.getPath_thumb_url() !=null && expInfo.getPath_thumb_url().length()>0){
				expHolder.em_mine_exp_d.setTag(path);
				ImageCacheManager.loadImage(path, ImageCacheManager
						.getImageListener(expHolder.em_mine_exp_d,
								mDefaultDrawable, mDefaultDrawable, path));
				
				ImageCacheManager.getImageListener(expHolder.em_mine_exp_d, mDefaultDrawable, mDefaultDrawable, path);
				
			}
			expHolder.em_mine_exp_frame_d.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					useSubExpData(expInfo,true);
				}
			});
			break;
		}
		
	
		
	}


	private int lastExpId;
	/**
	 * If checkExpCatExist finds a valid local copy, the item is broadcast at once. Otherwise the
	 * large image is downloaded, TBL_ExpPaster is updated, and then it is broadcast. isClicked is
	 * reset on every path that reaches sendBroadcast or a failure callback.
	 */
	private void useSubExpData(final ExpSubData expInfo,final boolean isCreation){
		// isClicked blocks a second tap while one is being handled. It is cleared inside
		// sendBroadcast, or when a download fails.
		if (!isClicked) {
			isClicked = true;
			checkExpCatExist(expInfo);
			if (expInfo.getExist()) {
				
				if (isCreation) 
					sendBroadcast(expInfo);
				
			} else {
				
				DownloadExpPicTask downloadExpTask = new DownloadExpPicTask(mContext,
				expInfo.getCat_id(), expInfo.getId(), expInfo.getPath_big());
		
				downloadExpTask
				.setOnResponseListener(new DownloadExpPicTask.OnResponseListener() {
				@Override
				public void OnResponse(Boolean result, String filePath, String fileName) {
					if (result) {
						
						expInfo.setPic_path(filePath);
						
						// Success path: look for an existing row for this item and user before
						// deciding whether to insert or update.
						Cursor cursor = dbHelper.query("TBL_ExpPaster", null, "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()),String.valueOf(mUserId)}, null, null, null);
										
						if (cursor.moveToFirst()) {
							
							String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
							int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
							String exp_big_path = cursor.getString(cursor.getColumnIndex("big_path"));
				
							// A stored row whose big_path differs from the item's has its old
							// folder deleted and its paths rewritten; a matching row is left
							// untouched.
							if (expInfo.getId() == exp_id && !expInfo.getPath_big().equals(exp_big_path)) {
								FileUtil.deleteFile(folder_path);
								
								ContentValues cv = new ContentValues();
								cv.put("name", expInfo.getName());
								cv.put("path", expInfo.getPath());
								cv.put("thumb_path", expInfo.getPath_thumb_url());
								cv.put("big_path", expInfo.getPath_big());
								cv.put("folder_path", expInfo.getPic_path());
							
								dbHelper.update("TBL_ExpPaster", cv, "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()),String.valueOf(mUserId)});
							}
						} else {
							
							// No row for this item and user yet, so a full row is inserted with
							// the new file path.
							ContentValues cv = new ContentValues();
							cv.put("user_id", mUserId);
							cv.put("exp_id", expInfo.getId());
							cv.put("exp_cat_id", expInfo.getCat_id());
							cv.put("name", expInfo.getName());
							cv.put("path", expInfo.getPath());
							cv.put("thumb_path", expInfo.getPath_thumb_url());
							cv.put("big_path", expInfo.getPath_big());
							cv.put("folder_path", expInfo.getPic_path());
						
							dbHelper.insert("TBL_ExpPaster", cv);
						}
						
						cursor.close();
						
						expInfo.setExist(true);
						
						if (isCreation) {
							
							sendBroadcast(expInfo);
						}
					} else {
						// A failed download clears the guard so the user can tap again.
						isClicked = false;
					}
				}

				@Override
				public void OnError(String errorMsg) {
					isClicked = false;
					
				}

				@Override
				public void onUpdateProgress(Integer value) {
					
				}
				});
				downloadExpTask.taskExecute();
			}
		}
	}
	
	
	/**
	 * Page extras come from ExpMallMineActivity.instance when it exists, or are 0 otherwise. After
	 * the broadcast, the history is updated only when this item differs from the last one used. An
	 * existing history row is deleted and reinserted, so with AUTOINCREMENT the item gets the
	 * highest _id.
	 */
	private void sendBroadcast(ExpSubData expInfo){
				
		int mineKindPage = 0;
		int mineCatPage = 0;
		if (ExpMallMineActivity.instance != null) {
			mineKindPage = ExpMallMineActivity.instance.getKindPage();
			mineCatPage = expInfo.getPage();
		}
		Intent intent = new Intent("com.evlevel.fanspiedemo.app.ExpMall_AddBitmap");
		intent.putExtra("from_activity", FromActivityInfo.EXP_MINE_TO_EDIT_ACTIVITY);
		intent.putExtra("mine_kind_page",mineKindPage);
		intent.putExtra("mine_cat_page", mineCatPage);
		intent.putExtra("exp_id", expInfo.getId());
		intent.putExtra("exp_cat_id", expInfo.getCat_id());
		intent.putExtra("exp_cat_path", expInfo.getPic_path());
		mContext.sendBroadcast(intent);
		// Cleared right after the broadcast, so a new tap is accepted even while the history write
		// below runs.
		isClicked = false;
		// Tapping the same item twice in a row skips the history write, since lastExpId already
		// matches.
		if (lastExpId != expInfo.getId()) {
			
			lastExpId = expInfo.getId();
			
			Cursor cursor = dbHistoryHelper.query("TBL_ExpHistory", null, "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()),String.valueOf(mUserId)}, null, null, null);
							
			if (cursor.moveToFirst()) {
				dbHistoryHelper.delete("TBL_ExpHistory", "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()),String.valueOf(mUserId)});
			}
			
			cursor.close();
			
			ContentValues cv = new ContentValues();
			cv.put("user_id", mUserId);
			cv.put("exp_id", expInfo.getId());
			cv.put("exp_cat_id", expInfo.getCat_id());
			cv.put("name", expInfo.getName());
			cv.put("path", expInfo.getPath());
			cv.put("thumb_path", expInfo.getPath_thumb_url());
			cv.put("big_path", expInfo.getPath_big());
			cv.put("folder_path", expInfo.getPic_path());
		
			dbHistoryHelper.insert("TBL_ExpHistory", cv);
		}
	
		dbHistoryHelper.close();
		// Lets an open edit screen reload its history list from the table just written.
		if (EvleVelEditBitmapActivity.instance != null)
			EvleVelEditBitmapActivity.instance.refreshExpMallMineHistory();
	}
	
	
	/**
	 * Looks up by exp_id alone, not by user. The item is marked as existing only when a row is
	 * found, its thumb_path equals the item's thumbnail URL, and the file at folder_path exists on
	 * disk. Then pic_path is pointed at that file. Any mismatch or missing file sets exist to
	 * false, which makes useSubExpData download again.
	 */
	private void checkExpCatExist(ExpSubData expInfo) {
		Cursor cursor = dbHelper.query("TBL_ExpPaster", null, "exp_id = ?", new String[]{String.valueOf(expInfo.getId())}, null, null, null);
						
		if (cursor.moveToFirst()) {
			
			expInfo.setExist(true);
						
			int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
			String exp_thumb_url = cursor.getString(cursor.getColumnIndex("thumb_path"));
			cursor.getString(cursor.getColumnIndex("path"));
			String exp_pic_path = cursor.getString(cursor.getColumnIndex("folder_path"));
						
			if (expInfo.getId() == exp_id && expInfo.getPath_thumb_url().equals(exp_thumb_url)) {
				
				if (FileUtil.checkFileExist(exp_pic_path)) {
					expInfo.setExist(true);
					expInfo.setPic_path(exp_pic_path);
				} else {
					expInfo.setExist(false);
				}
				
			} else {
				expInfo.setExist(false);
			}
			
		} else {
			
			expInfo.setExist(false);
		}
		
		cursor.close();
		dbHelper.close();
	}
	
	
	private int mRadius;
	/**
	 * Whole-number cell size from initExpParams, kept as a double for the rounding in imgWidth.
	 */
	private double mDiameter;

	private int imgWidth;
	private int imgMargin;
	

	
	/**
	 * Caches one row's views: the title bar and name, four frame/image pairs for columns a–d, and
	 * the bottom layout.
	 */
	private class ExpHolder {
		LinearLayout em_mine_exp_layout;

		RelativeLayout em_mine_exp_title_layout;
		TextView em_mine_name;

		FrameLayout em_mine_exp_frame_a;
		ImageView em_mine_exp_a;

		FrameLayout em_mine_exp_frame_b;
		ImageView em_mine_exp_b;

		FrameLayout em_mine_exp_frame_c;
		ImageView em_mine_exp_c;

		FrameLayout em_mine_exp_frame_d;
		ImageView em_mine_exp_d;
		
		FrameLayout em_mine_exp_bottom_lay;
		
	}

	/**
	 * Walks backwards so that removing an entry does not shift the indices still to be visited.
	 * Fillers added for this cat_id are removed along with its real items.
	 */
	public void removeItem(int cat_id)
	{
		for(int i=mInfo.size()-1; i>=0; i--){
			if(mInfo.get(i).getCat_id() == cat_id){
				mInfo.remove(i);
			}
		}
	}
}
