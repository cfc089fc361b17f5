/*
 * Fetches the names of the signed-in user's expressions within one kind on a background thread and
 * delivers them as DataDict entries to a listener on the UI thread. The kind id is fixed in the
 * constructor and sent as the kind_id request parameter. taskExecute starts the single MainTask,
 * and onPostExecute reports an empty outcome through OnError before also passing the list to
 * OnResponse.
 */
package com.evlevel.fanspiedemo.expmall.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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
 *任务功能类：获取“我的表情”的名字集
 *
 */
public class ExpMallGetMyExpNameTask {

    private Context mContext;
    private MainTask mTask;
    private OnResponseListener mResponseListener;

    public ExpMallGetMyExpNameTask(Context mContext, int mKindId) {
        this.mContext = mContext;
        // The kind id is bound into the only MainTask here, so fetching another kind needs a new
        // object.
        mTask = new MainTask(mContext, mKindId);
    }

    // PUBLIC METHODS
    /** 执行任务 */
    public void taskExecute() {
        // Only a RUNNING task is skipped. The same MainTask built in the constructor is executed.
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
        // mTask is assigned in the constructor, so in practice this returns that task's status.
        return mTask != null ? mTask.getStatus() : AsyncTask.Status.FINISHED;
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
        private int mKindId;

        private MainTask(Context c, int mKindId) {
            mContext = c;
            this.mKindId = mKindId;
        }

        /**
         * Returns an empty list when offline, when the reply is null, or when "status" is false. A
         * JSONException returns the entries parsed so far.
         */
        @Override
        protected List<DataDict> doInBackground(String... params) {
            List<DataDict> resultList = new LinkedList<DataDict>();
            boolean isNetWork = Helper.checkConnection(mContext);
            try {
                if (isNetWork) {
                    // Example: kind 5 gives {"kind_id":5}, which is URI-encoded into the value
                    // query parameter.
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("kind_id", mKindId);

                    SharedPreferences mLoginSharedPreferences = mContext.getSharedPreferences("login_info",
                            Context.MODE_PRIVATE);
                    String cookie = mLoginSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil
                            .getStringFromUrl(Base.getRootUrl() + "/app/show_my_expression_kind?value="
                                    + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.getBoolean("status")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonO = jsonArray.getJSONObject(i);
                                DataDict dict = new DataDict();
                                // Maps exp_cat_id to the key, name to the value and order_index to
                                // its field, with 0 or "" when a value is missing. Every entry
                                // starts with isLoad false.
                                dict.setKey(jsonO.isNull("exp_cat_id") ? 0 : jsonO.getInt("exp_cat_id"));
                                dict.setValue(jsonO.isNull("name") ? "" : jsonO.getString("name"));
                                dict.setOrder_index(jsonO.isNull("order_index") ? 0 : jsonO.getInt("order_index"));
                                dict.setIsLoad(false);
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
            // 做网络的链接后，并且list有可能为空，所以需要给出异常的提示
            if (result == null || result.size() == 0) {
                // The status passed is an empty string, and execution continues, so the same empty
                // list also reaches OnResponse right after. Listeners must cope with both calls.
                mResponseListener.OnError("");
            }
            mResponseListener.OnResponse(result);
        }
    }

}
