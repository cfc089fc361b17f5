/*
 * Shows a list of collections inside a one-page ViewPager, with a looping banner of featured
 * collections added as the list's header. init builds the list page, then a delayed setRefreshing
 * triggers a pull-down: ListRecCollectionTask reloads the banner and puts recommended collections
 * first, then starts ListCollectionTask for page 0 of the full list, and pull-ups request the
 * following pages. Background tasks hand banner data to the main thread through leftHandler, which
 * rebuilds the header with initLeftBannerView. A separate thread advances the banner every four
 * seconds until onDestroy sets isStop. listRecCollectionId is shared so that the full list skips
 * collections already shown as recommendations.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.adapter.HomeCollectionFragmentViewPagerAdapter;
import com.evlevel.fanspiedemo.adapter.ListCollectionAdapter;
import com.evlevel.fanspiedemo.app.FansPieCollectionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CollectionListInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.BannerViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection page with a featured banner on top of a pull-to-refresh list.
 * Banner clicks are delivered through BannerViewPager.onSimpleClickListener.
 */
@Deprecated
public class HomeSerialFragment extends Fragment implements BannerViewPager.onSimpleClickListener {

	/**
	 * Argument key under which newInstance stores the category.
	 */
	private static final String ARG_CATEGORY_NUMBER = "category_number";
	/**
	 * Set by initPageName from the factory bundle; pageName is the category as decimal text, so
	 * category 5 becomes "5".
	 */
	private int category;
	private String pageName;

	/**
	 * Set in onCreate to the most recently created fragment, so other classes can reach it without
	 * holding a reference.
	 */
	public static HomeSerialFragment instance;

	/**
	 * Outer pager holding the single list page built by initViewPagerAdapter, so its only page
	 * index is 0.
	 */
	private ViewPager mViewPager;
	/**
	 * Banner items, indexed by pager position modulo size in the adapter, the page listener and
	 * the click handler, so it must hold at least one item once the banner header exists.
	 */
	private ArrayList<CollectionListInfo> collection_banner_datas;
	private ArrayList<ArticleListInfo> column_banner_datas;
	/**
	 * Ids of the recommended collections shown at the top; cleared when a ListRecCollectionTask is
	 * built, filled by its background work, and read by ListCollectionTask to skip duplicates.
	 */
	private ArrayList<Integer> listRecCollectionId;
	private HomeCollectionFragment homeCollectionFragment;
	/**
	 * Set by setListRefresh; the next ListRecCollectionTask constructor starts the refresh-button
	 * animation and clears it again.
	 */
	private boolean byBtnRefresh = false;
	/**
	 * Selected page of the outer pager; banner clicks, scrollToTop and setListRefresh act only
	 * when it is 0.
	 */
	private int currentIndex;

	/**
	 * Collection list adapter; init rebuilds the page only while this is null or has no rows.
	 */
	private ListCollectionAdapter mAdapterCollect;
	private TextView noNetworkLayout;
	private ImageView loading_img;

	private Context mContext;
	private MyApplication myApplication;

	private HomeCollectionFragmentViewPagerAdapter mViewPagerAdapter;
	/**
	 * Most recent full-list task; addItemToCollectContainer and setListRefresh read its status so
	 * they don't start another while it runs. It is first assigned in
	 * ListRecCollectionTask.onPostExecute.
	 */
	private ListCollectionTask listCollectionTask;
	private ListRecCollectionTask listRecCollectionTask;
	/**
	 * Holds the PullToRefreshListView itself at index 0, while the pager adapter receives the
	 * inflated layout that contains it.
	 */
	private ArrayList<View> mListViews;
	private PullToRefreshTypeInfo mType;
	/**
	 * Image shown for banner pages while, or instead of, loading their pictures.
	 */
	private Drawable mDefaultDrawable;

	private BannerViewPager leftBannerViewPager;
	private BannerViewPager rightBannerViewPager;
	private LinearLayout left_ll_point_group;
	private LinearLayout right_ll_point_group;
	private TextView left_tv_title_banner;
	private TextView right_tv_title_banner;
	private RelativeLayout left_banner_content;
	private RelativeLayout right_banner_content;
	private BannerViewPagerAdapter leftBannerAdapter;
	private BannerViewPagerAdapter rightBannerAdapter;

	/**
	 * volatile so the write from onDestroy on the main thread is seen by the auto move thread,
	 * which checks it after each sleep.
	 */
	private volatile boolean isStop = false;// stops the banner auto move thread
	/**
	 * Index of the dot currently enabled; onPageSelected disables this one before enabling the new
	 * one.
	 */
	private int leftPreEnablePosition;
	private int rightPreEnablePosition = 0;

	/**
	 * Incremented before each pull-up request and decremented when that request brings nothing, so
	 * a failed page is asked for again on the next pull-up; reset to 0 by a pull-down.
	 */
	private int mCollectPage;// the index of collection page
	/**
	 * Last known connectivity, so tryDataLoadedAndShown starts a banner load only when going from
	 * offline to online.
	 */
	private boolean isNetworkOK = false;
	private boolean isAllDataLoaded = false;

	/**
	 * Kept across onCreateView calls so the same view tree, with its list and adapter, is returned
	 * when the view is created again.
	 */
	private View rootView;
	/**
	 * Banner layout currently attached as list header, kept so the next rebuild can remove it
	 * first.
	 */
	private View leftBannerHeader;

