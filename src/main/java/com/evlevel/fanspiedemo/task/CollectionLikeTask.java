/*
 * Adds or removes the user's like on a group on the server in the background and reports the
 * outcome to a listener. The isLike flag given at construction picks the endpoint. doInBackground
 * posts the group id and returns the server's status, and onPostExecute calls OnResponse and, on
 * failure, OnError. Callers can also cancel the task or read its AsyncTask status through this
 * wrapper.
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

public class CollectionLikeTask {

	private static final String TASK_URL = "/app/add_group_like";
	private static final String TASK_2_URL = "/app/remove_group_like";
	
	public interface OnResponseListener {
		public void OnResponse(Boolean result);
		public void OnError(String error);
	}
	
	private OnResponseListener mResponseListener;
	private MainTask mTask;
	
	public CollectionLikeTask(Context mContext,int collection_id,boolean isLike) {
		mTask = new MainTask(mContext , collection_id, isLike);
	}
	
	public void taskExecute() {
		if (mTask.getStatus()!=AsyncTask.Status.RUNNING) {
			mTask.execute();
		}
	}
	
	public void cancel(boolean b){
		mTask.cancel(b);
	}
	
	public AsyncTask.Status getStatus(){
		return mTask.getStatus();
	}
	
	public void setOnResponseListener(OnResponseListener listener) {
		mResponseListener = listener;
	}
	
	private class MainTask extends AsyncTask<String, Integer, Boolean> {

		private Context mContext;
		private String errorMsg;
		private int collection_id;
		private boolean isLike;
		private float avg_score = 0f;

		public MainTask(Context mContext,int collection_id,boolean isLike) {
			this.mContext = mContext;
			this.collection_id = collection_id;
			this.isLike=isLike;
		}

		@Override
		protected Boolean doInBackground(String... args) {
			Boolean isSuccess = false;
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject param = new JSONObject();
					param.put("group_id", collection_id);
					SharedPreferences preferences = mContext.getSharedPreferences(
							"login_info", Context.MODE_PRIVATE);
					String cookies = preferences.getString("cookie",null);
					if(cookies != null){
						HttpUtil.setHttpHead("Cookie", cookies);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded" );
					String strResult;
					// When isLike is false the request goes to add_group_like, and when it is true
					// it goes to remove_group_like. Both send the same form body, e.g.
					// value={"group_id":5} URI-encoded.
					if(!isLike){
						strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_URL,
								"value=" + Uri.encode(param.toString()), "POST");
					}else{
						strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_2_URL,
								"value=" + Uri.encode(param.toString()), "POST");
					}
					if (strResult == null) {
						return false;
					} else {
						JSONObject result = new JSONObject(strResult);
						// A missing status key throws JSONException and leaves isSuccess false. A
						// false status keeps the server's error params text for OnError.
						isSuccess = result.getBoolean("status");
						if (!isSuccess) {
							errorMsg = result.getJSONObject("error").getString("params");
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
			// OnResponse comes first, then OnError on a false result. errorMsg is still null when
			// the device was offline, the response was null or parsing failed, so OnError must
			// accept null.
			mResponseListener.OnResponse(result);
			if (!result) {
				mResponseListener.OnError(errorMsg);
			}
		}

	}
	
}
