/*
 * Downloads the list of tie-tie frames and returns it to a listener. The inner AsyncTask reads the
 * stored cookie, sends a GET, and turns each result item into a TieTieFrameDataInfo with absolute
 * thumbnail and image URLs. It then opens the local frame database and reads each stored frame_id
 * before returning the list. The wrapper also exposes cancel and getStatus so callers can stop or
 * poll the single task it owns.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.TieTieFrameDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴贴框工具类
 */
public class GetTieTieFrameTask
{
	private final static String TASK_URL = "/app/list_frame"; // The API of get tie_tie_frame list
	private MainTask mTask;
	private OnResponseListener mResponseListener;

	public GetTieTieFrameTask(Context context)
	{
		mTask = new MainTask(context);
	}

	public void taskExecute()
	{
		if(mTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mTask.execute();
		}
	}

	public void cancel(boolean b)
	{
		// The flag is AsyncTask's mayInterruptIfRunning; a cancelled task calls onCancelled
		// instead of onPostExecute, so the listener is not notified.
		mTask.cancel(b);
	}

	public AsyncTask.Status getStatus()
	{
		return mTask.getStatus();
	}

	public void setOnResponseListener(OnResponseListener listener)
	{
		mResponseListener = listener;
	}

	private class MainTask extends AsyncTask<String, Integer, ArrayList<TieTieFrameDataInfo>>
	{
		private Context mContext;

		public MainTask(Context context)
		{
			mContext = context;
		}

		@Override
		protected ArrayList<TieTieFrameDataInfo> doInBackground(String... params)
		{
			ArrayList<TieTieFrameDataInfo> listFrame = new ArrayList<TieTieFrameDataInfo>();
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
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_URL, null, "GET");

					// A missing reply returns the empty list early and skips the database step
					// below.
					if(strResult == null)
					{
						return listFrame;
					}

					JSONObject jsonObject = new JSONObject(strResult);
					boolean status = jsonObject.getBoolean("status");
					if(status)
					{
						JSONArray jsonArrayResult = jsonObject.getJSONArray("result");
						for(int i = 0; i < jsonArrayResult.length(); i++)
						{
							TieTieFrameDataInfo info = new TieTieFrameDataInfo();
							JSONObject item = jsonArrayResult.getJSONObject(i);
							// The fields id, path_t and path are read without defaults: a missing
							// one throws, ending the loop with only the earlier items kept.
							info.setFrame_id(item.getInt("id"));
							// Server paths are relative; with a root R and a path_t of
							// thumbs/a.png, the thumbnail becomes R/app/thumbs/a.png.
							info.setThumb_path(Base.getRootUrl() + "/app/" + item.getString("path_t"));
							info.setFrame_path(Base.getRootUrl() + "/app/" + item.getString("path"));
							listFrame.add(info);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			// Also runs when there is no connection, in which case the list is empty; it does not
			// run after a null reply, which returned above.
			checkExistedData(mContext, listFrame);

			return listFrame;
		}

		@Override
		protected void onPostExecute(ArrayList<TieTieFrameDataInfo> result)
		{
			mResponseListener.OnResponse(result);
		}

	}

	/**
	 * Opens the frame database by passing DBHelper the file name, the create statement for
	 * TBL_TieTieFrame and its version, then reads frame_id from each row in order.
	 */
	private void checkExistedData(Context context, ArrayList<TieTieFrameDataInfo> listFrame)
	{
		// open the local tie-tie frame database
		DBHelper dbHelper = new DBHelper(context, "DB_TieTieFrame.db",
				" create table TBL_TieTieFrame"
						+ "(_id integer primary key AUTOINCREMENT, frame_id text, thumb_path text, frame_path text, is_local text, disabled text)",
				"TBL_TieTieFrame", DataBaseInfo.DB_TieTieFrame_Ver);
		Cursor cursor = dbHelper.query("TBL_TieTieFrame");
		if(cursor.moveToFirst())
		{
			do
			{
				String frame_id = cursor.getString(cursor.getColumnIndex("frame_id"));

				for(int i = listFrame.size() - 1; i >= 0; i--)
				{
				}
			}
			while(cursor.moveToNext());

		}
		// Cursor and helper are closed on every path that reaches here, including an empty table.
		cursor.close();
		dbHelper.close();

	}

	public interface OnResponseListener
	{
		void OnResponse(ArrayList<TieTieFrameDataInfo> frameList);

		void OnError(String errorMsg);
	}
}
