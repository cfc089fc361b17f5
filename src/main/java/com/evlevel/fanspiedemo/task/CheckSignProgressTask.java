/*
 * Loads sign-in progress from the check_info endpoint in the background and delivers it to a
 * listener as an ArticleListInfo. The type chosen at construction picks which filter flag goes
 * into the JSON query value. doInBackground fills the object field by field, and onPostExecute
 * passes it to OnResponse. The listener receives an object even when the device is offline, the
 * response is null or status is false, with its fields left at their defaults.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSignProgressTask
{
	private static final String CHECK_TOPIC_SIGN_DATA_URL = "/app/check_info";
	
	public interface OnResponseListener
	{
		public void OnResponse(ArticleListInfo result);
		public void OnError(String error);
	}
	private OnResponseListener mResponseListener;
	private MainTask mTask;
	private int checkType;
	
	public CheckSignProgressTask(Context mContext, int type)
	{
		mTask=new MainTask(mContext, type);
		checkType=type;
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
	
	private class MainTask extends AsyncTask<String, Integer, ArticleListInfo>
	{
		private Context mContext;
		private int mType;
		private String errorMsg;
		
		private MainTask(Context mContext, Integer type)
		{
			this.mContext=mContext;
			mType=type;
		}

		@Override
		protected ArticleListInfo doInBackground(String... args)
		{
			// Created up front so every exit returns a non-null object. A JSONException part way
			// through keeps the fields set before it and leaves the rest at their defaults.
			ArticleListInfo mArticleInfo = new ArticleListInfo();
			boolean isNet = Helper.checkConnection(mContext);
			try
			{
				if (isNet)
				{
					JSONObject body=new JSONObject();
					// Type 0 sends {"no_finish":1}, type 1 sends {"no_join":1}, and any other type
					// sends {} with no filter.
					if (mType == 0)
					{
						body.put("no_finish", 1);
					}
					else if (mType == 1)
					{
						body.put("no_join", 1);
					}
					SharedPreferences preferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookies = preferences.getString("cookie", null);
					if (cookies != null)
					{
						HttpUtil.setHttpHead("Cookie", cookies);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// The JSON body is URI-encoded into the value query parameter of a GET, e.g.
					// check_info?value=%7B%22no_finish%22%3A1%7D.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + CHECK_TOPIC_SIGN_DATA_URL + "?value=" + Uri.encode(body.toString()), null, "GET");
					if (strResult != null)
					{
						JSONObject jsonResult = new JSONObject(strResult);
						boolean status = jsonResult.getBoolean("status");
						if (status)
						{
							// From here on the inner result object is read, not the envelope. Its
							// own status key feeds the sign status below and is separate from the
							// envelope status checked above.
							jsonResult = jsonResult.getJSONObject("result");
							// A missing or null key falls back to 0 for numbers or "" for text.
							// For example, a result of {"theme_id":7} sets theme_id to 7 and
							// leaves every other field at 0 or "".
							mArticleInfo.setTheme_id(jsonResult.isNull("theme_id") ? 0 : jsonResult.getInt("theme_id"));
							mArticleInfo.setTitle(jsonResult.isNull("theme_name") ? "" : jsonResult.getString("theme_name"));
							mArticleInfo.setSign_join(jsonResult.isNull("join") ? 0 : jsonResult.getInt("join"));
							mArticleInfo.setSign_valid(jsonResult.isNull("valid") ? 0 : jsonResult.getInt("valid"));
							mArticleInfo.setSign_continue(jsonResult.isNull("continue") ? 0 : jsonResult.getInt("continue"));
							mArticleInfo.setSign_user_times(jsonResult.isNull("user_times") ? 0 : jsonResult.getInt("user_times"));
							mArticleInfo.setSign_need_times(jsonResult.isNull("need_times") ? 0 : jsonResult.getInt("need_times"));
							mArticleInfo.setSign_remain_times(jsonResult.isNull("remain_times") ? 0 : jsonResult.getInt("remain_times"));
							mArticleInfo.setJoined_count(jsonResult.isNull("joined_count") ? 0 : jsonResult.getInt("joined_count"));
							mArticleInfo.setSign_status(jsonResult.isNull("status") ? 0 : jsonResult.getInt("status"));
							mArticleInfo.setSign_expId(jsonResult.isNull("reward") ? 0 : jsonResult.getInt("reward"));
							mArticleInfo.setSign_expName(jsonResult.isNull("reward_name") ? "" : jsonResult.getString("reward_name"));
						}
						else
						{
							errorMsg = jsonResult.getJSONObject("error").getString("params");
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return mArticleInfo;
		}

		@Override
		protected void onPostExecute(ArticleListInfo result)
		{
			// Called on the UI thread with the object built above, so a listener must be set
			// before execution.
			mResponseListener.OnResponse(result);
		}

	}
}
