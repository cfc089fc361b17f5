/*
 * Shows the user's own posts as a timeline grouped by day, in a pull-to-refresh list that is
 * loaded page by page from the server. A GetUserDiyTask posts the user id and a paging cursor and
 * parses the returned articles off the UI thread. It stores the last article id in mTimeLineID for
 * the next request. Back on the UI thread it merges the page into the flat squareInfo list,
 * resetTimeLineData regroups that list by day into timeLineInfo, and the adapter receives the
 * regrouped list. Widgets, lists and the task stay null until init runs, which is why the public
 * methods that touch the adapter or list check for null first.
 */
package com.evlevel.fanspiedemo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.TimeLineAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.UserDiyInfo;
import com.evlevel.fanspiedemo.data.UserDiyListInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DateUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的贴贴 时间轴
 */
@Deprecated
public class PersonMyTieTie_TimeFragment extends Fragment {

	/**
	 * Bundle key under which newInstance stores the category number.
	 */
	private static final String ARG_CATEGORY_NUMBER = "category_number";
	/**
	 * Path appended to Base.getRootUrl() for the list request.
	 */
	private static final String GET_USER_DIY_PHOTOS = "/app/list_usercenter_pic";
	private static final int TIMELINE = 0;

	/**
	 * Set in onCreate to the most recently created fragment, so other classes can call into it.
	 */
	public static PersonMyTieTie_TimeFragment instance = null;

	private MyApplication myApplication;

	private LayoutInflater inflater;
	private View rootView;
	private int category;
	private String pageName;
	private Context mContext;

	/**
	 * Sent as user_id in each request and copied onto the first timeline group; 0 until
	 * setUserInfo is called.
	 */
	private int mUser_ID = 0;
	private String mAvatar_path;
	private String mUser_name;
	private int mIndex = 0;
	/**
	 * Only TIMELINE is ever assigned, so every TIMELINE check in this class passes.
	 */
	private int mLayoutType = TIMELINE; // 0： 时间轴
	/**
	 * Reset to 0 by refreshListView and reloadData; a pull-down page that arrives while it is 0
	 * gets the camera entry put in front.
	 */
	private int mDiyPage = 0;
	/**
	 * Paging cursor sent as max_article_id: a page with ids 50, 49, 48 leaves 48 here, and the
	 * next pull-up sends 48; refresh and reload reset it to 0.
	 */
	private int mTimeLineID = 0;

	private RelativeLayout show_my_diy_loading_layout;
	private RelativeLayout show_no_diy_layout;
	private ImageView show_no_diy_img;
	private RelativeLayout show_my_diy_no_network;
	private PullToRefreshListView mListView;
	private TimeLineAdapter mTimeLineAdapter;

	private List<String> dateList;
	private HashMap<String, List<UserDiyInfo>> timeLineMap;
	/**
	 * Flat list of every loaded post plus the camera entry, in server order; the source that
	 * resetTimeLineData groups from.
	 */
	private ArrayList<UserDiyInfo> squareInfo;
	/**
	 * Day groups built from squareInfo; cleared and rebuilt after every non-empty load.
	 */
	private ArrayList<UserDiyListInfo> timeLineInfo;

	/**
	 * Latest load task; null until the first load starts, which refreshListView uses to tell
	 * whether loading has begun.
	 */
	private GetUserDiyTask getUserDiyTask;

