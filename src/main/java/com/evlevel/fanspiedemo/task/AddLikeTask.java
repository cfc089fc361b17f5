/*
 * Posts article_id and type to the add_like_unlike endpoint, with type passed through unchanged.
 * The wrapper holds one private AsyncTask. Its worker thread sends the values as a URL-encoded
 * JSON form field and reduces the reply to its boolean status.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLikeTask {
    private static final String TASK_URL = "/app/add_like_unlike";
    private MainTask mTask;
    private OnResponseListener mResponseListener;

    public AddLikeTask(Context mContext, int article_id, int type){
        mTask = new MainTask(mContext, article_id, type);
    }

    /**
     * Execute works only once per AsyncTask instance, and the guard skips only the RUNNING state,
     * so each request needs a new AddLikeTask.
     */
    public void taskExecute() {
        if(mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask.execute();
        }
    }

    private class MainTask extends AsyncTask<String, Integer, Boolean>{
        private Context mContext;
        private int article_id;
        private int mType;
        private String errorMsg;
        public MainTask(Context mContext, int article_id, int type){
            this.mContext = mContext;
            this.article_id = article_id;
            mType = type;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The result is false for no connection, a null reply or a JSONException; otherwise it
            // is the reply's status.
            Boolean isSuccess = false;
            boolean netcheck = Helper.checkConnection(mContext);

            if (netcheck) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    // For example, article_id 5 and type 1 are sent as
                    // value=%7B%22article_id%22%3A5%2C%22type%22%3A1%7D.
                    jsonHttpBody.put("article_id", article_id);
                    jsonHttpBody.put("type", mType);
                    //获取cookie
                    SharedPreferences loginInfo = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    // The cookie saved under login_info is attached only when present.
                    String cookie = loginInfo.getString("cookie", null);
                    if(cookie != null){
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String jsonResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/add_like_unlike",
                            "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (jsonResult == null) {
                        isSuccess = false;
                    } else {
                        JSONObject tempObj = new JSONObject(jsonResult);
                        // A reply without a boolean status throws here, and the method returns
                        // false.
                        isSuccess = tempObj.getBoolean("status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }
        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Interface definition for a callback to be invoked when the request has finished.
     */
    public interface OnResponseListener {
        public void OnResponse(Boolean isSuccess);
        public void OnError(String errorMsg);
    }

    /**
     * Sets the OnResponseListener.
     */
    public void setOnResponseListener(OnResponseListener OnResponseListener) {
        this.mResponseListener = OnResponseListener;
    }

    /**
     * Forwards to AsyncTask.cancel on the inner task.
     */
    public void cancel(boolean b) {
        mTask.cancel(b);
    }

    /**
     * Lets callers check whether the single inner task is pending, running or finished.
     */
    public AsyncTask.Status getStatus(){
        return mTask.getStatus();
    }
}
