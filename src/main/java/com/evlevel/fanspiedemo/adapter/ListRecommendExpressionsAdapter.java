/*
 * Shows expression packs in a list with two row layouts picked by each item's type, and runs the
 * download, update, use and detail actions of each row. getView calls checkExpExist, which checks
 * the local SQLite table TBL_ExpStore and the unpacked files to set the item's exist and update
 * flags, then shows one of five action views. Download and update clicks start a DownloadExpTask
 * and a CountExpTask; a successful download callback writes or rewrites the pack's table row and
 * marks the item as present. Callers fill the list with setData and may call setTopicData, whose
 * values only type-1 rows forward to the screens they open. Every click action first requires a
 * logged-in user who is not a visitor, and otherwise opens the login screen.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.task.CountExpTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ShowExpressionsActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.task.DownloadExpTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListRecommendExpressionsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backing list for every adapter method. setData copies references into it, so the setExist
	 * and setIsUpdate calls made here change the caller's item objects too.
	 */
	private ArrayList<ExpressionsDataInfo> mInfo;
	/**
	 * Used as both the loading and the error placeholder for icons fetched through
	 * ImageCacheManager.
	 */
	private Drawable mDefaultDrawable;
	/**
	 * One table row per downloaded pack, keyed by exp_id, holding the unzip folder, the downloaded
	 * version and the entries JSON. checkExpExist and the download and update callbacks all read
	 * or write it.
	 */
	private DBHelper dbHelper;
	/**
	 * Kept so that each click listener can check isLogin and isVisitor before it acts.
	 */
	private MyApplication myApplication;
    private File rootDir = Environment.getExternalStorageDirectory();
	/**
	 * Stays 0 until setTopicData is called. Type-1 rows forward the topic to the screens they open
	 * only when this is greater than 0.
	 */
	private int topicID;
	private String topicTitle;
	private int recommend_firstPos;
	private int from_activity = FromActivityInfo.NONE_FLAG;
	private boolean isFirst = false; 
	/**
	 * Ids of packs whose download was started from a type-2 row and whose callback has not yet
	 * come back. getView checks it first, so a row rebound mid-download shows the progress bar
	 * again. The update path and type-1 rows never add to it.
	 */
	private HashSet<Integer> downloadingIds = new HashSet<Integer>();
	
	/**
	 * Must be given a Context whose application object is a MyApplication, because the constructor
	 * casts to it.
	 */
	public ListRecommendExpressionsAdapter(Context context) {
		mContext = context;
		mInfo = new ArrayList<ExpressionsDataInfo>();
		// Loaded once here and shared by every row, not fetched on each bind.
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		//打开数据库
		dbHelper = new DBHelper(mContext, "DB_ExpStore.db",
				" create table TBL_ExpStore(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)",
				"TBL_ExpStore", 1);
		// Throws ClassCastException if the application class is not MyApplication.
		myApplication = (MyApplication) context.getApplicationContext();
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
		// The position is returned as the id, so ids are not stable across setData calls.
		return position;
	}
	@Override
	public int getViewTypeCount() {
		// Types 0, 1 and 2, as returned by getItemViewType. The ListView keeps a separate pool of
		// recycled views per type, so getView always gets back a view built for the same layout.
		return 3;
	}
	@Override
	public int getItemViewType(int position) {
		ExpressionsDataInfo item = mInfo.get(position);
		// Item type 1 maps to 1, type 2 maps to 2, and any other value maps to 0. For example, an
		// item of type 5 counts as type 0, and getView inflates and binds only types 1 and 2.
		return item.getType() == 1 ? 1 : item.getType() == 2 ? 2 : 0; 
	}
	/**
	 * Replaces the whole contents but does not call notifyDataSetChanged, so the caller must do
	 * that for the list to redraw. Passing an empty list leaves the adapter with a count of 0.
	 */
	public void setData(ArrayList<ExpressionsDataInfo> datas) {
		mInfo.clear();
		for(ExpressionsDataInfo info : datas)
			mInfo.add(info);
	}
	
	/**
	 * Only stores the values; nothing redraws. The type-1 camera and detail clicks read them when
	 * they fire, so a later call changes where rows already on screen send the user.
	 */
	public void setTopicData(int topic_id,String topic_title){
		topicID = topic_id;
		topicTitle = topic_title;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ExpressionsDataInfo info = mInfo.get(position); 
		int type = getItemViewType(position);
		// A view holder is created and stored in the view's tag only when no recycled view is
		// given. On later binds the tag is cast back to the holder for the same type.
		if(convertView == null){ 
			if(type == 2){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_expressions_list_item, null);
				final RecommendExpViewHolder recommendExpViewHolder = new RecommendExpViewHolder();
		        recommendExpViewHolder.recommend_expressions_list_item_layout = (RelativeLayout) convertView.findViewById(R.id.recommend_expressions_list_item_layout);
		        recommendExpViewHolder.recommend_expressions_list_item_icon = (ImageView) convertView.findViewById(R.id.recommend_expressions_list_item_icon);
		        recommendExpViewHolder.recommend_expressions_list_item_name = (TextView) convertView.findViewById(R.id.recommend_expressions_list_item_name);
		        recommendExpViewHolder.recommend_expressions_list_item_expert = (TextView) convertView.findViewById(R.id.recommend_expressions_list_item_expert);
		        recommendExpViewHolder.recommend_expressions_list_item_download = (ImageView) convertView.findViewById(R.id.recommend_expressions_list_item_download_btn);
		        recommendExpViewHolder.recommend_expressions_list_item_camera = (ImageView) convertView.findViewById(R.id.recommend_expressions_list_item_camera);
		        recommendExpViewHolder.recommend_expressions_list_item_update = (ImageView) convertView.findViewById(R.id.recommend_expressions_list_item_update);
		        recommendExpViewHolder.recommend_expressions_list_item_detail = (TextView) convertView.findViewById(R.id.recommend_expressions_list_item_detail);
		        recommendExpViewHolder.recommend_expressions_list_item_download_progress = (ProgressBar) convertView.findViewById(R.id.recommend_expressions_list_item_download_progress);
		        recommendExpViewHolder.recommend_expressions_tip_layout = (LinearLayout) convertView.findViewById(R.id.recommend_expressions_tip_layout);
		        convertView.setTag(recommendExpViewHolder);
			}else if(type == 1){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.use_expressions_list_item, null);
				final UseExpViewHolder useExpViewHolder = new UseExpViewHolder();
				useExpViewHolder.use_expressions_list_item_layout = (RelativeLayout) convertView.findViewById(R.id.use_expressions_list_item_layout);
				useExpViewHolder.no_useExp_layout = (RelativeLayout) convertView.findViewById(R.id.no_useExp_layout);
		        useExpViewHolder.use_expressions_list_item_icon = (ImageView) convertView.findViewById(R.id.use_expressions_list_item_icon);
		        useExpViewHolder.use_expressions_list_item_name = (TextView) convertView.findViewById(R.id.use_expressions_list_item_name);
		        useExpViewHolder.use_expressions_list_item_expert = (TextView) convertView.findViewById(R.id.use_expressions_list_item_expert);
		        useExpViewHolder.use_expressions_list_item_download_btn = (ImageView) convertView.findViewById(R.id.use_expressions_list_item_download_btn);
		        useExpViewHolder.use_expressions_list_item_camera = (ImageView) convertView.findViewById(R.id.use_expressions_list_item_camera);
		        useExpViewHolder.use_expressions_list_item_update = (ImageView) convertView.findViewById(R.id.use_expressions_list_item_update);
		        useExpViewHolder.use_expressions_list_item_download_progress = (ProgressBar) convertView.findViewById(R.id.use_expressions_list_item_download_progress);
		        useExpViewHolder.use_expressions_list_item_detail = (TextView) convertView.findViewById(R.id.use_expressions_list_item_detail);
		        convertView.setTag(useExpViewHolder);
			}
		}
		
		if(type == 2){
			final RecommendExpViewHolder mRecommendExpViewHolder = (RecommendExpViewHolder)convertView.getTag();
			// Only the item flagged as the first recommended one shows the tip header. Other items
			// must hide it explicitly because the view may come from that first row.
			if(info.isRecommend_firstItem()) mRecommendExpViewHolder.recommend_expressions_tip_layout.setVisibility(View.VISIBLE);
			else mRecommendExpViewHolder.recommend_expressions_tip_layout.setVisibility(View.GONE);
			
			// Runs a database query on every bind. It can also delete the pack's row when its
			// files are missing, so the state it sets reflects disk and table as they are now.
			checkExpExist(info);
			// Button state per row: present with a newer version shows update, present and current
			// shows camera, status 2 or -1 shows the detail text, and anything else shows
			// download. Every branch sets all five views because a recycled view keeps the
			// visibility left by its previous row. A pack still downloading keeps the progress bar.
			mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setTag(info);
			// An in-flight download takes precedence over the stored state. Without this check a
			// rebound row would show the download button again while its task is still running.
			if(downloadingIds.contains(info.getId())){
				mRecommendExpViewHolder.recommend_expressions_list_item_download.setVisibility(View.GONE);
				mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setVisibility(View.VISIBLE);
				mRecommendExpViewHolder.recommend_expressions_list_item_camera.setVisibility(View.GONE);
				mRecommendExpViewHolder.recommend_expressions_list_item_detail.setVisibility(View.GONE);
				mRecommendExpViewHolder.recommend_expressions_list_item_update.setVisibility(View.GONE);
			}else if(info.isExist()){
				if(info.isUpdate()){
					mRecommendExpViewHolder.recommend_expressions_list_item_download.setVisibility(View.GONE);
					mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setVisibility(View.GONE);
					mRecommendExpViewHolder.recommend_expressions_list_item_camera.setVisibility(View.GONE);
					mRecommendExpViewHolder.recommend_expressions_list_item_detail.setVisibility(View.GONE);
					mRecommendExpViewHolder.recommend_expressions_list_item_update.setVisibility(View.VISIBLE);
				}else{
					mRecommendExpViewHolder.recommend_expressions_list_item_download.setVisibility(View.GONE);
					mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setVisibility(View.GONE);
					mRecommendExpViewHolder.recommend_expressions_list_item_camera.setVisibility(View.VISIBLE);
					mRecommendExpViewHolder.recommend_expressions_list_item_detail.setVisibility(View.GONE);
					mRecommendExpViewHolder.recommend_expressions_list_item_update.setVisibility(View.GONE);
				}
			}else if(info.getStatus()==2 || info.getStatus()==-1){
				mRecommendExpViewHolder.recommend_expressions_list_item_download.setVisibility(View.GONE);
				mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setVisibility(View.GONE);
				mRecommendExpViewHolder.recommend_expressions_list_item_camera.setVisibility(View.GONE);
				mRecommendExpViewHolder.recommend_expressions_list_item_detail.setVisibility(View.VISIBLE);
				mRecommendExpViewHolder.recommend_expressions_list_item_update.setVisibility(View.GONE);
			}else{
				mRecommendExpViewHolder.recommend_expressions_list_item_download.setVisibility(View.VISIBLE);
				mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setVisibility(View.GONE);
				mRecommendExpViewHolder.recommend_expressions_list_item_camera.setVisibility(View.GONE);
				mRecommendExpViewHolder.recommend_expressions_list_item_detail.setVisibility(View.GONE);
				mRecommendExpViewHolder.recommend_expressions_list_item_update.setVisibility(View.GONE);
			}
			
	        //View Value Display
	        mRecommendExpViewHolder.recommend_expressions_list_item_name.setText(info.getName());
	        mRecommendExpViewHolder.recommend_expressions_list_item_expert.setText(info.getDescription());
	        // Icon choice: an empty icon_path shows the avatar_3 drawable, and an icon_path
	        // containing the app's own package name is decoded from that local file on the UI
	        // thread. Otherwise, a thumb_path that starts with http is loaded through
	        // ImageCacheManager. The test is on icon_path but the remote load uses thumb_path. If
	        // neither branch matches, the icon is left as it was.
	        if("".equals(info.getIcon_path())){
	        	mRecommendExpViewHolder.recommend_expressions_list_item_icon.setImageResource(R.drawable.avatar_3);
	        }else{
	        	if(info.getIcon_path().contains("com.evlevel.fanspiedemo.app")){ //获取本地文件
	        		mRecommendExpViewHolder.recommend_expressions_list_item_icon.setImageBitmap(BitmapFactory.decodeFile(info.getIcon_path()));
	        	}else if(info.getThumb_path().startsWith("http")){ 
	        		mRecommendExpViewHolder.recommend_expressions_list_item_icon.setTag(info.getThumb_path());
	        		ImageCacheManager.loadImage(info.getThumb_path(), ImageCacheManager.getImageListener(mRecommendExpViewHolder.recommend_expressions_list_item_icon, mDefaultDrawable, mDefaultDrawable, info.getThumb_path()));
				}
	        }
	        //MARK: Do Download and Save
	        mRecommendExpViewHolder.recommend_expressions_list_item_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Visitors count as not logged in. Both cases only show the toast and open the
					// login screen, and no download or count task starts.
					if(!myApplication.isLogin() || myApplication.isVisitor()){ //没登录不能下载
						Toast.makeText(mContext, mContext.getString(R.string.tips_not_login), Toast.LENGTH_SHORT).show();
						Intent it = new Intent(mContext, FansPieLoginActivity.class);
		        		mContext.startActivity(it);
					}else{ //登录后方法
						// The id is recorded before the task starts, so any rebind that happens
						// while the download runs keeps showing progress.
						downloadingIds.add(info.getId());
						mRecommendExpViewHolder.recommend_expressions_list_item_download.setVisibility(View.GONE);
						mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setVisibility(View.VISIBLE);
						mRecommendExpViewHolder.recommend_expressions_list_item_camera.setVisibility(View.GONE);
						mRecommendExpViewHolder.recommend_expressions_list_item_detail.setVisibility(View.GONE);
						mRecommendExpViewHolder.recommend_expressions_list_item_update.setVisibility(View.GONE);
						
						/*获取zip文件，解压，并将信息写入本地数据库*/
						DownloadExpTask downloadExpTask = new DownloadExpTask(mContext, info.getId(), info.getPackage_path());
		        		// The listener is attached before taskExecute, so the task has somewhere
		        		// to deliver its progress and result.
		        		downloadExpTask.setOnResponseListener(new DownloadExpTask.OnResponseListener() {
		        			@SuppressWarnings("resource")
							@Override
		        			public void OnResponse(Boolean result, String fileUnZip, String info_json, Boolean isDownloadSucc) {
		        				// Removed whatever the result is, so the next getView goes back to
		        				// the table-based state instead of showing progress.
		        				downloadingIds.remove(info.getId());
		        				if(result){//下载zip成功
		        					mRecommendExpViewHolder.recommend_expressions_list_item_download.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_camera.setVisibility(View.VISIBLE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_detail.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_update.setVisibility(View.GONE);
		        					
		        					//数据库记录表新增记录
		        					ContentValues cv = new ContentValues();
		        					cv.put("exp_id", info.getId());
		        					cv.put("name", info.getName());
		        					cv.put("icon_path", info.getIcon_path());
		        					cv.put("internal_name", info.getInternal_name());
		        					cv.put("package_path", info.getPackage_path());
		        					cv.put("version", info.getVersion());//当前已下载文件版本号 for update
		        					cv.put("folder_path", fileUnZip);
		        					// A null entries JSON is stored as an empty string.
		        					// checkExpExist then fails to parse it and catches the
		        					// JSONException, leaving the pack marked present and current
		        					// without checking any file.
		        					cv.put("entries_json", info_json==null?"":info_json);
		        					// The insert does not check for an existing row with the same
		        					// exp_id. With duplicates, checkExpExist reads whichever row
		        					// the query returns first, and its delete removes every row
		        					// with that exp_id.
		        					dbHelper.insert("TBL_ExpStore", cv);//新数据入库
		        					
		        					// Also set in memory, though the rebind that follows calls
		        					// checkExpExist again and re-reads the row just inserted.
		        					info.setExist(true); //更新表情包已存在的判断
		        				}else{
		        					mRecommendExpViewHolder.recommend_expressions_list_item_download.setVisibility(View.VISIBLE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_camera.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_detail.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_update.setVisibility(View.GONE);
		        				}
		        				// Rebinds every visible row. The views changed above belong to the
		        				// holder captured at click time, which may now show another item,
		        				// while the rebind puts the right state on whichever view shows
		        				// this pack now.
		        				ListRecommendExpressionsAdapter.this.notifyDataSetChanged();
		        			}
		        			@Override
		        			public void onUpdateProgress(Integer value) {
		        				// Compares by reference against the tag set in getView. For
		        				// example, if the view was recycled to item B while item A
		        				// downloads, A's progress values are dropped.
		        				if(mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.getTag() == info)
		        				mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setProgress(value);
		        			}
		        			@Override
		        			public void OnError(String errorMsg) {
		        			}
		        		});
		        		downloadExpTask.taskExecute();
		        		//计算下载数
						CountExpTask countExpTask = new CountExpTask(mContext, info.getId(), 0);
						// Started right after the download task and not tied to its result, so the
						// count request is sent even if the download later fails.
						countExpTask.taskExecute();
					}
				}
			});
	        // Shows an already downloaded pack. Type-2 rows pass only exp_id, never the topic.
	        mRecommendExpViewHolder.recommend_expressions_list_item_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!myApplication.isLogin() || myApplication.isVisitor()){ //没登录不能使用
						Toast.makeText(mContext, mContext.getString(R.string.tips_not_login), Toast.LENGTH_SHORT).show();
						Intent it = new Intent(mContext, FansPieLoginActivity.class);
		        		mContext.startActivity(it);
					}else{ //登陆后方法
						Intent intent = new Intent(mContext,JoshinMainActivity.class);
						Bundle bd = new Bundle();
						bd.putInt("exp_id", info.getId());
						intent.putExtras(bd);
						mContext.startActivity(intent);
					}
				}
			});
	        
	        //MARK: Do Update
	        mRecommendExpViewHolder.recommend_expressions_list_item_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same login gate as the download button.
					if(!myApplication.isLogin() || myApplication.isVisitor()){ //没登录不能下载
						Toast.makeText(mContext, mContext.getString(R.string.tips_not_login), Toast.LENGTH_SHORT).show();
						Intent it = new Intent(mContext, FansPieLoginActivity.class);
		        		mContext.startActivity(it);
					}else{ //登录后方法
						// Unlike the type-2 download path, the id is not added to downloadingIds,
						// and the callback does not call notifyDataSetChanged. Every view change
						// in this flow goes to the holder captured at click time.
						mRecommendExpViewHolder.recommend_expressions_list_item_download.setVisibility(View.GONE);
						mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setVisibility(View.VISIBLE);
						mRecommendExpViewHolder.recommend_expressions_list_item_camera.setVisibility(View.GONE);
						mRecommendExpViewHolder.recommend_expressions_list_item_detail.setVisibility(View.GONE);
						mRecommendExpViewHolder.recommend_expressions_list_item_update.setVisibility(View.GONE);
						
						/*重新获取zip文件，并将其解压，新信息写入本地数据库*/
						DownloadExpTask downloadExpTask = new DownloadExpTask(mContext, info.getId(), info.getPackage_path());
		        		downloadExpTask.setOnResponseListener(new DownloadExpTask.OnResponseListener() {
		        			@SuppressWarnings("resource")
							@Override
		        			public void OnResponse(Boolean result, String fileUnZip, String info_json, Boolean isDownloadSucc) {
		        				// On success the table row is rewritten in place, so the pack
		        				// keeps a single row and its exp_id.
		        				if(result){//下载zip成功
		        					mRecommendExpViewHolder.recommend_expressions_list_item_download.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_camera.setVisibility(View.VISIBLE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_detail.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_update.setVisibility(View.GONE);
		        					
		        					//要先查询数据库判断该记录是否存在，存在则update
		        					Cursor cursor = dbHelper.query("TBL_ExpStore", null, "exp_id = ?", new String[]{String.valueOf(info.getId())}, null, null, null);
		        					// The row is updated only if it still exists. If checkExpExist
		        					// deleted it during the download because files were missing,
		        					// nothing is written, and the next bind's checkExpExist sets
		        					// exist back to false.
		        					if(cursor.moveToFirst()){
		        						//用新数据进行更新
		        						ContentValues cv = new ContentValues();
			        					cv.put("name", info.getName());
			        					cv.put("icon_path", info.getIcon_path());
			        					cv.put("internal_name", info.getInternal_name());
			        					cv.put("package_path", info.getPackage_path());
			        					// Storing the server version makes the next checkExpExist
			        					// find the two versions equal, for example 4 against 4, so
			        					// isUpdate becomes false and the camera view shows.
			        					cv.put("version", info.getVersion());//当前已下载文件版本号 for update
			        					cv.put("folder_path", fileUnZip);
			        					cv.put("entries_json", info_json==null?"":info_json);
			        					dbHelper.update("TBL_ExpStore", cv, "exp_id = ?", new String[]{String.valueOf(info.getId())});
		        					}
		        					// Closed whether or not a row was found.
		        					cursor.close();
		        					
		        					info.setExist(true);//重新判断为: 已经存在本地且为最后一个版本
		        				}else{
		        					// On failure the update button comes back so the user can try
		        					// again. The pack's existing row and files are not touched
		        					// here.
		        					mRecommendExpViewHolder.recommend_expressions_list_item_download.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_camera.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_detail.setVisibility(View.GONE);
		        					mRecommendExpViewHolder.recommend_expressions_list_item_update.setVisibility(View.VISIBLE);
		        				}
		        			}
		        			@Override
		        			public void onUpdateProgress(Integer value) {
		        				// Unlike the download path, there is no tag check here, so a
		        				// recycled view still receives this task's progress.
		        				mRecommendExpViewHolder.recommend_expressions_list_item_download_progress.setProgress(value);
		        			}
		        			@Override
		        			public void OnError(String errorMsg) {
		        			}
		        		});
		        		downloadExpTask.taskExecute();
		        		
		        		//计算下载数
						CountExpTask countExpTask = new CountExpTask(mContext, info.getId(), 0);
						countExpTask.taskExecute();
					}
				}
			});
	        // Tapping the row body opens the pack's detail screen for that pack's id.
	        mRecommendExpViewHolder.recommend_expressions_list_item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!myApplication.isLogin() || myApplication.isVisitor()){ //没登录用户不能查看表情详情
						Toast.makeText(mContext, mContext.getString(R.string.tips_not_login), Toast.LENGTH_SHORT).show();
						Intent it = new Intent(mContext, FansPieLoginActivity.class);
		        		mContext.startActivity(it);
					}else{ //登陆后查看表情详情
						Intent intent = new Intent(mContext,ShowExpressionsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", info.getId());
						// from_activity is always NONE_FLAG in this class. It is sent with every detail
						// launch from both row types.
						bundle.putInt("from_activity", from_activity);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});
		}else if(type == 1){
			final UseExpViewHolder mUseExpViewHolder = (UseExpViewHolder)convertView.getTag();
			// An id of 0 marks the placeholder row. It shows only the empty-state layout and skips
			// the database lookup, icon loading and listener setup.
			if(info.getId()==0){
				mUseExpViewHolder.no_useExp_layout.setVisibility(View.VISIBLE);
				mUseExpViewHolder.use_expressions_list_item_layout.setVisibility(View.GONE);
			}else{
				mUseExpViewHolder.no_useExp_layout.setVisibility(View.GONE);
				mUseExpViewHolder.use_expressions_list_item_layout.setVisibility(View.VISIBLE);
				checkExpExist(info);
				// Type-1 rows decide only from checkExpExist and the status. downloadingIds is
				// never consulted here.
				if(info.isExist()){
					if(info.isUpdate()){
						mUseExpViewHolder.use_expressions_list_item_download_btn.setVisibility(View.GONE);
						mUseExpViewHolder.use_expressions_list_item_download_progress.setVisibility(View.GONE);
						mUseExpViewHolder.use_expressions_list_item_camera.setVisibility(View.GONE);
						mUseExpViewHolder.use_expressions_list_item_detail.setVisibility(View.GONE);
						mUseExpViewHolder.use_expressions_list_item_update.setVisibility(View.VISIBLE);
					}else{
						mUseExpViewHolder.use_expressions_list_item_download_btn.setVisibility(View.GONE);
						mUseExpViewHolder.use_expressions_list_item_download_progress.setVisibility(View.GONE);
						mUseExpViewHolder.use_expressions_list_item_camera.setVisibility(View.VISIBLE);
						mUseExpViewHolder.use_expressions_list_item_detail.setVisibility(View.GONE);
						mUseExpViewHolder.use_expressions_list_item_update.setVisibility(View.GONE);
					}
				}else if(info.getStatus()==2 || info.getStatus()==-1){
					mUseExpViewHolder.use_expressions_list_item_download_btn.setVisibility(View.GONE);
					mUseExpViewHolder.use_expressions_list_item_download_progress.setVisibility(View.GONE);
					mUseExpViewHolder.use_expressions_list_item_camera.setVisibility(View.GONE);
					mUseExpViewHolder.use_expressions_list_item_detail.setVisibility(View.VISIBLE);
					mUseExpViewHolder.use_expressions_list_item_update.setVisibility(View.GONE);
				}else{
					mUseExpViewHolder.use_expressions_list_item_download_btn.setVisibility(View.VISIBLE);
					mUseExpViewHolder.use_expressions_list_item_download_progress.setVisibility(View.GONE);
					mUseExpViewHolder.use_expressions_list_item_camera.setVisibility(View.GONE);
					mUseExpViewHolder.use_expressions_list_item_detail.setVisibility(View.GONE);
					mUseExpViewHolder.use_expressions_list_item_update.setVisibility(View.GONE);
				}
			
				//View Value Display
				mUseExpViewHolder.use_expressions_list_item_name.setText(info.getName());
				mUseExpViewHolder.use_expressions_list_item_expert.setText(info.getDescription());
		        // Same icon rules as the type-2 rows: empty path, local package file, or remote
		        // thumbnail.
		        if("".equals(info.getIcon_path())){
		        	mUseExpViewHolder.use_expressions_list_item_icon.setImageResource(R.drawable.avatar_3);
		        }else{
		        	if(info.getIcon_path().contains("com.evlevel.fanspiedemo.app")){ //获取本地文件
		        		mUseExpViewHolder.use_expressions_list_item_icon.setImageBitmap(BitmapFactory.decodeFile(info.getIcon_path()));
		        	}else if(info.getThumb_path().startsWith("http")){ 
		        		mUseExpViewHolder.use_expressions_list_item_icon.setTag(info.getThumb_path());
		        		ImageCacheManager.loadImage(info.getThumb_path(), ImageCacheManager.getImageListener(mUseExpViewHolder.use_expressions_list_item_icon, mDefaultDrawable, mDefaultDrawable, info.getThumb_path()));
					}
		        }
		        
		        //MARK: Do Download and Save
		        mUseExpViewHolder.use_expressions_list_item_download_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same login gate: the toast and the login screen open, and no task
						// starts.
						if(!myApplication.isLogin() || myApplication.isVisitor()){ //没登录不能下载
							Toast.makeText(mContext, mContext.getString(R.string.tips_not_login), Toast.LENGTH_SHORT).show();
							Intent it = new Intent(mContext, FansPieLoginActivity.class);
			        		mContext.startActivity(it);
						}else{ //登录后方法
							// Progress is shown on the captured holder only. This path neither
							// records the id nor asks the adapter to rebind when the task
							// finishes.
							mUseExpViewHolder.use_expressions_list_item_download_btn.setVisibility(View.GONE);
							mUseExpViewHolder.use_expressions_list_item_download_progress.setVisibility(View.VISIBLE);
							mUseExpViewHolder.use_expressions_list_item_camera.setVisibility(View.GONE);
							mUseExpViewHolder.use_expressions_list_item_detail.setVisibility(View.GONE);
							mUseExpViewHolder.use_expressions_list_item_update.setVisibility(View.GONE);
							
							/*获取zip文件，解压，并将信息写入本地数据库*/
							DownloadExpTask downloadExpTask = new DownloadExpTask(mContext, info.getId(), info.getPackage_path());
			        		downloadExpTask.setOnResponseListener(new DownloadExpTask.OnResponseListener() {
			        			@SuppressWarnings("resource")
								@Override
			        			public void OnResponse(Boolean result, String fileUnZip, String info_json, Boolean isDownloadSucc) {
			        				// The callback updates the captured holder and inserts a new
			        				// table row, with the same rule as the type-2 download for a
			        				// null entries JSON.
			        				if(result){//下载zip成功
			        					mUseExpViewHolder.use_expressions_list_item_download_btn.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_download_progress.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_camera.setVisibility(View.VISIBLE);
			        					mUseExpViewHolder.use_expressions_list_item_detail.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_update.setVisibility(View.GONE);
			        					
			        					//数据库记录表新增记录
			        					ContentValues cv = new ContentValues();
			        					cv.put("exp_id", info.getId());
			        					cv.put("name", info.getName());
			        					cv.put("icon_path", info.getIcon_path());
			        					cv.put("internal_name", info.getInternal_name());
			        					cv.put("package_path", info.getPackage_path());
			        					cv.put("version", info.getVersion());//当前已下载文件版本号 for update
			        					cv.put("folder_path", fileUnZip);
			        					cv.put("entries_json", info_json==null?"":info_json);
			        					dbHelper.insert("TBL_ExpStore", cv);//新数据入库
			        					
			        					info.setExist(true); //更新表情包已存在的判断
			        				}else{
			        					mUseExpViewHolder.use_expressions_list_item_download_btn.setVisibility(View.VISIBLE);
			        					mUseExpViewHolder.use_expressions_list_item_download_progress.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_camera.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_detail.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_update.setVisibility(View.GONE);
			        				}
			        			}
			        			@Override
			        			public void onUpdateProgress(Integer value) {
			        				// No item check is made here, so if the view was recycled
			        				// meanwhile, the progress shows on whatever row it now
			        				// displays.
			        				mUseExpViewHolder.use_expressions_list_item_download_progress.setProgress(value);
			        			}
			        			@Override
			        			public void OnError(String errorMsg) {
			        			}
			        		});
			        		downloadExpTask.taskExecute();
			        		//计算下载数
							CountExpTask countExpTask = new CountExpTask(mContext, info.getId(), 0);
							countExpTask.taskExecute();
						}
					}
				});
		        mUseExpViewHolder.use_expressions_list_item_camera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!myApplication.isLogin() || myApplication.isVisitor()){ //没登录不能使用
							Toast.makeText(mContext, mContext.getString(R.string.tips_not_login), Toast.LENGTH_SHORT).show();
							Intent it = new Intent(mContext, FansPieLoginActivity.class);
			        		mContext.startActivity(it);
						}else{ //登陆后方法
							Intent intent = new Intent(mContext,JoshinMainActivity.class);
							Bundle bd = new Bundle();
							// The topic is forwarded only when setTopicData gave an id greater
							// than 0. With the default 0, neither topic_id nor topic_title is put
							// in the bundle.
							if(topicID>0){
								bd.putInt("topic_id", topicID);
								bd.putString("topic_title", topicTitle);
							}
							bd.putInt("exp_id", info.getId());
							intent.putExtras(bd);
							mContext.startActivity(intent);
						}
					}
				});
		        //MARK: Do Update
		        mUseExpViewHolder.use_expressions_list_item_update.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!myApplication.isLogin() || myApplication.isVisitor()){ //没登录不能下载
							Toast.makeText(mContext, mContext.getString(R.string.tips_not_login), Toast.LENGTH_SHORT).show();
							Intent it = new Intent(mContext, FansPieLoginActivity.class);
			        		mContext.startActivity(it);
						}else{ //登录后方法
							mUseExpViewHolder.use_expressions_list_item_download_btn.setVisibility(View.GONE);
							mUseExpViewHolder.use_expressions_list_item_download_progress.setVisibility(View.VISIBLE);
							mUseExpViewHolder.use_expressions_list_item_camera.setVisibility(View.GONE);
							mUseExpViewHolder.use_expressions_list_item_detail.setVisibility(View.GONE);
							mUseExpViewHolder.use_expressions_list_item_update.setVisibility(View.GONE);
							
							/*重新获取zip文件，并将其解压，新信息写入本地数据库*/
							DownloadExpTask downloadExpTask = new DownloadExpTask(mContext, info.getId(), info.getPackage_path());
			        		downloadExpTask.setOnResponseListener(new DownloadExpTask.OnResponseListener() {
			        			@SuppressWarnings("resource")
								@Override
			        			public void OnResponse(Boolean result, String fileUnZip, String info_json, Boolean isDownloadSucc) {
			        				// As in the type-2 update, the row is rewritten only if it
			        				// still exists, and info is marked present either way.
			        				if(result){//下载zip成功
			        					mUseExpViewHolder.use_expressions_list_item_download_btn.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_download_progress.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_camera.setVisibility(View.VISIBLE);
			        					mUseExpViewHolder.use_expressions_list_item_detail.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_update.setVisibility(View.GONE);
			        					
			        					//要先查询数据库判断该记录是否存在，存在则update
			        					Cursor cursor = dbHelper.query("TBL_ExpStore", null, "exp_id = ?", new String[]{String.valueOf(info.getId())}, null, null, null);
			        					if(cursor.moveToFirst()){
			        						//用新数据进行更新
			        						ContentValues cv = new ContentValues();
				        					cv.put("name", info.getName());
				        					cv.put("icon_path", info.getIcon_path());
				        					cv.put("internal_name", info.getInternal_name());
				        					cv.put("package_path", info.getPackage_path());
				        					cv.put("version", info.getVersion());//当前已下载文件版本号 for update
				        					cv.put("folder_path", fileUnZip);
				        					cv.put("entries_json", info_json==null?"":info_json);
				        					dbHelper.update("TBL_ExpStore", cv, "exp_id = ?", new String[]{String.valueOf(info.getId())});
			        					}
			        					cursor.close();
			        					
			        					info.setExist(true);//重新判断为: 已经存在本地且为最后一个版本
			        				}else{
			        					// A failed update shows the update button again. The
			        					// stored version stays lower, so the next checkExpExist
			        					// also reports an update.
			        					mUseExpViewHolder.use_expressions_list_item_download_btn.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_download_progress.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_camera.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_detail.setVisibility(View.GONE);
			        					mUseExpViewHolder.use_expressions_list_item_update.setVisibility(View.VISIBLE);
			        				}
			        			}
			        			@Override
			        			public void onUpdateProgress(Integer value) {
			        				// Progress goes to the holder captured at click time, with no
			        				// item check.
			        				mUseExpViewHolder.use_expressions_list_item_download_progress.setProgress(value);
			        			}
			        			@Override
			        			public void OnError(String errorMsg) {
			        			}
			        		});
			        		downloadExpTask.taskExecute();
			        		
			        		//计算下载数
							CountExpTask countExpTask = new CountExpTask(mContext, info.getId(), 0);
							countExpTask.taskExecute();
						}
					}
				});
		        mUseExpViewHolder.use_expressions_list_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!myApplication.isLogin() || myApplication.isVisitor()){ //没登录用户不能查看表情详情
							Toast.makeText(mContext, mContext.getString(R.string.tips_not_login), Toast.LENGTH_SHORT).show();
							Intent it = new Intent(mContext, FansPieLoginActivity.class);
			        		mContext.startActivity(it);
						}else{ //登陆后查看表情详情
							Intent intent = new Intent(mContext,ShowExpressionsActivity.class);
							Bundle bundle = new Bundle();
							// Same topic rule as the camera click: added only when topicID is
							// greater than 0, before the pack id and origin flag.
							if(topicID>0){
								bundle.putInt("topic_id", topicID);
								bundle.putString("topic_title", topicTitle);
							}
							bundle.putInt("id", info.getId());
							bundle.putInt("from_activity", from_activity);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				});
			}
		}
        
        return convertView;
	}
	
	/**
	 * Sets the item's exist and update flags from the table row and the files on disk, deleting
	 * the row if any listed file is missing. Example: a row with version 3, all files present, and
	 * a server version of 4 gives exist true and isUpdate true. With a server version of 3,
	 * isUpdate is false.
	 */
	private void checkExpExist(ExpressionsDataInfo expInfo){
		// The query matches on exp_id only. When there are duplicate rows, moveToFirst reads the
		// first one returned.
		Cursor cursor = dbHelper.query("TBL_ExpStore", null, "exp_id = ?", new String[]{String.valueOf(expInfo.getId())}, null, null, null);
		if(cursor.moveToFirst()){
			expInfo.setExist(true);
			// Both flags are reset first, so values left over from an earlier bind of the same
			// item do not persist.
			expInfo.setIsUpdate(false);
			
			String entries_json = cursor.getString(cursor.getColumnIndex("entries_json"));
        	String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
        	// The stored version is read as a short and widened to int for the comparison below.
        	short s = cursor.getShort(cursor.getColumnIndex("version"));
        	try{
        		int version = s;
    			// Expects an object with an entries array. Each element names a file by path and a
    			// thumbnail by path_thumb, both relative to the stored unzip folder.
    			JSONObject json_entries_obj = new JSONObject(entries_json);
    			JSONArray jsonArrayEntries = json_entries_obj.getJSONArray("entries");
    			// An empty entries array skips the loop, so exist stays true from the row match
    			// and only the version is compared.
    			for(int i=0; i<jsonArrayEntries.length(); i++){
    				JSONObject jsonItem = jsonArrayEntries.getJSONObject(i);
    				//检查文件是否存在
    				expInfo.setExist(FileUtil.checkFileExist(folder_path + "/" + jsonItem.getString("path")));
    				// The first missing main file deletes the row and ends the scan, leaving exist
    				// false so the row shows download or detail again.
    				if(!expInfo.isExist()){ //如果文件不存在，删除本地数据库该行, 初次下载
    					dbHelper.delete("TBL_ExpStore", "exp_id = ?", new String[]{String.valueOf(expInfo.getId())});
    					break;
    				}else{
    					// The thumbnail is checked only after the main file exists, and a missing
    					// thumbnail also deletes the row and ends the scan.
    					expInfo.setExist(FileUtil.checkFileExist(folder_path + "/" + jsonItem.getString("path_thumb")));
    					if(!expInfo.isExist()){ //如果文件不存在，删除本地数据库该行, 初次下载
        					dbHelper.delete("TBL_ExpStore", "exp_id = ?", new String[]{String.valueOf(expInfo.getId())});
        					break;
        				}
    				}
    			}
    			// Runs only when every file checked is present. A server version less than or
    			// equal to the stored one means current, and a larger one means an update is
    			// available.
    			if(expInfo.isExist()){
    				if(expInfo.getVersion()<=version) expInfo.setIsUpdate(false);
    				else if(expInfo.getVersion()>version) expInfo.setIsUpdate(true);
    			}
    		}catch (JSONException e) {
    			// On a parse error, such as the empty string stored for a null JSON or a missing
    			// key, exist keeps the value set by the last step before the error and isUpdate
    			// stays false.
    			e.printStackTrace();
    		}
		}else{
			// No stored row means not downloaded. isUpdate is left alone, but getView reads it
			// only when exist is true.
			expInfo.setExist(false);
		}
		cursor.close();
		dbHelper.close();
	}

	
	/**
	 * Holds the views of a type-1 row. no_useExp_layout is the empty-state view shown in place of
	 * the row for the id-0 placeholder.
	 */
	private class UseExpViewHolder { //我的
		RelativeLayout use_expressions_list_item_layout;
		RelativeLayout no_useExp_layout;
        ImageView use_expressions_list_item_icon;
        TextView use_expressions_list_item_name;
        TextView use_expressions_list_item_expert;
        ImageView use_expressions_list_item_download_btn;
        ImageView use_expressions_list_item_camera;
        ImageView use_expressions_list_item_update;
        ProgressBar use_expressions_list_item_download_progress;
        TextView use_expressions_list_item_detail; 
    }
	
	/**
	 * Holds the views of a type-2 row. The tip layout is the header shown only on the item flagged
	 * as the first recommended one.
	 */
	private class RecommendExpViewHolder { //推荐
		RelativeLayout recommend_expressions_list_item_layout;
        ImageView recommend_expressions_list_item_icon;
        TextView recommend_expressions_list_item_name;
        TextView recommend_expressions_list_item_expert;
        ImageView recommend_expressions_list_item_download;
        ImageView recommend_expressions_list_item_camera;
        ImageView recommend_expressions_list_item_update;
        ProgressBar recommend_expressions_list_item_download_progress;
        TextView recommend_expressions_list_item_detail;
        LinearLayout recommend_expressions_tip_layout;
    }
}
