/*
 * Sends a "like" for an article and reports the outcome to a listener, along with the list
 * position and ImageView the caller supplied. doInBackground POSTs {"article_id":id,"status":1} to
 * the add_article_like endpoint, with the stored cookie when present. Without a connection it
 * builds a local failure object instead. onPostExecute reads "status", calls OnChangeToIsLike with
 * true or false, and shows a failure toast on false. Position and view are passed back untouched,
 * so the caller can update the matching row.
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

public class GetNewAddLikeTask {

	private AddLikeTask mTask;
	private OnResponseListener mResponseListener;

	public GetNewAddLikeTask(Context context,int article_id) {
		// With this constructor the listener later receives position -1 and a null ImageView.
		mTask = new AddLikeTask(context, article_id);
	}
	public GetNewAddLikeTask(Context context,int article_id,int position,ImageView imageView) {
		mTask = new AddLikeTask(context, article_id,position,imageView);
	}

	public void taskExecute() {
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			// Skips only while running; a completed instance cannot be executed again.
			mTask.execute();
		}
	}

	public void setOnResponseListener(OnResponseListener listener) {
		this.mResponseListener = listener;
	}

	private class AddLikeTask extends AsyncTask<String, Integer, JSONObject> {

		private Context mContext;
		private int article_id;
		private ImageView imageView;
		/**
		 * -1 marks "no list position", kept when the short constructor is used.
		 */
		private int mPosition=-1;

		public AddLikeTask(Context context, int article_id) {
			this.mContext = context;
			this.article_id = article_id;
		}
		public AddLikeTask(Context context, int article_id,int position,ImageView imageView) {
			this.mContext = context;
			this.article_id = article_id;
			this.mPosition=position;
			this.imageView=imageView;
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
					// 1 is sent here; the dislike task posts 0 to the same endpoint.
					jsonHttpBody.put("status", 1);
					Context context = mContext;
					SharedPreferences loginInfoSharedPreferences = context.getSharedPreferences("login_info",
							Context.MODE_PRIVATE);
					String cookie = loginInfoSharedPreferences.getString("cookie", null);
					if (null != cookie) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// For article 12 the body is
					// value=%7B%22article_id%22%3A12%2C%22status%22%3A1%7D.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/add_article_like",
							"value=" + Uri.encode(jsonHttpBody.toString()), "POST");

					// A null response becomes {"status":false} and is reported as a failed like.
					if (strResult == null) {
						jsonObject = new JSONObject();
						jsonObject.put("status", false);
					} else {
						jsonObject = new JSONObject(strResult);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Offline result shape: {"status":false,"error":{"params":<noNetwork string>}}.
				jsonObject = new JSONObject();
				try {
					jsonObject.put("status", false);
					JSONObject j = new JSONObject();
					j.put("params", mContext.getResources().getString(R.string.noNetwork));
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
					// The listener must be set before completion; it is called without a null
					// check.
					mResponseListener.OnChangeToIsLike(false,mPosition, imageView);
					Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
				} else {
					mResponseListener.OnChangeToIsLike(true,mPosition, imageView);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public interface OnResponseListener {
		public void OnChangeToIsLike(boolean isLike,int position,ImageView imageView);

		public void OnResponse(ArrayList<CategoryDataInfo> allCategoryInfoList);

		public void OnError(String errorMsg);

	}
}
