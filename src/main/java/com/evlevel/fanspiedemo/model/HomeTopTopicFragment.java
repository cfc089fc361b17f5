/*
 * Shows a pull-to-refresh list of top topics on the home screen, loaded from the server's
 * topic-with-tag endpoint. init wires up the list, the adapter and the refresh listener once the
 * activity exists. showNetworkLayout then either shows an offline message or starts a refresh
 * after a short delay. Each refresh runs a new ListTopicTagTask: its background step fetches JSON
 * and parses it into ArticleListInfo items, and its post step feeds the adapter, ends the refresh
 * indicator and stops the home activity's refresh-button animation. mTaskPage and byBtnRefresh are
 * shared by the listener, the host-facing refresh methods and the task.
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
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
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

public class HomeTopTopicFragment extends HomeSuperFragment {
    public static final String ARG_CATEGORY_NUMBER = "category_number";

    private MyApplication myApplication;
    private FansPieHomeActivity mActivity;
    private ListTopicTagTask listTopicTagTask;

    /**
     * Set by setListRefresh and cleared by the next ListTopicTagTask constructor, so only a
     * refresh started from the host's button turns on its animation.
     */
    private boolean byBtnRefresh = false;
    private PullToRefreshListView mListView;
    private ListTopicDailyAdapter mAdapter;
    private Context mContext;
    private View rootView;
    private TextView noNetworkLayout;
    private ImageView loading_img;
    /**
     * Index of the last requested page: reset to 0 on pull-down and on button refresh, raised
     * before each pull-up, and lowered again when a pull-up returns nothing.
     */
    private int mTaskPage = 0;

    /**
     * Keeps the category number in the arguments Bundle, which the framework restores when it
     * recreates the fragment, instead of passing it to a constructor.
     */
    public static HomeTopTopicFragment newInstance(int categoryNumber) {
        HomeTopTopicFragment fragment = new HomeTopTopicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity; mActivity is later
        // used to toggle the refresh-button animation.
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
        // The inflated view is kept in rootView and returned on later calls, so the same list and
        // adapter are reused when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pull_to_refresh_list_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init must run after onCreateView because it reads views from rootView and needs
        // getActivity().getApplication().
        init();
    }

    private void init() {
        myApplication = (MyApplication) getActivity().getApplication();
        CheckApplication checkApplication = new CheckApplication(mContext);
        checkApplication.restartApp(myApplication.isNormal());

        //Get the listview view.
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_list);
        noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);
        loading_img = (ImageView) rootView.findViewById(R.id.loading_img);

        // Set Adapter to the ListView.
        mAdapter = new ListTopicDailyAdapter(mContext);
        mListView.setAdapter(mAdapter);

        //Set the pullon refresh mode.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A task is created but not executed so that listTopicTagTask is never null.
        // addItemToCollectContainer reads its status without a null check, and a task that never
        // ran is not RUNNING, which lets the first pull-up through.
        listTopicTagTask = new ListTopicTagTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //Reset the page index.
                mTaskPage = 0;
                //Create and start a new task.
                listTopicTagTask = new ListTopicTagTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, mTaskPage);
                // An AsyncTask instance can run only once, so every refresh builds a new one;
                // pull-down starts it without checking whether another task is running.
                listTopicTagTask.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the call, so from 0 the first pull-up requests page 1;
                // onPostExecute lowers it again if that page comes back empty.
                addItemToCollectContainer(mContext, ++mTaskPage, PullToRefreshTypeInfo.PULL_UP);
            }
        });

        //Determine whether show the no network layout.
        showNetworkLayout();
    }

    /**
     * Determine whether show the no network layout.
     */
    public void showNetworkLayout() {
        if (Helper.checkConnection(mContext)) {
            noNetworkLayout.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.VISIBLE);
            // After 500 ms, setRefreshing() puts the list into its refreshing state, which reaches
            // onPullDownToRefresh through the listener set in init and so starts the load.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setRefreshing();
                }
            }, 500);
        } else {
            // While offline no task starts, and the list stays hidden until showNetworkLayout runs
            // again, for example from setListRefresh.
            mListView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start the task to get topic data, unless one is already running.
     *
     * @param context  The application context.
     * @param offset   The page index.
     * @param taskType 1: PULL_FROM_START, 2: PULL_FROM_END.
     */
    public void addItemToCollectContainer(Context context, int offset, int taskType) {
        // A request that arrives while a task is running is dropped, not queued.
        if (listTopicTagTask.getStatus() != AsyncTask.Status.RUNNING) {
            listTopicTagTask = new ListTopicTagTask(context, taskType, offset);
            listTopicTagTask.execute();
        }
    }

    /**
     * Scroll to the top of listview.
     */
    @Override
    public void scrollToTop() {
        // setSelection goes to the wrapped ListView returned by getRefreshableView, not to the
        // pull-to-refresh container.
        mListView.getRefreshableView().setSelection(0);
    }

    /**
     * Implements the HomeSuperFragment interface.
     * Make listview refresh for set mode PULL_FROM_START.
     */
    @Override
    public void setListRefresh() {
        //If the task is not running, make the script do pulldown refresh.
        if (listTopicTagTask == null || listTopicTagTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Stays set until the next task is created; when offline, showNetworkLayout starts no
            // task, so the flag waits for a later refresh.
            byBtnRefresh = true;

            //Set the offset.
            mTaskPage = 0;
            if (mListView != null) {
                //If listview will refresh, onRefreshComplete method first.
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.scrollTo(0, 0);
                // When online, this is what starts the reload, through the delayed setRefreshing
                // call.
                showNetworkLayout();
            }
        }
    }

    /**
     * Implements the HomeSuperFragment interface.
     * If the listview has no data, invoke the SetListRefresh interface.
     */
    @Override
    public void reloadData() {
        // A null adapter means init has not run yet; setListRefresh then only sets byBtnRefresh
        // and mTaskPage, because mListView is still null.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            setListRefresh();
        }
    }

    @Deprecated
    @Override
    public void updateAdapterForComment(final int article_id, final CommentsInfo commentsInfo) {
    }

    /**
     * Async task to get article list.
     * Returns an empty list when there is no network.
     */
    private class ListTopicTagTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
        /**
         * This field shadows the fragment's mContext; the task reads preferences and connectivity
         * through the context it was given.
         */
        private Context mContext;
        private int mPullType;

        /**
         * Constructor.
         *
         * @param context  The application context.
         * @param taskType 1: PULL_FROM_START, 2: PULL_FROM_END.
         * @param offset   The page index.
         */
        public ListTopicTagTask(Context context, int taskType, int offset) {
            mContext = context;
            mPullType = taskType;
            // mActivity is only called when FansPieHomeActivity.instance is non-null. Clearing
            // byBtnRefresh means only one task per button press starts the animation.
            if (byBtnRefresh == true
                    && FansPieHomeActivity.instance != null) {
                mActivity.setRefreshBtnAnim(true);
                byBtnRefresh = false;
            }
        }

        @Override
        protected List<ArticleListInfo> doInBackground(String... strings) {
            List<ArticleListInfo> diyArticleList = new LinkedList<>();

            if (Helper.checkConnection(mContext)) {
                SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                // A stored login cookie, if present, is sent as a Cookie header; without one the
                // request goes out with no cookie.
                String cookie = localSharedPreferences.getString("cookie", null);
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("type", 2);

                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The JSON {"type":2} is URI-encoded into the value query parameter of a GET
                    // request; the form Content-Type header is set even though no body is passed.
                    String strResult = HttpUtil.getStringFromUrl(
                            Base.getRootUrl()
                                    + "/app/list_singlepic2_theme_with_tag?value="
                                    + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    // A null response, a false status or an empty result array all leave the list
                    // empty, which onPostExecute treats as no data.
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        boolean status = jsonObject.getBoolean("status");
                        if (status == true) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            if (jsonArray.length() != 0) {
                                // tagName holds the previous item's tag, so isTop marks the first
                                // item of each run of equal tag names: tags A, A, B, A give true,
                                // false, true, true. A leading item with an empty tag is not
                                // marked, because tagName starts empty.
                                String tagName = "";

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArticleListInfo diyArticleInfo = new ArticleListInfo();
                                    JSONObject jsonArticle = jsonArray.getJSONObject(i);

                                    diyArticleInfo.setStatus(!jsonObject.isNull("status") ? jsonObject.getBoolean("status") : false);
                                    diyArticleInfo.setError(!jsonObject.isNull("error") ? jsonObject.getString("error") : "");
                                    diyArticleInfo.setResult(!jsonObject.isNull("result") ? jsonObject.getString("result") : "");
                                    diyArticleInfo.setType(5);//type 5 is top topic.
                                    diyArticleInfo.setId(!jsonArticle.isNull("theme_id") ? jsonArticle.getInt("theme_id") : 0);
                                    diyArticleInfo.setTheme_id(!jsonArticle.isNull("theme_id") ? jsonArticle.getInt("theme_id") : 0);
                                    diyArticleInfo.setTagPath(!jsonArticle.isNull("src") ? Base.getRootUrl() + "/app/" + jsonArticle.getString("src") : "");
                                    diyArticleInfo.setTagName(!jsonArticle.isNull("tag_name") ? jsonArticle.getString("tag_name") : "");
                                    if (!tagName.equals(diyArticleInfo.getTagName())) {
                                        tagName = diyArticleInfo.getTagName();
                                        diyArticleInfo.setIsTop(true);
                                    } else {
                                        diyArticleInfo.setIsTop(false);
                                    }

                                    diyArticleInfo.setThumb_path(!jsonArticle.isNull("path") ? Base.getRootUrl() + "/app/" + jsonArticle.getString("path") : "");
                                    FeaturedImageWInfo smallImageWInfo = new FeaturedImageWInfo();
                                    // featured_image_size and its width and height are read
                                    // without null checks. If any of them is missing, the
                                    // JSONException ends the loop, and the items added before it
                                    // are still returned.
                                    JSONObject image_s_Size = jsonArticle.getJSONObject("featured_image_size");
                                    smallImageWInfo.setWidth(image_s_Size.getInt("width"));
                                    smallImageWInfo.setHeight(image_s_Size.getInt("height"));
                                    diyArticleInfo.setFeatured_image_w_info(smallImageWInfo);

                                    diyArticleInfo.setDescription(!jsonArticle.isNull("description") ? jsonArticle.getString("description") : "");

                                    diyArticleInfo.setJoined_count(!jsonArticle.isNull("user_cnt") ? jsonArticle.getInt("user_cnt") : 0);
                                    diyArticleInfo.setBe_vote(!jsonArticle.isNull("be_vote_theme") ? jsonArticle.getInt("be_vote_theme") : 0);

                                    diyArticleList.add(diyArticleInfo);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return diyArticleList;
        }

        @Override
        protected void onPostExecute(final List<ArticleListInfo> result) {
            mActivity.setRefreshBtnAnim(false);
            // Message what 1 tells autoRefreshHandlerLeft to disable auto refresh on the list
            // after every finished load, whether or not it returned data.
            Message message = new Message();
            message.what = 1;
            autoRefreshHandlerLeft.sendMessage(message);
            // An empty result ends the refresh indicator without touching the adapter. For a
            // pull-up it lowers mTaskPage, for example from 3 back to 2, so the next pull-up asks
            // for the same page again; the offline text is left as it was.
            if (result.size() == 0) {
                mListView.onRefreshComplete();
                if (mPullType == PullToRefreshTypeInfo.PULL_UP) {
                    mTaskPage--;
                }
            } else {
                // Pull-down results replace the existing items, and pull-up results are
                // added after them.
                if (mPullType == PullToRefreshTypeInfo.PULL_DOWN) { // 下拉
                    mAdapter.addItemFirst(result);
                } else if (mPullType == PullToRefreshTypeInfo.PULL_UP) {
                    mAdapter.addItemLast(result);
                }
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                noNetworkLayout.setVisibility(View.GONE);
                // The loading image and the offline text are hidden only when data arrived.
                loading_img.setVisibility(View.GONE);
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

    /**
     * Enables (what 0) or disables (what 1) the auto refresh of the list.
     */
    private Handler autoRefreshHandlerLeft = new Handler(new Handler.Callback() {
        // Handler(Callback) uses the looper of the thread that constructs the fragment, so the
        // task's message is handled there; returning true marks the message as handled.
        @Override
        public boolean handleMessage(Message msg) {
            // Any other what value is ignored.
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
}
