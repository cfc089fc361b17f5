/*
 * Shows a home-screen list of topics that the user can pull down to reload and pull up to page
 * through, with a horizontal strip of top topics placed above the list as its header. init wires
 * the list and its refresh listener, and showNetworkLayout starts the first refresh when a
 * connection is present. Each refresh runs a ListTopicTask, and only one task runs at a time. The
 * task's background step fetches one page, merges the top topics into the shared topList and posts
 * a Handler message that rebuilds the header. It returns the admin and regular topics, which
 * onPostExecute uses to replace or extend the adapter's rows and to reset the pull mode.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.TopicInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a FansPieHomeActivity, and the page counter, running task and header
 * views are shared between the UI callbacks and the task.
 */
public class HomeTopicFragment extends HomeSuperFragment {

    private View rootView;
    private FansPieHomeActivity mActivity;
    private Context mContext;
    private static final String ARG_CATEGORY_NUMBER = "category_number";
    //刷新
    private PullToRefreshListView mListView;
    //话题列表和适配器
    private MyTopicAdapter mTopicAdapter;
    /**
     * At most one task is running at any time; addItemToContainer and setListRefresh both check
     * its status before starting another.
     */
    private ListTopicTask mTopicTask;
    //顶部广告
    private LinkedList<TopicInfo> topList;
    private boolean isBannerChanged = false;
    private RelativeLayout loading_layout;
    //自定义顶部布局

    private LinearLayout home_topic_item_ll;
    private HorizontalScrollView topic_head_hsc;
    private MyApplication myApplication;
    /**
     * Index of the last page requested, starting at 0. Pull-down resets it to 0, pull-up
     * increments it before the request, and an empty pull-up result rolls it back. For example,
     * after pages 0 and 1 a pull-up asks for 2, and if that returns nothing the counter goes back
     * to 1.
     */
    private int mTaskPage = 0;
    //网络异常
    private boolean isNetworkOK = false;
    private boolean byBtnRefresh = false;
    private TextView noNetworkLayout;
    //判断标志，是否添加了头部广告
    private boolean isInit = false;

