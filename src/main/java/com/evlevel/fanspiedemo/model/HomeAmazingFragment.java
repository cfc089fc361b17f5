/*
 * Shows a pull-to-refresh list of recommended articles under an endlessly cycling banner header,
 * both fetched from the server in background tasks. A pull down resets the page to 0 and runs the
 * banner task. That task's completion stores the banners and posts a success message to the
 * handler, which builds the header and starts the auto-advance thread; the completion then always
 * starts the article task for page 0. A pull up asks for the next page, and the article task's
 * completion either replaces or appends adapter items and picks the list's pull modes. bannerList
 * is shared by the pager adapter, the page listener and the click handler, which each map a
 * virtual page to an entry by taking it modulo the list size.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.adapter.ListAmazingAdapter;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieWebViewActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.TTImageInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ShowExpressionsActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.BannerViewPager;
import com.evlevel.fanspiedemo.widget.ViewPagerScroller;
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

/**
 * Must be attached to a FansPieHomeActivity, since onAttach casts to it; its views and adapter
 * exist only after onActivityCreated has run init.
 */
public class HomeAmazingFragment extends HomeSuperFragment {
	public static final String ARG_CATEGORY_NUMBER = "category_number";
	
	private Context mContext;
    private PullToRefreshListView mListView;
	private ListAmazingAdapter mAdapter;
	private RelativeLayout loading_layout;
	private FansPieHomeActivity mActivity;
	private MyApplication myApplication;
	private TextView noNetworkLayout;
	private View rootView;
	private boolean byBtnRefresh = false;
	/**
	 * Page of the article list last requested. Pull-down and setListRefresh reset it to 0, each
	 * pull-up increments it before the request, and an empty pull-up result steps it back so the
	 * same page is asked for again.
	 */
	private int mTaskPage=0;
	/**
	 * Latest article task; addItemToContainer and setListRefresh check its status, so a new
	 * article request starts only when this one is not running.
	 */
	private ListAmazingTask amazingListTask;
	/**
	 * Created once and afterwards only cleared and refilled, so the pager adapter and listeners
	 * that hold on to this fragment read the current banners.
	 */
	private LinkedList<ArticleListInfo> bannerList;
	/**
	 * Mirrors the articles handed to the adapter: replaced on pull-down, extended on pull-up.
	 * Whether it is empty decides if pull-up stays enabled after an empty result.
	 */
	private LinkedList<ArticleListInfo> topDiyList;
	private Drawable mDefaultDrawable;
	
	/**
	 * Status codes are negative so they never clash with the positive page indices the
	 * auto-advance thread sends through msg.what.
	 */
	private static final int GET_BANNER_INFO_FAILED = -1;
	private static final int GET_BANNER_INFO_SUCC = -2;
	private static final int GET_BANNER_INFO_UPD = -3;

	/**
	 * Set in onDestroy and read by the auto-advance thread's loop, hence volatile so the other
	 * thread sees the change.
	 */
	private volatile boolean isStop = false;
	private int preEnablePosition; // index of the indicator point enabled last
	private BannerViewPagerAdapter bannerAdapter;

	/**
	 * Becomes true once the header is built and the auto-advance thread started. After that,
	 * success messages no longer rebuild the header, and the thread is not started a second time,
	 * which Thread.start would reject.
	 */
	private Boolean isBannerThreadRun = false;
	private BannerViewPager bannerViewPager;
	private LinearLayout banner_point_group;
	private TextView banner_title;
	private RelativeLayout banner_content;
	private ListAmazingBannerTask amazingBannerTask;
	/**
	 * Banner type codes, sent to the server as a filter and used to drop other types locally. The
	 * click handler picks the target screen by index into this list, so the order of the adds
	 * matters.
	 */
	private ArrayList<Integer> bannerType;

	private RefreshAmazingFragmentBroadcastReceiver amazingBR; 

