/*
 * Builds the five rating icons and their matching labels off the main thread and delivers them
 * together to a listener. The two lists share order, so icon i pairs with label i.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.app.R;

import java.util.ArrayList;

public class InitRateIconAndLabelTask
{
	private MainTask mTask;
	private OnResponseListener mResponseListener;

	public InitRateIconAndLabelTask(Context context)
	{
		mTask = new MainTask(context);
	}

	public void taskExecute()
	{
		if (mTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mTask.execute();
		}
	}

	public void cancel(boolean b)
	{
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

	private class MainTask extends AsyncTask<String, Integer, Boolean>
	{
		private Context mContext;
		private ArrayList<Object> emotionIconList;
		private ArrayList<String> emotionLabelList;
		private String errorMsg;

		public MainTask(Context context)
		{
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Fresh lists are made on each run; they are fields so onPostExecute can hand them on,
			// and AsyncTask makes the background writes visible there.
			emotionIconList = new ArrayList<>();
			emotionLabelList = new ArrayList<>();
			int[] emotionResIdArray = {R.drawable.rate_icon_1, R.drawable.rate_icon_2, R.drawable.rate_icon_3, R.drawable.rate_icon_4, R.drawable.rate_icon_5};
			String[] emotionLabelArray = { "没赶脚", "好坑", "毁三观", "很不错", "怒赞"};
			for (int i : emotionResIdArray) //导入情绪表情
			{
				// Resource ids are boxed into Integer objects because the list holds Object.
				emotionIconList.add(i);
			}
			for (String i : emotionLabelArray) //导入情绪文字
			{
				emotionLabelList.add(i);
			}

			// No step here can fail, so the result is always true.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess)
		{
			// 返回数据结果
			if(mResponseListener != null)
			{
				mResponseListener.OnResponse(isSuccess, emotionIconList, emotionLabelList);
			}
		}
	}

	public interface OnResponseListener
	{
		void OnResponse(boolean isSuccess, ArrayList<Object> icon_list, ArrayList<String> label_list);

		void OnError(String errorMsg);

	}
}
