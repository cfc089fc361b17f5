/*
 * Shows a paged article list with pull-to-refresh and pull-up loading, fetching each page on a
 * background task and feeding the parsed rows into a staggered adapter. Setup runs once from
 * onActivityCreated: it wires the list's refresh and load-more callbacks to AddItemToContainer and
 * schedules a first load. onResume reloads page 0 through chooseTopTag whenever isDataChanged is
 * set. Before starting a new ListArticleTask, each entry point either checks that the current one
 * is not running or cancels it. The task's onPostExecute then updates the shared mPage, the
 * adapter, and the empty-content and no-network views according to what came back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.StaggeredAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.FeaturedImageWInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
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

public class HomeMineTextPhotoFragment extends Fragment {

    private static final String ARG_CATEGORY_NUMBER = "category_number";
    /**
     * Path appended to Base.getRootUrl(); a request goes to it only when category equals
     * CategoryInfo.CATEGORY_MY_FAV.
     */
    private static final String LIST_MY_ARTICLE_URL = "/app/list_my_fav_article";
    private PullToRefreshTypeInfo mType;
    private Drawable mDefaultDrawable;
    /**
     * Holds the most recently created fragment, assigned in onCreate, so other code can reach it
     * statically.
     */
    public static HomeMineTextPhotoFragment instance = null;
    // to distinguish different categories
    private int category;
    private String pageName;
    private LayoutInflater inflater;
    private XListView mListView;
    public StaggeredAdapter mAdapter;
    private RelativeLayout my_collection_no_content_layout;
    private TextView no_content_hint;
    private MyApplication myApplication;
    /**
     * Zero-based page index of the last page requested; load-more pre-increments it, and a failed
     * pull-up rolls it back by one.
     */
    private int mPage = 0;
    private TextView noNetworkLayout;
    private Context mContext;
    private ImageView loading_img;
    private View rootView;
    /**
     * Created in init before any callback can fire, so the status checks in onLoadMore and
     * AddItemToContainer find a task object there.
     */
    private ListArticleTask listArticleTask;
    /**
     * Set true at the end of init so the following onResume triggers a reload; chooseTopTag clears
     * it again.
     */
    private boolean isDataChanged = false;
    private boolean byBtnRefresh = false;

    /**
     * Reads the page name from the arguments here as well, so pageName is available even before
     * onCreate runs.
     */
    public static HomeMineTextPhotoFragment newInstance(int categoryNumber) {
        HomeMineTextPhotoFragment fragment = new HomeMineTextPhotoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
        fragment.setArguments(args);
        fragment.initPageName(args);
        return fragment;
    }

    public HomeMineTextPhotoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        if (getArguments() != null) {
            initPageName(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so a re-attached fragment returns the
        // same views and keeps their state.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.water_fall_list_layout, null);
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        // Setup only runs when there are no rows yet; a fragment whose adapter already holds items
        // keeps its existing list and listeners.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            mContext = getActivity();

            myApplication = (MyApplication) getActivity().getApplication();
            CheckApplication checkApplication = new CheckApplication(mContext);
            // Passes the application's isNormal() flag to CheckApplication.restartApp before
            // anything else is built.
            checkApplication.restartApp(myApplication.isNormal());

            mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
            mType = new PullToRefreshTypeInfo();

            mAdapter = new StaggeredAdapter(mContext);

            mListView = (XListView) rootView.findViewById(R.id.water_fall_list);

            my_collection_no_content_layout = (RelativeLayout) rootView
                    .findViewById(R.id.my_collection_no_content_layout);
            no_content_hint = (TextView) rootView.findViewById(R.id.no_content_hint);
            no_content_hint.setText(R.string.my_collection_no_content);

            mListView.setPullLoadEnable(true);
            mListView.setPullRefreshEnable(true);

            mListView.setAdapter(mAdapter);

            my_collection_no_content_layout.setBackgroundColor(0xFFF2F2F2);

            mListView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // A pull-down always restarts from page 0; onPostExecute then replaces the
                    // adapter contents rather than appending.
                    mPage = 0;
                    AddItemToContainer(mContext, mPage, PullToRefreshTypeInfo.PULL_DOWN);
                }

                @Override
                public void onLoadMore() {
                    // If a task is still loading, the load-more spinner is stopped at once and
                    // mPage is not advanced, so no page number is skipped.
                    if (listArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
                        mListView.stopLoadMore();
                        return;
                    }
                    AddItemToContainer(mContext, ++mPage, PullToRefreshTypeInfo.PULL_UP);
                }
            });
            // Not executed; it only gives the status checks a non-running task to look at before
            // the first real load.
            listArticleTask = new ListArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Set to -1 so that, if the footer click leads to onLoadMore, its
                    // pre-increment requests page 0 first.
                    mPage = -1;
                    mListView.performClickOnFooter();
                }
            }, 300);

            noNetworkLayout = (TextView) rootView.findViewById(R.id.my_creation_no_network);

            // Marks the data stale so that onResume, which runs after this, schedules chooseTopTag
            // and a page-0 reload.
            setDataChanged(true);
        }
    }

    public void setDataChanged(boolean isChanged) {
        this.isDataChanged = isChanged;
    }

    public boolean getDataChanged() {
        return this.isDataChanged;
    }

    /**
     * Does nothing while a task is running, so overlapping pulls are dropped rather than queued.
     */
    public void AddItemToContainer(Context mContext, int page, int type) {
        if (listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            listArticleTask = new ListArticleTask(mContext, type, page);
            listArticleTask.execute();
        }
    }

    // Init name for umeng
    private void initPageName(Bundle bundle) {
        // pageName is the category as decimal text, e.g. -2 gives "-2". It is set through
        // newInstance and again from the arguments in onCreate.
        category = bundle.getInt(ARG_CATEGORY_NUMBER);
        pageName = String.valueOf(category);
    }

    public void data_deal(ArrayList<CategoryDataInfo> mListText, int ui) {
        ArrayList<CategoryDataInfo> temp_list = (ArrayList<CategoryDataInfo>) mListText
                .clone();
        for (int i = 0; i < temp_list.size(); i++) {
            if (temp_list.get(i).getUi() != ui) {
                temp_list.remove(i);
                i--;
            }
        }
    }

    public void scrollToTop() {
        mListView.smoothScrollToPosition(0);
    }

    public int getAdapterCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /**
     * Ignores the request before init has created a task or while one is loading; otherwise it
     * reloads page 0 as a pull-down and scrolls to the top.
     */
    public void setListRefresh() {
        if (listArticleTask == null || listArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        byBtnRefresh = true;
        listArticleTask = new ListArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
        listArticleTask.execute();
        scrollToTop();
    }

    /**
     * Builds the request body from category and mTaskPage, reads the answer, and returns a list
     * whose shape onPostExecute decodes: empty for no connection, no request or a JSON error; a
     * single placeholder for a server error or an empty result; otherwise one entry per article.
     */
    private class ListArticleTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
        private Context mContext;
        private int mTaskPage;
        // 1: pull down to refresh, 2: pull up to load more
        private int type;

        public ListArticleTask(Context context, int type, int page) {
            super();
            mContext = context;
            mTaskPage = page;
            this.type = type;
        }

        @Override
        protected List<ArticleListInfo> doInBackground(String... params) {
            String strResult = null;
            List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();
            // With no connection nothing is requested, and the empty list leads onPostExecute to
            // its failure branch.
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("page", mTaskPage);
                    // For the all-categories value, the body lists every category id whose getUi()
                    // is 1. A clone of the shared list is iterated.
                    if (category == CategoryInfo.CATEGORY_ALL) {
                        JSONArray jsonCategoryArray = new JSONArray();
                        ArrayList<CategoryDataInfo> listCategory = (ArrayList<CategoryDataInfo>) myApplication
                                .getListCategoryData().clone();
                        for (CategoryDataInfo categoryDataInfo : listCategory) {
                            if (categoryDataInfo.getUi() == 1) {
                                jsonCategoryArray.put(categoryDataInfo.getId());
                            }
                        }
                        jsonHttpBody.put("category", jsonCategoryArray);
                    }
                    else if (category > 0) {
                        JSONArray jsonCategoryArray = new JSONArray();
                        jsonCategoryArray.put(category);
                        jsonHttpBody.put("category", jsonCategoryArray);
                    }

                    //与服务器交互保持Cookie
                    SharedPreferences localSharedPreferences = mContext
                            .getSharedPreferences("login_info", Context.MODE_PRIVATE);

                    String cookie = localSharedPreferences.getString("cookie", null);
                    if(cookie != null)
                        HttpUtil.setHttpHead("Cookie", cookie);

                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

                    // Every request filters on type 2, sent as a one-element array.
                    JSONArray jsonTypeArray = new JSONArray();
                    jsonTypeArray.put(2);
                    jsonHttpBody.put("type", jsonTypeArray);

                    // Only this branch performs a request. It drops the category built above and
                    // sends just page and type, JSON-encoded into the value query parameter of a
                    // GET.
                    if (category == CategoryInfo.CATEGORY_MY_FAV) {
                        jsonHttpBody = new JSONObject();
                        jsonHttpBody.put("page", mTaskPage);
                        JSONArray jsonTypeArray1 = new JSONArray();
                        jsonTypeArray1.put(2);
                        jsonHttpBody.put("type", jsonTypeArray1);
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_MY_ARTICLE_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    }
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // getBoolean throws when status is missing, and the catch below then
                        // returns the list as it stands, normally empty.
                        if (!jsonObject.getBoolean("status")) {
                            // A failed call is reported as one entry with status false and the raw
                            // error text, which onPostExecute parses for a message.
                            ArticleListInfo articleListInfo = new ArticleListInfo();
                            articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                            articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                            listArticleInfo.add(articleListInfo);
                        } else {
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                            // An empty result becomes one entry with status true and no id set;
                            // onPostExecute treats that pair as "no more articles".
                            if (jsonArray.length() == 0) {
                                ArticleListInfo articleListInfo = new ArticleListInfo();
                                articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                listArticleInfo.add(articleListInfo);
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArticleListInfo articleListInfo = new ArticleListInfo();
                                    JSONObject jsonArticle = jsonArray.getJSONObject(i);
                                    // The top-level status, error and raw result string are copied
                                    // onto every article entry as well as its own fields.
                                    articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                    articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                                    articleListInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));

                                    articleListInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
                                    articleListInfo.setComment_count(jsonArticle.isNull("comment_count") ? 0 : jsonArticle.getInt("comment_count"));
                                    articleListInfo.setDatetime(jsonArticle.isNull("datetime") ? "" : jsonArticle.getString("datetime"));
                                    articleListInfo.setLike_count(jsonArticle.isNull("like_count") ? 0 : jsonArticle.getInt("like_count"));
                                    articleListInfo.setRead_count(jsonArticle.isNull("read_count") ? 0 : jsonArticle.getInt("read_count"));

                                    articleListInfo.setFeatured_image(jsonArticle.isNull("featured_image") ? "" : jsonArticle.getString("featured_image"));

                                    FeaturedImageWInfo featuredImageWInfo = new FeaturedImageWInfo();
                                    // Prefers the HD image description on HD screens when present,
                                    // falls back to the normal one, and otherwise stores an empty
                                    // FeaturedImageWInfo. Each article therefore carries an
                                    // image-info object.
                                    if (Base.isHdScreen(mContext) && !jsonArticle.isNull("featured_image_hd_w")) {
                                        JSONObject jsonFeaturedImageW = jsonArticle.getJSONObject("featured_image_hd_w");
                                        featuredImageWInfo.setUrl(jsonFeaturedImageW.getString("url"));
                                        featuredImageWInfo.setWidth(jsonFeaturedImageW.getInt("width"));
                                        featuredImageWInfo.setHeight(jsonFeaturedImageW.getInt("height"));
                                        articleListInfo.setFeatured_image_w_info(featuredImageWInfo);
                                    } else if (!jsonArticle.isNull("featured_image_w")) {
                                        JSONObject jsonFeaturedImageW = jsonArticle.getJSONObject("featured_image_w");
                                        featuredImageWInfo.setUrl(jsonFeaturedImageW.getString("url"));
                                        featuredImageWInfo.setWidth(jsonFeaturedImageW.getInt("width"));
                                        featuredImageWInfo.setHeight(jsonFeaturedImageW.getInt("height"));
                                        articleListInfo.setFeatured_image_w_info(featuredImageWInfo);
                                    } else {
                                        articleListInfo.setFeatured_image_w_info(new FeaturedImageWInfo());
                                    }

                                    articleListInfo.setAuthor(jsonArticle.isNull("author") ? "" : jsonArticle.getString("author"));
                                    // A missing author_avatar_id is read as -1. For example, with
                                    // a 10-entry avatar list, id 4 is stored as "4", while -1 or
                                    // 12 stores author_avatar_path instead.
                                    int avatarId = Integer.parseInt(jsonArticle.isNull("author_avatar_id") ? "-1" : jsonArticle.getString("author_avatar_id"));
                                    if (avatarId == -1 || avatarId > AvatarInfo.avatar_list.length)
                                        articleListInfo.setAuthor_avatar(jsonArticle.isNull("author_avatar_path") ? "" : jsonArticle.getString("author_avatar_path"));
                                    else
                                        articleListInfo.setAuthor_avatar(String.valueOf(avatarId));

                                    articleListInfo.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
                                    articleListInfo.setFeatured_image(jsonArticle.isNull("featured_image") ? "" : jsonArticle.getString("featured_image"));
                                    articleListInfo.setExcerpt(jsonArticle.isNull("excerpt") ? "" : jsonArticle.getString("excerpt"));
                                    articleListInfo.setType(jsonArticle.isNull("type") ? 0 : jsonArticle.getInt("type"));
                                    articleListInfo.setAuthor_gender(jsonArticle.isNull("author_gender") ? 0 : jsonArticle.getInt("author_gender"));
                                    articleListInfo.setAuthor_rank(jsonArticle.isNull("author_rank") ? 0 : jsonArticle.getInt("author_rank"));
                                    articleListInfo.setHot_topic(jsonArticle.isNull("hot") ? false : jsonArticle.getBoolean("hot"));
                                    listArticleInfo.add(articleListInfo);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; entries added before the failure are still
                    // returned.
                    e.printStackTrace();
                }
            }
            return listArticleInfo;
        }

        @Override
        protected void onPostExecute(List<ArticleListInfo> articleListInfo) {
            // Stops whichever spinner matches the task type. A failed pull-up rolls mPage back,
            // e.g. from 3 to 2, so the next load-more requests page 3 again.
            if (articleListInfo.size() == 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT).show();
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    mListView.stopRefresh();
                } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                    mListView.stopLoadMore();
                    mPage = mPage - 1;
                }
                // The empty-content layout is only changed while the no-network notice is hidden,
                // so the two never compete. With no rows it is shown and load-more is disabled.
                if (noNetworkLayout.getVisibility() == View.GONE) {
                    if (mAdapter.getCount() == 0) {
                        my_collection_no_content_layout.setVisibility(View.VISIBLE);
                        mListView.setPullLoadEnable(false);
                    } else {
                        my_collection_no_content_layout.setVisibility(View.INVISIBLE);
                    }
                }

            } else if (articleListInfo.size() == 1 && articleListInfo.get(0).getStatus() && articleListInfo.get(0).getId() == 0) {
                // This branch is the empty-result placeholder built in doInBackground; any single
                // entry with status true and id 0 lands here.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    mListView.stopRefresh();
                    // On pull-down an empty result clears the list by reloading the adapter with
                    // no items.
                    mAdapter.reloadItemTop(new ArrayList<ArticleListInfo>());
                    mAdapter.notifyDataSetChanged();
                } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                    mListView.stopLoadMore();
                    mPage = mPage - 1;
                }
                if (noNetworkLayout.getVisibility() == View.GONE) {
                    if (mAdapter.getCount() == 0) {
                        my_collection_no_content_layout.setVisibility(View.VISIBLE);
                        mListView.setPullLoadEnable(false);
                    } else {
                        my_collection_no_content_layout.setVisibility(View.INVISIBLE);
                    }
                }

            } else if (articleListInfo.size() == 1 && !articleListInfo.get(0).getStatus()) {
                try {
                    // The error text is expected to be a JSON object with a message field. The
                    // finally block stops the spinner and rolls back mPage even when that parse
                    // fails.
                    JSONObject jsonError = new JSONObject(articleListInfo.get(0).getError());
                    Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                        mListView.stopRefresh();
                    } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                        mListView.stopLoadMore();
                        mPage = mPage - 1;
                    }
                }
            } else {
                // Pull-down replaces the rows and records the refresh time. Pull-up appends the
                // rows, and mPage keeps the page that was just loaded.
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    mAdapter.reloadItemTop(articleListInfo);
                    mAdapter.notifyDataSetChanged();
                    mListView.stopRefresh();
                    // The pattern has two leading spaces, so the stored text is the month-day and
                    // hour-minute with that padding, as shown beside the refresh header.
                    SimpleDateFormat formatter = new SimpleDateFormat("  MM-dd HH:mm");
                    Date curDate = new Date(System.currentTimeMillis());
                    String refreshTime = formatter.format(curDate);
                    SharedPreferences setting = mContext.getSharedPreferences("waterfall", Context.MODE_PRIVATE);
                    // The key includes the category, so each category keeps its own last-refresh
                    // time in the waterfall preferences.
                    setting.edit().putString("last_refresh_time_" + category, refreshTime).commit();
                    mListView.setRefreshTime(refreshTime);

                } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                    mAdapter.addItemLast(articleListInfo);
                    mListView.stopLoadMore();
                    mAdapter.notifyDataSetChanged();
                }
                // Successful data always hides the no-network notice.
                noNetworkLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches to the given category and reloads page 0 as a pull-down. A running task is
     * cancelled first, so its onPostExecute does not run and cannot apply stale rows from the
     * previous category.
     */
    public void chooseTopTag(int category) {
        setDataChanged(false);
        this.category = category;
        if (mListView != null) {
            mListView.stopRefresh();
            if (listArticleTask != null && listArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
                listArticleTask.cancel(true);
            }
        }
        // With no connection, no task is started, the no-network notice is shown and load-more is
        // turned off until a later call succeeds.
        if (Helper.checkConnection(mContext)) {
            mPage = 0;
            listArticleTask = new ListArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
            listArticleTask.execute();
            noNetworkLayout.setVisibility(View.GONE);
            mListView.setPullLoadEnable(true);
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
            mListView.setPullLoadEnable(false);
        }

    }

    /**
     * Cancels a running load so no result is delivered afterwards; nothing here calls it, so the
     * owner must.
     */
    public void finish() {
        if (listArticleTask != null && listArticleTask.getStatus() == AsyncTask.Status.RUNNING)
            listArticleTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delay lets the views built in init settle before chooseTopTag uses mListView and
        // noNetworkLayout.
        if (getDataChanged()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    chooseTopTag(category);
                }
            }, 300);
        }
        // Page start and end are reported to Umeng analytics under pageName, paired between
        // onResume and onPause.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
