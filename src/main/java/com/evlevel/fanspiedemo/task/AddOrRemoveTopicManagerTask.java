/*
 * Asks for confirmation and then posts a request that grants or revokes a user's manager rights on
 * a topic, reporting the boolean outcome to a listener. The constructor builds one MainTask.
 * taskExecute shows an AlertDialog whose confirm button starts that task: taskType 1 grants, -1
 * revokes, and any other value shows no dialog and sends nothing. The listener must be set through
 * setOnResponseListener before the request completes, because onPostExecute calls it
 * unconditionally.
 */
package com.evlevel.fanspiedemo.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrRemoveTopicManagerTask
{
	private OnResponseListener mResponseListener;
	private MainTask mTask;
	private Context mContext;
	private int taskType;

	public AddOrRemoveTopicManagerTask(Context context, int user_id, int topic_id, int taskType)
	{
		this.mContext = context;
		this.taskType = taskType;
		mTask = new MainTask(context, user_id, topic_id, taskType);
	}

	public void taskExecute()
	{
		// The dialog is built on mContext, so the context passed in must be able to host a dialog.
		if (taskType == 1)
		{
			new AlertDialog.Builder(mContext).setMessage("确认将用户任命为该话题管理员?").setPositiveButton("确认", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// A second confirm click while the request is still running does not start
					// another run.
					if (mTask.getStatus() != AsyncTask.Status.RUNNING)
						mTask.execute();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).show();
		}
		else if (taskType == -1)
		{
			new AlertDialog.Builder(mContext).setMessage("确认将用户取消该话题管理员?").setPositiveButton("确认", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (mTask.getStatus() != AsyncTask.Status.RUNNING)
						mTask.execute();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).show();
		}
	}

	public void setOnResponseListener(OnResponseListener listener)
	{
		mResponseListener = listener;
	}

	/**
	 * In this file only OnResponse is ever invoked.
	 */
	public interface OnResponseListener
	{
		void OnResponse(boolean isSuccess);

		void OnError(String errorMessage);
	}

	private class MainTask extends AsyncTask<String, Integer, Boolean>
	{
		private Context mContext;
		private String errorMsg;
		private int user_id;
		private int topic_id;
		private int taskType;

		public MainTask(Context context, int user_id, int topic_id, int taskType)
		{
			this.mContext = context;
			this.user_id = user_id;
			this.topic_id = topic_id;
			this.taskType = taskType;
		}

		@Override
		protected Boolean doInBackground(String... arg)
		{
			boolean isSuccess = false;
			// With no connection the request is skipped and isSuccess stays false.
			if (Helper.checkConnection(mContext))
			{
				try
				{
					JSONObject jsonHttpBody = new JSONObject();
					// The topic id is sent under the server field name theme_id.
					jsonHttpBody.put("user_id", user_id);
					jsonHttpBody.put("theme_id", topic_id);
					// The session cookie stored under login_info is attached only when present, so
					// a logged-out user sends the request without one.
					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie=localSharedPreferences.getString("cookie", null);
					if (cookie != null){
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = null;
					// The endpoint is chosen from taskType. Any value other than 1 or -1 leaves
					// strResult null, and the method returns false.
					if (taskType == 1)
						strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/admin/add_theme_admin", "value=" + Uri.encode((jsonHttpBody.toString())), "POST");
					else if (taskType == -1)
						strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/admin/del_theme_admin", "value=" + Uri.encode((jsonHttpBody.toString())), "POST");
					if (strResult == null)
						return false;
					JSONObject jsonObject = new JSONObject(strResult);
					// A top-level status of true means the call was processed, and the nested
					// result.status is the actual outcome. Otherwise error.params is kept in
					// errorMsg. A missing key throws JSONException, which is caught and leaves the
					// result false.
					if (jsonObject.getBoolean("status"))
					{
						JSONObject jsonResult = jsonObject.getJSONObject("result");
						isSuccess = jsonResult.getBoolean("status");
					}
					else
					{
						JSONObject jsonError = jsonObject.getJSONObject("error");
						errorMsg = jsonError.getString("params");
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// This runs on the UI thread and passes false for every failure path, including no
			// connection, a null response and a parse error.
			mResponseListener.OnResponse(result);
		}
	}
}