    private static final int GET_BANNER_INFO_FAILED = -1;
    private static final int GET_BANNER_INFO_SUCC   = -2;
    private static final int GET_BANNER_INFO_UPD   = -3;

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the fragment.
     * The task posts to it from its worker thread, so the header is rebuilt in handleMessage on
     * that constructing thread rather than on the worker.
     */
    private Handler topicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_BANNER_INFO_UPD: {
                    int len = msg.arg1;
                    // Rebuilds the header even when len is 0, but initHeadView ignores a zero
                    // length anyway.
                    initHeadView(len);
                    break;
                }
                case GET_BANNER_INFO_SUCC: {
                    int len = msg.arg1;
                    // arg1 carries topList.size() at send time, so a header is only built when at
                    // least one top topic is held.
                    if (len >= 1) {
                        initHeadView(len);
                    }
                    break;
                }
                case GET_BANNER_INFO_FAILED:
                    break;
                default:
                    break;
            }
        }

    };
    private boolean isStop = false;
    private int distance = 1;
    private int orientation = 0;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static HomeTopicFragment newInstance(int categoryNumber) {
        HomeTopicFragment fragment = new HomeTopicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the fragment is attached to any other activity type, and mActivity is
        // later used as the Intent source for topic screens.
        mActivity = (FansPieHomeActivity)activity;
        mContext = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and reused, so later view recreation returns the same
        // hierarchy, and init runs again on those same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_topic_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it needs
        // getActivity().getApplication() and the attached context.
        init();
    }

    public void init() {
        myApplication = (MyApplication)getActivity().getApplication();
        CheckApplication checkApplication = new CheckApplication(mContext);
        // Hands the application's isNormal flag to CheckApplication before any list setup happens.
        checkApplication.restartApp(myApplication.isNormal());

        // A fresh topList means the next banner merge treats every top topic as new. isInit is not
        // reset, so the existing header container is refilled rather than added a second time.
        topList = new LinkedList<>();

        loading_layout = (RelativeLayout)rootView.findViewById(R.id.loading_layout);
        //下拉刷新列表
        mListView   = (PullToRefreshListView)rootView.findViewById(R.id.pull_to_refresh_list);
        noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);

        //adapter
        mTopicAdapter = new MyTopicAdapter(mContext);
        mListView.setAdapter(mTopicAdapter);
        //下拉
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载顶部新数据
                mTaskPage = 0;
                addItemToContainer(mContext, mTaskPage, PullToRefreshTypeInfo.PULL_DOWN);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The page is advanced before the request, even if addItemToContainer then drops
                // the call because a task is still running.
                mTaskPage++;
                //加载更多数据
                addItemToContainer(mContext, mTaskPage, PullToRefreshTypeInfo.PULL_UP);
            }
        });
        // Either starts the first load or shows the no-network text in place of the list.
        showNetworkLayout();
    }

    //banner部分代码

    private void initHeadView(int topLen) {
        // Builds the item views from topList on every call. Only the first header is attached to
        // the list, guarded by isInit, so repeated calls never stack a second header; later calls
        // refill the attached header's container instead.
        if (topLen != 0) {
            View headView;
            // A new head view is inflated on every call, but after the first call only its
            // replacement is discarded. The items go into the container held from the first
            // header.
            headView = LayoutInflater.from(mContext).inflate(R.layout.home_topic_item_new_head, null);
            if (isInit == false) {
                topic_head_hsc = (HorizontalScrollView)headView.findViewById(R.id.home_topic_item_hsc);
                home_topic_item_ll = (LinearLayout)headView.findViewById(R.id.home_topic_item_ll);
            } else {
                home_topic_item_ll.removeAllViews();
            }
            headView.setTag(0);

            //动态设置
            for (int index = 0; index < topList.size(); index++) {
                TopicInfo info = topList.get(index);
                int id    = topList.get(index).getId();
                Uri path  = Uri.parse(info.getThumbPath());
                String title = info.getTitle();
                // The last top topic uses a different item layout, home_topic_top_item2. Every
                // other entry uses home_topic_top_item, and both bind the same id tag, image,
                // title and click listener.
                if (index == topList.size() - 1) {
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.home_topic_top_item2, null);
                    //获取其中的控件
                    LinearLayout home_topic_item = (LinearLayout)itemView.findViewById(R.id.home_topic_item_lay);
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView)itemView.findViewById(R.id.home_topic_item_img);

                    TextView topic_title = (TextView)itemView.findViewById(R.id.home_topic_item_title);
                    //设置data
                    home_topic_item.setTag(id);
                    simpleDraweeView.setImageURI(path);
                    topic_title.setText(title);
                    //监听跳转
                    home_topic_item.setOnClickListener(new onTopItemClickListener());
                    //添加到容器
                    home_topic_item_ll.addView(itemView);
                } else {
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.home_topic_top_item, null);
                    //获取其中的控件
                    LinearLayout home_topic_item = (LinearLayout)itemView.findViewById(R.id.home_topic_item_lay);
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView)itemView.findViewById(R.id.home_topic_item_img);
                    TextView topic_title = (TextView)itemView.findViewById(R.id.home_topic_item_title);
                    //设置data
                    home_topic_item.setTag(id);
                    simpleDraweeView.setImageURI(path);
                    topic_title.setText(title);
                    //监听跳转
                    home_topic_item.setOnClickListener(new onTopItemClickListener());
                    //添加到容器
                    home_topic_item_ll.addView(itemView);
                }
            }
            //只添加一次头部
            if (isInit == false) {
                // A ListView header must be added through getRefreshableView, because
                // PullToRefreshListView wraps the real ListView.
                mListView.getRefreshableView().addHeaderView(headView);
                isInit = true;
            }
        }

    }

    public void showNetworkLayout() {
        // Without a connection the list is hidden and no request is made. With one, the refresh
        // indicator is started 500 ms later so the pull-to-refresh listener drives the load.
        if (Helper.checkConnection(mContext)) {
            noNetworkLayout.setVisibility(View.INVISIBLE);
            this.mListView.setVisibility(View.VISIBLE);
            byBtnRefresh = true;
            mTaskPage = 0;
            // The delay gives the freshly laid out list time before setRefreshing is called. The
            // Handler is bound to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mListView.setRefreshing();
                }
            }, 500);
        } else {
            this.mListView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    public void addItemToContainer(Context context, int page, int type) {
        // A request made while a task is running is dropped rather than queued. A finished or
        // never-started task is replaced with a new one, because an AsyncTask can run only once.
        if (mTopicTask == null || mTopicTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTopicTask = new ListTopicTask(context, type, page);
            mTopicTask.execute();
        }
    }

    @Override
    public void scrollToTop() {
        this.mListView.getRefreshableView().setSelection(0);
    }

    @Override
    public void setListRefresh() {
        // Ignored while a load is in progress, so a manual refresh never overlaps a running task.
        if (mTopicTask == null || mTopicTask.getStatus() != AsyncTask.Status.RUNNING) {
            byBtnRefresh = true;
            mTaskPage = 0;
            if (this.mListView != null) {
                // Any refresh indicator still showing is closed first, so the refresh started by
                // showNetworkLayout begins from a clean state.
                if (this.mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
                // Pull-up is disabled until onPostExecute sees data and switches back to BOTH.
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.scrollTo(0, 0);
                showNetworkLayout();
            }
        }
    }

    /**
     * Reloads only when there is no adapter yet or it holds no rows; a populated list is left as
     * it is.
     */
    @Override
    public void reloadData() {
        //没有数据时重新加载
        if (mTopicAdapter == null || mTopicAdapter.getCount() <= 0) {
            setListRefresh();
        }
    }

    @Override
    @Deprecated
    public void updateAdapterForComment(int article_id, CommentsInfo commentsInfo) {

    }

    /**
     * Bumps the count shown for one topic. Nothing happens before init has created the adapter.
     */
    public void refreshData(int topic_id) {
        if(mTopicAdapter != null) {
            mTopicAdapter.refreshAddOne(topic_id);
        }
    }

    private class MyTopicAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Holds the admin topics first, then the regular topics. Pull-down replaces its contents,
         * and pull-up appends to them.
         */
        private LinkedList<TopicInfo> mInfo;

        public MyTopicAdapter(Context context) {
            this.mContext = context;
            this.mInfo = new LinkedList<>();
        }

        @Override
        public int getCount() {
            return mInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mInfo.get(position).getId();
        }

        public void addItemLast(List<TopicInfo> data){
            for (TopicInfo info : data){
                mInfo.addLast(info);
            }
        }

        public void addItemFirst(List<TopicInfo> data){
            // Replaces all rows with the new page rather than prepending to them; this is how
            // pull-down discards older pages.
            mInfo.clear();
            mInfo.addAll(data);
        }

        public void refreshAddOne(int topic_id) {
            // Only the first row with a matching id is incremented; for example, a count of 4
            // becomes 5. The list is redrawn even when no id matched.
            for (TopicInfo topicInfo : mInfo) {
                if (topicInfo.getId() == topic_id) {
                    topicInfo.setTtCount(topicInfo.getTtCount() + 1);
                    break;
                }
            }
            // Called here so callers only need refreshAddOne to update the visible count.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TopicInfo topicInfo = mInfo.get(position);
            TopicHolder mTopicHolder;

            // A recycled row reuses the TopicHolder stored in its tag, so findViewById runs only
            // when a row view is first created.
            if (convertView == null) {
                mTopicHolder = new TopicHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_topic_item_new, null);

                mTopicHolder.home_topic_item_layout = (LinearLayout)convertView.findViewById(R.id.home_topic_item_layout);
                mTopicHolder.home_topic_item_img = (SimpleDraweeView)convertView.findViewById(R.id.home_topic_item_img);
                mTopicHolder.home_topic_item_title = (TextView)convertView.findViewById(R.id.home_topic_item_title);
                mTopicHolder.home_topic_item_count = (TextView)convertView.findViewById(R.id.home_topic_item_count);

                mTopicHolder.home_my_topic_flag_img = (ImageView)convertView.findViewById(R.id.home_my_topic_flag_img);
                mTopicHolder.my_topic_flag_ll = (LinearLayout)convertView.findViewById(R.id.my_topic_flag_ll);

                convertView.setTag(mTopicHolder);
            }else {
                mTopicHolder = (TopicHolder)convertView.getTag();
            }

            // A null or empty thumbnail path skips setImageURI entirely instead of parsing an
            // empty Uri.
            if (topicInfo.getThumbPath() != null && topicInfo.getThumbPath().length() > 0) {
                mTopicHolder.home_topic_item_img.setImageURI(Uri.parse(topicInfo.getThumbPath()));
            }

            // Both flag views are set on every bind because rows are recycled; admin topics are
            // the ones marked with setMyTopic(true) in the task.
            if (topicInfo.isMyTopic()) {
                mTopicHolder.my_topic_flag_ll.setVisibility(View.VISIBLE);
                mTopicHolder.home_my_topic_flag_img.setVisibility(View.VISIBLE);
            }else {
                mTopicHolder.my_topic_flag_ll.setVisibility(View.GONE);
                mTopicHolder.home_my_topic_flag_img.setVisibility(View.INVISIBLE);
            }

            mTopicHolder.home_topic_item_title.setText(topicInfo.getTitle());
            mTopicHolder.home_topic_item_count.setText(String.valueOf(topicInfo.getTtCount()));

            // A new listener is set on each bind so the click captures this row's topicInfo rather
            // than the row that last used the recycled view. The topic screen reads the id from
            // the "topic_id" extra.
            mTopicHolder.home_topic_item_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent(mActivity, FansPieNewTopicActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("topic_id", topicInfo.getId());
                    it.putExtras(bundle);
                    startActivity(it);
                }
            });

            return convertView;
        }

        private class TopicHolder {
            LinearLayout home_topic_item_layout;
            SimpleDraweeView home_topic_item_img;
            TextView home_topic_item_title;
            TextView home_topic_item_count;
            ImageView home_my_topic_flag_img;
            LinearLayout my_topic_flag_ll;
        }

    }

    /**
     * The background step returns the admin and regular topics and updates topList as a side
     * effect. onPostExecute turns that list into adapter changes.
     */
    private class ListTopicTask extends AsyncTask<String, Integer, List<TopicInfo>> {

        /**
         * Shadows the fragment's counter and is captured at construction, so later changes to the
         * fragment's page do not affect a request already in flight.
         */
        private int mTaskPage;
        private int mPullType;
        private Context mContext;
        /**
         * One Message per task. Each path through doInBackground sends it at most once: on a null
         * response, on a false status, or after the banner merge.
         */
        private Message message ;

        public ListTopicTask(Context context, int type, int page) {
            super();
            this.mContext = context;
            this.mTaskPage = page;
            this.mPullType = type;
            this.message = new Message();
        }

        @Override
        protected List<TopicInfo> doInBackground(String... strings) {
            List<TopicInfo> topicList = new LinkedList<>();

            // Without a connection nothing is fetched and an empty list is returned, which
            // onPostExecute treats as "no data".
            boolean checkConnection = Helper.checkConnection(mContext);
            try {
                if (checkConnection) {
                    JSONObject jsonHttpBody = new JSONObject();

                    jsonHttpBody.put("page", mTaskPage);

                    // A stored "cookie" from the login_info preferences is sent with the request
                    // when present; without it the request goes out with no Cookie header.
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    /*都需要传参数page*/
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() +"/app/list_theme_main?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");

                    // A null response body counts as a failure. No topics are parsed, so the empty
                    // list reaches onPostExecute.
                    if (strResult == null) {
                        message.what = GET_BANNER_INFO_FAILED;
                        topicHandler.sendMessage(message);
                    } else {

                        // The response must have a boolean "status" and, when it is true, a
                        // "result" string that holds its own JSON object.
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (!jsonObject.getBoolean("status")) {
                            /*网络出错或其他*/
                            message.what = GET_BANNER_INFO_FAILED;
                            topicHandler.sendMessage(message);
                        }else {
                            //解析广告
                            JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
                            JSONArray topArray = new JSONArray(jsonResult.getString("top_theme_list"));
                            //广告数据
                            LinkedList<Integer> oldList = new LinkedList<>();
                            // Records the ids held before this response so new top topics can be
                            // told apart from ones already shown.
                            for (TopicInfo info : topList) {
                                oldList.add(info.getId());
                            }

                            for (int i = 0; i < topArray.length(); i++) {
                                TopicInfo topicInfo = new TopicInfo();
                                JSONObject jsonArticle = topArray.getJSONObject(i);
                                topicInfo.setId(jsonArticle.isNull("theme_id") ? 0 : jsonArticle.getInt("theme_id"));
                                topicInfo.setTitle(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
                                topicInfo.setThumbPath(jsonArticle.isNull("path2") ? "" : jsonArticle.getString("path2"));
                                topicInfo.setTtCount(jsonArticle.isNull("article_count") ? 0 : jsonArticle.getInt("article_count"));
                                //添加
                                if (oldList.size() <= topArray.length()) {
                                    // When the response has at least as many top topics as are
                                    // held, only unseen ids are appended and existing entries
                                    // stay. For example, holding ids {1,2} and receiving {1,2,5}
                                    // makes topList {1,2,5}.
                                    if (!oldList.contains(topicInfo.getId())) {
                                        topList.add(topicInfo);
                                        isBannerChanged = true;
                                    }
                                }else {
                                    // When the response has fewer top topics than are held, the
                                    // list is cleared on the first entry and rebuilt from the
                                    // response. For example, holding 3 and receiving 2 leaves
                                    // exactly those 2. An empty top_theme_list never enters the
                                    // loop, so topList is left unchanged.
                                    if (i == 0) {
                                        topList.clear();
                                    }
                                    topList.add(topicInfo);
                                    isBannerChanged = false;
                                }
                            }

                            //通知更新头部
                            if (topList.size() > 0) {
                                // Sent whenever any top topics are held, including ones kept from
                                // earlier responses, so the header is refilled after each
                                // successful load.
                                message.what = GET_BANNER_INFO_SUCC;
                                message.arg1 = topList.size();
                                topicHandler.sendMessage(message);
                            }

                            //解析我的话题
                            JSONArray adminArray = new JSONArray(jsonResult.getString("admin_theme_list"));
                            // Admin topics come first in the result and are flagged, which makes
                            // getView show the my-topic marker.
                            for (int i = 0; i < adminArray.length(); i++) {
                                TopicInfo topicInfo = new TopicInfo();
                                JSONObject jsonArticle = adminArray.getJSONObject(i);

                                topicInfo.setMyTopic(true);
                                topicInfo.setId(jsonArticle.isNull("theme_id") ? 0 : jsonArticle.getInt("theme_id"));
                                topicInfo.setTitle(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
                                topicInfo.setThumbPath(jsonArticle.isNull("path2") ? "" : jsonArticle.getString("path2"));
                                topicInfo.setTtCount(jsonArticle.isNull("article_count") ? 0 : jsonArticle.getInt("article_count"));

                                topicList.add(topicInfo);
                            }

                            //解析热门话题
                            JSONArray normalArray = new JSONArray(jsonResult.getString("theme_list"));
                            // Each regular topic is checked against every entry collected so far,
                            // admin and regular alike. An admin topic is therefore not listed
                            // twice, and repeated ids in theme_list collapse to one row.
                            for (int i = 0; i < normalArray.length(); i++) {
                                TopicInfo topicInfo = new TopicInfo();
                                JSONObject jsonArticle = normalArray.getJSONObject(i);

                                topicInfo.setMyTopic(false);
                                topicInfo.setId(jsonArticle.isNull("theme_id") ? 0 : jsonArticle.getInt("theme_id"));

                                // A missing theme_id becomes 0, so several entries without an id
                                // also collapse to a single row.
                                boolean isExist = false;
                                for (int j = 0;j < topicList.size();j++) {
                                    if (topicList.get(j).getId() == topicInfo.getId()) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    topicInfo.setTitle(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
                                    topicInfo.setThumbPath(jsonArticle.isNull("path2") ? "" : jsonArticle.getString("path2"));
                                    topicInfo.setTtCount(jsonArticle.isNull("article_count") ? 0 : jsonArticle.getInt("article_count"));
                                    topicList.add(topicInfo);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error stops parsing, and whatever topics were collected before it are
                // still returned.
                e.printStackTrace();
            }
            // An empty list covers no connection, failure, false status and empty responses alike;
            // onPostExecute does not tell these cases apart.
            return topicList;
        }

        /**
         * Runs on the UI thread, so the refresh indicator, adapter and empty-state views can be
         * changed directly.
         */
        protected void onPostExecute(List<TopicInfo> result) {
            /*在UI Thread中执行， 可以更新UI*/

            mListView.onRefreshComplete();

            //防止出现loading和no_net_work同时出现
            if (loading_layout != null) {
                // Hides the initial loading view after the first result, whatever that result is,
                // so it never shows alongside the no-network text.
                if (loading_layout.getVisibility() == View.VISIBLE) {
                    loading_layout.setVisibility(View.GONE);
                }
            }
            //没有加载到数据
            if (result.size() == 0) {

                //上拉加载，已无更多返回数据，页码回退
                if (mPullType == PullToRefreshTypeInfo.PULL_UP) {
                    // A pull-up that returns nothing shows a toast and moves the fragment's page
                    // counter back, so the next pull-up asks for the same page again.
                    Toast.makeText(mContext, R.string.cannot_get_more, Toast.LENGTH_SHORT).show();
                    HomeTopicFragment.this.mTaskPage--;
                }

                //都设置成“加入页面时第一次加载或没有数据或加载失败”的样式
                if (mTopicAdapter.getCount() > 0) {
                    // Pull-up stays available only while there are rows to extend. An empty list
                    // allows only pull-down, so the user cannot page past nothing.
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }else{
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

            }else {

                // Any non-empty page turns pull-up back on after setListRefresh restricted the
                // mode to pull-down.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);

                if (mPullType == PullToRefreshTypeInfo.PULL_DOWN) { //下拉刷新

                    // Pull-down replaces the rows with the first page, matching the page counter
                    // reset to 0.
                    mTopicAdapter.addItemFirst(result);
                    mTopicAdapter.notifyDataSetChanged();

                }else if (mPullType == PullToRefreshTypeInfo.PULL_UP) { //上拉刷新

                    // Pull-up appends the page after the existing rows.
                    mTopicAdapter.addItemLast(result);
                    mTopicAdapter.notifyDataSetChanged();
                }
                noNetworkLayout.setVisibility(View.GONE);
            }
        }
    }

    private class onTopItemClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // The tag is the topic id set by initHeadView on each item layout, and it opens the
            // same topic screen with the same "topic_id" extra as a list row.
            Integer topicId = (Integer)v.getTag();
            Intent it = new Intent(mActivity, FansPieNewTopicActivity.class);
            Bundle bundle=new Bundle();
            bundle.putInt("topic_id", topicId);
            it.putExtras(bundle);
            startActivity(it);
        }
    }
}
