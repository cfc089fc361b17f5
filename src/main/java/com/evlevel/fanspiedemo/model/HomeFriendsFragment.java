/*
 * Shows friends' articles in a pull-to-refresh list, fetching them page by page from the server's
 * list_friend_article endpoint with an AsyncTask. The task parses the JSON response into
 * ArticleListInfo objects in the background, then on the UI thread passes them to the adapter:
 * addItemFirst for a pull-down, addItemLast for a pull-up. mTaskPage is shared by the refresh
 * listener, the button refresh and the task's result handler. The result handler lowers mTaskPage
 * again when a pull-up brings nothing. The loading, no-network, no-content and list views are
 * switched between as requests start and end. Other screens call the public refresh methods to
 * change single adapter items in place.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListFriendsAdapter;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.FansPieRequestErr;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.TTImageInfo;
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

public class HomeFriendsFragment extends HomeSuperFragment {
    /**
     * Bundle key under which newInstance stores the category number.
     */
    public static final String ARG_CATEGORY_NUMBER = "category_number";
    private FansPieHomeActivity mActivity;
    /**
     * The current fetch task. addItemToContainer, setListRefresh and refreshFriendsFragment start
     * a new fetch only when this task is not RUNNING. The delayed fetch in showNetworkLayout
     * replaces it without that check.
     */
    private ListMyArticleTask listMyDiyTask;
    private Context mContext;
    private PullToRefreshListView mListView;
    private ListFriendsAdapter mAdapter;
    private RelativeLayout no_content_layout;
    private RelativeLayout loading_layout;
    private TextView no_net_work_layout;
    private View rootView;
    private ImageView no_content_img;
    private MyApplication myApplication;
    private boolean byBtnRefresh = false; //是否是按按钮刷新
    /**
     * Zero-based page of the most recent request. Pull-down and button refresh reset it to 0, and
     * pull-up raises it before the request. onPostExecute lowers it when a pull-up returns
     * nothing, so the next pull-up asks for the same page again: with page 2 loaded, a pull-up
     * asks for 3, gets nothing, and the value drops back to 2.
     */
    private int mTaskPage = 0;

    /**
     * Message 0 enables pulling from both ends together with auto refresh, and message 1 turns
     * auto refresh off. Other codes are ignored, and returning true marks every message as
     * handled.
     */
    private Handler autoRefreshHandlerLeft = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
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

    public static HomeFriendsFragment newInstance(int categoryNumber) {
        // Keeps the category in the fragment arguments rather than in a field, so it is still
        // there when the framework recreates the fragment.
        HomeFriendsFragment f = new HomeFriendsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must be a FansPieHomeActivity, or this cast throws
        // ClassCastException.
        mActivity = (FansPieHomeActivity) activity;
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once and returns the same rootView each time the view is recreated, so the
        // list and adapter built in init stay in place.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_home_friends_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here, not in onCreateView, because it needs both rootView and getActivity().
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        myApplication = (MyApplication) getActivity().getApplication();
        CheckApplication checkApplication = new CheckApplication(mContext);
        // Passes the application's isNormal flag to CheckApplication.restartApp before any view is
        // wired up.
        checkApplication.restartApp(myApplication.isNormal());
        loading_layout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_list);
        no_net_work_layout = (TextView) rootView.findViewById(R.id.no_net_work_layout);
        no_content_layout = (RelativeLayout) rootView.findViewById(R.id.no_content_layout);
        no_content_img = (ImageView) rootView.findViewById(R.id.no_content_img);
        mAdapter = new ListFriendsAdapter(mContext, 104);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always reloads page 0, and its result goes to the front of the
                // adapter.
                mTaskPage = 0;
                addItemToContainer(mContext, mTaskPage, PullToRefreshTypeInfo.PULL_DOWN);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before addItemToContainer is called, and onPostExecute lowers
                // it again if the pull-up yields no items.
                mTaskPage++;
                addItemToContainer(mContext, mTaskPage, PullToRefreshTypeInfo.PULL_UP);
            }
        });
        // The first load starts from here, through the same connection check that a button refresh
        // uses.
        showNetworkLayout();
    }

    /**
     * 检测网络
     */
    public void showNetworkLayout() {
        // With a connection, the list and the loading view are shown and page 0 is fetched after a
        // 1000 ms delay. Without one, the list is hidden and only the no-network message is shown,
        // which is why the no-content view is hidden too.
        if (Helper.checkConnection(mContext)) {
            no_net_work_layout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            /** 是由按钮刷新产生 */
            byBtnRefresh = true;
            mTaskPage = 0;//设置为第一页
            loading_layout.setVisibility(View.VISIBLE);
            // A new Handler is made on the calling thread for each call. The delayed Runnable
            // builds a pull-down task for page 0 even if another task is running.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listMyDiyTask = new ListMyArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
                    listMyDiyTask.execute();
                }
            }, 1000);
        } else {
            mListView.setVisibility(View.GONE);
            no_net_work_layout.setVisibility(View.VISIBLE);
            if (no_content_layout.getVisibility() == View.VISIBLE) {
                no_content_layout.setVisibility(View.GONE);
            }
        }
    }

    private void addItemToContainer(Context context, int index, int notifyMethod) {
        // Drops the request while a fetch is RUNNING, so overlapping pulls cannot add the same
        // page twice.
        if (listMyDiyTask == null || listMyDiyTask.getStatus() != AsyncTask.Status.RUNNING) {
            listMyDiyTask = new ListMyArticleTask(context, notifyMethod, index);
            listMyDiyTask.execute();
        }
    }

    /**
     * doInBackground runs the request and parsing off the UI thread. onPostExecute then updates
     * the adapter and the views on the UI thread.
     */
    private class ListMyArticleTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
        private int mPullType;
        private Context mContext;
        /**
         * Stays 0 unless the server answers with status false, in which case it takes error.errno.
         * onPostExecute compares it with NOT_LOGIN.
         */
        private int errorCode;

        public ListMyArticleTask(Context context, int type, int page) {
            this.mContext = context;
            this.mPage = page;
            this.mPullType = type;
        }

        private int mPage;

        @Override
        protected List<ArticleListInfo> doInBackground(String... strings) {
            String strResult;
            // Starts empty and is returned in every case. With no connection, a null response, a
            // server error or a JSONException, onPostExecute gets an empty list, or only the
            // articles parsed before the exception was thrown.
            List<ArticleListInfo> listArticleInfo = new LinkedList<>();
            boolean checkConnection = Helper.checkConnection(mContext);
            try {
                if (checkConnection) {
                    JSONObject jsonHttpBody = new JSONObject();
                    /** 添加page参数 */
                    jsonHttpBody.put("page", mPage);
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    // The cookie saved in login_info is sent only when one is stored, so a
                    // logged-out user requests without it.
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_friend_article?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // A missing status key throws JSONException, which is caught below and
                        // ends with an empty result.
                        boolean status = jsonObject.getBoolean("status");
                        if (!status) {
                            JSONObject jsonError = jsonObject.getJSONObject("error");
                            errorCode = jsonError.getInt("errno");
                        } else {
                            JSONArray jsonArrayList = jsonObject.getJSONArray("result");
                            // An empty result array produces no items, which onPostExecute treats
                            // the same as a failure.
                            if (jsonArrayList != null && jsonArrayList.length() != 0) {
                                for (int i = 0; i < jsonArrayList.length(); i++) {
                                    ArticleListInfo articleListInfo = new ArticleListInfo();
                                    JSONObject jsonArticle = jsonArrayList.getJSONObject(i);
                                    articleListInfo.setArticleSourceShow(1);
                                    articleListInfo.setKind(0);
                                    // JSONObject.isNull is true both for a missing key and for an
                                    // explicit null, so each of these optional fields falls back
                                    // to 0 or "".
                                    articleListInfo.setId(jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id"));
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
                                    /** 评论 */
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
                                    // Each picture gives two entries at the same index: T, built
                                    // from path_t with its width and height, and S, built from
                                    // path with the article id and title.
                                    List<TTImageInfo> ttImageInfoListT = new ArrayList<>();
                                    List<TTImageInfo> ttImageInfoListS = new ArrayList<>();
                                    for (int p = 0; p < jsonArrayPic.length(); p++) {
                                        JSONObject jsonPic = jsonArrayPic.getJSONObject(p);
                                        TTImageInfo ttImageInfoT = null;
                                        // Only type 6 articles pass the picture's oversize value.
                                        // All others pass 0.
                                        if (articleListInfo.getType() == 6) {
                                            ttImageInfoT = new TTImageInfo(jsonPic.getString("path_t"), jsonPic.getInt("width_t"),
                                                    jsonPic.getInt("height_t"), jsonPic.getInt("oversize"), articleListInfo.getType());
                                        } else {
                                            ttImageInfoT = new TTImageInfo(jsonPic.getString("path_t"), jsonPic.getInt("width_t"),
                                                    jsonPic.getInt("height_t"), 0, articleListInfo.getType());
                                        }
                                        ttImageInfoT.setOrder(jsonPic.isNull("order") ? 0 : jsonPic.getInt("order"));
                                        ttImageInfoT.setExp_count(jsonPic.isNull("exp_count") ? 0 : jsonPic.getInt("exp_count"));
                                        ttImageInfoListT.add(ttImageInfoT);
                                        TTImageInfo ttImageInfoS = new TTImageInfo(articleListInfo.getId(), jsonPic.getString("path"), articleListInfo.getTitle());
                                        // S copies its image type from T, so both lists agree for
                                        // each picture.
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
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return listArticleInfo;
        }

        @Override
        protected void onPostExecute(List<ArticleListInfo> result) {
            // Ends the pull gesture and re-enables both pull directions on every result.
            // showNoContentBg may narrow the mode again just after.
            mListView.onRefreshComplete();
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            if (loading_layout != null && loading_layout.getVisibility() == View.VISIBLE) {
                loading_layout.setVisibility(View.GONE);
            }
            // An empty pull-up shows a toast and lowers the page. A NOT_LOGIN error also empties
            // the adapter, so a logged-out user does not keep seeing stale articles.
            if (result.size() == 0) {
                if (mPullType == PullToRefreshTypeInfo.PULL_UP) {
                    Toast.makeText(mContext, R.string.cannot_get_more, Toast.LENGTH_SHORT).show();
                    mTaskPage--;
                }
                if(errorCode==FansPieRequestErr.NOT_LOGIN){
                    mAdapter.clearItems();
                    mAdapter.notifyDataSetChanged();
                }
                showNoContentBg();
            } else {
                // Non-empty results go through addItemFirst for a pull-down and addItemLast for a
                // pull-up. Any other pull type adds nothing.
                if (mPullType == PullToRefreshTypeInfo.PULL_DOWN) {
                    mAdapter.addItemFirst(result);
                } else if (mPullType == PullToRefreshTypeInfo.PULL_UP) {
                    mAdapter.addItemLast(result);
                }
                showNoContentBg();
                mAdapter.notifyDataSetChanged();
                no_net_work_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void scrollToTop() {
        // Selects the first row of the inner ListView rather than scrolling the pull-to-refresh
        // wrapper.
        mListView.getRefreshableView().setSelection(0);
    }

    @Override
    public void setListRefresh() {
        // Ignored while a fetch is RUNNING. Otherwise it closes any open pull gesture, allows only
        // pull-from-start, scrolls up, and goes through showNetworkLayout for the connection check
        // and the delayed page 0 fetch. The mListView null check covers calls made before init.
        if (listMyDiyTask == null || listMyDiyTask.getStatus() != AsyncTask.Status.RUNNING) {
            byBtnRefresh = true;
            mTaskPage = 0;
            if (mListView != null) {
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
    public void reloadData() {
        // Reloads only when there is no adapter or it holds no items, so a filled list is left as
        // it is.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            setListRefresh();
        }
    }

    @Override
    public void updateAdapterForComment(int article_id, CommentsInfo commentsInfo) {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            // Looks up the article by id. The comment is appended and the count raised only when
            // the item already has a comment list, but the adapter is notified either way.
            ArticleListInfo item = mAdapter.getItemByArticleId(article_id);
            /** 加在评论列表 */
            List<CommentsInfo> lst = item.getListComments();
            if (lst != null) {
                lst.add(commentsInfo);
                item.setComment_count(item.getComment_count() + 1);
            }
            mAdapter.notifyDataSetChanged();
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

    private void showNoContentBg() {
        // Visible no-network view: no-content is GONE. Empty adapter: no-content is shown with the
        // logged-in image and pull-from-start only, or the logged-out image with pulling disabled.
        // Otherwise no-content is INVISIBLE.
        if (no_net_work_layout.getVisibility() == View.GONE) {
            if (mAdapter.getCount() == 0) {
                no_content_layout.setVisibility(View.VISIBLE);
                if (myApplication.isLogin()) {
                    no_content_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_diy_no_content_login));
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    no_content_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_diy_no_content_unlogin));
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            } else {
                no_content_layout.setVisibility(View.INVISIBLE);
            }
        } else {
            no_content_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新分享
     *
     * @param article_id
     */
    public void refreshShareCount(int article_id) {
        // Like the other update methods below, it forwards to the adapter only once init has
        // created it. Changes sent earlier are dropped.
        if (mAdapter != null) {
            mAdapter.updateShareItem(article_id);
        }
    }

    public void refreshLikeOrDisLike(int article_id, int like) {
        if (mAdapter != null) {
            mAdapter.updateLikeItem(article_id, like);
        }
    }

    public void delArticleItem(int article_id) {
        if (mAdapter != null) {
            // Removal goes through the adapter's removeSpecialData by article id, and nothing is
            // refetched.
            mAdapter.removeSpecialData(article_id);
        }
    }

    public void refreshFriendShip(int author_id, int friendShip) {
        if (mAdapter != null) {
            // Matches by author id, not article id, so every item by that author can be affected.
            mAdapter.updateFriendShipItem(author_id, friendShip);
        }
    }

    public void refreshCommentCount(int article_id, int commentCount) {
        if (mAdapter != null) {
            mAdapter.updateCommentItem(article_id, commentCount);
        }
    }

    public void refreshGodCommentLike(int article_id, int like) {
        if (mAdapter != null) {
            mAdapter.updateGodCommentItem(article_id, like);
        }
    }

    public void delFriendAllTT(int author_id) {
        if (mAdapter != null) {
            // Matches by author id, like refreshFriendShip above.
            mAdapter.removeAllFriendItem(author_id);
        }
    }

    public void removeAllGodComment(int author_id) {
        if (mAdapter != null) {
            mAdapter.removeGodComment(author_id);
        }
    }

    /**
     * 通知刷新朋友列表
     */
    public void refreshFriendsFragment() {
        // Needs a context set in onAttach and a working connection. It fetches page 0 as a
        // pull-down, but unlike showNetworkLayout it does not show the loading view or reset
        // mTaskPage.
        if (mContext != null && Helper.checkConnection(mContext)) {
            if (listMyDiyTask == null || listMyDiyTask.getStatus() != AsyncTask.Status.RUNNING) {
                listMyDiyTask = new ListMyArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
                listMyDiyTask.execute();
            }
        }
    }
}
