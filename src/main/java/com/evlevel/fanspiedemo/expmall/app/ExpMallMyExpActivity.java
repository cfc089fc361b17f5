/*
 * Lets a logged-in user review, reorder and remove their expression categories, which are fetched
 * page by page from the server and shown in a drag-enabled list. The first page is requested
 * shortly after start-up, and later pages whenever the list is scrolled to its last row. Each page
 * arrives through ListExpressionsTask, which appends it to srcListData as the unedited baseline
 * while the adapter holds the edited copy. Commit, cancel and back all compare the adapter with
 * srcListData to decide whether anything changed. Committing runs ListExpressionsUpDateTask, which
 * posts kept items with reassigned order values and removed ones with status 0, then on success
 * erases the removed categories' local rows, files and cache before closing.
 */
package com.evlevel.fanspiedemo.expmall.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallMyListExpAdapter;
import com.evlevel.fanspiedemo.expmall.widget.DragListView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.ACache;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tasks and listeners share state through these fields; listeners and every onPostExecute run
 * on the UI thread, while the update task's doInBackground also reads srcListData.
 */
public class ExpMallMyExpActivity extends Activity {

    private Context mContext;
    private DragListView mListView;
    private ExpMallMyListExpAdapter mAdapter;
    private RelativeLayout mCancel_layout, mCommit_layout,mLoading_layout,mNoNetwork_layout, mNoContent_layout;
    private ListExpressionsTask listExpressionsTask;
    private ListExpressionsUpDateTask listExpressionsUpDateTask;
    /**
     * Baseline of every non-null item the server returned, in arrival order; compareListData
     * checks it for edits, and the update task reads its order values by position.
     */
    private ArrayList<ExpressionsDataInfo> srcListData;
    private SharedPreferences localLoginSP;
    private MyApplication myApp;
    /**
     * Set to the activity in onCreate and never reset here, so it refers to the most recently
     * created instance.
     */
    public static ExpMallMyExpActivity instance = null;
    private DBHelper dbHelper ;
    private int user_id;
    private ACache expCache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_exp);
        instance = this;
        mContext = this;
        init();
    }

    /**
     * Blocks a second scroll-triggered fetch until a non-empty page arrives; it stays false after
     * an empty or failed page.
     */
    private boolean loadFinish = true;
    /**
     * Set once the server returns an empty page; after that, scrolling to the end fetches nothing
     * more.
     */
    private boolean no_moreContent = false;
    /**
     * Next page index to request, starting at 0 and advanced only after a non-empty page.
     */
    private int page = 0;

    private void init() {
        localLoginSP = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // The stored uid defaults to "0" when absent; a non-numeric value makes parseInt throw a
        // NumberFormatException.
        user_id = Integer.parseInt(localLoginSP.getString("uid", "0"));
        // Opens the local table of downloaded categories; delExpCatExist later deletes this
        // user_id's rows from it.
        dbHelper = new DBHelper(mContext,"DB_ExpPaster.db"," create table TBL_ExpPaster(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)","TBL_ExpPaster",DataBaseInfo.DB_ExpPaster_Ver);
        srcListData      = new ArrayList<ExpressionsDataInfo>();
        mListView             = (DragListView)findViewById(R.id.my_exp_listView);
        mCancel_layout      = (RelativeLayout)findViewById(R.id.my_exp_cancel_layout);
        mCommit_layout      = (RelativeLayout)findViewById(R.id.my_exp_commit_layout);
        mLoading_layout = (RelativeLayout)findViewById(R.id.my_exp_loading_layout);
        mNoNetwork_layout = (RelativeLayout)findViewById(R.id.my_exp_no_network);
        mNoContent_layout   = (RelativeLayout)findViewById(R.id.my_exp_noContent_layout);
        mAdapter        = new ExpMallMyListExpAdapter(this);
        mListView.setAdapter(mAdapter);
        // Offline at start, only the no-network panel shows and no fetch is scheduled, though the
        // button and scroll listeners below are still installed.
        if (!Helper.checkConnection(this)) {
            mLoading_layout.setVisibility(View.GONE);
            mNoContent_layout.setVisibility(View.GONE);
            mNoNetwork_layout.setVisibility(View.VISIBLE);
        }else{
            mLoading_layout.setVisibility(View.VISIBLE);
            mNoNetwork_layout.setVisibility(View.GONE);
            // The Handler is created on the UI thread, so after the 500 ms delay the Runnable and
            // execute() run there, as AsyncTask requires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listExpressionsTask = new ListExpressionsTask(page);
                    listExpressionsTask.execute();
                }
            },500);
        }
        initBtnClick();
        initListViewListener();
    }

    private void initBtnClick(){
        mCommit_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is made before the connectivity check: an edited list is
                // submitted, while an unedited one just closes the activity.
                boolean isChange = mAdapter.compareListData(srcListData);
                if(Helper.checkConnection(mContext)){
                    if(isChange) {
                        mLoading_layout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listExpressionsUpDateTask = new ListExpressionsUpDateTask(mAdapter.getInfo(), mAdapter.getDelInfo());
                                listExpressionsUpDateTask.execute();
                            }
                        }, 300);
                    }else{
                        // With the empty-list panel showing, the activity closes without the
                        // no-change toast.
                        if(mNoContent_layout.getVisibility() != View.VISIBLE)
                            Toast.makeText(mContext, "没有做任何修改", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }else{
                    // Offline, the activity stays open with the edits kept in the adapter, so the
                    // user can try again.
                    mLoading_layout.setVisibility(View.GONE);
                    Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                }

            }
        });
        mCancel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here an unchanged list finishes without calling quit_activity, unlike the back
                // key.
                boolean isChange = mAdapter.compareListData(srcListData);
                if(isChange) {
                    new AlertDialog.Builder(mContext).setMessage("确定要放弃修改?").setPositiveButton("放弃修改", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quit_activity();
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }else {
                    finish();
                }
            }
        });
    }

    private void initListViewListener(){
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int viewCount, int totalItemCount) {
                // Fires when the last row is visible: with 20 rows, lastItemId 19 gives 19 + 1 ==
                // 20. The totalItemCount check ignores an empty list.
                int lastItemId = mListView.getLastVisiblePosition();
                if (((lastItemId + 1) == totalItemCount) && totalItemCount > 0) {
                    if (!Helper.checkConnection(mContext)) {
                        Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                    } else {
                        // loadFinish is cleared before the 300 ms delay, so repeated onScroll
                        // callbacks in the meantime schedule only one fetch.
                        if (!no_moreContent && loadFinish) {
                            loadFinish = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listExpressionsTask = new ListExpressionsTask(page);
                                    listExpressionsTask.execute();
                                }
                            }, 300);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret;
        // Back is always consumed by returning true. With edits, a confirm dialog decides;
        // otherwise running tasks are cancelled and the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isChange = mAdapter.compareListData(srcListData);
            if(isChange) {
                new AlertDialog.Builder(mContext).setMessage("确定要放弃修改?").setPositiveButton("放弃修改", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quit_activity();
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }else {
                quit_activity();
                finish();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Only tasks in the RUNNING state are cancelled. cancel(true) interrupts the worker thread,
     * and a cancelled AsyncTask gets onCancelled instead of onPostExecute, so its UI updates are
     * skipped.
     */
    private void quit_activity(){
        if (listExpressionsTask != null
                && listExpressionsTask.getStatus() == AsyncTask.Status.RUNNING) {
            listExpressionsTask.cancel(true);
        }
        if (listExpressionsUpDateTask != null
                && listExpressionsUpDateTask.getStatus() == AsyncTask.Status.RUNNING) {
            listExpressionsUpDateTask.cancel(true);
        }
    }

    /**
     * Fetches one page of the user's categories. It returns null when the server gives no response
     * or reports status false; otherwise it returns the parsed list.
     */
    private class ListExpressionsTask extends AsyncTask<String, Integer, ArrayList<ExpressionsDataInfo>> {
        int upPage;
        public ListExpressionsTask(int page){
            upPage = page;
        }
        @Override
        protected ArrayList<ExpressionsDataInfo> doInBackground(String... params) {

            ArrayList<ExpressionsDataInfo> listExpressionsData = new ArrayList<>();
            boolean checkConnection = Helper.checkConnection(mContext);
            try {
                if (checkConnection) {
                    // The request is a GET whose value parameter is URL-encoded JSON such as
                    // {"page":0,"type":0}.
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("page", upPage);
                    jsonHttpBody.put("type", 0);
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    // The stored login cookie, when present, is sent as a header; Content-Type is
                    // set on every call.
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if(cookie != null)
                        HttpUtil.setHttpHead("Cookie", cookie);
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/list_my_expression_cat?value="+Uri.encode(jsonHttpBody.toString()), null, "GET");
                    if(strResult == null){
                    return null;}
                    JSONObject jsonObject = new JSONObject(strResult);
                    boolean status = jsonObject.getBoolean("status");
                    if(!status){
                        return null;}
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Each null field falls back to an empty string or 0, so a missing
                        // exp_cat_id yields id 0.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExpressionsDataInfo info = new ExpressionsDataInfo();
                            JSONObject jsonItem = jsonArray.getJSONObject(i);
                            info.setName(jsonItem.isNull("name") ? "" : jsonItem.getString("name"));
                            info.setId(jsonItem.isNull("exp_cat_id") ? 0 : jsonItem.getInt("exp_cat_id"));
                            info.setIcon_path(jsonItem.isNull("icon_path") ? "" : jsonItem.getString("icon_path"));
                            info.setDescription(jsonItem.isNull("description") ? "" : jsonItem.getString("description"));
                            info.setOrder(jsonItem.isNull("order_index") ? 0 : jsonItem.getInt("order_index"));
                            listExpressionsData.add(info);
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Offline, or after a JSONException, this returns an empty list or the items parsed
            // before the error. onPostExecute treats an empty list as the end of content.
            return listExpressionsData;
        }

        @Override
        protected void onPostExecute(ArrayList<ExpressionsDataInfo> result) {
            // The loading panel is hidden on every outcome.
            mLoading_layout.setVisibility(View.GONE);
            // Null means a failed request. If the device is offline now, the no-network panel
            // shows; otherwise the activity reports the failure and closes.
            if (result == null) {
                // 网络不可用
                if (!Helper.checkConnection(mContext)) {
                    mNoNetwork_layout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(mContext, "获取表情包失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }else{
                if (result.size() > 0) {
                    // A non-empty page joins the baseline before going to the adapter. Then it
                    // unlocks the next scroll fetch and advances page.
                    srcAddItem(result);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setData(result);
                    mAdapter.notifyDataSetChanged();
                    loadFinish = true;
                    page++;
                } else if (result.size() == 0) {
                    // An empty page marks the end. The empty-content panel appears only when the
                    // adapter holds nothing, for example when the very first page is empty.
                    no_moreContent = true;
                    if(mAdapter.getInfo().size() <= 0){
                        mNoContent_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Null entries are skipped, so the baseline can be shorter than the page that was returned.
     */
    private void srcAddItem(ArrayList<ExpressionsDataInfo> infoData) {
        for(ExpressionsDataInfo info : infoData){
            if(info != null){
                srcListData.add(info);
            }
        }
    }

    /**
     * Submits the whole edited list in one POST. It returns true only when the server's result
     * field is true, and only then erases local data for removed categories, still on the
     * background thread.
     */
    private class ListExpressionsUpDateTask extends AsyncTask<String, Integer, Boolean> {

        ArrayList<ExpressionsDataInfo> newListData = new ArrayList<ExpressionsDataInfo>();
        ArrayList<ExpressionsDataInfo> delListData = new ArrayList<ExpressionsDataInfo>();
        /**
         * Set only when the server reports failure; it stays null after a missing response or a
         * parse error.
         */
        String errorMsg;

        public ListExpressionsUpDateTask(ArrayList<ExpressionsDataInfo> newData, ArrayList<ExpressionsDataInfo> delData){
            newListData = newData;
            delListData = delData;
        }
        @Override
        protected Boolean doInBackground(String... params) {

            boolean result = false;
            boolean checkConnection = Helper.checkConnection(mContext);
            try {
                if (checkConnection) {
                    JSONObject jsonHttpBody = new JSONObject();
                    JSONArray  jsonArray = new JSONArray();
                    // Removed items go first, each with its current order and status 0.
                    if(delListData != null){
                        for(int i = 0;i<delListData.size();i++){
                            JSONObject expObject = new JSONObject();
                            expObject.put("exp_cat_id",delListData.get(i).getId());
                            expObject.put("order_index",delListData.get(i).getOrder());
                            expObject.put("status",0);
                            jsonArray.put(expObject);
                        }
                    }

                    // Order values are reassigned by position from the baseline. With baseline
                    // orders A:5, B:3, C:1, deleting B and dragging C above A gives the new list
                    // [C, A]. C then gets 5 and A gets 3, while B is sent with 3 and status 0.
                    ArrayList<Integer> srcOrderList = new ArrayList<>();
                    for(int i = 0;i<newListData.size();i++){
                        int order = srcListData.get(i).getOrder();
                        srcOrderList.add(order);
                    }
                    if(newListData != null){
                        for(int i = 0;i<newListData.size();i++){
                            int srcSort = srcOrderList.get(i);
                            newListData.get(i).setOrder(srcSort);
                            JSONObject expObject = new JSONObject();
                            expObject.put("exp_cat_id",newListData.get(i).getId());
                            expObject.put("order_index",newListData.get(i).getOrder());
                            expObject.put("status",1);
                            jsonArray.put(expObject);
                        }
                    }
                    if(jsonArray != null){
                        jsonHttpBody.put("list",jsonArray);
                    }
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if(cookie != null)
                        HttpUtil.setHttpHead("Cookie", cookie);
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The body is form-encoded: value= followed by the URL-encoded {"list":[...]}
                    // JSON.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/set_my_expression_cat", "value="+Uri.encode(jsonHttpBody.toString()), "POST");
                    if(strResult == null){
                        return false;}
                    JSONObject jsonObject = new JSONObject(strResult);
                    // A false result carries its message in error.params, which onPostExecute
                    // shows.
                    result = jsonObject.getBoolean("result");
                    if(!result) {
                        JSONObject jsonError = jsonObject.getJSONObject("error");
                        errorMsg = jsonError.getString("params");
                    }

                    // Local cleanup runs only after the server confirms. expCache is opened here
                    // because delExpCatExist writes to it.
                    if(result&&(delListData.size()>0)){
                        expCache =  ACache.get(mContext, Base.downloadDir(11));
                        for(ExpressionsDataInfo expressionsDataInfo :delListData){
                            delExpCatExist(expressionsDataInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mLoading_layout.setVisibility(View.GONE);
            // On success the activity closes; on failure it stays open so the edits can be
            // submitted again.
            if(result){
                Toast.makeText(mContext, "提交完成", Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(mContext, "提交失败:"+errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes a category's local traces for the current user. For each matching row it deletes the
     * row's folder_path file, the table rows and the cached entry, then tries to remove the
     * category's external download folder. When no row matches, only the cursor and helper are
     * closed.
     */
    private void delExpCatExist(ExpressionsDataInfo expInfo) {
        Cursor expCursor = dbHelper.query("TBL_ExpPaster", null, "exp_cat_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()),String.valueOf(user_id)}, null, null, null);
        if (expCursor.moveToFirst()) {
            do {
                String folder_path = expCursor.getString(expCursor.getColumnIndex("folder_path"));
                if(folder_path != null)
                    FileUtil.deleteFile(folder_path);
                dbHelper.delete("TBL_ExpPaster", "exp_cat_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()),String.valueOf(user_id)});
                // Overwrites this category's cache key with an empty JSON object, then clears the
                // cache.
                expCache.put("User_"+user_id+"&View_0CatId_"+expInfo.getId(), new JSONObject());
                expCache.clear();
            } while (expCursor.moveToNext());
            // The external folder is tried only when a row existed. Any exception, such as
            // getExternalFilesDir returning null, is printed and ignored.
            try {
                File folder = mContext.getExternalFilesDir(Base.downloadDir(12)+"/y7dCat"+expInfo.getId());
                if(folder.exists())
                    folder.delete();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // The cursor and the helper are closed at the end of every call, whether or not rows were
        // found.
        expCursor.close();
        dbHelper.close();
    }
}
