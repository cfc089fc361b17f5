/*
 * Downloads a file byte for byte, without decoding, into the Base.downloadDir(3) folder under
 * external storage, keeping the last segment of the URL as its name. Creating the wrapper creates
 * that folder and the private AsyncTask, whose constructor shows a progress dialog at once.
 * Construction must therefore happen on the UI thread with a context that can show dialogs. The
 * worker publishes percentages that rewrite the dialog message, and on completion the dialog is
 * closed and OnResponse receives the outcome.
 */
package com.evlevel.fanspiedemo.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask {

	private File rootDir = Environment.getExternalStorageDirectory();

	private MainTask mTask;
	private OnResponseListener mResponseListener;

	public DownloadImageTask(Context mContext,String url) {
		mTask = new MainTask(mContext,url);
		Helper.checkAndCreateDirectory(rootDir + Base.downloadDir(3));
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
		void OnResponse(Boolean result);

		void OnError(String result);
	}

	public void setOnResponseListener(OnResponseListener responseListener) {
		mResponseListener = responseListener;
	}

	private class MainTask extends AsyncTask<String, Integer, Boolean> {

		private Context mContext;
		private String errorMsg;
		private String mUrl;
		private ProgressDialog progressDialog;

		public MainTask(Context context, String url) {
			mContext = context;
			mUrl = url;

			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("下载中...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			// The dialog appears at construction, not at taskExecute, and is closed only in
			// onPostExecute.
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = false;

			if (Helper.checkConnection(mContext)) {
				try {
					// This File is never opened; it only serves getName, so a URL ending in
					// /a/b.png is saved as b.png.
					File file = new File(mUrl);

					URL url = new URL(mUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setDoOutput(false);
					conn.connect();

					// 获取文件大小
					int fileLength = conn.getContentLength();

					FileOutputStream fileOutput = new FileOutputStream(new File(rootDir + Base.downloadDir(3) + "/", file.getName()));

					// 下载文件
					InputStream in = conn.getInputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					long total = 0;

					while ((len = in.read(buffer)) > 0) {
						total += len; // 总共下载的大小
						// total is a long, so total * 100 cannot overflow for large files; 512 of
						// 2048 bytes gives 25.
						publishProgress((int) (total * 100 / fileLength));
						// 写入到文件中
						fileOutput.write(buffer, 0, len);
					}

					in.close();
					fileOutput.close();
					isSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return isSuccess;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setMessage("下载中..." + values[0] + "%");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed before the callback, so the listener runs with the dialog already gone.
			progressDialog.dismiss();
			mResponseListener.OnResponse(result);
		}

	}

}
