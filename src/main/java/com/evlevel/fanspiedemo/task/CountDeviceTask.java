/*
 * Reports this device to the post_device endpoint in the background. The type given at
 * construction decides whether the device token is included. doInBackground posts the JSON and
 * turns the server's status into a Boolean. onPostExecute is empty, so the listener set through
 * setOnResponseListener gets no callback.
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

public class CountDeviceTask {

	private static final String TASK_URL = "/app/post_device";
	
	public interface OnResponseListener {
		public void OnResponse(Boolean result);
		public void OnError(String error);
	}
	
	private OnResponseListener mResponseListener;
	private MainTask mTask;
	
	public CountDeviceTask(Context mContext,int type) {
		mTask = new MainTask(mContext , type);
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
		private int mType;

		public MainTask(Context mContext,int type) {
			this.mContext = mContext;
			this.mType=type;
		}

		@Override
		protected Boolean doInBackground(String... args) {
			Boolean isSuccess = false;
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject param = new JSONObject();
					// Type 0 sends only {"ostype":2}. Any other type adds device_id from
					// Helper.getDeviceToken, e.g. {"device_id":"…","ostype":2}.
					if(mType!=0){
						param.put("device_id", Helper.getDeviceToken(mContext));
					}
					param.put("ostype", 2);
					SharedPreferences preferences = mContext.getSharedPreferences(
							"login_info", Context.MODE_PRIVATE);
					String cookies = preferences.getString("cookie",null);
					if(cookies != null){
						HttpUtil.setHttpHead("Cookie", cookies);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded" );
					// The JSON goes as form data: value= followed by the URI-encoded body, sent by
					// POST with the cookie and content-type headers set just above.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_URL,
							"value=" + Uri.encode(param.toString()), "POST");
					if (strResult == null) {
						return false;
					} else {
						JSONObject result = new JSONObject(strResult);
						// A missing status key throws JSONException and leaves the result false,
						// the same as a null response or no connection.
						isSuccess = result.getBoolean("status");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
		}

	}
	
}
