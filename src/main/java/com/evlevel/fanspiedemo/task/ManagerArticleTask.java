/*
 * Asks the user to confirm, then posts an article id to the server as either a recommendation or a
 * report, chosen by recommendType, and hands a boolean outcome to a listener. The constructor
 * builds one MainTask up front, and taskExecute shows a confirmation dialog whose positive button
 * is the only thing that starts it. MainTask reads the login cookie from the "login_info"
 * preferences, sends a form-encoded POST in the background and parses the JSON reply.
 * onPostExecute then passes the result to the listener on the UI thread, so setOnResponseListener
 * must be called before the task finishes.
 */
package com.evlevel.fanspiedemo.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerArticleTask {
    private OnResponseListener mResponseListener;

    private Context mContext;
    /**
     * Only -1 and 1 lead to a dialog; any other value makes taskExecute do nothing visible.
     */
    private int recommendType = 0;
    private MainTask mTask;

    public ManagerArticleTask(Context mContext, int article_id, int recommendType) {
        this.mContext = mContext;
        this.recommendType = recommendType;
        // The task is created once per instance, and an AsyncTask can execute only once, so a
        // second request needs a new ManagerArticleTask.
        mTask = new MainTask(mContext, article_id, recommendType);
    }

    public void taskExecute() {
        // -1 reports the article, 1 recommends it
        if (recommendType == -1) {
            new AlertDialog.Builder(mContext)
                    .setMessage("是否确认举报？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Skips starting the task while an earlier confirmation's request is
                            // still in progress.
                            if (mTask != null && mTask.getStatus() != AsyncTask.Status.RUNNING) {
                                mTask.execute();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        // The negative button only closes the dialog and leaves the task pending,
                        // so taskExecute can be called again.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else if (recommendType == 1) {
            new AlertDialog.Builder(mContext)
                    .setMessage("是否确认推荐？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mTask != null && mTask.getStatus() != AsyncTask.Status.RUNNING) {
                                mTask.execute();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Runs the network call off the UI thread and yields true only when the server reply reports
     * both status and result as true.
     */
    private class MainTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;

        private int article_id;
        private int recommendType = 0;
        private String errorMsg;

        public MainTask(Context mContext, int article_id, int recommendType) {
            this.mContext = mContext;
            this.article_id = article_id;
            this.recommendType = recommendType;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays false when there is no connection, the reply is null, status is false or the
            // reply fails to parse.
            boolean isSuccess = false;
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("article_id", article_id);

                    // The session cookie saved under "login_info" is attached when present;
                    // without it no Cookie header is set here.
                    SharedPreferences settings = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = settings.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = null;
                    // The body is one form field named value holding the URL-encoded JSON, e.g.
                    // article_id 42 gives value=%7B%22article_id%22%3A42%7D; 1 posts to
                    // coordinator_recommend and -1 to coordinator_report, and any other value
                    // leaves strResult null so the method returns false.
                    if (recommendType == 1) {
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/coordinator_recommend", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    } else if (recommendType == -1) {
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/coordinator_report", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    }
                    if (strResult == null) {
                        return false;
                    } else {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // A reply like {"status":true,"result":true} yields true;
                        // {"status":false,"error":{"params":"..."}} stores the params text in
                        // errorMsg and yields false.
                        if (jsonObject.getBoolean("status")) {
                            isSuccess = jsonObject.getBoolean("result");
                        } else {
                            errorMsg = jsonObject.getJSONObject("error").getString("params");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the method goes on to return isSuccess
                    // as it stood.
                    e.printStackTrace();
                }
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after doInBackground and delivers only the boolean to the
            // listener.
            mResponseListener.OnResponse(result);
        }

    }

    public void setOnResponseListener(OnResponseListener mResponseListener) {
        this.mResponseListener = mResponseListener;
    }

    /**
     * Receives the outcome; OnResponse gets the parsed success flag.
     */
    public interface OnResponseListener {
        public void OnResponse(boolean result);

        public void OnError(String errorMsg);
    }
}
