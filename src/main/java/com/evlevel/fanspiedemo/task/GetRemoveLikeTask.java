/*
 * Sends a request to remove the current user's like on one article and reports the outcome through
 * a listener. The wrapper holds a single inner AsyncTask. Before the request runs, that task tells
 * the listener the article is no longer liked. It then posts the article id in the background, and
 * on failure switches the listener back to liked and shows a toast. A listener must be set before
 * taskExecute, because both callbacks call it without a check.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetRemoveLikeTask 获取取消喜欢的结果
 */
public class GetRemoveLikeTask
{
	private final static String ADD_LIKE_URL = "/app/remove_like"; //取消喜欢
	private RemoveLikeTask mTask;
	private OnResponseListener mResponseListener;

	public GetRemoveLikeTask(Context context, int article_id)
	{
		mTask = new RemoveLikeTask(context, article_id);
	}

	public void taskExecute()
	{
		// Android lets an AsyncTask run only once, so each wrapper serves one request; this check
		// only stops a second start while the first is still running.
		if(mTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mTask.execute();
		}
	}

	public void setOnResponseListener(OnResponseListener listener)
	{
		mResponseListener = listener;
	}

	private class RemoveLikeTask extends AsyncTask<String, Integer, JSONObject>
	{
		private Context mContext;
		private int article_id;

		public RemoveLikeTask(Context context, int article_id)
		{
			mContext = context;
			this.article_id = article_id;

		}

		protected void onPreExecute()
		{
			// Updates the UI optimistically on the main thread; onPostExecute reverts it only when
			// the request fails.
			mResponseListener.OnChangeToIsLike(false);
		}

		@Override
		protected JSONObject doInBackground(String... param)
		{
			JSONObject jsonObject = null;
			if(Helper.checkConnection(mContext))
			{
				try
				{
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("article_id", article_id);

					// 如果之前存储过 cookie 那么在这里设置
					SharedPreferences localLogin = mContext.getSharedPreferences("login_info", mContext.MODE_PRIVATE);
					String cookie = localLogin.getString("cookie", null);
					if(cookie != null)
						HttpUtil.setHttpHead("Cookie", cookie);

					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// Headers are set before the request that uses them. The body is a form field
					// holding URL-encoded JSON; for example, article 42 gives
					// value=%7B%22article_id%22%3A42%7D.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + ADD_LIKE_URL,
							"value=" + Uri.encode(jsonHttpBody.toString()), "POST");

					// A missing reply becomes {"status":false}, a one-key object that
					// onPostExecute maps to the generic failure toast.
					if(strResult == null)
					{
						jsonObject = new JSONObject();
						jsonObject.put("status", false);
					}
					else
					{
						jsonObject = new JSONObject(strResult);
					}
				}
				catch (JSONException e)
				{
					// An unparseable reply leaves jsonObject null, which onPostExecute also treats
					// as a failure.
					e.printStackTrace();
				}
			}
			else
			{
				jsonObject = new JSONObject();
				try
				{
					jsonObject.put("status", false);
					JSONObject jsonError = new JSONObject();
					jsonError.put("params", mContext.getResources().getString(R.string.noNetwork));
					jsonObject.put("error", jsonError);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			try
			{
				// Success needs status true; a reply without a status key throws, the exception is
				// caught below, and nothing is reverted.
				if(result == null || !result.getBoolean("status"))
				{
					mResponseListener.OnChangeToIsLike(true);
					// One key means only status was set locally, so there is no server message;
					// otherwise the error value is read as a string and parsed again to get its
					// params text.
					if(result == null || result.length() == 1)
					{
						Toast.makeText(mContext, "取消失败", Toast.LENGTH_SHORT).show();
					}
					else
					{
						JSONObject jsonObject = new JSONObject(result.getString("error"));
						Toast.makeText(mContext, jsonObject.getString("params"), Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public interface OnResponseListener
	{
		void OnResponse(ArrayList<CategoryDataInfo> dataList);

		void OnError(String errorMsg);

		void OnChangeToIsLike(boolean isLike);
	}
}
