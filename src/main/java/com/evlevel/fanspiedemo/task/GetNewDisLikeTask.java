/*
 * Sends a "dislike" for an article and reports success or failure to a listener, along with a
 * caller-supplied position and ImageView. doInBackground POSTs {"article_id":id,"status":0} to
 * add_article_like, with the cookie from "login_info" when present. Without a connection it builds
 * {"status":false,"error":{...}} locally. onPostExecute turns "status" into
 * OnChangeToIsLike(true/false, position, view) and shows a failure toast on false.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewDisLikeTask {

	/**
	 * The inner task is named AddLikeTask here as well, but it sends status 0.
	 */
	private AddLikeTask mTask;
	private OnResponseListener mResponseListener;

	public GetNewDisLikeTask(Context context,int article_id, int position, ImageView imageView) {
		mTask = new AddLikeTask(context, article_id, position,imageView);
	}

	public void taskExecute() {
		// Skips only a call made while running; one instance supports a single execute.
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask.execute();
		}
	}

	public void setOnResponseListener(OnResponseListener listener) {
		this.mResponseListener = listener;
	}

	private class AddLikeTask extends AsyncTask<String, Integer, JSONObject> {

		private Context mContext;
		private int article_id;
		/**
		 * Always overwritten by the only constructor; -1 is just the field default.
		 */
		private int mPosition = -1;
		/**
		 * Handed back to the listener unchanged; this class never touches the view.
		 */
		private ImageView imageAnim;

		public AddLikeTask(Context context, int article_id, int position,
				ImageView imageView) {
			this.mContext = context;
			this.article_id = article_id;
			this.mPosition = position;
			this.imageAnim = imageView;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject jsonObject = null;
			boolean isNetworkAvailable = Helper.checkConnection(mContext);
			if (isNetworkAvailable) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("article_id", article_id);
					// 0 is what separates this request from a like, which sends 1 to the same URL.
					jsonHttpBody.put("status", 0);
					Context context = mContext;
					SharedPreferences loginInfoSharedPreferences = context
							.getSharedPreferences("login_info",
									Context.MODE_PRIVATE);
					String cookie = loginInfoSharedPreferences.getString(
							"cookie", null);
					if (null != cookie) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					// For article 12 the body is
					// value=%7B%22article_id%22%3A12%2C%22status%22%3A0%7D.
					String strResult = HttpUtil.getStringFromUrl(
							Base.getRootUrl() + "/app/add_article_like",
							"value=" + Uri.encode(jsonHttpBody.toString()),
							"POST");

					// A null HTTP result becomes {"status":false}, so it is reported as a failed
					// dislike.
					if (strResult == null) {
						jsonObject = new JSONObject();
						jsonObject.put("status", false);
					} else {
						// A body that fails to parse throws, which leaves jsonObject null.
						jsonObject = new JSONObject(strResult);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Offline path: the error text comes from R.string.noNetwork under error.params.
				jsonObject = new JSONObject();
				try {
					jsonObject.put("status", false);
					JSONObject j = new JSONObject();
					j.put("params", mContext.getResources().getString(
							R.string.noNetwork));
					jsonObject.put("error", j);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				// result is null when the response could not be parsed
				if (result == null || !result.getBoolean("status")) {
					// Called without a null check, so the listener must be registered before the
					// task finishes.
					mResponseListener
							.OnChangeToIsLike(false, mPosition, imageAnim);
					Toast.makeText(mContext, "点踩失败", Toast.LENGTH_SHORT).show();
				} else {
					mResponseListener
							.OnChangeToIsLike(true, mPosition, imageAnim);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public interface OnResponseListener {
		public void OnChangeToIsLike(boolean isLike, int position,
				ImageView imageView);

		public void OnResponse(
				ArrayList<CategoryDataInfo> allCategoryInfoList);

		public void OnError(String errorMsg);

	}
}
