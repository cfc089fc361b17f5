/*
 * Fetches the signed-in user's expression kinds from the server on a background thread and
 * delivers them as DataDict entries to a listener on the UI thread. taskExecute replaces a
 * finished MainTask, so one object can fetch repeatedly. cancelTask stops the current task, and
 * onPostExecute hands the parsed list to OnResponse.
 */
package com.evlevel.fanspiedemo.expmall.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务功能类：获取表情商城“我的表情”分类数据
 */
public class ExpMallGetMyExpKindTask {

    private Context mContext;
    private MainTask mTask;
    /**
     * Must be set before a task completes, because onPostExecute uses it unchecked.
     */
    private OnResponseListener mResponseListener;

    public ExpMallGetMyExpKindTask(Context context) {
        mContext = context;
        mTask = new MainTask(mContext);
    }

    // PUBLIC METHODS
    /** 执行任务 */
    public void taskExecute() {
        // An AsyncTask runs only once. A finished task is replaced with a new one, and a call is
        // skipped while a task is running.
        if (mTask.getStatus() == AsyncTask.Status.FINISHED) {
            mTask = new MainTask(mContext);
        }
        if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask.execute();
        }
    }

    /** 设置监听器 */
    public void setOnResponseListener(OnResponseListener listener) {
        mResponseListener = listener;
    }

    /** 获取任务的状态 */
    public AsyncTask.Status getTaskStatus() {
        // mTask is never cleared, so this always returns the current task's own status.
        return mTask != null ? mTask.getStatus() : AsyncTask.Status.FINISHED;
    }

    /**
     * cancel(true) may interrupt the request thread. A cancelled task does not run onPostExecute,
     * so the listener receives no OnResponse for it.
     */
    public void cancelTask() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    // INNER CLASSES
    /**
     * 监听器接口
     */
    public interface OnResponseListener {
        /** 通讯成功返回时执行 */
        void OnResponse(List<DataDict> nameList);

        /** 通讯异常 */
        void OnError(String status);
    }

    /**
     * 异步后台任务
     */
    private class MainTask extends AsyncTask<String, Integer, List<DataDict>> {
        private Context mContext;

        private MainTask(Context c) {
            mContext = c;
        }

        /**
         * Returns an empty list when offline, when the reply is null, or when "status" is false. A
         * JSONException returns the kinds parsed so far.
         */
        @Override
        protected List<DataDict> doInBackground(String... params) {
            List<DataDict> resultList = new LinkedList<DataDict>();
            boolean isNetWork = Helper.checkConnection(mContext);
            try {
                if (isNetWork) {
                    SharedPreferences mLoginSharedPreferences = mContext.getSharedPreferences("login_info",
                            Context.MODE_PRIVATE);
                    // The stored login cookie is attached only if present.
                    String cookie = mLoginSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // No query parameters are sent. The server's "result" is read as an array of
                    // kinds.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_my_expression_kind",
                            null, "GET");
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.getBoolean("status")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonO = jsonArray.getJSONObject(i);
                                DataDict dict = new DataDict();
                                // Maps kind_id to the key, kind_name to the value, and is_updated,
                                // path and path_r to their own fields. Missing values become 0 or
                                // "".
                                dict.setKey(jsonO.isNull("kind_id") ? 0 : jsonO.getInt("kind_id"));
                                dict.setValue(jsonO.isNull("kind_name") ? "" : jsonO.getString("kind_name"));
                                dict.setIsUpdated(jsonO.isNull("is_updated") ? 0 : jsonO.getInt("is_updated"));
                                dict.setPath_w(jsonO.isNull("path") ? "" : jsonO.getString("path"));
                                dict.setPath_r(jsonO.isNull("path_r") ? "" : jsonO.getString("path_r"));
                                resultList.add(dict);
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resultList;
        }

        @Override
        protected void onPostExecute(List<DataDict> result) {
            // Every non-cancelled outcome, including an empty list, goes to OnResponse. OnError is
            // not used.
            mResponseListener.OnResponse(result);
        }
    }
}
