/*
 * Lists "new follower" messages with pull-to-refresh paging and lets the user follow back.
 * GetFansTask fetches one page, where message_id 0 asks for the newest page and msg_id asks for
 * the page after it, and parses each entry into a MessageInfo. onPostExecute adds the entries to
 * the front or the back of the adapter, moves the cursor and switches the tip overlays.
 * addItemToContainer lets only one task run at a time. The static instance lets other screens call
 * refreshListView and updateUserRelationship.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.PersonMsgFansAdapter;
import com.evlevel.fanspiedemo.data.FansPieApiInfo;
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

/**
 * 新粉丝消息：关注我的人和他们的关注理由，可以回关。
 */
public class FansPiePersonMsgFansActivity extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still refers to this activity.
	 */
	public static FansPiePersonMsgFansActivity instance;
	private Context mContext;
	/**
	 * Overlays for the loading, no-network and empty-list states.
	 */
	private RelativeLayout person_msg_back_btn,tips_loading_layout,tips_no_network,tips_no_msg_layout;
	private PullToRefreshListView mListView;
	private PersonMsgFansAdapter mFansAdapter;
	private GetFansTask mGetFansTask;
	/** 翻页游标：上一批最后一条消息的ID，0为第一页 */
	private int msg_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_person_msg_fans);
		instance = this;
		mContext = this;
		person_msg_back_btn = (RelativeLayout)findViewById(R.id.person_msg_back_btn);
		tips_loading_layout = (RelativeLayout)findViewById(R.id.tips_loading_layout);
		tips_no_network = (RelativeLayout)findViewById(R.id.tips_no_network);
		tips_no_msg_layout = (RelativeLayout)findViewById(R.id.tips_no_msg_layout);
		mListView = (PullToRefreshListView)findViewById(R.id.person_msg_fans_ptr_list_view);
		mFansAdapter = new PersonMsgFansAdapter(mContext);
		mListView.setAdapter(mFansAdapter);
		// Only pull-down works at first; after a non-empty page the mode becomes BOTH, so pulling
		// up to load more exists only once data is shown.
		mListView.setMode(Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				addItemToContainer(PullToRefreshTypeInfo.PULL_DOWN);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				addItemToContainer(PullToRefreshTypeInfo.PULL_UP);
			}
		});
		person_msg_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This unexecuted task is PENDING rather than RUNNING, so addItemToContainer needs no null
		// check and its first call goes ahead.
		mGetFansTask = new GetFansTask(PullToRefreshTypeInfo.PULL_DOWN);
		refreshListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) instance = null;
	}

	/** 重新加载第一页（收到新粉丝推送时也会调用） */
	public void refreshListView(){
		if(!Helper.checkConnection(mContext)){
			tips_no_network.setVisibility(View.VISIBLE);
			// Without a network, only the tips change and no request is made; the loading tip
			// keeps its current state.
			tips_no_msg_layout.setVisibility(View.GONE);
		}else{
			tips_no_network.setVisibility(View.GONE);
			tips_loading_layout.setVisibility(View.VISIBLE);
			addItemToContainer(PullToRefreshTypeInfo.PULL_DOWN);
		}
	}

	/** 在别的界面关注/取消关注后，更新列表里这个用户的关系 */
	public void updateUserRelationship(int userID,int relationship){
		mFansAdapter.updateRelationShip(userID, relationship);
	}

	private void addItemToContainer(int pType){
		// Pulls made while a task is RUNNING are dropped; the running task's onPostExecute still
		// ends the refresh indicator.
		if(mGetFansTask.getStatus() != AsyncTask.Status.RUNNING){
			mGetFansTask = new GetFansTask(pType);
			mGetFansTask.execute();
		}
	}

	private class GetFansTask extends AsyncTask<String, Integer, ArrayList<MessageInfo>>{
		private int pType;
		private GetFansTask(int type){
			pType = type;
		}

		@Override
		protected ArrayList<MessageInfo> doInBackground(String... params) {
			ArrayList<MessageInfo> fansList = new ArrayList<MessageInfo>();
			try {
				if(Helper.checkConnection(mContext)){
					JSONObject jsonHttpBody = new JSONObject();
					// A pull-down always asks for the newest page (0), while a pull-up sends the
					// cursor left by the last non-empty page.
					jsonHttpBody.put("message_id", pType == PullToRefreshTypeInfo.PULL_DOWN ? 0 : msg_id);
					// Uses the cookie saved under the "cookie" key in the login_info preferences,
					// when one exists.
					SharedPreferences settings = getSharedPreferences("login_info", MODE_PRIVATE);
					String cookie = settings.getString("cookie", null);
					if(cookie != null){
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// The JSON goes URL-encoded in the "value" query parameter of a GET, with no
					// body.
					String serverResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+FansPieApiInfo.GET_MSG_FANS_LIST+"?value="
							+Uri.encode(jsonHttpBody.toString()), null,"GET");
					if(serverResult != null){
						JSONObject jsonObject = new JSONObject(serverResult);
						if(jsonObject.getBoolean("status")){
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							for(int j=0;j<jsonArray.length();j++){
								MessageInfo msgInfo = new MessageInfo();
								JSONObject jsonUser = jsonArray.getJSONObject(j);
								// Each field falls back to 0 or "" when it is JSON null.
								msgInfo.setMsgID(jsonUser.isNull("id")?0:jsonUser.getInt("id"));
								msgInfo.setUserID(jsonUser.isNull("user_id")?0:jsonUser.getInt("user_id"));
								msgInfo.setNick_Name(jsonUser.isNull("nickname")?"":jsonUser.getString("nickname"));
								msgInfo.setUserSex(jsonUser.isNull("gender")?0:jsonUser.getInt("gender"));
								// Relative avatar paths are made absolute with the root URL plus
								// "/app/".
								msgInfo.setAvatarPath(jsonUser.isNull("avatar_path")?"":Base.getRootUrl()+"/app/"+
										jsonUser.getString("avatar_path"));
								msgInfo.setContent(jsonUser.isNull("content")?"":jsonUser.getString("content"));
								msgInfo.setDatetime(jsonUser.isNull("datetime")?"":jsonUser.getString("datetime"));
								msgInfo.setStatus(jsonUser.isNull("status")?0:jsonUser.getInt("status"));
								fansList.add(msgInfo);
							}
						}
					}
				}
			} catch (JSONException e) {
				// Entries parsed before the exception stay in fansList and are still shown.
				e.printStackTrace();
			}
			return fansList;
		}

		@Override
		protected void onPostExecute(ArrayList<MessageInfo> result) {
			// Always ends the pull indicator, even when nothing came back.
			mListView.onRefreshComplete();
			tips_loading_layout.setVisibility(View.GONE);
			if(result.size() > 0){
				// The cursor becomes the id of the last entry in this batch; a pull-down also
				// resets it to the end of the newest page.
				msg_id = result.get(result.size() - 1).getMsgID();
				mListView.setMode(Mode.BOTH);
				tips_no_msg_layout.setVisibility(View.GONE);
				if(pType == PullToRefreshTypeInfo.PULL_DOWN){
					mFansAdapter.addItemFirst(result);
				}else{
					mFansAdapter.addItemLast(result);
				}
				mFansAdapter.notifyDataSetChanged();
			}else if(msg_id != 0){
				Toast.makeText(mContext, "暂时没有新的粉丝哦", Toast.LENGTH_SHORT).show();
			}else{
				// Nothing has ever loaded, so the screen goes back to pull-down only and shows the
				// empty tip.
				mListView.setMode(Mode.PULL_FROM_START);
				tips_no_msg_layout.setVisibility(View.VISIBLE);
			}
		}
	}
}
