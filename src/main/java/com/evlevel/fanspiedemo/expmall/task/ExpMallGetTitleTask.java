/*
 * Fetches a list of kind entries from the server's list_expression_kind endpoint on a background
 * AsyncTask and hands them to a listener on the main thread. The constructor builds one inner
 * MainTask. taskExecute starts it unless it is already running, and onPostExecute reports through
 * the listener, so setOnResponseListener has to be called before the task finishes. When the page
 * type is 0, the category id saved in "app_settings" is sent with the request and then replaced by
 * the id the server returns. The result list is empty when there is no connection, no response or
 * a false status.
 */
package com.evlevel.fanspiedemo.expmall.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpMallGetTitleTask
{
	/**
	 * OnResponse is called on the main thread from onPostExecute, with the list parsed in the
	 * background.
	 */
	public interface OnResponseListener
	{
		public void OnResponse(List<DataDict> result);
		public void OnError(String msg);
	}
	
	private Context mContext;
	private OnResponseListener mResponseListener;
	private MainTask mTask;
	/**
	 * Sent to the server as "view". The value 0 also turns on reading and writing the saved
	 * exp_cat_id.
	 */
	private int mPageType;
	
	public ExpMallGetTitleTask(Context context, int type)
	{
		mContext = context;
		mPageType = type;
		// An AsyncTask instance can be executed only once, so each wrapper serves a single
		// request.
		mTask = new MainTask(mContext);
	}
	
	public void taskExecute()
	{
		if ( mTask.getStatus() != AsyncTask.Status.RUNNING )
		{
			mTask.execute();
		}
	}
	
	public void setOnResponseListener(OnResponseListener listener)
	{
		mResponseListener = listener;
	}
	
	public AsyncTask.Status getTaskStatus()
	{
		return mTask != null ? mTask.getStatus() : AsyncTask.Status.FINISHED;
	} 
	
	private class MainTask extends AsyncTask <String, Integer, List<DataDict>>
	{
		private Context mContext;
		
		private MainTask(Context context)
		{
			mContext = context;
		}
		
		@Override
		protected List<DataDict> doInBackground(String... params) 
		{
			List<DataDict> resultList = new LinkedList<DataDict>();
			
			if(Helper.checkConnection(mContext))
			{
				// Stays 0 for any page type other than 0, so only page 0 sends a saved category
				// id.
				int sp_exp_id = 0;
				try 
				{
					if(mPageType == 0) {
						SharedPreferences settingSP = mContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
						sp_exp_id = settingSP.getInt("exp_cat_id",0);
					}
					//发送数据
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("view", mPageType);
					jsonHttpBody.put("exp_cat_id", sp_exp_id);
					
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded" );
					// The JSON body is serialized and URI-encoded into the single "value" query
					// parameter of a GET, so the form content type describes no body.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_expression_kind" + "?value="+ Uri.encode(jsonHttpBody.toString()), null, "GET");
					if (strResult != null)
					{
						JSONObject jsonObject = new JSONObject(strResult);
						boolean status = jsonObject.getBoolean("status");
						if(status)
						{
							JSONObject	jsonResult = jsonObject.getJSONObject("result");
							int exp_cat_id = jsonResult.getInt("exp_cat_id");
							JSONArray jsonArrayTitle = jsonResult.getJSONArray("list");
							
							for (int i = 0; i < jsonArrayTitle.length(); i++) 
							{
								JSONObject jsonTitle = jsonArrayTitle.getJSONObject(i);
								
								DataDict item = new DataDict();
								// Null fields fall back to 0 or "" so that one incomplete entry
								// doesn't abort the whole list.
								item.setKey(jsonTitle.isNull("kind_id") ? 0 : jsonTitle.getInt("kind_id"));
								item.setValue(jsonTitle.isNull("kind_name") ? "" : jsonTitle.getString("kind_name"));
								item.setIsUpdated(jsonTitle.isNull("is_updated") ? 0 : jsonTitle.getInt("is_updated"));
								resultList.add(item);
							}
							
							// Writes only when the server's id differs from the stored one, for
							// example stored 3 and returned 5. commit() is synchronous, which is
							// acceptable on this background thread.
							if(mPageType == 0 && sp_exp_id != exp_cat_id) {
								SharedPreferences settingEditSP = mContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settingEditSP.edit();
								editor.putInt("exp_cat_id", exp_cat_id);
								editor.commit();
							}
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			return resultList;
		}
		
		@Override
		protected void onPostExecute(List<DataDict> result) 
		{
			// Runs on the main thread and receives the possibly empty list.
			mResponseListener.OnResponse(result);
		}
	}
}
