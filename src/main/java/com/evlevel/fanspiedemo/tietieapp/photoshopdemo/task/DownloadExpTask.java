/*
 * Downloads an expression pack zip from a URL on a background thread and reports progress while it
 * does. It then unzips the pack into a second external files folder, reads its info.json and
 * deletes the zip. After unpacking, it posts the pack id to the server's download-record endpoint
 * with the stored login cookie and reads back whether the record was accepted. The caller builds
 * it with the pack id and zip URL, sets a listener, then calls taskExecute. Progress and the final
 * result arrive on that listener on the UI thread.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadExpTask {
	private MainTask mTask;
	private OnResponseListener mResponseListener;
	private static final String TASK_URL = "/app/download_exp_cat";
	private DBHelper dbHelper;

	/**
	 * The URL is used for the download itself, while the id is only sent in the download-record
	 * request.
	 */
	public DownloadExpTask(Context context, int id, String filePath) {
		mTask = new MainTask(context, id, filePath);
		dbHelper = new DBHelper(context, "DB_ExpStore.db",
				" create table TBL_ExpStore(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)",
				"TBL_ExpStore", DataBaseInfo.DB_ExpStore_Ver);
	}

	/**
	 * An AsyncTask instance can execute only once, so this check only prevents a second execute
	 * while the task is running. Each new download needs a new DownloadExpTask.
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
		 * @param isNetDownload
		 *            是否网络下载成功
		 */
		void OnResponse(Boolean success, String fileUnZip, String infoJson,
				Boolean isNetDownload);

		/**
		 * 当错误发生时调用
		 * 
		 * @param msg
		 *            错误信息
		 */
		void OnError(String msg);

		/**
		 * 下载进度更新时调用，刷新界面用
		 * 
		 * @param progress
		 *            下载进度
		 */
		void onUpdateProgress(Integer progress);
	}

	/**
	 * 监听响应
	 * 
	 * @param listener
	 */
	public void setOnResponseListener(OnResponseListener listener) {
		// Must be set before taskExecute, because the progress and completion callbacks call the
		// listener without a null check.
		mResponseListener = listener;
	}

	private class MainTask extends AsyncTask<String, Integer, Boolean> {
		private Context mContext;
		private String fileURL;
		private String fileUnZip;
		private String info_json = null;
		private int expId;
		/**
		 * Stays false unless the server replies with status true and a non-null result of true.
		 */
		private Boolean isNetDownload = false;
		private String errorMsg;

		public MainTask(Context context, int id, String filePath) {
			mContext = context;
			fileURL = filePath;
			expId = id;
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			// The result tracks only the unzip step. A failure in the later record request is
			// caught after isSuccess is set, so it leaves the result true. Without a connection
			// nothing runs: false is returned, and the folder and json passed on are null.
			Boolean isSuccess = false;
			if (Helper.checkConnection(mContext)) {
				try {
					// 从网络下载
					File file = new File(fileURL);
					URL url = new URL(fileURL);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoOutput(false);
					connection.connect();

					// 文件长度
					int lengthOfFile = connection.getContentLength();

					// 文件保存路径
					File fileZipDir = mContext.getExternalFilesDir(Base
							.downloadDir(5));

					FileOutputStream fileOutput = new FileOutputStream(new File(
							fileZipDir.getPath() + "/", file.getName()));
					InputStream inputStream = connection.getInputStream();
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					long total = 0;
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						total += bufferLength;
						// Progress is the bytes read as a percentage of the content length, plus
						// 10. For example, 512 of 1024 bytes publishes 60.
						publishProgress((int) (total * 100 / lengthOfFile) + 10);
						fileOutput.write(buffer, 0, bufferLength);
					}
					inputStream.close();
					fileOutput.close();

					// 压缩文件解压缩
					File fileZip = new File(fileZipDir + "/" + file.getName());

					File fileUnZipDir = mContext.getExternalFilesDir(Base
							.downloadDir(6));
					fileUnZip = fileUnZipDir.getPath() + "/" + file.getName();
					isSuccess = ZipUtil.upZipFile(fileZip, fileUnZip);
					// 读取json文件
					File fileJson = new File(fileUnZip + "/info.json");
					if (fileJson.exists()) {
						info_json = FileUtil.readTextFile(fileUnZip
								+ "/info.json");
					}

					// 删除压缩包
					FileUtil.deleteFile(fileZip.getPath());
					// 100 is published only after a successful unzip.
					if (isSuccess) {
						publishProgress(100);
					}

					// 进行两次下载记录的网络申请
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("exp_cat_id", expId);

					// 读取用户缓存sharedPreferences
					SharedPreferences localSharedPreferences = mContext
							.getSharedPreferences("login_info",
									Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie",
							null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}

					// 设置传输请求头
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					// 获取服务器数据

					String response = HttpUtil.getStringFromUrl(Base
							.getRootUrl() + TASK_URL, "value="
							+ Uri.encode(jsonHttpBody.toString()), "POST");
					if (response != null) {
						JSONObject jsonResponse = new JSONObject(response);
						// A reply without status true leaves isNetDownload false, and a null
						// result also counts as false.
						if (jsonResponse.getBoolean("status")) {
							// 正确返回，获得返回信息
							isNetDownload = jsonResponse.isNull("result") ? false
									: jsonResponse.getBoolean("result");

						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return isSuccess;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mResponseListener.onUpdateProgress(progress[0]);
		}

		/**
		 * Runs on the UI thread. fileUnZip and info_json stay null if the download or unzip never
		 * reached them.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// 调用监听方法，返回数据
			mResponseListener.OnResponse(result, fileUnZip, info_json,
					isNetDownload);
		}
	}
}
