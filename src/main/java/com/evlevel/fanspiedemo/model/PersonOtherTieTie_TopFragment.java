/*
 * Shows another user's recommended DIY posts in a pull-to-refresh list and loads them page by page
 * from the server. newInstance stores the category argument. onCreateView inflates the layout
 * once. onActivityCreated calls init, which binds the views and the adapter, then either shows the
 * no-network layout or starts the first GetUserTopDiyTask after 1.5 seconds. Each task posts the
 * user id and the paging cursor mSquareID, parses the returned articles and updates the cursor in
 * the background. Its onPostExecute then fills the adapter or shows the empty state or a toast.
 * setUserID must be called before a task runs for the request to carry that id.
 */
package com.evlevel.fanspiedemo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.SquareAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.UserDiyInfo;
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

@Deprecated
/*
* 其他用户信息页面热门帖帖详情
* */

public class PersonOtherTieTie_TopFragment extends Fragment {

    private static final String ARG_CATEGORY_NUMBER = "category_number";
    private static final String GET_USER_INFO_URL = "/app/get_usercenter_info";
    private static final String GET_USER_DIY_PHOTOS = "/app/list_usercenter_pic";
    private static final int SQUARE_TOP = 1;
    private static final String ADD_FRIEND = "/app/add_friend";
    private RelativeLayout show_uc_loading_layout;
    private RelativeLayout show_uc_no_diy_layout;
    private RelativeLayout show_uc_diy_no_network;
    private ImageView show_uc_no_diy_img;
    private Context mContext;
    private View rootView;
    private PullToRefreshListView mListView;
    private int category;
    /**
     * Set to the fragment whose activity was most recently created, so it refers to the latest
     * instance.
     */
    public static PersonOtherTieTie_TopFragment instance;
    private String pageName;
    private SquareAdapter mSquareTopAdapter;
    /**
     * Mirrors what has been loaded: a PULL_DOWN result replaces it and a PULL_UP result is
     * appended.
     */
    private LinkedList<UserDiyInfo> squareTopInfo;
    private int pageType = SQUARE_TOP;
    private GetUserTopDiyTask getUserTopDiyTask;
    private MyApplication myApplication;
    private int mUserID;
    /**
     * Paging cursor sent as max_article_id. init resets it to 0, and every non-empty response
     * moves it to the last article's id; pulls never reset it.
     */
    private int mSquareID=0;
    private int from_activity;
    //联注关注人数


    private int followsCount = 0;

    /**
     * pageName is the decimal string of the category, so categoryNumber 3 gives "3".
     */
    public static PersonOtherTieTie_TopFragment newInstance(int categoryNumber) {
        PersonOtherTieTie_TopFragment fragment = new PersonOtherTieTie_TopFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
        fragment.setArguments(args);
        fragment.initPageName(args);
        return fragment;
    }

    private void initPageName(Bundle args) {
        category = args.getInt(ARG_CATEGORY_NUMBER);
        pageName = String.valueOf(category);
    }

