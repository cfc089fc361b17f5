/*
 * Fetches the signed-in user's unread message count on a background thread and hands it to a
 * listener on the UI thread. The caller builds the object, sets a listener and then calls
 * taskExecute. doInBackground sends the request and parses the reply, and onPostExecute passes the
 * count to OnResponse. Every failure path yields 0, and no error callback is made.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckNewMsgTask
{
	public interface OnResponseListener
	{
		public void OnResponse(int result);
		public void OnError(String error);
	}
	private OnResponseListener mResponseListener;
	private MainTask mTask;
	
	public CheckNewMsgTask(Context mContext)
	{
		mTask=new MainTask(mContext);
	}
	
	/**
	 * Skips the call only while the task is running. An AsyncTask instance runs just once, so
	 * calling this again after it has finished makes execute throw, and a fresh CheckNewMsgTask is
	 * needed.
	 */
	public void taskExecute()
	{
		if (mTask.getStatus()!=AsyncTask.Status.RUNNING)
		{
			mTask.execute();
		}
	}
	
	public void setOnResponseListener(OnResponseListener listener)
	{
		this.mResponseListener=listener;
	}
	
	private class MainTask extends AsyncTask<String, Integer, Integer>
	{
		private Context mContext;
		
		private MainTask(Context mContext)
		{
			this.mContext=mContext;
		}

		@Override
		protected Integer doInBackground(String... args)
		{
			int msgCount = 0;
			if (Helper.checkConnection(mContext))
			{
				SharedPreferences preferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
				String cookies = preferences.getString("cookie", null);
				if (cookies != null)
				{
					HttpUtil.setHttpHead("Cookie", cookies);
				}
				HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
				String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/get_message_cnt", null, "GET");
				if (strResult == null)
				{
					return msgCount;
				}
				else
				{
					try
					{
						JSONObject jsonResult = new JSONObject(strResult);
						// Example: {"status":true,"result":3} gives 3. A null result,
						// {"status":false}, malformed JSON or a null response all give 0.
						boolean isSucc = jsonResult.getBoolean("status");
						if (isSucc)
						{
							if (jsonResult.isNull("result"))
							{
								msgCount = 0;
							}
							else
							{
								msgCount = jsonResult.getInt("result");
							}
						}
						else
						{
							return msgCount;
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			return msgCount;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Runs on the UI thread and calls the listener unconditionally, so a listener must be
			// set before execution.
			mResponseListener.OnResponse(result);
		}

	}
}
