/*
 * Runs a topic search screen with three lists stacked in one layout: saved topic history, keyword
 * search results, and recommended topics fetched when the screen opens. Typing in the edit box
 * decides which list is visible. A non-empty keyword starts a TopicSearchTask that fills the
 * result adapter, while an empty one falls back to history or to the recommendations. Tapping a
 * topic in any list either opens the topic screen or returns the topic as the activity result,
 * depending on the caller flag. The tap also pushes the topic into a per-user history stored in
 * ACache under the key "userId_fromActivity". Shared fields such as keyword, is_history and the
 * page counters link the text listener, the AsyncTasks and the adapters; only doInBackground runs
 * off the UI thread.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.TopicInfo;
import com.evlevel.fanspiedemo.util.ACache;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPieTopicSearchActivity extends Activity {
	/**
	 * Holds the "login_info" preferences; init reads it once to get the "uid" string.
	 */
	private SharedPreferences localLoginSP = null;

	private RelativeLayout topic_search_back_btn;
	private TextView topic_search_title;
	private RelativeLayout topic_search_edit_cover_lay;
	private ClearEditText topic_search_edit_text;
	protected FrameLayout topic_search_loading;
	/**
	 * Shown when no keyword is typed and no history is on screen; noContextRecommendVisible
	 * decides its visibility.
	 */
	private PullToRefreshListView recommendListView;

	/**
	 * defaultListView shows the saved history and resultListView shows keyword results; init
	 * disables pull-to-refresh on both.
	 */
	private PullToRefreshListView defaultListView;
	private PullToRefreshListView resultListView;
	private ListTopicSearchAdapter mDefaultAdapter;
	private ListTopicSearchAdapter mResultAdapter;
	/**
	 * Disk cache holding the history as an ArrayList of TopicInfo under the key userId + "_" +
	 * mFromActivity.
	 */
	private ACache topicCache;
	private Context mContext;
	private TextView no_network_layout;

	/**
	 * Caller flag read from the intent extras; it selects the history cache key and what a tap on
	 * a topic does.
	 */
	private int mFromActivity;
	private int userId;

	private int defaultPage = 0;
	/**
	 * Page counter for the recommended list; the first load uses page 0 and each pull-up
	 * pre-increments it before requesting.
	 */
	private int mTaskPage = 0;
	private TopicSearchTask defaultSearchTask;
	/**
	 * True while the history list is what the screen shows; noContextRecommendVisible keeps the
	 * recommended list hidden while it is true.
	 */
	private boolean is_history = false;

	/**
	 * Reset to 0 for each new keyword and pre-incremented on pull-up, so the first pull-up after a
	 * search requests page 1.
	 */
	private int resultPage = -1;
	private TopicSearchTask resultSearchTask;

	/**
	 * Latest text of the edit box; each TopicSearchTask copies it when constructed.
	 */
	private String keyword = "";

	private ListTopicTask listRecommendTopicTask;
	private ListTopicRecommendAdapter listTopicRecommendAdapter;
	/**
	 * Optional topic passed by the caller; if its id is positive it is put at the head of the
	 * first recommended page.
	 */
	private TopicInfo bdTopicInfo;
	/**
	 * True only when opened from the home search; history rows are shown only in that case.
	 */
	private boolean is_from_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_topic_search);
		mContext = this;
		init();
	}

	/**
	 * Order matters here: extras must be read before initLocalHistory because the cache key and
	 * is_from_history depend on mFromActivity, and the adapters must be attached before history is
	 * loaded into mDefaultAdapter.
	 */
	private void init() {
		topicCache = ACache.get(mContext, Base.downloadDir(11));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mFromActivity = bundle.getInt("from_activity", FromActivityInfo.NONE_FLAG);
			bdTopicInfo = (TopicInfo) bundle.getSerializable("topicInfo");
		}
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// A missing uid falls back to "0", so history for a signed-out user is stored under
		// "0_<flag>".
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));

		topic_search_back_btn = (RelativeLayout) findViewById(R.id.topic_search_back_btn);
		topic_search_title = (TextView) findViewById(R.id.topic_search_title);
		topic_search_edit_cover_lay = (RelativeLayout) findViewById(R.id.topic_search_edit_cover_lay);
		topic_search_edit_text = (ClearEditText) findViewById(R.id.topic_search_edit_text);

		no_network_layout = (TextView) findViewById(R.id.no_network_layout);
		topic_search_loading = (FrameLayout) findViewById(R.id.topic_search_loading);
		defaultListView = (PullToRefreshListView) findViewById(R.id.topic_search_default_lv);
		resultListView = (PullToRefreshListView) findViewById(R.id.topic_search_result_lv);
		defaultListView.setMode(PullToRefreshBase.Mode.DISABLED);
		resultListView.setMode(PullToRefreshBase.Mode.DISABLED);

		recommendListView = (PullToRefreshListView) findViewById(R.id.topic_search_recommend_lv);
		recommendListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listTopicRecommendAdapter = new ListTopicRecommendAdapter(mContext);
		recommendListView.setAdapter(listTopicRecommendAdapter);

		if (mFromActivity == FromActivityInfo.SEARCH_TOPIC_HOME_ACTIVITY) {
			is_from_history = true;
		} else {
			is_from_history = false;
		}
		mDefaultAdapter = new ListTopicSearchAdapter(mContext, true);
		mResultAdapter = new ListTopicSearchAdapter(mContext, false);
		defaultListView.setAdapter(mDefaultAdapter);
		resultListView.setAdapter(mResultAdapter);

		// The task is only constructed here, not executed; being non-null but PENDING, it passes
		// the RUNNING check in addItemToResult, and a PULL_DOWN cancels it.
		resultSearchTask = new TopicSearchTask(mContext, keyword, PullToRefreshTypeInfo.PULL_DOWN, 0);
		initLocalHistory(userId);
		initListeners();
		initStartRecommendTask();
	}

	private void initListeners() {
		topic_search_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topic_search_edit_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, including clearing through ClearEditText; a non-empty
				// keyword hides history and recommendations, shows the spinner and starts a page-0
				// search. Example: typing "ab" starts a search for "a", then cancels it and starts
				// one for "ab".
				keyword = s.toString();
				if (keyword.length() > 0) {
					defaultListView.setVisibility(View.INVISIBLE);
					resultListView.setVisibility(View.VISIBLE);
					topic_search_loading.setVisibility(View.VISIBLE);
					noContextRecommendVisible(false, false);
					resultPage = 0;
					addItemToResult(mContext, 0, PullToRefreshTypeInfo.PULL_DOWN);
					is_history = false;
				} else {
					// With empty text, history returns only if it still has rows and the screen
					// came from home; otherwise the recommendations show. is_history is set before
					// noContextRecommendVisible because that method reads it.
					if (mDefaultAdapter.getCount() > 0 && is_from_history) {
						defaultListView.setVisibility(View.VISIBLE);
						is_history = true;
					} else {
						is_history = false;
						noContextRecommendVisible(true, false);
					}
					resultListView.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		resultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pre-increment, so the request uses the next page number.
				addItemToResult(mContext, ++resultPage, PullToRefreshTypeInfo.PULL_UP);
			}
		});
		recommendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same paging scheme as the result list, using the activity-level mTaskPage.
				addRecommendItemToContainer(mContext, ++mTaskPage, PullToRefreshTypeInfo.PULL_UP);
			}
		});
	}

	/**
	 * Toggles the no-network banner from Helper.checkConnection.
	 */
	private void showNetworkLayout() {
		boolean hasConnected = Helper.checkConnection(mContext);
		if (hasConnected) {
			no_network_layout.setVisibility(View.GONE);
		} else {
			no_network_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads this user's history for the current caller flag and shows it only when it is non-empty
	 * and is_from_history holds; addItemFirst then appends the clear-history row.
	 */
	private void initLocalHistory(int user_id) {
		ArrayList<TopicInfo> localList = (ArrayList<TopicInfo>) topicCache.getAsObject(user_id + "_" + mFromActivity);
		if (localList != null && localList.size() > 0 && is_from_history) {

			defaultListView.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
			mDefaultAdapter.addItemFirst(localList);
			mDefaultAdapter.notifyDataSetChanged();
			is_history = true;
			noContextRecommendVisible(false, false);
		} else {
			is_history = false;
		}
	}

	public void addItemToDefault(Context context, int page, int type) {

	}

	public void addItemToResult(Context context, int page, int type) {
		// A new keyword cancels any running search and starts its own; a pull-up starts only if no
		// search is running.
		if (type == PullToRefreshTypeInfo.PULL_DOWN && resultSearchTask != null) {
			resultSearchTask.cancel(true);
		}
		if (type == PullToRefreshTypeInfo.PULL_DOWN || resultSearchTask == null || (resultSearchTask.getStatus() != AsyncTask.Status.RUNNING)) {
			// The task captures keyword now, so later typing does not change a request already in
			// flight.
			resultSearchTask = new TopicSearchTask(context, keyword, type, page);
			resultSearchTask.execute();
		}
	}

	private void initStartRecommendTask() {
		// Without a connection no recommend request is made, and the recommended list stays empty
		// until a pull-up.
		boolean hasConnected = Helper.checkConnection(mContext);
		if (hasConnected) {
			listRecommendTopicTask = new ListTopicTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
			listRecommendTopicTask.execute();
		}
	}

	/**
	 * Passing false always hides the recommended list; passing true shows it unless history is on
	 * screen. noContext_visible marks row 0 to show the no-result notice. Example: a successful
	 * search with zero rows calls (true, true).
	 */
	private void noContextRecommendVisible(boolean lv_visible, boolean noContext_visible) {
		if (lv_visible) {
			if (!is_history) {
				listTopicRecommendAdapter.changeNoContextVisible(noContext_visible);
				recommendListView.setVisibility(View.VISIBLE);
			} else {
				recommendListView.setVisibility(View.GONE);
			}
		} else {
			recommendListView.setVisibility(View.GONE);
		}

	}

	/**
	 * Fetches one page of keyword results; resultCode, set during doInBackground, selects the
	 * branch taken in onPostExecute.
	 */
	private class TopicSearchTask extends AsyncTask<String, Integer, List<TopicInfo>> {
		private Context mContext;
		private int mTaskPage;
		private int mPullType;
		private String name;
		private int resultCode = 1; // 1-有数据;0-无更多数据;-1-请求失败

		public TopicSearchTask(Context context, String name, int type, int page) {
			this.mContext = context;
			this.name = name;
			this.mTaskPage = page;
			this.mPullType = type;
		}

		@Override
		protected List<TopicInfo> doInBackground(String... strings) {
			// Without a connection an empty list is returned and resultCode stays 1.
			List<TopicInfo> topicList = new LinkedList<TopicInfo>();
			boolean hasConnected = Helper.checkConnection(mContext);
			try {
				if (hasConnected) {
					// The JSON is sent as a query parameter rather than a body: for example
					// {"name":"ab","page":0} is encoded with Uri.encode and appended after
					// "value=".
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("name", name);
					jsonHttpBody.put("page", mTaskPage);
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/search_theme?value="
							+ Uri.encode(jsonHttpBody.toString()), null, "GET");
					// A null response means the request itself failed.
					if (null == strResult) {
						resultCode = -1;
					} else {
						JSONObject jsonObject = new JSONObject(strResult);
						// A reply whose status is false is also treated as a failure.
						if (jsonObject.getBoolean("status")) {
							JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
							if (jsonArray == null) {
								resultCode = 0;
							} else {
								TopicInfo topicInfo;
								int len = jsonArray.length();
								for (int i = 0; i < len; i++) {
									topicInfo = new TopicInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);
									// Null fields fall back to 0 or "", so rows never carry a null
									// title or path.
									topicInfo.setId(jsonArticle.isNull("theme_id") ? 0 : jsonArticle.getInt("theme_id"));
									topicInfo.setTitle(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
									topicInfo.setThumbPath(jsonArticle.isNull("path2") ? "" : jsonArticle
											.getString("path2"));
									topicInfo.setTtCount(jsonArticle.isNull("article_count") ? 0 : jsonArticle
											.getInt("article_count"));
									topicList.add(topicInfo);
								}
							}
						} else {
							resultCode = -1;
						}
					}
				}
			} catch (JSONException e) {
				// A malformed reply is only logged; rows parsed before the error are still
				// returned and resultCode is unchanged.
				e.printStackTrace();
			}
			return topicList;
		}

		@Override
		protected void onPostExecute(List<TopicInfo> result) {
			// The spinner is hidden and the refresh finished on every outcome, success or failure.
			topic_search_loading.setVisibility(View.GONE);
			resultListView.onRefreshComplete();
			if (resultCode < 1) {
				if (resultCode == -1) {
					Toast.makeText(mContext, R.string.cannot_get_topic_list, Toast.LENGTH_SHORT).show();
				} else if (resultCode == 0) {
					Toast.makeText(mContext, R.string.cannot_get_more, Toast.LENGTH_SHORT).show();
				}
				if (mPullType == PullToRefreshTypeInfo.PULL_UP) {
					mTaskPage--;
				}
			} else {
				// Page 0 replaces the list, so a new keyword drops the old results; later pages
				// append.
				if (mTaskPage == 0) {
					mResultAdapter.addItemFirst(result);
					mResultAdapter.notifyDataSetChanged();
				} else {
					mResultAdapter.addItemLast(result);
					mResultAdapter.notifyDataSetChanged();
				}
				// Pull-from-end paging is enabled only after a successful load.
				resultListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				// A successful but empty result shows the recommendations, with the no-result
				// notice on row 0.
				if (mResultAdapter.getCount() > 0) {
					noContextRecommendVisible(false, false);
				} else {
					noContextRecommendVisible(true, true);
				}
				no_network_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Serves both the history list (history = true) and the result list. In history mode the last
	 * row is a marker TopicInfo with id 0, drawn as a clear-history button.
	 */
	public class ListTopicSearchAdapter extends BaseAdapter {
		private LinkedList<TopicInfo> mInfo;
		private Context mContext;
		private boolean isHistory = false;

		public ListTopicSearchAdapter(Context context, boolean history) {
			this.mContext = context;
			this.isHistory = history;
			this.mInfo = new LinkedList<TopicInfo>();
		}

		@Override
		public int getCount() {
			return mInfo.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Any row with id 0 gets the clear-button type; this includes a result whose theme_id
			// was null and was parsed as 0.
			return (mInfo.get(position).getId() == 0) ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let ListView recycle each row only into a view with the same layout.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return mInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mInfo.get(position).getId();
		}

		public void clearItem() {
			mInfo.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Appends without notifying; callers call notifyDataSetChanged themselves.
		 */
		public void addItemLast(List<TopicInfo> data) {
			for (TopicInfo info : data) {
				mInfo.addLast(info);
			}
		}

		/**
		 * Replaces all rows; in history mode it appends the id-0 marker. Example: 3 cached topics
		 * give 4 rows, the last being the clear button.
		 */
		public void addItemFirst(List<TopicInfo> data) {
			mInfo.clear();
			mInfo.addAll(data);
			if (isHistory) {
				TopicInfo topicInfo = new TopicInfo();
				topicInfo.setId(0);
				mInfo.addLast(topicInfo);
			}
		}

		/**
		 * History mode only. It removes any row with the same id, inserts the topic at the top,
		 * then keeps at most 20 topics plus the marker. Example: 20 topics plus the marker, then a
		 * new topic gives 22 rows, so index 20 (the oldest topic) is removed and the marker stays
		 * last. If the list was empty, the marker is added after the new row.
		 */
		public void addItemToTop(TopicInfo data) {
			if (isHistory) {
				for (TopicInfo info : mInfo) {
					if (info.getId() == data.getId()) {
						mInfo.remove(info);
						break;
					}
				}
				mInfo.add(0, data);
				if (mInfo.size() > 21) {
					mInfo.remove(mInfo.size() - 2);
				} else if (mInfo.size() == 1) {
					TopicInfo topicInfo = new TopicInfo();
					topicInfo.setId(0);
					mInfo.addLast(topicInfo);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// Views are inflated only when none is recycled; the holder stored in the tag lets
			// reused views skip findViewById.
			if (convertView == null) {
				if (type == 0) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_topic_item_new, null);
					TopicHolder topicHolder = new TopicHolder();
					topicHolder.home_topic_item_layout = (LinearLayout) convertView
							.findViewById(R.id.home_topic_item_layout);
					topicHolder.home_topic_item_img = (SimpleDraweeView) convertView
							.findViewById(R.id.home_topic_item_img);
					topicHolder.home_topic_item_title = (TextView) convertView
							.findViewById(R.id.home_topic_item_title);
					topicHolder.home_topic_item_count = (TextView) convertView
							.findViewById(R.id.home_topic_item_count);
					convertView.setTag(topicHolder);
				} else if (type == 1) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_topic_item_new_history,
							null);
					ClearHolder clearHolder = new ClearHolder();
					clearHolder.topic_history_item_clear_btn = (TextView) convertView
							.findViewById(R.id.topic_history_item_clear_btn);
					convertView.setTag(clearHolder);
				}
			}
			if (type == 0) {
				final TopicInfo topicInfo = (TopicInfo) getItem(position);
				TopicHolder mTopicHolder = (TopicHolder) convertView.getTag();
				// The image is loaded only for a non-empty thumb path.
				if (null != topicInfo.getThumbPath() && topicInfo.getThumbPath().length() > 0) {
					mTopicHolder.home_topic_item_img.setImageURI(Uri.parse(topicInfo.getThumbPath()));
				}
				mTopicHolder.home_topic_item_title.setText(topicInfo.getTitle());
				mTopicHolder.home_topic_item_count.setText(String.valueOf(topicInfo.getTtCount()));
				// On home entry the topic screen opens with the id and TopicInfo. On publish entry
				// they are returned as RESULT_OK and the screen finishes. In both cases the topic
				// is then added to history.
				mTopicHolder.home_topic_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mFromActivity == FromActivityInfo.SEARCH_TOPIC_HOME_ACTIVITY) {
							Intent it = new Intent(mContext, FansPieNewTopicActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("topic_id", topicInfo.getId());
							bundle.putSerializable("topicInfo", topicInfo);
							it.putExtras(bundle);
							startActivity(it);
						} else if (mFromActivity == FromActivityInfo.SEARCH_TOPIC_PUBLISH_ACTIVITY) {
							Intent it = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("topic_id", topicInfo.getId());
							bundle.putString("topic_name", topicInfo.getTitle());
							bundle.putSerializable("topicInfo", topicInfo);
							it.putExtras(bundle);
							setResult(RESULT_OK, it);
							finish();
						}
						addTopicHistory(topicInfo);
					}
				});
			} else if (type == 1) {
				ClearHolder mClearHolder = (ClearHolder) convertView.getTag();
				mClearHolder.topic_history_item_clear_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearTopicHistory();
					}
				});
			}
			return convertView;
		}

		/**
		 * Reads the cached list, moves the tapped topic to the front (dropping an earlier entry
		 * with the same id), keeps at most 20, and writes it back. It then mirrors the change into
		 * the history adapter. Example: cached [A, B, C], tap B gives [B, A, C].
		 */
		private void addTopicHistory(TopicInfo topicInfo) {
			ArrayList<TopicInfo> localList = (ArrayList<TopicInfo>) topicCache.getAsObject(userId + "_"
					+ mFromActivity);
			if (localList == null) {
				localList = new ArrayList<TopicInfo>();
			}
			if (localList.size() > 0) {
				for (TopicInfo info : localList) {
					if (info.getId() == topicInfo.getId()) {
						localList.remove(info);
						break;
					}
				}
				localList.add(0, topicInfo);
				if (localList.size() > 20) {
					localList.remove(localList.size() - 1);
				}
			} else {
				localList.add(topicInfo);
			}
			topicCache.put(userId + "_" + mFromActivity, localList);
			if (mDefaultAdapter != null) {
				mDefaultAdapter.addItemToTop(topicInfo);
				mDefaultAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Deletes the cache entry and empties the history rows. is_history is cleared first so the
		 * following call shows the recommended list.
		 */
		private void clearTopicHistory() {
			topicCache.remove(userId + "_" + mFromActivity);
			clearItem();
			is_history = false;
			noContextRecommendVisible(true, false);

		}

		private class TopicHolder {
			SimpleDraweeView home_topic_item_img;
			TextView home_topic_item_title;
			TextView home_topic_item_count;
			LinearLayout home_topic_item_layout;
		}

		private class ClearHolder {
			TextView topic_history_item_clear_btn;
		}
	}

	/**
	 * Starts a page only when no recommend task is RUNNING, so pull-ups do not overlap.
	 */
	private void addRecommendItemToContainer(Context context, int page, int type) {
		if (listRecommendTopicTask == null || (listRecommendTopicTask.getStatus() != AsyncTask.Status.RUNNING)) {
			listRecommendTopicTask = new ListTopicTask(context, type, page);
			listRecommendTopicTask.execute();
		}
	}

	/**
	 * Fetches one page of recommended topics with {"page": n}; the reply's result object holds
	 * top_theme_list and theme_list, which are concatenated in that order.
	 */
	private class ListTopicTask extends AsyncTask<String, Integer, List<TopicInfo>> {

		private Context mContext;
		private int mTaskPage;
		private int mPullType;

		public ListTopicTask(Context context, int type, int page) {
			this.mContext = context;
			this.mTaskPage = page;
			this.mPullType = type;
		}

		@Override
		protected List<TopicInfo> doInBackground(String... strings) {
			List<TopicInfo> topicList = new LinkedList<TopicInfo>();
			boolean hasConnected = Helper.checkConnection(mContext);
			try {
				if (hasConnected) {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("page", mTaskPage);
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_theme_main?value="
							+ Uri.encode(jsonHttpBody.toString()), null, "GET");
					// A null response or a false status leaves the list empty, which onPostExecute
					// treats as no more data.
					if (null != strResult) {
						JSONObject jsonObject = new JSONObject(strResult);
						if (jsonObject.getBoolean("status")) {
							JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
							// top themes
							JSONArray topArray = new JSONArray(jsonResult.getString("top_theme_list"));
							int len = topArray.length();
							for (int i = 0; i < len; i++) {
								TopicInfo topicInfo = new TopicInfo();
								JSONObject jsonArticle = topArray.getJSONObject(i);
								topicInfo.setId(jsonArticle.isNull("theme_id") ? 0 : jsonArticle.getInt("theme_id"));
								topicInfo.setTitle(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
								topicInfo
										.setThumbPath(jsonArticle.isNull("path2") ? "" : jsonArticle.getString("path2"));
								topicInfo.setTtCount(jsonArticle.isNull("article_count") ? 0 : jsonArticle
										.getInt("article_count"));
								topicList.add(topicInfo);
							}
							// normal themes
							JSONArray normalArray = new JSONArray(jsonResult.getString("theme_list"));
							if (normalArray.length() != 0) {
								len = normalArray.length();
								for (int i = 0; i < len; i++) {
									TopicInfo topicInfo = new TopicInfo();
									JSONObject jsonArticle = normalArray.getJSONObject(i);
									topicInfo
											.setId(jsonArticle.isNull("theme_id") ? 0 : jsonArticle.getInt("theme_id"));
									topicInfo.setTitle(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
									topicInfo.setThumbPath(jsonArticle.isNull("path2") ? "" : jsonArticle
											.getString("path2"));
									topicInfo.setTtCount(jsonArticle.isNull("article_count") ? 0 : jsonArticle
											.getInt("article_count"));
									topicList.add(topicInfo);
								}
							}
						}
					}

				}
			} catch (JSONException e) {
				// Parse errors are only logged; topics parsed before the error are still returned.
				e.printStackTrace();
			}
			return topicList;
		}

		@Override
		protected void onPostExecute(List<TopicInfo> result) {
			recommendListView.onRefreshComplete();
			// Any empty list shows the no-more toast, including failed requests and no connection.
			if (result.size() == 0) {
				Toast.makeText(mContext, R.string.cannot_get_more, Toast.LENGTH_SHORT).show();
				mTaskPage--;
			} else {
				// PULL_DOWN replaces the rows, with bdTopicInfo inserted first when its id is
				// positive; PULL_UP appends. The insert works because doInBackground returns a
				// LinkedList.
				if (mPullType == PullToRefreshTypeInfo.PULL_DOWN) {
					if (bdTopicInfo != null && bdTopicInfo.getId() > 0) {
						result.add(0, bdTopicInfo);
					}
					listTopicRecommendAdapter.addItemFirst(result);
					listTopicRecommendAdapter.notifyDataSetChanged();
				} else if (mPullType == PullToRefreshTypeInfo.PULL_UP) {
					listTopicRecommendAdapter.addItemLast(result);
					listTopicRecommendAdapter.notifyDataSetChanged();
				}
				// Paging from the end is enabled only after a non-empty load.
				recommendListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}
	}

	/**
	 * Single-layout adapter for recommended topics; row 0 can carry the no-result notice and a
	 * label, and row 1 can carry a second label.
	 */
	public class ListTopicRecommendAdapter extends BaseAdapter {
		private LinkedList<TopicInfo> mRecommendInfo;
		private Context mContext;

		/**
		 * Set when row 0 is bound with getCurrentType() == 1; read when row 1 is bound to decide
		 * whether row 1 shows the second label.
		 */
		private boolean isCurrentTopic = false;

		public ListTopicRecommendAdapter(Context context) {
			this.mContext = context;
			this.mRecommendInfo = new LinkedList<TopicInfo>();
		}

		@Override
		public int getCount() {
			return mRecommendInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecommendInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mRecommendInfo.get(position).getId();
		}

		public void clearItem() {
			mRecommendInfo.clear();
			this.notifyDataSetChanged();
		}

		public void addItemLast(List<TopicInfo> data) {
			for (TopicInfo info : data) {
				mRecommendInfo.addLast(info);
			}
		}

		/**
		 * Replaces all rows without notifying; the caller notifies.
		 */
		public void addItemFirst(List<TopicInfo> data) {
			mRecommendInfo.clear();
			mRecommendInfo.addAll(data);
		}

		public void addItemToTop(TopicInfo data) {

		}

		/**
		 * The flag is stored on the first TopicInfo object, so it moves with that object; the
		 * adapter notifies so row 0 redraws.
		 */
		public void changeNoContextVisible(boolean visible) {
			if (mRecommendInfo.size() > 0) {
				mRecommendInfo.get(0).setNoContext(visible);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TopicInfo topicInfo = (TopicInfo) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_topic_item_new, null);
				TopicHolder topicHolder = new TopicHolder();
				topicHolder.home_topic_item_layout = (LinearLayout) convertView
						.findViewById(R.id.home_topic_item_layout);
				topicHolder.home_topic_item_no_context = (TextView) convertView
						.findViewById(R.id.home_topic_item_no_context);
				topicHolder.home_topic_item_recommend = (TextView) convertView
						.findViewById(R.id.home_topic_item_recommend);
				topicHolder.home_topic_item_img = (SimpleDraweeView) convertView
						.findViewById(R.id.home_topic_item_img);
				topicHolder.home_topic_item_title = (TextView) convertView.findViewById(R.id.home_topic_item_title);
				topicHolder.home_topic_item_count = (TextView) convertView.findViewById(R.id.home_topic_item_count);
				convertView.setTag(topicHolder);
			}
			TopicHolder mTopicHolder = (TopicHolder) convertView.getTag();
			// The notice can appear only on row 0.
			if (position == 0 && topicInfo.isNoContext()) {
				mTopicHolder.home_topic_item_no_context.setVisibility(View.VISIBLE);
			} else {
				mTopicHolder.home_topic_item_no_context.setVisibility(View.GONE);
			}
			// Row 0 always shows a label, chosen by getCurrentType() == 1. Row 1 shows the second
			// label only when row 0 was the current topic, and later rows hide it. Example: row 0
			// with currentType 1 gets the first label and row 1 gets the second.
			if (position == 0) {
				if (topicInfo.getCurrentType() == 1) {
					mTopicHolder.home_topic_item_recommend.setText("当前话题");
					mTopicHolder.home_topic_item_recommend.setVisibility(View.VISIBLE);
					isCurrentTopic = true;
				} else {
					mTopicHolder.home_topic_item_recommend.setText("推荐话题");
					mTopicHolder.home_topic_item_recommend.setVisibility(View.VISIBLE);
				}
			}
			if (position == 1) {
				if (isCurrentTopic) {
					mTopicHolder.home_topic_item_recommend.setText("推荐话题");
					mTopicHolder.home_topic_item_recommend.setVisibility(View.VISIBLE);
				} else {
					mTopicHolder.home_topic_item_recommend.setVisibility(View.GONE);
				}
			} else if (position > 1) {
				mTopicHolder.home_topic_item_recommend.setVisibility(View.GONE);
			}

			// As in the history adapter, only a non-empty thumb path is loaded.
			if (null != topicInfo.getThumbPath() && topicInfo.getThumbPath().length() > 0) {
				mTopicHolder.home_topic_item_img.setImageURI(Uri.parse(topicInfo.getThumbPath()));
			}
			mTopicHolder.home_topic_item_title.setText(topicInfo.getTitle());
			mTopicHolder.home_topic_item_count.setText(String.valueOf(topicInfo.getTtCount()));
			// Same tap handling as in ListTopicSearchAdapter: open or return the topic depending
			// on mFromActivity, then record it in history.
			mTopicHolder.home_topic_item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFromActivity == FromActivityInfo.SEARCH_TOPIC_HOME_ACTIVITY) {
						Intent it = new Intent(mContext, FansPieNewTopicActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("topic_id", topicInfo.getId());
						bundle.putSerializable("topicInfo", topicInfo);
						it.putExtras(bundle);
						startActivity(it);
					} else if (mFromActivity == FromActivityInfo.SEARCH_TOPIC_PUBLISH_ACTIVITY) {
						Intent it = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("topic_id", topicInfo.getId());
						bundle.putString("topic_name", topicInfo.getTitle());
						bundle.putSerializable("topicInfo", topicInfo);
						it.putExtras(bundle);
						setResult(RESULT_OK, it);
						finish();
					}
					addTopicHistory(topicInfo);
				}
			});
			return convertView;
		}

		/**
		 * Same history update as ListTopicSearchAdapter.addTopicHistory: de-duplicate by id, put
		 * the topic first, keep at most 20, store the list, then update the history adapter.
		 */
		private void addTopicHistory(TopicInfo topicInfo) {
			ArrayList<TopicInfo> localList = (ArrayList<TopicInfo>) topicCache.getAsObject(userId
					+ "_" + mFromActivity);
			if (localList == null) {
				localList = new ArrayList<TopicInfo>();
			}
			if (localList.size() > 0) {
				for (TopicInfo info : localList) {
					if (info.getId() == topicInfo.getId()) {
						localList.remove(info);
						break;
					}
				}
				localList.add(0, topicInfo);
				if (localList.size() > 20) {
					localList.remove(localList.size() - 1);
				}
			} else {
				localList.add(topicInfo);
			}
			topicCache
					.put(userId + "_" + mFromActivity, localList);
			if (mDefaultAdapter != null) {
				mDefaultAdapter.addItemToTop(topicInfo);
				mDefaultAdapter.notifyDataSetChanged();
			}
		}

		private class TopicHolder {
			TextView home_topic_item_no_context, home_topic_item_recommend;
			SimpleDraweeView home_topic_item_img;
			TextView home_topic_item_title;
			TextView home_topic_item_count;
			LinearLayout home_topic_item_layout;
		}
	}

}
