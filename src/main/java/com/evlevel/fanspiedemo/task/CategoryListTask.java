/*
 * Delivers a fixed list of two categories to a listener by way of an AsyncTask. doInBackground
 * returns an empty list. onPostExecute then fills it on the UI thread with entries for ids 76 and
 * 79 and passes it to OnResponse.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.CategoryDataInfo;

import java.util.ArrayList;

public class CategoryListTask
{
	private static final String CATEGORY_LIST_URL = "/app/get_category_list";

	private OnResponseListener mResponseListener;
	private GetCategoryListTask mTask;

	public CategoryListTask(Context context)
	{
		mTask = new GetCategoryListTask(context);
	}

	public void taskExecute()
	{
		if (mTask.getStatus() != AsyncTask.Status.RUNNING)
			mTask.execute();
	}
	
	/**
	 * This runs on the shared thread pool, so it can overlap with other tasks instead of waiting
	 * on the default serial executor.
	 */
	public void taskExecuteForThreadPool(){
		if (mTask.getStatus() != AsyncTask.Status.RUNNING)
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setOnResponseListener(OnResponseListener listener)
	{
		mResponseListener = listener;
	}

	public interface OnResponseListener
	{
		void OnResponse(ArrayList<CategoryDataInfo> categoryList);

		void OnError(String errorMessage);
	}

	private class GetCategoryListTask extends AsyncTask<String, Integer, ArrayList<CategoryDataInfo>>
	{
		private Context mContext;

		public GetCategoryListTask(Context context)
		{
			this.mContext = context;
		}

		@Override
		protected ArrayList<CategoryDataInfo> doInBackground(String... arg)
		{
			return new ArrayList<CategoryDataInfo>();
		}

		@Override
		protected void onPostExecute(ArrayList<CategoryDataInfo> listCategory)
		{
			// Clearing first guarantees the listener receives exactly the two entries added below.
			listCategory.clear();
			{
				CategoryDataInfo info = new CategoryDataInfo();
				info.setId(76);
				info.setName("最新漫画");
				info.setUi(0);
				info.setOrder(0);
				listCategory.add(info);
			}
		
			{
				CategoryDataInfo info = new CategoryDataInfo();
				info.setId(79);
				info.setName("神吐槽");
				// The second entry differs from the first only in id, name and a ui value of 1
				// instead of 0. Both use order 0.
				info.setUi(1);
				info.setOrder(0);
				listCategory.add(info);
			}
			// The listener must already be set, because it is called without a null check.
			mResponseListener.OnResponse(listCategory);
		}
	}
}
