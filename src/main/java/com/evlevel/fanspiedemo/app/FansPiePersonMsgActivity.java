/*
 * Shows the user's message list with pull-to-refresh paging, plus a badge for new fans, and loads
 * both from the server on background tasks using the stored login cookie. init binds the views and
 * starts GetFansCountTask. After a 500 ms delay it sets the list refreshing, which starts the
 * first pull-down load. Every load goes through addItemToMsgContainer into GetMessagesTask, whose
 * onPostExecute merges the page into ListMsgAdapter, moves the msg_id cursor and switches the
 * list's pull mode. Only one message task runs at a time, and the static instance lets
 * refreshListView be called from outside.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListMsgAdapter;
import com.evlevel.fanspiedemo.data.MessageInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPiePersonMsgActivity extends Activity {
	private Context mContext;
	private RelativeLayout person_msg_back_btn,person_msg_fans_layout,
		person_msg_fans_count_layout,tips_loading_layout,
		tips_no_network,tips_no_msg_layout;
	private TextView person_msg_fans_count;
	private ImageView tips_no_msg_img;
	private ListMsgAdapter mMsgAdapter;
	private PullToRefreshTypeInfo mType;
	private PullToRefreshListView mListView;
	private GetMessagesTask mGetMessagesTask;
	private GetFansCountTask mGetFansCountTask;
	/**
	 * Paging cursor: the id of the last message in the latest non-empty page, sent as message_id
	 * on pull-up. It stays 0 until a non-empty page arrives, and onPostExecute uses that 0 to
	 * choose between a toast and the empty placeholder.
	 */
	private int msg_id = 0;
	/**
	 * Assigned in onCreate to the activity being created and never cleared in this class.
	 */
	public static FansPiePersonMsgActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_person_msg);

		instance = this;
		init();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fans_pie_person_msg, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

	private void init(){
		mContext = this;
		person_msg_back_btn = (RelativeLayout)findViewById(R.id.person_msg_back_btn);
		person_msg_fans_layout = (RelativeLayout)findViewById(R.id.person_msg_fans_layout);
		person_msg_fans_count_layout = (RelativeLayout)findViewById(R.id.person_msg_fans_count_layout);
		person_msg_fans_count = (TextView)findViewById(R.id.person_msg_fans_count);
		tips_loading_layout = (RelativeLayout)findViewById(R.id.tips_loading_layout);
		tips_no_network = (RelativeLayout)findViewById(R.id.tips_no_network);
		tips_no_msg_layout = (RelativeLayout)findViewById(R.id.tips_no_msg_layout);
		tips_no_msg_img = (ImageView)findViewById(R.id.tips_no_msg_img);
		mType = new PullToRefreshTypeInfo();

		mListView = (PullToRefreshListView)findViewById(R.id.person_msg_ptr_list_view);


		mMsgAdapter = new ListMsgAdapter(mContext);
		mListView.setAdapter(mMsgAdapter);

		// Only pull-down is allowed until a load completes; GetMessagesTask.onPostExecute widens
		// this to BOTH.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down requests the first page; the cursor is kept until that page arrives.
				addItemToMsgContainer(PullToRefreshTypeInfo.PULL_DOWN);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				addItemToMsgContainer(PullToRefreshTypeInfo.PULL_UP);
			}

		});

		mGetFansCountTask = new GetFansCountTask();
		mGetFansCountTask.execute();

		// Created but not executed, so addItemToMsgContainer can read its status (PENDING, not
		// RUNNING) on the first refresh and replace it with a task that does run.
		mGetMessagesTask = new GetMessagesTask(PullToRefreshTypeInfo.PULL_DOWN);
		// With no connection, only the network tip is shown and nothing loads. Otherwise, after
		// 500 ms, setRefreshing makes the library call onPullDownToRefresh, which loads the first
		// page.
		if(!Helper.checkConnection(mContext)){
			tips_no_network.setVisibility(View.VISIBLE);
		}else{
			tips_no_network.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.setRefreshing();
				}

			}, 500);
		}

		initBtnClickListener();
	}

	private void initBtnClickListener(){
		person_msg_back_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		person_msg_fans_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,FansPiePersonMsgFansActivity.class);
				startActivity(it);
				// Hides the fans badge as soon as the fans screen is opened, without fetching a
				// new count.
				setMsgFansCountTips(false, 0);
			}

		});
	}

	/**
	 * Refreshes the list if this activity is on top, otherwise brings it to the front.
	 */
	public void refreshListView(){
		// Looks only at the top activity of the front task and matches it to this screen by
		// checking that its class name contains the local class name.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
		ComponentName cn = cinfo.topActivity;
		if(cn != null && cn.getClassName().contains(this.getLocalClassName())){
			if(!Helper.checkConnection(mContext)){
				tips_no_network.setVisibility(View.VISIBLE);
				tips_no_msg_layout.setVisibility(View.GONE);
			}else{
				tips_no_network.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.setRefreshing();
					}

				}, 500);
			}
		}else{
			// When this screen is not on top, it starts this activity class instead of refreshing
			// the list.
			Intent intent = new Intent();
			intent.setClass(this,FansPiePersonMsgActivity.class);
			startActivity(intent);
		}
	}

	/**
	 *	向消息框添加项目
	 * @param pType 上拉或下拉类型	1：下拉； 2：上拉
	 */
	private void addItemToMsgContainer(int pType){
		// A pull made while a load is running is ignored, so pages are not merged twice. An
		// AsyncTask can execute only once, so each load gets a new task.
		if(mGetMessagesTask.getStatus() != AsyncTask.Status.RUNNING){
			mGetMessagesTask = new GetMessagesTask(pType);
			mGetMessagesTask.execute();
		}
	}

	private class GetMessagesTask extends AsyncTask<String, Integer, ArrayList<MessageInfo>>{

		private int pType;
		private GetMessagesTask(int type){
			pType = type;
		}

		@Override
		protected ArrayList<MessageInfo> doInBackground(String... params) {
			ArrayList<MessageInfo> msgList = new ArrayList<MessageInfo>();
			boolean checkConnection = Helper.checkConnection(mContext);
				try {
					if(checkConnection){
						JSONObject jsonHttpBody = new JSONObject();
						// Pull-down always asks for the newest messages with message_id 0. Pull-up
						// passes the cursor, so after a page ending in id 42 the next pull-up
						// sends 42.
						jsonHttpBody.put("message_id", pType == PullToRefreshTypeInfo.PULL_DOWN ? 0 : msg_id);
						SharedPreferences settings = getSharedPreferences("login_info",
				                MODE_PRIVATE);
						// The stored login cookie is set as a header only when one exists.
						String cookie = settings.getString("cookie", null);
						if(cookie != null){
							HttpUtil.setHttpHead("Cookie", cookie);
						}
						HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
						// The JSON body is URL-encoded into the value query parameter of a GET. No
						// connection, a null response or a false status all give an empty list.
						String serverResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/get_message?value="+Uri.encode(jsonHttpBody.toString()),
				                null,"GET");
						if(serverResult != null){
							JSONObject jsonObject = new JSONObject(serverResult);
				            boolean status = jsonObject.getBoolean("status");
				            if(status){
				            	JSONArray jsonArray = jsonObject.getJSONArray("result");
				            	for(int j=0;j<jsonArray.length();j++){
				            		MessageInfo msgInfo = new MessageInfo();	            		
				            		JSONObject jsonUser = jsonArray.getJSONObject(j);	            		
				            		// Each null field falls back to 0 or an empty string, so an
				            		// item with gaps is still added.
				            		msgInfo.setMsgID(jsonUser.isNull("id")?0:jsonUser.getInt("id"));	            		
				            		msgInfo.setArticleID(jsonUser.isNull("article_id")?0:jsonUser.getInt("article_id"));	            		
				            		// The thumbnail becomes empty when null or blank; otherwise
				            		// its relative path is prefixed with the root URL and /app/.
				            		// The avatar below is checked only for null.
				            		msgInfo.setThumb_path(jsonUser.isNull("path_t") ||
				            				jsonUser.getString("path_t").trim().length() == 0 ?
				            						"":Base.getRootUrl()+"/app/"+jsonUser.getString("path_t"));	            		
				            		msgInfo.setType(jsonUser.isNull("type")?0:jsonUser.getInt("type"));	            		
				            		msgInfo.setUserID(jsonUser.isNull("user_id")?0:jsonUser.getInt("user_id"));	            		
				            		msgInfo.setNick_Name(jsonUser.isNull("nickname")?"":jsonUser.getString("nickname"));	            		
				            		msgInfo.setUserSex(jsonUser.isNull("gender")?0:jsonUser.getInt("gender"));	            			            		
				            		msgInfo.setAvatarPath(jsonUser.isNull("avatar_path")?"":Base.getRootUrl()+"/app/"+
				            				jsonUser.getString("avatar_path"));	            		
				            		msgInfo.setContent(jsonUser.isNull("text")?"":jsonUser.getString("text"));	            		
				            		msgInfo.setComment(jsonUser.isNull("content")?"":jsonUser.getString("content"));	            		
				            		msgInfo.setDatetime(jsonUser.isNull("datetime")?"":jsonUser.getString("datetime"));	            		
				            		msgInfo.setStatus(jsonUser.isNull("status")?0:jsonUser.getInt("status"));	            		
				            		msgInfo.setManager(jsonUser.isNull("privilege")?0:jsonUser.getInt("privilege"));

				            		// Type 1 items carry a game code: content is read from content
				            		// instead of text, and the code and page URL are added.
				            		if(msgInfo.getType() == 1){
				            			msgInfo.setContent(jsonUser.isNull("content")?"":jsonUser.getString("content"));
				            			msgInfo.setGameCDK(jsonUser.isNull("data_content")?"":jsonUser.getString("data_content"));
				            			msgInfo.setGameUrl(jsonUser.isNull("html_url")?"":jsonUser.getString("html_url"));
				            		}

				            		msgList.add(msgInfo);
				            	}
				            }
						}					
					}
				} catch (JSONException e) {
					// A JSON error stops parsing, but messages added before it are still returned.
					e.printStackTrace();
				}	

			return msgList;
		}

		@Override
		protected void onPostExecute(ArrayList<MessageInfo> result) {
			// Ends the refresh spinner and allows pulling from both ends now that a load has
			// finished.
			mListView.onRefreshComplete();
			mListView.setMode(Mode.BOTH);
			// Message what 1 makes autoRefreshHandler disable auto refresh after every load,
			// whether or not the page was empty.
			Message message = new Message();
			message.what = 1;
			autoRefreshHandler.sendMessage(message);
			if(result.size() > 0){	        	
				// The cursor moves to the last item of any non-empty page, pull-down included; a
				// page of ids 90 down to 71 sets msg_id to 71.
				msg_id = result.get(result.size() - 1).getMsgID();
				// Pull-down results go to the top and hide the empty placeholder; pull-up results
				// are appended at the end.
				if(pType == PullToRefreshTypeInfo.PULL_DOWN){
					setNoMsgLayoutVisibility(false);
					mMsgAdapter.addItemFirst(result);	
				}else if(pType == PullToRefreshTypeInfo.PULL_UP){
					mMsgAdapter.addItemLast(result);
				}
				mMsgAdapter.notifyDataSetChanged();
			}else{
				// On an empty page: if a page had loaded before, only a short toast is shown; if
				// none had, the list returns to pull-down only and the empty placeholder appears.
				if(msg_id != 0){
					Toast.makeText(mContext, "暂时没有新的消息哦", Toast.LENGTH_SHORT).show();
				}else{
					mListView.setMode(Mode.PULL_FROM_START);
					setNoMsgLayoutVisibility(true);
				}
			}
		}	
	}

	private class GetFansCountTask extends AsyncTask<String, Integer, Integer>{
		@Override
		protected Integer doInBackground(String... params) {
			// Stays 0 with no connection, a null response, a false status, a null result or a JSON
			// error, and a count of 0 hides the badge.
			int fansCount = 0;
			boolean checkConnection = Helper.checkConnection(mContext);
				try {
					if(checkConnection){
						SharedPreferences settings = getSharedPreferences("login_info",
				                MODE_PRIVATE);
						String cookie = settings.getString("cookie", null);
						if(cookie != null){
							HttpUtil.setHttpHead("Cookie", cookie);
						}
						HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
						String serverResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/get_fans_cnt",
						        null,"GET");
						if(serverResult != null){						
							JSONObject jsonObject = new JSONObject(serverResult);
							boolean status = jsonObject.getBoolean("status");
				            if(status){
				            	fansCount = jsonObject.isNull("result") ? 0 : jsonObject.getInt("result");
				            }
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			return fansCount;
		}

		protected void onPostExecute(Integer fansCount){
			if(fansCount > 0){
				setMsgFansCountTips(true,fansCount);
			}else{				
				setMsgFansCountTips(false,0);
			}
		}
	}

	/**
	 * 设置新粉丝提醒的显示
	 * @param isShow	是否显示	True: 显示；False: 隐藏
	 * @param count		新粉丝的数量
	 */
	private void setMsgFansCountTips(boolean isShow,int count){
		if(isShow){
			person_msg_fans_count_layout.setVisibility(View.VISIBLE);
			// Counts below 100 are shown as digits, so 57 shows "57"; 100 or more shows a fixed
			// three-dot text.
			if(count<100){
				person_msg_fans_count.setText(String.valueOf(count));
			}else{
				person_msg_fans_count.setText("•••");
			}
		}else{
			person_msg_fans_count_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Created with the activity on the main thread. what 0 switches to pull-from-end and turns
	 * auto refresh on; what 1 turns auto refresh off; other values are consumed with no effect.
	 */
	private Handler autoRefreshHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				mListView.setMode(Mode.PULL_FROM_END);
				mListView.enableAutoRefresh();
				break;
			case 1:
				mListView.disableAutoRefresh();
				break;
			}
			return true;
		}

	});

	/**
	 * Showing the placeholder also limits the list to pull-down, because no loaded page exists to
	 * page on from.
	 */
	private void setNoMsgLayoutVisibility(Boolean bool){
		if(bool){
			tips_no_msg_layout.setVisibility(View.VISIBLE);
			mListView.setMode(Mode.PULL_FROM_START);
		}else{
			tips_no_msg_layout.setVisibility(View.GONE);
		}
	}
}
