/*
 * Loads one user's DIY pictures from the server a page at a time and shows them in a
 * pull-to-refresh list. newInstance stores the page number, onCreateView inflates the layout once
 * and keeps it, and onActivityCreated runs init. init connects the views, the adapter and the
 * refresh listener, then shows the no-network view or starts a GetUserDiyTask after a delay. Each
 * task posts the user id and the mTimeLineID paging cursor, turns the reply into UserDiyInfo items
 * and moves the cursor. Its onPostExecute adds the items to squareInfo and the adapter, or shows
 * an empty view or a toast, and sends a message that turns off auto refresh.
 */
package com.evlevel.fanspiedemo.model;

import android.content.Context;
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

/**
 * 他人贴的tab: 广场
 */
@Deprecated
public class PersonOtherTieTie_SquareFragment extends Fragment {
    /**
     * SQUARE is the only page type. pageType is never reassigned, so every pageType == SQUARE
     * check here is true.
     */
    private final static int SQUARE = 1;
    private int pageType = SQUARE;
    private Context mContext;
    /**
     * These are paths appended to Base.getRootUrl(). GetUserDiyTask posts to the list endpoint.
     */
    private static final String GET_USER_DIY_PHOTOS = "/app/list_usercenter_pic"; // 获取用户DIY图片列表
    private static final String GET_USER_INFO_URL = "/app/get_usercenter_info";
    private static final String ADD_FRIEND = "/app/add_friend";

    private RelativeLayout uc_top_btn, uc_square_btn;
    private ImageView uc_top_ico, uc_square_ico;
    private RelativeLayout show_uc_loading_layout;
    /**
     * Holds the most recently started task. addUserDiyItems checks its status so that only one
     * fetch runs at a time.
     */
    private GetUserDiyTask getUserDiyTask;

    private MyApplication myApplication;
    //------------------------------------------- 数据层 ----------------------------------------------
    private int mUserID;
    /**
     * Follows what is given to the adapter: a PULL_DOWN result replaces the list and a PULL_UP
     * result is appended.
     */
    private LinkedList<UserDiyInfo> squareInfo;
    /**
     * Paging cursor, sent as max_article_id. It is 0 for the first request and then takes the
     * article_id of the last item in each non-empty reply. For example, a reply with ids 90, 85
     * and 80 makes the next request send 80.
     */
    private int mTimeLineID = 0;
    private int followsCount = 0;

    private RelativeLayout show_uc_diy_no_network;
    private RelativeLayout show_uc_no_diy_layout;
    private ImageView show_uc_no_diy_img;

    //------------------------------------------- 结构层 ----------------------------------------------
    private PullToRefreshListView mListView;
    private SquareAdapter mSquareAdapter;

    /**
     * Static reference to the fragment whose onActivityCreated ran most recently.
     */
    public static PersonOtherTieTie_SquareFragment instance;


    // Instance variables -------------------------------------------
    private String pageName;
    private int category;
    private static final String ARG_CATEGORY_NUMBER = "category_number";

