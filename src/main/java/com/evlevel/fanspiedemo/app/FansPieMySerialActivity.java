/*
 * Shows the signed-in user's albums as a pull-to-refresh list laid out three per row, with a
 * create-new tile first on the opening page. init sets up the action bar, a main-thread handler
 * that toggles the list's refreshing state, and a listener that turns pull-down and pull-up
 * gestures into page requests through AddItemToContainer. Each request is a GetMySerialTask. It
 * fetches one page window from the server using the saved login cookie, parses it into rows off
 * the main thread, then prepends or appends the rows to the adapter. Only one task runs at a time:
 * getMySerialTask holds the current one and is checked before a new one starts.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.evlevel.fanspiedemo.adapter.ActivityMySerialsListAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.SerialDataFlag;
import com.evlevel.fanspiedemo.data.SerialDataInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FansPie 我的专辑使用的activity
 */
@Deprecated
public class FansPieMySerialActivity extends Activity {

    /**
     * Points at the most recently created screen so other classes can reach it; onCreate sets it
     * and nothing in this class clears it.
     */
    public static FansPieMySerialActivity instance;

    /**
     * Path appended to Base.getRootUrl() for the album list request.
     */
    private static final String LIST_MY_SERIAL_URL = "/app/list_my_album";

    private OptionsMenuFontShadow optionsMenuFontShadow;

