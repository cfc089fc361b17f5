/*
 * Shows the users who used one expression in a pull-to-refresh list, loading them from the server
 * page by page. onAttach registers a broadcast receiver, onCreateView inflates the layout once,
 * and onActivityCreated runs init to wire the list, adapter and refresh listener before publishing
 * the static instance. Pull gestures go through addItemToLikeContainer into a
 * GetExpDetailPersonTask. Its background step fetches and parses the users, and its onPostExecute
 * merges them into the adapter and sets the empty-state view and pull modes. refreshFirstData and
 * the broadcast both use refreshLikeDetail to restart loading, and exp_id and mPage are the state
 * shared with the task.
 */
package com.evlevel.fanspiedemo.expmall.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.UserInfo;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallExpDetailPersonAdapter;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpMallExpDetailPersonFragment extends Fragment{
    private static final String ARG_PARAM1 = "ExpDetailPersonFragment";
    /**
     * Static reference to the latest fragment whose activity setup has finished; it is assigned
     * only after init, so it is null before the first onActivityCreated.
     */
    public static ExpMallExpDetailPersonFragment instance = null;
    private Context mContext;
    private View rootView;

    /**
     * Starts at 0, is reset to 0 by a pull-down and pre-incremented before each pull-up request.
     * After a non-empty load it is overwritten with the last user's like id, so with a last like
     * id of 57 the next pull-up sends page 58.
     */
    private int mPage;//页号
    private PullToRefreshTypeInfo mType;

    private RelativeLayout show_no_content;
    private RelativeLayout show_no_network;

    private PullToRefreshListView mListView;
    private ExpMallExpDetailPersonAdapter mExpMallExpDetailPersonAdapter;

    /**
     * Sent as exp_id in every request; it stays 0 unless setExp_id is called before loading.
     */
    private int exp_id;
    // Async-task
    private GetExpDetailPersonTask expDetailPersonTask;
    private RefreshExpDetailPersonBR refreshExpDetailPersonBR;
    public ExpMallExpDetailPersonFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only on the first call; later calls return the same View object.
        if(rootView==null)
            rootView = inflater.inflate(R.layout.fragment_exp_detail_person, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        instance=this;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registered on the host activity for the expdetail_person action on every attach, and
        // unregistered in onDetach.
        refreshExpDetailPersonBR = new RefreshExpDetailPersonBR();
        IntentFilter refreshIntentFilter = new IntentFilter();
        refreshIntentFilter.addAction("com.evlevel.fanspiedemo.app.expdetail_person");
        activity.registerReceiver(refreshExpDetailPersonBR,refreshIntentFilter);

        super.onAttach(activity);
    }

    /**
     * Must run after onCreateView because it looks views up in rootView. The task created near the
     * end is never executed, so its PENDING status lets the first addItemToLikeContainer call
     * start a real load and lets refreshLikeDetail's null check pass.
     */
    private void init() {
        mContext = getActivity();
        show_no_content = (RelativeLayout)rootView.findViewById(R.id.expDetail_person_user_no_follows);
        show_no_network = (RelativeLayout)rootView.findViewById(R.id.expDetail_person_no_network);

        mListView =(PullToRefreshListView) rootView.findViewById(R.id.expDetail_person_pull_to_refresh_list);
        // 只支持下拉刷新
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置适配器
        mExpMallExpDetailPersonAdapter = new ExpMallExpDetailPersonAdapter(mContext);
        mListView.setAdapter(mExpMallExpDetailPersonAdapter);
        // 给ListView分配监听器，在该方法中设定上下滑刷新事件
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            // 下拉刷新
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = 0;
                addItemToLikeContainer(mContext, mPage, PullToRefreshTypeInfo.PULL_DOWN);
            }

            @Override
            // 上拉刷新
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // mPage is incremented before the request, so the page sent is one past the
                // current value.
                addItemToLikeContainer(mContext, ++ mPage, PullToRefreshTypeInfo.PULL_UP);
            }
        });

        // 创建异步任务
        expDetailPersonTask = new GetExpDetailPersonTask(mContext, 0, 1);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    // 列表为空时加载首屏数据
    public void refreshFirstData() {
        // Loads only when the adapter holds no users; when offline it shows the no-network view
        // and turns pulling off entirely.
        if (mExpMallExpDetailPersonAdapter.getDataSize() <= 0) {
            if (!Helper.checkConnection(mContext)) {
                show_no_network.setVisibility(View.VISIBLE);
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                show_no_network.setVisibility(View.GONE);
                refreshLikeDetail();
            }
        }
    }


    /**
     * The string is stored in the argument bundle under ARG_PARAM1, which the framework keeps when
     * it recreates the fragment.
     */
    public static ExpMallExpDetailPersonFragment newInstance(String categoryNumber) {
        ExpMallExpDetailPersonFragment fragment = new ExpMallExpDetailPersonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, categoryNumber);
        fragment.setArguments(args);
        return fragment;
    }


    // 关注与被关注的用户需要刷新关系
    public void updateUserRelationship(int userId, int relationship) {
        mExpMallExpDetailPersonAdapter.updateRelationShip(userId, relationship);
    }

    // 添加列表中的内容
    private void addItemToLikeContainer(Context context, int page, int type) {
        // While a load that was not cancelled is running, new pull requests are dropped rather than queued.
        if (expDetailPersonTask.getStatus() != AsyncTask.Status.RUNNING || expDetailPersonTask.isCancelled()) {
            // A fresh task object is needed each time because an AsyncTask can be executed only
            // once.
            expDetailPersonTask = new GetExpDetailPersonTask(context, page ,type);
            expDetailPersonTask.execute();
        }
    }

    private void refreshLikeDetail() {

        if (mListView != null && expDetailPersonTask != null) {
            // 如果异步任务仍在运行中
            if (expDetailPersonTask.getStatus() == AsyncTask.Status.RUNNING) {
                // cancel(true) asks for an interrupt, but the status stays RUNNING until the
                // background step ends, which is why addItemToLikeContainer also checks
                // isCancelled.
                expDetailPersonTask.cancel(true);
            }

            // The Handler is bound to the calling thread's looper. After 500 ms, setRefreshing
            // puts the list into its refreshing state, which is how a pull-down load starts
            // without a gesture.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mListView.setRefreshing();
                }
            }, 500);

        }
    }

    // 获取使用该表情的用户列表数据
    private class GetExpDetailPersonTask extends AsyncTask<String, Integer, ArrayList<UserInfo>> {
        /**
         * The request page and the merge rule (prepend for pull-down, append for pull-up) are
         * fixed when the task is created.
         */
        private int task_page;
        private Context mContext;
        private int type;

        private GetExpDetailPersonTask(Context context, int page_, int page_type) {
            mContext = context;
            type = page_type;
            task_page = page_;
        }

        @Override
        protected ArrayList<UserInfo> doInBackground(String... params) {
            ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
            // When offline, nothing is requested and an empty list comes back, which onPostExecute
            // treats as an empty page rather than a failure.
            boolean mark = Helper.checkConnection(mContext);

            try {
                if (mark) {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("type", 1);
                    jsonHttpBody.put("exp_id", exp_id);
                    jsonHttpBody.put("page", task_page);

                    SharedPreferences prefs = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = prefs.getString("cookie", null);
                    // The login cookie is sent only when one is stored under login_info.
                    if (cookie!=null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }

                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The three fields are serialized into one JSON text and percent-encoded by
                    // Uri.encode into the single value query parameter, for example type 1, exp_id
                    // 12, page 0.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/show_expression_used?value=" +
                            Uri.encode(jsonHttpBody.toString()), null, "GET");

                    if (strResult == null)
                        return null;

                    JSONObject jsonObject = new JSONObject(strResult);

                    // A false status yields null, the failure case in onPostExecute; a missing
                    // status or result key throws JSONException instead.
                    if (!jsonObject.getBoolean("status"))
                        return null;

                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    for (int i = 0; i < jsonArray.length(); i ++)
                    {
                        UserInfo userInfo = new UserInfo();
                        JSONObject jsonUser = jsonArray.getJSONObject(i);
                        // Null JSON fields become 0 or an empty string rather than failing the
                        // parse.
                        userInfo.setUserId(jsonUser.isNull("friend_id") ? 0:jsonUser.getInt("friend_id"));
                        userInfo.setUserNick(jsonUser.isNull("nickname") ? "":jsonUser.getString("nickname"));
                        userInfo.setAvatarPath(jsonUser.isNull("avatar") ? "":jsonUser.getString("avatar"));

                        int myFollow = jsonUser.isNull("my_friend") ? 0 : jsonUser.getInt("my_friend");
                        int myFans = jsonUser.isNull("friend_me") ? 0 : jsonUser.getInt("friend_me");

                        // my_friend and friend_me act as 0/1 flags. Neither set gives stranger,
                        // only friend_me (1 - 0 = 1) gives my_fans, only my_friend (0 - 1 = -1)
                        // gives my_follows, and both (1 + 1 = 2) give friend; any other pair
                        // leaves friendship unset.
                        if (myFans + myFollow == 0) {
                            userInfo.setFriendship(ArticleTypeInfo.Friendship.stranger);
                        } else if (myFans - myFollow == 1) {
                            userInfo.setFriendship(ArticleTypeInfo.Friendship.my_fans);
                        } else if (myFans - myFollow == -1) {
                            userInfo.setFriendship(ArticleTypeInfo.Friendship.my_follows);
                        } else if (myFans + myFollow == 2) {
                            userInfo.setFriendship(ArticleTypeInfo.Friendship.friend);
                        }

                        userList.add(userInfo);
                    }
                }

            } catch (JSONException e) {
                // After a parse error the users already added are still returned, so a bad record
                // part way through yields a partial list, not null.
                e.printStackTrace();
            }

            return userList;
        }

        @Override
        protected void onPostExecute(ArrayList<UserInfo> result) {

            // null means the server gave no response or reported a false status.
            if (result == null) {
                Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
                mListView.onRefreshComplete();
                return;
            }

            if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                if (result.size() > 0) {
                    mExpMallExpDetailPersonAdapter.addItemFirst(result);
                    // mPage now holds the last user's like id, which the next pull-up increments
                    // and sends as its page.
                    mPage = result.get(result.size() - 1).getLike_id();
                } else {
                    if (mExpMallExpDetailPersonAdapter.getDataSize() <= 0) {
                        show_no_content.setVisibility(View.VISIBLE);
                    } else {
                        show_no_content.setVisibility(View.GONE);
                    }
                    mListView.onRefreshComplete();
                    // An empty pull-down skips the adapter refresh and mode change only when mPage
                    // is non-zero. After a normal pull-down mPage is 0, so the code falls through
                    // and limits the list to pull-down while the no-content view shows.
                    if (mPage != 0){
                        return;
                    }
                }
            }

            // 拉取更多数据
            else if (type == PullToRefreshTypeInfo.PULL_UP) {

                // 说明接收到的是有效数据
                if (result.size() > 0) {
                    mExpMallExpDetailPersonAdapter.addItemLast(result);
                    mPage = result.get(result.size() - 1).getLike_id();
                }
                // 接受的是“空数据”，网络连接失败或后台数据已经全部拉完
                else {
                    // When offline, only the toast is shown and the code falls through to the
                    // common tail. When online, the end of data is reported, and with mPage
                    // non-zero, as it is after any pull-up, the tail is skipped.
                    if (!Helper.checkConnection(mContext)){
                        Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
                        mListView.onRefreshComplete();
                        if (mPage != 0){
                            return;
                        }
                    }
                }
            }

            // 如果列表有数据，隐藏无内容提示
            if (mExpMallExpDetailPersonAdapter.getDataSize() > 0) {
                show_no_content.setVisibility(View.GONE);
            }

            // 通知ListView页面数据修改
            mExpMallExpDetailPersonAdapter.notifyDataSetChanged();

            // 如果显示无内容提示，只支持下拉刷新
            if (show_no_content.getVisibility()== View.VISIBLE) {
                // While the no-content view is visible only pull-down is offered; otherwise both
                // directions are enabled so pull-up can load further pages.
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            mListView.onRefreshComplete();
        }

    }

    public AsyncTask getExpDetailPersonTask() {
        return expDetailPersonTask != null ? expDetailPersonTask : null;
    }
    /**
     * 广播接收类
     */
    public class RefreshExpDetailPersonBR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the action registered in onAttach is handled, and the reload goes through
            // refreshLikeDetail, which cancels any running task first.
            if("com.evlevel.fanspiedemo.app.expdetail_person".equals(action)){
                mExpMallExpDetailPersonAdapter.changeCurrentID();
                refreshLikeDetail();
            }
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // mContext is assigned in init, so unregistering depends on onActivityCreated having run
        // after onAttach; it refers to the same activity the receiver was registered on.
        if(refreshExpDetailPersonBR!=null){
            mContext.unregisterReceiver(refreshExpDetailPersonBR);
        }
    }
    public void setExp_id(int exp_id) {
        this.exp_id = exp_id;
    }
}
