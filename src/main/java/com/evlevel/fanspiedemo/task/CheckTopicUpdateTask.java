/*
 * Asks the server whether a topic has been replaced and reports the resulting topic id to a
 * listener. doInBackground sends the theme id as JSON in the value query of a GET to check_info
 * and reads new_theme from the result. onPostExecute then hands that id to OnResponse on the UI
 * thread. Unlike its sibling tasks, it attaches no login cookie.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckTopicUpdateTask
{
	public interface OnResponseListener
	{
		public void OnResponse(int result);
		public void OnError(String error);
	}
	private OnResponseListener mResponseListener;
	private MainTask mTask;
	
	public CheckTopicUpdateTask(Context mContext, int topicId)
	{
		mTask=new MainTask(mContext, topicId);
	}
	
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
		private int mTopicId;
		private String errorMsg;
		
		private MainTask(Context mContext, Integer topicId)
		{
			this.mContext=mContext;
			mTopicId=topicId;
		}

		@Override
		protected Integer doInBackground(String... args)
		{
			if(Helper.checkConnection(mContext))
			{
				try
				{
					JSONObject param=new JSONObject();
					// Example: topic 12 is sent as value={"theme_id":12}, URI-encoded.
					param.put("theme_id", mTopicId);
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded" );
					String strResult=HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/check_info?value="+Uri.encode(param.toString()), null, "GET");
					if (strResult == null)
					{
						// No response gives the original topic id.
						return mTopicId;
					}
					else
					{
						JSONObject jsonResult=new JSONObject(strResult);
						boolean status=jsonResult.getBoolean("status");
						if (status)
						{
							jsonResult=jsonResult.getJSONObject("result");
							// Overwrites the stored id. {"status":true,"result":{"new_theme":15}}
							// returns 15, and a null or absent new_theme returns 0 rather than 12.
							// A false status, or a JSONException thrown before this assignment,
							// leaves 12.
							mTopicId=jsonResult.isNull("new_theme") ? 0 : jsonResult.getInt("new_theme");
						}
						else
						{
							errorMsg=jsonResult.getJSONObject("error").getString("params");
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			// Without a successful check the original topic id is returned
			return mTopicId;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Invoked on the UI thread without a null check, so a listener must be set before
			// execution.
			mResponseListener.OnResponse(result);
		}

	}
}
