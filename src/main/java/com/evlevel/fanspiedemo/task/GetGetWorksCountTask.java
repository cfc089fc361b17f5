/*
 * Asks the server how many articles an author has and delivers that count to a listener on the UI
 * thread. The outer class wraps one private AsyncTask, created in the constructor. doInBackground
 * builds a JSON query, attaches the stored login cookie when there is one, issues a GET and reads
 * "result". onPostExecute then passes the count to OnResponse. Every failure path yields -1 rather
 * than an error callback.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGetWorksCountTask {

	/**
	 * Appended to Base.getRootUrl(); the query travels as a single URL-encoded "value" parameter
	 * holding JSON.
	 */
	private static final String GET_ARTICLE_COUNT_BY_AUTHOR_URL = "/app/get_article_count_by_author";
	private GetWorksCountTask mTask;
	/**
	 * Called from onPostExecute without a null check, so it must be set before the task finishes.
	 */
	private OnResponseListener mResponseListener;

	public GetGetWorksCountTask(Context context,String authorName) {
		mTask = new GetWorksCountTask(context,authorName);
	}

	public void taskExecute() {
		// Only skips the call while the task is running; an AsyncTask instance can be executed
		// just once.
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask.execute();
		}
	}

	public void setOnResponseListener(OnResponseListener listener) {
		this.mResponseListener = listener;
	}

	private class GetWorksCountTask extends AsyncTask<String, Integer, Integer> {

		private Context mContext;
		private String author;

		public GetWorksCountTask(Context context,String authorName) {
			this.mContext = context;
			this.author = authorName;
		}

		@Override
		protected Integer doInBackground(String... param) {
			// Sentinel for every failure: no connection, null response, "status" false, or a
			// JSONException (count is assigned only after getInt succeeds).
			int count = -1;
			boolean isNetworkAvailable = Helper.checkConnection(mContext);
			if (isNetworkAvailable) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					// For author "abc" the body is {"author":"abc"}, which Uri.encode turns into
					// %7B%22author%22%3A%22abc%22%7D.
					jsonHttpBody.put("author", author);
					Context context = mContext;
					SharedPreferences loginInfoSharedPreferences = context.getSharedPreferences("login_info",
							Context.MODE_PRIVATE);
					// Written to "login_info" by the visitor-login task; if it is absent, the
					// request is still sent, just without a Cookie header.
					String cookie = loginInfoSharedPreferences.getString("cookie", null);
					if (null != cookie) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String response = HttpUtil.getStringFromUrl(Base.getRootUrl() + GET_ARTICLE_COUNT_BY_AUTHOR_URL
							+ "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
					if (response == null) {
						return count;
					}
					JSONObject jsonResponse = new JSONObject(response);
					// A missing "status" key throws JSONException, which is caught and leaves the
					// count at -1.
					if (jsonResponse.getBoolean("status")) {
						count = jsonResponse.getInt("result");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return count;
		}

		@Override
		protected void onPostExecute(Integer count) {
			// Runs on the main thread; callers must treat -1 as failure, because OnError is not
			// used here.
			mResponseListener.OnResponse(count);
		}
	}

	public interface OnResponseListener {
		public void OnResponse(Integer count);

		public void OnError(String errorMsg);
	}
}
