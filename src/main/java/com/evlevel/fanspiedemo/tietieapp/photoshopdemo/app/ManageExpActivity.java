/*
 * Shows a list of expression packs, fetching an optional promotional banner first and then the
 * list itself. Once a 300 ms delay has passed with a connection, a banner task asks the server for
 * one banner item; its onPostExecute optionally adds a clickable header image, attaches the
 * adapter and starts the list task. The list task merges packs recorded in the local TBL_ExpStore
 * database with packs reported by the server that are not yet stored locally, and hands the merged
 * list to the adapter. checkExist re-validates a stored pack against the files on disk before the
 * banner click opens ShowExpressionsActivity.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.adapter.ListDownloadExpressionsAdapter;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.LocalExpData;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity holds the loading, no-data and no-network layouts as overlays. The background tasks
 * switch these on or off when they finish.
 */
public class ManageExpActivity extends Activity {
    private ListView mListView;
    /**
     * Created in init, but only attached to mListView in the banner task's onPostExecute. Any
     * header view is added before that point.
     */
    private ListDownloadExpressionsAdapter mAdapter;

    private RelativeLayout download_expressions_no_data_layout;
    private RelativeLayout expressions_loading_layout;
    private RelativeLayout download_expressions_back_btn;
    private RelativeLayout expressions_no_network_layout;

    /**
     * Kept so quit_activity can cancel a running list fetch when the user leaves.
     */
    private ListExpressionsTask listExpressionsTask;
    private ListBannerExpressionsTask listBannerExpressionsTask;

    private MyApplication myApp;

    /**
     * Relative paths appended to Base.getRootUrl() when the request URL is built.
     */
    private static final String GET_EXP_LIST_URL = "/app/get_exp_list";
    private static final String GET_EXP_BANNER_URL = "/app/list_exp_cat_banner";


