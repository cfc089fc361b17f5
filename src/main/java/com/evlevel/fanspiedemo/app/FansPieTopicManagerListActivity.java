/*
 * Shows the administrators of one topic in a pull-to-refresh list. onCreate reads the topic id
 * from the launching intent, and init wires up the list, the back button and the refresh listener,
 * then triggers a first refresh if a connection exists. Every refresh goes through
 * addItemToTopicContainer, which starts at most one ListTopicManagerTask at a time. The task
 * fetches the admin list over HTTP in the background and builds a flat list of typed rows, which
 * onPostExecute hands to the adapter. The running task is kept in a field so that the back button
 * and the back key can cancel it before the screen finishes.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListTopicManagerAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.TopicManagerListInfo;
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

public class FansPieTopicManagerListActivity extends Activity {
	/**
	 * Set in onCreate so other code can reach the live screen, for example to call refreshData;
	 * nothing here clears it, so it keeps pointing at the last created instance.
	 */
	public static FansPieTopicManagerListActivity instance = null;
	/**
	 * Current or last fetch task, checked against RUNNING to block overlapping fetches and to
	 * cancel on exit.
	 */
	private ListTopicManagerTask listTopicManagerTask;
	private PullToRefreshListView mListView;
	private ListTopicManagerAdapter mListTopicManagerAdapter;
	/**
	 * Stays 0 when the intent carries no extras, and is then sent to the server as theme_id 0.
	 */
	private int topic_id;
	/**
	 * Raised on pull-up and reset on pull-down; the request itself sends only theme_id, not this
	 * page number.
	 */
	private int mPage=0;
	private Context mContext;
	private RelativeLayout topic_manager_list_back_btn,loading_rl;
	private TextView topic_manager_list_title_txt;
	private RelativeLayout no_network_rl;
    private MyApplication myApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_topic_manager_list);
		mContext=this;
		instance = this;
        myApplication=(MyApplication)getApplication();
		Bundle extra = getIntent().getExtras();
		if(extra != null)
		{
			topic_id = extra.getInt("topic_id");
		}
		init();
	}
	private void init()
	{
		mListView = (PullToRefreshListView) findViewById(R.id.topic_manager_list_lv);
		topic_manager_list_back_btn=(RelativeLayout)findViewById(R.id.topic_manager_list_back_btn);
		topic_manager_list_title_txt = (TextView)findViewById(R.id.topic_manager_list_title_txt);
		loading_rl=(RelativeLayout)findViewById(R.id.loading_rl);
		mListTopicManagerAdapter = new ListTopicManagerAdapter(mContext);
		mListView.setAdapter(mListTopicManagerAdapter);
		
		// Only pulling from the top is enabled, so in practice only onPullDownToRefresh fires.
		mListView.setMode(Mode.PULL_FROM_START);

        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage =0;
                addItemToTopicContainer(mContext, mPage, PullToRefreshTypeInfo.PULL_DOWN);
            }

            
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pre-increment means the task is built with the next page; onPostExecute steps it
                // back if that pull-up returns nothing.
                addItemToTopicContainer(mContext, ++mPage, PullToRefreshTypeInfo.PULL_UP);
            }
        });
        // When offline the user only gets a toast, no fetch starts and the list stays empty until
        // a later refresh.
        Boolean ishasConnection = Helper.checkConnection(mContext);
		if(ishasConnection == false)
		{
			Toast.makeText(mContext, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
		}
		else
		{
            final Handler handler = new Handler();
                // setRefreshing shows the header and fires onPullDownToRefresh, which starts the
                // first load; it runs 500 ms after init rather than immediately.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setRefreshing();
                    }
                }, 500);
		}
		
		topic_manager_list_back_btn.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	
            	// cancel(true) on a running AsyncTask routes it to onCancelled instead of
            	// onPostExecute, so the result is never applied to the finished screen.
            	if(listTopicManagerTask != null && listTopicManagerTask.getStatus() == AsyncTask.Status.RUNNING){
                	listTopicManagerTask.cancel(true);
                }
                finish();
            }
        });
	}
	private void addItemToTopicContainer(Context ctx,int mPageTemp,int TypeFlag) {

        // A request made while a task is running is dropped, not queued, so a quick second pull
        // does nothing.
        if (listTopicManagerTask == null || listTopicManagerTask.getStatus() != AsyncTask.Status.RUNNING) {
            listTopicManagerTask = new ListTopicManagerTask(ctx,TypeFlag,mPageTemp);
            listTopicManagerTask.execute();
        }
    }
	
    /**
     * get the topic's managers info
     */
    private class ListTopicManagerTask extends AsyncTask<String, Integer, List<TopicManagerListInfo>> {

        private Context mContext;
        private int mTaskPage,type;

        /**
         * The type flag comes before the page here, the reverse of addItemToTopicContainer's
         * argument order.
         */
        public ListTopicManagerTask(Context context,int TypeFlag,int taskPageTemp) {
            mContext = context;
            mTaskPage=taskPageTemp;
            type = TypeFlag;
        }

        /**
         * Get items' data
         */
        @Override
        protected List<TopicManagerListInfo> doInBackground(String... arg) {
        	// Every failure path (no connection, null response, status false) returns this list
        	// empty; a JSON error partway through returns whatever rows were added before it.
        	List<TopicManagerListInfo> mManagerListTemp = new LinkedList<TopicManagerListInfo>();
            boolean ishasConnectionTask = Helper.checkConnection(mContext);
            
            try {
            	if(ishasConnectionTask)
            	{
            		JSONObject managerJobject = new JSONObject();
                	
            		// The query is a JSON object URL-encoded into the value parameter, e.g.
            		// theme_id 12 becomes ?value=%7B%22theme_id%22%3A12%7D.
            		managerJobject.put("theme_id",topic_id );
                	
                	SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                	String strCookie = localSharedPreferences.getString("cookie", null);
                	
                	// The stored login cookie is attached only when present; the form Content-Type
                	// header is set on every request.
                	if (strCookie != null) {
    					HttpUtil.setHttpHead("Cookie", strCookie);
    					 }
                	HttpUtil.setHttpHead("Content-Type",
    	    						"application/x-www-form-urlencoded");
                	String resultStr = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/list_theme_admin?value="+Uri.encode(managerJobject.toString()), null, "GET");
                	if (resultStr != null) {
                		JSONObject resultJSonObject=new JSONObject(resultStr);
                		
                		// Rows are built only when status is true; a false status leaves the
                		// result empty.
                		if(resultJSonObject.getBoolean("status"))
                		{
                			JSONObject resultJSONObject=resultJSonObject.getJSONObject("result");
	                			//Get the topic banner title description.
	                			TopicManagerListInfo mTopictopInfo = new TopicManagerListInfo();
	                				// Row type 1 is the banner built from path2, name and
	                				// description, with any null field turned into "".
	                				mTopictopInfo.setListType(1);
	                				if(resultJSONObject.isNull("path2"))
	                					mTopictopInfo.setTopicBannerPath("");
	                				else
	                					mTopictopInfo.setTopicBannerPath(resultJSONObject.getString("path2"));
	                				if(resultJSONObject.isNull("name"))
	                					mTopictopInfo.setTopicTitle("");
	                				else
	                					mTopictopInfo.setTopicTitle(resultJSONObject.getString("name"));
	                				if(resultJSONObject.isNull("description"))
	                					mTopictopInfo.setTopicDescription("");
	                				else
	                					mTopictopInfo.setTopicDescription(resultJSONObject.getString("description"));
	                				mManagerListTemp.add(mTopictopInfo);
                				//Add the manager section title item.
	                				TopicManagerListInfo mTopicnameInfo = new TopicManagerListInfo();
	                				// Row type 2 carries no data and only marks where the admin
	                				// rows begin.
	                				mTopicnameInfo.setListType(2);
	                				mManagerListTemp.add(mTopicnameInfo);
                			//Get the manager's information.
                				JSONArray adminJarr = resultJSONObject.getJSONArray("admin_list");
                				for(int i=0;i<adminJarr.length();i++)
                				{
                					TopicManagerListInfo mTopicInfo = new TopicManagerListInfo();
                					JSONObject adminsiJson = adminJarr.getJSONObject(i);
                					mTopicInfo.setTopic_id(topic_id);
                					// Row type 3 is one admin; null numeric fields default to 0
                					// and null strings to "".
                					mTopicInfo.setListType(3);
                					if(adminsiJson.isNull("user_id"))
                						mTopicInfo.setUserId(0);
                					else
                						mTopicInfo.setUserId(adminsiJson.getInt("user_id"));
                					
                					if(adminsiJson.isNull("nickname"))
                						mTopicInfo.setUserName("");
                					else
                						mTopicInfo.setUserName(adminsiJson.getString("nickname"));
                					if(adminsiJson.isNull("path_square"))
                						mTopicInfo.setAvatarPath("");
                					else
                						mTopicInfo.setAvatarPath(adminsiJson.getString("path_square"));
                					if(adminsiJson.isNull("privilege"))
                						mTopicInfo.setManager(0);
                					else                						
                					mTopicInfo.setManager(adminsiJson.getInt("privilege"));
                					if(adminsiJson.isNull("is_m_friend"))
                						mTopicInfo.setFriendship(0);
                					else
                						mTopicInfo.setFriendship(adminsiJson.getInt("is_m_friend"));
                					if(adminsiJson.isNull("is_in_blacklist"))
                						mTopicInfo.setIs_in_blacklist(0);
                					else
                						mTopicInfo.setIs_in_blacklist(adminsiJson.getInt("is_in_blacklist"));
                					// Only the final admin row gets the last flag; with an empty
                					// admin_list no row gets it.
                					if(i==(adminJarr.length()-1))
                					{
                						mTopicInfo.setManagerLastFlag(true);
                					}
                					mManagerListTemp.add(mTopicInfo);
                				}
                			
                		}
                	}
            	}
            	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
            return mManagerListTemp;
        }

        /**
         * add items to container
         */
        @Override
        protected void onPostExecute(List<TopicManagerListInfo> result) {

            // An empty result on a screen that also has no rows shows a toast and closes the
            // activity.
            if (result.size() == 0) {
                if (mListTopicManagerAdapter != null && mListTopicManagerAdapter.getCount() == 0) {
                	Toast noGetDataToast = Toast.makeText(mContext, "无法获取数据", Toast.LENGTH_SHORT);
	                noGetDataToast.show();
                    finish();
                }
                mListView.onRefreshComplete();

                // Undoes the ++mPage of a pull-up that returned nothing, e.g. a pull-up to page 2
                // with no data puts mPage back to 1.
                if (mPage != 0 &&  type == PullToRefreshTypeInfo.PULL_UP) {
                    mPage--; 
                }

            } 
            else {
            	// Only pull-down results are passed to the adapter, through addItemFirst; pull-up
            	// results are not added here.
            	if(type == PullToRefreshTypeInfo.PULL_DOWN)
            	{
            		mPage = 0;
	            	if (result.size() > 0) {
	            		mListTopicManagerAdapter.addItemFirst(result); 
	                }
            	}
               mListTopicManagerAdapter.notifyDataSetChanged();
               mListView.onRefreshComplete();
               // Puts the list back to pull-from-start mode after each non-empty load.
               mListView.setMode(Mode.PULL_FROM_START);
            }
        }
    }
    /**
     * The back key cancels a running fetch and finishes; returning true for it stops the default
     * back handling from running as well.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(listTopicManagerTask != null && listTopicManagerTask.getStatus() == AsyncTask.Status.RUNNING){
		    	  listTopicManagerTask.cancel(true);
		      }
			finish();
	}
	 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
    /**
     * Starts a pull-down reload by showing the refresh header; it does nothing before init has set
     * mListView.
     */
    public void refreshData() {
    	if(mListView!=null){
    		mListView.setRefreshing();
    	}
    }
}
