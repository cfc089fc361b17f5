/*
 * Sends a new ordering of the articles in an album to the server and reports whether the server
 * accepted it. The constructor builds a single MainTask, taskExecute starts it, and cancel and
 * getStatus pass straight through to it. In the background the article ids become a JSON array in
 * which each item's order is its position in the list. That array is posted with the login cookie,
 * and the reply's top-level status becomes the result. onPostExecute informs the listener and, on
 * failure, also shows a toast and calls OnError, so a listener must be set before the task
 * completes.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifySerialSubPostTask {
    private static final String TASK_URL = "/app/modify_album";

    private OnResponseListener mResponseListener;

    private MainTask mTask;

    public ModifySerialSubPostTask(Context context, int serial_id,ArrayList<Integer> article_list) {
        mTask = new MainTask(context, serial_id, article_list);
    }

    public void taskExecute() {
        // The check only skips starting the task while it is running.
        if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask.execute();
        }
    }

    /**
     * Passed to AsyncTask.cancel, where true allows interrupting the thread running
     * doInBackground.
     */
    public void cancel(boolean b) {
        mTask.cancel(b);
    }

    public AsyncTask.Status getStatus() {
        return mTask.getStatus();
    }

    private class MainTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private int serial_id;
        private ArrayList<Integer> article_list;
        private String errorMsg;

        public MainTask(Context mContext,int serial_id,ArrayList<Integer> article_list) {
            this.mContext = mContext;
            this.serial_id = serial_id;
            this.article_list = article_list;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isSuccess = false;

            if (Helper.checkConnection(mContext)) {
                try {
                    JSONArray jsonArrayArticle = new JSONArray();
                    // List position becomes the order value, e.g. article_list [7, 3] gives
                    // [{"article_id":7,"order":0},{"article_id":3,"order":1}]; an empty list sends
                    // an empty array.
                    for(int i=0;i<article_list.size();i++){
                        JSONObject jsonArticle=new JSONObject();
                        jsonArticle.put("article_id",article_list.get(i));
                        jsonArticle.put("order",i);
                        jsonArrayArticle.put(jsonArticle);
                    }

                    JSONObject jsonHttpBody = new JSONObject();
                    // The server field is album_id, filled from serial_id.
                    jsonHttpBody.put("album_id", serial_id);
                    jsonHttpBody.put("article_list", jsonArrayArticle);

                    SharedPreferences settings = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = settings.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The JSON is URL-encoded into a single form field named value and posted to
                    // TASK_URL.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_URL, "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (strResult == null) {
                        isSuccess = false;
                    } else {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // Success is the top-level status alone; when it is false, the server's
                        // error params text is kept for the toast and OnError.
                        isSuccess = jsonObject.getBoolean("status");
                        if (!isSuccess) {
                            errorMsg = jsonObject.getJSONObject("error").getString("params");
                        }else {
                            jsonObject.getInt("result");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mResponseListener.OnResponse(result);
            // False covers no connection, a null reply, status false and parse errors; errorMsg is
            // set only when the server answered with status false.
            if (!result) {
                Toast.makeText(mContext, mContext.getString(R.string.publish_failed) + ":" + errorMsg, Toast.LENGTH_SHORT).show();
                mResponseListener.OnError(errorMsg);
            }

        }

    }

    public void setOnResponseListener(OnResponseListener mResponseListener) {
        this.mResponseListener = mResponseListener;
    }

    public interface OnResponseListener {
        public void OnResponse(Boolean result);

        public void OnError(String errorMsg);
    }
}