    /**
     * Set to the current activity in onCreate, so code holding this static reference can reach
     * methods such as updateAdapter.
     */
    public static ManageExpActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_expressions);

        instance = this;
        init();
    }

    private void init() {
        myApp = (MyApplication)getApplication();

        // Passes the application's isNormal flag to CheckApplication before any views are bound.
        CheckApplication checkApplication = new CheckApplication(this);
        checkApplication.restartApp(myApp.isNormal());

        mListView = (ListView)findViewById(R.id.expressions_list_view);
        download_expressions_no_data_layout = (RelativeLayout)findViewById(R.id.download_expressions_no_data_layout);
        expressions_loading_layout = (RelativeLayout)findViewById(R.id.expressions_loading_layout);
        download_expressions_back_btn = (RelativeLayout)findViewById(R.id.download_expressions_back_btn);
        expressions_no_network_layout = (RelativeLayout)findViewById(R.id.expressions_no_network_layout);

        findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(this));

        TextView action_bar_name_tv = (TextView)findViewById(R.id.action_bar_name);
        action_bar_name_tv.setText("表情包");

        // The adapter gets the manage-screen origin flag here, though it stays detached until the
        // banner task finishes.
        mListView.setDividerHeight(0);
        mAdapter = new ListDownloadExpressionsAdapter(this);
        mAdapter.setFrom_activity(FromActivityInfo.TIETIE_MANAGE_ACTIVITY_FLAG);

        // With no connection at start, neither task runs: the loading overlay is swapped for the
        // no-network layout, and the list stays empty even for packs already stored locally.
        if (!Helper.checkConnection(this)) {
            expressions_loading_layout.setVisibility(View.GONE);
            expressions_no_network_layout.setVisibility(View.VISIBLE);
        }
        else {
            // Waits 300 ms, then starts the banner task. That task in turn starts the list task,
            // so the two fetches always run one after the other, never together.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listBannerExpressionsTask = new ListBannerExpressionsTask(ManageExpActivity.this);
                    listBannerExpressionsTask.execute();
                }
            }, 300);
        }

        download_expressions_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button and the hardware back key share this path: cancel any running
                // list fetch, then finish.
                quit_activity();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling is skipped after finish
        // has been called here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit_activity();
            finish();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Cancels the list task only when it exists and is running. cancel(true) also interrupts its
     * worker thread, and onPostExecute is then not called.
     */
    private void quit_activity() {
        if (listExpressionsTask != null && listExpressionsTask.getStatus() == AsyncTask.Status.RUNNING) {
            listExpressionsTask.cancel(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.download_expressions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets data's exist flag from the TBL_ExpStore row whose exp_id matches data.getId(), and from
     * the files that row lists. The flag ends true only if every entry's path and path_thumb file
     * exists under folder_path. At the first missing file the row is deleted and the loop stops,
     * leaving the flag false. An entries array with no items leaves the flag true. If entries_json
     * fails to parse, the exception is logged and the flag stays true from the earlier set.
     */
    private void checkExist(Context context, ExpressionsDataInfo data) {
        // Uses the same database name, create statement and version as the list task, so both work
        // with one store table.
        DBHelper dbDLHelper = new DBHelper(context, "DB_ExpStore.db",
                " create table TBL_ExpStore(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)",
                "TBL_ExpStore", DataBaseInfo.DB_ExpStore_Ver);
        Cursor cursor = dbDLHelper.query("TBL_ExpStore",
                null,
                "exp_id = ?",
                new String[]{String.valueOf(data.getId())},
                null,
                null,
                null);
        try {
            if (cursor.moveToFirst()) {
                data.setExist(true);
                String entries_json = cursor.getString(cursor.getColumnIndex("entries_json"));
                String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));

                JSONObject jsonEntries = new JSONObject(entries_json);
                JSONArray jsonArrayEntries = jsonEntries.getJSONArray("entries");
                for (int i = 0; i < jsonArrayEntries.length(); i++) {
                    JSONObject jsonEntriesItem = jsonArrayEntries.getJSONObject(i);

                    // Paths are built as folder_path + "/" + the entry's relative path. For
                    // example, folder "/x/pack" and path "a.gif" give "/x/pack/a.gif".
                    data.setExist(FileUtil.checkFileExist(folder_path + "/" + jsonEntriesItem.getString("path")));
                    if (data.isExist() == false) {
                        dbDLHelper.delete("TBL_ExpStore",
                                "exp_id = ?",
                                new String[]{String.valueOf(data.getId())});
                        break;
                    }

                    data.setExist(FileUtil.checkFileExist(folder_path + "/" + jsonEntriesItem.getString("path_thumb")));
                    if (data.isExist() == false) {
                        dbDLHelper.delete("TBL_ExpStore",
                                "exp_id = ?",
                                new String[]{String.valueOf(data.getId())});
                        break;
                    }
                }
            }
            else {
                data.setExist(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            // Closed in finally, so the cursor is released on both the JSON-error path and the
            // normal path.
            cursor.close();
        }
    }

    /**
     * Builds the merged pack list in the background and shows it in onPostExecute. It opens two
     * databases: TBL_ExpStore for packs stored on the device, and TBL_ExpSaved for the server
     * list's ids and versions.
     */
    private class ListExpressionsTask extends AsyncTask<String, Integer, ArrayList<ExpressionsDataInfo>> {
        private Context mContext;

        private DBHelper dbDLHelper;
        private DBHelper dbHelper;

        private ListExpressionsTask(Context context) {
            mContext = context;

            dbDLHelper = new DBHelper(mContext, "DB_ExpStore.db",
                    " create table TBL_ExpStore(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)",
                    "TBL_ExpStore", DataBaseInfo.DB_ExpStore_Ver);

            dbHelper = new DBHelper(mContext, "DB_ExpSaved.db",
                    " create table TBL_ExpSaved(_id integer primary key AUTOINCREMENT, exp_id integer, version integer)",
                    "TBL_ExpSaved", DataBaseInfo.DB_ExpSaved_Ver);
        }

        @Override
        protected ArrayList<ExpressionsDataInfo> doInBackground(String... strings) {
            ArrayList<ExpressionsDataInfo> listExpressionsData = new ArrayList<ExpressionsDataInfo>();

            // Ids of the local packs, used below to keep the same id from appearing twice when the
            // server list is merged.
            ArrayList<Integer> downloadedExp = new ArrayList<Integer>();

            Cursor cursor = dbDLHelper.query("TBL_ExpStore");
            try {
                if (cursor.moveToFirst()) {
                    do {
                        ExpressionsDataInfo info = new ExpressionsDataInfo();
                        int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
                        // Skip ids starting with 20186 and drop the stored 201601 entry
                        if (String.valueOf(exp_id).startsWith(String.valueOf(LocalExpData.first_id_flag))
                                || exp_id == 201601) {
                            if (exp_id == 201601) {
                                dbDLHelper.delete("TBL_ExpStore",
                                        "exp_id = ?",
                                        new String[]{String.valueOf(exp_id)});
                            }
                            // continue inside do-while still runs the moveToNext condition, so
                            // skipped rows do not stall the cursor.
                            continue;
                        }
                        info.setId(exp_id);
                        info.setName(cursor.getString(cursor.getColumnIndex("name")));
                        info.setInternal_name(cursor.getString(cursor.getColumnIndex("internal_name")));
                        info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                        info.setPackage_path(cursor.getString(cursor.getColumnIndex("package_path")));

                        // Local rows have no description column, so an empty one is set.
                        info.setDescription("");

                        String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
                        String entries_json = cursor.getString(cursor.getColumnIndex("entries_json"));
                        JSONObject jsonEntries = new JSONObject(entries_json);
                        // A null "icon" key gives an empty icon path. Otherwise the icon is a
                        // local file path under folder_path, not a URL.
                        info.setIcon_path(jsonEntries.isNull("icon") ? "" : (folder_path + "/" +  jsonEntries.getString("icon")));

                        listExpressionsData.add(info);

                        downloadedExp.add(info.getId());
                    }
                    while(cursor.moveToNext());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cursor.close();
            // The store helper is closed here, after reading. The server part below only uses
            // dbHelper.
            dbDLHelper.close();

            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    // The request carries a JSON object in the query string. {"user_exp":1} is
                    // URI-encoded into the "value" parameter of a GET request.
                    jsonHttpBody.put("user_exp", 1);

                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE );
                    String cookie = localSharedPreferences.getString("cookie", null);
                    // The saved login cookie is sent only when one exists in the "login_info"
                    // preferences.
                    if (cookie != null) HttpUtil.setHttpHead("Cookie", cookie);
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + GET_EXP_LIST_URL + "?value=" + Uri.encode(jsonHttpBody.toString()),
                            null, "GET");

                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.getBoolean("status")) {
                            // When the application reports the expression list as new,
                            // TBL_ExpSaved is cleared. It is then refilled below from this
                            // response, and the flag is reset after the loop.
                            if (myApp.isExpNew()) {
                                dbHelper.delete("TBL_ExpSaved");
                            }

                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ExpressionsDataInfo info = new ExpressionsDataInfo();
                                JSONObject jsonItem = jsonArray.getJSONObject(i);

                                // A null id becomes 0, so such items are compared and stored under
                                // id 0.
                                int exp_id = jsonItem.isNull("id") ? 0 : jsonItem.getInt("id");
                                if (!downloadedExp.contains(exp_id)) {
                                    info.setId(exp_id);
                                    info.setName(jsonItem.isNull("name") ? "" : jsonItem.getString("name"));
                                    info.setInternal_name(jsonItem.isNull("internal_name") ? "" : jsonItem.getString("internal_name"));
                                    info.setId(jsonItem.isNull("id") ? 0 : jsonItem.getInt("id"));
                                    info.setVersion(jsonItem.isNull("version") ? 0 : jsonItem.getInt("version"));
                                    // Server paths are relative. For example, icon_path "i/1.png"
                                    // becomes getRootUrl() + "/app/i/1.png". Thumb and package
                                    // paths are built the same way.
                                    info.setIcon_path(jsonItem.isNull("icon_path") ? "" : (Base.getRootUrl() + "/app/" +  jsonItem.getString("icon_path")));
                                    info.setThumb_path(jsonItem.isNull("thumb_path") ? "" : (Base.getRootUrl() + "/app/" +  jsonItem.getString("thumb_path")));
                                    info.setPackage_path(jsonItem.isNull("package_path") ? "" : (Base.getRootUrl() + "/app/" +  jsonItem.getString("package_path")));
                                    info.setDescription(jsonItem.isNull("description") ? "" : jsonItem.getString("description"));
                                    // A missing status defaults to 1.
                                    info.setStatus(jsonItem.isNull("status") ? 1 : jsonItem.getInt("status"));

                                    listExpressionsData.add(info);
                                }

                                // Every server item is recorded in TBL_ExpSaved, including ones
                                // already stored locally and skipped above.
                                if (myApp.isExpNew()) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("exp_id", exp_id);
                                    cv.put("version", jsonItem.isNull("version") ? 0 : jsonItem.getInt("version"));
                                    dbHelper.insert("TBL_ExpSaved", cv);
                                }
                            }

                            // Reached only when the response status is true, so a failed or
                            // unparsable response leaves the new-list flag set for the next run.
                            myApp.setExpNew(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return listExpressionsData;
        }

        @Override
        protected void onPostExecute(ArrayList<ExpressionsDataInfo> result) {
            // The loading overlay is hidden in both outcomes. An empty merged list shows the
            // no-data layout, and the list view stays hidden.
            expressions_loading_layout.setVisibility(View.GONE);

            if (result.size() == 0) {
                download_expressions_no_data_layout.setVisibility(View.VISIBLE);
            }
            else {
                mListView.setVisibility(View.VISIBLE);
                mAdapter.setData(result);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the first banner item from the server into an ExpressionsDataInfo. It keeps that
     * item's banner image URL in banner_path for onPostExecute.
     */
    private class ListBannerExpressionsTask extends AsyncTask<String, Integer, ExpressionsDataInfo> {
        private Context mContext;

        /**
         * Stays null when there is no connection, no response, a false status, an empty result
         * array, or a parse error before it is set. It becomes "" when the item has no
         * banner_path.
         */
        private String banner_path;

        private ListBannerExpressionsTask(Context context) {
            mContext = context;
        }

        @Override
        protected ExpressionsDataInfo doInBackground(String... strings) {
            ExpressionsDataInfo info = new ExpressionsDataInfo();

            if (Helper.checkConnection(mContext)) {
                String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + GET_EXP_BANNER_URL,
                        null, "GET");
                if (strResult != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.getBoolean("status")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            if (jsonArray.length() >= 1) {
                                JSONObject jsonItem = jsonArray.getJSONObject(0);
                                info.setName(jsonItem.isNull("name") ? "" : jsonItem.getString("name"));
                                info.setInternal_name(jsonItem.isNull("internal_name") ? "" : jsonItem.getString("internal_name"));
                                // The banner's id comes from the "exp_cat_id" key, not "id". This
                                // is the id checkExist and ShowExpressionsActivity receive.
                                info.setId(jsonItem.isNull("exp_cat_id") ? 0 : jsonItem.getInt("exp_cat_id"));
                                info.setVersion(jsonItem.isNull("version") ? 0 : jsonItem.getInt("version"));
                                info.setIcon_path(jsonItem.isNull("icon_path") ? "" : (Base.getRootUrl() + "/app/" + jsonItem.getString("icon_path")));
                                info.setPackage_path(jsonItem.isNull("package_path") ? "" : (Base.getRootUrl() + "/app/" +  jsonItem.getString("package_path")));

                                banner_path = jsonItem.isNull("banner_path") ? "" : (Base.getRootUrl() + "/app/" + jsonItem.getString("banner_path"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // An empty info object is returned even when nothing was fetched. onPostExecute relies
            // on banner_path, not on this object, to decide what to show.
            return info;
        }

        @Override
        protected void onPostExecute(final ExpressionsDataInfo result) {
            // With no banner data, the adapter is attached without a header and the list task
            // starts.
            if (banner_path == null) {
                mListView.setAdapter(mAdapter);
                listExpressionsTask = new ListExpressionsTask(ManageExpActivity.this);
                listExpressionsTask.execute();
            }
            else {
                // A non-empty path adds an image header. An empty path attaches the adapter
                // without one. Both branches then start the list task.
                if (!banner_path.equals("")) {
                    ImageView bannerImageView = new ImageView(mContext);
                    int screenWidth = Base.getScreenWidthPx(mContext);
                    // The banner is 45% of the screen width tall, rounded. A 1080 px wide screen
                    // gives a 1080 x 486 header.
                    int height = Math.round(screenWidth * 0.45f);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth, height);
                    bannerImageView.setLayoutParams(params);
                    bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    Drawable mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
                    // The view is tagged with its URL, which is also passed to the image listener,
                    // so the loaded image can be matched to this view.
                    bannerImageView.setTag(banner_path);

                    ImageCacheManager.loadImage(banner_path, ImageCacheManager.getImageListener(
                            bannerImageView, mDefaultDrawable, mDefaultDrawable, banner_path));

                    // The header is added before setAdapter, as ListView requires on older
                    // platform versions.
                    mListView.addHeaderView(bannerImageView);
                    mListView.setAdapter(mAdapter);
                    bannerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Runs the database and file check on the UI thread at click time, so
                            // isExist reflects the files currently on disk.
                            checkExist(mContext, result);

                            Intent intent = new Intent(mContext, ShowExpressionsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", result.getId());
                            bundle.putString("name", result.getName());
                            bundle.putString("package_path", result.getPackage_path());
                            bundle.putString("internal_name", result.getInternal_name());
                            bundle.putString("icon_path", result.getIcon_path());
                            bundle.putInt("version", result.getVersion());
                            bundle.putBoolean("isExist", result.isExist());
                            // The extras mirror the banner item's fields plus the manage-screen
                            // origin flag, which is the same flag given to the adapter in init.
                            bundle.putInt("from_activity", FromActivityInfo.TIETIE_MANAGE_ACTIVITY_FLAG);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                }
                else {
                    mListView.setAdapter(mAdapter);
                }
                listExpressionsTask = new ListExpressionsTask(ManageExpActivity.this);
                listExpressionsTask.execute();
            }
        }
    }

    /**
     * Redraws the list from the adapter's current data without fetching again.
     */
    public void updateAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the calls in onPause, so both analytics agents see matching resume and pause
        // events for this screen.
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }
}