    /**
     * The view tree is built once and returned again on later calls, so the widgets found in init
     * stay the same objects.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 获取默认的 View
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fans_pie_user_center, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance=this;
        init();
    }

    /**
     * The user id is whatever setUserID stored earlier, because getUserID returns the same field.
     */
    private void init() {
        mUserID = getUserID();
        mContext=getActivity();
        myApplication = (MyApplication) getActivity()
                .getApplicationContext();
        squareTopInfo = new LinkedList<>();
        mSquareID = 0;
        show_uc_loading_layout = (RelativeLayout) rootView
                .findViewById(R.id.show_uc_loading_layout);
        show_uc_diy_no_network= (RelativeLayout) rootView.findViewById(R.id.show_uc_diy_no_network);
        show_uc_no_diy_layout = (RelativeLayout) rootView.findViewById(R.id.show_uc_no_diy_layout);
        show_uc_no_diy_img = (ImageView) rootView.findViewById(R.id.show_uc_no_diy_img);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.uc_square_ptr_list_view);
        mSquareTopAdapter=new SquareAdapter(mContext, CategoryInfo.CATEGORY_SHOW_DIY);
        mListView.setAdapter(mSquareTopAdapter);
        // Only pull-from-end gestures are enabled here, so user pulls reach onPullUpToRefresh and
        // append a page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (pageType == SQUARE_TOP) {
                    addUserTopDiyItems(mContext,PullToRefreshTypeInfo.PULL_DOWN);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (pageType == SQUARE_TOP) {
                    addUserTopDiyItems(mContext,PullToRefreshTypeInfo.PULL_UP);
                }
            }
        });
        // Offline at start: show only the no-network layout and disable pulling so no request is
        // ever started.
        if (!Helper.checkConnection(mContext)) {
            show_uc_loading_layout.setVisibility(View.GONE);
            show_uc_no_diy_layout.setVisibility(View.GONE);
            show_uc_diy_no_network.setVisibility(View.VISIBLE);
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            // The first load is delayed by 1500 ms and uses PULL_DOWN, so its result takes the
            // replace path in onPostExecute.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    show_uc_loading_layout.setVisibility(View.VISIBLE);
                    getUserTopDiyTask = new GetUserTopDiyTask(mContext,PullToRefreshTypeInfo.PULL_DOWN);
                    getUserTopDiyTask.execute();
                }
            }, 1500);
        }
    }

    /**
     * Returns the parsed articles, or an empty list when offline, when there is no response, when
     * status is false or when the array is empty. On a JSONException it returns whatever items
     * were parsed before the failure.
     */
    private class GetUserTopDiyTask extends AsyncTask<String, Integer, List<UserDiyInfo>> {
        private Context context;
        private int pullType;
        private GetUserTopDiyTask(Context context,int type) {
            this.context = context;
            this.pullType=type;
        }

        @Override
        protected List<UserDiyInfo> doInBackground(String... strings) {
            List<UserDiyInfo> getUserDiyList = new LinkedList<>();
            // Connectivity is checked again on the worker thread because it may have changed since
            // the task was created.
            boolean isConnected = Helper.checkConnection(mContext);
            try {
                if (isConnected) {
                    JSONObject jsonHttpBody = new JSONObject();
                    // The body is JSON sent as one form field, value=<URI-encoded JSON>, with
                    // recommend fixed at 1.
                    jsonHttpBody.put("user_id", mUserID);
                    jsonHttpBody.put("recommend", 1);
                    jsonHttpBody.put("max_article_id",mSquareID);
                    // A cookie saved under "login_info" is sent only when present, so a missing
                    // login sends the request without one.
                    SharedPreferences settings = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = settings.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + GET_USER_DIY_PHOTOS, "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (strResult != null) {
                        UserDiyInfo mUserDiyInfo = new UserDiyInfo();
                        JSONObject jsonObject = new JSONObject(strResult);
                        boolean status = jsonObject.getBoolean("status");

                        if (status) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            if (jsonArray == null || jsonArray.length() == 0) {
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    UserDiyInfo userDiyInfo = new UserDiyInfo();
                                    JSONObject jsonArticle = jsonArray.getJSONObject(i);
                                    // status, error and result are read from the response
                                    // envelope, not from the article, so every item carries the
                                    // same values.
                                    userDiyInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                    userDiyInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                                    userDiyInfo.setResult(jsonObject.isNull("result") ? "" :jsonObject.getString("result"));
                                    userDiyInfo.setArticle_id(jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id"));
                                    userDiyInfo.setType(0);
                                    userDiyInfo.setThumb_path(jsonArticle.isNull("path") ? "" : jsonArticle.getString("path"));
                                    userDiyInfo.setCreate_time(jsonArticle.isNull("datetime") ? "" : jsonArticle.getString("datetime"));
                                    userDiyInfo.setPrivilege(jsonArticle.isNull("privilege") ? 0 : jsonArticle.getInt("privilege"));
                                    // Only the last element moves the cursor. For ids 57, 52 and
                                    // 48 it becomes 48, and the next request sends max_article_id
                                    // 48. A last element without article_id resets it to 0.
                                    if (i == jsonArray.length() - 1){
                                        mSquareID=jsonArticle.isNull("article_id") ? 0 :jsonArticle.getInt("article_id");
                                    }
                                    getUserDiyList.add(userDiyInfo);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
            return getUserDiyList;
        }

        @Override
        protected void onPostExecute(List<UserDiyInfo> result) {
            // Pulling is re-enabled first, so that setNoDiyLayoutVisibility below can still turn
            // it off again for an empty first page.
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            show_uc_loading_layout.setVisibility(View.GONE);
            // what = 1 makes autoRefreshHandler call disableAutoRefresh after every load.
            Message message = new Message();
            message.what = 1;
            autoRefreshHandler.sendMessage(message);
            // An empty result with no data yet shows the empty state, while an empty result after
            // earlier pages only shows the "cannot get more" toast.
            if (result.size() == 0) {
                mListView.onRefreshComplete();
                if (mSquareTopAdapter.getData().size() == 0) {
                    setNoDiyLayoutVisibility();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
                }

            }else {
                // PULL_DOWN clears the local copy and puts the result at the front of the adapter.
                // PULL_UP appends it at the end.
                if (pullType==PullToRefreshTypeInfo.PULL_DOWN) {
                    show_uc_no_diy_layout.setVisibility(View.GONE);
                    squareTopInfo.clear();
                    squareTopInfo.addAll(result);
                    mSquareTopAdapter.addItemFirst(result);
                } else if (pullType==PullToRefreshTypeInfo.PULL_UP) {
                    show_uc_no_diy_layout.setVisibility(View.GONE);
                    squareTopInfo.addAll(result);
                    mSquareTopAdapter.addItemLast(result);
                }
                mSquareTopAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
            }
        }
    }

    /**
     * A new task is started only when no task is RUNNING, so a pull that arrives during a load
     * does not start a second request. A finished task is replaced by a new one of the requested
     * type.
     */
    private void addUserTopDiyItems(Context context,int type) {
        // The first task is only created after a delay, so a pull may come before it exists
        if (getUserTopDiyTask == null || getUserTopDiyTask.getStatus() != AsyncTask.Status.RUNNING) {
            getUserTopDiyTask = new GetUserTopDiyTask(context,type);
            getUserTopDiyTask.execute();
        }
    }


    /**
     * The empty state also disables pulling, so nothing more is requested from a user with no
     * posts. pageType starts as SQUARE_TOP, which selects this branch.
     */
    private void setNoDiyLayoutVisibility() {
        if (pageType == SQUARE_TOP) {
            show_uc_no_diy_layout.setVisibility(View.VISIBLE);
            show_uc_no_diy_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.uc_no_top_diy));
            show_uc_no_diy_img.setVisibility(View.VISIBLE);
         mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            show_uc_no_diy_layout.setVisibility(View.GONE);
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    /**
     * Message 0 restores pull-from-end and turns auto refresh on, and 1 turns auto refresh off.
     * Returning true marks every message as handled.
     */
    private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    mListView.enableAutoRefresh();
                    break;
                case 1:
                    mListView.disableAutoRefresh();
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * The id is read each time a task runs, so a value set later applies to the requests that
     * follow.
     */
    public void setUserID(int userID) {
        mUserID = userID;
    }

    public int getUserID() {
        return mUserID;
    }

}
