/*
 * Sends an article id and a privilege value to the set_article_privilege endpoint and reports the
 * server's boolean to a listener. The request runs through the same steps as the interaction
 * privilege call: build JSON, attach the login_info cookie, POST it form-encoded and parse status
 * and result. The wrapper's MainTask runs once from taskExecute, and its outcome reaches
 * OnResponse on the UI thread.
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

public class ChangeTieTiePrivilegeTask
{
	private OnResponseListener mResponseListener;
	private MainTask mTask;
	
	public ChangeTieTiePrivilegeTask(Context context, int articleId, int privilege){
		mTask = new MainTask(context, articleId, privilege);
	}
	
	public void taskExecute(){
		if (mTask.getStatus()!=AsyncTask.Status.RUNNING)
			mTask.execute();
	}
	
	public void setOnResponseListener(OnResponseListener listener)
	{
		mResponseListener = listener;
	}

	public interface OnResponseListener
	{
		void OnResponse(Boolean status);
		void OnError(String errorMessage);
	}
	
	private class MainTask extends AsyncTask<String, Integer, Boolean>
	{
		private Context context;
		private int mArticleId, mPrivilege;
		/**
		 * This defaults to false, which is the value returned when offline or when parsing throws.
		 */
		private Boolean mStatus;
		
		private MainTask(Context context, int id, int privilege){
			this.context = context;
			mArticleId = id;
			mPrivilege = privilege;
			mStatus = false;
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			if (Helper.checkConnection(context)){
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("article_id", mArticleId);
					jsonHttpBody.put("privilege",mPrivilege);
					SharedPreferences localSharedPreferences=context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie=localSharedPreferences.getString("cookie", null);
					if (cookie != null){
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// The JSON body travels URI-encoded as the single form field value.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/set_article_privilege", "value=" + Uri.encode((jsonHttpBody.toString())), "POST");
					if (strResult == null){
						return false;
					}
					JSONObject jsonObject = new JSONObject(strResult);
					// True is reported only if status is true and result is a non-null true. Any
					// other reply gives false.
					if (jsonObject.getBoolean("status")){
						mStatus = !jsonObject.isNull("result") ? jsonObject.getBoolean("result") : false;
					}else{
						return false;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return mStatus;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			// OnResponse is called for every outcome, and a set listener is required.
			mResponseListener.OnResponse(status);
		}
	}
}