    /**
     * Stores the category number in the fragment arguments, which Android keeps when it recreates
     * the fragment.
     */
    public static HomeAmazingFragment newInstance(int categoryNumber){
    	HomeAmazingFragment fragment  = new HomeAmazingFragment();
    	Bundle args = new Bundle();
    	args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
    	fragment.setArguments(args);
    	return fragment;
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FansPieHomeActivity)activity;
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and returned again on later calls, so inflation happens only
		// once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_home_amazing_fragment, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here rather than in onCreateView because it needs getActivity() and the host's
		// application object.
		init();
	}

	private void init(){
		myApplication = (MyApplication)getActivity().getApplication();
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		CheckApplication checkApplication = new CheckApplication(mContext);
		checkApplication.restartApp(myApplication.isNormal());
		
		// Only created when absent, so banners already loaded survive a repeated init.
		if (bannerList == null) {
			bannerList = new LinkedList<ArticleListInfo>();
		}
		topDiyList = new LinkedList<ArticleListInfo>();
        bannerType = new ArrayList<Integer>();
        bannerType.add(4); // banner_tt
        bannerType.add(5); // banner_topic
        bannerType.add(6); // banner_game_tt_ad
        bannerType.add(7); // banner_h5_ad
        bannerType.add(8); // banner_emotion
		
		loading_layout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_list);
		noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);
		
		// Registered on the activity context; onDestroy unregisters it through the same context.
		amazingBR = new RefreshAmazingFragmentBroadcastReceiver(); // INIT BROADCASET RECEIVER
		IntentFilter refreshIntentFilter = new IntentFilter();
		refreshIntentFilter.addAction("com.evlevel.fanspiedemo.app.AmazingRefresh");
		mContext.registerReceiver(amazingBR, refreshIntentFilter);
		
		mAdapter = new ListAmazingAdapter(mContext, 103);
		mListView.setAdapter(mAdapter);
		// Only pull-down is allowed until an article page arrives; the article task switches to
		// BOTH when there is something to extend.
		mListView.setMode(Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
	    
	    	@Override
	    	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
	    		// Articles are not requested here. The banner task's onPostExecute requests page
	    		// 0, so banners always load before articles.
	    		mTaskPage = 0;
	    		/**
	    		 * start get up banner info task
	    		 */
	    		amazingBannerTask = new ListAmazingBannerTask(mContext);
	    		amazingBannerTask.execute();
	    	}
	    	
	    	@Override
	    	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	    		// The page is incremented before the request; if the result comes back empty, the
	    		// article task decrements it again.
	    		addItemToContainer(mContext, ++mTaskPage, PullToRefreshTypeInfo.PULL_UP);
	    	}
        });
        showNetworkLayout();
	}

	private boolean isInit = false;
	/**
	 * Builds the header view on first use, then on every call rebuilds the dots, pager adapter,
	 * page listener and click listener. Does nothing when bannerLen is 0. bannerLen only gates the
	 * work; the dot count comes from bannerList.size().
	 */
	private void initBannerView(int bannerLen){

		if(bannerLen != 0){
			// isInit keeps the header from being added to the list more than once.
			if(!isInit){
				View bannerView = LayoutInflater.from(mContext).inflate(R.layout.banner_viewpager_layout, null);
				bannerViewPager = (BannerViewPager) bannerView.findViewById(R.id.banner_viewpager);
				banner_point_group = (LinearLayout)bannerView.findViewById(R.id.ll_point_group);
				banner_title = (TextView)bannerView.findViewById(R.id.tv_title_banner);
				banner_content = (RelativeLayout)bannerView.findViewById(R.id.banner_container);
				
				// Height follows a fixed width-to-height ratio of 2.57, e.g. a 1080 px wide screen
				// gives (int)(1080 / 2.57) = 420 px, truncated by the cast.
				int bannerHeight = (int) (Base.getScreenWidthPx(mContext) / 2.57f);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bannerHeight);
				banner_content.setLayoutParams(layoutParams);
				
				// change the banner switch duration
				ViewPagerScroller scroller = new ViewPagerScroller(mContext);
				// Slows each page switch, swiped or automatic, to 1000 ms.
				scroller.setScrollDuration(1000);
				scroller.initViewPagerScroll(bannerViewPager);
				
				mListView.getRefreshableView().addHeaderView(bannerView);
				isInit = true;
			}
			
			// Old dots are removed first so a rebuild doesn't append a second row. Each new 10 x
			// 10 px dot starts disabled; only the current page's dot is enabled.
			banner_point_group.removeAllViews();
			for (int i = 0; i < bannerList.size(); i++) {
				View circleIndicatorView = new View(mContext);
				circleIndicatorView.setBackgroundResource(R.drawable.point_background);
				LinearLayout.LayoutParams layoutParams_indicator = new LinearLayout.LayoutParams(10, 10);
				layoutParams_indicator.leftMargin = 15;
				layoutParams_indicator.topMargin = 15;
				circleIndicatorView.setEnabled(false);
				circleIndicatorView.setLayoutParams(layoutParams_indicator);
				banner_point_group.addView(circleIndicatorView);
			}
			
			// A new adapter is created per rebuild; the index argument is stored but not read.
			bannerAdapter = new BannerViewPagerAdapter(0);
			bannerViewPager.setAdapter(bannerAdapter);
			bannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Maps the virtual page back to a banner, e.g. with 3 banners page 1073741824
					// gives entry 1.
					int newPosition = position % bannerList.size();
					// preEnablePosition may point past the dots after they were rebuilt with fewer
					// entries, and newPosition past them when a later load brought more banners
					// than there are dots. In that case no dot is toggled, but the index is still
					// updated below.
					if (banner_point_group != null && banner_point_group.getChildAt(preEnablePosition) != null
							&& banner_point_group.getChildAt(newPosition) != null) {
						banner_point_group.getChildAt(preEnablePosition).setEnabled(false);
						banner_point_group.getChildAt(newPosition).setEnabled(true);
					}
					preEnablePosition = newPosition;
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
			
			// Enables the dot for entry 0, which the start page below maps to. Requires a
			// non-empty bannerList, otherwise getChildAt(0) returns null.
			banner_point_group.getChildAt(0).setEnabled(true);

			// Starts near the middle of the virtual range so the user can swipe both ways, rounded
			// down to a multiple of the list size so the first page shows entry 0. With 3 banners,
			// 1073741823 % 3 = 0 keeps 1073741823; with 4 banners, 1073741823 % 4 = 3 gives
			// 1073741820.
			int index = Integer.MAX_VALUE / 2;
			int newPosition = index % bannerList.size();
			newPosition = (Integer.MAX_VALUE / 2) - newPosition;
			bannerViewPager.setCurrentItem(newPosition);
			
			bannerViewPager.setOnSimpleClickListener(new BannerViewPager.onSimpleClickListener() {
				@Override
				public void setOnSimpleClickListener(int position) {
					final int pos = position % bannerList.size();
					ArticleListInfo info = bannerList.get(pos);

					// Types 4 and 6 open the article detail and 5 the topic screen, all keyed by
					// article_id. Type 7 counts the click and opens the web view with the banner's
					// share fields. Type 8 opens the expressions screen. Any other type does
					// nothing.
					if(info.getType() == bannerType.get(0) || info.getType() == bannerType.get(2)){ // tt banner
						Intent it = new Intent(mContext, FansPieTTDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("article_id", info.getArticle_id());
						it.putExtras(bundle);
						mContext.startActivity(it);
					}else if(info.getType() == bannerType.get(1)){ // topic banner
						Intent intent = new Intent(mContext, FansPieNewTopicActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("topic_id", info.getArticle_id());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}else if(info.getType() == bannerType.get(3)){ // h5 banner
						// The count request runs independently of the navigation that follows, and
						// its result doesn't affect it.
						new CountBannerClickTask(mContext, info.getId()).execute();
						Intent it = new Intent(mContext, FansPieWebViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("h5_title", info.getTitle());
						bundle.putString("h5_url", info.getGame_Url());
						bundle.putString("h5_desc", info.getShare_word());
						bundle.putString("h5_imgUrl", info.getThumb1());
						it.putExtras(bundle);
						mContext.startActivity(it);
					}else if(info.getType() == bannerType.get(4)){
						Intent it = new Intent(mContext, ShowExpressionsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", info.getArticle_id());
						bundle.putInt("category", CategoryInfo.CATEGORY_EM_MAIN);
						it.putExtras(bundle);
						mContext.startActivity(it);
					}
				}
			});
		}
	}
	
	/**
	 * 轮播条点击计数
	 */
	private class CountBannerClickTask extends AsyncTask<String, Integer, Boolean> {
		private Context mContext;
		private int banner_id;
		private String errorMsg;
		
		public CountBannerClickTask(Context context, int id) {
			mContext = context;
			this.banner_id = id;
		}
		@Override
		protected Boolean doInBackground(final String... params) {
			Boolean isSuccess = false;
			String strResult;
			
			// Without a connection no request is made and false is returned.
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("id", banner_id);
					
					// The cookie header is sent only when a login cookie has been saved.
					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// Posts the JSON as a URL-encoded form field, i.e. a body of value= followed
					// by the encoded form of {"id":<banner id>}.
					strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/tj_recommend_banner", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
					
					// A null response leaves the result false, and a JSONException is caught, so
					// the result also stays false then.
					if (strResult == null) {
						isSuccess = false;
					} else {
						JSONObject jsonObject = new JSONObject(strResult);
						isSuccess = jsonObject.getBoolean("status");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
	
	/**
	 * getCount reports Integer.MAX_VALUE and every position is reduced modulo bannerList.size(),
	 * so swiping in either direction cycles through the banners.
	 */
	private class BannerViewPagerAdapter extends PagerAdapter{
		private int mIndex;
		private int realPosition;
		private ImageView imageView;

		private BannerViewPagerAdapter(int index){
			this.mIndex = index;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		/**
		 * 返回 ViewPager 在该位置显示的控件，这里是 ImageView
		 * 
		 * position 表示 ViewPager 的位置信息
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Same modulo mapping as the page listener; this requires a non-empty bannerList or
			// the division fails.
			realPosition = position % bannerList.size();
			imageView = new ImageView(mContext);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			ArticleListInfo info = bannerList.get(realPosition);
			// The view is tagged with the same URL that is handed to the image listener.
			imageView.setTag(info.getThumb_path_big());
			ImageCacheManager.loadImage(info.getThumb_path_big(),
					ImageCacheManager.getImageListener(imageView, mDefaultDrawable, mDefaultDrawable, info.getThumb_path_big()));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 得到item的下标
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and recreate every page on a data-set change
			// instead of keeping existing views.
			return POSITION_NONE;
		}

	}

	/**
	 * Online: shows the list, hides the loading view and enters the refreshing state after a
	 * delay. Offline: hides the list, shows the no-network text and makes no request; the loading
	 * view is left as it is.
	 */
	public void showNetworkLayout() {
		if (Helper.checkConnection(mContext)) {
			noNetworkLayout.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
			loading_layout.setVisibility(View.GONE);
			// The Handler posts to the looper of the calling thread; the refresh starts 1000 ms
			// later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.setRefreshing();
				}
			}, 1000);
			
		} else {
			mListView.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * If an article task is still running, the call is dropped rather than queued.
     */
    public void addItemToContainer(Context context, int page, int type){   			
    	if(amazingListTask == null || amazingListTask.getStatus() != AsyncTask.Status.RUNNING){
    		amazingListTask = new ListAmazingTask(context, type, page);
    		amazingListTask.execute();
    	}
    }
    
	@Override
	public void scrollToTop() {
		mListView.getRefreshableView().setSelection(0);
	}
	
	@Override
	public void setListRefresh() {
		// Ignored while an article task runs. Otherwise it resets to page 0, closes any refresh in
		// progress and restarts the flow through showNetworkLayout.
		if(amazingListTask == null || amazingListTask.getStatus() != AsyncTask.Status.RUNNING){
			byBtnRefresh = true;//记录手动刷新标志
			mTaskPage = 0;
			if (mListView != null) {
				if (mListView.isRefreshing()) {
					// Completing the current refresh first lets the delayed setRefreshing in
					// showNetworkLayout start a fresh one.
					mListView.onRefreshComplete();
				}
				mListView.setMode(Mode.PULL_FROM_START);
				mListView.scrollTo(0, 0);
				showNetworkLayout();
			}
		}
	}
	
	@Override
	public void reloadData() {
		// Refreshes only when nothing is shown yet, so existing content is not reloaded.
		if(mAdapter == null || mAdapter.getCount() <= 0){
			setListRefresh();
		}
	}
	
	@Deprecated
	@Override
	public void updateAdapterForComment(int article_id, CommentsInfo commentsInfo) {
		return;
	}
	
	/**
	 * Update the friendship of an author's items in the adapter
	 * @param author_id the author id
	 * @param type the new friendship state
	 */
	public void updateTopicDetailData(int author_id, int type){
	    if (mAdapter != null) {
	        mAdapter.updateFriendShipItem(author_id, type);
	    }
	}
	
	/**
	 * Fetches one page of recommended articles and parses them into ArticleListInfo items;
	 * mPullType decides in onPostExecute whether the page replaces or extends the list.
	 */
	private class ListAmazingTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
		private Context mContext;
		private int mPage;
		private int mPullType;//1是下拉刷新最新,2是上拉刷新历史

		public ListAmazingTask(Context context, int type, int page) {
			mContext = context;
			mPage = page;
			mPullType = type;
		}

		@Override
		protected List<ArticleListInfo> doInBackground(final String... params) {
			String strResult;
			List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();

			// Offline, the empty list is returned and onPostExecute treats it as an empty page.
			if (Helper.checkConnection(mContext)) {
				
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("page", mPage);
					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// A GET with the page number as JSON in the value query parameter, e.g.
					// value=<encoded {"page":2}>.
					strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_recommend_article" + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						if (jsonObject.getBoolean("status")) {
							JSONArray jsonArrayList = jsonObject.getJSONArray("result");
							if(jsonArrayList != null && jsonArrayList.length() != 0){//塞入数据
								for (int i = 0; i < jsonArrayList.length(); i++) {//第一层
									ArticleListInfo articleListInfo = new ArticleListInfo();
									JSONObject jsonArticle = jsonArrayList.getJSONObject(i);
									
									articleListInfo.setArticleSourceShow(1);
									articleListInfo.setKind(0);
									articleListInfo.setId(jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id"));
									
                                    boolean isProsecute = false;
					                // Filtering by the application's prosecute id list applies
					                // only to users not logged in or visiting as guests; a
					                // matching article is skipped before the rest of its fields
					                // are parsed.
					                if (myApplication.getProsecuteListId() != null) {
									    if (!myApplication.isLogin() || myApplication.isVisitor()) {
									        for (int j = 0; j < myApplication.getProsecuteListId().size(); j++) {
								                if(myApplication.getProsecuteListId().get(j) == articleListInfo.getId()){
								                	isProsecute = true;
									                break;
								                }
								            }
									        if (isProsecute) continue;
									    }
					                }
					                
									articleListInfo.setTheme_id(jsonArticle.isNull("theme_id") ? 0 : jsonArticle.getInt("theme_id"));
									articleListInfo.setType(jsonArticle.isNull("type") ? 0 : jsonArticle.getInt("type"));
									articleListInfo.setTitle(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
									articleListInfo.setIs_liked(jsonArticle.isNull("is_liked") ? 0 : jsonArticle.getInt("is_liked"));
									articleListInfo.setLike_count(jsonArticle.isNull("like_count") ? 0 : jsonArticle.getInt("like_count"));
									articleListInfo.setDisLikeCount(jsonArticle.isNull("unlike_count") ? 0 : jsonArticle.getInt("unlike_count"));									
									articleListInfo.setComment_count(jsonArticle.isNull("comment_count") ? 0 : jsonArticle.getInt("comment_count"));
									articleListInfo.setShareCount(jsonArticle.isNull("share_count") ? 0 : jsonArticle.getInt("share_count"));
									
									articleListInfo.setAuthor_id(jsonArticle.isNull("user_id") ? 0 : jsonArticle.getInt("user_id"));
									articleListInfo.setAuthor(jsonArticle.isNull("nickname") ? "" : jsonArticle.getString("nickname"));
									articleListInfo.setAuthor_avatar(jsonArticle.isNull("path_square") ? "" : jsonArticle.getString("path_square"));
									articleListInfo.setFriendship(jsonArticle.isNull("is_friend") ? 0 : jsonArticle.getInt("is_friend"));
									articleListInfo.setManager(jsonArticle.isNull("user_privilege") ? 0 : jsonArticle.getInt("user_privilege"));
									
                                    // getJSONObject throws when comment or article is missing. The
                                    // catch below then ends the loop, and the articles parsed
                                    // before it are still returned.
                                    JSONObject jsonGodComment = jsonArticle.getJSONObject("comment");
                                    CommentsInfo godCommentsInfo = new CommentsInfo();
                                    godCommentsInfo.setComment_id(jsonGodComment.isNull("comment_id") ? "" : jsonGodComment.getString("comment_id"));
                                    godCommentsInfo.setComments_content(jsonGodComment.isNull("content") ? "" : jsonGodComment.getString("content"));
                                    godCommentsInfo.setAuthor_id(jsonGodComment.isNull("user_id") ? 0 : jsonGodComment.getInt("user_id"));
                                    godCommentsInfo.setComments_author(jsonGodComment.isNull("nickname") ? "" : jsonGodComment.getString("nickname"));
                                    godCommentsInfo.setIs_liked(jsonGodComment.isNull("is_liked") ? 0 : jsonGodComment.getInt("is_liked"));

                                    articleListInfo.setCommentsInfo(godCommentsInfo);
                                    
									JSONObject jsonUserInfo = jsonArticle.getJSONObject("article");
									articleListInfo.setDatetime(jsonUserInfo.isNull("createtime") ? "" : jsonUserInfo.getString("createtime"));
									articleListInfo.setDescription(jsonUserInfo.isNull("description") ? "" : jsonUserInfo.getString("description"));
									
									JSONArray jsonArrayPic = jsonUserInfo.getJSONArray("pic_list");
									List<TTImageInfo> ttImageInfoListT = new ArrayList<TTImageInfo>(); // TT瓶小图
									List<TTImageInfo> ttImageInfoListS = new ArrayList<TTImageInfo>(); // TT瓶大图
									
									for (int p = 0; p < jsonArrayPic.length(); p++) {//第三层
										JSONObject jsonPic = jsonArrayPic.getJSONObject(p);
										
										TTImageInfo ttImageInfoT = null;
										// Only type 6 carries the oversize value from the
										// response; other types pass 0.
										if(articleListInfo.getType()==6){
											ttImageInfoT = new TTImageInfo(jsonPic.getString("path_t"), jsonPic.getInt("width_t"), jsonPic.getInt("height_t"), jsonPic.getInt("oversize"), articleListInfo.getType());
										} else {
										    ttImageInfoT = new TTImageInfo(jsonPic.getString("path_t"), jsonPic.getInt("width_t"), jsonPic.getInt("height_t"), 0, articleListInfo.getType());
										}
										
										ttImageInfoT.setOrder(jsonPic.isNull("order") ? 0 : jsonPic.getInt("order"));
										ttImageInfoT.setExp_count(jsonPic.isNull("exp_count") ? 0 : jsonPic.getInt("exp_count"));
										ttImageInfoListT.add(ttImageInfoT);
										// Each picture's exp_count is added to the article's
										// running total, e.g. pictures with 2 and 3 add 5.
										articleListInfo.setUse_exp_count(articleListInfo.getUse_exp_count() + ttImageInfoT.getExp_count());
										
										// Large-image entries are built in step with the small
										// ones, so the two lists share indices, and each copies
										// the image type of its small counterpart.
										TTImageInfo ttImageInfoS = new TTImageInfo(articleListInfo.getId(), jsonPic.getString("path"),articleListInfo.getTitle());
										ttImageInfoS.setImageType(ttImageInfoT.getImageType());
										ttImageInfoListS.add(ttImageInfoS);
									}
									articleListInfo.setTtImgUrlListT(ttImageInfoListT);
									articleListInfo.setTtImgInfoListS(ttImageInfoListS);
									listArticleInfo.add(articleListInfo);
								}
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return listArticleInfo;
		}

		@Override
		protected void onPostExecute(final List<ArticleListInfo> result) {
			// The refresh indicator is closed whatever the result.
			mListView.onRefreshComplete();
			
			if (result.size() == 0) {
                // An empty pull-up undoes the page increment, e.g. page 2 → pull up asks for 3 →
                // nothing → back to 2, so the next pull up asks for 3 again.
                if (mPullType == PullToRefreshTypeInfo.PULL_UP) {// 上拉的情况下 没有得到数据 要给出提示...
                    Toast.makeText(mContext, R.string.cannot_get_more, Toast.LENGTH_SHORT).show();
                    mTaskPage--;
                }
                
                // After an empty result, pull-up stays available only if some articles are already
                // loaded.
                if (topDiyList.size() > 0) {
                    mListView.setMode(Mode.BOTH);
                } else {
                    mListView.setMode(Mode.PULL_FROM_START);
                }
                
			} else {// 得到数据...
                mListView.setMode(Mode.BOTH);
				// Pull-down replaces the mirror and passes the page to addItemFirst; pull-up
				// appends it through addItemLast.
				if (mPullType == PullToRefreshTypeInfo.PULL_DOWN) {
					topDiyList.clear();
					topDiyList.addAll(result);
					
					mAdapter.addItemFirst(result);
					mAdapter.notifyDataSetChanged();
					
				} else if (mPullType == PullToRefreshTypeInfo.PULL_UP) {
					topDiyList.addAll(result);
					
					mAdapter.addItemLast(result);
					mAdapter.notifyDataSetChanged();
				}
				noNetworkLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the auto-advance loop, which notices after its current 5-second sleep.
		isStop = true;
		if(amazingBR != null){
			mContext.unregisterReceiver(amazingBR);
		}
	}
	
    /**
     * Listens for the refresh action registered in init and forwards a friendship change for one
     * author to the adapter.
     */
    public class RefreshAmazingFragmentBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				String action = intent.getAction();
				if("com.evlevel.fanspiedemo.app.AmazingRefresh".equals(action)){
					// Missing keys read as 0 from the Bundle.
					int author_id = bundle.getInt("author_id");
					int friendship = bundle.getInt("friendship");
					// Updates are skipped while the adapter has no items.
					if(null != mAdapter && mAdapter.getCount() > 0){
						updateTopicDetailData(author_id, friendship);
					}
				}
			}
		}
	}
	
	/**
	 * Each of these update methods forwards to the matching adapter method and does nothing until
	 * init has created the adapter.
	 */
	public void refreshShareCount(int article_id){
		if(mAdapter != null){
			mAdapter.updateShareItem(article_id);
		}
	}
	
	public void refreshLikeOrDisLike(int article_id, int like){
		if(mAdapter != null){
			mAdapter.updateLikeItem(article_id, like);
		}
	}
	
	public void delArticleItem(int article_id){
	    if (mAdapter != null) {
            mAdapter.removeSpecialData(article_id);
        }
	}
	
	
    public void refreshFriendShip(int author_id, int friendShip){
        if (mAdapter != null) {
            mAdapter.updateFriendShipItem(author_id, friendShip);
        }
    }
    
    public void refreshCommentCount(int article_id, int commentCount){
    	if (mAdapter != null) {
    		mAdapter.updateCommentItem(article_id, commentCount);
    	}
    }
    
    public void delBlackUserAllTT(int author_id){
        if (mAdapter != null) {
            mAdapter.removeUserArticle(author_id);
        }
    }
    
    public void removeAllGodComment(int author_id){
        if (mAdapter != null) {
            mAdapter.removeGodComment(author_id);
        }
    }
    
    public void refreshGodCommentLike(int article_id, int like){
        if (mAdapter != null) {
        	mAdapter.updateGodCommentItem(article_id, like);
        }
    }
    
    /**
     * Advances the carousel one page every 5 seconds until isStop is set, by sending the next
     * index to bannerHandler rather than touching the pager itself.
     */
    Thread bannerAutoMoveThread = new Thread(new Runnable() {
	
		@Override
		public void run() {
			while(!isStop)
			{
				SystemClock.sleep(5000);
				// Virtual indices start near Integer.MAX_VALUE / 2, so current + 1 stays positive
				// and the handler reads it as a page index.
				int nextIndex = bannerViewPager.getCurrentItem()+1;
				Message msg = new Message();
				msg.what = nextIndex;
				bannerHandler.sendMessage(msg);
				isBannerThreadRun = true;
			}
		}
	});
    
	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructs it;
	 * page moves and banner results are applied there.
	 */
	private Handler bannerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Positive values are page indices from the auto-advance thread; zero and negative
			// values are status codes.
			if(msg.what > 0)
			{
				if(bannerViewPager != null)
				bannerViewPager.setCurrentItem(msg.what);
			}
			else
			{
				switch(msg.what)
				{
				case GET_BANNER_INFO_FAILED:
					break;
				case GET_BANNER_INFO_SUCC:
                    // Only the first success builds the header; later successes still refill
                    // bannerList but leave the dots as first built.
                    if (msg.arg1 >= 1 && !isBannerThreadRun) {
                        initBannerView(msg.arg1);
                        
                        // With a single banner the carousel is built but never auto-advances.
                        if(msg.arg1 > 1){
                        	bannerAutoMoveThread.start();
                        }
                        
                        isBannerThreadRun = true;
					}
					break;
				case GET_BANNER_INFO_UPD:
                    initBannerView(msg.arg1);
                    
                    break;
				}
			}
		}
	};
	
	/**
	 * Loads the banner list, filtered to bannerType, and in onPostExecute hands it to the handler
	 * and then starts the first article page.
	 */
	private class ListAmazingBannerTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
		private Context mContext;
		private Message message;

		public ListAmazingBannerTask(Context context) {
			mContext = context;
			message = new Message();
		}
		@Override
		protected List<ArticleListInfo> doInBackground(final String... strings) {
			String strResult;
			List<ArticleListInfo> articleList = new LinkedList<ArticleListInfo>();
			boolean checkConnection = Helper.checkConnection(mContext);

			try {
				if (checkConnection) {
					
					JSONObject jsonHttpBody = new JSONObject();
					// Turns the list's text form into a parenthesised one, e.g. "[4, 5, 6, 7, 8]"
					// becomes "(4, 5, 6, 7, 8)".
					String typeArray=bannerType.toString().replace('[', '(').replace(']', ')');
					jsonHttpBody.put("type_list", typeArray);
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_recommend_banner" + "?value=" + Uri.encode(jsonHttpBody.toString()), 
							                              null, "GET");
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						if (jsonObject.getBoolean("status")) {
							
							JSONArray jsonArray = jsonObject.getJSONArray("result");
						    // An empty result sends the failed code, which the handler ignores;
						    // the returned list stays empty.
						    if (jsonArray.length() == 0) {
                                message.what = GET_BANNER_INFO_FAILED;
                                bannerHandler.sendMessage(message);
                                
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArticleListInfo bannerInfo = new ArticleListInfo();
                                    JSONObject jsonBanner = jsonArray.getJSONObject(i);
                                    bannerInfo.setStatus(jsonBanner.isNull("status") ? false : jsonBanner.getBoolean("status"));
                                    bannerInfo.setError(jsonBanner.isNull("error") ? "" : jsonBanner.getString("error"));
                                    bannerInfo.setResult(jsonBanner.isNull("result") ? "" : jsonBanner.getString("result"));
                                    
                                    bannerInfo.setKind(1);
                                    bannerInfo.setArticle_id(jsonBanner.isNull("article_id") ? 0 : jsonBanner.getInt("article_id"));
                                    bannerInfo.setType(jsonBanner.isNull("type") ? 0 : jsonBanner.getInt("type"));
                                    bannerInfo.setThumb_path_big(jsonBanner.isNull("path") ? "" : jsonBanner.getString("path"));
                                    bannerInfo.setGame_Url(jsonBanner.isNull("url") ? "" : jsonBanner.getString("url"));
                                    bannerInfo.setId(jsonBanner.isNull("id") ? 0 : jsonBanner.getInt("id"));
                                    bannerInfo.setTitle(jsonBanner.isNull("share_title") ? "" : jsonBanner.getString("share_title"));
                                    bannerInfo.setShare_word(jsonBanner.isNull("share_word") ? "" : jsonBanner.getString("share_word"));
                                    bannerInfo.setThumb1(jsonBanner.isNull("share_path") ? "" : jsonBanner.getString("share_path"));
									// Banners whose type is not in bannerType are dropped, so
									// every banner the click handler sees has a known type.
									if(bannerType.contains(bannerInfo.getType()))
                                    articleList.add(bannerInfo);
                                }
                            }
						} else {
							// The failure paths always leave the returned list empty, so the
							// constructor's Message is sent at most once in total.
							message.what = GET_BANNER_INFO_FAILED;
                            bannerHandler.sendMessage(message);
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
            if (loading_layout != null && loading_layout.getVisibility() == View.VISIBLE) {
                loading_layout.setVisibility(View.GONE);
            }
			
            // Both branches request article page 0, so a banner failure doesn't block the article
            // list.
            if (result.size() == 0) {
            	addItemToContainer(mContext, 0, PullToRefreshTypeInfo.PULL_DOWN);
			} else {
				bannerList.clear();
				bannerList.addAll(result);
                // The count in arg1 gates initBannerView and decides whether the auto-advance
                // thread starts.
                message.what = GET_BANNER_INFO_SUCC;
                message.arg1 = result.size();
                bannerHandler.sendMessage(message);
                
                addItemToContainer(mContext, 0, PullToRefreshTypeInfo.PULL_DOWN);
			}
		}
	}

}
