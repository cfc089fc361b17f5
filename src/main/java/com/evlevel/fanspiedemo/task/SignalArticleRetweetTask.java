/*
 * Posts one article id to the server on a background thread so that the retweet is recorded. The
 * constructor builds the single MainTask and taskExecute starts it. doInBackground sends the id as
 * a URL-encoded JSON form field, along with the saved cookie. The status it parses becomes the
 * task's return value, but no onPostExecute or listener is defined, so callers receive no result.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.FansPieApiInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that an article has been retweeted (shared).
 */
public class SignalArticleRetweetTask {
	private MainTask mTask;

	public SignalArticleRetweetTask(Context context, int article_id) {
		mTask = new MainTask(context, article_id);
	}

	public void taskExecute() {
		// Each instance sends at most one request, because AsyncTask refuses a second execute once
		// it has finished.
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask.execute();
		}
	}

	private class MainTask extends AsyncTask<String, Integer, Boolean> {
		private Context mContext;
		private int article_id;

		public MainTask(Context context, int article_id) {
			this.mContext = context;
			this.article_id = article_id;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = false;
			// When there is no connection, the method returns false without any request.
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("article_id", article_id);
					SharedPreferences login_info = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = login_info.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + FansPieApiInfo.SIGNAL_ARTICLE_RETWEET_URL,
							"value=" + Uri.encode(jsonHttpBody.toString()), "POST");
					if (strResult != null) {
						// A null reply or a JSONException leaves the result false.
						isSuccess = new JSONObject(strResult).getBoolean("status");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return isSuccess;
		}
	}
}
