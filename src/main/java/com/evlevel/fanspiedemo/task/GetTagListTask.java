/*
 * Fetches the topic list from the server and hands it to a listener as a map keyed by each topic's
 * id. The wrapper holds one AsyncTask that can be started on the default executor or on the shared
 * thread pool. The background step reads the stored login cookie, sends a GET, and turns each
 * result entry into a TagDataInfo, using defaults for null fields. onPostExecute passes whatever
 * map was built to the listener, which must be set before execution.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetTagListTask 获取话题列表数据任务
 *
 */

public class GetTagListTask
{
	private static final String LIST_TAG_URL = "/app/get_keyword_list"; // 获取话题列表的 api
	private TagListTask mTask; // 声明获取数据任务属性
	private OnResponseListener mResponseListener; // 声明监听器属性

	public GetTagListTask(Context context)
	{
		mTask = new TagListTask(context); // 实例化获取数据任务
	}

	public void taskExecute()
	{
		if(mTask.getStatus() != AsyncTask.Status.RUNNING)
			mTask.execute(); // 在非运行时允许执行
	}

	public void taskExecuteForThreadPool()
	{
		// The thread pool lets this task run alongside other AsyncTasks instead of waiting in the
		// default serial queue.
		if(mTask.getStatus() != AsyncTask.Status.RUNNING)
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // 在非运行时允许执行
	}

	public void setOnResponseListener(OnResponseListener listener)
	{
		mResponseListener = listener; // 设置监听器
	}

	/**
	 * task 私有类，继承于 AsyncTask
	 */
	private class TagListTask extends AsyncTask<String, Integer, HashMap<String, TagDataInfo>>
	{
		private Context mContext;
		private String errorMsg;

		private TagListTask(Context context)
		{
			mContext = context;
		}

		@Override
		protected HashMap<String, TagDataInfo> doInBackground(String... params)
		{
			// Created up front so every exit path, including no network, returns a non-null map.
			HashMap<String, TagDataInfo> mapData = new HashMap<String, TagDataInfo>(); // 声明保存数据列表

			if(Helper.checkConnection(mContext)) // 如果有网络链接
			{
				try
				{
					SharedPreferences login_info = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					// 如果之前存储过 cookie 那么在这里设置
					String cookie = login_info.getString("cookie", null);
					if(cookie != null)
						HttpUtil.setHttpHead("Cookie", cookie);

					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String response = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_TAG_URL, null, "GET"); // 从网络 url 中获取数据
					// No reply gives an empty map rather than an error callback.
					if(response == null)
						return mapData; // 如果数据为空，返回空的保存列表

					JSONObject jsonObject = new JSONObject(response); // 生成jsonObject 对象
					boolean status = jsonObject.getBoolean("status"); // 获取status值
					if(status)
					{
						JSONArray jsonResult = jsonObject.getJSONArray("result");
						for(int i = 0; i < jsonResult.length(); i++)
						{
							TagDataInfo tagInfo = new TagDataInfo();
							JSONObject object = jsonResult.getJSONObject(i);
							// Null fields fall back to 0 or an empty string; for org.json's
							// isNull, a key that is absent also counts as null.
							tagInfo.setKeyword_id(object.isNull("keyword_id") == true ? 0 : object.getInt("keyword_id"));
							tagInfo.setKeyword(object.isNull("keyword") == true ? "" : object.getString("keyword"));
							tagInfo.setOrder(object.isNull("order") == true ? 0 : object.getInt("order"));
							tagInfo.setUsed_count(object.isNull("used_count") == true ? 0 : object.getInt("used_count"));
							tagInfo.setTag_cover(object.isNull("featured_image") == true ? "" : object.getString("featured_image"));
							System.out.println(tagInfo.getTag_cover().toString());
							// 将生成的 keywords 对象放入保存列表中
							mapData.put(String.valueOf(tagInfo.getKeyword_id()), tagInfo);
						}
					}
					else
					{
						JSONObject error = jsonObject.getJSONObject("error");
						// The server's message is kept in errorMsg, and the listener still
						// receives the map, which is empty on this path.
						errorMsg = error.getString("params");
					}
				}
				catch (JSONException e)
				{
					// A parse error ends the loop, so the listener gets only the entries read
					// before the bad one.
					e.printStackTrace();
				}
			}

			return mapData; // 返回保存列表
		}

		@Override
		protected void onPostExecute(HashMap<String, TagDataInfo> mapData)
		{
			mResponseListener.OnResponse(mapData);
		}
	}

	/**
	 * 监听器接口
	 * 包括错误处理以及返回状态处理
	 */
	public interface OnResponseListener
	{
		void OnResponse(HashMap<String, TagDataInfo> mapData);

		void OnError(String errorMsg);
	}
}
