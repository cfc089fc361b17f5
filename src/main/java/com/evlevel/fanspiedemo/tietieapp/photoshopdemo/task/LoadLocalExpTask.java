/*
 * Unpacks the expression packs bundled in assets under exp/ and records each one in the
 * TBL_ExpStore table. It walks LocalExpData's parallel zipNames and zipIds arrays and handles
 * every index whose id is not in the skip list. For each such pack it copies the zip to an
 * external download folder, unzips it into a second folder named after the zip and reads
 * info.json. It then deletes the zip and inserts a row holding the pack id, the json fields and
 * the folder path. Callers see the results only through those rows, since onPostExecute does
 * nothing.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.LocalExpData;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class LoadLocalExpTask {
	private MainTask mTask;
	private OnResponseListener mResponseListener;
	private DBHelper dbHelper;

	/**
	 * The skip list must not be null. MainTask copies its ids, so later changes to the caller's
	 * list have no effect on the task.
	 */
	public LoadLocalExpTask(Context context , ArrayList<Integer> needNotLoadExpId) {
		mTask = new MainTask(context, needNotLoadExpId);
		dbHelper = new DBHelper(context, "DB_ExpStore.db",
				" create table TBL_ExpStore(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)",
				"TBL_ExpStore", DataBaseInfo.DB_ExpStore_Ver);
	}

	/**
	 * Executes only if the task is not already running; an AsyncTask instance cannot be started a
	 * second time after it finishes.
	 */
	public void taskExecute() {
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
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
		private String fileUnZip;
		private ArrayList<Integer> mNeedNotLoadIds;
		private String info_json = null;

		public MainTask(Context context, ArrayList<Integer> needNotLoadExpId) {
			mContext = context;
			mNeedNotLoadIds = new ArrayList<Integer>();
			for(int id : needNotLoadExpId){
				mNeedNotLoadIds.add(id);
			}
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			// The returned value reflects only the unzip of the last pack processed. Any
			// IOException or JSONException ends the loop, so the remaining packs are skipped.
			Boolean isSuccess = false;
			AssetManager abm = mContext.getAssets();
			
			try {
					for(int i = 0;i < LocalExpData.zipNames.length ; i++){
						// zipIds[i] and zipNames[i] describe the same pack, so the two arrays must
						// keep the same length and order.
						if(!mNeedNotLoadIds.contains(LocalExpData.zipIds[i])){
							InputStream inputStream;
								inputStream = abm.open("exp/" + LocalExpData.zipNames[i]);
							File fileZipDir = mContext.getExternalFilesDir(Base
									.downloadDir(5));
							
							FileOutputStream fileOutput = new FileOutputStream(new File(
									fileZipDir.getPath() + "/", LocalExpData.zipNames[i]));
							byte[] buffer = new byte[1024];
							int bufferLength = 0;
							while ((bufferLength = inputStream.read(buffer)) > 0) {
								fileOutput.write(buffer, 0, bufferLength);
							}
							fileOutput.close();
							inputStream.close();
							
							// 压缩文件解压缩
							File fileZip = new File(fileZipDir + "/" + LocalExpData.zipNames[i]);
							File fileUnZipDir = mContext.getExternalFilesDir(Base
									.downloadDir(6));
							// The unzip folder is named after the zip file, and this same path is
							// what gets stored as folder_path below.
							fileUnZip = fileUnZipDir.getPath() + "/" + LocalExpData.zipNames[i];
							isSuccess = ZipUtil.upZipFile(fileZip, fileUnZip);
							// 读取json文件
							File fileJson = new File(fileUnZip + "/info.json");
							if (fileJson.exists()) {
								info_json = FileUtil.readTextFile(fileUnZip
										+ "/info.json");
							}
							// 删除压缩包
							FileUtil.deleteFile(fileZip.getPath());
							// If no info.json has been read yet, there is nothing to record, so
							// the whole task ends here and later packs are not loaded.
							if(info_json == null){
								return isSuccess;
							}
							JSONObject jsonEntries = new JSONObject(info_json);
							
							ExpressionsDataInfo info = new ExpressionsDataInfo();
							info.setId(LocalExpData.zipIds[i]);
							// Missing name, icon or internal_name keys are stored as empty
							// strings. Bundled packs always get version 1 and an empty package
							// path.
							info.setName(jsonEntries.isNull("name") ? "" : jsonEntries.getString("name"));
							info.setIcon_path(jsonEntries.isNull("icon") ? "" : jsonEntries.getString("icon"));
							info.setInternal_name(jsonEntries.isNull("internal_name") ? "" : jsonEntries.getString("internal_name"));
							info.setVersion(1);
							info.setPackage_path("");
							// 插入数据库
							ContentValues cv = new ContentValues();
							cv.put("exp_id", info.getId());
							cv.put("name", info.getName());
							cv.put("icon_path", info.getIcon_path());
							cv.put("internal_name", info.getInternal_name());
							cv.put("package_path", info.getPackage_path());
							cv.put("version", info.getVersion());
							cv.put("folder_path", fileUnZip);
							cv.put("entries_json", info_json == null ? "" : info_json);
							// Every processed pack inserts a new row without checking for an
							// existing exp_id. Ids already in the table belong in the skip list to
							// avoid duplicate rows.
							dbHelper.insert("TBL_ExpStore", cv);
							
						}
					}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
}
