/*
 * Shows the signed-in user's own articles in a pull-to-refresh list, loading them page by page
 * from the server for one category. init wires the list, adapter and pull listeners. A pull calls
 * AddItemToContainer, which starts a ListArticleTask. That task builds a JSON query, sends it as a
 * GET request, parses the reply into ArticleListInfo items, and in onPostExecute either adds them
 * to the adapter or shows a toast and rolls back mPage. The fields mPage, category and
 * listArticleTask are shared by the listeners, the task and chooseTopTag, and chooseTopTag also
 * runs a full reload from onResume whenever isDataChanged is set.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListNcTalkAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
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

public class PersonMyNcFragment extends Fragment{

    //展示文章的列表
    private PullToRefreshListView mListView;
    /**
     * Holds every loaded article; init rebuilds the list setup only while this is null or empty,
     * so coming back to a filled list keeps it.
     */
    public ListNcTalkAdapter mAdapter;
    //默认图片
    private Drawable mDefaultDrawable;
    //上下文对象
    private Context mContext;
    //页面的父容器
    private View rootView;
    //无网络时显示的提示
    private TextView noNetworkLayout;
    //我的原创页面layout
    private RelativeLayout my_creation_no_content_layout;
    private PullToRefreshTypeInfo mType;
    /**
     * Zero-based page index. A pull down resets it to 0 and a pull up pre-increments it;
     * onPostExecute decrements it again when a pull-up load fails or returns nothing. For example,
     * with page 2 loaded, a pull up asks for page 3, and an empty reply sets it back to 2.
     */
    private int mPage = 0;
    //实例对象
    public static PersonMyNcFragment instance = null;
    private MyApplication myApplication;
    /**
     * The category number as text, e.g. category 5 gives "5"; it is used as the analytics page
     * name in onResume and onPause.
     */
    private String pageName;
    private int category;
    private static final String ARG_CATEGORY_NUMBER = "category_number";
    private static final String NC_FLAG = "nc_";
    //我的原创获取数据的url
    private static final String LIST_MY_ARTICLE_URL = "/app/list_my_article";

    /**
     * Hidden, together with the no-network text, after the first successful load.
     */
    private ImageView loading_img;
    //判断瀑布流中数据是否需要改变
    private boolean isDataChanged = false;
    //定义自动加载Handler
    private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
        // Message 0 is sent when a task starts in the background and message 1 when it finishes.
        // Both run on the looper of the thread that built this Handler, so the list-view calls are
        // not made from the worker thread.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    //设置可自动加载
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    mListView.enableAutoRefresh();
                    mListView.setRefreshing();
                    break;
                case 1:
                    //设置不可自动加载
                    mListView.disableAutoRefresh();
                    break;
                default: break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });
    //获取文章列表的任务
    private ListArticleTask listArticleTask;

    //判断网络是否正常
    private boolean isNetWorkOK = false;



    /**
     * Kept from onCreateView; nothing else in this class reads it.
     */
    private LayoutInflater inflater;

    private boolean byBtnRefresh = false;

    /**
     * Builds the fragment with its category stored both in the arguments bundle and, through
     * initPageName, directly in the fields.
     */
    public static PersonMyNcFragment newInstance(int category) {

        PersonMyNcFragment fragment = new PersonMyNcFragment();
        //将categoryNumber传入
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, category);
        fragment.setArguments(args);
        //设置pagename
        fragment.initPageName(args);
        return fragment;
    }

    /**
     * Copies the category out of the bundle and derives pageName from it.
     */
    private void initPageName(Bundle args){
        category = args.getInt(ARG_CATEGORY_NUMBER);
        pageName = String.valueOf(category);
    }

    public void onCreate(Bundle savedInstanceState) {
        //调用父类
        super.onCreate(savedInstanceState);

        //设置实例对象
        instance = this;

    }

    /**
     * Reuses rootView when the view is recreated, so the loaded list and its state survive; it is
     * inflated with no parent so it is not attached here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //当页面已经存在的时候，不会再从xml中加载布局
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_nc_fragment, null);
        }
        this.inflater = inflater;
        return rootView;
    }
    /**
     * init runs here because it needs both rootView and the attached activity.
     */
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * The guard makes setup happen only on the first creation or while the list is still empty;
     * otherwise the existing views and adapter are kept.
     */
    public void init() {
        if(mAdapter == null||mAdapter.getCount()<=0){
            mContext = this.getActivity();
            myApplication = (MyApplication)getActivity().getApplication();
            //当前软件状态检查
            CheckApplication checkApplication = new CheckApplication(mContext);
            // Passes the application's normal-state flag to CheckApplication before any list
            // setup.
            checkApplication.restartApp(myApplication.isNormal());
            mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
            //定义mType
            mType = new PullToRefreshTypeInfo();
            my_creation_no_content_layout = (RelativeLayout)rootView.findViewById(R.id.my_creation_no_content_layout);
            mListView = (PullToRefreshListView) rootView.findViewById(R.id.nc_pull_to_refresh_list);
            // A zero divider height removes the separators between rows.
            mListView.getRefreshableView().setDividerHeight(0);
            //实例化ListNcTalkAdapter对象
            mAdapter = new ListNcTalkAdapter(mContext);
            mListView.setAdapter(mAdapter);
            //类型 1：下拉刷新，2：上拉加载
            listArticleTask = new ListArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, mPage,category);
            //第一次加载数据
            Handler handler = new Handler();
            // Starts the refreshing state on the list 300 ms later, after the view has been laid
            // out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setRefreshing();
                }
            }, 300);
            // 下拉刷新和上拉刷新
            mListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                        @Override
                        public void onPullDownToRefresh(
                                final PullToRefreshBase<ListView> refreshView) {
                            //下拉刷新
                            mPage = 0;
                            AddItemToContainer(mContext, mPage,PullToRefreshTypeInfo.PULL_DOWN,category);
                        }

                        // The page is incremented before the call, so the request asks for the
                        // next page; if the load fails, onPostExecute undoes the increment.
                        @Override
                        public void onPullUpToRefresh(
                                final PullToRefreshBase<ListView> refreshView) {
                            // 上拉加载
                            AddItemToContainer(mContext, ++mPage,PullToRefreshTypeInfo.PULL_UP,category);
                        }

                    });
            noNetworkLayout = (TextView)rootView.findViewById(R.id.no_net_work_layout);
            loading_img = (ImageView)rootView.findViewById(R.id.loading_img);

            // Makes the following onResume call chooseTopTag, which loads the current category.
            isDataChanged = true;
        }

    }


    /**
     * 添加数据到容器中
     *
     * @param context
     * @param page
     * @param type
     * @param category
     */
    public void AddItemToContainer(
            final Context context, int page, int type, int category) {
        // Only one load runs at a time, so a pull made while a task is running starts nothing.
        if (listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            // A fresh task is created every time because an AsyncTask instance can be executed
            // only once.
            listArticleTask = new ListArticleTask(context, type, page, category);
            listArticleTask.execute();
        }
    }

    /**
     * Runs one page request off the main thread and hands the parsed list to onPostExecute. An
     * empty list means no connection, no response, or a parse error before the first item.
     */
    private class ListArticleTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
        private Context mContext;
        private int mTaskPage;
        private int type;
        private int category;

        /**
         * 连接后台，获取文章列表
         */
        public ListArticleTask(Context context, int type,int page,int category) {
            // Keeps its own copy of page, type and category, so later changes to the fragment's
            // fields do not affect a request that is already running.
            mContext = context;
            mTaskPage = page;
            this.type = type;
            this.category = category;
        }

        @Override
        protected List<ArticleListInfo> doInBackground(String... strings) {
            // Sends message 0 to autoRefreshHandler so the pull mode and the refreshing state are
            // set while the request runs.
            Message message = new Message();
            message.what = 0;
            autoRefreshHandler.sendMessage(message);
            List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();
            // Without a connection, no request is made and the empty list goes straight to
            // onPostExecute.
            if (Helper.checkConnection(mContext)) {
                try {
                    //构造http请求信息
                    JSONObject jsonHttpBody = new JSONObject();
                    //传page
                    jsonHttpBody.put("page", mTaskPage);
                    //构造JSONarray传category，-2表示所有关注的分类
                    if(category == CategoryInfo.CATEGORY_ALL){
                        // For CATEGORY_ALL, it sends the id of every category whose getUi() is 1.
                        // It iterates over a shallow clone of the application's list, so changes
                        // made to that list during the loop do not affect it.
                        JSONArray jsonCategoryArray = new JSONArray();
                        ArrayList<CategoryDataInfo> listCategory = (ArrayList<CategoryDataInfo>)myApplication.getListCategoryData().clone();
                        for(CategoryDataInfo categoryDataInfo:listCategory){
                            if(categoryDataInfo.getUi() == 1){
                                jsonCategoryArray.put(categoryDataInfo.getId());
                            }
                        }
                        jsonHttpBody.put("category",jsonCategoryArray);
                    }else if(category > 0){
                        JSONArray jsonCategoryArray = new JSONArray();
                        jsonCategoryArray.put(category);
                        jsonHttpBody.put("category",jsonCategoryArray);
                    }
                    SharedPreferences localSharedPreferences = mContext
                            .getSharedPreferences("login_info",
                                    Context.MODE_PRIVATE);
                    // The cookie saved in the login_info preferences is attached, when present,
                    // before the request is made.
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if(cookie!=null) HttpUtil.setHttpHead("Cookie",cookie);
                    HttpUtil.setHttpHead("Content-Type","application/x-www-form-urlencoded");
                    // The request always asks for type [1].
                    JSONArray jsonTypeArray = new JSONArray();
                    jsonTypeArray.put(1);
                    jsonHttpBody.put("type",jsonTypeArray);
                    //返回的JSONObject数据
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_MY_ARTICLE_URL + "?value="
                            + Uri.encode(jsonHttpBody.toString()),null,"GET");

                    // A null response leaves the list empty.
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // A missing status key throws a JSONException, which leaves the list
                        // empty. A false status produces one item that carries only the status and
                        // error, which onPostExecute then reads.
                        if(!jsonObject.getBoolean("status")) {
                            ArticleListInfo articleListInfo = new ArticleListInfo();
                            //判断是否成功
                            articleListInfo.setStatus(jsonObject
                                    .isNull("status") ? false : jsonObject
                                    .getBoolean("status"));
                            //判断错误
                            articleListInfo.setError(jsonObject
                                    .isNull("error") ? "" : jsonObject
                                    .getString("error"));
                            //存入列表
                            listArticleInfo.add(articleListInfo);
                        }else{
                            // The result value is read as a string and parsed again as an array.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                            // An empty array produces one status-only item; onPostExecute treats a
                            // single item with a true status and id 0 as "no more data".
                            if(jsonArray.length() == 0){
                                ArticleListInfo articleListInfo = new ArticleListInfo();
                                articleListInfo.setStatus(jsonObject
                                        .isNull("status") ? false : jsonObject
                                        .getBoolean("status"));
                                listArticleInfo.add(articleListInfo);
                            }else{
                                // In each article item, null or missing fields become "" or 0. The
                                // outer status, error and raw result are copied into every item.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArticleListInfo articleListInfo = new ArticleListInfo();
                                    JSONObject jsonArticle = jsonArray.getJSONObject(i);
                                    //判断是否成功
                                    articleListInfo.setStatus(jsonObject
                                            .isNull("status") ? false : jsonObject
                                            .getBoolean("status"));
                                    //判断错误
                                    articleListInfo.setError(jsonObject
                                            .isNull("error") ? "" : jsonObject
                                            .getString("error"));

                                    articleListInfo.setResult(jsonObject
                                            .isNull("result") ? "" : jsonObject
                                            .getString("result"));
                                    //拿到实例
                                    articleListInfo.setTitle(jsonArticle
                                            .isNull("title") ? "" : jsonArticle
                                            .getString("title"));
                                    articleListInfo.setComment_count(jsonArticle
                                            .isNull("comment_count") ? 0 : jsonArticle
                                            .getInt("comment_count"));
                                    articleListInfo.setDatetime(jsonArticle
                                            .isNull("datetime") ? "" : jsonArticle
                                            .getString("datetime"));

                                    articleListInfo.setLike_count(jsonArticle
                                            .isNull("like_count") ? 0 : jsonArticle
                                            .getInt("like_count"));
                                    articleListInfo.setRead_count(jsonArticle
                                            .isNull("read_count") ? 0 : jsonArticle
                                            .getInt("read_count"));
                                    articleListInfo.setAuthor(jsonArticle
                                            .isNull("author") ? "" : jsonArticle
                                            .getString("author"));
                                    articleListInfo.setAuthor_avatar(jsonArticle
                                            .isNull("author_avatar_path") ? "" : jsonArticle
                                            .getString("author_avatar_path"));
                                    JSONArray arrLiker = new JSONArray();
                                    // getJSONArray throws if liked_user is missing. That ends the
                                    // loop, and the articles parsed before it are still returned.
                                    arrLiker = jsonArticle.getJSONArray("liked_user");
                                    if(arrLiker.length()>0){
                                        HashMap<Integer,String> liker = new HashMap<Integer, String>();
                                        ArrayList<Integer> liker_ids = new ArrayList<Integer>();
                                        // The liker ids keep the server's order, and the map gives
                                        // each id the avatar URL root + "/app/" + path. If an id
                                        // appears twice, the list keeps both entries and the map
                                        // keeps the last URL. The same two objects are set on the
                                        // item on every pass.
                                        for(int j=0;j<arrLiker.length();j++){
                                            JSONObject jsonLiker = new JSONObject();
                                            jsonLiker = arrLiker.getJSONObject(j);
                                            int liker_id = jsonLiker.isNull("user_id") ? 0 : jsonLiker.getInt("user_id");
                                            String avatarPath = jsonLiker.isNull("avatar_path") ? "" : jsonLiker.getString("avatar_path");
                                            liker_ids.add(j,Integer.valueOf(liker_id));
                                            liker.put(liker_id,Base.getRootUrl() + "/app/" + avatarPath);
                                            articleListInfo.setLiker_ids(liker_ids);
                                            articleListInfo.setLiker(liker);
                                        }
                                    }else{
                                        // With no likers, the item still gets empty, non-null
                                        // containers.
                                        ArrayList<Integer> liker_ids = new ArrayList<Integer>();
                                        HashMap<Integer,String> liker = new HashMap<Integer, String>();
                                        articleListInfo.setLiker_ids(liker_ids);
                                        articleListInfo.setLiker(liker);
                                    }
                                    articleListInfo.setId(jsonArticle
                                            .isNull("id") ? 0 : jsonArticle
                                            .getInt("id"));
                                    articleListInfo.setFeatured_image(jsonArticle.isNull("featured_image") ? "" : jsonArticle
                                            .getString("featured_image"));
                                    articleListInfo.setExcerpt(jsonArticle.isNull("excerpt") ? "" : jsonArticle
                                            .getString("excerpt"));
                                    articleListInfo.setType(jsonArticle.isNull("type") ? 0 : jsonArticle
                                            .getInt("type"));
                                    //设置参数
                                    articleListInfo.setAuthor_gender(jsonArticle.isNull("author_gender") ? 0 : jsonArticle.getInt("author_gender"));
                                    articleListInfo.setAuthor_rank(jsonArticle.isNull("author_rank") ? 0 : jsonArticle.getInt("author_rank"));
                                    articleListInfo.setHot_topic(jsonArticle.isNull("hot") ? false : jsonArticle.getBoolean("hot"));
                                    //存入列表
                                    listArticleInfo.add(articleListInfo);
                                }
                            }
                        }

                    }


                } catch (JSONException e) {
                    // Parse errors are only printed, and whatever was collected so far is
                    // returned.
                    e.printStackTrace();
                }
            }
            return listArticleInfo;
        }

        @Override
        protected void onPostExecute(List<ArticleListInfo> result) {
            // Message 1 turns auto refresh off whatever the outcome of the load.
            Message message = new Message();
            message.what = 1;
            autoRefreshHandler.sendMessage(message);
            // An empty result shows a toast, ends the refresh, undoes a pull-up page increment,
            // and may show the no-content view.
            if(result.size() == 0){
                Toast.makeText(mContext,mContext.getResources().getString(R.string.cannot_get_article_list),Toast.LENGTH_SHORT).show();
                mListView.onRefreshComplete();
                if(this.type == PullToRefreshTypeInfo.PULL_UP){
                    --mPage;

                }
                showNoContentBg();
                return;
            }else {

                if (result.size() == 1) {
                    // A single item with a true status and id 0 is the empty-page marker built in
                    // doInBackground.
                    if (result.get(0).getStatus() == true && result.get(0).getId() == 0) {
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.cannot_get_more),Toast.LENGTH_SHORT).show();
                        mListView.onRefreshComplete();
                        if(this.type == PullToRefreshTypeInfo.PULL_UP){
                            --mPage;
                        }
                        showNoContentBg();
                        return;
                    }else if(result.get(0).getStatus() == false){
                        try{
                            String errorMsg = result.get(0).getError();
                            if(errorMsg != null){
                                JSONObject jsonError = new JSONObject(errorMsg);
                                Toast.makeText(mContext,jsonError.getString("message"),Toast.LENGTH_SHORT).show();
                                if(this.type == PullToRefreshTypeInfo.PULL_UP){
                                    --mPage;
                                }
                            }else{
                                if(this.type == PullToRefreshTypeInfo.PULL_UP){
                                    --mPage;
                                }
                                return;
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }finally{
                            // The finally block runs on every path, including the return at 424,
                            // so the refresh indicator always stops; its own return ends the
                            // method either way.
                            mListView.onRefreshComplete();
                            return;
                        }
                    }
                }

                // A pull down places the results at the front of the adapter and a pull up places
                // them at the end. A single item with a true status and a non-zero id also arrives
                // here as a normal article.
                if (this.type == PullToRefreshTypeInfo.PULL_DOWN) {
                    //addItemFirst
                    mAdapter.addItemFirst(result);
                } else if (this.type == PullToRefreshTypeInfo.PULL_UP) {
                    //addItemLast
                    mAdapter.addItemLast(result);
                }
                //通知adapter更新
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                // A successful load hides both the no-network text and the loading image.
                noNetworkLayout.setVisibility(View.GONE);
                loading_img.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取列表item数量
     * @return
     */
    public int getAdapterLeftCount(){
        // Returns 0 before init has created the adapter.
        return mAdapter == null ? 0 : mAdapter.getCount();
    }
    //改变ListView的内容
    public void chooseTopTag(int categoryNum){
        // Switches the list to another category: it clears the reload flag, stops a running
        // refresh, and cancels the running task only when the list was refreshing. It then passes
        // an empty list to addItemFirst and starts a page-0 pull-down task directly, without the
        // RUNNING check used by AddItemToContainer. It needs init to have run, because it uses
        // mAdapter, mContext and noNetworkLayout.
        setDataChanged(false);
        category = categoryNum;
        if(mListView!=null&&mListView.isRefreshing()){
            mListView.onRefreshComplete();
            if(listArticleTask!=null
                    &&listArticleTask.getStatus() == AsyncTask.Status.RUNNING){
                listArticleTask.cancel(true);
            }
        }
        mAdapter.addItemFirst(new ArrayList<ArticleListInfo>());
        mAdapter.notifyDataSetChanged();
        //判断网络是否开启
        if (Helper.checkConnection(mContext)) {
            mPage = 0;
            listArticleTask = new ListArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, mPage,category);
            listArticleTask.execute();
            noNetworkLayout.setVisibility(View.GONE);
        } else {
            // Without a connection, no task is started and the no-network text is shown instead.
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }
    //在点击导航栏时要设置视图顶端的刷新
    public void setListRefresh(){
        // Runs only when no task is running. It limits pulls to the top, scrolls up and shows the
        // refresh header; the next task start switches the mode back to BOTH through message 0.
        if (listArticleTask != null&&listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            byBtnRefresh = true;
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mListView.scrollTo(0,0);
            mListView.setRefreshing();
        }

    }
    //判断是否要显示无内容图片的方法
    private void showNoContentBg() {
        // Changes the no-content view only while the no-network text is hidden. An empty adapter
        // shows the view, and otherwise it is made INVISIBLE.
        if(noNetworkLayout.getVisibility() == View.GONE){
            if(mAdapter.getCount() == 0){
                //如果listview的adapter中没有数据
                my_creation_no_content_layout.setVisibility(View.VISIBLE);

            }else{
                my_creation_no_content_layout.setVisibility(View.INVISIBLE);
            }
        }
    }
    public void scrollToTop(){
        // Moves the inner ListView to its first row.
        mListView.getRefreshableView().setSelection(0);
    }
    public void setDataChanged(boolean bool){
        isDataChanged = bool;
    }
    public boolean getDataChanged(){
        return isDataChanged;
    }
    public void onResume(){
        super.onResume();
        // When the flag is set, the category is reloaded 300 ms later. chooseTopTag clears the
        // flag, so this happens once until the flag is set again.
        if(getDataChanged()){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    //execute the task
                    chooseTopTag(category);
                }
            }, 300);
        }
        // Starts the analytics page with pageName, and onPause ends it with the same name.
        MobclickAgent.onPageStart(pageName);
    }

    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

}
