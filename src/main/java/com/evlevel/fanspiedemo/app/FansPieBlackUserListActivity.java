/*
 * Shows the user's blacklist as a pull-to-refresh list loaded page by page from the server. init
 * wires the views and starts a page-0 load when a connection exists, and the pull-down and pull-up
 * listeners both go through addItemToLikeContainer, which starts a GetBlackUserTask only when none
 * is running. The task fetches and parses JSON in the background, and onPostExecute hands the
 * users to the adapter's addItemFirst or addItemLast, toggles the loading and empty views and ends
 * the refresh. mTaskPage is shared between the listeners and the task, and the static instance
 * lets other code reach removeBlackUser and refreshBlackUserList.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.BlackUserAdapter;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.UserInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPieBlackUserListActivity extends Activity {

	private RelativeLayout my_fans_back_btn;
	private LinearLayout my_fans_content;
	private PullToRefreshListView mListView;
	private Context mContext;
	private RelativeLayout show_my_fans_user_loading_layout;
	private RelativeLayout show_my_fans_user_no_network;
	private RelativeLayout show_no_layout;
	private BlackUserAdapter blackUserAdapter;

	private Drawable mDefaultDrawable;

	private GetBlackUserTask mGetBlackUserTask;

	/**
	 * Page of the latest request. Pull-down resets it to 0 and pull-up adds one. An empty pull-up
	 * result subtracts one again, so after pages 0 and 1 a failed request for 2 leaves it at 1.
	 */
	private int mTaskPage = 0;
	
	/**
	 * Set in onCreate so other code can reach this activity's removeBlackUser and
	 * refreshBlackUserList.
	 */
	public static FansPieBlackUserListActivity instance=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_black_user);
		instance=this;
		init();
	}

	private void init() {
		mContext = this;
		mDefaultDrawable = Base.getDefaultImageDrawable(this);
		my_fans_back_btn = (RelativeLayout) findViewById(R.id.my_fans_user_back_btn);
		my_fans_content = (LinearLayout) findViewById(R.id.my_fans_content);
		mListView = (PullToRefreshListView) findViewById(R.id.black_pull_to_refresh_list);
		show_my_fans_user_loading_layout = (RelativeLayout) findViewById(R.id.show_my_fans_user_loading_layout);
		show_my_fans_user_no_network = (RelativeLayout) findViewById(R.id.show_my_fans_user_no_network);
		show_no_layout = (RelativeLayout) findViewById(R.id.show_no_layout);

		blackUserAdapter = new BlackUserAdapter(mContext);
		// Pull-up is not offered until a load completes. onPostExecute then switches the mode to
		// BOTH, except when the first pull-down finds no users at all.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setAdapter(blackUserAdapter);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mTaskPage = 0;
						addItemToLikeContainer(mContext, mTaskPage, PullToRefreshTypeInfo.PULL_DOWN);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// If this page comes back empty, onPostExecute undoes the increment.
						if (mGetBlackUserTask == null
								|| mGetBlackUserTask.getStatus() != AsyncTask.Status.RUNNING) {
							// The page is bumped only when no task is running. If a task is
							// running, addItemToLikeContainer drops the request, and bumping
							// anyway would skip a page on the next pull.
							mTaskPage++;
						}
						addItemToLikeContainer(mContext, mTaskPage, PullToRefreshTypeInfo.PULL_UP);
					}

				});

		// When offline, no task starts and only the no-network view shows. A later pull-down can
		// still start a load.
		if (!Helper.checkConnection(mContext)) {
			show_my_fans_user_no_network.setVisibility(View.VISIBLE);
		} else {
			show_my_fans_user_no_network.setVisibility(View.GONE);
			show_my_fans_user_loading_layout.setVisibility(View.VISIBLE);
			mGetBlackUserTask = new GetBlackUserTask(this, 0, PullToRefreshTypeInfo.PULL_DOWN);
			mGetBlackUserTask.execute();
		}

		my_fans_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel(true) keeps onPostExecute from running, so the finished activity's views
				// are not touched.
				if (mGetBlackUserTask != null
						&& mGetBlackUserTask.getStatus() == AsyncTask.Status.RUNNING) {
					mGetBlackUserTask.cancel(true);
				}
				finish();
			}
		});
	}

	/**
	 * Allows at most one task at a time. A call made while a task runs is ignored along with its
	 * page and type.
	 */
	private void addItemToLikeContainer(Context context, int page, int type) {
		if (mGetBlackUserTask == null
				|| mGetBlackUserTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetBlackUserTask = new GetBlackUserTask(context, page, type);
			mGetBlackUserTask.execute();
		}
	}

	/**
	 * Keeps its own page and type from creation, so later changes to mTaskPage do not affect a
	 * request already sent.
	 */
	private class GetBlackUserTask extends
			AsyncTask<String, Integer, ArrayList<UserInfo>> {

		private Context mContext;
		private int page;
		private int type;

		private GetBlackUserTask(Context context, int page, int type) {
			super();
			mContext = context;
			this.page = page;
			this.type = type;

		}

		@Override
		protected ArrayList<UserInfo> doInBackground(String... params) {
			ArrayList<UserInfo> list = new ArrayList<UserInfo>();
			// Offline, or a non-true status, yields an empty list, which onPostExecute treats as
			// "no more users".
			boolean bSuccess = Helper.checkConnection(mContext);
			try {
				if (bSuccess) {
					JSONObject httpBody = new JSONObject();
					httpBody.put("page", page);
					// add cookie to the http head
					SharedPreferences sp = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String str_cookie = sp.getString("cookie", null);
					if(str_cookie!=null){
						HttpUtil.setHttpHead("Cookie" , str_cookie);
					}
					HttpUtil.setHttpHead("Content-Type" , "application/x-www-form-urlencoded");
					// The page goes as a JSON object in the URI-encoded value query parameter;
					// page 2 sends {"page":2}.
					String result = HttpUtil.getStringFromUrl(Base.getRootUrl()+ "/app/list_user_blacklist?value=" + Uri.encode(httpBody.toString()),null,"GET");
					if (result != null) {
						JSONObject r = new JSONObject(result);
						if (r.getBoolean("status")) {// status
							JSONArray arr = r.getJSONArray("result");
							for (int i = 0; i < arr.length(); i++) {
								UserInfo itemData = new UserInfo();
								JSONObject o = arr.getJSONObject(i);
								// A null field falls back to 0 or an empty string instead of
								// throwing.
								itemData.setUserId(o.isNull("user_id") ? 0 : o.getInt("user_id"));
								itemData.setUserNick(o.isNull("nickname") ? "" : o.getString("nickname"));
								itemData.setAvatarPath(o.isNull("path_square") ? "": o.getString("path_square"));
								itemData.setSex(o.isNull("gender_id") ? 0 : o.getInt("gender_id"));
								list.add(itemData);
							}
						}
					}
				}
			} catch (JSONException e) {
				// A parse failure still returns the users added before it, so the list may be
				// partial.
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<UserInfo> result) {
			show_my_fans_user_loading_layout.setVisibility(View.GONE);
			if (type == PullToRefreshTypeInfo.PULL_DOWN) {// refresh
				if (result.size() > 0) {
					blackUserAdapter.addItemFirst(result);
					show_no_layout.setVisibility(View.GONE);

				} else {
					// An empty result with an empty adapter shows the no-users view and returns
					// early, skipping notifyDataSetChanged and the switch to BOTH.
					if (blackUserAdapter != null
							&& blackUserAdapter.getCount() <= 0) {
						show_no_layout.setVisibility(View.VISIBLE);
						mListView.onRefreshComplete();
						return;
					} else {
						show_no_layout.setVisibility(View.GONE);
					}
				}

			} else if (type == PullToRefreshTypeInfo.PULL_UP) {
				if (result.size() > 0) {
					blackUserAdapter.addItemLast(result);
				} else {
					if (!Helper.checkConnection(mContext)) {
						Toast.makeText(mContext,getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext,
								mContext.getResources().getString(R.string.cannot_get_more),
								Toast.LENGTH_SHORT).show();
					}
					// Rolls back the increment from onPullUpToRefresh so the same page is asked
					// for again.
					mTaskPage--;

				}
			}
			blackUserAdapter.notifyDataSetChanged();
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mListView.onRefreshComplete();

		}
	}
	
	/**
	 * Does nothing before init has created the adapter.
	 */
	public void removeBlackUser(int user_id){
		if(blackUserAdapter!=null){
			blackUserAdapter.removeBlackUser(user_id);
		}
	}
	
	/**
	 * Reloads page 0 as a pull-down without changing mTaskPage. Like the gestures, it is ignored
	 * while a task runs.
	 */
	public void refreshBlackUserList(){
		addItemToLikeContainer(mContext, 0, PullToRefreshTypeInfo.PULL_DOWN);
	}

}
