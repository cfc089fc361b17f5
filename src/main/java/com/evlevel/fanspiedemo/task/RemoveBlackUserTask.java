/*
 * Asks the server to take one user id off the blacklist, on a background thread. The outer class
 * holds one MainTask created in the constructor, and taskExecute starts it. doInBackground posts
 * the id together with the saved login cookie and reads the status flag. onPostExecute passes that
 * flag to the listener if one was set.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.FansPieApiInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把用户移出黑名单
 */
public class RemoveBlackUserTask {
    private MainTask mTask;
    private OnResponseListener mResponseListener;

    public RemoveBlackUserTask(Context mContext, int userId) {
        mTask = new MainTask(mContext, userId);
    }

    public void taskExecute() {
        // Guards only against RUNNING; a finished AsyncTask cannot be executed again, so each
        // request needs a new instance.
        if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask.execute();
        }
    }

    private class MainTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private int user_id;

        public MainTask(Context mContext, int user_id) {
            this.mContext = mContext;
            this.user_id = user_id;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = false;
            // When offline, nothing is sent and false is reported.
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("user_id", user_id);
                    //获取cookie
                    SharedPreferences loginInfo = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    // The cookie saved under login_info is added as a header only when present.
                    String cookie = loginInfo.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The body is value= followed by the URL-encoded JSON {"user_id":id}.
                    String jsonResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + FansPieApiInfo.DEL_USER_BLACKLIST,
                            "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (jsonResult != null) {
                        JSONObject tempObj = new JSONObject(jsonResult);
                        // Only the status field is read; a missing reply or a JSONException leaves
                        // the result false.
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
            // The listener is optional, and only OnResponse is called here, with true or false.
            if (mResponseListener != null) {
                mResponseListener.OnResponse(result);
            }
        }
    }

    public interface OnResponseListener {
        public void OnResponse(boolean result);

        public void OnError(String errorMsg);
    }

    public void setOnResponseListener(OnResponseListener listener) {
        this.mResponseListener = listener;
    }
}
