/*
 * Downloads the list of follow reasons with a GET request and stores its JSON array text in the
 * "app_settings" preferences under "Reasons". There is no listener: the result is consumed by
 * reading that preference. Only the Content-Type header is set before the request.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFollowReasonTask {
	
	private MainTask mTask;
	private Context mContext;
	
	public GetFollowReasonTask(Context context){
		
		mContext = context;
		mTask = new MainTask(context);
	}	
	
	public void taskExecute() {
		if(mTask.getStatus() != Status.RUNNING){
			mTask.execute();
		}
	}
	
	private class MainTask extends AsyncTask<String, Integer, String> {

		private Context mContext;
		
		private MainTask(Context context){
			
			mContext = context;
		}		
			
		@Override
		protected String doInBackground(String... params) {	
			// An empty string is returned on no connection, a null reply, status false or a parse
			// error. It still gets saved, so a failed fetch overwrites any earlier list with "".
			String reasons = "";
			if(Helper.checkConnection(mContext)) {
				try {
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/get_fans_content", null, "GET");
					if(strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						boolean status = jsonObject.getBoolean("status");
						if(status) {
							JSONArray reasonArray = jsonObject.getJSONArray("result");
							reasons = reasonArray.toString();
						}						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return reasons;
		}
		
		@Override
		protected void onPostExecute(String result) {
		
				// Runs on the UI thread, and commit writes synchronously, so the preference is on
				// disk when this returns.
				saveArray(result);
		}
		
	}
	
	private void saveArray(String reasons){
		// Uses the outer class's context; the inner task's own context is used only for the
		// connectivity check.
		SharedPreferences settingSP = mContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingSP.edit(); 
		editor.putString("Reasons", reasons);
		editor.commit();
	}
	
}
