/*
 * Asks the server whether the stored login cookie is still valid and reports the user level to a
 * listener. The background step sends a GET and maps the reply to an Integer: the result field on
 * success, -1 on any failure, or NetworkAPITooOldException.magicNumber when the reply's version is
 * above 1.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.NetworkAPITooOldException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStateTask
{
	private static final String CHECK_LOGIN_URL = "/app/check_login"; // The API access login state
	private GetLoginStateTask mTask;
	private OnResponseListener mResponseListener;
	private int result;

	public LoginStateTask(Context context)
	{
		mTask = new GetLoginStateTask(context);
	}

	public void taskExecute()
	{
		if(mTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mTask.execute();
		}
	}

	public void taskExecuteForThreadPool()
	{
		if(mTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void setOnResponseListener(OnResponseListener listener)
	{
		mResponseListener = listener;
	}

	private class GetLoginStateTask extends AsyncTask<String, Integer, Integer>
	{

		private Context mContext;

		public GetLoginStateTask(Context context)
		{
			mContext = context;
		}

		@Override
		protected Integer doInBackground(String... params)
		{

			// Stays -1 when offline, when the reply is null, when status is false, or when parsing
			// fails.
			Integer user_level = -1;

			if(Helper.checkConnection(mContext))
			{
				try
				{
					// 如果之前存储过 cookie 那么在这里设置
					SharedPreferences localLogin = mContext.getSharedPreferences("login_info", mContext.MODE_PRIVATE);
					String cookie = localLogin.getString("cookie", null);
					if(cookie != null)
						HttpUtil.setHttpHead("Cookie", cookie);

					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String response = HttpUtil.getStringFromUrl(Base.getRootUrl() + CHECK_LOGIN_URL, null, "GET");

					if(response == null)
					{
						return user_level;
					}

					JSONObject jsonObject = new JSONObject(response);
					// Checked before status: {"version":2,...} yields magicNumber,
					// {"version":1,"status":true,"result":3} yields 3, and a reply without version
					// throws JSONException and yields -1.
					if (jsonObject.getInt("version") > 1) { throw new NetworkAPITooOldException(); }
					boolean status = jsonObject.getBoolean("status");
					if(status)
					{
						user_level = jsonObject.getInt("result");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (NetworkAPITooOldException e)
				{
					return NetworkAPITooOldException.magicNumber;
				}
			}

			return user_level;
		}

		@Override
		protected void onPostExecute(Integer user_level)
		{
			// Called unconditionally on the main thread, so the listener must be set before
			// execution.
			mResponseListener.OnResponse(user_level);
		}
	}

	public interface OnResponseListener
	{
		void OnResponse(Integer user_level);

		void OnError(String errorMsg);
	}
}
