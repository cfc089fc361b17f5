/*
 * Posts a record of an action on the item identified by exp_id to the post_exp_cat_record endpoint
 * in the background. The constructor maps the numeric type to an action word once. doInBackground
 * sends that word with the id and ostype 2 and reads back the status. onPostExecute is empty, so
 * no listener callback is ever made.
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

public class CountExpTask {

	private static final String TASK_URL = "/app/post_exp_cat_record";
	
	public interface OnResponseListener {
		public void OnResponse(Boolean result);
		public void OnError(String error);
	}
	
	private OnResponseListener mResponseListener;
	private MainTask mTask;
	
	public CountExpTask(Context mContext,int exp_id,int type) {
		mTask = new MainTask(mContext , exp_id, type);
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
		private int exp_id;
		private String mType;

		public MainTask(Context mContext, int exp_id, int type) {
			this.mContext = mContext;
			this.exp_id = exp_id;
			// Type 0 maps to "download", 1 to "delete" and 2 to "update". Any other value leaves
			// mType null.
			switch (type) {
			case 0:
				mType = "download";
				break;
			case 1:
				mType = "delete";
				break;
			case 2:
				mType = "update";
				break;
			default:
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {
			Boolean isSuccess = false;
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject param = new JSONObject();
					param.put("exp_cat_id", exp_id);
					// Android's JSONObject.put removes the key when the value is null. An unmapped
					// type therefore sends e.g. {"exp_cat_id":4,"ostype":2} with no type key at
					// all.
					param.put("type", mType);
					param.put("ostype", 2);
					SharedPreferences preferences = mContext.getSharedPreferences(
							"login_info", Context.MODE_PRIVATE);
					String cookies = preferences.getString("cookie",null);
					if(cookies != null){
						HttpUtil.setHttpHead("Cookie", cookies);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded" );
					// The JSON is sent by POST as form data: value= followed by the URI-encoded
					// body.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_URL,
							"value=" + Uri.encode(param.toString()), "POST");
					if (strResult == null) {
						return false;
					} else {
						JSONObject result = new JSONObject(strResult);
						// A missing status key throws JSONException and leaves the result false.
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
