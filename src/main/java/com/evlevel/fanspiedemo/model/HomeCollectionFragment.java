/*
 * Shows a pull-to-refresh list of manga collection entries that it loads over HTTP. A pull-down,
 * which also runs on first display, starts ListRecCollectionTask. That task fetches a banner row
 * and a recommended list, replaces the adapter, then chains into ListCollectionTask for page 0 of
 * the regular list. A pull-up asks ListCollectionTask for the next page. The two tasks share
 * listRecCollectionId so regular entries already shown as recommended are skipped, and
 * mCollectPage tracks the page last asked for. autoRefreshHandler carries messages from the tasks
 * to the main thread to switch the list's auto-refresh on and off.
 */
package com.evlevel.fanspiedemo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevel.fanspiedemo.adapter.ListCollectionAdapter;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CollectionBannerInfo;
import com.evlevel.fanspiedemo.data.CollectionListInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCollectionFragment extends HomeSuperFragment {

	private final static String ARG_CATEGORY_NUMBER = "category_number";

	/**
	 * Set in onCreate, so it points at the most recently created instance of this fragment,
	 * whatever its category.
	 */
	public static HomeCollectionFragment instance = null;
	private Context mContext;
	private int category;
	private Drawable mDefaultDrawable;
	private ArrayList<View> mListViews;

    private ListCollectionAdapter mAdapter;
    private ListCollectionTask listCollectionTask;
	private ListRecCollectionTask listRecCollectionTask;

	private PullToRefreshListView mListView;
	/**
	 * Ids of the recommended rows from the latest recommended load; ListCollectionTask drops
	 * regular rows whose id is in here, and each new ListRecCollectionTask clears it in its
	 * constructor.
	 */
	private ArrayList<Integer> listRecCollectionId;
	private MyApplication myApplication;
	private TextView noNetworkLayout;
	private ImageView loading_img;

	private boolean isNetworkOK = false;
	private boolean isAllDataLoaded = false;
	private String pageName;

    private View rootView;
    /**
     * Set by setListRefresh so that the next ListRecCollectionTask starts the home activity's
     * refresh-button animation; that constructor clears it again.
     */
    private boolean byBtnRefresh = false;
    /**
     * Page number of the regular list last asked for: 0 after any refresh, raised before each
     * pull-up request and lowered again when a pull-up page comes back empty, so with pages 0 and
     * 1 loaded an empty page 2 leaves it at 1 and the next pull-up asks for 2 again.
     */
    private int mCollectPage = 0;

	public static HomeCollectionFragment newInstance(int sectionNumber) {
	    HomeCollectionFragment fragment = new HomeCollectionFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, sectionNumber);
		fragment.setArguments(args);
		// category and pageName are set here from the same bundle passed to setArguments;
		// onCreate reads the arguments back when the system recreates the fragment.
		fragment.initPageName(args);
		return fragment;
	}

	private void initPageName(Bundle arg) {
		// getInt yields 0 when the key is absent; pageName is just the category number as text.
		category = arg.getInt(ARG_CATEGORY_NUMBER);
		pageName = String.valueOf(category);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        instance = this;
        if (getArguments() != null) {
            initPageName(getArguments());
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
        // The inflated view is kept and returned again whenever the view is recreated, so the list
        // and its adapter state survive; it is inflated without a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_collection_fragment, null);
        }
        return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs both getActivity() and rootView, which are both available by this point.
		init();
	}

	public void init() {

		mContext = getActivity();

		myApplication = (MyApplication) getActivity().getApplication();

		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

		CheckApplication checkApplication = new CheckApplication(mContext);
        checkApplication.restartApp(myApplication.isNormal());

		mListViews = new ArrayList<View>();

		listRecCollectionId = new ArrayList<Integer>();

		// This empty adapter only covers the time before the first recommended load; every
		// ListRecCollectionTask replaces it.
		mAdapter = new ListCollectionAdapter(mContext, 0);

		mListView = (PullToRefreshListView) rootView.findViewById(R.id.collection_pull_to_refresh_list);
		// Only pull-down works until a load finishes; the tasks switch the mode to BOTH, which is
		// what enables pull-up paging.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setAdapter(mAdapter);

		noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);

		// Both tasks are created but not run, so later status checks find non-null tasks in
		// PENDING state rather than null.
		listRecCollectionTask = new ListRecCollectionTask(mContext);
		listCollectionTask = new ListCollectionTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mCollectPage = 0;
				// An AsyncTask can run only once, so every refresh needs a fresh instance; the
				// page counter is reset first so later pull-ups start again from page 1.
				listRecCollectionTask = new ListRecCollectionTask(mContext);
				listRecCollectionTask.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The counter is raised before the request, so the first pull-up after a refresh
				// asks for page 1.
				addItemToCollectContainer(mContext, ++mCollectPage, PullToRefreshTypeInfo.PULL_UP);
			}

		});

		// The first load is started indirectly here, through the delayed setRefreshing call inside
		// showNetworkLayout.
		showNetworkLayout();
	}

    public void addItemToCollectContainer(Context context, int page, int type) {
		// Overlapping pull-ups are dropped while a regular page is still loading.
		if (listCollectionTask.getStatus() != AsyncTask.Status.RUNNING) {
			listCollectionTask = new ListCollectionTask(context, type, page);
			listCollectionTask.execute();
		}
	}

	@Override
	public void scrollToTop() {
		// Expects the first element of mListViews to be a PullToRefreshListView; does nothing when
		// the list is null or empty.
		if (mListViews != null && mListViews.size() > 0) {
			PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) mListViews
					.get(0);
			ListView listView = pullToRefreshListView.getRefreshableView();
			listView.smoothScrollToPosition(0);
		}
    }

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page names use the category number, matching the onPageEnd call in onPause.
		MobclickAgent.onPageStart(String.valueOf(category));
		if (mAdapter != null)
			mAdapter.setFragmentStatus(true);

	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(String.valueOf(category));
	};


	public void showNetworkLayout() {
		if (Helper.checkConnection(mContext)) {
			noNetworkLayout.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
        	// setRefreshing runs half a second later and is relied on here to trigger the
        	// pull-down listener, which starts the recommended load.
        	new Handler().postDelayed(new Runnable() {
        		public void run() {
	        		mListView.setRefreshing();
        		}
        	}, 500);
		} else {
			mListView.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setListRefresh() {
		// A refresh is allowed only when neither task is running; the null checks cover calls made
		// before init has created the tasks.
		if (listRecCollectionTask == null || listCollectionTask == null ||
            (listRecCollectionTask.getStatus() != AsyncTask.Status.RUNNING &&
             listCollectionTask.getStatus() != AsyncTask.Status.RUNNING)) {
            byBtnRefresh = true;
            mCollectPage = 0;
            if (mListView != null) {
                if (mListView.isRefreshing()) {
                    // Ends any refresh still shown so the header does not stay stuck before the
                    // list is reset and reloaded.
                    mListView.onRefreshComplete();
                }
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.scrollTo(0, 0);
                showNetworkLayout();
            }
        }
	}

	@Override
	@Deprecated
	public void updateAdapterForComment(int article_id, CommentsInfo commentsInfo) {

	}

	@Override
	public void reloadData() {
		// Refreshes only when nothing has been loaded yet.
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			setListRefresh();
		}
	}

	public int getAdapterCount() {
		return mAdapter.getCount();
	}

	/**
	 * Loads the banner row and the recommended list for a full refresh, then hands over to
	 * ListCollectionTask for page 0. The constructor runs on the calling thread, so
	 * listRecCollectionId is already empty before any background work starts.
	 */
	private class ListRecCollectionTask extends AsyncTask<String, Integer, List<CollectionListInfo>> {
		private Context mContext;

		public ListRecCollectionTask(Context context) {
			mContext = context;
			listRecCollectionId.clear();
            if (byBtnRefresh && FansPieHomeActivity.instance != null) {
                FansPieHomeActivity.instance.setRefreshBtnAnim(true);
                byBtnRefresh = false;
            }
		}

		@Override
		protected List<CollectionListInfo> doInBackground(String... arg0) {
			// doInBackground runs on a worker thread, so the view change is sent to
			// autoRefreshHandler rather than made here; message 0 switches on auto-refresh while
			// the load runs.
			Message message = new Message();
			message.what = 0;
			autoRefreshHandler.sendMessage(message);

			List<CollectionListInfo> listCollectionInfo = new LinkedList<CollectionListInfo>();

			boolean hasConnection = Helper.checkConnection(mContext);

			try {
				if (hasConnection) {
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

					String bannerUrl = Base.getRootUrl() + "/app/list_manga_banner";

					// The banner request has its own catch, so malformed banner JSON loses only
					// the banner row and the recommended list is still fetched; a missing "result"
					// array throws before status is checked and is caught here.
					try {
						String strBannerResult = HttpUtil.getStringFromUrl(
								bannerUrl, null, "GET");

						if (strBannerResult != null) {
							JSONObject jsonObjectBanner = new JSONObject(strBannerResult);
							JSONArray jsonArrayBanner = jsonObjectBanner.getJSONArray("result");

							if (jsonObjectBanner.getBoolean("status")) {
								ArrayList<CollectionBannerInfo> listBanner = new ArrayList<CollectionBannerInfo>();
								for (int i = 0; i < jsonArrayBanner.length(); i++) {
									JSONObject resultJson = jsonArrayBanner.getJSONObject(i);
									CollectionBannerInfo bannerInfo = new CollectionBannerInfo();
									// Null or missing fields fall back to 0 or an empty string
									// rather than throwing.
									int id = resultJson.isNull("id") ? 0 : resultJson.getInt("id");
									bannerInfo.setId(id);
									String title = resultJson.isNull("title") ? "" : resultJson.getString("title");
									bannerInfo.setTitle(title);
									String banner = resultJson.isNull("banner") ? "" : resultJson.getString("banner");
									bannerInfo.setBanner_image(banner);
									int isCool = resultJson.isNull("is_comic") ? 0 : resultJson.getInt("is_comic");
									bannerInfo.setIs_comic(isCool);
									listBanner.add(bannerInfo);
								}
								// The banner row is added only when at least one banner was
								// parsed; type 1 marks the banner row, type 2 a recommended row,
								// and regular rows leave the type unset.
								if(listBanner.size() > 0) {
									CollectionListInfo collectionListBannerInfo = new CollectionListInfo();
									collectionListBannerInfo.setListBannerInfo(listBanner);
									collectionListBannerInfo.setType(1);
									listCollectionInfo.add(collectionListBannerInfo);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}


					SharedPreferences localSharedPreferences = mContext.getSharedPreferences
							("login_info", Context.MODE_PRIVATE);
					// The login cookie saved under login_info is sent only when one exists.
					String cookie = localSharedPreferences.getString("cookie", null);

					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}

					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

					String urlStr = Base.getRootUrl() + "/app/list_top_manga";

					String strResult = HttpUtil.getStringFromUrl(urlStr, null,
							"GET");

					if (strResult != null) {
						 JSONObject jsonObject = new JSONObject(strResult);
						 if (jsonObject.getBoolean("status")) {
							 JSONArray jsonArray = jsonObject.getJSONArray("result");
	
							 for (int i = 0; i < jsonArray.length(); i++) {
								 CollectionListInfo collectionListInfo = new CollectionListInfo();
								 JSONObject jsonArticle = jsonArray.getJSONObject(i);
								 // Status and error come from the top-level response, not from the
								 // item, so every row gets the same values.
								 boolean status = jsonObject.isNull("status") ? false : jsonObject.getBoolean("status");
								 collectionListInfo.setStatus(status);
								 String error = jsonObject.isNull("error") ? "" : jsonObject.getString("error");
								 collectionListInfo.setError(error);
								 int id = jsonArticle.isNull("id") ?  0 : jsonArticle.getInt("id");
								 collectionListInfo.setId(id);
								 String icon_image = jsonArticle.isNull("banner") ? "" : jsonArticle.getString("banner");
								 collectionListInfo.setIcon_image(icon_image);
	
								 String excerpt = jsonArticle.isNull("title") ? "" : jsonArticle.getString("title");
								 collectionListInfo.setExcerpt(excerpt);
								 int is_cool = jsonArticle.isNull("is_comic") ? 0 : jsonArticle.getInt("is_comic");
								 collectionListInfo.setIsComic(is_cool);
								 collectionListInfo.setRec(true);
								 collectionListInfo.setType(2);
								 // Recording the id here is what lets ListCollectionTask skip the
								 // same entry in the regular list.
								 listRecCollectionId.add(collectionListInfo.getId());
								 listCollectionInfo.add(collectionListInfo);
							 }
						 }
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return listCollectionInfo;
		}

		@Override
		protected void onPostExecute(List<CollectionListInfo> result) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);

			// A refresh starts from an empty list, so rows from the previous load are not repeated.
			mAdapter = new ListCollectionAdapter(mContext, 0);
			mAdapter.setFragmentStatus(true);
			mListView.setAdapter(mAdapter);

			// Both branches start the page-0 regular load; the only difference is whether banner
			// and recommended rows are put first.
			if (result.size() == 0) {
				listCollectionTask = new ListCollectionTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
				listCollectionTask.execute();
			} else {
				mAdapter.addItemFirst(result);

				listCollectionTask = new ListCollectionTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
				listCollectionTask.execute();
			}
		}
	}

	/**
	 * Loads one page of the regular list; type records whether a pull-down or a pull-up asked for
	 * it, which decides how an empty result is handled.
	 */
	private class ListCollectionTask extends
			AsyncTask<String, Integer, List<CollectionListInfo>> {

		private Context mContext;
        private int type;
		private int mTaskPage = 0;
		public ListCollectionTask(Context context, int type, int taskPage) {
			mContext = context;
			mTaskPage = taskPage;
            this.type = type;
		}

		@Override
		protected List<CollectionListInfo> doInBackground(String... arg0) {

			List<CollectionListInfo> listCollectionInfo = new LinkedList<CollectionListInfo>();
			boolean hasConnection = Helper.checkConnection(mContext);
			try {
				if (hasConnection) {
					JSONObject jsonHttpBody = new JSONObject();
					// The page is sent as a small JSON object, URL-encoded into the value query
					// parameter; page 2 becomes {"page":2}.
					jsonHttpBody.put("page", mTaskPage);
					SharedPreferences sharedPreferences = mContext.getSharedPreferences(
									"login_info", Context.MODE_PRIVATE);
					String cookie = sharedPreferences.getString("cookie", null);


					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}

					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");

					String urlStr = Base.getRootUrl() + "/app/list_manga?value=" + Uri.encode(jsonHttpBody.toString());

					String strResult = HttpUtil.getStringFromUrl(urlStr, null,
							"GET");

					if (strResult != null) {
						 JSONObject jsonObject = new JSONObject(strResult);
						 if (jsonObject.getBoolean("status")) {
							 JSONArray jsonArray = jsonObject.getJSONArray("result");
	
							 for (int i = 0; i < jsonArray.length(); i++) {
								 CollectionListInfo collectionListInfo = new CollectionListInfo();
								 JSONObject jsonArticle = jsonArray.getJSONObject(i);
								 int id = jsonArticle.isNull("id") ?  0 : jsonArticle.getInt("id");
								 // Entries already shown as recommended are skipped, so a page can
								 // yield fewer rows than the server sent, or none at all;
								 // onPostExecute then treats it like an empty page.
								 if (!listRecCollectionId.contains(id)) {
									 boolean status = jsonObject.isNull("status") ? false : jsonObject.getBoolean("status");
									 collectionListInfo.setStatus(status);
	
									 String error = jsonObject.isNull("error") ? "" : jsonObject.getString("error");
									 collectionListInfo.setError(error);
	
									 collectionListInfo.setId(id);
	
									 String icon_image = jsonArticle.isNull("banner") ? "" : jsonArticle.getString("banner");
									 collectionListInfo.setIcon_image(icon_image);
	
									 String excerpt = jsonArticle.isNull("title")? "" : jsonArticle.getString("title");
									 collectionListInfo.setExcerpt(excerpt);
	
									 int is_cool = jsonArticle.isNull("is_comic") ? 0 : jsonArticle.getInt("is_comic");
									 collectionListInfo.setIsComic(is_cool);
	
									 collectionListInfo.setRec(false);
									 listCollectionInfo.add(collectionListInfo);
								 }
							 }
						 }
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return listCollectionInfo;
		}

		@Override
		protected void onPostExecute(List<CollectionListInfo> result) {
            if (FansPieHomeActivity.instance != null) {
                // Stops the refresh-button animation started by ListRecCollectionTask when the
                // refresh came from setListRefresh.
                FansPieHomeActivity.instance.setRefreshBtnAnim(false);
            }
			mListView.setMode(PullToRefreshBase.Mode.BOTH);

			// Message 1 switches auto-refresh back off once a regular page has arrived.
			Message message = new Message();
			message.what = 1;
			autoRefreshHandler.sendMessage(message);

			if (result.size() == 0) {
				mListView.onRefreshComplete();
                // Rolling the counter back keeps it at the last page that produced rows, so the
                // next pull-up asks for the same page number again.
                if(type == PullToRefreshTypeInfo.PULL_UP)
                    mCollectPage--;
			} else {
				// Regular rows go after the banner and recommended rows placed first by
				// ListRecCollectionTask.
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			}

		}
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the fragment
	 * (normally the main thread). Messages sent from doInBackground are therefore handled where
	 * view methods may be called. Returning true marks each message as handled.
	 */
	private Handler autoRefreshHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
					mListView.enableAutoRefresh();
					break;
				case 1:
					mListView.disableAutoRefresh();
					break;
			}
			return true;
		}
	});

}
