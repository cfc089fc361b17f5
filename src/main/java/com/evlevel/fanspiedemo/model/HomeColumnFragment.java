/*
 * Shows one category's articles in a pull-to-refresh staggered list, with an auto-advancing banner
 * carousel as the list header when isShowBanner is set. On startup tryDataLoadedAndShown checks
 * connectivity and starts GetBannerInfoTask, which fills the parallel banner lists on a background
 * thread and reports success or failure through the handler on the handler's thread. The handler
 * then adds the carousel header, sets up the list through init_waterfall, and may start the
 * auto-advance thread. Pages of articles come from ListArticleTask, which builds a per-category
 * query, parses the reply into ArticleListInfo items and, in onPostExecute, either replaces or
 * appends them depending on pull direction. currentPage, listArticleTask and the banner lists are
 * shared between these paths, and listArticleTask is only replaced when it is not running.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Dialog;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.adapter.StaggeredAdapter;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.FeaturedImageWInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.SerialArticleList;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.BannerViewPager;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.me.maxwin.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeColumnFragment extends Fragment implements  BannerViewPager.onSimpleClickListener{

    /**
     * Both codes are negative so the handler can tell them apart from the positive carousel page
     * indexes posted by bannerAutoMoveThread.
     */
    private static final int GET_BANNER_INFO_FAILED = -1;
    private static final int GET_BANNER_INFO_SUCC   = -2;

    /**
     * Bundle key used to carry the category through setArguments, so the value is still there when
     * the framework recreates the fragment.
     */
    private static final String ARG_CATEGORY_NUMBER = "category_number";

    /**
     * Relative endpoint paths; every request prefixes them with Base.getRootUrl().
     */
    private static final String LIST_ARTICLE_URL                = "/app/list_article";
    private static final String LIST_REC_ARTICLE_URL            = "/app/list_rec_article";
    private static final String List_MY_FAV_ARTICLE_URL         = "/app/list_my_fav_article";
    private static final String LIST_BANNER_ARTICLE_URL         = "/app/list_featured_article";  //轮播图

    /**
     * Assigned in onCreate, so it refers to the most recently created instance of this fragment.
     */
    public  static HomeColumnFragment  instance = null;

    private   View              rootView;
    private   int               category;
    /**
     * Set by setListRefresh just before it builds a task; the ListArticleTask constructor reads it
     * to start the home activity's refresh-button animation. It is cleared there only when that
     * activity instance is non-null.
     */
    private   boolean           byBtnRefresh                    = false;
    /**
     * Never reassigned in this class, so the placeholder task built in init_waterfall always
     * carries page 0.
     */
    private   int               mPage                           = 0;
    private   XListView         mAdapterView                    = null;
    private   StaggeredAdapter  mAdapter                        = null;
    /**
     * At most one list request runs at a time: AddItemToContainer and setListRefresh start a new
     * task only when this one is not RUNNING.
     */
    private   ListArticleTask   listArticleTask;

    /**
     * Page index of the last list request. Refresh sets it to 0 and load-more pre-increments it,
     * so the first load-more after a refresh asks for page 1. onPostExecute decrements it again
     * when a pull-up brings no items, ends the data or fails, so the next load-more retries the
     * same page.
     */
    private   int               currentPage                     = -1;
    /**
     * Marks that a banner fetch was already started for the current online period. It is reset
     * when the device is found offline, so the next online check may fetch again.
     */
    private   boolean           isNetworkOK                     = false;
    private   Context           mContext;
    private   MyApplication     myApplication;
    private   Drawable          mDefaultDrawable;
    private   TextView          noNetworkLayout;
    private   ImageView         loading_img;
    private   SharedPreferences localUserSharedPreference;
    private   SharedPreferences.Editor     editor;

    //banner
    private   List<Integer>            article_type;
    /**
     * These lists and article_type are parallel: index i in each describes the same banner item.
     * GetBannerInfoTask fills them off the UI thread, and the carousel adapter, page listener and
     * click handler read them by the same index.
     */
    private   List<String>             feature_imageUrls;
    private   List<String>             article_titles;
    private   List<Integer>            article_ids;
    private   List<Integer>            article_order;
    private   BannerViewPager          bannerViewPager;
    private   LinearLayout             ll_point_group;
    /**
     * Index of the indicator dot currently enabled. It starts at 0, matching the dot enabled when
     * the header is built.
     */
    private   int                      preEnablePosition = 0;
    private   TextView                 tv_title_banner;
    private   RelativeLayout           banner_content;
    private   LayoutInflater           inflater;
    /**
     * Set in onDestroy; the auto-advance loop checks it only before each 4-second sleep, so one
     * more move may still be posted after it is set.
     */
    private   boolean                  isStop            = false;

    /**
     * True only when the category equals CategoryInfo.CATEGORY_76, as decided in setCategory; only
     * then is a carousel header built.
     */
    private   boolean                  isShowBanner;

    /**
     * Loaded from preferences in onActivityCreated; the overlay tips dialog is shown only while
     * this is false.
     */
    private   boolean                  isHomeTipsRead    = false;


    /**
     * Handles two kinds of messages: positive what values are carousel page indexes posted by
     * bannerAutoMoveThread, and the two negative codes report the banner fetch outcome. A Handler
     * built with no looper argument binds to the looper of the thread that constructs the
     * fragment.
     */
    private     Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The carousel pages start near Integer.MAX_VALUE / 2 and only grow, so an
            // auto-advance target is always positive and lands here.
            if ( msg.what > 0 ){

                if ( bannerViewPager != null ) {
                    bannerViewPager.setCurrentItem(msg.what);
                }
            }else {
                switch (msg.what){
                    case GET_BANNER_INFO_FAILED:
                        // On failure the list is still set up, but with networkOK false no adapter
                        // is created and isAllDataLoaded stays false, so a later call to
                        // tryDataLoadedAndShown while online can fetch the banner again.
                        // onPostExecute creates the adapter lazily if a list request later
                        // succeeds.
                        init_waterfall(false);
                        break;
                    case GET_BANNER_INFO_SUCC:
                        // Categories without a carousel still count a successful fetch as a
                        // working network and get the adapter.
                        if ( !isShowBanner ) {
                            init_waterfall(true);
                        }else {
                            // arg1 holds the number of banner items. The header is added here
                            // before init_waterfall creates and sets the adapter.
                            addBannerView(msg.arg1,inflater);
                            init_waterfall(true);

                            if ( !isHomeTipsRead ){
                                show_mask_operation_tips();
                            }

                            // With a single item there is nothing to rotate to, so the thread is
                            // only started for two or more items.
                            if ( msg.arg1 > 1 ) {
                                bannerAutoMoveThread.start();
                            }
                        }
                        break;
                }
            }
        }
    };


    /**
     * Loops on its own thread: every 4000 ms it reads the carousel's current item and posts
     * current+1 to the handler, which moves the pager on the handler's thread. It is started only
     * from the success branch above, after addBannerView has assigned bannerViewPager.
     */
    Thread bannerAutoMoveThread = new Thread(new Runnable() {

        @Override
        public void run() {
            while (true && (!isStop) ){

                SystemClock.sleep(4000);
                // bannerViewPager is non-null here because the thread is started only after
                // addBannerView has set it.
                int currentItem = bannerViewPager.getCurrentItem();
                currentItem++;

                Message msg = new Message();
                msg.what = currentItem;
                handler.sendMessage(msg);
            }
        }
    });

    /**
     * Set once init_waterfall has run with a working network. After that, tryDataLoadedAndShown no
     * longer resets the banner lists or starts another banner fetch.
     */
    private boolean isAllDataLoaded = false;


    /**
     * Stores the category both in the arguments bundle, which survives recreation, and directly
     * through setCategory, so isShowBanner is already correct before onActivityCreated reads the
     * arguments again.
     */
    public static HomeColumnFragment newInstance (int  category_number){
        HomeColumnFragment fragment = new HomeColumnFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, category_number);
        fragment.setArguments(args);

        fragment.setCategory(category_number);

        return  fragment;
    }

    /**
     * Derives isShowBanner from the category; callers must go through here rather than assigning
     * category alone, or the carousel flag goes stale.
     */
    private void setCategory ( int category ){
        this.category = category;

        if ( this.category == CategoryInfo.CATEGORY_76 ){
            isShowBanner = true;
        }else {
            isShowBanner = false;
        }
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so the category must
     * come from the arguments, not from here.
     */
    public HomeColumnFragment (){

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the hosting activity; the tasks, dialogs and intents below all use it.
        instance = this;

        mContext       = getActivity();
    }

    /**
     * Inflates the layout only once and returns the same rootView on later calls, so the list, its
     * header and adapter persist across view recreation. The inflater is also kept for
     * addBannerView, which runs later from the handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        if ( rootView == null ) {
            rootView = inflater.inflate(R.layout.home_column_fragment, null);
        }

        this.inflater = inflater;

        return rootView;
    }


    /**
     * Runs after the activity exists, in this order: application check, view lookups, preferences
     * and the category from the arguments. tryDataLoadedAndShown comes last because it needs the
     * views and the final category value.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        myApplication = (MyApplication) getActivity().getApplication();
        CheckApplication checkApplication = new CheckApplication(mContext);
        checkApplication.restartApp(myApplication.isNormal());
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);


        mAdapterView    = (XListView) rootView.findViewById(R.id.list);
        noNetworkLayout = (TextView)  rootView.findViewById(R.id.no_net_work_layout);
        loading_img     = (ImageView) rootView.findViewById(R.id.loading_img);

        // The editor is kept in a field because the tips dialog's click listener writes the read
        // flag through it long after this method returns.
        localUserSharedPreference = mContext.getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
        editor = localUserSharedPreference.edit();
        isHomeTipsRead = localUserSharedPreference.getBoolean("isHomeTipsRead", false);


        Bundle args    = getArguments();
        if (args != null) {
            // The arguments win over the field set by newInstance, and setCategory recomputes
            // isShowBanner from them.
            category = args.getInt(ARG_CATEGORY_NUMBER);
            setCategory(category);
        }

        tryDataLoadedAndShown();

    }

    /**
     * When online and not yet marked online, it starts the banner fetch unless the first full
     * setup already happened; the list itself is set up only once the handler receives the fetch
     * result. When offline it shows the no-network text and posts a failure, so
     * init_waterfall(false) still installs the refresh listener. Repeated calls while online do
     * nothing beyond adjusting visibility.
     */
    public void tryDataLoadedAndShown() {
        if (Helper.checkConnection(mContext)) {
            //加载banner数据并显示
            if (!isNetworkOK) {
                isNetworkOK = true;
                if (!isAllDataLoaded) {

                    // Fresh lists for every fetch, so items from an earlier attempt that failed
                    // partway through parsing are not counted twice.
                    article_type       = new ArrayList<>();
                    feature_imageUrls  = new ArrayList<>();
                    article_titles     = new ArrayList<>();
                    article_ids        = new ArrayList<>();
                    article_order      = new ArrayList<>();

                    // This task reports only through the handler; its Boolean result has no
                    // onPostExecute consumer.
                    GetBannerInfoTask  getBannerInfoTask = new GetBannerInfoTask(mContext);
                    getBannerInfoTask.execute();
                }
            }
            noNetworkLayout.setVisibility(View.INVISIBLE);
            mAdapterView.setVisibility(View.VISIBLE);

        } else {
            // Clearing the flag lets the next call made while online start a banner fetch again.
            isNetworkOK = false;
            noNetworkLayout.setVisibility(View.VISIBLE);
            mAdapterView.setVisibility(View.INVISIBLE);

            Message msg = new Message();
            msg.what = GET_BANNER_INFO_FAILED;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {

        isStop = true;
        super.onDestroy();
    }


    /**
     * Enables both pull gestures, installs the refresh and load-more listener, and creates the
     * adapter only when networkOK is true. It also makes a placeholder task that is never
     * executed, so AddItemToContainer can check its status right away. The first page is then
     * requested by triggering the list footer when the adapter is empty.
     */
    private void init_waterfall(boolean networkOK) {
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setPullRefreshEnable(true);

        mAdapterView.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                // A refresh always restarts from page 0 and re-enables load-more, which an
                // end-of-data result turns off.
                currentPage = 0;
                AddItemToContainer(mContext, currentPage, PullToRefreshTypeInfo.PULL_DOWN, category);
                mAdapterView.setPullLoadEnable(true);
            }

            public void onLoadMore() {
                // The page is advanced before the request, and onPostExecute undoes the step when
                // a pull-up brings no items, ends the data or fails.
                AddItemToContainer(mContext, ++currentPage, PullToRefreshTypeInfo.PULL_UP, category);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAdapterView.setLayoutParams(params);


        if ( networkOK ){
            mAdapter = new StaggeredAdapter(mContext);
            mAdapterView.setAdapter(mAdapter);
        }

        // This task stays PENDING, so it never counts as RUNNING. The first AddItemToContainer or
        // setListRefresh call replaces it with a real request.
        listArticleTask = new ListArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, mPage, category);

        SharedPreferences setting = mContext.getSharedPreferences("waterfall", Context.MODE_PRIVATE);
        // Refresh times are stored per category, under keys like last_refresh_time_ followed by
        // the category number. The given placeholder string is shown until the first successful
        // pull-down.
        String lastRefreshTime = setting.getString("last_refresh_time_" + category, "  无");
        mAdapterView.setRefreshTime(lastRefreshTime);

        // After a failed banner fetch mAdapter is usually still null, so this first load only
        // fires on a successful setup or when an adapter already exists from an earlier list
        // response.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            mAdapterView.performClickOnFooter();
        }

        if ( networkOK ){
            // Only a setup with a working network counts as complete; see tryDataLoadedAndShown.
            isAllDataLoaded = true;
        }
    }

    /**
     * Requests are dropped, not queued, while another list task is running. The caller has already
     * changed currentPage by then.
     */
    private void AddItemToContainer(Context context, int pageindex, int type, int category) {
        if (listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            listArticleTask = new ListArticleTask(context, type, pageindex, category);
            listArticleTask.execute();
        }
    }

    /**
     * Public entry point that triggers the first page through the footer only if an adapter exists
     * and holds no rows yet.
     */
    public void loadData() {
        if (mAdapter != null) {
            if (mAdapter.getCount() == 0) {
                mAdapterView.performClickOnFooter();
            }
        }
    }

    public void scrollToTop() {
        mAdapterView.smoothScrollToPosition(0);
    }

    /**
     * Reloads page 0 as a pull-down, for example from a refresh button. It returns early before
     * init_waterfall has created the first task, and does nothing while a request is running.
     */
    public void setListRefresh(){

        if ( listArticleTask == null ){
            return;
        }

        if (listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Must be set before the constructor on the next line, which reads it to start the
            // refresh-button animation.
            byBtnRefresh  = true;

            listArticleTask = new ListArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0, category);
            listArticleTask.execute();
        }

    }

    /**
     * Fetches one page in the background and encodes the outcome in the returned list. An empty
     * list means no connection, no reply, an unmatched category or a parse error before any item
     * was added. A single item with status true and id 0 marks the end of data, and a single item
     * with status false carries the server error. Anything else is real articles. A parse error
     * partway through the loop returns the items added before it.
     */
    private class ListArticleTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
        private Context mContext;
        private int     type;
        private int     mTaskPage;
        private int     category;

        /**
         * Runs on the thread that creates the task, which here is the UI thread, so touching the
         * home activity's animation is allowed at this point.
         */
        public ListArticleTask(Context context, int type, int pageindex, int category) {
            this.mContext   = context;
            this.mTaskPage  = pageindex;
            this.type       = type;
            this.category   = category;

            //判断是否由按钮刷新
            if ( byBtnRefresh ){
                if (FansPieHomeActivity.instance != null) {
                    FansPieHomeActivity.instance.setRefreshBtnAnim(true);

                    byBtnRefresh = false;
                }
            }


        }

        /**
         * Every request is a GET. Most categories send a JSON object, URL-encoded into the value
         * query parameter, holding the page, a category array and sometimes a type array. Which
         * endpoint and which fields are sent depends on the category branch below. If the category
         * matches no branch, strResult stays null and the method returns an empty list.
         */
        @Override
        protected List<ArticleListInfo> doInBackground(String... params) {

            String strResult = null;
            List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();

            if (Helper.checkConnection(mContext)) {
                JSONObject jsonHttpBody;
                try {
                    jsonHttpBody = new JSONObject();

                    jsonHttpBody.put("page", mTaskPage);

                    // For CATEGORY_ALL the query lists every category id whose getUi() is 0. Any
                    // other category sends a one-element array with its own id.
                    if (category == CategoryInfo.CATEGORY_ALL) {
                        JSONArray jsonCategoryArray = new JSONArray();
                        // Iterates over a clone of the application's category list rather than the
                        // list itself.
                        ArrayList<CategoryDataInfo> listCategory = (ArrayList<CategoryDataInfo>) myApplication.getListCategoryData().clone();
                        for (CategoryDataInfo categoryDataInfo : listCategory) {
                            if (categoryDataInfo.getUi() == 0) {
                                jsonCategoryArray.put(categoryDataInfo.getId());
                            }
                        }
                        jsonHttpBody.put("category", jsonCategoryArray);
                    } else {
                        JSONArray jsonCategoryArray = new JSONArray();
                        jsonCategoryArray.put(category);
                        jsonHttpBody.put("category", jsonCategoryArray);
                    }

                    // A cookie saved under login_info is sent as a header on this request, when
                    // one exists.
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }

                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

                    // This branch and the CATEGORY_79 branch send the same body with different
                    // type arrays. The body is encoded with Uri.encode so the JSON survives as a
                    // single query value.
                    if (category == CategoryInfo.CATEGORY_76) {
                        JSONArray typeArray = new JSONArray();
                        typeArray.put(2);
                        typeArray.put(0);
                        jsonHttpBody.put("type", typeArray);

                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_ARTICLE_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    } else if (category == CategoryInfo.CATEGORY_84) {
                        // This endpoint gets no body, so the page number is not sent.
                        // onPostExecute turns off load-more for this category after page 0.
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_REC_ARTICLE_URL, null, "GET");
                    } else if (category == CategoryInfo.CATEGORY_SERIAL) {
                        // A new body replaces the one built above, so the category array is
                        // dropped and only page and type are sent.
                        jsonHttpBody = new JSONObject();
                        JSONArray typeArray = new JSONArray();
                        typeArray.put(3);
                        jsonHttpBody.put("page", mTaskPage);
                        jsonHttpBody.put("type", typeArray);
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_ARTICLE_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    } else if (category == CategoryInfo.CATEGORY_MY_FAV) {
                        // Again a new body, this time with only the page.
                        jsonHttpBody = new JSONObject();
                        jsonHttpBody.put("page", mTaskPage);
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + List_MY_FAV_ARTICLE_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    } else if (category == CategoryInfo.CATEGORY_79) {
                        JSONArray typeArray = new JSONArray();
                        typeArray.put(2);
                        typeArray.put(1);
                        jsonHttpBody.put("type", typeArray);
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_ARTICLE_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    }

                    if (strResult != null) {

                        ArticleListInfo articleListInfo;
                        JSONObject jsonObject = new JSONObject(strResult);

                        // getBoolean throws when status is missing or not a boolean. The catch
                        // below then returns whatever the list already holds, which here is
                        // nothing.
                        if (jsonObject.getBoolean("status") == false) {
                            articleListInfo = new ArticleListInfo();
                            articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                            articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                            listArticleInfo.add(articleListInfo);

                        } else {
                            // The result array is read back as text and parsed again. getString on
                            // an array value returns its JSON text, so the parse succeeds.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                            // An empty page becomes the single sentinel item with status set and
                            // no id assigned. onPostExecute treats it as the end of data when its
                            // id reads 0.
                            if (jsonArray.length() == 0) {
                                articleListInfo = new ArticleListInfo();
                                articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                listArticleInfo.add(articleListInfo);
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    articleListInfo = new ArticleListInfo();
                                    JSONObject jsonObjectTask = jsonArray.getJSONObject(i);

                                    // Every item repeats the top-level status, error and raw
                                    // result string next to its own fields.
                                    articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                    articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                                    articleListInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));
                                    articleListInfo.setId(jsonObjectTask.isNull("id") ? 0 : jsonObjectTask.getInt("id"));
                                    articleListInfo.setTitle(jsonObjectTask.isNull("title") ? "" : jsonObjectTask.getString("title"));
                                    articleListInfo.setExcerpt(jsonObjectTask.isNull("excerpt") ? "" : jsonObjectTask.getString("excerpt"));
                                    articleListInfo.setFeatured_image(jsonObjectTask.isNull("featured_image") ? "" : jsonObjectTask.getString("featured_image"));

                                    FeaturedImageWInfo featuredImageWInfo = new FeaturedImageWInfo();
                                    // The HD image is used only on an HD screen and only when
                                    // present. Otherwise the regular image is used, and if that is
                                    // also missing an empty FeaturedImageWInfo is stored, so the
                                    // adapter never finds this field unset.
                                    if ( Base.isHdScreen(mContext) &&
                                            !jsonObjectTask.isNull("featured_image_hd_w") ) {
                                        JSONObject featureImageHdW_json = jsonObjectTask.getJSONObject("featured_image_hd_w");
                                        featuredImageWInfo.setUrl(featureImageHdW_json.getString("url"));
                                        featuredImageWInfo.setWidth(featureImageHdW_json.getInt("width"));
                                        featuredImageWInfo.setHeight(featureImageHdW_json.getInt("height"));
                                        articleListInfo.setFeatured_image_w_info(featuredImageWInfo);
                                    } else {
                                        if ( !jsonObjectTask.isNull("featured_image_w") ){
                                            JSONObject featureImageW_json = jsonObjectTask.getJSONObject("featured_image_w");
                                            featuredImageWInfo.setUrl(featureImageW_json.getString("url"));
                                            featuredImageWInfo.setWidth(featureImageW_json.getInt("width"));
                                            featuredImageWInfo.setHeight(featureImageW_json.getInt("height"));
                                            articleListInfo.setFeatured_image_w_info(featuredImageWInfo);
                                        }else {
                                            articleListInfo.setFeatured_image_w_info(new FeaturedImageWInfo());
                                        }
                                    }

                                    articleListInfo.setAuthor(jsonObjectTask.isNull("author") ? "" : jsonObjectTask.getString("author"));

                                    // A missing avatar id reads as -1. Ids other than -1 that do
                                    // not exceed the length of AvatarInfo.avatar_list are stored
                                    // as their number text; if that list had 8 entries, id 5
                                    // stores "5" while id 9 falls back to the avatar path.
                                    int avatar_id = Integer.parseInt(jsonObjectTask.isNull("author_avatar_id") ? "-1" : jsonObjectTask.getString("author_avatar_id"));
                                    if (avatar_id != -1 && avatar_id <= AvatarInfo.avatar_list.length) {
                                        articleListInfo.setAuthor_avatar(String.valueOf(avatar_id));
                                    } else {
                                        articleListInfo.setAuthor_avatar(jsonObjectTask.isNull("author_avatar_path") ? "" : jsonObjectTask.getString("author_avatar_path"));
                                    }

                                    articleListInfo.setComment_count(jsonObjectTask.isNull("comment_count") ? 0 : jsonObjectTask.getInt("comment_count"));
                                    articleListInfo.setLike_count(jsonObjectTask.isNull("like_count") ? 0 : jsonObjectTask.getInt("like_count"));
                                    articleListInfo.setRead_count(jsonObjectTask.isNull("read_count") ? 0 : jsonObjectTask.getInt("read_count"));
                                    articleListInfo.setDatetime(jsonObjectTask.isNull("online_datetime") ? "" : jsonObjectTask.getString("online_datetime"));

                                    articleListInfo.setType(jsonObjectTask.isNull("type") ? 0 : jsonObjectTask.getInt("type"));

                                    articleListInfo.setAuthor_gender(jsonObjectTask.isNull("author_gender") ? 0 : jsonObjectTask.getInt("author_gender"));
                                    articleListInfo.setAuthor_rank(jsonObjectTask.isNull("author_rank") ? 0 : jsonObjectTask.getInt("author_rank"));
                                    articleListInfo.setHot_topic(jsonObjectTask.isNull("hot") ? false : jsonObjectTask.getBoolean("hot"));


                                    // this.category is the task's own copy, fixed when the task
                                    // was built.
                                    articleListInfo.setCategory(this.category);
                                    if (category == CategoryInfo.CATEGORY_MY_FAV) {
                                        // For favourites, the last entry of album_list supplies
                                        // the update time and article id. An empty array gets an
                                        // empty-string time and id 0, while a missing array throws
                                        // and ends the page in the catch.
                                        JSONArray jsonArrayAlbum = jsonObjectTask.getJSONArray("album_list");
                                        if (jsonArrayAlbum.length() > 0) {
                                            JSONObject jsonObjectAlbum = jsonArrayAlbum.getJSONObject(jsonArrayAlbum.length() - 1);
                                            SerialArticleList saltemp = new SerialArticleList();
                                            saltemp.setDate_time(jsonObjectAlbum.isNull("datetime") ? "" : jsonObjectAlbum.getString("datetime"));
                                            saltemp.setArticle_id(jsonObjectAlbum.isNull("article_id") ? 0 : jsonObjectAlbum.getInt("article_id"));
                                            articleListInfo.setUpdate_info(saltemp);
                                        } else {
                                            SerialArticleList saltemp = new SerialArticleList();
                                            saltemp.setDate_time("");
                                            saltemp.setArticle_id(0);
                                            articleListInfo.setUpdate_info(saltemp);
                                        }
                                    }

                                    listArticleInfo.add(articleListInfo);

                                }
                            }
                        }
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            return listArticleInfo;
        }

        /**
         * Runs on the UI thread. It stops the refresh-button animation, creates the adapter if the
         * handler has not, then acts on the encoded outcome. Error and end-of-data cases stop the
         * spinner and undo the page step for pull-ups. Real pages are either swapped in or
         * appended.
         */
        @Override
        protected void onPostExecute(List<ArticleListInfo> result) {

            if (FansPieHomeActivity.instance != null) {
                FansPieHomeActivity.instance.setRefreshBtnAnim(false);
            }

            if (mAdapter == null) {
                mAdapter = new StaggeredAdapter(mContext);
                mAdapterView.setAdapter(mAdapter);
            }

            // No items at all: a toast, the spinner stops, and for a pull-up currentPage goes back
            // one step so the next load-more retries the same page.
            if (result.size() == 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT).show();
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    mAdapterView.stopRefresh();
                } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                    mAdapterView.stopLoadMore();
                    currentPage--;
                }
            } else if (result.size() == 1) {
                // End-of-data sentinel. A pull-down empties the list. A pull-up turns off
                // load-more until the next refresh turns it back on. A single real article with
                // status true and a non-zero id skips this branch and is shown normally.
                if (result.get(0).getStatus() == true && result.get(0).getId() == 0) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
                    if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                        mAdapterView.stopRefresh();
                        mAdapter.reloadItemTop(new ArrayList<ArticleListInfo>());
                        mAdapter.notifyDataSetChanged();
                    } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                        mAdapterView.stopLoadMore();
                        mAdapterView.setPullLoadEnable(false);
                        currentPage--;
                    }
                    return;
                } else if (result.get(0).getStatus() == false) {
                    try {
                        JSONObject jsontemp = new JSONObject(result.get(0).getError());
                        Toast.makeText(mContext, jsontemp.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                            mAdapterView.stopRefresh();
                        } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                            mAdapterView.stopLoadMore();
                            currentPage--;
                        }
                        return;
                    }
                }
            }

            // A pull-down replaces the list and records the refresh time for this category. The
            // time is stored as month-day hour:minute with two leading spaces, matching the
            // placeholder default's layout.
            if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                mAdapter.reloadItemTop(result);
                mAdapter.notifyDataSetChanged();
                mAdapterView.stopRefresh();
                SimpleDateFormat formatter = new SimpleDateFormat("  MM-dd HH:mm");
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                String str = formatter.format(curDate);

                SharedPreferences setting = mContext.getSharedPreferences("waterfall", Context.MODE_PRIVATE);
                setting.edit().putString("last_refresh_time_" + category, str).commit();
                mAdapterView.setRefreshTime(str);
            } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                // A pull-up appends, so the order of pages in the list follows the order of the
                // requests.
                mAdapter.addItemLast(result);
                mAdapterView.stopLoadMore();
                mAdapter.notifyDataSetChanged();
            }

            noNetworkLayout.setVisibility(View.GONE);
            loading_img.setVisibility(View.GONE);

            // The recommended endpoint ignores the page, so after its first page the footer is
            // hidden and load-more turned off, so the same items are not fetched again.
            if (category == CategoryInfo.CATEGORY_84 && mTaskPage == 0) {
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    mAdapterView.stopRefresh();
                } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                    mAdapterView.stopLoadMore();
                }
                mAdapterView.hideFooterView();
                mAdapterView.setPullLoadEnable(false);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics page names are the category number as text; the same string closes the page in
        // onPause.
        MobclickAgent.onPageStart(String.valueOf(category));

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(String.valueOf(category));

    }


    /**
     * Fetches the featured banner items and fills the parallel lists on the background thread.
     * Each exit path sends exactly one message to the handler, and msg is a field object used once
     * per task. The Boolean it returns is not used, since the handler message alone drives the
     * next step.
     */
    private class GetBannerInfoTask extends AsyncTask<Void, Integer, Boolean> {
        private Context      mContext;
        private Message      msg = new Message();
        private boolean      hd_feature;

        private GetBannerInfoTask(Context context){
            mContext  = context;
            // The HD image URLs are used when the screen is wider than Base.getScreenOverWidth().
            hd_feature = Base.getScreenWidth(mContext) > Base.getScreenOverWidth();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isRequestSucc = false;

            HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
            String json = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_BANNER_ARTICLE_URL, null, "GET");
            // A null reply, taken here as a failed request, is reported as a banner failure, and
            // the list is still set up through the handler.
            if (json == null) {
                msg.what = GET_BANNER_INFO_FAILED;
                handler.sendMessage(msg);
                return false;

            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The result array is read before status is checked, so a reply without it
                    // throws and is reported as a failure whatever its status.
                    JSONArray  jsonArray  = jsonObject.getJSONArray("result");

                    if ( jsonObject.getBoolean("status") ) {

                        for ( int i = 0; i < jsonArray.length(); i++ ) {
                            JSONObject resultJson = jsonArray.getJSONObject(i);

                            article_type.add(i, resultJson.getInt("type"));
                            article_ids.add(i, resultJson.getInt("article_id"));
                            article_titles.add(i, resultJson.getString("title"));
                            if ( hd_feature ) {
                                // Image paths are relative: each URL is the root URL, then /app/,
                                // then the path from the reply.
                                feature_imageUrls.add(i, Base.getRootUrl() + "/app/" + resultJson.getString("featured_image_hd"));
                            }else {
                                feature_imageUrls.add(i, Base.getRootUrl() + "/app/" + resultJson.getString("featured_image"));
                            }
                            article_order.add(i, resultJson.getInt("order"));
                        }

                        msg.what = GET_BANNER_INFO_SUCC;
                        // arg1 carries the item count. addBannerView builds nothing when it is 0,
                        // and the auto-advance thread is started only when it is more than 1.
                        msg.arg1 = jsonArray.length();
                        handler.sendMessage(msg);
                        isRequestSucc = true;

                    }else {
                        msg.what = GET_BANNER_INFO_FAILED;
                        handler.sendMessage(msg);
                    }


                }catch (JSONException json_e ){
                    json_e.printStackTrace();
                    msg.what = GET_BANNER_INFO_FAILED;
                    handler.sendMessage(msg);
                }

            }

            return isRequestSucc;
        }
    }

    /**
     * Builds the carousel header: a container sized relative to the screen width, one indicator
     * dot per item, a page listener and the pager itself, which then goes into the list as a
     * header. The pager adapter reports Integer.MAX_VALUE pages and maps each one back with a
     * modulo, so the carousel can be swiped either way without reaching an end.
     */
    private void addBannerView(int number ,LayoutInflater inflater) {

        //为轮播图创建indicator点

        if ( number != 0 ) {
            View rootView = inflater.inflate(R.layout.banner_viewpager_layout, null);
            bannerViewPager = (BannerViewPager) rootView.findViewById(R.id.banner_viewpager);
            ll_point_group = (LinearLayout) rootView.findViewById(R.id.ll_point_group);
            tv_title_banner = (TextView) rootView.findViewById(R.id.tv_title_banner);
            banner_content = (RelativeLayout) rootView.findViewById(R.id.banner_container);

            // The height is the screen width divided by 2.57, truncated; a 1080 px wide screen
            // gives 1080 / 2.57 = 420.2, so 420 px.
            PLA_AbsListView.LayoutParams layoutParams =
                    new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) (Base.getScreenWidthPx(mContext)/2.57), 0);
            banner_content.setLayoutParams(layoutParams);

            for (int i = 0; i < article_ids.size(); i++) {
                View indicator = new View(mContext);

                indicator.setBackgroundResource(R.drawable.point_background);

                // Sizes and margin are plain pixel values, as LinearLayout.LayoutParams takes
                // them, so the dots do not scale with screen density.
                LinearLayout.LayoutParams layoutParams_indicator = new LinearLayout.LayoutParams(10, 10);

                layoutParams_indicator.leftMargin = 15;

                indicator.setEnabled(false);  //初始化为未选中
                indicator.setLayoutParams(layoutParams_indicator);

                ll_point_group.addView(indicator);

            }


            bannerViewPager.setAdapter(new bannerViewPagerAdapter());
            bannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Maps the virtual page to an item, updates the title, and moves the enabled state
                // from the previous dot to the new one; preEnablePosition keeps only one dot
                // enabled.
                @Override
                public void onPageSelected(int position) {
                    position = position % article_ids.size();

                    tv_title_banner.setText(article_titles.get(position));

                    ll_point_group.getChildAt(preEnablePosition).setEnabled(false);
                    ll_point_group.getChildAt(position).setEnabled(true);

                    preEnablePosition = position;

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });


            // Title and first dot are set by hand for item 0, the item the starting page below
            // maps to.
            tv_title_banner.setText(article_titles.get(0));
            ll_point_group.getChildAt(0).setEnabled(true);
            // Starting from a multiple of the item count keeps the first page on item 0 with room
            // to swipe both ways; with 4 items, 1073741823 % 4 is 3, so the pager starts at
            // 1073741820.
            int selection_position = Integer.MAX_VALUE / 2;
            bannerViewPager.setCurrentItem(selection_position - selection_position % article_ids.size());

            //设置bannerViewPager点击事件的监听器
            bannerViewPager.setOnSimpleClickListener(this);

            mAdapterView.addHeaderView(rootView);
        }
    }


    /**
     * Called by BannerViewPager on a tap with the virtual page position. It maps that position to
     * an item and opens the tabbed show activity with one-element id, type and title lists,
     * position 0 and source banner.
     */
    @Override
    public void setOnSimpleClickListener(int position) {
        position = position % article_ids.size();
        ArrayList<Integer> id_list    = new ArrayList<>();
        ArrayList<Integer> type_list  = new ArrayList<>();
        ArrayList<String>  title_list = new ArrayList<>();

        id_list.add(0, article_ids.get(position));
        type_list.add(0,article_type.get(position));
        title_list.add(0, article_titles.get(position));

        Bundle bundle = new Bundle();
        bundle.putString("source", "banner");
        bundle.putInt("position", 0);
        bundle.putIntegerArrayList("id_list", id_list);
        bundle.putIntegerArrayList("type_list", type_list);
        bundle.putStringArrayList("title_list", title_list);

        Intent intent = new Intent(mContext, FansPieTabbedShowActivity.class);
        intent.putExtras(bundle);

        mContext.startActivity(intent);

    }

    /**
     * Reports Integer.MAX_VALUE pages and maps each page to an item with a modulo. Pages are plain
     * ImageViews loaded through ImageCacheManager with the default drawable for both the loading
     * and error states. realPosition and imageView only keep the values of the latest page built.
     */
    private class bannerViewPagerAdapter extends PagerAdapter {

        int realPosition;

        ImageView  imageView;

        @Override
        public int getCount() {

            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }


        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The pager calls this for pages that leave its offscreen window, so views do not
            // build up in the container.
            container.removeView((View) object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 4 items, virtual page 1073741821 maps to item 1.
            realPosition = position % article_ids.size();

            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置图片填充ImageView的方式

            // The view is tagged with the URL it is about to load, the same URL handed to the
            // image listener.
            imageView.setTag(feature_imageUrls.get(realPosition));
            ImageCacheManager.loadImage(feature_imageUrls.get(realPosition), ImageCacheManager.getImageListener(
                    imageView, mDefaultDrawable, mDefaultDrawable, feature_imageUrls.get(realPosition)));

            container.addView(imageView);

            return imageView;
        }

    }



    /*** 显示蒙层操作提示
     *
     ***/
    private void show_mask_operation_tips(){
        // Shows a full-screen overlay dialog with operation tips, zooming in on show and out on
        // dismiss. Tapping the acknowledge button closes it and commits isHomeTipsRead as true
        // through the editor from onActivityCreated. That value is read when onActivityCreated
        // next runs, so the tips are not shown again once acknowledged.
        View rootView = View.inflate(mContext, R.layout.home_opertation_tips_mask, null);
        final Dialog dialog = new Dialog(mContext, R.style.mask_operation_tips);
        dialog.getWindow().setWindowAnimations(R.anim.zoom_in);
        dialog.setContentView(rootView);

        FrameLayout mask_operation_tips =(FrameLayout)rootView.findViewById(R.id.mask_operation_tips);
        FrameLayout.LayoutParams dialog_layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mask_operation_tips.setLayoutParams(dialog_layoutParams);

        rootView.findViewById(R.id.home_column_tips_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setWindowAnimations(R.anim.zoom_out);
                dialog.dismiss();

                editor.putBoolean("isHomeTipsRead", true);
                editor.commit();
            }
        });

        dialog.show();

    }
}
