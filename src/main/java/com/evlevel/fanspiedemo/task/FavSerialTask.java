/*
 * Sends one favourite or unfavourite request for a single article in the background and reports
 * the outcome on the UI thread. The constructor builds one inner AsyncTask holding the ids.
 * taskExecute starts it, and doInBackground posts the request and parses the reply. onPostExecute
 * hands the Boolean to the listener and, on failure, also shows a toast and calls OnError.
 * setOnResponseListener has to be called before the task finishes, because onPostExecute calls the
 * listener directly.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FavSerialTask {

	private static final String TASK_URL = "/app/fav_article";
	private MainTask mTask;
	
	public FavSerialTask(Context context, int serial_id, int isFav) {
		mTask = new MainTask(context, serial_id, isFav);
	}
	
	public void taskExecute() {
		// The guard only skips a start while the task is running; an AsyncTask instance can be
		// executed just once.
		if(mTask.getStatus() != Status.RUNNING)
			mTask.execute();
	}
	
	public void cancel(boolean b) {
		mTask.cancel(b);
	}
	
	public Status getStatus() {
		return mTask.getStatus();
	}
	
	public void setOnResponseListener(OnResponseListener lis) {
		this.mResponseListener = lis;
	}
	
	public interface OnResponseListener {
		void OnError(String errorMsg);
		void OnResponse(Boolean result);
	}
	
	private OnResponseListener mResponseListener;
	
	private class MainTask extends AsyncTask<String, Integer, Boolean> {

		private Context mContext;
		private float avg_score = 0;
		/**
		 * Set only when the server answers with status false; after a lost connection, a null
		 * reply or a parse error it stays null and is passed on as null.
		 */
		private String errorMsg;
		private int serial_id;
		private int isFav;
		
		public MainTask(Context context, int serial_id, int isFav) {
			mContext = context;
			this.serial_id = serial_id;
			this.isFav = isFav;
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			
			Boolean isSuccess = false;
			if(Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("article_id", serial_id);
					jsonHttpBody.put("fav", isFav);
					SharedPreferences loginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = loginSP.getString("cookie", null);
					if(cookie != null)
						HttpUtil.setHttpHead("Cookie", cookie);
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// The body is one form field: for article 12 with isFav 1 it is "value=" plus
					// the percent-encoded text of {"article_id":12,"fav":1}.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_URL, "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
					if(strResult == null) {
						isSuccess = false;
					} else {
						JSONObject jsonObject = new JSONObject(strResult);
						// If "status" is missing, the JSONException skips this assignment, so
						// false is returned.
						isSuccess = jsonObject.getBoolean("status");
						if(!isSuccess) {
							JSONObject errorObject = jsonObject.getJSONObject("error");
							errorMsg = errorObject.getString("params");
						} else {
							jsonObject.getInt("result");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// OnResponse runs for both outcomes; the toast and OnError follow only when result is
			// false.
			mResponseListener.OnResponse(result);
			if(!result) {
				Toast.makeText(mContext, mContext.getString(R.string.fav_failed) + ":" + errorMsg, Toast.LENGTH_SHORT).show();
				mResponseListener.OnError(errorMsg);
			}
		}
		
	}
	
}
