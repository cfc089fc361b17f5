/*
 * Posts an entry for a game id to the enter_game_banner endpoint in the background, and the class
 * is marked @Deprecated. doInBackground sends the game id with ostype 2 and returns the boolean
 * the server sends back. onPostExecute is empty, so a listener set here is never called.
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

@Deprecated
public class CountGameBannerTask {

	private static final String TASK_URL = "/app/enter_game_banner";
	
	public interface OnResponseListener {
		public void OnResponse(Boolean result);
		public void OnError(String error);
	}
	
	private OnResponseListener mResponseListener;
	private MainTask mTask;
	
	public CountGameBannerTask(Context mContext,int game_id) {
		mTask = new MainTask(mContext , game_id);
	}
	
	public void taskExecute() {
		if (mTask.getStatus()!=AsyncTask.Status.RUNNING) {
			mTask.execute();
		}
	}
	
	/**
	 * Forwards to AsyncTask.cancel. Passing true interrupts a running background thread, and after
	 * cancellation onPostExecute is skipped.
	 */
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
		private int game_id;

		public MainTask(Context mContext, int game_id) {
			this.mContext = mContext;
			this.game_id = game_id;
		}

		@Override
		protected Boolean doInBackground(String... args) {
			Boolean isSuccess = false;
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject param = new JSONObject();
					// Example body: game 9 becomes value={"game_id":9,"ostype":2}, URI-encoded.
					param.put("game_id", game_id);
					param.put("ostype", 2);
					SharedPreferences preferences = mContext.getSharedPreferences(
							"login_info", Context.MODE_PRIVATE);
					String cookies = preferences.getString("cookie",null);
					if(cookies != null){
						HttpUtil.setHttpHead("Cookie", cookies);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded" );
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_URL,
							"value=" + Uri.encode(param.toString()), "POST");
					if (strResult == null) {
						return false;
					} else {
						JSONObject result = new JSONObject(strResult);
						// Success is read from the result key here, not from status as in the
						// other Count tasks. A missing or non-boolean result throws JSONException
						// and gives false.
						isSuccess = result.getBoolean("result");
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
