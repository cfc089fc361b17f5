/*
 * Lists the articles that match a set of tags in a pull-to-refresh list, paging through a server
 * endpoint. onCreate reads the tag list and type from the arguments, and onCreateView inflates the
 * root view once and reuses it. onActivityCreated checks the application state, wires up the list
 * and starts loading page 0. Pulling down reloads from page 0 and replaces the list; pulling up
 * requests the next page and appends it. Each request runs in ListAuthorAllArticlesTask: its
 * background step turns the JSON reply into ArticleListInfo items, and onPostExecute uses the
 * shape of the result to tell empty, end-of-data and server-error replies apart from real data.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListSerialAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.FeaturedImageWInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListArticlesByTagFragment extends Fragment {
    private static final String LIST_ARTICLE_URL = "/app/list_article";
    private Context mContext;
    /**
     * Index of the page last requested. Pull-up increments it before the request, and
     * onPostExecute decrements it again when that page brings nothing, so it ends up at the last
     * page that loaded.
     */
    private int currentPage = 0;
    private PullToRefreshTypeInfo mType;
    private ListSerialAdapter mAdapter;
    private PullToRefreshListView mAdapterView;
    /**
     * The most recent paging task; a new one is started only when this is null or no longer
     * running, so no page request starts while it runs.
     */
    private ListAuthorAllArticlesTask listAuthorAllArticlesTask;
    private ImageView loading_img;
    private ArrayList<String> tagList;
    private View rootView;
    private int article_type;
    private MyApplication myApplication;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagList = bundle.getStringArrayList("tagList");
            article_type = bundle.getInt("type", -1);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so later onCreateView calls on the same fragment
        // return the same list and its loaded items instead of inflating a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragmen_list_article_by_tag, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        myApplication=(MyApplication)getActivity().getApplication();
        // Before any list setup, CheckApplication receives the application's isNormal flag to
        // decide on a restart.
        CheckApplication checkApplication= new CheckApplication(mContext);
        checkApplication.restartApp(myApplication.isNormal());

        mType = new PullToRefreshTypeInfo();
        mAdapterView = (PullToRefreshListView) rootView.findViewById(R.id.tag_pull_to_refresh_list);
        mAdapterView.setAdapter(mAdapter);
        // Mode BOTH enables pull-down and pull-up together; each is routed to its own callback
        // below.
        mAdapterView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapterView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 0; if a task is still running,
                // AddItemToContainer skips the request, but the refreshing indicator is still set.
                currentPage = 0;
                AddItemToContainer(mContext, currentPage, PullToRefreshTypeInfo.PULL_DOWN,tagList);
                mAdapterView.setRefreshing(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The guard is checked before the increment, so a pull-up during a running task
                // does not consume a page number.
                if (listAuthorAllArticlesTask == null
                        || listAuthorAllArticlesTask.getStatus() != AsyncTask.Status.RUNNING) {
                    AddItemToContainer(mContext, ++currentPage, PullToRefreshTypeInfo.PULL_UP,tagList);
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mAdapterView.setLayoutParams(lp);

        // Replaces the adapter set above with a new ListSerialAdapter, which onPostExecute fills.
        mAdapter = new ListSerialAdapter(mContext, -6);
        mAdapterView.setAdapter(mAdapter);
        mAdapterView.getRefreshableView();
        loading_img = (ImageView) rootView.findViewById(R.id.loading_img);
        // The first load asks for page 0 as a pull-down, so its result goes through reloadItemTop;
        // this task is not stored in listAuthorAllArticlesTask.
        new ListAuthorAllArticlesTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, currentPage,tagList).execute();
    }

    /**
     * Starts a page request only when no tracked task is running; otherwise the call does nothing.
     */
    private void AddItemToContainer(Context context, int page, int type,ArrayList<String> tagList) {
        if (listAuthorAllArticlesTask == null
                || listAuthorAllArticlesTask.getStatus() != AsyncTask.Status.RUNNING) {
            listAuthorAllArticlesTask = new ListAuthorAllArticlesTask(context, type, page,tagList);
            listAuthorAllArticlesTask.execute();

        }
    }

    /*add UMeng page*/
    @Override
    public void onResume() {
        super.onResume();
        // Paired page start and end calls let the analytics library time this screen under the
        // name listArticlesByTag.
        MobclickAgent.onPageStart("listArticlesByTag");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("listArticlesByTag");
    }

    /**
     * Fetches one page in the background and applies it on the UI thread. It captures the refresh
     * direction and the page at creation, so the result goes to the right end of the list and the
     * right counter adjustment is made.
     */
    private class ListAuthorAllArticlesTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
        private final Context context;
        private final int type;
        private final int page;
        private final ArrayList<String> tagList;
        public ListAuthorAllArticlesTask(Context context, int type, int page,ArrayList<String> tagList) {
            this.context = context;
            this.type = type;
            this.page = page;
            this.tagList=tagList;
        }

        @Override
        protected List<ArticleListInfo> doInBackground(String... params) {
            // An empty list signals failure: it comes back when there is no connection or the
            // reply is null. A JSON error partway through returns only the items added before the
            // exception.
            List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();
            if (Helper.checkConnection(mContext)) {
                try {
                    String strResult;
                    // The query is a JSON object with the page number, a type array holding 3 and
                    // a keyword array of the tags, URL-encoded into the value parameter of a GET
                    // request.
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("page", page);
                    JSONArray jsonArrayType = new JSONArray();
                    jsonArrayType.put(3);
                    jsonHttpBody.put("type", jsonArrayType);
                    JSONArray jsonKeyWordArray = new JSONArray();
                    for(String tag:tagList){
                        jsonKeyWordArray.put(tag);
                    }
                    jsonHttpBody.put("keyword", jsonKeyWordArray);
                    JSONObject jsonResponse;
                    // The cookie stored under login_info is sent when present; headers are set on
                    // HttpUtil before getStringFromUrl so that they apply to this request.
                    SharedPreferences localSharedPreferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_ARTICLE_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");

                    if (strResult != null) {
                        jsonResponse = new JSONObject(strResult);
                        // A false status yields a single item holding the status and the error
                        // text, which onPostExecute parses as JSON to get its message.
                        if (!jsonResponse.getBoolean("status")) {
                            ArticleListInfo articleListInfo = new ArticleListInfo();
                            articleListInfo.setStatus(jsonResponse.isNull("status") ? false
                                    : jsonResponse.getBoolean("status"));
                            articleListInfo.setError(jsonResponse.isNull("error") ? ""
                                    : jsonResponse.getString("error"));
                            listArticleInfo.add(articleListInfo);
                        } else {
                            // The result field is read as a string and then parsed as a JSON
                            // array.
                            JSONArray array = new JSONArray(jsonResponse.getString("result"));

                            int count = array.length();
                            // An empty array becomes one item with only its status set;
                            // onPostExecute reads a true status with id 0 as the end of the data.
                            if (count == 0) {
                                ArticleListInfo articleListInfo = new ArticleListInfo();
                                articleListInfo.setStatus(jsonResponse.isNull("status") ? false
                                        : jsonResponse.getBoolean("status"));
                                listArticleInfo.add(articleListInfo);
                            } else {
                                for (int i = 0; i < array.length(); i++) {

                                    ArticleListInfo articleListInfo = new ArticleListInfo();
                                    JSONObject object = array.getJSONObject(i);
                                    articleListInfo.setStatus(jsonResponse.isNull("status") ? false
                                            : jsonResponse.getBoolean("status"));
                                    articleListInfo.setError(jsonResponse.isNull("error") ? ""
                                            : jsonResponse.getString("error"));
                                    // Each item also stores the top-level status, the error and
                                    // the whole raw result string, not just its own fields.
                                    articleListInfo.setResult(jsonResponse.isNull("result") ? ""
                                            : jsonResponse.getString("result"));
                                    articleListInfo.setId(object.isNull("id") ? 0
                                            : object.getInt("id"));
                                    articleListInfo.setTitle(object.isNull("title") ? ""
                                            : object.getString("title"));
                                    articleListInfo.setExcerpt(object.isNull("excerpt") ? ""
                                            : object.getString("excerpt"));
                                    // Thumb paths are relative, so they get the root URL and /app/
                                    // in front.
                                    articleListInfo.setThumb_path(object.isNull("thumb") ? ""
                                            : Base.getRootUrl() + "/app/" + object.getString("thumb"));
                                    articleListInfo.setFeatured_image(object.isNull("featured_image") ? ""
                                            : object.getString("featured_image"));
                                    FeaturedImageWInfo featuredImageWInfo = new FeaturedImageWInfo();
                                    if (!object.isNull("featured_image_w")) {
                                        JSONObject FeatureImageObject = object.getJSONObject("featured_image_w");
                                        featuredImageWInfo.setUrl(FeatureImageObject.getString("url"));
                                        featuredImageWInfo.setWidth(FeatureImageObject.getInt("width"));
                                        featuredImageWInfo.setHeight(FeatureImageObject.getInt("height"));
                                        articleListInfo.setFeatured_image_w_info(featuredImageWInfo);
                                    } else {
                                        articleListInfo.setFeatured_image_w_info(new FeaturedImageWInfo());
                                    }
                                    articleListInfo.setAuthor(object.isNull("author") ? ""
                                            : object.getString("author"));
                                    // A missing avatar id becomes -1. Any id other than -1 that is
                                    // not above the avatar_list length is kept as a string;
                                    // otherwise the avatar path is used. For example, with 10
                                    // built-in avatars, id 4 is stored as "4" and id 11 takes
                                    // author_avatar_path.
                                    int avatar_id = Integer.parseInt(object.isNull("author_avatar_id") ? "-1"
                                            : object.getString("author_avatar_id"));
                                    if (avatar_id == -1 || avatar_id > AvatarInfo.avatar_list.length) {
                                        articleListInfo.setAuthor_avatar(object.isNull("author_avatar_path") ? ""
                                                : object.getString("author_avatar_path"));
                                    } else {
                                        articleListInfo.setAuthor_avatar(String.valueOf(avatar_id));
                                    }
                                    articleListInfo.setComment_count(object.isNull("comment_count") ? 0
                                            : object.getInt("comment_count"));
                                    articleListInfo.setLike_count(object.isNull("like_count") ? 0
                                            : object.getInt("like_count"));
                                    articleListInfo.setRead_count(object.isNull("read_count") ? 0
                                            : object.getInt("read_count"));
                                    articleListInfo.setDatetime(object.isNull("datetime") ? ""
                                            : object.getString("datetime"));
                                    articleListInfo.setType(object.isNull("type") ? 0
                                            : object.getInt("type"));
                                    articleListInfo.setAuthor_gender(object.isNull("author_gender") ? 0
                                            : object.getInt("author_gender"));
                                    articleListInfo.setAuthor_rank(object.isNull("author_rank") ? 0
                                            : object.getInt("author_rank"));
                                    // The album list is only counted; its length becomes the round
                                    // count.
                                    JSONArray album_array = object.isNull("album_list") ? new JSONArray()
                                            : new JSONArray(object.getString("album_list"));
                                    articleListInfo.setRound_count(album_array.length());
                                    listArticleInfo.add(articleListInfo);
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return listArticleInfo;
        }

        protected void onPostExecute(List<ArticleListInfo> result) {

            // An empty result shows a generic failure toast; for a pull-up the page counter steps
            // back so the same page is requested next time.
            if (result.size() == 0) {
                Toast.makeText(mContext, mContext.getResources()
                        .getString(R.string.cannot_get_article_list),
                        Toast.LENGTH_SHORT).show();
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    mAdapterView.onRefreshComplete();
                } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                    mAdapterView.onRefreshComplete();
                    currentPage--;
                }
            } else if (result.size() == 1
                    && result.get(0).getStatus()
                    && result.get(0).getId() == 0) {
                // A single successful item with id 0 is the end-of-data result built in
                // doInBackground.
                Toast.makeText(mContext, mContext.getResources()
                        .getString(R.string.cannot_get_more),
                        Toast.LENGTH_SHORT).show();
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    mAdapterView.onRefreshComplete();
                } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                    mAdapterView.onRefreshComplete();
                    // After the last page, pull-up overscroll is turned off and the counter steps
                    // back, e.g. from 4 back to 3.
                    mAdapterView.setPullToRefreshOverScrollEnabled(false);
                    currentPage--;
                }
            } else if (result.size() == 1
                    && !result.get(0).getStatus()) {
                // For a server error, the message is read from the item's error string as JSON.
                try {
                    // The error string set in doInBackground must be a JSON object with a message
                    // field; otherwise no toast appears, but the refresh is still completed.
                    JSONObject jsonErrorObj = new JSONObject(
                            result.get(0).getError());
                    Toast.makeText(mContext, jsonErrorObj.getString("message"),
                            Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    // any other failure is swallowed; the refresh state is still reset below
                } finally {
                    if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                        mAdapterView.onRefreshComplete();
                    } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                        mAdapterView.onRefreshComplete();
                        currentPage--;
                    }
                }

            } else {
                // Real data: pull-down passes the items to reloadItemTop, pull-up appends them
                // with addItemLast, and in both cases the loading image is hidden.
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    mAdapter.reloadItemTop(result);
                    mAdapter.notifyDataSetChanged();
                    mAdapterView.onRefreshComplete();
                } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                    mAdapter.addItemLast(result);
                    mAdapterView.onRefreshComplete();
                    mAdapter.notifyDataSetChanged();
                }
                loading_img.setVisibility(View.GONE);
            }
        }

    }
}
