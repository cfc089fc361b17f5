/*
 * Shows the signed-in user's own serial albums in a pull-to-refresh list, fetched ten items at a
 * time from the server. A pull-down, a pull-up or chooseTopTag starts a MySerialTask, which builds
 * an item range from pageIndex, sends it with the saved login cookie and parses the JSON reply
 * into ArticleListInfo rows. onPostExecute then replaces or extends the adapter. For error or
 * empty replies it shows a toast, undoes a pull-up page increment and toggles the empty-state
 * layout. Each entry point checks mySerialTask's status first, and autoRefreshHandler switches the
 * list into and out of its refreshing state around each load.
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

import com.evlevel.fanspiedemo.adapter.ListSerialAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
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
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonMySerialFragment extends Fragment {
    private static final String LIST_MY_ALBUM_URL = "/app/list_my_album";
    private static final String ARG_CATEGORY_NUMBER = "category_number";
    private MyApplication myApplication;
    private PullToRefreshTypeInfo mType;
    private PullToRefreshListView mListView;
    private Context mContext;
    private MySerialTask mySerialTask;
    public ListSerialAdapter mAdapter;
    /**
     * Zero-based page of the next request. Pull-up increments it before loading, and onPostExecute
     * decrements it when a pull-up brings nothing, so it keeps pointing at the last page actually
     * shown.
     */
    private int pageIndex;
    private TextView noNetworkLayout;
    private ImageView loading_img;
    private Drawable mDefaultDrawable;
    private RelativeLayout my_creation_no_content_layout;
    /**
     * Set true by init and read by onResume, where true triggers a first-page reload; in the shown
     * code only setDataChanged clears it.
     */
    private boolean isDataChanged = false;
    private boolean byBtnRefresh = false;
    /**
     * Holds the fragment whose onCreate ran most recently, so other code can reach it statically.
     */
    public static PersonMySerialFragment instance;
    private View rootView;
    /**
     * Category from the arguments, which chooseTopTag can replace; every parsed row is tagged with
     * it, and pageName is its decimal string used as the analytics page name.
     */
    private int category;
    private String pageName;

    /**
     * The category goes both into the arguments bundle and, through initPageName, straight into
     * the new object, so category and pageName are set before onCreate runs.
     */
    public static PersonMySerialFragment newInstance(int categoryNumber) {
        PersonMySerialFragment personMySerialFragment = new PersonMySerialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
        personMySerialFragment.setArguments(args);
        personMySerialFragment.initPageName(args);
        return personMySerialFragment;
    }

    private void initPageName(Bundle args) {
        category = args.getInt(ARG_CATEGORY_NUMBER);
        pageName = String.valueOf(category);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Reading the arguments again restores category and pageName when the system recreates the
        // fragment through its no-argument constructor, since only the arguments bundle is kept.
        if (getArguments() != null) {
            initPageName(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is cached, so a later onCreateView returns the same views that init
        // has already looked up and wired.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.person_my_serial_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public void init(){
        // Returns early once the adapter holds rows, so a return to an already filled list neither
        // rebuilds the adapter nor starts another load.
        if(mAdapter != null && mAdapter.getCount() > 0){
            return;
        }
        mContext = getActivity();
        myApplication = (MyApplication) getActivity().getApplication();
        CheckApplication checkApplication = new CheckApplication(mContext);
        checkApplication.restartApp(myApplication.isNormal());
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        mType = new PullToRefreshTypeInfo();
        my_creation_no_content_layout = (RelativeLayout) rootView.findViewById(R.id.my_creation_no_content_layout);
        noNetworkLayout = (TextView) rootView.findViewById(R.id.my_creation_no_network);
        loading_img = (ImageView) rootView.findViewById(R.id.my_creation_loading_img);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.serial_pull_to_refresh_list);
        mAdapter = new ListSerialAdapter(mContext, CategoryInfo.CATEGORY_MINE_SERIAL);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always resets to page 0; if a load is still running,
                // addItemToPullListContainer skips the request but the index stays reset.
                pageIndex = 0;
                addItemToPullListContainer(mContext, PullToRefreshTypeInfo.PULL_DOWN, pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The running check comes before ++pageIndex so a pull-up during a load does not
                // advance the page without fetching it; with pageIndex 1 and no running task, page
                // 2 (items 20 to 29) is requested.
                if (mySerialTask == null || mySerialTask.getStatus() != AsyncTask.Status.RUNNING) {
                    addItemToPullListContainer(mContext, PullToRefreshTypeInfo.PULL_UP, ++pageIndex);
                }
            }
        });
        // Created but not executed: mySerialTask becomes non-null with a non-running status, which
        // setListRefresh requires and the pull-up guard lets through.
        mySerialTask = new MySerialTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshing();
            }
        }, 300);
        // Makes the following onResume call chooseTopTag, which loads the first page.
        isDataChanged = true;
    }

    // Starts a load unless one is already running; type 1 reloads from the top, type 2 appends
    private void addItemToPullListContainer(Context mContext, int type, int pageIndex) {
        // An AsyncTask can be executed only once, so a new one is built for each load; a pending
        // or finished task does not block it.
        if (mySerialTask == null || mySerialTask.getStatus() != AsyncTask.Status.RUNNING) {
            mySerialTask = new MySerialTask(mContext, type, pageIndex);
            mySerialTask.execute();
        }
    }

    /**
     * Returns 0 before init has created the adapter.
     */
    public int getAdapterLeftCount(){
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /**
     * Loads one page in the background and applies it on the UI thread; type decides whether the
     * page replaces the list or is appended.
     */
    private class MySerialTask extends AsyncTask<String, Integer, List<ArticleListInfo>>{
        private Context mContext;
        private int type;
        private int mStartPage = 0;
        private int mEndPage = 0;
        private int mPageIndex;
        private Message leftMsg;
        private Message rightMsg;

        public MySerialTask(Context context, int type, int pageIndex) {
            mContext = context;
            mPageIndex = pageIndex;
            this.type = type;
            leftMsg = new Message();
            rightMsg = new Message();
        }

        @Override
        protected List<ArticleListInfo> doInBackground(String... strings) {
            // doInBackground runs off the UI thread, so the list enters its refreshing state
            // through message 0 to autoRefreshHandler instead of being touched here.
            Message message = new Message();
            message.what = 0;
            autoRefreshHandler.sendMessage(message);
            List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();
            // Offline, no request is made and the empty list returned leads onPostExecute to its
            // cannot-get-list toast.
            boolean netCheck = Helper.checkConnection(mContext);
            try{
                if(netCheck){
                    // 10 items per page
                    if(pageIndex == 0){
                        mStartPage = 0;
                        mEndPage = 9;
                    }else {
                        mStartPage = pageIndex * 10;
                        mEndPage = pageIndex * 10 + 9;
                    }
                    // page_start and page_end form an inclusive range taken from the fragment's
                    // pageIndex field: page 0 gives 0 to 9 and page 3 gives 30 to 39, since both
                    // branches come down to pageIndex * 10 and pageIndex * 10 + 9.
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("page_start", mStartPage);
                    jsonHttpBody.put("page_end", mEndPage);

                    // The cookie saved under login_info is added as a header only when one exists.
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if(cookie != null){
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The range object is JSON-encoded and URL-escaped into a single value query
                    // parameter of a GET request.
                    String httpUrl = Base.getRootUrl() + LIST_MY_ALBUM_URL + "?value=" + Uri.encode(jsonHttpBody.toString());
                    String strResult = HttpUtil.getStringFromUrl(httpUrl, null, "GET");
                    // A null reply leaves the list empty, which onPostExecute handles like a
                    // network failure.
                    if(strResult != null){
                        JSONObject jsonObject = new JSONObject(strResult);
                        // getBoolean throws when status is missing or not a boolean; the handler
                        // below then returns whatever rows exist. A false status yields one row
                        // holding the error text, which onPostExecute parses as JSON.
                        if(!jsonObject.getBoolean("status")){
                            ArticleListInfo articleListInfo = new ArticleListInfo();
                            articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                            articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                            listArticleInfo.add(articleListInfo);
                        }else {
                            // result arrives as a string holding a JSON array, so it is parsed a
                            // second time.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                            if(jsonArray.length() == 0){
                                // A single entry with id 0 marks an empty page
                                ArticleListInfo articleListInfo = new ArticleListInfo();
                                articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                listArticleInfo.add(articleListInfo);
                            }else {
                                for (int i = 0; i < jsonArray.length(); i ++){
                                    ArticleListInfo articleListInfo = new ArticleListInfo();
                                    JSONObject jsonArticle = jsonArray.getJSONObject(i);
                                    // The envelope's status, error and result are copied onto
                                    // every row, so each row carries the whole result string.
                                    articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                    articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                                    articleListInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));
                                    articleListInfo.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
                                    articleListInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
                                    JSONArray jsonAlbum_listArray;
                                    if (jsonArticle.isNull("album_list")){
                                        jsonAlbum_listArray = new JSONArray();
                                    }else {
                                        jsonAlbum_listArray = new JSONArray(jsonArticle.getString("album_list"));
                                    }
                                    // The round count is the number of entries in album_list, 0
                                    // when it is null.
                                    articleListInfo.setRound_count(jsonAlbum_listArray.length());
                                    articleListInfo.setExcerpt(jsonArticle.isNull("excerpt") ? "" : jsonArticle.getString("excerpt"));
                                    // Thumbnails are relative paths placed under the root URL plus
                                    // /app/.
                                    articleListInfo.setThumb_path(jsonArticle.isNull("thumb") ? "" :
                                            Base.getRootUrl() + "/app/" + jsonArticle.getString("thumb"));
                                    articleListInfo.setAuthor(jsonArticle.isNull("author") ? "" : jsonArticle.getString("author"));
                                    // A known avatar index is stored as the index, otherwise the avatar path is used
                                    int avaterPathNumInt =Integer.parseInt(jsonArticle.isNull("author_avatar_id") ? "-1": jsonArticle.getString("author_avatar_id")) ;
                                    // An author_avatar_id of 3 is stored as the string "3"; -1
                                    // stands for a missing id and falls through to the path.
                                    if(avaterPathNumInt !=-1 && avaterPathNumInt <= AvatarInfo.avatar_list.length){
                                        articleListInfo.setAuthor_avatar(String.valueOf(avaterPathNumInt));
                                    }else{
                                        articleListInfo.setAuthor_avatar(jsonArticle.isNull("author_avatar_path") ? "" : jsonArticle.getString("author_avatar_path"));
                                    }
                                    articleListInfo.setComment_count(jsonArticle.isNull("comment_count") ? 0 : jsonArticle.getInt("comment_count"));
                                    articleListInfo.setLike_count(jsonArticle.isNull("like_count") ? 0 : jsonArticle.getInt("like_count"));
                                    articleListInfo.setRead_count(jsonArticle.isNull("read_count") ? 0 : jsonArticle.getInt("read_count"));
                                    articleListInfo.setDatetime(jsonArticle.isNull("online_datetime") ? "" : jsonArticle.getString("online_datetime"));
                                    articleListInfo.setType(jsonArticle.isNull("type") ? 0 : jsonArticle.getInt("type"));
                                    articleListInfo.setAuthor_gender(jsonArticle.isNull("author_gender") ? 0 : jsonArticle.getInt("author_gender"));
                                    articleListInfo.setAuthor_rank(jsonArticle.isNull("author_rank") ? 0 : jsonArticle.getInt("author_rank"));
                                    articleListInfo.setHot_topic(jsonArticle.isNull("hot") ? false : jsonArticle.getBoolean("hot"));
                                    // Rows are tagged with the current category, which
                                    // chooseTopTag may have changed since the task started.
                                    articleListInfo.setCategory(category);
                                    listArticleInfo.add(articleListInfo);
                                }
                            }
                        }
                    }
                }
            }catch (JSONException e){
                // A parse error stops the loop, but rows already added are still returned, so a
                // partial page can reach the adapter.
                e.printStackTrace();
            }
            return listArticleInfo;
        }

        @Override
        protected void onPostExecute(List<ArticleListInfo> result) {
            // Restores pulling from both ends after setListRefresh limited it to pull-from-start.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            Message message = new Message();
            message.what = 1;
            autoRefreshHandler.sendMessage(message);
            // An empty result means no connection, no reply or a parse failure before any row.
            // Rolling pageIndex back makes the next pull-up ask for the same page again.
            if (result.size() == 0){
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT).show();
                mListView.onRefreshComplete();
                if (type == PullToRefreshTypeInfo.PULL_UP){
                    pageIndex --;
                }
                showNoContentBg();
            }else {
                // A single row may be one of the markers built in doInBackground: the empty-page
                // row (status true, id 0) or the error row (status false).
                if(result.size() == 1){
                    if (result.get(0).getStatus()){
                        if (result.get(0).getId() == 0){
                            // The no-more toast appears only for later pages; an empty first page
                            // just shows the empty-state layout.
                            if(pageIndex != 0){
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
                            }
                            mListView.onRefreshComplete();
                            if(type == PullToRefreshTypeInfo.PULL_UP){
                                pageIndex --;
                            }
                            showNoContentBg();
                            return;
                        }
                    }else {
                        try{
                            // The error text is expected to be a JSON object with a message field;
                            // otherwise only the stack trace is printed.
                            JSONObject jsonError = new JSONObject(result.get(0).getError());
                            Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT).show();
                        }catch (JSONException e){
                            e.printStackTrace();
                        }finally {
                            mAdapter.reloadItemTop(new ArrayList<ArticleListInfo>());
                            mAdapter.notifyDataSetChanged();
                            if(type == PullToRefreshTypeInfo.PULL_UP){
                                pageIndex --;
                            }
                            mListView.onRefreshComplete();
                            return;
                        }
                    }
                }
                // Any other result is applied as a page: pull-down replaces the adapter contents,
                // pull-up appends to them.
                if (this.type == PullToRefreshTypeInfo.PULL_DOWN){
                    mAdapter.reloadItemTop(result);
                    mAdapter.notifyDataSetChanged();
                }else if (this.type == PullToRefreshTypeInfo.PULL_UP){
                    mAdapter.addItemLast(result);
                    mAdapter.notifyDataSetChanged();
                }
                mListView.onRefreshComplete();
                // A successful page hides the no-network label and loading image but leaves the
                // empty-state layout as it was.
                noNetworkLayout.setVisibility(View.GONE);
                loading_img.setVisibility(View.GONE);
            }
        }
    }

    // 0: turn auto refresh on while loading; 1: turn it off when done
    private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
        // Constructed without an explicit Looper, so it uses the looper of the thread that
        // constructed the fragment; returning true marks each message handled.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    mListView.enableAutoRefresh();
                    mListView.setRefreshing();
                    break;
                case 1:
                    mListView.disableAutoRefresh();
                    break;
            }
            return true;
        }
    });

    private void showNoContentBg(){
        // While the no-network label is showing, the empty-state layout is left unchanged so that
        // label takes precedence.
        if(noNetworkLayout.getVisibility() == View.GONE){
            if (mAdapter.getCount() == 0){
                my_creation_no_content_layout.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE instead of GONE keeps the layout's space reserved.
                my_creation_no_content_layout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setDataChanged(boolean dataChanged) {
        this.isDataChanged = dataChanged;
    }

    public boolean getDataChanged() {
        return isDataChanged;
    }

    public void scrollToTop(){
        // mListView is set in init, so this must not run before init.
        mListView.getRefreshableView().setSelection(0);
    }

    /**
     * Loads page 0 directly, bypassing the single-task guard of addItemToPullListContainer. A task
     * still running is cancelled only while the list shows a refresh; a cancelled AsyncTask does
     * not reach onPostExecute.
     */
    public void chooseTopTag(int newCateNum){
        category = newCateNum;
        if (mListView != null && mListView.isRefreshing()){
            mListView.onRefreshComplete();
            if(mySerialTask != null && mySerialTask.getStatus() == AsyncTask.Status.RUNNING){
                mySerialTask.cancel(true);
            }
        }
        // Offline, no request is made: the no-network label is shown, while pageIndex and the list
        // keep their state.
        if(Helper.checkConnection(mContext)){
            pageIndex = 0;
            mySerialTask = new MySerialTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, pageIndex);
            mySerialTask.execute();
            noNetworkLayout.setVisibility(View.GONE);
        }else {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setListRefresh(){
        // Does nothing before init or while a load runs, because the task must exist and not be
        // running.
        if(mySerialTask != null && mySerialTask.getStatus() != AsyncTask.Status.RUNNING){
            byBtnRefresh = true;
            // Limiting the mode to pull-from-start makes the triggered refresh act as a pull-down;
            // onPostExecute switches back to both ends.
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mListView.scrollTo(0, 0);
            mListView.setRefreshing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDataChanged()) {
            // After 300 ms the current category is reloaded from page 0 through chooseTopTag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    chooseTopTag(category);
                }
            }, 300);
        }
        // Opens the analytics page keyed by pageName; onPause closes it with the matching
        // onPageEnd.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
