/*
 * Downloads one expression image over HTTP into an external-files folder for its category,
 * reporting progress and the saved path to a listener. The wrapper owns a private AsyncTask that
 * is created in the constructor. Call setOnResponseListener before taskExecute, because the
 * progress and result callbacks use the listener directly on the UI thread.
 */
package com.evlevel.fanspiedemo.expmall.task;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadExpPicTask {
	private MainTask mTask;

	private OnResponseListener mResponseListener;

	public DownloadExpPicTask(Context context,int expCatId , int expId, String expUrl) {
		mTask = new MainTask(context, expCatId , expId,expUrl);
	}

	/**
	 * for execute task
	 */
	public void taskExecute() {
		// Starts the task only when it is not already running.
		if (mTask.getStatus() != Status.RUNNING) {
			mTask.execute();
		}
	}

	/**
	 * For cancel task
	 */
	public void cancel(boolean canMayInterruptIfRunning) {
		mTask.cancel(canMayInterruptIfRunning);
	}

	/**
	 * For get task status
	 */
	public Status getStatus() {
		return mTask.getStatus();
	}

	public void setOnResponseListener(OnResponseListener mResponseListener) {
		this.mResponseListener = mResponseListener;
	}

	public interface OnResponseListener {
		void OnResponse(Boolean response, String filePath, String fileName);

		void OnError(String errorMsg);

		void onUpdateProgress(Integer progress);
	}

	/**
	 * Runs the download off the UI thread; onProgressUpdate and onPostExecute pass the results to
	 * the listener on the UI thread.
	 */
	private class MainTask extends AsyncTask<String, Integer, Boolean> {
		private Context mContext;

		private String mUrl;

		private int mExpCatId;
		
		private int mExpId;
		private String errorMsg;

		private Boolean isNetDownload = false;
		
		private String fileName;
		
		private String filePath;


		public MainTask(Context context, int expCatId,int expId , String url) {
			mContext = context;
			mUrl = url;
			mExpCatId = expCatId;
			mExpId = expId;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean mResponse = false;

			
			// With no connection it returns false at once, and both the path and the name stay
			// null.
			if (!Helper.checkConnection(mContext)) 
				return mResponse; // mContext is not connect to the internet
					
			try {
				// Used only for getName, which yields the last URL path segment; for example
				// ".../a/b.gif" saves as "b.gif".
				File image = new File(mUrl);
				URL imageUrl = new URL(mUrl);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
				conn.connect();
				int lenghtOfFile = conn.getContentLength();

				// 在app外部（SDcard）
				Helper.checkAndCreateDirectory(Base
								.downloadDir(12)
								+ "/" + "y7dCat" + mExpCatId);
				// The target folder is cat-specific: downloadDir(12) plus "/y7dCat" plus the
				// category id.
				File file = mContext
						.getExternalFilesDir(Base
								.downloadDir(12)
								+ "/y7dCat" + mExpCatId);
				FileOutputStream fos = new FileOutputStream(new File(file.getPath(), image.getName()));

				InputStream is = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len;
				long total = 0;
				
				
				while ((len = is.read(buffer)) > 0) {
					total += len;
					// Percent read plus 10; for example 512 of 2048 bytes gives 25 + 10 = 35.
					publishProgress((int) ((total * 100 / lenghtOfFile) + 10)); 

					fos.write(buffer, 0, len);
				}
				
				BufferedInputStream bif = new BufferedInputStream(is);
				BitmapFactory.decodeStream(bif);

				
				filePath = file.getPath()+"/"+ image.getName();
				this.fileName = image.getName();
				
				is.close();
				fos.close();
				// Set only after both streams close; any exception above leaves it false.
				mResponse = true; // download succefssful

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return mResponse;

		}
		

		@Override
		protected void onProgressUpdate(Integer... values) {
			mResponseListener.onUpdateProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(Boolean response) {

			mResponseListener.OnResponse(response,filePath,fileName);

		}

	}

}
