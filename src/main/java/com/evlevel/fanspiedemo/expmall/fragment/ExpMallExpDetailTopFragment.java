/*
 * Shows a pull-to-refresh list of articles for one exp_id, fetched page by page from the server's
 * show_expression_used endpoint. init wires the list, its adapter and the refresh listener, then
 * triggers a refresh that leads to the first load. Each pull starts a ListExpDetailTopTask, which
 * parses the JSON reply into ArticleListInfo items off the main thread. onPostExecute then adds
 * the items to the top or bottom of the adapter, moves the shared page counter back when a pull-up
 * yields nothing, and toggles the empty and no-network panels. Other screens can reach the live
 * fragment through the static instance field to look up or update items.
 */
package com.evlevel.fanspiedemo.expmall.fragment;

import android.content.Context;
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
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallExpDetailTopAdapter;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpMallExpDetailTopFragment extends Fragment {
    private static final String ARG_PARAM1 = "ExpDetailTopFragment";

    /**
     * Set in onActivityCreated to the fragment that most recently attached, so outside code can
     * reach it without a fragment lookup.
     */
    public static ExpMallExpDetailTopFragment instance = null;
    private RelativeLayout show_no_content, show_no_network;
    private PullToRefreshListView mListView;
    private View rootView;
    private PullToRefreshTypeInfo mType;
    private Context mContext;
    private MyApplication myApplication;
    private SharedPreferences localUserSP = null;

    /**
     * Only the pull listeners and onPostExecute change this: pull-down resets it to 0, pull-up
     * raises it before the request, and an empty pull-up lowers it again.
     */
    private int mExpTopPage = 0;//感悟主题页数

    /**
     * Sent as exp_id in every request and copied into each item's theme id; it stays 0 unless
     * setExp_id is called before the first fetch.
     */
    private int exp_id;

    private ListExpDetailTopTask listExpDetailTopTask;
    private ExpMallExpDetailTopAdapter mExpMallExpDetailTopAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is cached, so a view re-created on the same fragment instance reuses
        // it and keeps its list state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_exp_detail_top, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assigned before init so the static handle is ready by the time the first fetch can
        // complete.
        instance = ExpMallExpDetailTopFragment.this;

        init();
    }

    /**
     * Order matters here: the context, preferences and views must be in place before the adapter,
     * listener and first refresh that use them.
     */
    private void init() {
        mContext = getActivity();
        myApplication = (MyApplication) this.getActivity().getApplication();
        localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);

        show_no_content = (RelativeLayout) rootView.findViewById(R.id.expDetail_top_user_no_follows);
        show_no_network = (RelativeLayout) rootView.findViewById(R.id.expDetail_top_no_network);

        mExpMallExpDetailTopAdapter = new ExpMallExpDetailTopAdapter(mContext, CategoryInfo.CATEGORY_EXP_DETAIL_TOP);

        mListView = (PullToRefreshListView) rootView.findViewById(R.id.expDetail_top_pull_to_refresh_list);
        // Only pull-down is allowed until a load succeeds; onPostExecute switches to BOTH once
        // there is content.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setAdapter(mExpMallExpDetailTopAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                mExpTopPage = 0;
                addItemToTopicContainer(mContext, mExpTopPage, PullToRefreshTypeInfo.PULL_DOWN);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pre-increment: with the counter at 2, this asks for page 3; an empty result
                // later moves the counter back to 2.
                addItemToTopicContainer(mContext, ++mExpTopPage, PullToRefreshTypeInfo.PULL_UP);
            }
        });

        // A task that is never executed, so its status stays PENDING and the first
        // addItemToTopicContainer call is allowed to start a real task.
        listExpDetailTopTask = new ListExpDetailTopTask(mContext, 0, 1);
        // Offline at startup, the no-network panel shows and pulling is disabled, so no fetch is
        // tried from this screen.
        if (!Helper.checkConnection(mContext)) {
            show_no_network.setVisibility(View.VISIBLE);
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            show_no_network.setVisibility(View.GONE);
            refreshLikeDetail();
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    /**
     * Puts the given string in the arguments bundle under ARG_PARAM1; the category string is kept
     * there and nowhere else.
     */
    public static ExpMallExpDetailTopFragment newInstance(String cat_number) {
        ExpMallExpDetailTopFragment fragment = new ExpMallExpDetailTopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, cat_number);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cancels a task still running, then after 500 ms puts the list into the refreshing state,
     * which runs the pull-down listener and so loads page 0.
     */
    private void refreshLikeDetail() {
        if (mListView != null && listExpDetailTopTask != null) {
            // Without this cancel, addItemToTopicContainer would see a running task and skip the
            // new load.
            if (listExpDetailTopTask.getStatus() == AsyncTask.Status.RUNNING) {
                listExpDetailTopTask.cancel(true);
            }
            // The Handler binds to the calling thread's looper, so the delayed setRefreshing runs
            // on the UI thread.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    mListView.setRefreshing();
                }
            }, 500);
        }
    }

    public void setExp_id(int exp_id) {
        this.exp_id = exp_id;
    }

    /**
     * One fetch of one page; mTaskPage and type are fixed at construction, so each pull needs a
     * new instance.
     */
    private class ListExpDetailTopTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
        private Context mContext;
        private int mTaskPage;//task请求的页数

        ArticleListInfo mArticleInfo = new ArticleListInfo();

        private int type;


        public ListExpDetailTopTask(Context mContext, int page, int type) {
            this.mContext = mContext;
            this.mTaskPage = page;
            this.type = type;
        }

        @Override
        protected List<ArticleListInfo> doInBackground(String... strings) {
            List<ArticleListInfo> toplist = new LinkedList<ArticleListInfo>();
            boolean checkConnection = Helper.checkConnection(mContext);
            try {
                if (checkConnection) {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("page", mTaskPage);
                    // The type sent to the server is always 0, whatever pull type this task
                    // carries.
                    jsonHttpBody.put("type", 0);
                    jsonHttpBody.put("exp_id", exp_id);

                    // get cookie from shared preference for http request header
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    // The stored login cookie, if present, is added as a request header before the
                    // call.
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

                    // The JSON body is URL-encoded into the value query parameter of a GET; for
                    // example page 2 of exp 5 sends value={"page":2,"type":0,"exp_id":5} encoded.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/show_expression_used?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.getBoolean("status")) {
                            JSONArray jsonArrayList = jsonObject.getJSONArray("result");

                            String path = "";
                            // When the user is logged in or not a visitor, the current user's
                            // nickname, avatar path and gender from user_info are copied into
                            // mArticleInfo.
                            if (myApplication.isLogin() || !myApplication.isVisitor()) {
                                path = localUserSP.getString("nickname", null);
                                mArticleInfo.setAuthor(path);

                                path = localUserSP.getString("avatar_path", null);
                                mArticleInfo.setAuthor_avatar(path);

                                mArticleInfo.setAuthor_gender(localUserSP.getInt("gender", 0));
                            }

                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                ArticleListInfo articleListInfo = new ArticleListInfo();

                                JSONObject jsonArticle = jsonArrayList.getJSONObject(i);

                                articleListInfo.setTheme_id(exp_id);
                                // status, error and result come from the outer reply, so every
                                // item in one page holds the same values.
                                articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                                articleListInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));

                                articleListInfo.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
                                articleListInfo.setType(jsonArticle.isNull("type") ? 0 : jsonArticle.getInt("type"));

                                articleListInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
                                articleListInfo.setAuthor(jsonArticle.isNull("author") ? "" : jsonArticle.getString("author"));
                                articleListInfo.setAuthor_gender(jsonArticle.isNull("author_gender") ? 0 : jsonArticle.getInt("author_gender"));
                                articleListInfo.setAuthor_rank(jsonArticle.isNull("author_rank") ? 0 : jsonArticle.getInt("author_rank"));
                                articleListInfo.setDatetime(jsonArticle.isNull("datetime") ? "" : jsonArticle.getString("datetime"));

                                articleListInfo.setThumb_path(jsonArticle.isNull("thumb_image") ? "" : jsonArticle.getString("thumb_image"));
                                articleListInfo.setDescription(jsonArticle.isNull("description") ? "" : jsonArticle.getString("description"));

                                articleListInfo.setComment_count(jsonArticle.isNull("comment_count") ? 0 : jsonArticle.getInt("comment_count"));
                                articleListInfo.setLike_count(jsonArticle.isNull("like_count") ? 0 : jsonArticle.getInt("like_count"));
                                articleListInfo.setRead_count(jsonArticle.isNull("read_count") ? 0 : jsonArticle.getInt("read_count"));
                                articleListInfo.setIsLiked(jsonArticle.isNull("has_liked") ? false : jsonArticle.getBoolean("has_liked"));
                                articleListInfo.setHot_topic(jsonArticle.isNull("hot") ? false : jsonArticle.getBoolean("hot"));

                                articleListInfo.setAuthor_id(jsonArticle.isNull("author_user_id") ? 0 : jsonArticle.getInt("author_user_id"));
                                // A missing or null kind defaults to 3, unlike the other integer
                                // fields, which default to 0.
                                articleListInfo.setKind(jsonArticle.isNull("kind") ? 3 : jsonArticle.getInt("kind"));
                                articleListInfo.setAuthor_avatar(jsonArticle.isNull("author_avatar_path") ? "" : jsonArticle.getString("author_avatar_path"));

                                // friendship derived from the mutual follow flags
                                int isFollow = 0;
                                int isFans = 0;
                                if (!jsonArticle.isNull("is_m_friend")) {
                                    isFollow = jsonArticle.getInt("is_m_friend");
                                }
                                if (!jsonArticle.isNull("is_friend_m")) {
                                    isFans = jsonArticle.getInt("is_friend_m");
                                }
                                // With both flags 0 the user is a stranger; fans 1 and follow 0
                                // give my_fans; follow 1 and fans 0 give my_follows; both 1 give
                                // friend. Other values match none of these branches and leave
                                // friendship unset here.
                                if (isFans + isFollow == 0) {
                                    articleListInfo.setFriendship(ArticleTypeInfo.Friendship.stranger);
                                } else if (isFans - isFollow == 1) {
                                    articleListInfo.setFriendship(ArticleTypeInfo.Friendship.my_fans);
                                } else if (isFans - isFollow == -1) {
                                    articleListInfo.setFriendship(ArticleTypeInfo.Friendship.my_follows);
                                } else if (isFans + isFollow == 2) {
                                    articleListInfo.setFriendship(ArticleTypeInfo.Friendship.friend);
                                }

                                // liked_user must be present; if it is absent, getJSONArray throws
                                // and parsing stops, returning the items built so far.
                                JSONArray arrLiker = jsonArticle.getJSONArray("liked_user");
                                if (arrLiker.length() > 0) {
                                    HashMap<Integer, String> liker = new HashMap<Integer, String>();
                                    ArrayList<Integer> liker_ids = new ArrayList<Integer>();

                                    for (int j = 0; j < arrLiker.length(); j++) {
                                        JSONObject jsonLiker = arrLiker.getJSONObject(j);
                                        int liker_id = jsonLiker.isNull("user_id") ? 0 : jsonLiker.getInt("user_id");
                                        String liker_path = jsonLiker.isNull("avatar_path") ? "" : jsonLiker.getString("avatar_path");
                                        // Index j equals the current size, so ids are appended in
                                        // server order and may repeat, while the map keeps only
                                        // the last avatar per id.
                                        liker_ids.add(j, liker_id);
                                        if (liker_path.length() > 0) {
                                            // A relative avatar path gets the root URL and /app/
                                            // in front, so "a/b.png" becomes root +
                                            // "/app/a/b.png"; an empty path is stored as is.
                                            liker.put(liker_id, Base.getRootUrl() + "/app/" + liker_path);
                                        } else {
                                            liker.put(liker_id, liker_path);
                                        }

                                        articleListInfo.setLiker_ids(liker_ids);
                                        articleListInfo.setLiker(liker);
                                    }
                                } else {
                                    articleListInfo.setLiker_ids(new ArrayList<Integer>());
                                    articleListInfo.setLiker(new HashMap<Integer, String>());
                                }


                                // get comment data
                                JSONArray jsonArrayComment = new JSONArray(jsonArticle.getString("comment_list"));
                                List<CommentsInfo> listComments = new ArrayList<>();
                                for (int k = 0; k < jsonArrayComment.length(); k++) {
                                    CommentsInfo cm = new CommentsInfo();
                                    JSONObject jsonComment = jsonArrayComment.getJSONObject(k);
                                    // Unlike the other fields, these keys are read without null
                                    // checks; a missing or null one throws and ends parsing of the
                                    // whole page.
                                    cm.setComment_id(jsonComment.getString("comment_id"));
                                    cm.setComments_author(jsonComment.getString("author"));
                                    cm.setComments_avatar(jsonComment.getInt("avatar_id"));
                                    cm.setAuthor_id(jsonComment.getInt("author_id"));
                                    cm.setComments_datetime(jsonComment.getString("datetime"));
                                    cm.setComments_content(jsonComment.getString("content"));
                                    cm.setGender(jsonComment.getInt("gender"));
                                    cm.setRank(jsonComment.getInt("rank"));
                                    // The reply-target fields are optional and default to 0 or an
                                    // empty string.
                                    cm.setTo_id(jsonComment.isNull("to_id") ? 0 : jsonComment.getInt("to_id"));
                                    cm.setTo_UserId(jsonComment.isNull("to_user_id") ? 0 : jsonComment.getInt("to_user_id"));
                                    cm.setTo_UserName(jsonComment.isNull("to_user_name") ? "" : jsonComment.getString("to_user_name"));

                                    listComments.add(cm);
                                }
                                articleListInfo.setListComments(listComments);

                                toplist.add(articleListInfo);
                            }
                        } else {
                            toplist = null;
                        }
                    } else {
                        toplist = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty list here means no items were parsed, which onPostExecute treats
            // differently from null.
            return toplist;
        }

        @Override
        protected void onPostExecute(List<ArticleListInfo> result) {
            // Null means the request or status check failed; only a toast is shown and the adapter
            // and list mode are left alone.
            if (result == null) {
                Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT);
                toast.show();
                mListView.onRefreshComplete();
            } else {
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    if (result.size() > 0) {
                        // Pull-down results go to the front of the adapter, and the shared tail
                        // below then refreshes the view and sets the mode.
                        mExpMallExpDetailTopAdapter.addItemFirst(result);
                    } else {
                        // An empty pull-down shows the no-content panel only if the adapter holds
                        // no items from earlier loads.
                        if (mExpMallExpDetailTopAdapter.getExpTopSize() == 0) {
                            show_no_content.setVisibility(View.VISIBLE);
                        } else {
                            show_no_content.setVisibility(View.GONE);
                        }
                        mListView.onRefreshComplete();
                    }
                } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                    if (result.size() > 0) {
                        mExpMallExpDetailTopAdapter.addItemLast(result);
                    } else {
                        // With no connection, this branch shows a toast and steps the page
                        // counter back. The refresh indicator is still completed further down.
                        if (!Helper.checkConnection(mContext)) {
                            Toast toast = Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT);
                            toast.show();
                            // Pull-up already raised the counter, so stepping it back makes the
                            // next pull-up ask for the same page again; it never goes below 0.
                            if (mExpTopPage != 0) {
                                --mExpTopPage;
                            }
                        } else {
                            Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT);
                            toast.show();
                            mListView.onRefreshComplete();
                            // With a connection but no new items, a counter above 0 is stepped
                            // back and the method returns, leaving the adapter and list mode as
                            // they were.
                            if (mExpTopPage != 0) {
                                --mExpTopPage;
                                return;
                            }
                        }
                    }
                }
                // Content in the adapter hides the no-content panel, though an empty result never
                // shows it here.
                if (mExpMallExpDetailTopAdapter.getExpTopSize() > 0) {
                    show_no_content.setVisibility(View.GONE);
                }
                mExpMallExpDetailTopAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();

                // Pull-up is enabled only while the no-content panel is hidden; with the panel
                // visible only pull-down stays on.
                if (show_no_content.getVisibility() == View.VISIBLE) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        }
    }

    /**
     * A request made while a task is running is dropped rather than queued, so overlapping pulls
     * cannot add the same page twice.
     */
    private void addItemToTopicContainer(Context context, int page, int type) {
        if (listExpDetailTopTask.getStatus() != AsyncTask.Status.RUNNING) {
            listExpDetailTopTask = new ListExpDetailTopTask(context, page, type);
            listExpDetailTopTask.execute();
        }
    }


    /**
     * Returns the task started most recently, or the unexecuted placeholder from init; it is null
     * only before init runs.
     */
    public AsyncTask getListExpDetailTopTask() {
        if (null != listExpDetailTopTask) {
            return listExpDetailTopTask;
        }
        return null;
    }

    /**
     * Redraws the list from the adapter's current items without fetching anything.
     */
    public void refreshData() {
        mExpMallExpDetailTopAdapter.notifyDataSetChanged();
    }

    /**
     * Ids of 0 or below return null without asking the adapter; 0 is also what the parser stores
     * for a missing id.
     */
    public ArticleListInfo getItemByArticleId(int article_id) {
        if (article_id > 0) {
            return mExpMallExpDetailTopAdapter.getItemByArticleId(article_id);
        } else {
            return null;
        }
    }


    /**
     * Passes the author id and type to the adapter's updateItem; before init creates the adapter
     * the call does nothing.
     */
    public void updateExpDetailTopData(int author_id, int type) {
        if (mExpMallExpDetailTopAdapter != null) {
            mExpMallExpDetailTopAdapter.updateItem(author_id, type);
        }
    }

}
