/*
 * Loads a paged list of topics from the server into a pull-to-refresh list, with pull-down
 * reloading page 0 and pull-up asking for the next page. One ListAllTopicTask at a time does the
 * HTTP GET and JSON parsing off the UI thread, then adds the rows at the top or bottom of the
 * adapter according to its pull type. Both listeners share mTaskPage and the single
 * listAllTopicTask field, and every RUNNING check reads that field. The list starts in
 * pull-from-start mode, and a handler message sent after each load switches it to both directions,
 * so pull-up works only after a load has finished.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlevel.fanspiedemo.adapter.ListAllTopicAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.FeaturedImageWInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPieAllTopicActivity extends Activity{
	
	/**
	 * Set in onCreate to the most recently created instance; this class never clears it.
	 */
	public static FansPieAllTopicActivity instance;
	private PullToRefreshListView mListView;	
	private ListAllTopicAdapter mAdapter;
	private ListAllTopicTask listAllTopicTask;
	private RelativeLayout all_topic_back_btn;
	
	/**
	 * Index of the last page requested; reset to 0 on pull-down and undone by one when a pull-up
	 * page comes back empty.
	 */
	private int mTaskPage = 0;
	private Context mContext;
	private MyApplication myApplication;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans_pie_all_topic);
		instance = this;
		mContext = this;
		init();
	}
	
	private void init(){
		
		myApplication = (MyApplication) this.getApplication();
		CheckApplication checkApplication = new CheckApplication(mContext);
		checkApplication.restartApp(myApplication.isNormal());
		
		all_topic_back_btn = (RelativeLayout)findViewById(R.id.all_topic_back_btn);
		mListView = (PullToRefreshListView)findViewById(R.id.all_topic_pull_to_refresh_list);
		mAdapter = new ListAllTopicAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setMode(Mode.PULL_FROM_START);
		// Created but not executed, so the status checks below always have a task to read; a new
		// AsyncTask is PENDING, not RUNNING.
		listAllTopicTask = new ListAllTopicTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
		
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mTaskPage = 0;
				listAllTopicTask = new ListAllTopicTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, mTaskPage);
				listAllTopicTask.execute();
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number is only bumped when no load is running, so overlapping pulls
				// can't skip a page.
				if (listAllTopicTask.getStatus() != Status.RUNNING) {
					addItemToCollectContainer(mContext, ++mTaskPage,PullToRefreshTypeInfo.PULL_UP);
				}
				
			}
		});
		showNetworkLayout();
		initBtnClick();
	}
	
	private void initBtnClick(){
		all_topic_back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listAllTopicTask != null && listAllTopicTask.getStatus() == Status.RUNNING) {
					listAllTopicTask.cancel(true);
				}
				FansPieAllTopicActivity.this.finish();
			}
		});
	}
	
	/**
	 * Message 0 is sent after every load; it opens pull-up by switching the list to both
	 * directions.
	 */
	private Handler autoRefreshHandlerLeft = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mListView.setMode(Mode.BOTH);
				mListView.enableAutoRefresh();
				break;
			case 1:
				mListView.disableAutoRefresh();
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	private void showNetworkLayout() {
		if (Helper.checkConnection(mContext)) {
			mListView.setVisibility(View.VISIBLE);
			// With a connection, refreshing starts after 500 ms through the pull-down path; with
			// none, the list is hidden and nothing loads.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.setRefreshing();
				}

			}, 500);

		} else {
			mListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing while a load runs. Each call builds a new task because an AsyncTask can be
	 * executed only once.
	 */
	public void addItemToCollectContainer(Context context, int pageIndex, int type) {
		
		if (listAllTopicTask.getStatus() != Status.RUNNING) {
			listAllTopicTask = new ListAllTopicTask(context, type, pageIndex);
			listAllTopicTask.execute();
		}
	}
	
	public void scrollToTop() {
		mListView.getRefreshableView().setSelection(0);
	}
	
	/**
	 * Skipped while a load runs; otherwise it resets paging to page 0 and returns to
	 * pull-down-only mode before reloading.
	 */
	public void setListRefresh() {
		if (listAllTopicTask == null || listAllTopicTask.getStatus() != Status.RUNNING) {
			mTaskPage = 0;
			if (mListView != null) {
				if (mListView.isRefreshing())
					mListView.onRefreshComplete();
				mListView.setMode(Mode.PULL_FROM_START);
				mListView.scrollTo(0, 0);

				showNetworkLayout();
			}
		}

	}
	
	private class ListAllTopicTask extends AsyncTask<String, Integer, List<ArticleListInfo>>{
		
		private int mPullType;
		private Context mContext;
		private int taskPage;
		
		public ListAllTopicTask(Context context, int pullType, int page){
			mContext = context;
			mPullType = pullType;
			taskPage  = page;
		}
		//1:pull down,2:pull up
		@Override
		protected List<ArticleListInfo> doInBackground(String... strings) {
			
			List<ArticleListInfo> diyArticleList = new LinkedList<ArticleListInfo>();			
			if(Helper.checkConnection(mContext)){
				
				SharedPreferences loginSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
				String cookie = loginSharedPreferences.getString("cookie", null);
				
				try {
					JSONObject jsonHttpBody = new JSONObject();	
					jsonHttpBody.put("page", taskPage);
					if (cookie!=null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");						
					// The page goes into a GET query as URL-encoded JSON, e.g. page 0 becomes
					// value=%7B%22page%22%3A0%7D.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/list_singlepic2_theme?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
					if (strResult != null) {
						
						ArticleListInfo diyArticleInfo;
						JSONObject jsonObject = new JSONObject(strResult);
						// A false status, a null response, no connection or an empty result array
						// all leave the list empty, which onPostExecute handles as "no rows".
						if (jsonObject.getBoolean("status") == true) {
							
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							if (jsonArray.length() != 0) {

								for (int i = 0; i < jsonArray.length(); ++i) {
									
									diyArticleInfo = new ArticleListInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);
									// Status, error and result come from the outer response
									// object, so every row in one response gets the same three
									// values.
									diyArticleInfo.setStatus(jsonObject.isNull("status") == true ? false : jsonObject.getBoolean("status"));
									diyArticleInfo.setError(jsonObject.isNull("error") == true ? "" : jsonObject.getString("error"));
									diyArticleInfo.setResult(jsonObject.isNull("result") == true ? "" : jsonObject.getString("result"));
									// Id and theme_id are both read from theme_id; a null value
									// gives 0.
									diyArticleInfo.setId(jsonArticle.isNull("theme_id") == true ? 0 : jsonArticle.getInt("theme_id"));
									diyArticleInfo.setTheme_id(jsonArticle.isNull("theme_id") == true ? 0 : jsonArticle.getInt("theme_id"));
									// A relative path is prefixed with the root URL and "/app/"; a
									// null path stays "".
									String path = (jsonArticle.isNull("path") == true ? "" : Base.getRootUrl()+"/app/"+ jsonArticle.getString("path"));
									diyArticleInfo.setThumb_path(path);
									
									FeaturedImageWInfo image = new FeaturedImageWInfo();
									
									diyArticleInfo.setDescription(jsonArticle.isNull("description") == true ? "" : jsonArticle.getString("description"));
									diyArticleInfo.setJoined_count(jsonArticle.isNull("cnt") == true ? 0 : jsonArticle.getInt("cnt"));
									
									diyArticleList.add(diyArticleInfo);
								}
								
							}
						}
					}
				} catch (JSONException e) {
					// A parse error partway through the array still returns the rows built before
					// it.
					e.printStackTrace();
				}
				
			}
			
			return diyArticleList;
		}
		
		protected void onPostExecute(List<ArticleListInfo> result) {
			
			Message message = new Message();
			message.what = 0;
			autoRefreshHandlerLeft.sendMessage(message);
			
			// On an empty page after pull-up, the page counter is stepped back, e.g. an empty page
			// 3 leaves mTaskPage at 2, so the next pull-up asks for page 3 again.
			if (result.size() == 0) {
				mListView.onRefreshComplete();
				if (mPullType == PullToRefreshTypeInfo.PULL_UP)
					--mTaskPage;
				
			} else {
				if (mPullType == PullToRefreshTypeInfo.PULL_DOWN) {
					mAdapter.addItemFirst(result);
					
				} else if(mPullType == PullToRefreshTypeInfo.PULL_UP){
					mAdapter.addItemLast(result);
				}
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			}
		}
	}
}