	/**
	 * The category is put into the arguments and also read straight back into fields, so category
	 * and pageName are set before the fragment is attached.
	 */
	public static PersonMyTieTie_TimeFragment newInstance(int categoryNumber) {
		PersonMyTieTie_TimeFragment fragment = new PersonMyTieTie_TimeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
		fragment.setArguments(args);
		fragment.initPageName(args);
		return fragment;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so a recreated view returns the
		// same widgets that init already wired up.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.person_my_diy_fragment, null);
		}
		this.inflater = inflater;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs both rootView and the activity, and both are available by this point.
		init();
	}

	public void init() {
		// Setup runs only while nothing is loaded; once the adapter holds items, later calls keep
		// the existing list, data and listeners.
		if (mTimeLineAdapter == null || mTimeLineAdapter.getCount() <= 0) {
			this.mContext = getActivity();

			myApplication = (MyApplication) getActivity().getApplication();
			CheckApplication checkApplication = new CheckApplication(mContext);
			// Hands the application's isNormal flag to CheckApplication.restartApp before any view
			// work.
			checkApplication.restartApp(myApplication.isNormal());

			dateList = new LinkedList<String>();
			timeLineMap = new HashMap<String, List<UserDiyInfo>>();
			timeLineInfo = new ArrayList<UserDiyListInfo>();
			squareInfo = new ArrayList<UserDiyInfo>();

			show_my_diy_loading_layout = (RelativeLayout) rootView.findViewById(R.id.show_my_diy_loading_layout);
			show_my_diy_no_network = (RelativeLayout) rootView.findViewById(R.id.show_my_diy_no_network);
			show_no_diy_layout = (RelativeLayout) rootView.findViewById(R.id.show_no_diy_layout);
			show_no_diy_img = (ImageView) rootView.findViewById(R.id.show_no_diy_img);
			mListView = (PullToRefreshListView) rootView.findViewById(R.id.person_timeline_pull_to_refresh_list);
			mTimeLineAdapter = new TimeLineAdapter(mContext, CategoryInfo.CATEGORY_MINE_DIY);
			mListView.setAdapter(mTimeLineAdapter);

			// Pulling stays disabled until the first load finishes; onPostExecute then switches it
			// to PULL_FROM_END.
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			// Offline: shows the no-network layout and starts no task, so getUserDiyTask stays
			// null until reloadData runs.
			if(!Helper.checkConnection(mContext)) {
				show_my_diy_no_network.setVisibility(View.VISIBLE);
				show_no_diy_layout.setVisibility(View.GONE);
				// 设置下来刷新不可用
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
				setEditBtnVisibility(false);
			} else {
				show_my_diy_loading_layout.setVisibility(View.VISIBLE);
				// 延迟加载网络数据
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getUserDiyTask = new GetUserDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN);
						getUserDiyTask.execute();
					}
				}, 1500);
			}

			this.initScrollViewEvent();

			// 下拉/上拉刷新加载数据
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Both pull directions go through addUserDiyItems, which ignores a pull while
					// a load is still running.
					if (mLayoutType == TIMELINE) {
						addUserDiyItems(mContext, PullToRefreshTypeInfo.PULL_DOWN);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if (mLayoutType == TIMELINE) {
						addUserDiyItems(mContext, PullToRefreshTypeInfo.PULL_UP);
					}
				}
			});
		}
	}

	/**
	 * Each later request and each timeline rebuild reads these values, so a call made after a load
	 * takes effect from the next one.
	 */
	public void setUserInfo(int userId, String user_name, String avatar_path) {
		this.mUser_ID = userId;
		this.mUser_name = user_name;
		this.mAvatar_path = avatar_path;
	}

	/**
	 * Message 0 turns on auto-refresh from the list end and message 1 turns it off; only message 1
	 * is sent in this class, from onPostExecute.
	 */
	private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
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

	private void initScrollViewEvent() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void addUserDiyItems(Context mContext, int type) {
		// An AsyncTask can be executed only once, so each load needs a fresh task, and none is
		// started while the previous one runs.
		if(getUserDiyTask.getStatus() != AsyncTask.Status.RUNNING) {
			getUserDiyTask = new GetUserDiyTask(mContext, type);
			getUserDiyTask.execute();
		}
	}

	public void refreshListView() {
		// Does nothing before the first task exists; otherwise it resets the cursor and reloads
		// from the top, without checking whether a load is in progress.
		if (getUserDiyTask != null) {
			mDiyPage = 0;
			mTimeLineID = 0;
			getUserDiyTask = new GetUserDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN);
			getUserDiyTask.execute();
		}
	}

	public void reloadData() {
		// Reloads only when the list is empty, no load is running and init has found the list
		// view; it hides the no-network layout and starts a fresh first-page load.
		if ((mTimeLineAdapter == null || mTimeLineAdapter.getCount() <= 0)
				&& (getUserDiyTask == null || getUserDiyTask.getStatus() != AsyncTask.Status.RUNNING)
					&& mListView != null) {

			show_my_diy_no_network.setVisibility(View.GONE);

			mDiyPage = 0;
			mTimeLineID = 0;
			getUserDiyTask = new GetUserDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN);
			getUserDiyTask.execute();
		}
	}

	/**
	 * Fetches one page in doInBackground and applies it in onPostExecute; pullType decides whether
	 * the page replaces the data or extends it.
	 */
	private class GetUserDiyTask extends AsyncTask<String, Integer, List<UserDiyInfo>> {

		private Context context;
		private int pullType;

		private GetUserDiyTask(Context context, int pullType) {
			this.context = context;
			this.pullType = pullType;
		}

		@Override
		protected List<UserDiyInfo> doInBackground(String... params) {
			boolean checkConnection;
			List<UserDiyInfo> diyDataList = new LinkedList<UserDiyInfo>();
			// No connection, a null response, a false status, an empty array or a JSONException
			// all yield an empty list, which onPostExecute treats as no more data.
			checkConnection = Helper.checkConnection(context);
			try {
				if (checkConnection) {

					JSONObject jsonHttpBody = new JSONObject();
					UserDiyInfo userDiyInfo;
					jsonHttpBody.put("user_id", mUser_ID);
					jsonHttpBody.put("max_article_id", mTimeLineID);

					// The stored login cookie, when present, is sent with the request.
					SharedPreferences cookiePreferences = context.getSharedPreferences(
							"login_info",
							Context.MODE_PRIVATE);
					String cookie = cookiePreferences.getString("cookie", null);

					// 布置HTTP报头准备获取数据
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					// The JSON body travels as a single form field named value, URL-encoded with
					// Uri.encode.
					String strResult = HttpUtil.getStringFromUrl(
											   Base.getRootUrl() + GET_USER_DIY_PHOTOS,
											   "value=" + Uri.encode(jsonHttpBody.toString()), "POST");

					if (strResult != null) {

						JSONObject jsonObject = new JSONObject(strResult);

						if (jsonObject.getBoolean("status")) {
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							if (jsonArray != null && jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									userDiyInfo = new UserDiyInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);
									// Status, error and result are read from the response object,
									// not the article, and copied onto every item; type 0 marks a
									// normal post, while addCamera uses 1.
									userDiyInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
									userDiyInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
									userDiyInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));
									userDiyInfo.setArticle_id(jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id"));
									userDiyInfo.setType(0);
									userDiyInfo.setThumb_path(jsonArticle.isNull("path") ? "" : jsonArticle.getString("path"));
									userDiyInfo.setCreate_time(jsonArticle.isNull("datetime") ? "" : jsonArticle.getString("datetime"));
									userDiyInfo.setPrivilege(jsonArticle.isNull("privilege") ? 0 : jsonArticle.getInt("privilege"));

									// Only the page's last article sets the cursor, so the next
									// request sends that id.
									if (i == jsonArray.length() - 1) {
										mTimeLineID = jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id");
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
			// Pulling from the end is enabled and the loading layout hidden whatever the result.
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

			show_my_diy_loading_layout.setVisibility(View.GONE);
			// 关闭自动加载
			Message message = new Message();
			message.what = 1;
			autoRefreshHandler.sendMessage(message);

			// An empty page with data already shown only raises a toast; with nothing shown,
			// setNoDiyLayoutVisibility displays the empty layout and disables pulling again.
			if (result.size() == 0) {
				mListView.onRefreshComplete();
				if(mTimeLineAdapter.getData().size() >= 1) {
					Toast.makeText(context, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
				} else {
					setNoDiyLayoutVisibility();
					setEditBtnVisibility(false);
				}
			} else {
				if (pullType == PullToRefreshTypeInfo.PULL_DOWN) {
					// addCamera also inserts into squareInfo, but squareInfo is cleared right
					// after, so the camera entry ends up there once, taken from result.
					if (mDiyPage == 0) {
						// 加入相机功能
						result = addCamera(result);
					}
					show_no_diy_layout.setVisibility(View.GONE);
					squareInfo.clear();
					squareInfo.addAll(result);

					if (mLayoutType == TIMELINE) {
						timeLineInfo.clear();
						// timeLineInfo must be cleared first because addTimeLineItem only appends.
						resetTimeLineData();
						mTimeLineAdapter.addItemFirst(timeLineInfo);
						mTimeLineAdapter.notifyDataSetChanged();
					}
				} else if (pullType == PullToRefreshTypeInfo.PULL_UP) {
					show_no_diy_layout.setVisibility(View.GONE);
					// A pull-up appends the page and regroups everything, so a day split across
					// two pages merges into one group.
					squareInfo.addAll(result);

					if (mLayoutType == TIMELINE) {
						timeLineInfo.clear();
						resetTimeLineData();
						mTimeLineAdapter.addItemFirst(timeLineInfo);
						mTimeLineAdapter.notifyDataSetChanged();
						// When a square fragment exists, it gets the new cursor and the raw page
						// so both views advance together.
						if(PersonMyTieTie_SquareFragment.instance != null) {
							PersonMyTieTie_SquareFragment.instance.setMySquare_TimeLineID(mTimeLineID);
							PersonMyTieTie_SquareFragment.instance.addItemLast(result);
						}
					}
				}

				mListView.onRefreshComplete();
			}
		}
	}

	private void setEditBtnVisibility(boolean isShow) {
	}

	/**
	 * 在列表首位加入相机项
	 */
	private List<UserDiyInfo> addCamera(List<UserDiyInfo> result) {
		// Empty input is returned unchanged. If the first item has a positive article id, a new
		// type 1 entry goes in front of it in both result and squareInfo. It takes that item's
		// datetime when its formatted date equals DateUtil.getStringCurrentDate(), and that
		// current-date string otherwise. Without a positive id, the first item itself becomes the
		// type 1 entry.
		if(result.size() > 0) {
			if(result.get(0).getArticle_id() > 0) {
				UserDiyInfo cameraInfo;
				String datetime = result.get(0).getCreate_time();
				if(DateUtil.formatDateTime(datetime).equals(DateUtil.getStringCurrentDate())) {
					cameraInfo = new UserDiyInfo();
					cameraInfo.setType(1);
					cameraInfo.setCreate_time(datetime);
					result.add(0, cameraInfo);
					squareInfo.add(0, cameraInfo);
				} else {
					cameraInfo = new UserDiyInfo();
					cameraInfo.setType(1);
					cameraInfo.setCreate_time(DateUtil.getStringCurrentDate());
					result.add(0, cameraInfo);
					squareInfo.add(0, cameraInfo);
				}
			} else {
				result.get(0).setType(1);
				result.get(0).setCreate_time(DateUtil.getStringCurrentDate());
			}
		}
		return result;
	}

	// 设置时间轴数据
	public void resetTimeLineData() {

		// Walks squareInfo once, collecting runs of neighbouring items with equal formatDateTime
		// values and flushing each run when the date changes or the list ends. With dates A, A, B:
		// items 0 and 1 join the A run; item 2 flushes [0, 1] under A, starts a B run and, being
		// last, flushes [2]. A, B, A gives three groups, and an empty list gives none.
		List<UserDiyInfo> diyInfos = new LinkedList<UserDiyInfo>();
		String tempDate = "";
		if(squareInfo.size() > 0) {
			tempDate = DateUtil.formatDateTime(squareInfo.get(0).getCreate_time());
		}
		for(int i = 0; i < squareInfo.size(); i++) {
			UserDiyInfo diyInfo = squareInfo.get(i);
			if(tempDate.equals(DateUtil.formatDateTime(diyInfo.getCreate_time()))) {
				diyInfos.add(diyInfo);
				if(i == squareInfo.size() - 1) {
					addTimeLineItem(tempDate, diyInfos);
				}
			} else {
				addTimeLineItem(tempDate, diyInfos);
				diyInfos.clear();
				diyInfos.add(diyInfo);
				tempDate = DateUtil.formatDateTime(diyInfo.getCreate_time());
				if(i == squareInfo.size() - 1) {
					addTimeLineItem(tempDate, diyInfos);
				}
			}
		}
	}

	// 添加每个item时间轴
	private void addTimeLineItem(String datetime, List<UserDiyInfo> diyInfos) {
		// Copies diyInfos because resetTimeLineData clears and reuses that list for the next run;
		// the user's id, name and avatar are set only on the first group.
		List<UserDiyInfo> tempInfos = new LinkedList<UserDiyInfo>();
		UserDiyListInfo tempData = new UserDiyListInfo();
		tempInfos.addAll(diyInfos);
		tempData.setDatetime(datetime);
		tempData.setDiyList(tempInfos);
		timeLineInfo.add(tempData);
		if(timeLineInfo.size() > 0) {
			timeLineInfo.get(0).setAuthor_id(mUser_ID);
			timeLineInfo.get(0).setAuthor_name(mUser_name);
			timeLineInfo.get(0).setAvatar_path(mAvatar_path);
		}
	}

	/**
	 * 更新头像（时间轴）
	 */
	public void setUserAvatar(Bitmap bitmap) {
		// Ignored until the adapter holds data.
		if (mTimeLineAdapter != null && mTimeLineAdapter.getData().size() > 0) {
			mTimeLineAdapter.setUserAvatar(bitmap);
		}
	}

	/**
	 * 删除指定的贴贴(进行倒序删除)
	 */
	public void deleteDiyItem(List<Integer> idList) {
		// For each id, groups and items are walked from the end so removals do not shift entries
		// still to be visited. The first match in each group is removed, and a group left empty is
		// dropped. The adapter then gets the same ids separately.
		if (mTimeLineAdapter != null && mTimeLineAdapter.getCount() > 0) {
			UserDiyListInfo data;
			for (Integer id : idList) {
				for (int t = timeLineInfo.size() - 1; t >= 0; t--) {
					data = timeLineInfo.get(t);
					for (int i = data.getDiyList().size() - 1; i >= 0; i--) {
						if (data.getDiyList().get(i).getArticle_id() == id) {
							data.getDiyList().remove(data.getDiyList().get(i));
							if(data.getDiyList().size() == 0) {
								timeLineInfo.remove(data);
							}
							break;
						}
					}
				}
			}

			mTimeLineAdapter.removeSpecialItem(idList);

			if (mTimeLineAdapter.getData().size() == 1) {
				setEditBtnVisibility(false);
			}
		}
	}

	/**
	 * 更新权限
	 */
	public void updateDiyPrivilege(List<Integer> idList, int privilege) {
		// Same search as deleteDiyItem without removal: the first matching item in each group gets
		// the new privilege. Unlike deleteDiyItem, it also runs when the adapter is empty.
		if (mTimeLineAdapter != null) {
			UserDiyListInfo data;
			for (Integer id : idList) {
				for (int t = 0; t < timeLineInfo.size(); t++) {
					data = timeLineInfo.get(t);
					for (int i = data.getDiyList().size() - 1; i >= 0; i--) {
						if (data.getDiyList().get(i).getArticle_id() == id) {
							data.getDiyList().get(i).setPrivilege(privilege);
							break;
						}
					}
				}
			}

			mTimeLineAdapter.updatePrivilege(idList, privilege);
		}
	}

	public int getAdapterCount() {
		// Returns 0 when the adapter is missing.
		return mLayoutType == TIMELINE ? (mTimeLineAdapter != null ? mTimeLineAdapter.getCount() : 0) : 0;
	}

	/**
	 * Returns 0 before init creates the adapter.
	 */
	public int getTimeLineDataSize() {
		return mTimeLineAdapter != null ? mTimeLineAdapter.getData().size() : 0;
	}

	/**
	 * Decides from the adapter's data, not from squareInfo: empty shows the placeholder image and
	 * blocks pulling, otherwise pulling from the end is re-enabled.
	 */
	private void setNoDiyLayoutVisibility() {
		if (mLayoutType == TIMELINE) {
			if (mTimeLineAdapter.getData().size() == 0) {
				show_no_diy_layout.setVisibility(View.VISIBLE);
				show_no_diy_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_no_diy));
				show_no_diy_img.setVisibility(View.VISIBLE);
				// 设置下来刷新不可用
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				show_no_diy_layout.setVisibility(View.GONE);
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}
	}

	/**
	 * The next load sends this value as max_article_id.
	 */
	public void setMyTimeLineID(int mTimeLineID) {
		this.mTimeLineID = mTimeLineID;
	}

	/**
	 * Ignored before init creates the adapter.
	 */
	public void addItemFirst(ArrayList<UserDiyListInfo> data) {
		if(mTimeLineAdapter != null) {
			mTimeLineAdapter.addItemFirst(data);
			mTimeLineAdapter.notifyDataSetChanged();
		}
	}
}