    /**
     * Puts the page number in the arguments and also copies it into category and pageName straight
     * away, so those fields are set before the fragment is attached.
     */
    public static PersonOtherTieTie_SquareFragment newInstance(int page)
    {
        PersonOtherTieTie_SquareFragment personOtherTieTie_squareFragment = new PersonOtherTieTie_SquareFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, page);
        personOtherTieTie_squareFragment.setArguments(args);
        personOtherTieTie_squareFragment.initPageName(args);
        return personOtherTieTie_squareFragment;
    }

    private void initPageName(Bundle args)
    {
        category = args.getInt(ARG_CATEGORY_NUMBER);
        // pageName is the decimal text of category, so page 3 gives "3".
        pageName = String.valueOf(category);
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same hierarchy. Because
        // the parent is null, the container's layout params are not applied during inflation.
        if(rootView==null)
            rootView=inflater.inflate(R.layout.fragment_fans_pie_user_center,null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        instance = this;
        // Runs only now, because init needs rootView from onCreateView and a non-null
        // getActivity().
        init();
    }

    private int from_activity=0;
    private void init() {
        // Reads the field back through its own getter, so the value is whatever setUserID stored
        // earlier, or 0 if it was never called.
        mUserID = getUserID();

        mContext = getActivity();
        myApplication = (MyApplication) getActivity().getApplication();

        // Every init starts from an empty list and cursor 0.
        squareInfo = new LinkedList<UserDiyInfo>();
        mTimeLineID = 0;

        show_uc_loading_layout = (RelativeLayout) rootView.findViewById(R.id.show_uc_loading_layout);
        show_uc_diy_no_network = (RelativeLayout) rootView.findViewById(R.id.show_uc_diy_no_network);
        show_uc_no_diy_layout = (RelativeLayout) rootView.findViewById(R.id.show_uc_no_diy_layout);
        show_uc_no_diy_img = (ImageView) rootView.findViewById(R.id.show_uc_no_diy_img);

        mListView = (PullToRefreshListView) rootView.findViewById(R.id.uc_square_ptr_list_view);
        mSquareAdapter = new SquareAdapter(mContext, CategoryInfo.CATEGORY_SHOW_DIY);
        mListView.setAdapter(mSquareAdapter);
        // In this mode only a pull at the end of the list fires, which reaches onPullUpToRefresh.
        // The first PULL_DOWN load is started by code further down.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (pageType == SQUARE) {
                    addUserDiyItems(mContext, PullToRefreshTypeInfo.PULL_DOWN);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (pageType == SQUARE) {
                    addUserDiyItems(mContext, PullToRefreshTypeInfo.PULL_UP);
                }
            }
        });



        //加载用户diy信息
        if(!Helper.checkConnection(mContext))
        {
            // When offline, only the no-network view is shown and pulling is disabled, so no
            // request is made and nothing retries.
            show_uc_loading_layout.setVisibility(View.GONE);
            show_uc_no_diy_layout.setVisibility(View.GONE);
            show_uc_diy_no_network.setVisibility(View.VISIBLE);
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        else
        {
            // The Handler is created on the thread running init, the UI thread, so the runnable
            // shows the spinner and calls execute there 1500 ms later.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    show_uc_loading_layout.setVisibility(View.VISIBLE);
                    getUserDiyTask = new GetUserDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN);
                    getUserDiyTask.execute();
                }
            },1500);
        }


    }

    /**
     * pullType decides whether the result replaces the current items (PULL_DOWN) or is appended to
     * them (PULL_UP). The params and progress types are not used.
     */
    private class GetUserDiyTask extends AsyncTask<String, Integer, List<UserDiyInfo>> {
        private Context context;
        private int pullType;

        private GetUserDiyTask(Context context, int pullType) {
            this.context = context;
            this.pullType = pullType;
        }

        @Override
        protected List<UserDiyInfo> doInBackground(String... strings) {
            List<UserDiyInfo> diyDataList = new LinkedList<UserDiyInfo>();

            // Connectivity is checked again on the background thread. If offline, the empty list
            // is returned, and onPostExecute treats it as "no data".
            boolean checkConnection = Helper.checkConnection(mContext);
            try {
                if (checkConnection) {
                    JSONObject jsonHttpBody = new JSONObject();
                    // The body is a JSON object with user_id and max_article_id. It is sent
                    // percent-encoded as a single form field, "value=" followed by the encoded
                    // JSON text.
                    jsonHttpBody.put("user_id", mUserID);
                    jsonHttpBody.put("max_article_id", mTimeLineID);

                    String mCookie = context.getSharedPreferences("login_info", Context.MODE_PRIVATE).
                            getString("cookie", null);
                    // The Cookie header is set only if a login cookie was saved in the login_info
                    // preferences.
                    if (mCookie != null) {
                        HttpUtil.setHttpHead("Cookie", mCookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + GET_USER_DIY_PHOTOS, "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    // A null response leaves the list empty.
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // getBoolean throws if "status" is missing. That is caught below, so the
                        // task returns an empty list.
                        boolean isStatus = jsonObject.getBoolean("status");
                        if (isStatus) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            if (jsonArray != null && jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    UserDiyInfo userDiyInfo = new UserDiyInfo();
                                    JSONObject jsonArticle = jsonArray.getJSONObject(i);
                                    // status, error and result are read from the envelope object,
                                    // not from the article, so every item gets the same three
                                    // values. result is the JSON text of the whole array.
                                    userDiyInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                    userDiyInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                                    userDiyInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));
                                    userDiyInfo.setArticle_id(jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id"));
                                    userDiyInfo.setType(0);
                                    userDiyInfo.setThumb_path(jsonArticle.isNull("path") ? "" : jsonArticle.getString("path"));
                                    userDiyInfo.setCreate_time(jsonArticle.isNull("datetime") ? "" : jsonArticle.getString("datetime"));
                                    userDiyInfo.setPrivilege(jsonArticle.isNull("privilege") ? 0 : jsonArticle.getInt("privilege"));

                                    // The cursor is set only at the last element. If parsing
                                    // throws partway through the loop, the items parsed so far are
                                    // returned and the cursor stays unchanged.
                                    if (i == jsonArray.length()-1) {
                                        mTimeLineID = jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id");
                                    }
                                    diyDataList.add(userDiyInfo);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // JSON errors are only logged, and the list is returned as it stands.
                e.printStackTrace();
            }
            return diyDataList;
        }

        @Override
        protected void onPostExecute(List<UserDiyInfo> result) {
            // Pull-from-end is turned back on after every load. In the empty case,
            // setNoDiyLayoutVisibility may set DISABLED again.
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            show_uc_loading_layout.setVisibility(View.GONE);

            //禁用自动刷新机制
            Message message = new Message();
            // what = 1 makes autoRefreshHandler call disableAutoRefresh. The message is handled
            // later on the handler's looper, not during this call.
            message.what = 1;
            autoRefreshHandler.sendMessage(message);

            // 无图片则提示
            if (result.size() == 0) {
                mListView.onRefreshComplete();
                if (mSquareAdapter.getData().size() == 0) {
                    setNoDiyLayoutVisibility();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (pullType == PullToRefreshTypeInfo.PULL_DOWN) {
                    show_uc_no_diy_layout.setVisibility(View.GONE); //第一次加载未返回空
                    // Pull-down empties squareInfo before adding the new page. The adapter gets
                    // the same items through addItemFirst.
                    squareInfo.clear(); //下拉就刷新数据
                    squareInfo.addAll(result);
                    mSquareAdapter.addItemFirst(result);
                } else if (pullType == PullToRefreshTypeInfo.PULL_UP) {
                    show_uc_no_diy_layout.setVisibility(View.GONE); //第一次加载未返回空
                    squareInfo.addAll(result);
                    mSquareAdapter.addItemLast(result);
                }
                // notifyDataSetChanged follows the adapter changes, then onRefreshComplete ends
                // the refresh indicator.
                mSquareAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
            }
        }
    }

    /**
     * A new task starts only when none exists or the last one is PENDING or FINISHED. A pull made
     * while a fetch is RUNNING is ignored.
     */
    private void addUserDiyItems(Context context, int pullType) {
        // 是否在下载数据中
        if (getUserDiyTask == null || getUserDiyTask.getStatus() != AsyncTask.Status.RUNNING) {
            getUserDiyTask = new GetUserDiyTask(context, pullType);
            getUserDiyTask.execute();
        }
    }

    /**
     * 设置无数据的界面
     */
    private void setNoDiyLayoutVisibility() {
        if (pageType == SQUARE) {
            // Shows the empty-state image and disables pulling, so the list stays empty until init
            // runs again.
            show_uc_no_diy_layout.setVisibility(View.VISIBLE);
            show_uc_no_diy_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.uc_no_diy));
            show_uc_no_diy_img.setVisibility(View.VISIBLE);
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            show_uc_no_diy_layout.setVisibility(View.GONE);
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }





    ////////////////////////// 变量获取\设置 //////////////////////////


    public void setUserID(int userID)
    {
        // doInBackground reads mUserID on each run, so a value set after init is used by later
        // fetches.
        mUserID = userID;
    }
    public int getUserID()
    {
        return mUserID;
    }


    //////////////////////////////////////////////////////////////

    private Handler autoRefreshHandler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    mListView.enableAutoRefresh(); //恢复自动刷新机制
                    break;
                case 1:
                    mListView.disableAutoRefresh(); //禁用自动刷新机制
                    break;
                default:
                    break;
            }
            return true;
        }
    });


}
