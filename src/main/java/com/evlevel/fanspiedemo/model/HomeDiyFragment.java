/*
 * Shows two pull-to-refresh article lists as the two pages of a ViewPager. The left list loads
 * pinned items first (page 0). It then fetches a topic list and a collection list, and requests
 * page 1. Topic and collection entries are spliced into the article pages at set positions. The
 * right list loads articles filtered by the fragment's category argument. Shared page counters,
 * cached lists and task references tie the listeners, tasks and refresh entry points together. A
 * new load only starts when the matching task is not RUNNING. init must run after the activity
 * exists and the root view is inflated.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.HomeCollectionFragmentViewPagerAdapter;
import com.evlevel.fanspiedemo.adapter.ListDiyAdapter;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.FeaturedImageWInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Once inflated, the root view and adapters are kept for the life of the instance. init rebuilds
 * everything only when either list is still empty.
 */
@Deprecated
public class HomeDiyFragment extends Fragment {

	/**
	 * Bundle key written by newInstance and read back in onCreate, so category survives when the
	 * system recreates the fragment.
	 */
	private static final String ARG_CATEGORY_NUMBER = "category_number";

	/**
	 * Static handle to the most recently created instance; each onCreate overwrites it.
	 */
	public static HomeDiyFragment instance;

	/**
	 * Relative paths appended to Base.getRootUrl(). This one serves the left list; the ones below
	 * serve the right list, the topic entries, the banner entries and the collection entries.
	 */
	private static final String LIST_ARTICLE_DIY_URL = "/app/list_singlepic2";
	private static final String LIST_MY_ARTICLE_DIY_URL = "/app/list_my_article";
	private static final String LIST_TOP3_TOPIC_URL = "/app/list_singlepic2_theme_in_singlepic2";
	private static final String LIST_DIY_BANNER_URL = "/app/list_singlepic2_banner";
	private static final String LIST_COLLECTION_URL = "/app/list_group";

	// 两个ViewPager页面的页码
	private int m1thPage = 0;
	private int mTopicPage = 0;
	/**
	 * Page of the right list. Pull-down resets it to 0 and pull-up increments it before the
	 * request. It is decremented again when that page comes back empty, so the next pull-up asks
	 * for the same page.
	 */
	private int m2ndPage = 0;

	private ViewPager mViewPager;

	/**
	 * Page last reported by onPageSelected. scrollToTop and setListRefresh pick their list from
	 * it, not from the pager's current item.
	 */
	private int currentIndex = 0;

	/**
	 * Index 0 holds the left PullToRefreshListView and index 1 the right one. Each task's mIndex
	 * selects its list from here.
	 */
	private ArrayList<View> mListViews;
	private HomeCollectionFragmentViewPagerAdapter mViewPagerAdapter;
	/**
	 * Left adapter is built with CATEGORY_75 and right with CATEGORY_74; updateAdapterForComment
	 * uses the same two values to choose an adapter.
	 */
	private ListDiyAdapter mAdapterLeft, mAdapterRight;
	private Drawable mDefaultDrawable;
	private Context mContext;

	/**
	 * Pinned items from the page-0 response. Later pages drop any item whose id matches one of
	 * these.
	 */
	private LinkedList<ArticleListInfo> topDiyList;
	/**
	 * Pinned items followed by page-1 items; insertBannerData builds the first visible page from
	 * this list.
	 */
	private LinkedList<ArticleListInfo> mDiyList;
	/**
	 * Entries spliced into the left list, consumed in order through bannerIndex. Filled by
	 * GetTopicDataTask (or GetBannerTask), replacing earlier contents.
	 */
	private LinkedList<ArticleListInfo> bannerList;

	/**
	 * These task fields are compared against AsyncTask.Status.RUNNING to keep a second request for
	 * the same list from starting.
	 */
	private GetTopicDataTask listTopicTask;
	private ListSinglePic2Task listDiyTask;
	private GetBannerTask listBannerTask;

	private View rootView;

	private MyApplication myApplication;

	private int leftPreEnablePosition;
	private int rightPreEnablePosition = 0;

	private boolean isStop = false;
	private boolean isNetworkOK = false;
	private boolean isAllDataLoaded = false;
	/**
	 * Set by the manual refresh methods. The next task constructor consumes it to start the
	 * activity's refresh-button animation; onPostExecute stops it.
	 */
	private boolean byBtnRefresh = false;
	private TextView noNetworkLayout;
	private ImageView loading_img;
	private RelativeLayout home_diy_no_content_layout;
	private ImageView home_diy_no_content_img;
	private ListMyArticleTask listMyDiyTask;


	private boolean getBannerData = false;
	/**
	 * Position in bannerList of the next entry insertBanner will use. Reset to 0 after each round
	 * of insertions, so the next round starts from the first entry again.
	 */
	private int bannerIndex = 0;
	/**
	 * Target position, counted over the whole left list, for the next banner on pages after the
	 * first. It starts at 23 and grows by 3 per attempt; once it reaches 30 no more banners are
	 * placed.
	 */
	private int insertIndex = 23;

	private LinkedList<ArticleListInfo> mCollectionList;
	private GetListCollectionTask listCollectionTask;
	/**
	 * Position in mCollectionList of the next entry insertCollection will use.
	 */
	private int collectionIndex = 0;
	/**
	 * Target position for the next collection entry. It starts at 7 and grows by 4 per insertion,
	 * including insertions made on page 1. Later pages insert only while it is below 25.
	 */
	private int insertToIndex = 7;

	private String pageName;
	/**
	 * Category id from the arguments. It selects the right list's filter and names the analytics
	 * page.
	 */
	private int category;

	private boolean isAppFirstStart = true;

	private static final int GET_BANNER_INFO_FAILED = -1;
	private static final int GET_BANNER_INFO_SUCC = -2;
	//是否将listview的触摸事件交由ViewPager处理标示
	private boolean isStopScroll = true;
	//是否在拖动标示
	private boolean isFocus = false;

	/**
	 * category and pageName are filled here from the same bundle that becomes the arguments;
	 * onCreate reads them back when the system recreates the fragment.
	 */
	public static HomeDiyFragment newInstance(final int categoryNumber) {
		HomeDiyFragment fragment = new HomeDiyFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
		fragment.setArguments(args);

		fragment.initPageName(args);

		return fragment;
	}

