/*
 * Shows one user's pictures in a pull-to-refresh list, loaded page by page from the server's
 * user-center picture endpoint. init builds the views and adapter once, then starts
 * GetUserTopDiyTask after a 1.5 second delay. Later pulls and reloadData start a new task only
 * when the previous one is not running. Each task posts the user id and the paging cursor
 * mSquareID, parses the reply off the UI thread, and onPostExecute merges the items into
 * squareTopInfo and the adapter and switches the loading, empty and no-network layouts. The public
 * delete and privilege methods keep squareTopInfo in step with the adapter.
 */
package com.evlevel.fanspiedemo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.SquareTopAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.UserDiyInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PersonMyTieTie_TopFragment extends Fragment {
	private Context mContext;
	private MyApplication myApplication;
	/**
	 * Local copy of the loaded items, kept alongside the adapter so deleteDiyItem and
	 * updateDiyPrivilege can edit entries by article id.
	 */
	private ArrayList<UserDiyInfo> squareTopInfo;
	private View rootView;
	private LayoutInflater inflater;

	private GetUserTopDiyTask getUserTopDiyTask;
	/**
	 * Sent as user_id in every request; it stays 0 unless setUserInfo stored another value before
	 * the task runs.
	 */
	private int mUser_ID = 0;
	private String mUser_name;
	private String mAvatar_path;

	private SquareTopAdapter mSquareTopAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Paging cursor: the article_id of the last item of the most recent non-empty page, sent as
	 * max_article_id. Only reloadData sets it back to 0.
	 */
	private int mSquareID = 0;
	private RelativeLayout show_my_diy_no_network;
	private RelativeLayout show_no_diy_layout;
	private RelativeLayout show_my_diy_loading_layout;
	private ImageView show_no_diy_img;
	/**
	 * Points at the fragment whose onCreate ran most recently.
	 */
	public static PersonMyTieTie_TopFragment instance = null;
	private static final String GET_USER_DIY_PHOTOS = "/app/list_usercenter_pic";
	private int category;
	private String pageName;
	private static final String ARG_CATEGORY_NUMBER = "category_number";

	/**
	 * Message 0 switches the list to pull-from-end and enables auto-refresh, and message 1
	 * disables auto-refresh. onPostExecute sends 1 after every fetch, and nothing in this class
	 * sends 0.
	 */
	private Handler autoRefreshHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mListView.setMode(Mode.PULL_FROM_END);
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

	/**
	 * Stores the position in the arguments and also copies it into category and pageName at once,
	 * so position 2 gives pageName "2".
	 */
	public static PersonMyTieTie_TopFragment newInstance(int position) {
		PersonMyTieTie_TopFragment f = new PersonMyTieTie_TopFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, position);
		f.setArguments(args);
		f.initPageName(args);
		return f;
	}

	private void initPageName(Bundle args) {
		category = args.getInt(ARG_CATEGORY_NUMBER);
		pageName = String.valueOf(category);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and returned again when the view is recreated, so the list and
		// its adapter survive the recreation.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.person_my_diy_fragment, null);
		this.inflater = inflater;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	public void init() {
		// When the adapter already holds data, init does nothing, which avoids reloading or
		// rebinding listeners when the activity is recreated. An empty adapter leads to a full
		// rebuild with a new adapter.
		if (mSquareTopAdapter != null && mSquareTopAdapter.getData().size() > 0) {
		} else {
			mContext = getActivity();

			myApplication = (MyApplication) getActivity().getApplication();
			CheckApplication checkApp = new CheckApplication(mContext);
			checkApp.restartApp(myApplication.isNormal());
			squareTopInfo = new ArrayList<UserDiyInfo>();
			show_my_diy_loading_layout = (RelativeLayout) rootView
					.findViewById(R.id.show_my_diy_loading_layout);
			show_my_diy_no_network = (RelativeLayout) rootView
					.findViewById(R.id.show_my_diy_no_network);
			show_no_diy_layout = (RelativeLayout) rootView
					.findViewById(R.id.show_no_diy_layout);
			show_no_diy_img = (ImageView) rootView
					.findViewById(R.id.show_no_diy_img);
			mListView = (PullToRefreshListView) rootView
					.findViewById(R.id.person_timeline_pull_to_refresh_list);
			mSquareTopAdapter = new SquareTopAdapter(mContext, CategoryInfo.CATEGORY_MINE_DIY);
			mListView.setAdapter(mSquareTopAdapter);
			// Pulling stays disabled until the first result arrives; onPostExecute then sets
			// pull-from-end.
			mListView.setMode(Mode.DISABLED);

			// When offline, no task is started here; reloadData is the path that retries later.
			if (!Helper.checkConnection(mContext)) {
				show_my_diy_no_network.setVisibility(View.VISIBLE);
				show_no_diy_layout.setVisibility(View.GONE);
				mListView.setMode(Mode.DISABLED);
			} else {
				show_my_diy_loading_layout.setVisibility(View.VISIBLE);
				// The first fetch waits 1500 ms while the loading layout is shown.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						getUserTopDiyTask = new GetUserTopDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN);
						getUserTopDiyTask.execute();
					}
				}, 1500);
			}
			// Both pull directions go through addUserTopDiyItems, which skips the request while a
			// task is still running.
			mListView
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							addUserTopDiyItems(mContext, PullToRefreshTypeInfo.PULL_DOWN);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							addUserTopDiyItems(mContext, PullToRefreshTypeInfo.PULL_UP);
						}
					});
		}
	}

	public void setUserInfo(int userid, String username, String avatarpath) {
		mUser_ID = userid;
		mUser_name = username;
		mAvatar_path = avatarpath;
	}

	/**
	 * Edit mode turns pulling off so no page loads while items are selected; leaving edit mode
	 * restores pull-from-end.
	 */
	public void checkoutEditStatus(boolean status) {
		if (status) {
			mListView.setMode(Mode.DISABLED);
		} else {
			mListView.setMode(Mode.PULL_FROM_END);
		}
		mSquareTopAdapter.checkoutEditStatus(status);
	}

	/**
	 * Used when nothing is loaded: it shows the empty layout and disables pulling, because there
	 * is no cursor to page from.
	 */
	private void setNoDiyLayoutVisibility() {
		if (mSquareTopAdapter.getData().size() == 0) {
			show_no_diy_layout.setVisibility(View.VISIBLE);
			show_no_diy_img.setVisibility(View.VISIBLE);
			mListView.setMode(Mode.DISABLED);
		} else {
			show_no_diy_layout.setVisibility(View.GONE);
			mListView.setMode(Mode.PULL_FROM_END);
		}
	}

	private void addUserTopDiyItems(Context context, int pullType) {
		// Expects getUserTopDiyTask to exist already, created either by the delayed start in init
		// or by reloadData.
		if (getUserTopDiyTask.getStatus() != Status.RUNNING) {
			getUserTopDiyTask = new GetUserTopDiyTask(context, pullType);
			getUserTopDiyTask.execute();
		}
	}

	private class GetUserTopDiyTask extends
			AsyncTask<String, Integer, List<UserDiyInfo>> {
		private Context context;
		private int pullType;

		private GetUserTopDiyTask(Context context, int pullType) {
			this.context = context;
			this.pullType = pullType;
		}

		@Override
		protected List<UserDiyInfo> doInBackground(String... params) {
			// The empty list is returned unchanged when there is no connection, a null response, a
			// false status, an empty result array, or a JSONException. onPostExecute treats all of
			// these cases as "nothing new".
			List<UserDiyInfo> diyDataList = new LinkedList<UserDiyInfo>();
			boolean checkConnect = Helper.checkConnection(mContext);
			JSONObject jsonHttpBody = null;
			try {
				if (checkConnect) {
					jsonHttpBody = new JSONObject();
					jsonHttpBody.put("user_id", mUser_ID);
					jsonHttpBody.put("recommend", 1);
					// 0刷新重新加载
					jsonHttpBody.put("max_article_id", mSquareID);

					SharedPreferences loginInfoPreferences = context
							.getSharedPreferences("login_info",
									Context.MODE_PRIVATE);
					String cookie = loginInfoPreferences.getString("cookie",
							null);
					// The login cookie from the login_info preferences is attached only when one
					// was saved.
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					// The JSON is URL-encoded into a single form field, for example
					// value={"user_id":5,"recommend":1,"max_article_id":0}.
					String strResult = HttpUtil.getStringFromUrl(
							Base.getRootUrl() + GET_USER_DIY_PHOTOS,
							"value=" + Uri.encode(jsonHttpBody.toString()),
							"POST");
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						boolean status = jsonObject.getBoolean("status");

						if (status) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("result");
							if (jsonArray != null && jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									UserDiyInfo userDiyInfo = new UserDiyInfo();
									JSONObject jsonObj = jsonArray
											.getJSONObject(i);
									// Status, error and result are taken from the top-level
									// response, not from the item, so every item in a page gets
									// the same three values.
									userDiyInfo
											.setStatus(jsonObject
													.isNull("status") ? false
													: jsonObject
															.getBoolean("status"));
									userDiyInfo
											.setError(jsonObject.isNull("error") ? ""
													: jsonObject
															.getString("error"));
									userDiyInfo
											.setResult(jsonObject.isNull("result") ? ""
													: jsonObject
															.getString("result"));
									userDiyInfo
											.setArticle_id(jsonObj
													.isNull("article_id") ? 0
													: jsonObj
															.getInt("article_id"));
									userDiyInfo.setType(0);
									userDiyInfo
											.setThumb_path(jsonObj
													.isNull("path") ? "" : jsonObj
													.getString("path"));
									userDiyInfo
											.setCreate_time(jsonObj
													.isNull("datetime") ? "" : jsonObj
													.getString("datetime"));
									userDiyInfo
											.setPrivilege(jsonObj
													.isNull("privilege") ? 0
													: jsonObj
															.getInt("privilege"));
									// The last item moves the cursor forward. For a page with ids
									// 30, 25 and 20, mSquareID becomes 20 for the next pull. If
									// that item has no article_id, the cursor becomes 0.
									if (i == jsonArray.length() - 1) {
										mSquareID = jsonObj.isNull("article_id") ? 0
												: jsonObj.getInt("article_id");
									}
									diyDataList.add(userDiyInfo);
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return diyDataList;
		}

		@Override
		protected void onPostExecute(List<UserDiyInfo> result) {
			// Every finished fetch, successful or not, hides the loading layout and re-enables
			// pulling from the end.
			mListView.setMode(Mode.PULL_FROM_END);
			show_my_diy_loading_layout.setVisibility(View.GONE);
			Message message = new Message();
			message.what = 1;
			autoRefreshHandler.sendMessage(message);

			// An empty page shows the empty layout when nothing is loaded yet; otherwise it shows
			// a short toast saying that no more items can be loaded.
			if (result.size() == 0) {
				mListView.onRefreshComplete();
				if (mSquareTopAdapter.getData().size() == 0) {
					setNoDiyLayoutVisibility();
				} else {
					Toast.makeText(
							context,
							mContext.getResources().getString(
									R.string.cannot_get_more),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// A pull-down result replaces squareTopInfo and goes to the front of the adapter,
				// while a pull-up result is appended to both. Any other pullType changes nothing,
				// but the list is still notified.
				if (pullType == PullToRefreshTypeInfo.PULL_DOWN) {
					show_no_diy_layout.setVisibility(View.GONE);
					squareTopInfo.clear();
					squareTopInfo.addAll(result);
					mSquareTopAdapter.addItemFirst(result);
				} else if (pullType == PullToRefreshTypeInfo.PULL_UP) {
					show_no_diy_layout.setVisibility(View.GONE);
					squareTopInfo.addAll(result);
					mSquareTopAdapter.addItemLast(result);
				}
				mSquareTopAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			}
		}
	}

	/**
	 * Returns 0 before init has created the adapter.
	 */
	public int getAdapterCount() {
		return mSquareTopAdapter == null ? 0 : mSquareTopAdapter.getData()
				.size();
	}

	public void reloadData() {

		// A reload happens only when the list is empty, no task is running and the views exist. It
		// resets the cursor to 0 so the first page is requested again.
		if (mSquareTopAdapter == null || mSquareTopAdapter.getCount() <= 0) {

			if (getUserTopDiyTask == null
					|| getUserTopDiyTask.getStatus() != Status.RUNNING) {
				if (mListView != null) {
					show_my_diy_no_network.setVisibility(View.GONE);
					mSquareID = 0;
					getUserTopDiyTask = new GetUserTopDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN);
					getUserTopDiyTask.execute();
				}
			}
		}
	}

	/**
	 * For each id, only one match is removed from squareTopInfo, scanning from the end; a repeated
	 * id removes one more match. The adapter is then asked to remove the same ids, and the empty
	 * layout appears if that leaves it empty.
	 */
	public void deleteDiyItem(List<Integer> list) {
		if (mSquareTopAdapter != null && mSquareTopAdapter.getData().size() > 0) {
			for (Integer i : list) {
				for (int j = squareTopInfo.size() - 1; j >= 0; j--) {

					if (squareTopInfo.get(j).getArticle_id() == i) {
						squareTopInfo.remove(squareTopInfo.get(j));
						break;
					}
				}
			}
			mSquareTopAdapter.removeSpecialTopItem(list);
			if (mSquareTopAdapter.getData().size() == 0) {
				setNoDiyLayoutVisibility();
			}
		}
	}

	/**
	 * Every entry with a listed id gets the new privilege. The adapter receives only the privilege
	 * value, not the ids.
	 */
	public void updateDiyPrivilege(List<Integer> list, int currentPrivilege) {

		if (mSquareTopAdapter != null) {
			int article_id;
			for (int i = 0; i < list.size(); i++) {
				article_id = list.get(i);
				for (int j = 0; j < squareTopInfo.size(); j++) {
					if (article_id == squareTopInfo.get(j).getArticle_id()) {
						squareTopInfo.get(j).setPrivilege(currentPrivilege);
					}
				}
			}
			mSquareTopAdapter.updatePrivilege(currentPrivilege);
		}
	}

	public int getSquareTopDataSize() {
		int size = 0;
		if (mSquareTopAdapter != null) {
			size = mSquareTopAdapter.getData().size();
		}
		return size;
	}

	/**
	 * Returns a new empty list before the adapter exists; otherwise it returns the list from the
	 * adapter.
	 */
	public List<Integer> getSquareTopIdList() {
		List<Integer> idList = new LinkedList<Integer>();
		if (mSquareTopAdapter != null) {
			idList = mSquareTopAdapter.getIdList();
		}
		return idList;
	}
}
