/*
 * Fetches the ids of all articles the logged-in user has favourited and hands them to the listener
 * as a set of strings. The inner AsyncTask attaches the stored login cookie, sends a GET request
 * and copies each entry of the reply's "result" array into a HashSet. onPostExecute passes that
 * set to OnResponse. The task can run on the default executor or on the shared thread pool. The
 * listener has to be set before the task finishes.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGetAllMyFavArticleSimpleTask {
	
	private static final String LIST_ALL_MY_FAV_ARTICLE_SIMPLE = "/app/list_all_my_fav_article_simple";
	@SuppressWarnings("unused")
	private static final String TAG = "MyFavArticleSimpleTask";
	private GetAllMyFavArticleSimpleTask mTask;
	
	public GetGetAllMyFavArticleSimpleTask(Context context) {
		mTask = new GetAllMyFavArticleSimpleTask(context);
	}
	
	public void taskExecute() {
		if(mTask.getStatus() != Status.RUNNING)
			mTask.execute();
	}
	
	/**
	 * THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing behind
	 * them on the default serial executor.
	 */
	public void taskExecuteForThreadPool() {
		if(mTask.getStatus() != Status.RUNNING)
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void setOnResponseListener(OnResponseListener lis) {
		this.mResponseListener = lis;
	}
	
	public interface OnResponseListener {
		void OnError(String errorMsg);
		void OnResponse(HashSet<String> allMyFavArticleSet);
	}
	
	private OnResponseListener mResponseListener;
	
	private class GetAllMyFavArticleSimpleTask extends AsyncTask<String, Integer, HashSet<String>> {

		private Context mContext;
		
		public GetAllMyFavArticleSimpleTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected HashSet<String> doInBackground(String... params) {
			
			// Every failure path returns this same empty set, so the listener cannot tell an error
			// from having no favourites.
			final HashSet<String> allMyFavArticleSet = new HashSet<String>();
			
			if(Helper.checkConnection(mContext)) {
				SharedPreferences loginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
				String cookie = loginSP.getString("cookie", null);
				if(cookie != null)
					HttpUtil.setHttpHead("Cookie", cookie);
				HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
				String response = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_ALL_MY_FAV_ARTICLE_SIMPLE, null, "GET");
				if(response != null) {
					try {
						JSONObject jsonResponse = new JSONObject(response);
						if(jsonResponse.getBoolean("status")) {
							JSONArray jsonResult = jsonResponse.getJSONArray("result");
							for(int i=0; i<jsonResult.length(); i++) {
								// getString converts numbers to text, so an id 42 is stored as
								// "42". Repeated ids collapse into one set entry.
								String articleID = jsonResult.getString(i);
								allMyFavArticleSet.add(articleID);
							}
						}
					} catch (JSONException e) {
						// A parse error part-way through the array keeps the ids already added, so
						// the set may be partial.
						e.printStackTrace();
					}
				}
			}
			
			return allMyFavArticleSet;
		}
		
		@Override
		protected void onPostExecute(HashSet<String> allMyFavArticleSet) {
			// OnResponse is called on every path; OnError is never called.
			mResponseListener.OnResponse(allMyFavArticleSet);
		}
		
	}
	
	
}
