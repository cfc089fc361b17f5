/*
 * Shows a pull-to-refresh article list for one category, topped by an endlessly scrolling banner
 * of featured collections. init builds the list, the SQLite article cache and the refresh
 * listeners, and tryAddingBannerView starts GetBannerInfoTask. That task's result reaches the
 * main-thread handler, which inserts the banner header and starts the auto-advance thread.
 * Pull-down and pull-up gestures run ListArticleTask for page 0 or the next page; its
 * onPostExecute caches a fresh pull-down page and feeds the adapter. chooseTopTag shows cached
 * rows for a category before falling back to the network. mPage, category and listArticleTask are
 * shared by these paths, and mPage is decremented on each pull-up result that carries no articles.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.adapter.ListNcTalkAdapter;
import com.evlevel.fanspiedemo.app.FansPieCollectionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CollectionListInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.BannerViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class HomeNcFragment extends Fragment implements BannerViewPager.onSimpleClickListener {

    private PullToRefreshListView mListView;
    /**
     * Zero-based page of the last request. Pull-down resets it to 0 and pull-up increments it
     * before the request. onPostExecute decrements it when a pull-up brings nothing, so the next
     * pull-up asks for the same page again.
     */
    private int mPage = 0;
    public ListNcTalkAdapter mAdapter;
    /**
     * Set in onCreate to the most recently created fragment, giving other classes a static handle
     * to it; nothing in this class clears it.
     */
    public static HomeNcFragment instance = null;

    /**
     * Prefix for the cache's category column. Category 5 is stored and looked up as "nc_5", so the
     * writes in onPostExecute and the reads in chooseTopTag must build the key the same way.
     */
    private static final String NC_FLAG = "nc_";
    private static final String LIST_ARTICLE_URL = "/app/list_article";
    private static final String LIST_MY_ARTICLE_URL = "/app/list_my_article";
    private static final String LIST_REC_ARTICLE_URL = "/app/list_rec_article";
    private static final String LIST_BANNER_COLLECTION_URL = "/app/list_featured_group2";
    private static final String LIST_MY_FAV_URL = "/app/list_my_fav_article";

    private static final String ARG_CATEGORY_NUMBER = "category_number";

    private Context mContext;
    private ListArticleTask listArticleTask;
    private RelativeLayout banner_content;
    private BannerViewPager bannerViewPager;
    private TextView tv_title_banner, noNetworkLayout;
    private LinearLayout ll_point_group;
    private BannerViewPagerAdapter bannerViewPagerAdapter;
    private DBHelper dbHelper;
    private PullToRefreshTypeInfo mType;
    private Drawable mDefaultDrawable;
    private MyApplication myApplication;
    private ImageView loading_img;

    /**
     * Lets ListArticleTask change list state from doInBackground. What 0, sent when a load starts,
     * sets both pull directions, enables auto refresh and shows the refreshing state; what 1, sent
     * from onPostExecute, disables auto refresh. Created without a Looper argument, it runs on the
     * looper of the thread that constructs the fragment.
     */
    private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    mListView.enableAutoRefresh();
                    mListView.setRefreshing();
                    break;
                case 1:
                    mListView.disableAutoRefresh();
                    break;
            }
            return true;
        }
    });

    /**
     * Index of the indicator dot that is currently enabled, so onPageSelected can disable it
     * before enabling the new one.
     */
    private int preEnablePosition = 0;
    /**
     * Set in onDestroy; the auto-advance loop checks it once per 4-second cycle.
     */
    private boolean isStop = false;
    /**
     * Set once the banner header is inserted, so tryAddingBannerView does not fetch banner data
     * again.
     */
    private boolean isBannerViewAdded = false;
    /**
     * Negative codes keep status messages apart from page indexes, which the auto-advance thread
     * sends as positive what values.
     */
    private static final int GET_BANNER_INFO_FAILED = -1;
    private static final int GET_BANNER_INFO_SUCC = -2;
    private ViewPager mViewPager;
    /**
     * Main-thread side of the banner. A positive what is a page index to show.
     * GET_BANNER_INFO_SUCC builds the banner with arg1 entries and starts auto-advance when there
     * is at least one. GET_BANNER_INFO_FAILED needs no action.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                bannerViewPager.setCurrentItem(msg.what);
            } else {
                switch (msg.what) {
                    case GET_BANNER_INFO_FAILED:
                        break;
                    case GET_BANNER_INFO_SUCC:
                        addBannerView(msg.arg1, inflater);
                        if (msg.arg1 > 0) {
                            bannerAutoMoveThread.start();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private int category;
    private String pageName;

    /**
     * Every 4000 ms asks handler to move to the next page. The pager count is Integer.MAX_VALUE
     * and the pager starts near the middle, so the index keeps growing and stays positive, and
     * handler reads it as a page rather than a status code.
     */
    Thread bannerAutoMoveThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!isStop) {
                SystemClock.sleep(4000);
                int nextIndex = bannerViewPager.getCurrentItem() + 1;
                Message msg = new Message();
                msg.what = nextIndex;
                handler.sendMessage(msg);
            }
        }
    });
    /**
     * Connection state seen by the last tryAddingBannerView call; the banner fetch runs only when
     * this changes from false to true.
     */
    private boolean isNetWorkOK = false;
    private ArrayList<CollectionListInfo> collection_banner_datas;
    /**
     * Set by setListRefresh and consumed by the next ListArticleTask constructor, which starts the
     * home activity's refresh-button animation and clears the flag.
     */
    private boolean byBtnRefresh = false;
    private View rootView;
    /**
     * Saved in onCreateView because the banner header is built later, when handler receives
     * GET_BANNER_INFO_SUCC.
     */
    private LayoutInflater inflater;

    /**
     * Stores the category in the arguments Bundle and also reads it back at once, so category and
     * pageName are set before onCreate runs.
     */
    public static HomeNcFragment newInstance(int categoryNumber) {
        HomeNcFragment fragment = new HomeNcFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
        fragment.setArguments(args);
        fragment.initPageName(args);
        return fragment;
    }

    /**
     * pageName is the category number as text, so 12 becomes "12". It is the page name reported to
     * MobclickAgent in onResume and onPause.
     */
    private void initPageName(Bundle args) {
        category = args.getInt(ARG_CATEGORY_NUMBER);
        pageName = String.valueOf(category);
    }

    /**
     * Fragments recreated by the framework come through this constructor, which is why onCreate
     * reads the category again from getArguments.
     */
    public HomeNcFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the first inflated root, so a returning fragment reuses its existing list and
        // banner views instead of inflating new ones. Inflating with a null parent leaves
        // attachment to the caller.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_nc_fragment, null);
        }
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs getActivity() and rootView, and both are available by this callback.
        init();
    }

    @SuppressWarnings("deprecation")
    private void addBannerView(int bannerLen, LayoutInflater inflater) {
        if (bannerLen != 0) {
            View bannerView = inflater.inflate(R.layout.banner_viewpager_layout, null);
            bannerViewPager = (BannerViewPager) bannerView.findViewById(R.id.banner_viewpager);
            ll_point_group = (LinearLayout) bannerView.findViewById(R.id.ll_point_group);
            tv_title_banner = (TextView) bannerView.findViewById(R.id.tv_title_banner);
            banner_content = (RelativeLayout) bannerView.findViewById(R.id.banner_container);
            // Height is screen width divided by 2.57, so a 1080 px wide screen gives 420 px. The
            // frame below uses the same ratio, so header and banner match.
            PLA_AbsListView.LayoutParams layoutParams = new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (Base.getScreenWidthPx(mContext) / 2.57f));
            banner_content.setLayoutParams(layoutParams);
            for (int i = 0; i < collection_banner_datas.size(); i++) {
                View circleIndicatorView = new View(mContext);
                circleIndicatorView.setBackgroundResource(R.drawable.point_background);
                // Dots are 10 by 10 px with a 15 px left margin. All start disabled, and the
                // enabled one marks the current banner.
                LinearLayout.LayoutParams layoutParams_indicator = new LinearLayout.LayoutParams(10, 10);
                layoutParams_indicator.leftMargin = 15;
                circleIndicatorView.setEnabled(false);
                circleIndicatorView.setLayoutParams(layoutParams_indicator);
                ll_point_group.addView(circleIndicatorView);
            }
            bannerViewPagerAdapter = new BannerViewPagerAdapter();
            bannerViewPager.setAdapter(bannerViewPagerAdapter);
            bannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Maps the endless pager index to a banner: with 3 banners, page 1073741824
                    // becomes 1.
                    i = i % collection_banner_datas.size();
                    tv_title_banner.setText(collection_banner_datas.get(i).getTitle());
                    // preEnablePosition starts at 0, matching the dot enabled below, so only the
                    // current dot stays enabled.
                    ll_point_group.getChildAt(preEnablePosition).setEnabled(false);
                    ll_point_group.getChildAt(i).setEnabled(true);
                    preEnablePosition = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            tv_title_banner.setText(collection_banner_datas.get(0).getTitle());
            ll_point_group.getChildAt(0).setEnabled(true);
            // start in the middle of the endless pager so it can be swiped both ways
            int index = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % collection_banner_datas.size();
            // Subtracting the remainder aligns the start with banner 0. With 5 banners, 1073741823
            // % 5 is 3, so the pager starts at 1073741820. That maps back to index 0 and matches
            // the title and dot set above.
            bannerViewPager.setCurrentItem(index);
            bannerViewPager.setOnSimpleClickListener(this);
            FrameLayout frame = new FrameLayout(mContext);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (Base.getScreenWidthPx(mContext) / 2.57), Gravity.CENTER_HORIZONTAL);
            bannerView.setVisibility(View.VISIBLE);
            frame.addView(bannerView, lp);
            // The header is added with isSelectable false; taps reach setOnSimpleClickListener
            // through the pager instead.
            mListView.getRefreshableView().addHeaderView(frame, null, false);
            isBannerViewAdded = true;
        }
    }

    @Override
    public void setOnSimpleClickListener(int position) {
        position = position % collection_banner_datas.size();
        CollectionListInfo info = collection_banner_datas.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("data_from", 2);
        bundle.putInt("collection_id", info.getId());
        Intent intent = new Intent(mContext, FansPieCollectionShowActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Runs the full setup only when there is no adapter or either adapter is empty, so recreating
     * the view after data is loaded does not rebuild the list. Order matters: dbHelper and mType
     * exist before any load, and listArticleTask is assigned before the refresh listener can call
     * AddItemToContainer. The delayed refresh starts only after the adapter is set.
     */
    public void init() {
        // bannerViewPagerAdapter stays null until a banner arrives, so the setup also runs again
        // while no banner has been built.
        if (mAdapter == null || bannerViewPagerAdapter == null || mAdapter.getCount() <= 0 || bannerViewPagerAdapter.getCount() <= 0) {
            mContext = getActivity();
            myApplication = ((MyApplication) getActivity().getApplication());
            Context context = mContext;
            CheckApplication checkApp = new CheckApplication(context);
            checkApp.restartApp(myApplication.isNormal());
            mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
            mType = new PullToRefreshTypeInfo();
            // The cache table has one row per article. Its category column holds the prefixed key
            // such as "nc_5", and SQLite accepts that text in a column declared integer. The
            // schema version comes from DataBaseInfo.
            dbHelper = new DBHelper(context
                    , "DB_ArticleCache.db"
                    , " create table TBL_ArticleCache(" +
                    "_id integer primary key AUTOINCREMENT" +
                    ", category integer" +
                    ", id integer" +
                    ", title text" +
                    ", excerpt text" +
                    ", featured_image text" +
                    ", author text" +
                    ", author_avatar text" +
                    ", comment_count integer" +
                    ", like_count integer" +
                    ", read_count integer" +
                    ", datetime text" +
                    ", type integer" +
                    ", hot text" +
                    ", author_gender integer" +
                    ", author_rank integer" +
                    ", latest_date text" +
                    ", latest_sub integer)"
                    , "TBL_ArticleCache", DataBaseInfo.DB_ArticleCache_Ver);
            data_deal(myApplication.getListCategoryData(), 1);
            mListView = (PullToRefreshListView) rootView.findViewById(R.id.nc_pull_to_refresh_list);
            mListView.getRefreshableView().setDividerHeight(0);
            mAdapter = new ListNcTalkAdapter(context);
            mListView.setAdapter(mAdapter);
            // Created but not executed, so AddItemToContainer finds a task whose status is PENDING
            // rather than RUNNING and starts the first real load.
            listArticleTask = new ListArticleTask(context, PullToRefreshTypeInfo.PULL_UP, mPage, category);
            // start the first refresh shortly after the list is set up
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // setRefreshing triggers the refresh listener below, which starts the first
                    // ListArticleTask through AddItemToContainer.
                    mListView.setRefreshing();
                }
            }, 300);
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-down always reloads from page 0.
                    mPage = 0;
                    AddItemToContainer(mContext, mPage, PullToRefreshTypeInfo.PULL_DOWN, category);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The pre-increment asks for the next page; onPostExecute undoes it if that
                    // page comes back empty or with an error.
                    AddItemToContainer(mContext, ++mPage, PullToRefreshTypeInfo.PULL_UP, category);
                }
            });
            noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);
            loading_img = (ImageView) rootView.findViewById(R.id.loading_img);
            tryAddingBannerView();
        }
    }

    /**
     * Makes a shallow copy of listData and removes every entry whose ui differs from the argument.
     * Stepping i back after each removal keeps the element that slid into slot i from being
     * skipped. The filtered copy stays local.
     */
    public void data_deal(ArrayList<CategoryDataInfo> listData, int ui) {
        ArrayList<CategoryDataInfo> data = (ArrayList<CategoryDataInfo>) listData.clone();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getUi() != ui) {
                data.remove(i);
                i--;
            }
        }
    }

    /**
     * Switches the list to categoryId. It first lets the banner be fetched if the network has come
     * back, then stops a running load so its result cannot land in the new category. Finally it
     * shows cached rows at once or, when none are cached, loads page 0 from the server.
     */
    public void chooseTopTag(int categoryId) {
        tryAddingBannerView();
        category = categoryId;
        if (mListView != null && mListView.isRefreshing()) {
            mListView.onRefreshComplete();
            if (listArticleTask != null && listArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
                // cancel(true) also interrupts the background thread, and a cancelled AsyncTask
                // does not reach onPostExecute.
                listArticleTask.cancel(true);
            }
        }
        // Selects by the same "nc_" key that the pull-down cache writes use.
        Cursor cursor = dbHelper.query("TBL_ArticleCache", null, "category = ?", new String[]{NC_FLAG + String.valueOf(category)}, null, null, null);
        if (!cursor.moveToFirst()) {
            mAdapter.addItemFirst(new ArrayList<ArticleListInfo>());
            mAdapter.notifyDataSetChanged();
            if (Helper.checkConnection(mContext)) {
                mPage = 0;
                // Uses PULL_DOWN so the result refills this category's cache and goes to
                // addItemFirst.
                listArticleTask = new ListArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, mPage, category);
                listArticleTask.execute();
                noNetworkLayout.setVisibility(View.GONE);
            } else {
                noNetworkLayout.setVisibility(View.VISIBLE);
            }

        } else {
            List<ArticleListInfo> savedListData = new ArrayList<ArticleListInfo>();
            do {
                ArticleListInfo info = new ArticleListInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex("id")));
                info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                info.setExcerpt(cursor.getString(cursor.getColumnIndex("excerpt")));
                info.setFeatured_image(cursor.getString(cursor.getColumnIndex("featured_image")));
                info.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                info.setAuthor_avatar(cursor.getString(cursor.getColumnIndex("author_avatar")));
                info.setComment_count(cursor.getInt(cursor.getColumnIndex("comment_count")));
                info.setLike_count(cursor.getInt(cursor.getColumnIndex("like_count")));
                info.setRead_count(cursor.getInt(cursor.getColumnIndex("read_count")));
                info.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setAuthor_gender(cursor.getInt(cursor.getColumnIndex("author_gender")));
                info.setAuthor_rank(cursor.getInt(cursor.getColumnIndex("author_rank")));
                // hot is stored as the text "true" or "false", so Boolean.parseBoolean restores
                // it. Liker data is not cached, so it is absent on these items.
                info.setHot_topic(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("hot"))));
                savedListData.add(info);
            } while (cursor.moveToNext());
            mAdapter.addItemFirst(savedListData);
            mAdapter.notifyDataSetChanged();
            ListView listView = mListView.getRefreshableView();
            listView.setSelection(0);
        }
        cursor.close();
    }

    /**
     * Fetches banner data only on the transition from offline to online, and only while no banner
     * header exists. Going offline resets isNetWorkOK, so a later call with a connection tries
     * again.
     */
    public void tryAddingBannerView() {
        if (Helper.checkConnection(mContext)) {
            if (!isNetWorkOK) {
                isNetWorkOK = true;
                if (!isBannerViewAdded) {
                    // A fresh list is created before the task starts; GetBannerInfoTask fills this
                    // list and the banner reads from it.
                    collection_banner_datas = new ArrayList<CollectionListInfo>();
                    new GetBannerInfoTask(mContext).execute();
                }
            }
        } else {
            isNetWorkOK = false;
            // Handler takes no action for this code.
            Message msg = new Message();
            msg.what = GET_BANNER_INFO_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * Starts a new load only when no ListArticleTask is running, so a pull during a load does not
     * start a second request. listArticleTask must already be non-null, which init ensures.
     */
    public void AddItemToContainer(Context context, int pageIndex, int type, int category) {
        if (listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            listArticleTask = new ListArticleTask(context, type, pageIndex, category);
            listArticleTask.execute();
        }
    }

    /**
     * Loads only when the adapter exists and is empty, so calling it after data is shown does
     * nothing; loadSpecialData below performs the same check and call.
     */
    public void loadData() {
        if (mAdapter != null && mAdapter.getCount() == 0) {
            chooseTopTag(category);
        }
    }

    public void loadSpecialData() {
        if (mAdapter != null && mAdapter.getCount() == 0) {
            chooseTopTag(category);
        }
    }

    /**
     * Returns 0 before init has created the adapter.
     */
    public int getAdapterCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public void scrollToTop() {
        mListView.getRefreshableView().smoothScrollToPosition(0);
    }

    /**
     * Manual refresh: only when a task exists and is not running, it limits the mode to
     * PULL_FROM_START, scrolls back and shows the refreshing header. onPostExecute restores
     * Mode.BOTH.
     */
    public void setListRefresh() {
        if (listArticleTask != null && listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            byBtnRefresh = true;
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mListView.scrollTo(0,0);
            mListView.setRefreshing();
        }
    }

    /**
     * Fetches one page of articles off the main thread and returns a list that also encodes the
     * outcome. Empty means no connection, no response or a parse failure before any article. A
     * single item with status false carries the server error. A single item with status true and
     * id 0 means the page had no articles.
     */
    private class ListArticleTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {

        private Context mContext;
        private int mTaskPage;
        // 1: pull down (reload the first page), 2: pull up (append the next page)
        private int type;
        private int category;

        /**
         * Runs on the thread that creates the task, so byBtnRefresh is consumed here and the
         * refresh-button animation starts together with the load.
         */
        public ListArticleTask(Context context, int type, int page, int category) {
            mContext = context;
            mTaskPage = page;
            this.type = type;
            this.category = category;
            if (byBtnRefresh && FansPieHomeActivity.instance != null) {
                FansPieHomeActivity.instance.setRefreshBtnAnim(true);
                byBtnRefresh = false;
            }
        }

        @Override
        protected List<ArticleListInfo> doInBackground(String... strings) {
            // Message 0 makes autoRefreshHandler show the refreshing state for every load,
            // including ones started without a gesture, such as from chooseTopTag.
            Message message = new Message();
            message.what = 0;
            autoRefreshHandler.sendMessage(message);
            List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();
            if (Helper.checkConnection(mContext)) {
                try {
                    // The body is sent as the URL-encoded value query parameter of a GET. For page
                    // 0 and category 7 it holds page 0, category [7] and type [2,1].
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("page", mTaskPage);
                    // CATEGORY_ALL sends the ids of every category with ui 1, and another positive
                    // category sends just itself. Any other value sends no category key.
                    if (category == CategoryInfo.CATEGORY_ALL) {
                        JSONArray jsonCategoryArray = new JSONArray();
                        ArrayList<CategoryDataInfo> listCategory = (ArrayList<CategoryDataInfo>) myApplication.getListCategoryData().clone();
                        for (CategoryDataInfo categoryDataInfo : listCategory) {
                            if (categoryDataInfo.getUi() == 1) {
                                jsonCategoryArray.put(categoryDataInfo.getId());
                            }
                        }
                        jsonHttpBody.put("category", jsonCategoryArray);
                    } else if (category > 0) {
                        JSONArray jsonCategoryArray = new JSONArray();
                        jsonCategoryArray.put(category);
                        jsonHttpBody.put("category", jsonCategoryArray);
                    }
                    // The cookie saved under login_info, when present, is set as the Cookie header
                    // before the request.
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    JSONArray jsonTypeArray = new JSONArray();
                    jsonTypeArray.put(2);
                    jsonTypeArray.put(1);
                    jsonHttpBody.put("type", jsonTypeArray);
                    String strResult;

                    // CATEGORY_MINE and CATEGORY_MY_FAV use their own endpoints with the same
                    // body, and CATEGORY_79 replaces the body with only page and type [1].
                    // CATEGORY_84 sends no parameters, and every other category uses the general
                    // list endpoint.
                    if (category == CategoryInfo.CATEGORY_MINE) {
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_MY_ARTICLE_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    } else if (category == CategoryInfo.CATEGORY_MY_FAV) {
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_MY_FAV_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    } else if (category == CategoryInfo.CATEGORY_79) {
                        jsonHttpBody = new JSONObject();
                        jsonHttpBody.put("page", mTaskPage);

                        JSONArray jsonTypeArray1 = new JSONArray();
                        jsonTypeArray1.put(1);
                        jsonHttpBody.put("type", jsonTypeArray1);

                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_ARTICLE_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    } else if (category == CategoryInfo.CATEGORY_84) {
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_REC_ARTICLE_URL, null, "GET");
                    } else {
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_ARTICLE_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    }

                    // A null response leaves the list empty, which onPostExecute reports as a
                    // failed load.
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // Status false yields one item holding the error text, or an empty string
                        // when error is null.
                        if (!jsonObject.getBoolean("status")) {
                            ArticleListInfo articleListInfo = new ArticleListInfo();
                            articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                            articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                            listArticleInfo.add(articleListInfo);
                        } else {
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                            // An empty result array yields one placeholder item with status true
                            // and id 0, the no-more-articles marker tested in onPostExecute.
                            if (jsonArray.length() == 0) {
                                ArticleListInfo articleListInfo = new ArticleListInfo();
                                articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                listArticleInfo.add(articleListInfo);
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArticleListInfo articleListInfo = new ArticleListInfo();
                                    JSONObject jsonArticle = jsonArray.getJSONObject(i);
                                    articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                    articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                                    articleListInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));
                                    articleListInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
                                    articleListInfo.setComment_count(jsonArticle.isNull("comment_count") ? 0 : jsonArticle.getInt("comment_count"));
                                    articleListInfo.setDatetime(jsonArticle.isNull("datetime") ? "" : jsonArticle.getString("datetime"));
                                    articleListInfo.setLike_count(jsonArticle.isNull("like_count") ? 0 : jsonArticle.getInt("like_count"));
                                    articleListInfo.setRead_count(jsonArticle.isNull("read_count") ? 0 : jsonArticle.getInt("read_count"));
                                    articleListInfo.setAuthor(jsonArticle.isNull("author") ? "" : jsonArticle.getString("author"));
                                    // An avatar id of at most AvatarInfo.avatar_list.length is
                                    // stored as its number in text. A missing id becomes -1 and,
                                    // like larger ids, falls back to author_avatar_path.
                                    int avatarId = Integer.parseInt(jsonArticle.isNull("author_avatar_id") ? "-1" : jsonArticle.getString("author_avatar_id"));
                                    if (avatarId != -1 && avatarId <= AvatarInfo.avatar_list.length) {
                                        articleListInfo.setAuthor_avatar(String.valueOf(avatarId));
                                    } else
                                        articleListInfo.setAuthor_avatar(jsonArticle.isNull("author_avatar_path") ? "" : jsonArticle.getString("author_avatar_path"));
                                    JSONObject jsonLiker;
                                    String liker_path;
                                    int liker_id;
                                    JSONArray arrLiker = new JSONArray();
                                    // getJSONArray throws when liked_user is missing. The
                                    // JSONException ends parsing of the whole page, but articles
                                    // already added are still returned because the list lives
                                    // outside the try.
                                    arrLiker = jsonArticle.getJSONArray("liked_user");
                                    if (arrLiker.length() > 0) {
                                        HashMap<Integer, String> liker = new HashMap<Integer, String>();
                                        ArrayList<Integer> liker_ids = new ArrayList<Integer>();
                                        // liker_ids keeps the server order, and liker maps each id
                                        // to its avatar URL, prefixed with the root URL and /app/
                                        // when a path is given. A repeated id keeps the later
                                        // path.
                                        for (int j = 0; j < arrLiker.length(); j++) {
                                            jsonLiker = arrLiker.getJSONObject(j);
                                            liker_id = jsonLiker.isNull("user_id") ? 0 : jsonLiker.getInt("user_id");
                                            liker_path = jsonLiker.isNull("avatar_path") ? "" : jsonLiker.getString("avatar_path");
                                            liker_ids.add(j, liker_id);
                                            if (liker_path.length() > 0) {
                                                liker.put(liker_id, Base.getRootUrl() + "/app/" + liker_path);
                                            } else
                                                liker.put(liker_id, liker_path);
                                            articleListInfo.setLiker_ids(liker_ids);
                                            articleListInfo.setLiker(liker);
                                        }
                                    } else {
                                        articleListInfo.setLiker_ids(new ArrayList<Integer>());
                                        articleListInfo.setLiker(new HashMap<Integer, String>());
                                    }

                                    articleListInfo.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
                                    articleListInfo.setFeatured_image(jsonArticle.isNull("featured_image") ? "" : jsonArticle.getString("featured_image"));
                                    articleListInfo.setExcerpt(jsonArticle.isNull("excerpt") ? "" : jsonArticle.getString("excerpt"));
                                    articleListInfo.setType(jsonArticle.isNull("type") ? 0 : jsonArticle.getInt("type"));
                                    articleListInfo.setAuthor_gender(jsonArticle.isNull("author_gender") ? 0 : jsonArticle.getInt("author_gender"));
                                    articleListInfo.setAuthor_rank(jsonArticle.isNull("author_rank") ? 0 : jsonArticle.getInt("author_rank"));
                                    articleListInfo.setHot_topic(jsonArticle.isNull("hot") ? false : jsonArticle.getBoolean("hot"));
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
        protected void onPostExecute(List<ArticleListInfo> result) {
            if (FansPieHomeActivity.instance != null) {
                FansPieHomeActivity.instance.setRefreshBtnAnim(false);
            }
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            Message message = new Message();
            message.what = 1;
            autoRefreshHandler.sendMessage(message);
            // Empty means no connection, no response or an early parse failure.
            if (result.size() == 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT).show();
                mListView.onRefreshComplete();
                if (type == PullToRefreshTypeInfo.PULL_UP) {
                    mPage--;
                }
            } else {
                if (result.size() == 1) {
                    // This is the marker for an empty result array. A pull-down also lands here
                    // and leaves both the list and the cache unchanged.
                    if (result.get(0).getStatus() && result.get(0).getId() == 0) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
                        mListView.onRefreshComplete();
                        if (type == PullToRefreshTypeInfo.PULL_UP) {
                            mPage--;
                        }
                        return;
                    } else if (!result.get(0).getStatus()) {
                        try {
                            String errorMsg = result.get(0).getError();
                            if (errorMsg == null) {
                                if (type == PullToRefreshTypeInfo.PULL_UP) {
                                    mPage--;
                                }
                            } else {
                                JSONObject jsonError = new JSONObject(errorMsg);
                                Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT).show();
                                if (type == PullToRefreshTypeInfo.PULL_UP) {
                                    mPage--;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (type == PullToRefreshTypeInfo.PULL_UP) {
                                mPage--;
                            }
                        } finally {
                            mListView.onRefreshComplete();
                            return;
                        }
                    }
                }
                // Only a pull-down refreshes the cache: the category's old rows are deleted and
                // the page just loaded is inserted.
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    dbHelper.delete("TBL_ArticleCache", "category = ?", new String[]{NC_FLAG + String.valueOf(category)});
                    for (ArticleListInfo articleListInfo : result) {
                        ContentValues cv = new ContentValues();
                        cv.put("category", NC_FLAG + String.valueOf(category));
                        cv.put("id", articleListInfo.getId());
                        cv.put("title", articleListInfo.getTitle());
                        cv.put("excerpt", articleListInfo.getExcerpt());
                        cv.put("featured_image", articleListInfo.getFeatured_image());
                        cv.put("author", articleListInfo.getAuthor());
                        cv.put("author_avatar", articleListInfo.getAuthor_avatar());
                        cv.put("comment_count", articleListInfo.getComment_count());
                        cv.put("like_count", articleListInfo.getLike_count());
                        cv.put("read_count", articleListInfo.getRead_count());
                        cv.put("datetime", articleListInfo.getDatetime());
                        cv.put("type", articleListInfo.getType());
                        cv.put("author_gender", articleListInfo.getAuthor_gender());
                        cv.put("author_rank", articleListInfo.getAuthor_rank());
                        cv.put("hot", String.valueOf(articleListInfo.isHot_topic()));
                        dbHelper.insert("TBL_ArticleCache", cv);
                    }
                }
                // Pull-down results go to the adapter's addItemFirst and pull-up results to
                // addItemLast.
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    mAdapter.addItemFirst(result);
                } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                    mAdapter.addItemLast(result);
                }
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                // A successful load hides the no-network text and the loading image.
                noNetworkLayout.setVisibility(View.GONE);
                loading_img.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the featured collections for the banner and reports through handler. The single
     * Message field is sent at most once per run, because each path that sends it then returns or
     * ends the method.
     */
    private class GetBannerInfoTask extends AsyncTask<Void, Integer, Boolean> {
        private Message msg = new Message();
        private Context mContext;
        private boolean hd_feature;

        private GetBannerInfoTask(Context context) {
            mContext = context;
            hd_feature = Base.isHdScreen(mContext);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            JSONObject jsonHttpBody;
            boolean result = false;
            try {
                jsonHttpBody = new JSONObject();
                // Resolution 2 is requested on HD screens and 1 otherwise.
                jsonHttpBody.put("resolution", hd_feature ? 2 : 1);
                HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                String json = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_BANNER_COLLECTION_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                if (json == null) {
                    msg.what = GET_BANNER_INFO_FAILED;
                    handler.sendMessage(msg);
                    return result;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // result is read before status is checked, so a response without a result
                    // array throws and nothing is sent to handler.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    if (jsonObject.getBoolean("status")) {
                        // This list is the one tryAddingBannerView created; addBannerView and the
                        // pager adapter read it later on the main thread.
                        collection_banner_datas.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject resultJson = jsonArray.getJSONObject(i);
                            CollectionListInfo info = new CollectionListInfo();
                            info.setId(resultJson.isNull("group_id") ? 0 : resultJson.getInt("group_id"));
                            info.setLike_count(resultJson.isNull("like_count") ? 0 : resultJson.getInt("like_count"));
                            info.setRead_count(resultJson.isNull("read_count") ? 0 : resultJson.getInt("read_count"));
                            info.setTitle(resultJson.isNull("title") ? "" : resultJson.getString("title"));
                            info.setExcerpt(resultJson.isNull("description") ? "" : resultJson.getString("description"));
                            info.setLiked(resultJson.isNull("liked") ? false : resultJson.getBoolean("liked"));
                            // Relative image paths become full URLs under the root URL and /app/,
                            // and a null image becomes an empty string.
                            info.setBanner_image(resultJson.isNull("featured_image") ? "" : Base.getRootUrl() + "/app/" + resultJson.getString("featured_image"));
                            info.setCover_image(resultJson.isNull("cover_image") ? "" : Base.getRootUrl() + "/app/" + resultJson.getString("cover_image"));
                            collection_banner_datas.add(info);
                        }
                        msg.what = GET_BANNER_INFO_SUCC;
                        // arg1 carries the banner count. With 0 banners addBannerView builds
                        // nothing and auto-advance is not started.
                        msg.arg1 = jsonArray.length();
                        handler.sendMessage(msg);
                        result = true;
                    } else {
                        msg.what = GET_BANNER_INFO_FAILED;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Reports Integer.MAX_VALUE pages so the banner can be swiped without end. Each page position
     * is reduced modulo the banner count to pick its collection. A new ImageView is created for
     * every instantiated page and removed again in destroyItem.
     */
    private class BannerViewPagerAdapter extends PagerAdapter {
        ImageView imageView;
        int realPosition;

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            realPosition = i % collection_banner_datas.size();
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            CollectionListInfo info = collection_banner_datas.get(realPosition);
            // The view is tagged with the banner URL, which is also passed to the image listener;
            // mDefaultDrawable fills both drawable slots.
            imageView.setTag(info.getBanner_image());
            ImageCacheManager.loadImage(info.getBanner_image(), ImageCacheManager.getImageListener(imageView, mDefaultDrawable, mDefaultDrawable, info.getBanner_image()));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, both under the category number as the
        // page name.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the auto-advance thread leave its loop; it may still send one more message after
        // its current sleep before the loop check stops it.
        isStop = true;
    }


}