	/**
	 * Banner status codes are negative so leftHandler can tell them apart from the positive page
	 * numbers sent by the auto move thread.
	 */
	private static final int GET_BANNER_INFO_FAILED = -1;
	private static final int GET_BANNER_INFO_SUCC = -2;
	private static final int GET_BANNER_INFO_UPD = -3;

	// web service url
	private static final String LIST_COLLECTION_URL = "/app/list_group";
	/**
	 * Each path is appended to Base.getRootUrl(), and request parameters travel as URL-encoded
	 * JSON in the value query parameter.
	 */
	private static final String LIST_BANNER_COLLECTION_URL = "/app/list_featured_group";
	private static final String LIST_BANNER_COLUMN_URL = "/app/list_featured_article";
	private static final String LIST_REC_COLLECTION_URL = "/app/list_rec_group";
	private static final String LIST_ARTICLE_URL = "/app/list_article";

	// factory, created with category num
	public static HomeSerialFragment newInstance(int category) {
		HomeSerialFragment fragment = new HomeSerialFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_CATEGORY_NUMBER, category);

		fragment.setArguments(bundle);
		// Fills category and pageName right away in addition to storing them in the arguments.
		fragment.initPageName(bundle);

		return fragment;
	}

	// get category
	private void initPageName(Bundle bundle) {
		category = bundle.getInt(ARG_CATEGORY_NUMBER);
		pageName = String.valueOf(category);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
	}

	@Override
	public void onDestroy() {
		// Makes the auto move thread leave its loop; it notices only after its current sleep ends.
		isStop = true;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once, with a null parent so no container supplies layout parameters; later
		// calls return the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.home_serial_fragment, null);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init runs here rather than in onCreateView because it needs getActivity() for the
		// context and the application.
		init();// init params
	}

	/**
	 * Public so it can be called again; the guard below makes repeated calls do nothing once the
	 * list has rows.
	 */
	public void init() {

		// Skips the whole setup when the list already has rows, for example when the view is
		// created again for a fragment that kept its data.
		if (mAdapterCollect == null || mAdapterCollect.getCount() <= 0) {
			mContext = getActivity();
			myApplication = (MyApplication) getActivity().getApplication();
			CheckApplication mCheckApp = new CheckApplication(mContext);
			mCheckApp.restartApp(myApplication.isNormal());

			mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

			mType = new PullToRefreshTypeInfo();
			mListViews = new ArrayList<View>();
			listRecCollectionId = new ArrayList<Integer>();
			homeCollectionFragment = HomeCollectionFragment.newInstance(CategoryInfo.CATEGORY_SQUARE);

			mViewPager = (ViewPager) rootView.findViewById(R.id.serial_view_pager);
			noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);
			loading_img = (ImageView) rootView.findViewById(R.id.loading_img);

			// new adapter, for binding listview
			mViewPagerAdapter = new HomeCollectionFragmentViewPagerAdapter();
			mViewPager.setAdapter(mViewPagerAdapter);

			// init and show data
			initViewPagerAdapter();

			// start the first refresh shortly after start
			new Handler().postDelayed(new Runnable() {
				// Runs on the main thread 300 ms after init; setRefreshing on the list built by
				// initViewPagerAdapter goes through the refresh listener set there to
				// onPullDownToRefresh, which starts the ListRecCollectionTask chain.
				@Override
				public void run() {
					((PullToRefreshListView) mListViews.get(0)).setRefreshing();
				}
			}, 300);

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// Forwards the scroll progress to the host; the cast requires mContext to be a
				// FansPieHomeActivity.
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					// keep the navigator bar in sync with the page scroll
					((FansPieHomeActivity) mContext).refreshNavigatorBar(3, position, positionOffsetPixels);

				}

				@Override
				public void onPageSelected(int position) {
					// Stored for the guards in banner clicks, scrollToTop and setListRefresh.
					currentIndex = position;

					if (position == 0) {// select collection page
						if (FansPieHomeActivity.instance != null) {
							FansPieHomeActivity.instance.setCurrentCategory(CategoryInfo.CATEGORY_76);
						}
					}

				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// The banner load starts here, independent of the delayed list refresh above.
			tryDataLoadedAndShown();
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	// start the left_top banner viewpager
	private void initLeftBannerView(int len) {
		// Called from leftHandler on the main thread with the banner count from the message; with
		// zero nothing is built and any existing header stays.
		if (len != 0) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.banner_viewpager_layout, null);// include viewpager and point layouts
			leftBannerViewPager = (BannerViewPager) view.findViewById(R.id.banner_viewpager);
			left_ll_point_group = (LinearLayout) view.findViewById(R.id.ll_point_group);
			left_tv_title_banner = (TextView) view.findViewById(R.id.tv_title_banner);
			left_banner_content = (RelativeLayout) view.findViewById(R.id.banner_container);

			// dynamic params
			AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (Base.getScreenWidthPx(mContext) / 2.57f));
			// Height follows the screen width at a ratio of 2.57; on a 1080 px wide screen that is
			// (int) (1080 / 2.57) = 420 px.
			left_banner_content.setLayoutParams(mParams);

			// Starts the dot row empty, then adds one disabled dot per banner item; the dot for
			// the first item is enabled further down.
			left_ll_point_group.removeAllViews();

			for (int i = 0; i < collection_banner_datas.size(); i++) {
				View pointView = new View(mContext);
				pointView.setBackgroundResource(R.drawable.point_background);

				// Dot size and spacing are given in pixels, not dp.
				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(10, 10);
				mLayoutParams.leftMargin = 15;// for interval

				pointView.setEnabled(false);
				pointView.setLayoutParams(mLayoutParams);

				left_ll_point_group.addView(pointView);
			}
			// A new adapter on each build, so the pager creates its pages from the current banner
			// list.
			leftBannerAdapter = new BannerViewPagerAdapter(0);
			leftBannerViewPager.setAdapter(leftBannerAdapter);

			leftBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				// update the title and the point
				@Override
				public void onPageSelected(int position) {
					// Maps the endless pager position back to a list index and moves the enabled
					// dot to it; position 1073741821 with 5 items gives index 1.
					int newPosition = position % collection_banner_datas.size();
					left_tv_title_banner.setText(collection_banner_datas.get(newPosition).getTitle());
					left_ll_point_group.getChildAt(leftPreEnablePosition).setEnabled(false);
					left_ll_point_group.getChildAt(newPosition).setEnabled(true);
					leftPreEnablePosition = newPosition;
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// The starting title and dot match index 0, which is where the start item below lands.
			left_tv_title_banner.setText(collection_banner_datas.get(0).getTitle());// initial the title
			left_ll_point_group.getChildAt(0).setEnabled(true);
			leftPreEnablePosition = 0;

			// start in the middle of the range so the banner can scroll to both sides
			int item = (Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2) % collection_banner_datas.size();
			// Integer.MAX_VALUE / 2 is 1073741823, and subtracting its remainder rounds it down to
			// a multiple of the size, so with 5 items the pager starts at 1073741820, which maps
			// to index 0.
			leftBannerViewPager.setCurrentItem(item);

			// set the listener for simple click
			leftBannerViewPager.setOnSimpleClickListener(this);

			// add the banner as header view of the list
			if (leftBannerHeader != null) {
				((PullToRefreshListView) mListViews.get(0)).getRefreshableView().removeHeaderView(leftBannerHeader);
			}
			// Removing the previous header first keeps a single banner above the list after a
			// refresh rebuilds it.
			leftBannerHeader = view;
			((PullToRefreshListView) mListViews.get(0)).getRefreshableView().addHeaderView(view);
		}
	}

	// load the banner data when the network is available,
	// otherwise show the no network view
	public void tryDataLoadedAndShown() {
		// Public so it can be called again; while still online a repeat call only hides the
		// no-network view, because isNetworkOK is already true.
		if (Helper.checkConnection(mContext)) {// reload data
			if (!isNetworkOK) {
				isNetworkOK = true;
				if (!isAllDataLoaded) {
					// Fresh lists are made before the task starts because GetCollectBannerTask
					// clears and refills collection_banner_datas from its background thread.
					collection_banner_datas = new ArrayList<CollectionListInfo>();
					column_banner_datas = new ArrayList<ArticleListInfo>();

					new GetCollectBannerTask(mContext, 0).execute();// collection banners
				}
			}
			noNetworkLayout.setVisibility(View.INVISIBLE);

		} else {// show the no network view
			isNetworkOK = false;
			noNetworkLayout.setVisibility(View.VISIBLE);

			Message msg = new Message();
			msg.what = GET_BANNER_INFO_FAILED;
			leftHandler.sendMessage(msg);
		}
	}

	// create the collection list page and put it into the view pager
	private void initViewPagerAdapter() {
		// Only one page is created, which is why every other method reaches the list through index
		// 0.
		ArrayList<View> listViews = new ArrayList<View>();

		// 1, get lisView
		View convertView_collect = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_list_layout, null);
		PullToRefreshListView pull_refresh_list_collect = (PullToRefreshListView) convertView_collect.findViewById(R.id.pull_to_refresh_list);
		listViews.add(convertView_collect);

		// 2, set up adapters, get ListView with data
		pull_refresh_list_collect.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// only the top can be refreshing
		mAdapterCollect = new ListCollectionAdapter(mContext, 0);

		// 3, add ListView to container
		mListViews.add(pull_refresh_list_collect);
		((PullToRefreshListView) mListViews.get(0)).setAdapter(mAdapterCollect);

		// 4, set up refresh feature
		((PullToRefreshListView) mListViews.get(0)).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts paging at 0 and fetches recommendations first;
				// ListRecCollectionTask then starts the page-0 request for the full list.
				mCollectPage = 0;
				listRecCollectionTask = new ListRecCollectionTask(mContext);
				listRecCollectionTask.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The page is incremented before the request, so from 0 a pull-up asks for page 1,
				// and ListCollectionTask puts the counter back to 0 if that page brings nothing.
				addItemToCollectContainer(mContext, ++mCollectPage, PullToRefreshTypeInfo.PULL_UP, 0);
			}
		});

		// add listener for listView
		((PullToRefreshListView) mListViews.get(0)).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// 5, fill in listview with data
		mViewPagerAdapter.addData(listViews);
		mViewPagerAdapter.notifyDataSetChanged();

	}

	// return the current collection list count
	public int getAdapterCollectCount() {
		// Returns 0 before init has created the adapter.
		return mAdapterCollect == null ? 0 : mAdapterCollect.getCount();
	}

	// click on the banner viewpager
	// only works in the collection page
	@Override
	public void setOnSimpleClickListener(int position) {
		// position is the endless pager index; taking it modulo the banner count picks the item,
		// so 1073741822 with 5 items opens item 2.
		if (currentIndex == 0) {
			int newPosition = position % collection_banner_datas.size();
			CollectionListInfo mCollectionInfo = collection_banner_datas.get(newPosition);
			Bundle bundle = new Bundle();

			// go to fansPieCollectionShowPage
			bundle.putInt("data_from", 2);
			bundle.putInt("collection_id", mCollectionInfo.getId());
			Intent intent = new Intent(mContext, FansPieCollectionShowActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);

		}
	}

	// items are added for type 1(pull top) and 2(pull down)
	public void addItemToCollectContainer(Context mContext, int taskPage, int type, int index) {
		// Does nothing while the previous full-list task is running, so two pages are not
		// requested at once; expects listCollectionTask to exist, which
		// ListRecCollectionTask.onPostExecute provides after the first pull-down.
		if (listCollectionTask.getStatus() != AsyncTask.Status.RUNNING) {
			listCollectionTask = new ListCollectionTask(mContext, type, taskPage, index);
			listCollectionTask.execute();
		}
	}

	// change page
	public void switchPager(int index) {
		mViewPager.setCurrentItem(index);
	}

	public void scrollToTop() {
		if (currentIndex == 0) {
			// Scrolls the inner ListView, not the pull-to-refresh wrapper around it.
			ListView listView = ((PullToRefreshListView) mListViews.get(0)).getRefreshableView();
			listView.smoothScrollToPosition(0);
		}
	}

	/**
	 * set listView to refresh
	 */
	public void setListRefresh() {
		// Ignored before the first full-list task exists or while one runs, so a button press does
		// not start a second refresh on top of the current one.
		if (currentIndex == 0 && listCollectionTask != null && listCollectionTask.getStatus() != AsyncTask.Status.RUNNING) {
			// refresh started by the button
			byBtnRefresh = true;

			// The pull-from-start mode set below makes setRefreshing run onPullDownToRefresh, so a
			// button refresh follows the same recommendation-then-page-0 chain as a manual pull.
			scrollToTop();
			((PullToRefreshListView) mListViews.get(0)).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mListViews.get(0).scrollTo(0, 0);
			((PullToRefreshListView) mListViews.get(0)).setRefreshing();
		}
	}

	/**
	 * First stage of a pull-down: in the background it reloads the featured banner and fetches
	 * page 0 of the recommendations, then on the main thread puts them in front of the list and
	 * starts the full-list request.
	 */
	private class ListRecCollectionTask extends AsyncTask<String, Integer, List<CollectionListInfo>> {

		private Context mContext;
		private Message leftMsg;
		private final boolean hd_feature;

		/**
		 * Built on the main thread when the pull-down starts; clearing listRecCollectionId here
		 * means the ids of an earlier refresh no longer filter the new full list.
		 */
		public ListRecCollectionTask(Context mContext) {

			this.mContext = mContext;
			leftMsg = new Message();
			listRecCollectionId.clear();

			if (byBtnRefresh && FansPieHomeActivity.instance != null) {
				FansPieHomeActivity.instance.setRefreshBtnAnim(true);
				byBtnRefresh = false;// reSet
			}

			// Sent below as resolution 2 for HD screens and 1 otherwise.
			hd_feature = Base.isHdScreen(mContext);

		}

		@Override
		protected List<CollectionListInfo> doInBackground(String... params) {

			List<CollectionListInfo> listCollectionInfo = new LinkedList<CollectionListInfo>();
			boolean networkAvailable = Helper.checkConnection(mContext);

			try {

				// for featured_group banners
				if (networkAvailable) {// if network is avaiable
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

					JSONObject jsonHttpBody = new JSONObject();

					// The banner request has its own catch, so a malformed banner reply is printed
					// and the recommendation request below still runs.
					try {
						if (hd_feature) {
							jsonHttpBody.put("resolution", 2);
						} else {
							jsonHttpBody.put("resolution", 1);
						}

						// get the content for collection banners
						String strBannerResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_BANNER_COLLECTION_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");

						// handle the result for left_banner_viewpager
						if (strBannerResult != null) {

							JSONObject jsonObject = new JSONObject(strBannerResult);
							JSONArray jsonArray = jsonObject.getJSONArray("result");

							// Only a true status changes the banner; the items are collected into
							// a new list and passed in the message, so the shared banner list is
							// replaced on the main thread.
							boolean reset = jsonObject.getBoolean("status");

							if (reset) {// if return true
								JSONObject myJsonObject;

								ArrayList<CollectionListInfo> bannerDatas = new ArrayList<CollectionListInfo>();

								for (int i = 0; i < jsonArray.length(); i++) {

									myJsonObject = jsonArray.getJSONObject(i);
									CollectionListInfo mCollectionListInfo = new CollectionListInfo();
									mCollectionListInfo.setId(myJsonObject.isNull("group_id") ? 0 : myJsonObject.getInt("group_id"));
									mCollectionListInfo.setLike_count(myJsonObject.isNull("like_count") ? 0 : myJsonObject.getInt("like_count"));
									mCollectionListInfo.setRead_count(myJsonObject.isNull("read_count") ? 0 : myJsonObject.getInt("read_count"));
									mCollectionListInfo.setTitle(myJsonObject.isNull("title") ? "" : myJsonObject.getString("title"));
									mCollectionListInfo.setExcerpt(myJsonObject.isNull("description") ? "" : myJsonObject.getString("description"));
									mCollectionListInfo.setLiked(myJsonObject.isNull("liked") ? false : myJsonObject.getBoolean("liked"));
									mCollectionListInfo.setBanner_image(myJsonObject.isNull("featured_image") ? "" : Base.getRootUrl() + "/app/"
											+ myJsonObject.getString("featured_image"));
									mCollectionListInfo.setCover_image(myJsonObject.isNull("cover_image") ? "" : Base.getRootUrl() + "/app/" + myJsonObject.getString("cover_image"));

									bannerDatas.add(mCollectionListInfo);

								}

								// GET_BANNER_INFO_UPD rebuilds the header but, unlike
								// GET_BANNER_INFO_SUCC, does not start the auto move thread.
								leftMsg.what = GET_BANNER_INFO_UPD;
								leftMsg.arg1 = jsonArray.length();
								leftMsg.obj = bannerDatas;
								leftHandler.sendMessage(leftMsg);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// recommendation
					JSONObject jsonHttpBody1 = new JSONObject();
					String strResult = null;

					jsonHttpBody1.put("page", 0);

					if (Base.isHdScreen(mContext)) {
						jsonHttpBody1.put("resolution", 2);
					} else {
						jsonHttpBody1.put("resolution", 1);
					}

					// cookie used to authenticate the logged in user
					SharedPreferences mSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookieString = mSharedPreferences.getString("cookie", null);
					if (cookieString != null) {
						// add cookie to httphead
						HttpUtil.setHttpHead("Cookie", cookieString);
					}

					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

					// Always page 0, so recommendations are loaded once per pull-down.
					strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_REC_COLLECTION_URL + "?value=" + Uri.encode(jsonHttpBody1.toString()), null, "GET");

					if (strResult != null) {// if the result is get from the net
						JSONObject obj = new JSONObject(strResult);
						// A false status becomes one item carrying the server's error text, which
						// onPostExecute treats as having no recommendations.
						if (!obj.getBoolean("status")) {// request failed
							CollectionListInfo mCollectionListInfo = new CollectionListInfo();
							mCollectionListInfo.setStatus(false);
							mCollectionListInfo.setError(obj.isNull("error") ? "" : obj.getString("error"));
							listCollectionInfo.add(mCollectionListInfo);
						} else {
							// The result is read as text and parsed again as an array; setResult
							// below stores that same raw text in every item.
							JSONArray resultArray = new JSONArray(obj.getString("result"));// the rec_group with group_id, title, etc.
							// A true status with an empty array also yields one item, with its
							// status set and no id assigned, which onPostExecute checks to go
							// straight to the full list.
							if (resultArray.length() == 0) {
								CollectionListInfo mCollectionListInfo = new CollectionListInfo();
								mCollectionListInfo.setStatus(obj.isNull("status") ? false : obj.getBoolean("status"));// whether the request is SUCCESS
								listCollectionInfo.add(mCollectionListInfo);
							} else {
								for (int i = 0; i < resultArray.length(); i++) {
									CollectionListInfo mCollectionListInfo = new CollectionListInfo();
									JSONObject GroupObject = resultArray.getJSONObject(i);
									mCollectionListInfo.setStatus(obj.isNull("status") ? false : obj.getBoolean("status"));
									mCollectionListInfo.setError(obj.isNull("error") ? "" : obj.getString("error"));
									mCollectionListInfo.setResult(obj.isNull("result") ? "" : obj.getString("result"));
									mCollectionListInfo.setTitle(GroupObject.isNull("title") ? "" : GroupObject.getString("title"));
									mCollectionListInfo.setId(GroupObject.isNull("group_id") ? 0 : GroupObject.getInt("group_id"));
									mCollectionListInfo.setCover_image(GroupObject.isNull("cover_image") ? "" : GroupObject.getString("cover_image"));
									mCollectionListInfo.setIcon_image(GroupObject.isNull("icon_image") ? "" : GroupObject.getString("icon_image"));
									mCollectionListInfo.setExcerpt(GroupObject.isNull("description") ? "" : GroupObject.getString("description"));
									mCollectionListInfo.setRead_count(GroupObject.isNull("read_count") ? 0 : GroupObject.getInt("read_count"));
									mCollectionListInfo.setLike_count(GroupObject.isNull("like_count") ? 0 : GroupObject.getInt("like_count"));
									mCollectionListInfo.setLiked(GroupObject.isNull("liked") ? false : GroupObject.getBoolean("liked"));
									mCollectionListInfo.setRec(true);
									// Each id is recorded so ListCollectionTask leaves this
									// collection out of the full list.
									listRecCollectionId.add(mCollectionListInfo.getId());
									listCollectionInfo.add(mCollectionListInfo);
								}
							}
						}
					}
				} // end of net available

			} catch (JSONException e) {
				// A JSON error stops parsing, and the items gathered so far are still returned and
				// shown.
				e.printStackTrace();
			}

			return listCollectionInfo;
		}

		/**
		 * On the main thread; the list is switched to both directions so pull-ups work once the
		 * first load is under way.
		 */
		@Override
		protected void onPostExecute(List<CollectionListInfo> result) {
			((PullToRefreshListView) mListViews.get(0)).setMode(PullToRefreshBase.Mode.BOTH);

			// Empty means no network, no reply, or an error before any item was added; the full
			// list is still requested, and that task ends the refresh.
			if (result.size() == 0) {// is Empty
				// get all collection
				listCollectionTask = new ListCollectionTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0, 0);
				listCollectionTask.execute();

			} else if (result.size() == 1 && (!result.get(0).isStatus() || result.get(0).getId() == 0)) {
				// no recommendation, get all collection
				listCollectionTask = new ListCollectionTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0, 0);
				listCollectionTask.execute();

			} else {
				// add rec_collection to list
				mAdapterCollect.addItemFirst(result);

				// get all collection
				listCollectionTask = new ListCollectionTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0, 0);
				listCollectionTask.execute();

			}

		}

	}

	/**
	 * Lists the collections from the server, skipping the recommended ones,
	 * and appends them to the list.
	 * type: 1 pull top, 2 pull down
	 * taskPage: the index of collection page
	 * index: 0 for the collection list, otherwise the recommendation list
	 * */

	private class ListCollectionTask extends AsyncTask<String, Integer, List<CollectionListInfo>> {

		private Context mContext;
		/**
		 * Page sent to the server; for pull-ups it is the already incremented mCollectPage.
		 */
		private int mTaskPage;
		private int type;
		/**
		 * 0 selects the full-collection endpoint and is also used as the index into mListViews,
		 * whose only entry is 0.
		 */
		private int mIndex;

		public ListCollectionTask(Context mContext, int type, int taskPage, int index) {

			this.mContext = mContext;
			this.mTaskPage = taskPage;
			this.type = type;
			this.mIndex = index;

		}

		@Override
		protected List<CollectionListInfo> doInBackground(String... params) {

			List<CollectionListInfo> listCollectionInfo = new LinkedList<CollectionListInfo>();
			boolean networkAvailable = Helper.checkConnection(mContext);

			try {

				if (networkAvailable) {// if network is avaiable. request server.
					JSONObject jsonHttpBody = new JSONObject();

					String strResult = null;

					jsonHttpBody.put("page", mTaskPage);

					if (Base.isHdScreen(mContext)) {
						jsonHttpBody.put("resolution", 2);
					} else {
						jsonHttpBody.put("resolution", 1);
					}

					// cookie used to authenticate the logged in user
					SharedPreferences mSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookieString = mSharedPreferences.getString("cookie", null);
					if (cookieString != null) {
						// add cookie to httphead
						HttpUtil.setHttpHead("Cookie", cookieString);
					}

					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

					// With 0 the full list is requested, otherwise the recommendation endpoint
					// with the given page.
					if (mIndex == 0) {
						// to get all collection
						strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_COLLECTION_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");

					} else {
						strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_REC_COLLECTION_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
					}

					// deal with the result
					if (strResult != null) {// if the result is get from the net
						JSONObject obj = new JSONObject(strResult);

						if (!obj.getBoolean("status")) {// request failed
							CollectionListInfo mCollectionListInfo = new CollectionListInfo();
							mCollectionListInfo.setStatus(obj.isNull("status") ? false : obj.getBoolean("status"));// whether the request is SUCCESS
							mCollectionListInfo.setError(obj.isNull("error") ? "" : obj.getString("error"));
							listCollectionInfo.add(mCollectionListInfo);

						} else {

							JSONArray resultArray = new JSONArray(obj.getString("result"));// the groups with group_id, title, etc.

							if (resultArray.length() == 0) {// status is true but no data: a single item with id 0
								CollectionListInfo mCollectionListInfo = new CollectionListInfo();
								mCollectionListInfo.setStatus(obj.isNull("status") ? false : obj.getBoolean("status"));// whether the request is SUCCESS
								listCollectionInfo.add(mCollectionListInfo);

							} else {

								for (int i = 0; i < resultArray.length(); i++) {
									CollectionListInfo mCollectionListInfo = new CollectionListInfo();
									JSONObject GroupObject = resultArray.getJSONObject(i);

									int mId = GroupObject.isNull("group_id") ? 0 : GroupObject.getInt("group_id");
									// Skipped items shrink the page: if every item on a page was
									// recommended, the result is empty and onPostExecute reports
									// that nothing could be loaded.
									if (listRecCollectionId.contains(mId)) {// already shown as recommendation, skip
										continue;
									}

									mCollectionListInfo.setStatus(obj.isNull("status") ? false : obj.getBoolean("status"));
									mCollectionListInfo.setError(obj.isNull("error") ? "" : obj.getString("error"));
									mCollectionListInfo.setResult(obj.isNull("result") ? "" : obj.getString("result"));
									mCollectionListInfo.setTitle(GroupObject.isNull("title") ? "" : GroupObject.getString("title"));
									mCollectionListInfo.setId(mId);
									mCollectionListInfo.setCover_image(GroupObject.isNull("cover_image") ? "" : GroupObject.getString("cover_image"));
									mCollectionListInfo.setIcon_image(GroupObject.isNull("icon_image") ? "" : GroupObject.getString("icon_image"));
									mCollectionListInfo.setExcerpt(GroupObject.isNull("description") ? "" : GroupObject.getString("description"));
									mCollectionListInfo.setRead_count(GroupObject.isNull("read_count") ? 0 : GroupObject.getInt("read_count"));
									mCollectionListInfo.setLike_count(GroupObject.isNull("like_count") ? 0 : GroupObject.getInt("like_count"));
									mCollectionListInfo.setLiked(GroupObject.isNull("liked") ? false : GroupObject.getBoolean("liked"));
									mCollectionListInfo.setRec(false);
									listCollectionInfo.add(mCollectionListInfo);

								}
							}
						}

					}
				} // end of net available

			} catch (JSONException e) {
				// A parsing error keeps the items built so far, and onPostExecute adds them like a
				// full page.
				e.printStackTrace();
			}

			return listCollectionInfo;
		}

		@Override
		protected void onPostExecute(List<CollectionListInfo> result) {

			// stop the refresh button animation
			if (FansPieHomeActivity.instance != null) {
				// The refresh-button animation started by a button refresh stops here, whatever
				// the outcome below.
				FansPieHomeActivity.instance.setRefreshBtnAnim(false);
			}

			((PullToRefreshListView) mListViews.get(0)).setMode(PullToRefreshBase.Mode.BOTH);// reset

			// Message 1 makes collectRefreshHandler disable auto refresh; it is handled on the
			// main thread after this method returns.
			Message msg = new Message();
			msg.what = 1;
			collectRefreshHandler.sendMessage(msg);

			if (result.size() == 0) {// nothing received
				Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT).show();

				((PullToRefreshListView) mListViews.get(mIndex)).onRefreshComplete();

				// Undoes the increment from onPullUpToRefresh so the same page is requested next
				// time; pull-downs use page 0 and need no correction.
				if (type == PullToRefreshTypeInfo.PULL_UP && mIndex == 0) {
					mCollectPage--;
				}

			} else {
				if (result.size() == 1) {
					if (result.get(0).isStatus() && result.get(0).getId() == 0) {// nothing more to load

						Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();

						((PullToRefreshListView) mListViews.get(mIndex)).onRefreshComplete();// first, finish refreshing

						if (type == PullToRefreshTypeInfo.PULL_UP && mIndex == 0) {
							mCollectPage--;
						}
						return;
					}

					if (!result.get(0).isStatus()) {// request failed
						try {
							String messageInJson = result.get(0).getError();

							// Without error text there is no message to show; the return still
							// passes through finally, which ends the refresh.
							if (messageInJson == null) {
								if (type == PullToRefreshTypeInfo.PULL_UP && mIndex == 0) {
									mCollectPage--;
								}
								return;
							}

							// The error text is parsed as JSON and its message field is shown; if
							// parsing fails the exception is printed and no toast appears.
							JSONObject jsonObject = new JSONObject(messageInJson);
							Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

							if (type == PullToRefreshTypeInfo.PULL_UP && mIndex == 0) {
								mCollectPage--;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {// finish refreshing
							((PullToRefreshListView) mListViews.get(mIndex)).onRefreshComplete();
						}
						return;
					}
				}

				// With no recommendations in front, a pull-down's page 0 replaces the old rows.
				if (type == PullToRefreshTypeInfo.PULL_DOWN && listRecCollectionId.isEmpty()) {
					mAdapterCollect.addItemFirst(result);
				} else {
					// All other results, including pull-ups and the page 0 that follows
					// recommendations, go after the current rows.
					mAdapterCollect.addItemLast(result);
				}
				mAdapterCollect.notifyDataSetChanged();

				((PullToRefreshListView) mListViews.get(mIndex)).onRefreshComplete();// stop refresh in the listView

			}
		}
	}

	/**
	 * Loads the featured banner on first display: index 0 uses the collection banner endpoint and
	 * reports to leftHandler, while any other index uses the column endpoint and only returns
	 * whether the status was true.
	 */
	public class GetCollectBannerTask extends AsyncTask<Void, Integer, Boolean> {
		private Context mContext;
		private int mIndex;
		private Message leftMsg;
		private Message rightMsg;
		private boolean hd_feature;

		/**
		 * Created in this class only by tryDataLoadedAndShown, with index 0.
		 */
		private GetCollectBannerTask(Context mContext, int index) {
			this.mContext = mContext;
			this.mIndex = index;
			leftMsg = new Message();
			rightMsg = new Message();

			hd_feature = Base.isHdScreen(mContext);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;

			HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

			JSONObject jsonHttpBody = new JSONObject();

			try {
				if (hd_feature) {
					jsonHttpBody.put("resolution", 2);
				} else {
					jsonHttpBody.put("resolution", 1);
				}

				String strResult = null;

				if (mIndex == 0) {
					strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_BANNER_COLLECTION_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
				} else {
					strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_BANNER_COLUMN_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
				}

				if (strResult == null) {// request failed
					leftMsg.what = GET_BANNER_INFO_FAILED;
					if (mIndex == 0) {
						leftHandler.sendMessage(leftMsg);
					}
					return false;
				}

				JSONObject jsonObject = new JSONObject(strResult);
				// Read before the status check: a reply without a result array throws, is caught
				// below, and the task returns false without sending any message.
				JSONArray jsonArray = jsonObject.getJSONArray("result");

				boolean reset = jsonObject.getBoolean("status");

				if (reset) {// if return true
					JSONObject myJsonObject;

					if (mIndex == 0) {
						// The shared banner list is refilled here in the background; the header is
						// built from it only when the message below reaches the main thread.
						collection_banner_datas.clear();

						for (int i = 0; i < jsonArray.length(); i++) {

							myJsonObject = jsonArray.getJSONObject(i);
							CollectionListInfo mCollectionListInfo = new CollectionListInfo();
							mCollectionListInfo.setId(myJsonObject.isNull("group_id") ? 0 : myJsonObject.getInt("group_id"));
							mCollectionListInfo.setLike_count(myJsonObject.isNull("like_count") ? 0 : myJsonObject.getInt("like_count"));
							mCollectionListInfo.setRead_count(myJsonObject.isNull("read_count") ? 0 : myJsonObject.getInt("read_count"));
							mCollectionListInfo.setTitle(myJsonObject.isNull("title") ? "" : myJsonObject.getString("title"));
							mCollectionListInfo.setExcerpt(myJsonObject.isNull("description") ? "" : myJsonObject.getString("description"));
							mCollectionListInfo.setLiked(myJsonObject.isNull("liked") ? false : myJsonObject.getBoolean("liked"));
							mCollectionListInfo.setBanner_image(myJsonObject.isNull("featured_image") ? "" : Base.getRootUrl() + "/app/" + myJsonObject.getString("featured_image"));
							mCollectionListInfo.setCover_image(myJsonObject.isNull("cover_image") ? "" : Base.getRootUrl() + "/app/" + myJsonObject.getString("cover_image"));

							collection_banner_datas.add(mCollectionListInfo);

						}

						// SUCC builds the header and, with more than one item, also starts the
						// auto move thread.
						leftMsg.what = GET_BANNER_INFO_SUCC;
						leftMsg.arg1 = jsonArray.length();
						leftHandler.sendMessage(leftMsg);

					}
					result = true;

				} else if (mIndex == 0) {
					leftMsg.what = GET_BANNER_INFO_FAILED;
					leftHandler.sendMessage(leftMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

	}

	/**
	 * Bound to the looper of the thread that creates the fragment; handleMessage updates views, so
	 * that thread must be the main one.
	 */
	private Handler leftHandler = new Handler() { // receives messages from other threads and updates the banner

		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {// from the automatic move thread
				if (leftBannerViewPager != null) {
					leftBannerViewPager.setCurrentItem(msg.what);// msg.what is the next page
				}

			} else {
				switch (msg.what) {
				case GET_BANNER_INFO_UPD:
					collection_banner_datas.clear();
					// Replaces the contents in place, so the banner adapter and click handler keep
					// reading the same list object.
					collection_banner_datas.addAll((List<CollectionListInfo>) msg.obj);
					initLeftBannerView(msg.arg1);
					break;
				case GET_BANNER_INFO_SUCC:
					initLeftBannerView(msg.arg1);

					// A single banner does not scroll on its own.
					if (msg.arg1 > 1) {
						leftBannerAutoMoveThread.start();

					}

					break;
				default:
					break;
				}
			}

		}

	};

	/**
	 * Presents the banner list as an endless run of pages, each position mapped to position modulo
	 * the list size.
	 */
	private class BannerViewPagerAdapter extends PagerAdapter {

		private ImageView imageView;
		private int realPosition;
		private int mIndex;


		private BannerViewPagerAdapter(int mIndex) {
			this.mIndex = mIndex;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);// the object is view
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// With 5 items, positions 1073741820 and 1073741825 both show item 0.
			realPosition = position % collection_banner_datas.size();

			// A new ImageView for every page; destroyItem removes it from the pager when it leaves
			// the kept range.
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			CollectionListInfo mBannerInfo = collection_banner_datas.get(realPosition);

			imageView.setTag(mBannerInfo.getBanner_image());

			ImageCacheManager.loadImage(mBannerInfo.getBanner_image(),
					ImageCacheManager.getImageListener(imageView, mDefaultDrawable, mDefaultDrawable, mBannerInfo.getBanner_image()));

			// put in viewpager
			container.addView(imageView);

			return imageView;
		}

		// get the number of pages
		@Override
		public int getCount() {
			// A huge count makes the pager act as endless; the actual item comes from the modulo
			// in instantiateItem.
			return Integer.MAX_VALUE;
		}

		// view and object is same, then object can be regards as view
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// always recreate the pages on notifyDataSetChanged
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * moves the banner to the next page every 4 seconds
	 */
	Thread leftBannerAutoMoveThread = new Thread(new Runnable() {

		@Override
		public void run() {

			// Each pass sleeps 4000 ms and then asks for the page after the current one; the move
			// itself happens in leftHandler on the main thread.
			while (!isStop) {// true : running
				SystemClock.sleep(4000);
				// The pager exists here because the thread is started only after
				// initLeftBannerView has run.
				int position = leftBannerViewPager.getCurrentItem() + 1;

				Message msg = new Message();
				msg.what = position;

				leftHandler.sendMessage(msg);

			}
		}
	});

	// 0: enable auto refresh and start refreshing, 1: disable auto refresh
	private Handler collectRefreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Both cases act on the single list at index 0 of mListViews, and returning true marks
			// every message as handled.
			switch (msg.what) {
			case 0:
				((PullToRefreshListView) mListViews.get(0)).setMode(PullToRefreshBase.Mode.BOTH);
				((PullToRefreshListView) mListViews.get(0)).enableAutoRefresh();
				((PullToRefreshListView) mListViews.get(0)).setRefreshing();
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

}
