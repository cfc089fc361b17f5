/*
 * Downloads one image, decodes it, and saves it again as a JPEG at quality 60 in a timestamp-named
 * file under the Base.downloadDir(7) directory on external storage. Helper then registers the file
 * with the system album. A private AsyncTask does the work; the wrapper starts it through
 * taskExecute and reports on the UI thread through OnResponse. That callback receives both the
 * Boolean outcome and the path the task chose, which is kept in a field so onPostExecute can read
 * what doInBackground set.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadImageNewTask {

	private MainTask mTask;
	private OnResponseListener mResponseListener;

	public DownloadImageNewTask(Context mContext,String url) {
		mTask = new MainTask(mContext,url);
	}

	public void taskExecute() {
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask.execute();
		}
	}

	public void cancel(boolean mayInterruptIfRunning) {
		mTask.cancel(mayInterruptIfRunning);
	}

	public AsyncTask.Status getStatus() {
		return mTask.getStatus();
	}

	public interface OnResponseListener {
		void OnResponse(Boolean result, String filePath);

		void OnError(String result);
	}

	public void setOnResponseListener(OnResponseListener responseListener) {
		mResponseListener = responseListener;
	}

	private class MainTask extends AsyncTask<String, Integer, Boolean> {

		private Context mContext;
		private String errorMsg;
		private String mUrl;
		/**
		 * Written on the worker thread in doInBackground and read in onPostExecute; AsyncTask
		 * makes that write visible to the UI thread.
		 */
		private String filePath;
		private String mAuthor;

		public MainTask(Context context, String url) {
			mContext = context;
			mUrl = url;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = false;

			if (Helper.checkConnection(mContext)) {
				try {
					URL url = new URL(mUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setDoOutput(false);
					conn.connect();

					// 获取文件大小
					conn.getContentLength();

					// 创建文件夹
					Helper.checkAndCreateDirectory(Environment.getExternalStorageDirectory() + Base.downloadDir(7));
					File fileDir = new File(Environment.getExternalStorageDirectory() + Base.downloadDir(7));
					if (fileDir != null && fileDir.exists()) {
						// Set before any bytes are read, so after a later failure the listener can
						// still receive this path, pointing at an empty or partly written file. It
						// stays null only if the failure came earlier.
						filePath = fileDir.getPath() + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
						File file = new File(filePath);
						FileOutputStream fileOutput = new FileOutputStream(file);

						InputStream in = conn.getInputStream();
						Bitmap srcBitmap = BitmapFactory.decodeStream(in);
						//作用：图片压缩
						FileOutputStream fos = null;//创建一个输出流对象
						try {
							fos = new FileOutputStream(filePath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						// A null Bitmap from an undecodable response makes this throw, and the
						// outer catch turns that into false.
						srcBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);

						in.close();
						fileOutput.close();
						fos.close();

						// 刷新系统相册
						Helper.updateFileForSysAlbum(mContext, filePath);

						isSuccess = true;
					} else {
						return false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The listener must be set before completion; a false result does not imply that
			// filePath is null.
			mResponseListener.OnResponse(result,filePath);
		}

	}

}