    private ActivityMySerialsListAdapter mAdapter;
    private PullToRefreshListView mListView;
    private GetMySerialTask getMySerialTask;
    /**
     * Page index to request next; pull-down resets it to 0 and pull-up advances it.
     */
    private int mPage = 0;
    private PullToRefreshTypeInfo mType;
    private Handler autoRefreshHandler;
    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fans_pie_serial_creation);

        instance = this;

        init();
    }

    private void init() {
        myApplication = (MyApplication) getApplication();
        CheckApplication checkApplication = new CheckApplication(this);
        // Passes the application's isNormal flag to CheckApplication before any of the screen is
        // set up.
        checkApplication.restartApp(myApplication.isNormal());

        optionsMenuFontShadow = new OptionsMenuFontShadow(this);

        ActionBar actionbar = this.getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setBackgroundDrawable(Base
                    .getActionBarDrawable(FansPieMySerialActivity.this));
            actionbar.setIcon(R.drawable.actionbar_logo);


            optionsMenuFontShadow.setActionBarTitleShadow();
        }

        // Built on the main thread during onCreate, so messages sent from the background task are
        // handled on the UI thread, where the list may be touched. What 0 puts the list into its
        // refreshing state and what 1 turns auto refresh off again.
        autoRefreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Allows both pull directions, then enables auto refresh and shows the
                        // refreshing indicator while a load is running.
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        mListView.enableAutoRefresh();
                        mListView.setRefreshing();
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

        mType = new PullToRefreshTypeInfo();
        // type: 1 下拉刷新, 2 上拉加载
        getMySerialTask = new GetMySerialTask(this, mPage, PullToRefreshTypeInfo.PULL_DOWN);
        mListView = (PullToRefreshListView) findViewById(R.id.my_serial_list);
        mListView.getRefreshableView().setDividerHeight(0);
        mAdapter = new ActivityMySerialsListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads from page 0, so the requested window restarts at 0 to
                // 7.
                mPage = 0;
                AddItemToContainer(FansPieMySerialActivity.this, mPage, PullToRefreshTypeInfo.PULL_DOWN);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page only advances when no task is running, and AddItemToContainer drops a
                // request made during a load anyway, so pulling repeatedly while loading does not
                // skip pages.
                if (getMySerialTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mPage++;
                }
                AddItemToContainer(FansPieMySerialActivity.this, mPage, PullToRefreshTypeInfo.PULL_UP);
            }
        });

        // The first load starts 300 ms after init on a main-thread handler and runs the task
        // prepared above directly rather than going through AddItemToContainer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMySerialTask.execute();
            }
        }, 300);
    }

    /**
     * Starts a load for pageIndex in the given direction unless a task is already running, in
     * which case the request is ignored and nothing is queued. A new task object is made each time
     * because an AsyncTask can execute only once.
     */
    public void AddItemToContainer(Context context, int pageIndex, int type) {
        if (getMySerialTask.getStatus() != AsyncTask.Status.RUNNING) {
            getMySerialTask = new GetMySerialTask(context, pageIndex, type);
            getMySerialTask.execute();
        }
    }

    /**
     * Loads one page of albums in the background and returns them grouped into rows of three; type
     * decides whether onPostExecute prepends or appends the rows.
     */
    private class GetMySerialTask extends AsyncTask<String, Integer, List<SerialDataInfo[]>> {

        private Context mContext;
        private int mTaskPage;
        private int type;

        private GetMySerialTask(Context context, int page, int type) {
            mContext = context;
            mTaskPage = page;
            this.type = type;
        }

        @Override
        protected List<SerialDataInfo[]> doInBackground(String... params) {

            // Sent from the worker thread; autoRefreshHandler runs it on the UI thread to show the
            // refreshing state while this load is in progress.
            Message message = new Message();
            message.what = 0;
            autoRefreshHandler.sendMessage(message);

            List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();
            List<SerialDataInfo[]> listSerialDataInfo = new ArrayList<SerialDataInfo[]>();

            try {
                JSONObject jsonHttpBody = new JSONObject();

                // Computes the window sent to the server. Page 0 asks for 0 to 7, and page n asks
                // for n*9-1 to n*9+7, so page 1 is 8 to 16 and page 2 is 17 to 25. On page 0 the
                // create tile added below also takes a cell in the first row.
                int page_start = 0;
                int page_end = 0;
                if (mTaskPage == 0) { // 第一页
                    page_start = 0;
                    page_end = 7;
                } else { // 页数不定
                    page_start = mTaskPage * 9 - 1;
                    page_end = mTaskPage * 9 + 7;
                }
                jsonHttpBody.put("page_start", page_start);
                jsonHttpBody.put("page_end", page_end);

                // The cookie stored under login_info is sent only when one is present; the
                // Content-Type header is set on every request.
                SharedPreferences localSharedPreferences = mContext.getSharedPreferences(
                        "login_info", MODE_PRIVATE);
                String cookie = localSharedPreferences.getString("cookie", null);

                if (cookie != null) {
                    HttpUtil.setHttpHead("Cookie", cookie);
                }
                HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

                // Sends the window as URL-encoded JSON in the value query parameter of a GET; a
                // null response leaves the returned list empty.
                String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_MY_SERIAL_URL
                        + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                if (strResult != null) {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // A missing status key makes getBoolean throw, and the catch below then
                    // returns whatever was built. When status is false, the error text is read but
                    // no rows are produced.
                    if (!(jsonObject.getBoolean("status"))) {
                        ArticleListInfo articleListInfo = new ArticleListInfo();
                        articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject
                                .getBoolean("status")); // status

                        articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject
                                .getString("error")); // 错误信息
                        listArticleInfo.add(articleListInfo);
                    } else {
                        // result holds the album array as a JSON string, so it is parsed a second
                        // time here.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                        JSONArray jsonTempArray = new JSONArray();

                        int i = 0;
                        // On the first page a placeholder goes into slot 0 before the server
                        // entries: id 0, an empty title, and the CREATE_NEW flag as its cover URL.
                        // This makes the first cell of the first row the create-new tile.
                        if (mTaskPage == 0) {
                            JSONObject jsonCreate = new JSONObject();
                            jsonCreate.put("id", 0);
                            jsonCreate.put("title", "");
                            JSONObject jsonFeature = new JSONObject();
                            jsonFeature.put("url", new SerialDataFlag().CREATE_NEW);
                            jsonCreate.put("featured_image_w", jsonFeature);
                            jsonTempArray.put(0, jsonCreate);
                        }

                        for (; i < jsonArray.length(); i++) {
                            jsonTempArray.put(jsonArray.get(i));
                        }

                        i = 0;
                        // Walks the combined array in steps of three, building one
                        // SerialDataInfo[3] per row; slots past the end stay null. For example,
                        // the placeholder plus 7 albums gives 8 entries, so the rows hold 3, 3 and
                        // 2 items and the last row's third slot is null.
                        for (; i < jsonTempArray.length(); i += 3) {
                            SerialDataInfo[] serialDataInfos = new SerialDataInfo[3];
                            SerialDataInfo serialDataInfo = new SerialDataInfo();
                            JSONObject jsonArticle;
                            jsonArticle = jsonTempArray.getJSONObject(i);
                            // Missing fields fall back to id 0, an empty title, pending 1 and an
                            // empty cover; the second and third cells below use the same defaults.
                            serialDataInfo
                                    .setSerial_id(jsonArticle.isNull("id") ? 0 : jsonArticle
                                            .getInt("id"));
                            serialDataInfo.setTitle(jsonArticle.isNull("title") ? ""
                                    : jsonArticle.getString("title"));
                            serialDataInfo.setPending(jsonArticle.isNull("pending") ? 1
                                    : jsonArticle
                                    .getInt("pending"));

                            if (!(jsonArticle.isNull("featured_image_w"))) {
                                JSONObject jsonFeature = jsonArticle
                                        .getJSONObject("featured_image_w");
                                serialDataInfo.setCover(jsonFeature.getString("url"));
                            } else {
                                serialDataInfo.setCover("");
                            }
                            serialDataInfos[0] = serialDataInfo;

                            if (i + 1 < jsonTempArray.length()) {
                                jsonArticle = jsonTempArray.getJSONObject(i + 1);
                                serialDataInfo = new SerialDataInfo();
                                serialDataInfo.setSerial_id(jsonArticle.isNull("id") ? 0
                                        : jsonArticle
                                        .getInt("id"));
                                serialDataInfo.setTitle(jsonArticle.isNull("title") ? ""
                                        : jsonArticle
                                        .getString("title"));
                                serialDataInfo.setPending(jsonArticle.isNull("pending") ? 1
                                        : jsonArticle
                                        .getInt("pending"));

                                if (!(jsonArticle.isNull("featured_image_w"))) {
                                    JSONObject jsonFeature = jsonArticle
                                            .getJSONObject("featured_image_w");
                                    serialDataInfo.setCover(jsonFeature.getString("url"));
                                } else {
                                    serialDataInfo.setCover("");
                                }
                                serialDataInfos[1] = serialDataInfo;
                            }

                            if (i + 2 < jsonTempArray.length()) {
                                jsonArticle = jsonTempArray.getJSONObject(i + 2);
                                serialDataInfo = new SerialDataInfo();
                                serialDataInfo.setSerial_id(jsonArticle.isNull("id") ? 0
                                        : jsonArticle
                                        .getInt("id"));
                                serialDataInfo.setTitle(jsonArticle.isNull("title") ? ""
                                        : jsonArticle
                                        .getString("title"));
                                serialDataInfo.setPending(jsonArticle.isNull("pending") ? 1
                                        : jsonArticle
                                        .getInt("pending"));

                                if (!(jsonArticle.isNull("featured_image_w"))) {
                                    JSONObject jsonFeature = jsonArticle
                                            .getJSONObject("featured_image_w");
                                    serialDataInfo.setCover(jsonFeature.getString("url"));
                                } else {
                                    serialDataInfo.setCover("");
                                }
                                serialDataInfos[2] = serialDataInfo;
                            }

                            listSerialDataInfo.add(serialDataInfos);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error stops parsing at that point; rows completed before it are still
                // returned and shown.
                e.printStackTrace();
            }

            return listSerialDataInfo;
        }

        @Override
        protected void onPostExecute(List<SerialDataInfo[]> listSerialDataInfo) {

            // Tells autoRefreshHandler to disable auto refresh, undoing the what 0 message sent
            // when the task began.
            Message message = new Message();
            message.what = 1;
            autoRefreshHandler.sendMessage(message);

            // Pull-down rows go to the front of the adapter and pull-up rows to the end; any other
            // type adds nothing but still completes the refresh.
            if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                mAdapter.addItemFirst(listSerialDataInfo);
            } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                mAdapter.addItemLast(listSerialDataInfo);
            }

            mAdapter.notifyDataSetChanged();
            // Hides the pull-to-refresh indicator whether or not rows arrived, so an empty or
            // failed load still ends the refreshing state.
            mListView.onRefreshComplete();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fans_pie_serial_creation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The action bar up button simply closes this screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; a running load task is not cancelled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is reported to both analytics agents and matched by the pause calls in
        // onPause.
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }

}
