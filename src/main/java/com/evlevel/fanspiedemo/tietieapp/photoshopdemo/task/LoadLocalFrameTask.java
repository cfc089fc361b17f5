/*
 * Seeds the TBL_TieTieFrame table with one row per frame bundled in assets. The background task
 * walks LocalFrameData's parallel frameNames and thumbNames arrays and builds each id from
 * first_id_flag plus a three-digit index. It stores asset-relative paths under frame/ and
 * frame/thumb/ and marks each row local. A row is marked disabled unless its id is listed in
 * enabledIds. The task runs at most once per instance and reports nothing back, since
 * onPostExecute does nothing.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.FrameData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.LocalFrameData;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;

import java.util.ArrayList;

public class LoadLocalFrameTask {
	private MainTask mTask;
	private OnResponseListener mResponseListener;
	private DBHelper dbHelper;
	/**
	 * 已经存在的本地边框id
	 */
	private ArrayList<String> listExistedFrameIds;
	
	// getIsDisabled() 对该数组中的id返回false
	private String[] enabledIds = {"f100005","f100006","f100007","f100008","f100009","f100010"};

	public LoadLocalFrameTask(Context context) {
		mTask = new MainTask(context);
		listExistedFrameIds = new ArrayList<String>();
		dbHelper = new DBHelper(context, "DB_TieTieFrame.db",
				" create table TBL_TieTieFrame(_id integer primary key AUTOINCREMENT, frame_id text, thumb_path text, frame_path text, is_local text, disabled text)",
				"TBL_TieTieFrame", DataBaseInfo.DB_TieTieFrame_Ver);
	}

	public void taskExecute() {
		// Runs only from PENDING, so any call after the task has started or finished is ignored
		// rather than reaching execute again.
		if (mTask.getStatus() == AsyncTask.Status.PENDING) {
			mTask.execute();
		}
	}

	public void cancel(boolean b) {
		mTask.cancel(b);
	}

	public AsyncTask.Status getStatus() {
		return mTask.getStatus();
	}

	public interface OnResponseListener {
		/**
		 * 当任务完成时调用
		 * 
		 * @param success
		 *            是否成功
		 * @param fileUnZip
		 *            解压缩后的文件夹
		 * @param infoJson
		 *            解压缩后的的表情包信息json
		 */
		void OnResponse(Boolean success, String fileUnZip, String infoJson);
		/**
		 * 当错误发生时调用
		 * 
		 * @param msg
		 *            错误信息
		 */
		void OnError(String msg);

		/**
		 * 进度更新时调用，刷新界面用
		 * 
		 * @param progress
		 *            进度
		 */
		void onUpdateProgress(Integer progress);
	}

	/**
	 * 监听响应
	 * 
	 * @param listener
	 */
	public void setOnResponseListener(OnResponseListener listener) {
		mResponseListener = listener;
	}
	
	private class MainTask extends AsyncTask<String, Integer, Boolean> {
		private Context mContext;
		

		public MainTask(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			Boolean isSuccess = false;
			mContext.getAssets();
					// frameNames and thumbNames are indexed together, so they must match in length
					// and order. Each index also determines the frame's id suffix.
					for( int i = 0 ; i < LocalFrameData.frameNames.length ; i++){
							FrameData frameData = new FrameData();
							// Index 7 gives first_id_flag followed by 007. Only indexes 0 to 99
							// produce a suffix.
							frameData.setId(LocalFrameData.first_id_flag + getFrameId(i));
							frameData.setFrame_path("frame/" + LocalFrameData.frameNames[i]);
							frameData.setThumb_path("frame/thumb/" + LocalFrameData.thumbNames[i]);
							frameData.setLocal(true);
							frameData.setDisabled(getIsDisabled(frameData.getId()));
							
							ContentValues cv = new ContentValues();
							cv.put("frame_id", frameData.getId());
							cv.put("thumb_path", frameData.getThumb_path());
							cv.put("frame_path", frameData.getFrame_path());
							// Booleans are stored as the text true or false, which getExistedFrame
							// reads back with Boolean.parseBoolean.
							cv.put("is_local", String.valueOf(frameData.isLocal()));
							cv.put("disabled", String.valueOf(getIsDisabled(frameData.getId())));
							dbHelper.insert("TBL_TieTieFrame", cv);
					}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
	
	/**
	 * Zero-pads the index to three digits, so 5 becomes 005 and 42 becomes 042. Negative indexes
	 * and indexes of 100 or more return an empty string, which leaves such frames with the bare
	 * first_id_flag as their id.
	 */
	private String getFrameId(int index){
		String frameId = "";
		if(index < 0){
			return frameId;
		}else if (index < 10){
			frameId = "00" + String.valueOf(index);
		}else if (index < 100){
			frameId = "0" + String.valueOf(index);
		}else{
			return frameId;
		}
		return frameId;
	}
	
	/**
	 * Searches enabledIds linearly with exact string equality. Any id not listed, including an
	 * empty one, is disabled.
	 */
	private boolean getIsDisabled(String id){
		boolean isDisabled = true;
		for(String enabledId : enabledIds){
			if(enabledId.equals(id)){
				isDisabled = false;
				return isDisabled;
			}
		}
		return isDisabled;
	}
	
	/**
	 * Collects the ids of frames in the table whose files still exist;
	 * non-local frames with missing files are deleted along with their rows.
	 */
	private void getExistedFrame(DBHelper dbHelper){
		Cursor cursor =  dbHelper.query("TBL_TieTieFrame");
		String id;
		String frame_path;
		String thumb_path;
		boolean isLocal;
		if (cursor.moveToFirst()) {
			do {
				id = cursor.getString(cursor.getColumnIndex("frame_id"));
				frame_path = cursor.getString(cursor.getColumnIndex("frame_path"));
				thumb_path = cursor.getString(cursor.getColumnIndex("thumb_path"));
				isLocal = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_local")));
				// Local rows are kept without a file check, since their paths are the
				// asset-relative names written by doInBackground. A non-local row is kept only if
				// both its frame file and its thumbnail file exist.
				if (isLocal || (FileUtil.checkFileExist(frame_path) && FileUtil.checkFileExist(thumb_path))) {
					listExistedFrameIds.add(id);
				}else{
					FileUtil.deleteFile(frame_path);
					FileUtil.deleteFile(thumb_path);
					// Rows are deleted by frame_id, so every row sharing that id is removed, not
					// only the current one.
					dbHelper.delete("TBL_TieTieFrame", "frame_id = ?", new String[] { id });
				}
			} while (cursor.moveToNext());
		}
	}

}
