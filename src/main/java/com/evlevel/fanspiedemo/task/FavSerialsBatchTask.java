/*
 * Sends one favourite or unfavourite request covering a list of articles, in the background, and
 * reports a single Boolean for the whole batch. The constructor copies the ids into the inner task
 * before anything runs. taskExecute starts the task, and doInBackground turns the ids into a JSON
 * array and posts them. onPostExecute calls OnResponse and, on failure, shows a toast and calls
 * OnError. The listener has to be set before the task completes, since it is called directly.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavSerialsBatchTask {

	private static final String TASK_URL = "/app/fav_article_batched";
	private MainTask mTask;
	
	public FavSerialsBatchTask(Context context, ArrayList<Integer> serial_id, int isFav) {
		mTask = new MainTask(context, isFav);
		// Copying at construction means later changes to the caller's list do not alter the
		// request.
		mTask.addData(serial_id);
	}
	
	public void taskExecute() {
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
		/**
		 * Holds the server's error.params text only after a status-false reply; on other failures
		 * it stays null.
		 */
		private String errorMsg;
		private ArrayList<Integer> serial_ids;
		private int isFav;
		
		public MainTask(Context context, int isFav) {
			mContext = context;
			serial_ids = new ArrayList<Integer>();
			this.isFav = isFav;
		}
		
		/**
		 * Clears first so repeated calls replace rather than append; each element is unboxed to
		 * int, so a null entry in the list throws NullPointerException.
		 */
		public void addData(ArrayList<Integer> ids) {
			serial_ids.clear();
			for(int id : ids) {
				serial_ids.add(id);
			}
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			
			Boolean isSuccess = false;
			if(Helper.checkConnection(mContext)) {
				try {
					// Keeps list order and duplicates: ids [3, 7] with isFav 1 give
					// {"article_id_list":[3,7],"fav":1}, and an empty list sends an empty array.
					JSONArray jsonArrayId = new JSONArray();
					for(int id : serial_ids) {
						jsonArrayId.put(id);
					}
					
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("article_id_list", jsonArrayId);
					jsonHttpBody.put("fav", isFav);
					SharedPreferences loginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = loginSP.getString("cookie", null);
					if(cookie != null)
						HttpUtil.setHttpHead("Cookie", cookie);
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_URL, "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
					if(strResult == null) {
						isSuccess = false;
					} else {
						JSONObject jsonObject = new JSONObject(strResult);
						// A reply without "status" throws before this assignment, leaving the
						// result false.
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
			// The listener sees the overall Boolean only; there is no per-article outcome.
			mResponseListener.OnResponse(result);
			if(!result) {
				Toast.makeText(mContext, mContext.getString(R.string.fav_failed) + ":" + errorMsg, Toast.LENGTH_SHORT).show();
				mResponseListener.OnError(errorMsg);
			}
		}
		
	}
	
}