	/**
	 * Bundle.getInt returns 0 for a missing key, so an absent argument gives category 0 and
	 * pageName "0".
	 */
	private void initPageName(Bundle args) {
		category = args.getInt(ARG_CATEGORY_NUMBER);
		pageName = String.valueOf(category);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on every creation, including recreation by the system, so the static handle points
		// at the live instance.
		instance = this;
		if (getArguments() != null) {
			initPageName(getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same root view is returned on later onCreateView calls, keeping its lists and
		// adapters. Inflation uses no parent, so the layout is not attached here.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.home_diy_fragment, null);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
	}

	public void init() {
		// Early return when both adapters already hold items, e.g. when the activity is recreated
		// for this fragment. A single empty list still triggers a full rebuild.
		if (mAdapterLeft != null && mAdapterRight != null) {
			if (mAdapterLeft.getCount() > 0 && mAdapterRight.getCount() > 0) { return; }
		}
		mContext = getActivity();
		myApplication = (MyApplication) getActivity().getApplication();

		CheckApplication checkApplication = new CheckApplication(mContext);
		// Passes the application's isNormal() state to CheckApplication.restartApp before any
		// views or lists are set up.
		checkApplication.restartApp(myApplication.isNormal());

		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		
		 // Fresh caches; initTempData later clears these same lists instead of replacing them.
		 bannerList = new LinkedList<ArticleListInfo>();
		// 获取顶置列表
		 topDiyList = new LinkedList<ArticleListInfo>();
		mDiyList = new LinkedList<ArticleListInfo>();
		mCollectionList = new LinkedList<ArticleListInfo>();

		bannerIndex = 0;
		// Must exist before initViewPagerAdapter, which appends both lists to it.
		mListViews = new ArrayList<View>();
		mViewPager = (ViewPager) rootView.findViewById(R.id.home_diy_view_pager);
		
		home_diy_no_content_layout = (RelativeLayout) rootView
				.findViewById(R.id.home_diy_no_content_layout);
		home_diy_no_content_img = (ImageView) rootView
				.findViewById(R.id.home_diy_no_content_img);

		noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);
		loading_img = (ImageView) rootView.findViewById(R.id.loading_img);

		// The adapter is attached empty; initViewPagerAdapter adds the two pages and notifies it.
		mViewPagerAdapter = new HomeCollectionFragmentViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);

		initViewPagerAdapter();
		
		// After one second the left list enters its refreshing state. With the handmark library
		// this calls the list's onPullDownToRefresh listener, which starts the page-0 load.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((PullToRefreshListView) mListViews.get(0)).setRefreshing();
			}
		}, 1000);

		// 我的DIY
		listMyDiyTask = new ListMyArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0, 1);
		// The task object exists at once, so addItemToRightContainer and the refresh methods find
		// a non-null task. It starts 1.5 s later as a pull-down (type 1) of page 0 into list 1,
		// unless a pull has already started another task in its place.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// An AsyncTask can run only once; calling execute on a started one throws
				// IllegalStateException. The PENDING check avoids that.
				if (listMyDiyTask.getStatus() == AsyncTask.Status.PENDING) {
					listMyDiyTask.execute();
				}
			}
		}, 1500);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The home activity's navigator bar follows the swipe, using the pixel offset
				// within the page.
				if (FansPieHomeActivity.instance != null) {
					FansPieHomeActivity.instance.refreshNavigatorBar(0, position,
							positionOffsetPixels);
				}

				// position is the leftmost page visible during the swipe. While any part of the
				// left page shows, the right page's empty-state image is hidden. On the right
				// page, showNoContentBg decides.
				if (position == 0) {
					hideNoContentBg();
				} else if (position == 1) {
					showNoContentBg();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Updated only once a page is selected, not during dragging.
				currentIndex = position;
			}

		});

		// Runs last, so noNetworkLayout has already been found.
		tryDataLoadedAndShown();
	}

	/**
	 * Builds both pages from the same layout. The inflated roots go to the pager adapter, and the
	 * inner PullToRefreshListViews go to mListViews at indices 0 and 1.
	 */
	private void initViewPagerAdapter() {
		// 加入自定义的View
		ArrayList<View> listView = new ArrayList<View>();
		View convertView_left = LayoutInflater.from(mContext).inflate(
				R.layout.pull_to_refresh_list_layout, null);
		PullToRefreshListView leftList = (PullToRefreshListView) convertView_left
				.findViewById(R.id.pull_to_refresh_list);
		listView.add(convertView_left);
		// Only pull-down is possible until the first left result arrives; onPostExecute then
		// switches the list to BOTH. This is why pull-up always finds listDiyTask set.
		leftList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// 添加
		mAdapterLeft = new ListDiyAdapter(mContext,CategoryInfo.CATEGORY_75);
		// Added before any other list, so the left list is index 0 in mListViews.
		mListViews.add(leftList);
		((PullToRefreshListView) mListViews.get(0)).setAdapter(mAdapterLeft);

		((PullToRefreshListView) mListViews.get(0)).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts from page 0 and starts a new task without checking
				// whether a left task is still running.
				m1thPage = 0;

				listDiyTask = new ListSinglePic2Task(mContext, PullToRefreshTypeInfo.PULL_DOWN, m1thPage, 0);
				listDiyTask.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up while a left task is running returns at once; no new request is made.
				if (listDiyTask != null && listDiyTask.getStatus() == AsyncTask.Status.RUNNING) {
					return;
				}
				// The page is incremented before the request. If the response is empty,
				// onPostExecute decrements it again, e.g. 3 becomes 4 and then 3 again.
				addItemToLeftContainer(mContext, ++m1thPage, PullToRefreshTypeInfo.PULL_UP);
			}
		});

		((PullToRefreshListView) mListViews.get(0)).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});

		{
			// Second page, same layout as the left one, added to mListViews at index 1.
			View convertView_right = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_list_layout,null);
			PullToRefreshListView rightList = (PullToRefreshListView) convertView_right.findViewById(R.id.pull_to_refresh_list);
			listView.add(convertView_right);

			mAdapterRight = new ListDiyAdapter(mContext, CategoryInfo.CATEGORY_74);
			mListViews.add(rightList);
			((PullToRefreshListView) mListViews.get(1)).setAdapter(mAdapterRight);

			((PullToRefreshListView) mListViews.get(1)).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					m2ndPage = 0;
					// Goes through addItemToRightContainer, which ignores the pull while a right
					// task is running.
					addItemToRightContainer(mContext, m2ndPage, PullToRefreshTypeInfo.PULL_DOWN);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Same roll-back rule as the left list: the right task decrements m2ndPage
					// when a pull-up page comes back empty.
					addItemToRightContainer(mContext, ++m2ndPage, PullToRefreshTypeInfo.PULL_UP);
				}

			});
		}
		// The pager shows the inflated roots in order: left first, then right.
		mViewPagerAdapter.addData(listView);
		mViewPagerAdapter.notifyDataSetChanged();

	}

	/**
	 * Only connectivity is checked here; no request is made. With a connection the notice becomes
	 * INVISIBLE rather than GONE, so showNoContentBg, which requires GONE, does nothing until a
	 * task's result sets it to GONE.
	 */
	public void tryDataLoadedAndShown() {
		if (Helper.checkConnection(mContext)) {

			if (!isNetworkOK) {
				isNetworkOK = true;
			}
			noNetworkLayout.setVisibility(View.INVISIBLE);

		} else {

			isNetworkOK = false;
			noNetworkLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the splice state back to its initial values (counters 0, targets 23 and 7) so a reload
	 * from page 0 places entries as on first start.
	 */
	private void initTempData() {
		topDiyList.clear();
		mDiyList.clear();
		bannerList.clear();
		bannerIndex = 0;
		insertIndex = 23;
		mCollectionList.clear();
		collectionIndex = 0;
		insertToIndex = 7;
	}

	/**
	 * Reads m1thPage as the page of the response being handled; onPostExecute sets it to the
	 * task's page around this call. Page 1 returns the whole rebuilt first page; later pages
	 * return the same list with entries inserted.
	 */
	private List<ArticleListInfo> insertBannerData(List<ArticleListInfo> listArticleInfo) {
		// For pages after 0, items whose id equals a pinned item's id are removed, so pinned items
		// appear only once.
		if (m1thPage != 0) {
			int topListSize = topDiyList.size();
			for (int i = 0; i < topListSize; i++) {
				for (int j = 0; j < listArticleInfo.size(); j++) {
					if (listArticleInfo.get(j).getId() == topDiyList.get(i).getId()) {
						listArticleInfo.remove(j);
					}
				}
			}
		}
		
		// Only the first page's items are kept in mDiyList. Page 0 already added the pinned items,
		// so mDiyList holds pinned items followed by page-1 items.
		if (m1thPage <= 1) {
			// 加到mDiyList
			mDiyList.addAll(listArticleInfo);
		}
		
		// Page 1 places up to three banners at positions 2, 5 and 8 of the growing list. It then
		// places up to five collections at 7, 11, 15, 19 and 23. Each insert needs the list to be
		// longer than the target and an unused cached entry.
		if (m1thPage == 1) {
			// 第一页直接铺
			int index = 2;
			for (int i = 0; i < 3; i++) {
				if (mDiyList.size() > index) {
					insertBanner(mDiyList, index);
				}
				index += 3;
			}
			bannerIndex = 0;
			index = 7;
			for (int i = 0; i < 5; i++) {
				if (mDiyList.size() > index) {
					insertCollection(mDiyList, index);
				}
				index += 4;
			}
			// The caller receives mDiyList itself, so the adapter gets pinned items, page-1 items
			// and inserted entries in one batch.
			listArticleInfo = mDiyList;
		} else {
			// >循环<
			if (insertIndex < 30) {
				
				for (int i = 0; i < 3; i++) {
					// The absolute target is turned into a position inside the new page, assuming
					// it is appended after the current adapter items. Example: 20 items shown and
					// insertIndex 23 give 3, then 6 and 9; insertIndex then reaches 32, so later
					// pages get no banners.
					int index = insertIndex - mAdapterLeft.getCount();
					if (index > 0 && listArticleInfo.size() > index) {
						insertBanner(listArticleInfo, index);
						// The target advances by 3 after each fitting position even if
						// insertBanner found no entry left.
						insertIndex += 3;
					}
				}
				bannerIndex = 0;

			}
			
			if (insertToIndex < 25) {
				for (int i = 0; i < 5; i++) {
					// Same offset rule for collections. Example: 12 items shown and insertToIndex
					// 15 give 3; after that insert, 19 gives 7. A target at or below the item
					// count gives a non-positive index and nothing is inserted.
					int index = insertToIndex - mAdapterLeft.getCount();
					if (index > 0 && listArticleInfo.size() > index) {
						insertCollection(listArticleInfo, index);
					}
				}
			}
		}

		return listArticleInfo;
	}

	/**
	 * Inserts the next cached banner before position index, shifting later items right. It does
	 * nothing once bannerList is used up.
	 */
	private void insertBanner(List<ArticleListInfo> article_list, int index) {
		if (bannerIndex < bannerList.size()) {
			article_list.add(index, bannerList.get(bannerIndex));
			bannerIndex++;
		}
	}

	/**
	 * Like insertBanner, but it also moves the collection target 4 places on. That only happens
	 * when an entry is actually inserted.
	 */
	private void insertCollection(List<ArticleListInfo> article_list, int index) {
		if (collectionIndex < mCollectionList.size()) {
			article_list.add(index, mCollectionList.get(collectionIndex));
			collectionIndex++;
			insertToIndex += 4;
		}
	}

	public void updateListData(int position, int collection_id, boolean isLike) {
	}

	/**
	 * listDiyTask is dereferenced here. Pull-up is only possible after a left result switched the
	 * list to BOTH, and by then a task exists. The request is skipped while one is running.
	 */
	public void addItemToLeftContainer(Context context, int page, int type) {
		if (listDiyTask.getStatus() != AsyncTask.Status.RUNNING) {
			listDiyTask = new ListSinglePic2Task(context, type, page, 0);
			listDiyTask.execute();
		}
	}

	/**
	 * Replaces listMyDiyTask only when the current one is not running. init creates the first one,
	 * so the field is never null when pulls reach this.
	 */
	private  void addItemToRightContainer(Context context, int page, int type) {
		if (listMyDiyTask.getStatus() != AsyncTask.Status.RUNNING) {
			listMyDiyTask = new ListMyArticleTask(context, type, page, 1);
			listMyDiyTask.execute();
		}
	}

	/**
	 * 标签左侧List
	 */
	private class ListSinglePic2Task extends AsyncTask<String, Integer, List<ArticleListInfo>> {

		/**
		 * Constructor arguments fix the request page, the kind of pull (type), and mIndex, which
		 * selects the list in mListViews and the page counter rolled back on empty pull-ups.
		 */
		private Context mContext;
		private int mTaskPage;
		private int type;
		private int mIndex;

		/**
		 * Runs on the thread that creates the task. byBtnRefresh is cleared only when the activity
		 * instance exists; otherwise the flag stays set for the next task.
		 */
		public ListSinglePic2Task(Context context, int type, int page, int index) {
			mContext = context;
			mTaskPage = page;
			this.type = type;
			mIndex = index;
			if (byBtnRefresh) {
				if (FansPieHomeActivity.instance != null) {
					FansPieHomeActivity.instance.setRefreshBtnAnim(true);
					byBtnRefresh = false;
				}
			}
		}

		@Override
		protected List<ArticleListInfo> doInBackground(String... strings) {
			// Returns an empty list when offline, when the response is null or has status false,
			// and when the first JSON error hits before any item is added. Items parsed before a
			// later error are kept.
			List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();

			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("page", mTaskPage);

					// The stored login cookie is sent as a header when present; a logged-out user
					// sends no Cookie header.
					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info",
							Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

					// The request body travels as a URL-encoded JSON query value. For page 2,
					// {"page":2} is sent as value=%7B%22page%22%3A2%7D.
					String strResult = HttpUtil.getStringFromUrl(
							Base.getRootUrl() + LIST_ARTICLE_DIY_URL + "?value="
									+ Uri.encode(jsonHttpBody.toString()), null, "GET");
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						if (!jsonObject.getBoolean("status")) {
							// 该页码无内容时
						} else {
							JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
							if (jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									ArticleListInfo articleListInfo = new ArticleListInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);

									// Every item from the page-0 response is marked as pinned;
									// items from other pages are not.
									if (mTaskPage == 0) {
										articleListInfo.setIsTop(true);
									} else {
										articleListInfo.setIsTop(false);
									}
									// Top-level status, error and result are copied into each
									// item. Items are only built when status is true, so every
									// item from this task reports status true.
									articleListInfo.setStatus(jsonObject
											.isNull("status") ? false : jsonObject
											.getBoolean("status"));
									articleListInfo.setError(jsonObject
											.isNull("error") ? "" : jsonObject
											.getString("error"));
									// Each item also carries the full text of the result array.
									articleListInfo.setResult(jsonObject.isNull("result") ? "" :
											jsonObject.getString("result"));
									articleListInfo
											.setTitle(jsonArticle.isNull("title") ? ""
													: jsonArticle.getString("title"));
									articleListInfo
											.setComment_count(jsonArticle.isNull("comment_count") ? 0
													: jsonArticle.getInt("comment_count"));
									articleListInfo.setDatetime(jsonArticle.isNull("datetime") ? ""
											: jsonArticle.getString("datetime"));
									articleListInfo
											.setLike_count(jsonArticle.isNull("like_count") ? 0
													: jsonArticle.getInt("like_count"));
									articleListInfo
											.setRead_count(jsonArticle.isNull("read_count") ? 0
													: jsonArticle.getInt("read_count"));
									articleListInfo.setAuthor(jsonArticle.isNull("author") ? ""
											: jsonArticle.getString("author"));
									articleListInfo
											.setThumb_path(jsonArticle.isNull("thumb_image") ? ""
													: jsonArticle.getString("thumb_image"));
									articleListInfo
											.setDescription(jsonArticle.isNull("description") ? ""
													: jsonArticle.getString("description"));
									articleListInfo.setIsLiked(jsonArticle.isNull("has_liked") ?
											false : jsonArticle.getBoolean("has_liked"));
									articleListInfo
											.setAuthor_id(jsonArticle.isNull("author_user_id") ? 0
													: jsonArticle.getInt("author_user_id"));
									articleListInfo.setTheme_id(jsonArticle.isNull("theme_id") ? 0
											: jsonArticle.getInt("theme_id"));
									articleListInfo.setAuthor_avatar(jsonArticle
											.isNull("author_avatar_path") ? ""
											: jsonArticle
											.getString("author_avatar_path"));
									// Follow state from two flags. With is_m_friend 1 and
									// is_friend_m 0, the difference is -1, giving my_follows. With
									// both 1, the sum is 2, giving friend. Values outside 0 and 1
									// can match no branch, and setFriendship is then not called.
									int myFollow, myFans;
									myFollow = jsonArticle.isNull("is_m_friend") ? 0 : jsonArticle.getInt("is_m_friend");
									myFans = jsonArticle.isNull("is_friend_m") ? 0 : jsonArticle.getInt("is_friend_m");
									if (myFans + myFollow == 0) {// 不存在关系
										articleListInfo.setFriendship(ArticleTypeInfo.Friendship.stranger);
									} else if (myFans - myFollow == 1) {// 是你的粉丝（你没关注他）
										articleListInfo.setFriendship(ArticleTypeInfo.Friendship.my_fans);
									} else if (myFans - myFollow == -1) {// 你关注了他（他不是你的粉丝）
										articleListInfo.setFriendship(ArticleTypeInfo.Friendship.my_follows);
									} else if (myFans + myFollow == 2) {// 互相关注
										articleListInfo.setFriendship(ArticleTypeInfo.Friendship.friend);
									}

									// getJSONArray throws when liked_user is missing. The catch
									// sits outside the loop, so parsing of the whole page stops
									// there.
									JSONArray arrLiker = jsonArticle.getJSONArray("liked_user");
                                    if (arrLiker.length() > 0) {
										HashMap<Integer, String> liker = new HashMap<Integer, String>();
										ArrayList<Integer> liker_ids = new ArrayList<Integer>();
										for (int j = 0; j < arrLiker.length(); j++) {
											JSONObject jsonLiker = arrLiker.getJSONObject(j);
											int liker_id = jsonLiker.isNull("user_id")? 0 : jsonLiker.getInt("user_id");
											String liker_path = jsonLiker.isNull("avatar_path")? "" : jsonLiker.getString("avatar_path");
											// Liker ids keep response order. The map is keyed by
											// id, so a repeated id keeps the last avatar path.
											liker_ids.add(j, liker_id);
											// A relative avatar path is made absolute under the
											// root URL plus /app/; an empty path stays empty.
											if (liker_path.length() > 0) {
												liker.put(liker_id, Base.getRootUrl() + "/app/" + liker_path);
											} else {
												liker.put(liker_id, liker_path);
											}
											articleListInfo.setLiker_ids(liker_ids);
											articleListInfo.setLiker(liker);
										}
									} else {
										articleListInfo.setLiker_ids(new ArrayList<Integer>());
										articleListInfo.setLiker(new HashMap<Integer, String>());
                                    }

									// comment_list is required. Its value is read as text and
									// parsed again as an array.
									JSONArray jsonArrayComment = new JSONArray(
											jsonArticle.getString("comment_list"));
									List<CommentsInfo> listComments = new ArrayList<CommentsInfo>();
									for (int j = 0; j < jsonArrayComment.length(); j++) {
										CommentsInfo commentsInfo = new CommentsInfo();
										JSONObject jsonComment = jsonArrayComment.getJSONObject(j);
										commentsInfo.setComment_id(jsonComment.isNull("comment_id") ? "" :
												jsonComment.getString("comment_id"));
										commentsInfo.setComments_author(jsonComment.isNull("author") ? "" :
												jsonComment.getString("author"));
										commentsInfo.setComments_avatar(jsonComment.isNull("avatar_id") ? 0 :
												jsonComment.getInt("avatar_id"));
										commentsInfo.setComments_avatar_path(
												jsonComment.isNull("avatar_path") ? "" :
														jsonComment.getString("avatar_path"));
										commentsInfo.setAuthor_id(jsonComment.isNull("author_id") ? 0 :
												jsonComment.getInt("author_id"));
										commentsInfo.setComments_datetime(jsonComment.isNull("datetime") ? "" :
												jsonComment.getString("datetime"));
										commentsInfo.setComments_content(jsonComment.isNull("content") ? "" :
												jsonComment.getString("content"));
										commentsInfo.setGender(jsonComment.isNull("gender") ? 0 :
												jsonComment.getInt("gender"));
										commentsInfo.setRank(jsonComment.isNull("rank") ? 0 :
												jsonComment.getInt("rank"));

										commentsInfo.setTo_id(jsonComment.isNull("to_id") ? 0 : jsonComment
												.getInt("to_id"));
										commentsInfo.setTo_UserId(jsonComment.isNull("to_user_id") ? 0 : jsonComment
												.getInt("to_user_id"));
										commentsInfo.setTo_UserName(jsonComment.isNull("to_user_name") ? "" : jsonComment
												.getString("to_user_name"));
										listComments.add(commentsInfo);
									}
									articleListInfo.setListComments(listComments);

									// A missing or null id becomes 0. onPostExecute treats a
									// single item with id 0 as an empty answer.
									articleListInfo.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
									articleListInfo.setFeatured_image(jsonArticle
											.isNull("featured_image") ? ""
											: jsonArticle.getString("featured_image"));
									articleListInfo
											.setExcerpt(jsonArticle.isNull("excerpt") ? ""
													: jsonArticle.getString("excerpt"));
									articleListInfo
											.setType(jsonArticle.isNull("type") ? 0 : jsonArticle
													.getInt("type"));
									articleListInfo
											.setAuthor_gender(jsonArticle.isNull("author_gender") ? 0 : jsonArticle
													.getInt("author_gender"));
									articleListInfo
											.setAuthor_rank(jsonArticle.isNull("author_rank") ? 0 : jsonArticle
													.getInt("author_rank"));
									articleListInfo.setHot_topic(jsonArticle
												.isNull("hot") ? false : jsonArticle
											.getBoolean("hot"));
									listArticleInfo.add(articleListInfo);
								}
							}
						}
					}

				}

			} catch (JSONException e) {
				// A malformed field ends parsing; the items collected so far are still returned.
				e.printStackTrace();
			}

			return listArticleInfo;
		}

		/**
		 * Runs on the UI thread once the request finishes, and handles four cases: an empty list,
		 * one empty answer, the page-0 pinned items, and a normal page.
		 */
		@Override
		protected void onPostExecute(List<ArticleListInfo> result) {

			if (FansPieHomeActivity.instance != null) {
				FansPieHomeActivity.instance.setRefreshBtnAnim(false);
			}
			((PullToRefreshListView) mListViews.get(mIndex)).setMode(PullToRefreshBase.Mode.BOTH);

			// Message 1 tells the left handler to turn off the list's auto refresh.
			Message message = new Message();
			message.what = 1;
			autoRefreshHandlerLeft.sendMessage(message);

			// An empty list covers offline, failed and status-false responses alike. On a pull-up
			// the page counter of the list in mIndex is decremented, so the same page is requested
			// next time.
			if (result.size() == 0) {// 该页码无内容时
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.cannot_get_article_list),
						Toast.LENGTH_SHORT).show();
				((PullToRefreshListView) mListViews.get(mIndex)).onRefreshComplete();
				if (type == PullToRefreshTypeInfo.PULL_UP) {// 上拉加载更多没新内容时
					if (mIndex == 0) {
						m1thPage--;
					} else {
						m2ndPage--;
					}
				}
			} else {// 该页码有内容，或请求失败返回消息时
				// One item with id 0 counts as an empty answer. It ends the load only when the
				// fragment's m1thPage is not 0; with m1thPage 0 it goes on to normal handling.
				if (result.size() == 1) {
					if (result.get(0).getStatus()) {// 请求成功返回空时
						if (result.get(0).getId() == 0) {
							if (m1thPage != 0) {// 不是第一页
								Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
								((PullToRefreshListView) mListViews.get(mIndex)).onRefreshComplete();
								if (type == PullToRefreshTypeInfo.PULL_UP) {// 上拉加载更多没新内容时
									if (mIndex == 0) {
										m1thPage--;
									} else {
										m2ndPage--;
									}
								}

								return;
							}
						}
					} else {// 请求失败，返回了错误信息
						// The finally block completes the refresh and returns in every case, so
						// this branch never reaches the list update below.
						try {
							String errorMsg = result.get(0).getResult();
							if (errorMsg != null) {
								JSONObject jsonError = new JSONObject(errorMsg);
								Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT)
										.show();
								if (type == PullToRefreshTypeInfo.PULL_UP) {// 上拉加载更多没新内容时
									if (mIndex == 0) {
										m1thPage--;
									} else {
										m2ndPage--;
									}
								}
							} else {
								if (type == PullToRefreshTypeInfo.PULL_UP) {
									// 上拉加载更多没新内容时
									if (mIndex == 0) {
										m1thPage--;
									} else {
										m2ndPage--;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						} finally {
							((PullToRefreshListView) mListViews.get(mIndex)).onRefreshComplete();
							return;
						}
					}
				}
				// mTaskPage is 0 only for the pull-down request, which returns the pinned items.
				// Everything cached from earlier loads is dropped before they are stored.
				if (mTaskPage == 0) {// 第一次请求
					initTempData();
					// A lone item with id 0 is not stored. Otherwise the pinned items go to
					// topDiyList for later duplicate removal and lead mDiyList. They are not given
					// to the adapter here; page 1 brings them in.
					if (result.get(0).getStatus()) {
						if (result.get(0).getId() == 0) {
						} else {
							topDiyList.addAll(result);
							mDiyList.addAll(result);
							
						}
					}

					// 调用接口获取热门标签
					listTopicTask = new GetTopicDataTask(mContext);
					listTopicTask.execute();
					
					// 调用接口获取热门集合
					listCollectionTask = new GetListCollectionTask(mContext);
					// execute() queues tasks on AsyncTask's serial default executor. The topic and
					// collection requests therefore finish, and their results are stored, before
					// the page-1 task queued next.
					listCollectionTask.execute();

					// 接着执行
					listDiyTask = new ListSinglePic2Task(mContext, PullToRefreshTypeInfo.PULL_UP, ++m1thPage, 0);
					// Page 1 is requested as a pull-up and m1thPage moves from 0 to 1. Its result
					// goes through insertBannerData and replaces the top of the list.
					listDiyTask.execute();
				}
				else {// 正常请求
					// insertBannerData reads m1thPage, so it temporarily holds this task's page.
					// The user's counter is then restored even if a later pull-up had already
					// moved it on.
					int currentPage = m1thPage;
					m1thPage = mTaskPage;
					result = insertBannerData(result);
					m1thPage = currentPage;
					// Page 1 carries the rebuilt first page, so it is added at the top. Later
					// pages go first or last according to the pull direction.
					if (mTaskPage == 1) {
						mAdapterLeft.addItemFirst(result);
					} else {
						if (type == PullToRefreshTypeInfo.PULL_DOWN) {// 下拉刷新
							mAdapterLeft.addItemFirst(result);
						} else if (type == PullToRefreshTypeInfo.PULL_UP) {// 上拉加载
							mAdapterLeft.addItemLast(result);
						}
					}
					mAdapterLeft.notifyDataSetChanged();
					((PullToRefreshListView) mListViews.get(mIndex)).onRefreshComplete();
				}

				// Any handled result hides the no-network notice as GONE, which lets
				// showNoContentBg act afterwards.
				noNetworkLayout.setVisibility(View.GONE);
				loading_img.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 我的标签列表
	 */
	private class ListMyArticleTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {

		private Context mContext;
		private int mTaskPage;
		private int type;
		private int mIndex;

		/**
		 * Same byBtnRefresh handling as the left task: the refresh-button animation starts once
		 * and the flag is cleared only if the activity instance exists.
		 */
		public ListMyArticleTask(Context context, int type, int page, int index) {
			mContext = context;
			mTaskPage = page;
			this.type = type;
			mIndex = index;
			if (byBtnRefresh) {
				if (FansPieHomeActivity.instance != null) {
					FansPieHomeActivity.instance.setRefreshBtnAnim(true);
					byBtnRefresh = false;
				}
			}
		}

		@Override
		protected List<ArticleListInfo> doInBackground(String... strings) {
			List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();

			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("page", mTaskPage);
					// With CATEGORY_ALL, the request lists the ids of every cached category whose
					// getUi() is 1. A positive category sends only itself, e.g.
					// {"page":0,"category":[5],"type":[4]}. Any other value sends no category key.
					if (category == CategoryInfo.CATEGORY_ALL) {// DIY集市使用此ID作为所有该显示的ID的集合
						JSONArray jsonCategoryArray = new JSONArray();
						// The loop walks a shallow copy, so later changes to the application's
						// list do not reach it.
						ArrayList<CategoryDataInfo> listCategory = (ArrayList<CategoryDataInfo>) myApplication.getListCategoryData()
								.clone();
						for (CategoryDataInfo categoryDataInfo : listCategory) {
							if (categoryDataInfo.getUi() == 1) {
								jsonCategoryArray.put(categoryDataInfo.getId());
							}
						}
						jsonHttpBody.put("category", jsonCategoryArray);
					} else if (category > 0) {// 各分类使用此ID作为该显示的ID
						JSONArray jsonCategoryArray = new JSONArray();
						jsonCategoryArray.put(category);
						jsonHttpBody.put("category", jsonCategoryArray);
					}

					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					JSONArray jsonTypeArray = new JSONArray();
					jsonTypeArray.put(4);
					// The type filter is always the single value 4, whatever the category.
					jsonHttpBody.put("type", jsonTypeArray);
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() +
							LIST_MY_ARTICLE_DIY_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null,
							"GET");

					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						if (!jsonObject.getBoolean("status")) {// 该页码无内容时
						} else {
							JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
							if (jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									ArticleListInfo articleListInfo = new ArticleListInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);
									articleListInfo.setStatus(
											jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
									articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject
											.getString("error"));
									articleListInfo.setResult(jsonObject.isNull("result") ? "" :
											jsonObject.getString("result"));
									articleListInfo
											.setTitle(
													jsonArticle.isNull("title") ? "" : jsonArticle
															.getString("title"));
									articleListInfo
											.setComment_count(
													jsonArticle.isNull("comment_count") ? 0
															: jsonArticle.getInt("comment_count"));
									articleListInfo.setDatetime(
											jsonArticle.isNull("datetime") ? "" : jsonArticle
													.getString("datetime"));
									articleListInfo
											.setLike_count(
													jsonArticle.isNull("like_count") ? 0 : jsonArticle
															.getInt("like_count"));
									articleListInfo
											.setRead_count(
													jsonArticle.isNull("read_count") ? 0 : jsonArticle
															.getInt("read_count"));
									articleListInfo
											.setAuthor(jsonArticle.isNull("author") ? "" : jsonArticle
													.getString("author"));
									articleListInfo.setThumb_path(
											jsonArticle.isNull("thumb_image") ? "" : jsonArticle
													.getString("thumb_image"));
									articleListInfo.setDescription(
											jsonArticle.isNull("description") ? "" : jsonArticle
													.getString("description"));
									articleListInfo
											.setIsLiked(jsonArticle.isNull("has_liked") ? false : jsonArticle
													.getBoolean("has_liked"));
									articleListInfo
											.setAuthor_id(jsonArticle.isNull("author_user_id") ? 0
													: jsonArticle.getInt("author_user_id"));
									articleListInfo.setTheme_id(jsonArticle.isNull("theme_id") ? 0
											: jsonArticle.getInt("theme_id"));
									articleListInfo.setAuthor_avatar(jsonArticle
											.isNull("author_avatar_path") ? "" : jsonArticle
											.getString("author_avatar_path"));

									// 获取点赞过的用户
									 JSONArray arrLiker = jsonArticle.getJSONArray("liked_user");
			                            if (arrLiker.length() > 0) {
			                                HashMap<Integer, String> liker = new HashMap<Integer, String>();
			                                ArrayList<Integer> liker_ids = new ArrayList<Integer>();
			                                for (int j = 0; j < arrLiker.length(); j++) {
			                                    JSONObject jsonLiker = arrLiker.getJSONObject(j);
			                                    int liker_id = jsonLiker.isNull("user_id") ? 0 : jsonLiker.getInt("user_id");
			                                    String liker_path = jsonLiker.isNull("avatar_path") ? "" : jsonLiker.getString("avatar_path");
			                                    liker_ids.add(j, liker_id);
			                                    // Unlike the left list, an empty avatar path still
			                                    // gets the root URL and /app/ prefix.
			                                    liker.put(liker_id, Base.getRootUrl() + "/app/" + liker_path);
			                                    articleListInfo.setLiker_ids(liker_ids);
			                                    articleListInfo.setLiker(liker);
			                                }
			                            } else {
			                                articleListInfo.setLiker_ids(new ArrayList<Integer>());
			                                articleListInfo.setLiker(new HashMap<Integer, String>());
			                            }
									JSONArray jsonArrayComment = new JSONArray(
											jsonArticle.getString("comment_list"));
									List<CommentsInfo> listComments = new ArrayList<CommentsInfo>();
									for (int j = 0; j < jsonArrayComment.length(); j++) {
										CommentsInfo commentsInfo = new CommentsInfo();
										JSONObject jsonComment = jsonArrayComment.getJSONObject(j);
										// Apart from the reply target fields, these comment fields
										// are read without null checks. A missing one throws and
										// ends parsing of the page, keeping the items already added.
										commentsInfo.setComment_id(jsonComment.getString("comment_id"));
										commentsInfo.setComments_author(jsonComment.getString("author"));
										commentsInfo.setComments_avatar(jsonComment.getInt("avatar_id"));
										commentsInfo.setAuthor_id(jsonComment.getInt("author_id"));
										commentsInfo.setComments_datetime(jsonComment.getString("datetime"));
										commentsInfo.setComments_content(jsonComment.getString("content"));
										commentsInfo.setGender(jsonComment.getInt("gender"));
										commentsInfo.setRank(jsonComment.getInt("rank"));

										commentsInfo.setTo_id(jsonComment.isNull("to_id") ? 0 : jsonComment.getInt("to_id"));
										commentsInfo.setTo_UserId(jsonComment.isNull("to_user_id") ? 0 : jsonComment.getInt("to_user_id"));
										commentsInfo.setTo_UserName(jsonComment.isNull("to_user_name") ? "" : jsonComment.getString("to_user_name"));
										listComments.add(commentsInfo);
									}
									articleListInfo.setListComments(listComments);

									articleListInfo
											.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
									articleListInfo.setFeatured_image(jsonArticle.isNull("featured_image") ? ""
											: jsonArticle.getString("featured_image"));
									articleListInfo
											.setExcerpt(
													jsonArticle.isNull("excerpt") ? "" : jsonArticle
															.getString("excerpt"));
									articleListInfo.setType(jsonArticle.isNull("type") ? 0 : jsonArticle
											.getInt("type"));

									articleListInfo
											.setAuthor_gender(
													jsonArticle.isNull("author_gender") ? 0 : jsonArticle
															.getInt("author_gender"));
									articleListInfo
											.setAuthor_rank(
													jsonArticle.isNull("author_rank") ? 0 : jsonArticle
															.getInt("author_rank"));
									articleListInfo
											.setHot_topic(jsonArticle.isNull("hot") ? false : jsonArticle
													.getBoolean("hot"));
									listArticleInfo.add(articleListInfo);
								}
							}
						}
					}

				} catch (JSONException e) {
					// As in the left task, a JSON error keeps the items parsed so far and drops
					// the rest of the page.
					e.printStackTrace();
				}
			}
			return listArticleInfo;
		}

		/**
		 * Unlike the left task, no single-item status check happens here: any non-empty result is
		 * added to the right list.
		 */
		@Override
		protected void onPostExecute(List<ArticleListInfo> result) {

			if (FansPieHomeActivity.instance != null) {
				FansPieHomeActivity.instance.setRefreshBtnAnim(false);
			}
			((PullToRefreshListView) mListViews.get(mIndex)).setMode(PullToRefreshBase.Mode.BOTH);

			Message message = new Message();
			message.what = 1;
			autoRefreshHandlerRight.sendMessage(message);

			// An empty page ends the refresh, rolls back m2ndPage on a pull-up, and lets
			// showNoContentBg decide whether to show the empty-state image.
			if (result.size() == 0) {// 该页码无内容时
				((PullToRefreshListView) mListViews.get(mIndex)).onRefreshComplete();
				if (type == PullToRefreshTypeInfo.PULL_UP) {// 上拉加载更多没新内容时
					if (mIndex == 1) {
						m2ndPage--;
					}
				}
				showNoContentBg();
			} else {
				// This branch always has items, so the empty-state image is hidden before the
				// items are added.
				if (result.size() > 0) {
					home_diy_no_content_layout.setVisibility(View.INVISIBLE);
				}
				if (type == PullToRefreshTypeInfo.PULL_DOWN) {// 下拉刷新
					mAdapterRight.addItemFirst(result);
				} else if (type == PullToRefreshTypeInfo.PULL_UP) {// 上拉加载
					mAdapterRight.addItemLast(result);
				}
				// Called after the items are added. On the right page with a non-empty adapter, it
				// keeps the empty-state image hidden.
				showNoContentBg();

				mAdapterRight.notifyDataSetChanged();
				((PullToRefreshListView) mListViews.get(mIndex)).onRefreshComplete();

				noNetworkLayout.setVisibility(View.GONE);
				loading_img.setVisibility(View.GONE);

			}

		}
	}

	/**
	 * Message 0 lets the left list pull both ways and turns on its auto refresh; message 1 turns
	 * auto refresh off. Returning true marks every message as handled.
	 */
	private final Handler autoRefreshHandlerLeft = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					((PullToRefreshListView) mListViews.get(0)).setMode(PullToRefreshBase.Mode.BOTH);
					((PullToRefreshListView) mListViews.get(0)).enableAutoRefresh();

					break;
				case 1:
					((PullToRefreshListView) mListViews.get(0)).disableAutoRefresh();

					break;
				default:
					break;
			}

			return true;
		}
	});

	/**
	 * Same as the left handler, for the list at index 1; the right task sends it message 1 after
	 * each load.
	 */
	private final Handler autoRefreshHandlerRight = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					((PullToRefreshListView) mListViews.get(1)).setMode(PullToRefreshBase.Mode.BOTH);
					((PullToRefreshListView) mListViews.get(1)).enableAutoRefresh();

					break;
				case 1:
					((PullToRefreshListView) mListViews.get(1)).disableAutoRefresh();

					break;
				default:
					break;
			}

			return true;
		}
	});

	/**
	 * 获取ViewPager的position
	 */
	public int getViewPagerPosition() {
		// Unlike currentIndex, this is the pager's current item, which changes as soon as a page
		// change is requested.
		return mViewPager.getCurrentItem();
	}

	/**
	 * setSelection(0) jumps to the first row without animation. The list is chosen by
	 * currentIndex.
	 */
	public void scrollToTop() {
		ListView listView;
		if (currentIndex == 0) {
			listView = ((PullToRefreshListView) mListViews.get(0))
					.getRefreshableView();
			listView.setSelection(0);
		} else {
			listView = ((PullToRefreshListView) mListViews.get(1))
					.getRefreshableView();
			listView.setSelection(0);
		}
	}

	/**
	 * getCurrentItem still reports the previous page while the empty-state image is updated here.
	 * Switching from the left page to the right one therefore first hides the image;
	 * onPageScrolled decides once the swipe settles.
	 */
	public void switchPager(int position) {
		if (position == 0) {
			hideNoContentBg();
		} else if (position == 1) {
			showNoContentBg();
		}
		mViewPager.setCurrentItem(position);
	}

	private void setTopBarBtn(int index) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same category string opens and closes the analytics page, so the start and end calls
		// match.
		MobclickAgent.onPageStart(String.valueOf(category));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(String.valueOf(category));
	}

	/**
	 * Manual refresh of the list on the selected page. The left refresh needs the topic task,
	 * which exists only after a page-0 result. Nothing happens while either left task runs.
	 */
	public void setListRefresh() {
		if (currentIndex == 0) {
			if (listDiyTask == null || listTopicTask == null) { return; }
			if (listDiyTask.getStatus() == AsyncTask.Status.RUNNING
					|| listTopicTask.getStatus() == AsyncTask.Status.RUNNING) { return; }
			// Caches and splice targets are reset before the new page-0 load rebuilds them.
			initTempData();
			byBtnRefresh = true;
			m1thPage = 0;
			// Any refresh already shown is finished, so setRefreshing below can start a new one;
			// with the handmark library that calls the list's pull-down listener.
			if (((PullToRefreshListView) mListViews.get(0)).isRefreshing()) {
				((PullToRefreshListView) mListViews.get(0)).onRefreshComplete();
			}
			((PullToRefreshListView) mListViews.get(0)).setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			mListViews.get(0).scrollTo(0, 0);
			((PullToRefreshListView) mListViews.get(0)).setRefreshing();

		} else if (currentIndex == 1) {
			
		  // Hidden before the guards, so the image disappears even when a running task makes the
		  // method return.
		  home_diy_no_content_layout.setVisibility(View.GONE);
			if (listMyDiyTask == null) {return;}
			if (listMyDiyTask.getStatus() == AsyncTask.Status.RUNNING) { return; }

			byBtnRefresh = true;
			m2ndPage = 0;
			if (((PullToRefreshListView) mListViews.get(1)).isRefreshing()) {
				((PullToRefreshListView) mListViews.get(1)).onRefreshComplete();
			}
			((PullToRefreshListView) mListViews.get(1)).setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			mListViews.get(1).scrollTo(0, 0);
			((PullToRefreshListView) mListViews.get(1)).setRefreshing();
		}
	}

	/**
	 * Like setListRefresh, but the list is given by index, not the selected page. The left branch
	 * also needs the collection task to be idle. scrollToTop still acts on the page in
	 * currentIndex.
	 */
	public void setOtherListRefresh(int index) {
		if (index == 0) {
			if (listDiyTask == null || listTopicTask == null || listCollectionTask == null) { return; }
			if (listDiyTask.getStatus() == AsyncTask.Status.RUNNING
					|| listTopicTask.getStatus() == AsyncTask.Status.RUNNING
					|| listCollectionTask.getStatus() == AsyncTask.Status.RUNNING) { return; }
			initTempData();
			byBtnRefresh = true;
			m1thPage = 0;

			if (((PullToRefreshListView) mListViews.get(0)).isRefreshing()) {
				((PullToRefreshListView) mListViews.get(0)).onRefreshComplete();
			}
			((PullToRefreshListView) mListViews.get(0)).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			((PullToRefreshListView) mListViews.get(0)).setRefreshing();
			mAdapterLeft.notifyDataSetChanged();
			scrollToTop();
		} else if (index == 1) {
			if (listMyDiyTask == null) {return;}
			if (listMyDiyTask.getStatus() == AsyncTask.Status.RUNNING) {return;}

			byBtnRefresh = true;
			m2ndPage = 0;

			((PullToRefreshListView) mListViews.get(1)).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			((PullToRefreshListView) mListViews.get(1)).setRefreshing();
			mAdapterRight.notifyDataSetChanged();
			scrollToTop();
		}
	}

	/**
	 * For the right list, type 0 empties it without reloading. showNoContentBg then shows the
	 * login or logged-out image; when logged out it also turns pulling off. Type 1 reloads from
	 * page 0, and other types do nothing.
	 */
	public void userStatusChangedRefresh(int index,int type) {
		if (index == 0) {
			if (listDiyTask == null || listTopicTask == null || listCollectionTask == null) { return; }
			if (listDiyTask.getStatus() == AsyncTask.Status.RUNNING
					|| listTopicTask.getStatus() == AsyncTask.Status.RUNNING
					|| listCollectionTask.getStatus() == AsyncTask.Status.RUNNING) { return; }
			initTempData();
			byBtnRefresh = true;
			m1thPage = 0;

			if (((PullToRefreshListView) mListViews.get(0)).isRefreshing()) {
				((PullToRefreshListView) mListViews.get(0)).onRefreshComplete();
			}
			((PullToRefreshListView) mListViews.get(0)).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			((PullToRefreshListView) mListViews.get(0)).setRefreshing();
			mAdapterLeft.notifyDataSetChanged();
			scrollToTop();
		} else if (index == 1) {
			if(type == 0) {
				byBtnRefresh = true;
				m2ndPage = 0;

				((PullToRefreshListView) mListViews.get(1)).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				// The items are cleared before showNoContentBg, so it sees an empty adapter.
				mAdapterRight.clearItems();
				mAdapterRight.notifyDataSetChanged();
				scrollToTop();
				showNoContentBg();
			} else if (type == 1) {
				if (listMyDiyTask == null) {return;}
				if (listMyDiyTask.getStatus() == AsyncTask.Status.RUNNING) {return;}

				byBtnRefresh = true;
				m2ndPage = 0;

				((PullToRefreshListView) mListViews.get(1)).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				((PullToRefreshListView) mListViews.get(1)).setRefreshing();
				mAdapterRight.notifyDataSetChanged();
				scrollToTop();
				showNoContentBg();
			}
		}
	}

	/**
	 * Returns 0 unless both lists hold items, otherwise the larger count. 10 and 4 give 10, but 10
	 * and 0 give 0.
	 */
	public int getAdapterCount() {
		if (mAdapterLeft == null || mAdapterRight == null || mAdapterLeft.getCount() == 0
				|| mAdapterRight.getCount() == 0) { return 0; }
		return Math.max(mAdapterLeft.getCount(), mAdapterRight.getCount());
	}

	/**
	 * Acts only after a load has set the no-network notice to GONE. On the left page it hides the
	 * image. On an empty right page it shows an image chosen by login state. When logged out it
	 * also sets the right list to DISABLED; it stays that way until a refresh or a result changes
	 * the mode.
	 */
	public void showNoContentBg() {
		if (noNetworkLayout.getVisibility() == View.GONE) {
			if (mViewPager.getCurrentItem() == 0) {
				home_diy_no_content_layout.setVisibility(View.INVISIBLE);
			} else {
				if (mAdapterRight.getCount() == 0) {
					home_diy_no_content_layout.setVisibility(View.VISIBLE);
					if (myApplication.isLogin()) {
						home_diy_no_content_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_diy_no_content_login));
					} else {
						home_diy_no_content_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_diy_no_content_unlogin));
						((PullToRefreshListView) mListViews.get(1)).setMode(PullToRefreshBase.Mode.DISABLED);
					}
				} else {
					home_diy_no_content_layout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Only a VISIBLE image is hidden; a GONE one stays GONE.
	 */
	public void hideNoContentBg() {
		if (home_diy_no_content_layout.getVisibility() == View.VISIBLE) {
			home_diy_no_content_layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The category chooses the adapter with the same constants used to build them. The comment is
	 * appended in place to the item's list and the count goes up by one, only when the item has a
	 * comment list. The adapter is refreshed either way.
	 */
	public void updateAdapterForComment(int category, int article_id,
										CommentsInfo commentsInfo) {
		if (category == CategoryInfo.CATEGORY_75) {
			ArticleListInfo articleListInfo = mAdapterLeft.getItemByArticleId(article_id);
			List<CommentsInfo> listComments = articleListInfo.getListComments();
			if (listComments != null) {
				listComments.add(commentsInfo);
				articleListInfo.setComment_count(articleListInfo.getComment_count() + 1);
			}
			mAdapterLeft.notifyDataSetChanged();
		} else if (category == CategoryInfo.CATEGORY_74) {
			ArticleListInfo articleListInfo = mAdapterRight.getItemByArticleId(article_id);
			List<CommentsInfo> listComments = articleListInfo.getListComments();
			if (listComments != null) {
				listComments.add(commentsInfo);
				articleListInfo.setComment_count(articleListInfo.getComment_count() + 1);
			}
			mAdapterRight.notifyDataSetChanged();
		}
	}

	// 轮播图
	private class GetBannerTask extends
			AsyncTask<String, Integer, List<ArticleListInfo>> {

		private Context mContext;

		/**
		 * Unlike the other tasks, this request sends no page value and no Cookie header.
		 */
		public GetBannerTask(Context context) {
			mContext = context;
		}

		@Override
		protected List<ArticleListInfo> doInBackground(String... strings) {
			List<ArticleListInfo> bannerData = new LinkedList<ArticleListInfo>();

			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()
							+ LIST_DIY_BANNER_URL, null, "GET");

					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						// A failed status becomes one item with status false. An empty array
						// becomes one item with status true and article id 0; onPostExecute reads
						// both as "no banners".
						if (!jsonObject.getBoolean("status")) {
							ArticleListInfo bannerInfo = new ArticleListInfo();
							bannerInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
							bannerInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
							bannerData.add(bannerInfo);
						} else {
							JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
							if (jsonArray.length() == 0) {
								ArticleListInfo bannerInfo = new ArticleListInfo();
								bannerInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
								bannerData.add(bannerInfo);
							} else {
								for (int i = 0; i < jsonArray.length(); i++) {
									ArticleListInfo bannerInfo = new ArticleListInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);
									// Type -1 is the same type GetTopicDataTask gives its entries.
									bannerInfo.setType(-1);
									bannerInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
									bannerInfo.setError(jsonObject.isNull("error") ? "" :
											jsonObject.getString("error"));
									bannerInfo.setResult(jsonObject.isNull("result") ? "" :
											jsonObject.getString("result"));
									bannerInfo.setId(jsonArticle.isNull("banner_id") ? 0 : jsonArticle.getInt("banner_id"));
									bannerInfo.setArticle_id(jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id"));
									bannerInfo.setRead_count(jsonArticle.isNull("read_count") ? 0 : jsonArticle.getInt("read_count"));
									bannerInfo.setOrder(jsonArticle.isNull("order") ? 0 : jsonArticle.getInt("order"));
									FeaturedImageWInfo featuredImageWInfo = new FeaturedImageWInfo();
									bannerInfo.setFeatured_image(jsonArticle.isNull("banner_image") ? "" :
											Base.getRootUrl() + "/app/" + jsonArticle.getString("banner_image"));
									JSONObject bannerImageSize = jsonArticle.getJSONObject("banner_image_size");
									featuredImageWInfo.setWidth(bannerImageSize.getInt("width"));
									featuredImageWInfo.setHeight(bannerImageSize.getInt("height"));
									bannerInfo.setFeatured_image_w_info(featuredImageWInfo);
									bannerData.add(bannerInfo);
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return bannerData;
		}

		@Override
		protected void onPostExecute(List<ArticleListInfo> result) {
			// With one item, an article id of 0 means an empty answer and a false status ends in
			// the finally return. Only real results replace bannerList. A single genuine banner
			// whose article id is 0 is ignored as well.
			if (result.size() == 0) {// 该页码无内容时
			} else {
				if (result.size() == 1) {
					if (result.get(0).getStatus()) {// 请求成功返回空时
						if (result.get(0).getArticle_id() == 0) {
							return;
						}
					} else {// 请求失败，返回了错误信息
						try {
							String errorMsg = result.get(0).getResult();
							if (errorMsg != null) {
								JSONObject jsonError = new JSONObject(errorMsg);
								Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							return;
						}
					}
				}
				// The list is replaced, not appended to, and bannerIndex is left as it is.
				getBannerData = true;
				bannerList.clear();
				bannerList.addAll(result);
			}
		}
	}

	private class GetTopicDataTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {

		private Context mContext;

		public GetTopicDataTask(Context context) {
			mContext = context;
		}

		@Override
		protected List<ArticleListInfo> doInBackground(String... strings) {
			List<ArticleListInfo> diyArticleList = new LinkedList<ArticleListInfo>();

			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					// Always requests page 0 and sends the stored cookie when there is one.
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("page", 0);

					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_TOP3_TOPIC_URL + "?value="
							+ Uri.encode(jsonHttpBody.toString()), null, "GET");
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						// Same result convention as GetBannerTask: one status-false item for a
						// failure, one status-true item with id 0 for an empty array.
						if (!jsonObject.getBoolean("status")) {
							ArticleListInfo diyArticleInfo = new ArticleListInfo();
							diyArticleInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
							diyArticleInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
							diyArticleList.add(diyArticleInfo);
						} else {
							JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
							if (jsonArray.length() == 0) {
								ArticleListInfo diyArticleInfo = new ArticleListInfo();
								diyArticleInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
								diyArticleList.add(diyArticleInfo);
							} else {
								for (int i = 0; i < jsonArray.length(); i++) {
									ArticleListInfo diyArticleInfo = new ArticleListInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);
									diyArticleInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
									diyArticleInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
									diyArticleInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));
									diyArticleInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
									diyArticleInfo.setComment_count(jsonArticle.isNull("comment_count") ? 0 : jsonArticle.getInt("comment_count"));
									diyArticleInfo.setDatetime(jsonArticle.isNull("datetime") ? "" : jsonArticle.getString("datetime"));
									diyArticleInfo.setLike_count(jsonArticle.isNull("like_count") ? 0 : jsonArticle.getInt("like_count"));
									diyArticleInfo.setRead_count(jsonArticle.isNull("read_count") ? 0 : jsonArticle.getInt("read_count"));
									diyArticleInfo.setAuthor(jsonArticle.isNull("author") ? "" : jsonArticle.getString("author"));
									// image and image2 become the small and large thumbnails.
									// image_size and image2_size are required; a missing one
									// throws and ends parsing.
									diyArticleInfo.setThumb_path(jsonArticle.isNull("image") ? "" : jsonArticle.getString("image"));
									FeaturedImageWInfo smallImageWInfo = new FeaturedImageWInfo();
									JSONObject image_s_Size = jsonArticle.getJSONObject("image_size");
									smallImageWInfo.setWidth(image_s_Size.getInt("width"));
									smallImageWInfo.setHeight(image_s_Size.getInt("height"));
									diyArticleInfo.setFeatured_image_w_info(smallImageWInfo);
									diyArticleInfo.setThumb_path_big(jsonArticle.isNull("image2") ? "" : jsonArticle.getString("image2"));
									FeaturedImageWInfo bigImageWInfo = new FeaturedImageWInfo();
									JSONObject image_b_Size = jsonArticle.getJSONObject("image2_size");
									bigImageWInfo.setWidth(image_b_Size.getInt("width"));
									bigImageWInfo.setHeight(image_b_Size.getInt("height"));
									diyArticleInfo.setFeatured_image_b_info(bigImageWInfo);
									String thumb1 = (jsonArticle.isNull("thumb1") ? "" :
											jsonArticle.getString("thumb1"));
									// Each non-empty extra thumbnail is made absolute under the
									// root URL plus /app/; an empty one stays empty.
									diyArticleInfo.setThumb1(thumb1.length() == 0 ? "" :
											Base.getRootUrl() + "/app/" + thumb1);
									String thumb2 = (jsonArticle.isNull("thumb2") ? "" :
											jsonArticle.getString("thumb2"));
									diyArticleInfo.setThumb2(thumb2.length() == 0 ? "" :
											Base.getRootUrl() + "/app/" + thumb2);
									String thumb3 = (jsonArticle.isNull("thumb3") ? "" :
											jsonArticle.getString("thumb3"));
									diyArticleInfo.setThumb3(thumb3.length() == 0 ? "" :
											Base.getRootUrl() + "/app/" + thumb3);
									diyArticleInfo.setDescription(jsonArticle.isNull("description") ? "" :
											jsonArticle.getString("description"));
									diyArticleInfo.setIsLiked(jsonArticle.isNull("has_liked") ? false :
											jsonArticle.getBoolean("has_liked"));
									diyArticleInfo.setJoined_count(jsonArticle.isNull("joined_count") ? 0 :
											jsonArticle.getInt("joined_count"));
									diyArticleInfo.setBe_vote(jsonArticle.isNull("be_vote_theme") ? 0 :
											jsonArticle.getInt("be_vote_theme"));
									diyArticleInfo.setAuthor_avatar(jsonArticle.isNull("author_avatar_path") ? "" :
											jsonArticle.getString("author_avatar_path"));
									JSONArray jsonArrayComment = new JSONArray(jsonArticle.getString("comment_list"));
									List<CommentsInfo> listComments = new ArrayList<CommentsInfo>();
									for (int j = 0; j < jsonArrayComment.length(); j++) {
										CommentsInfo commentsInfo = new CommentsInfo();
										JSONObject jsonComment = jsonArrayComment.getJSONObject(j);
										// These comment fields have no null checks; a missing one
										// throws and stops parsing of the remaining topics.
										commentsInfo.setComment_id(jsonComment.getString("comment_id"));
										commentsInfo.setComments_author(jsonComment.getString("author"));
										commentsInfo.setComments_avatar(jsonComment.getInt("avatar_id"));
										commentsInfo.setComments_datetime(jsonComment.getString("datetime"));
										commentsInfo.setComments_content(jsonComment.getString("content"));
										commentsInfo.setGender(jsonComment.getInt("gender"));
										commentsInfo.setRank(jsonComment.getInt("rank"));
										listComments.add(commentsInfo);
									}
									diyArticleInfo.setListComments(listComments);
									diyArticleInfo.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
									diyArticleInfo.setFeatured_image(jsonArticle.isNull("featured_image") ? "" : jsonArticle.getString("featured_image"));
									diyArticleInfo.setExcerpt(jsonArticle.isNull("excerpt") ? "" : jsonArticle.getString("excerpt"));
									// Marked -1 like banner entries, since these entries are what
									// insertBanner places into the left list.
									diyArticleInfo.setType(-1);
									diyArticleInfo.setAuthor_gender(jsonArticle.isNull("author_gender") ? 0 : jsonArticle.getInt("author_gender"));
									diyArticleInfo.setAuthor_rank(jsonArticle.isNull("author_rank") ? 0 : jsonArticle.getInt("author_rank"));
									diyArticleInfo.setHot_topic(jsonArticle.isNull("hot") ? false : jsonArticle.getBoolean("hot"));
									diyArticleList.add(diyArticleInfo);
								}
							}
						}
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return diyArticleList;
		}

		@Override
		protected void onPostExecute(List<ArticleListInfo> result) {

			// A single status-true item with id 0 is an empty answer and leaves bannerList
			// unchanged. A single failed item shows its message, if any, and returns in the
			// finally block.
			if (result.size() == 0) {// 该页码无内容时
			} else {
				if (result.size() == 1) {
					if (result.get(0).getStatus()) {// 请求成功返回空时
						if (result.get(0).getId() == 0) {
							return;
						}
					} else {// 请求失败，返回了错误信息
						try {
							String errorMsg = result.get(0).getResult();
							if (errorMsg != null) {
								JSONObject jsonError = new JSONObject(errorMsg);
								Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							return;
						}
					}
				}
				// The topic entries replace bannerList. The page-0 handler queued this task before
				// page 1, so page 1's insertion sees them.
				getBannerData = true;
				bannerList.clear();
				bannerList.addAll(result);

			}
		}
	}

	private  class GetListCollectionTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {

		private Context mContext;

		public GetListCollectionTask(Context context) {
			mContext = context;
		}

		@Override
		protected List<ArticleListInfo> doInBackground(String... strings) {
			List<ArticleListInfo> articleList = new LinkedList<ArticleListInfo>();

			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					// Requests page 0 with mainpage set to 1, sending the stored cookie when there
					// is one.
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("page", 0);
					jsonHttpBody.put("mainpage", 1);

					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_COLLECTION_URL + "?value="
							+ Uri.encode(jsonHttpBody.toString()), null, "GET");

					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						// Only a true status is parsed; a false status or empty array gives an
						// empty list, which onPostExecute ignores.
						if (jsonObject.getBoolean("status")) {
							JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
							if (jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									ArticleListInfo articleInfo = new ArticleListInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);
									// Type 6 and isTop false mark these entries for the adapter;
									// group_id supplies the id and icon_image and cover_image the
									// two thumbnails.
									articleInfo.setType(6);
									articleInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
									articleInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
									articleInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));
									articleInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
									articleInfo.setId(jsonArticle.isNull("group_id") ? 0 : jsonArticle.getInt("group_id"));
									articleInfo.setThumb_path(jsonArticle.isNull("icon_image") ? "" : jsonArticle.getString("icon_image"));
									articleInfo.setThumb_path_big(jsonArticle.isNull("cover_image") ? "" : jsonArticle.getString("cover_image"));
									articleInfo.setExcerpt(jsonArticle.isNull("description") ? "" : jsonArticle.getString("description"));
									articleInfo.setRead_count(jsonArticle.isNull("read_count") ? 0 : jsonArticle.getInt("read_count"));
									articleInfo.setLike_count(jsonArticle.isNull("like_count") ? 0 : jsonArticle.getInt("like_count"));
									articleInfo.setIsLiked(jsonArticle.isNull("liked") ? false : jsonArticle.getBoolean("liked"));
									articleInfo.setIsTop(false);
									articleList.add(articleInfo);
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return articleList;
		}

		@Override
		protected void onPostExecute(List<ArticleListInfo> result) {
			if (result.size() == 0) {// 该页码无内容时
			} else {
				// Appends rather than replaces. initTempData empties the list just before each
				// page-0 handler starts this task, so normally it holds one response.
				mCollectionList.addAll(result);
			}

		}
	}
}
