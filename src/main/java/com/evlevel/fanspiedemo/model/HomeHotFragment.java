/*
 * Shows a pull-to-refresh list whose rows come from three server calls made by ListTopicTagTask on
 * a background thread: a banner row on page 0, a list of game entries, and a list of themes
 * grouped by tag, into which the game entries are spliced by their order field. init wires the
 * list and adapter, then showNetworkLayout either shows the no-network text or, after a short
 * delay, starts a refresh whose listener launches a new task. onPostExecute puts the rows into the
 * adapter, ends the refresh and hides the loading and no-network views. listTopicTagTask holds the
 * latest task, and addItemToCollectContainer and setListRefresh check its status so they do not
 * start work while it runs.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.evlevel.fanspiedemo.adapter.ListTopicDailyAdapter;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.FeaturedImageWInfo;
import com.evlevel.fanspiedemo.data.InterestingTieTieInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeHotFragment extends HomeSuperFragment {
    public static final String ARG_CATEGORY_NUMBER = "category_number";
    private Context mContext;
    private View rootView;
    private PullToRefreshListView mListView;
    private ListTopicDailyAdapter mAdapter;
    private FansPieHomeActivity mActivity;

    private boolean byBtnRefresh = false;

    //Loading state
    private ListTopicTagTask listTopicTagTask;
    private ImageView loading_img;
    private TextView noNetworkLayout;

    //current tab page number
    private int mTaskPage = 0;

    private MyApplication myApplication;

    /**
     * Factory that stores the category number in the fragment's arguments under
     * ARG_CATEGORY_NUMBER, so it survives the platform recreating the fragment through its
     * no-argument constructor.
     */
    public static HomeHotFragment newInstance(int number) {
        HomeHotFragment fragment = new HomeHotFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, number);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a FansPieHomeActivity; mContext
        // keeps the activity for the tasks, the adapter and the connectivity checks.
        mActivity = (FansPieHomeActivity) activity;
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated tree is cached in rootView, so a later onCreateView returns the same views
        // instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pull_to_refresh_list_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs both rootView from onCreateView and getActivity(), so it runs here rather
        // than in onCreate.
        init();
    }

    private void init() {

        myApplication = (MyApplication) getActivity().getApplication();

        CheckApplication checkApplication = new CheckApplication(mContext);
        // restartApp receives the application's isNormal flag before any view is bound.
        checkApplication.restartApp(myApplication.isNormal());

        mListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_list);
        //Loading state
        noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);
        loading_img = (ImageView) rootView.findViewById(R.id.loading_img);
        mAdapter = new ListTopicDailyAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // With only pull-from-start enabled, user refreshes go through onPullDownToRefresh below.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Created but not executed, so that addItemToCollectContainer has a task whose status
        // (PENDING, not RUNNING) it can check before the first refresh has built a real one.
        listTopicTagTask =  new ListTopicTagTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull-down resets to page 0 and builds a new task, because an AsyncTask
                // instance can execute only once; page 0 also makes the task fetch the banner row.
                mTaskPage = 0;
                listTopicTagTask = new ListTopicTagTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, mTaskPage);
                listTopicTagTask.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

        });


        // Either shows the no-network text or schedules the first automatic load.
        showNetworkLayout();
    }

    /**
     * When Helper.checkConnection reports true, the list is shown and, 500 ms later on the main
     * thread, setRefreshing puts it into the refreshing state, which calls the refresh listener
     * and so runs onPullDownToRefresh; otherwise the list is removed from layout, the no-network
     * text is shown and no request is made.
     */
    public void showNetworkLayout()
    {
        if (Helper.checkConnection(mContext)) {
            noNetworkLayout.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    mListView.setRefreshing();
                }
            }, 500);
        } else {
            mListView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }
    @Deprecated
    private class GetTencentGameTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
        private Context mContext;
        private GetTencentGameTask(Context context){
            mContext = context;
        }

        @Override
        protected List<ArticleListInfo> doInBackground(String... params) {
            List<ArticleListInfo> diyArticleList = new LinkedList<ArticleListInfo>();
            boolean checkConnection = Helper.checkConnection(mContext);
            try {

                if (checkConnection) {

                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("ostype", 2);

                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/game_url?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.getBoolean("status")) {
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArticleListInfo diyArticleInfo = new ArticleListInfo();
                                    JSONObject jsonArticle = jsonArray.getJSONObject(i);
                                    diyArticleInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                    diyArticleInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                                    diyArticleInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));
                                    diyArticleInfo.setType(8);
                                    diyArticleInfo.setOrder(jsonArticle.isNull("order")?0:jsonArticle.getInt("order"));
                                    diyArticleInfo.setThumb_path(jsonArticle.isNull("banner") ? "" : Base.getRootUrl()+"/app/"+jsonArticle.getString("banner"));
                                    FeaturedImageWInfo smallImageWInfo = new FeaturedImageWInfo();
                                    JSONObject image_s_Size = jsonArticle.getJSONObject("featured_image_size");
                                    smallImageWInfo.setWidth(image_s_Size.getInt("width"));
                                    smallImageWInfo.setHeight(image_s_Size.getInt("height"));
                                    diyArticleInfo.setFeatured_image_w_info(smallImageWInfo);

                                    diyArticleList.add(diyArticleInfo);
                                }
                            }
                        }

                    }

                }

            }catch (JSONException e) {
                e.printStackTrace();
            }
            return diyArticleList;
        }

        @Override
        protected void onPostExecute(List<ArticleListInfo> articleListInfos) {
            super.onPostExecute(articleListInfos);
        }
    }
    /**
     * Fetches one page of rows off the main thread; mPage decides whether the banner request is
     * made, and mPullType decides in onPostExecute whether the rows go to the top or the bottom of
     * the adapter.
     */
    private class ListTopicTagTask extends AsyncTask<String, Integer, List<ArticleListInfo>>{
        private Context mContext;
        private int mPage;
        private int mPullType;
        public ListTopicTagTask(Context context, int pullType, int page){
            mContext = context;
            mPage = page;
            mPullType = pullType;
        }
        @Override
        protected List<ArticleListInfo> doInBackground(String... strings) {
            // diyArticleList is the result in display order; gameList only holds game entries
            // until they are spliced between theme groups. Without a connection both stay empty
            // and an empty list is returned.
            List<ArticleListInfo> diyArticleList = new LinkedList<ArticleListInfo>();
            List<ArticleListInfo> gameList = new LinkedList<ArticleListInfo>();
            if(Helper.checkConnection(mContext)){

                SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                // A cookie stored in login_info, if any, is set as the Cookie header before the
                // requests; without one they are sent without it.
                String cookie = localSharedPreferences.getString("cookie",null);
                try {
                    if(null != cookie){
                        HttpUtil.setHttpHead("Cookie" ,cookie);
                    }
                    //show layout one
                    if(mPage == 0) {
                        String strBannerResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_singlepic2_to_interest", null, "GET");
                        if (strBannerResult != null) {
                            // Banner parse errors are caught here so a bad banner response still
                            // lets the game and theme requests run.
                            try {
                                JSONObject jsonBanner = new JSONObject(strBannerResult);
                                if (jsonBanner.getBoolean("status")) {
                                    JSONArray jsonArray = jsonBanner.getJSONArray("result");
                                    ArrayList<InterestingTieTieInfo> listInfo = new ArrayList<InterestingTieTieInfo>();
                                    for(int i=0;i < jsonArray.length(); i++ ){
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        InterestingTieTieInfo info = new InterestingTieTieInfo();
                                        info.setArticle_id(object.isNull("article_id")?0:object.getInt("article_id"));
                                        info.setThumb(object.isNull("path_t")?"":Base.getRootUrl()+"/app/"+object.getString("path_t"));
                                        info.setPath(object.isNull("path")?"":Base.getRootUrl()+"/app/"+object.getString("path"));
                                        listInfo.add(info);
                                    }
                                    // The banner row is added only when at least one picture came
                                    // back; it carries the whole picture list as one entry of type
                                    // 7 and, being added first, is the first row of page 0.
                                    if(listInfo.size() > 0) {
                                        ArticleListInfo info = new ArticleListInfo();
                                        info.setListInteresting(listInfo);
                                        info.setType(7);
                                        diyArticleList.add(info);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //show layout three
                    JSONObject jsonValue = new JSONObject();
                    // The game request sends {"ostype":2}, URL-encoded, as the value query
                    // parameter.
                    jsonValue.put("ostype", 2);
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/game_url?value=" + Uri.encode(jsonValue.toString()), null, "GET");
                    if (strResult != null) {
                        JSONObject jsonGame = new JSONObject(strResult);
                        if (jsonGame.getBoolean("status")) {
                            // result is itself a JSON string holding an array, so it is parsed a
                            // second time.
                            JSONArray jsonArray = new JSONArray(jsonGame.getString("result"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ArticleListInfo diyArticleInfo = new ArticleListInfo();
                                JSONObject jsonArticle = jsonArray.getJSONObject(i);
                                diyArticleInfo.setStatus(jsonGame.isNull("status") ? false : jsonGame.getBoolean("status"));
                                diyArticleInfo.setError(jsonGame.isNull("error") ? "" : jsonGame.getString("error"));
                                diyArticleInfo.setResult(jsonGame.isNull("result") ? "" : jsonGame.getString("result"));
                                diyArticleInfo.setType(8);
                                diyArticleInfo.setId(jsonArticle.isNull("id")?0:jsonArticle.getInt("id"));
                                diyArticleInfo.setOrder(jsonArticle.isNull("order") ? 0 : jsonArticle.getInt("order"));
                                diyArticleInfo.setThumb_path(jsonArticle.isNull("banner") ? "" : jsonArticle.getString("banner"));
                                diyArticleInfo.setGame_name(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
                                diyArticleInfo.setGame_desc(jsonArticle.isNull("desc") ? "" : jsonArticle.getString("desc"));
                                diyArticleInfo.setGame_Url(jsonArticle.isNull("url") ? "" : jsonArticle.getString("url"));
                                FeaturedImageWInfo smallImageWInfo = new FeaturedImageWInfo();
                                // A missing banner_size object throws JSONException, which ends
                                // the whole task body at the outer catch and returns only the rows
                                // built so far, the banner at most.
                                JSONObject image_s_Size = jsonArticle.getJSONObject("banner_size");
                                smallImageWInfo.setWidth(image_s_Size.getInt("width"));
                                smallImageWInfo.setHeight(image_s_Size.getInt("height"));
                                diyArticleInfo.setFeatured_image_w_info(smallImageWInfo);
                                gameList.add(diyArticleInfo);
                            }
                        }
                    }
                    //show layout other
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("type",1);
                    if(null != cookie){
                        HttpUtil.setHttpHead("Cookie" ,cookie);
                    }
                    // The theme request adds a form Content-Type header and sends {"type":1} in
                    // the value parameter.
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/list_singlepic2_theme_with_tag?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.getBoolean("status")) {
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                            if (jsonArray.length() != 0) {
                                // tagName holds the tag of the previous theme and j counts runs of
                                // equal consecutive tag names, so a tag that reappears after a
                                // different one starts a new run.
                                String tagName = "";
                                int j = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArticleListInfo diyArticleInfo = new ArticleListInfo();
                                    JSONObject jsonArticle = jsonArray.getJSONObject(i);
                                    diyArticleInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                    diyArticleInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                                    diyArticleInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));
                                    diyArticleInfo.setType(5);
                                    diyArticleInfo.setId(jsonArticle.isNull("theme_id") ? 0 : jsonArticle.getInt("theme_id"));
                                    diyArticleInfo.setTheme_id(jsonArticle.isNull("theme_id")?0:jsonArticle.getInt("theme_id"));
                                    diyArticleInfo.setTagPath(jsonArticle.isNull("src") ? "" : Base.getRootUrl() + "/app/" + jsonArticle.getString("src"));
                                    diyArticleInfo.setTagName(jsonArticle.isNull("tag_name") ? "" : jsonArticle.getString("tag_name"));
                                    // A new tag opens a group: the theme is marked top, j grows by
                                    // one, and each game whose order equals j-1 is added just
                                    // before it. Trace: tags A,A,B with games of order 0, 1 and 5
                                    // give game0, A(top), A, game1, B(top), then game5 from the
                                    // tail step. As tagName starts empty, a first theme with an
                                    // empty tag name opens no group.
                                    if (!tagName.equals(diyArticleInfo.getTagName())) {
                                        tagName = diyArticleInfo.getTagName();
                                        diyArticleInfo.setIsTop(true);
                                        j++;
                                        if(gameList.size()>0){
                                            for(int index = 0; index < gameList.size(); index++){
                                                if(gameList.get(index).getOrder() == j-1){
                                                    diyArticleList.add(gameList.get(index));
                                                }
                                            }
                                        }
                                    } else {
                                        diyArticleInfo.setIsTop(false);
                                    }
                                    diyArticleInfo.setThumb_path(jsonArticle.isNull("path") ? "" : Base.getRootUrl() + "/app/" + jsonArticle.getString("path"));
                                    FeaturedImageWInfo smallImageWInfo = new FeaturedImageWInfo();
                                    JSONObject image_s_Size = jsonArticle.getJSONObject("featured_image_size");
                                    smallImageWInfo.setWidth(image_s_Size.getInt("width"));
                                    smallImageWInfo.setHeight(image_s_Size.getInt("height"));
                                    diyArticleInfo.setFeatured_image_w_info(smallImageWInfo);
                                    diyArticleInfo.setDescription(jsonArticle.isNull("description") ? "" : jsonArticle.getString("description"));
                                    diyArticleInfo.setJoined_count(jsonArticle.isNull("user_cnt") ? 0 : jsonArticle.getInt("user_cnt"));
                                    diyArticleInfo.setBe_vote(jsonArticle.isNull("be_vote_theme") ? 0 : jsonArticle.getInt("be_vote_theme"));

                                    diyArticleList.add(diyArticleInfo);
                                    // After the last theme, games whose order is at least j (the
                                    // number of groups) are appended, so an order past the group
                                    // count puts the game at the end; a negative order matches
                                    // neither step, and an empty theme list adds no games.
                                    if (i == jsonArray.length() - 1) {
                                        if (gameList.size() > 0) {
                                            for (int index = 0; index < gameList.size(); index++) {
                                                if (gameList.get(index).getOrder() >= j) {
                                                    diyArticleList.add(gameList.get(index));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }catch (JSONException e){
                    // Errors in the game or theme response stop parsing there; rows already added
                    // are still returned.
                    e.printStackTrace();
                }
            }

            return diyArticleList;
        }

        @Override
        protected void onPostExecute(List<ArticleListInfo> result) {
            // Message 1 makes autoRefreshHandlerLeft turn off the list's auto refresh after every
            // finished task, empty or not.
            Message message = new Message();
            message.what = 1;
            autoRefreshHandlerLeft.sendMessage(message);
            // An empty result only ends the refresh; for a pull-up the page counter is stepped
            // back by one so the same page is asked for next time.
            if(result.size() == 0) {
                mListView.onRefreshComplete();
                if (mPullType == PullToRefreshTypeInfo.PULL_UP) --mTaskPage;

            }else{
                // Pull-down rows go through addItemFirst and pull-up rows through addItemLast;
                // another pull type leaves the adapter unchanged but still ends the refresh.
                if(mPullType==PullToRefreshTypeInfo.PULL_DOWN) {         //Top
                    mAdapter.addItemFirst(result);
                }else if(mPullType == PullToRefreshTypeInfo.PULL_UP)    //Last
                {
                    mAdapter.addItemLast(result);
                }

                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                //Loading state
                noNetworkLayout.setVisibility(View.GONE);
                loading_img.setVisibility(View.GONE);

            }


        }
    }

    /**
     * Starts a task for the given page and pull type unless the current one is running, in which
     * case the call is dropped, not queued; a new instance is made each time because an AsyncTask
     * executes only once.
     */
    public void addItemToCollectContainer(Context context, int pageIndex, int type) {

        if(listTopicTagTask.getStatus() !=  AsyncTask.Status.RUNNING) {
            listTopicTagTask =  new ListTopicTagTask(context, type, pageIndex);
            listTopicTagTask.execute();
        }
    }


    /**
     * Bound to the looper of the thread that constructs the fragment; what 0 enables and what 1
     * disables the list's auto refresh, and other codes are ignored but still reported as handled.
     */
    private Handler autoRefreshHandlerLeft = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mListView.enableAutoRefresh();
                    break;
                case 1:
                    mListView.disableAutoRefresh();
                    break;
            }
            return true;
        }
    });



    @Override
    public void scrollToTop() {
        // Selects row 0 of the wrapped ListView, which jumps there without animation.
        mListView.getRefreshableView().setSelection(0);
    }

    @Override
    public void setListRefresh() {
        // Ignored while a task runs; otherwise it resets to page 0, ends any refresh still
        // showing, restores pull-from-start mode, scrolls the view to its origin and goes through
        // showNetworkLayout, which shows the no-network text or starts a pull-down load after 500
        // ms. The mListView check covers calls made before init has bound the views.
        if(listTopicTagTask == null || listTopicTagTask.getStatus() !=  AsyncTask.Status.RUNNING) {
            byBtnRefresh  = true;
            mTaskPage = 0;

            if(mListView != null) {
                if (mListView.isRefreshing()) {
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
        // Reloads only when the adapter is missing or empty, so a list that already has rows is
        // left as it is.
        if (mAdapter == null || mAdapter.getCount() <= 0)
            setListRefresh();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
