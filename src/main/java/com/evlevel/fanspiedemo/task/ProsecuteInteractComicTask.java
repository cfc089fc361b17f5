/*
 * Asks the user to confirm and then reports a user's interactive comic to the server, sending both
 * the user id and the article id, and hands a boolean outcome to a listener. The constructor
 * builds one MainTask, and taskExecute shows the dialog whose positive button alone can start it.
 * MainTask attaches the login cookie, posts form-encoded JSON to report_user_interact_comic and
 * reads the status and result flags from the reply. onPostExecute delivers the boolean on the UI
 * thread, so the listener must be set first.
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

public class ProsecuteInteractComicTask {
    private OnResponseListener mResponseListener;

    private Context mContext;
    private MainTask mTask;

    public ProsecuteInteractComicTask(Context mContext, int article_id,int user_id) {
        this.mContext = mContext;
        mTask = new MainTask(mContext, article_id,user_id);
    }

    public void taskExecute() {
        new AlertDialog.Builder(mContext)
                .setMessage("是否确认举报?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts only from PENDING: after the first confirmed run the task is
                        // RUNNING or FINISHED, so further confirmations do nothing instead of
                        // calling execute again, which AsyncTask refuses.
                        if (mTask.getStatus() == AsyncTask.Status.PENDING) {
                            mTask.execute();
                        }
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private class MainTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;

        private int user_id;
        private int article_id;
        private String errorMsg;

        public MainTask(Context mContext, int article_id, int user_id) {
            this.mContext = mContext;
            this.article_id=article_id;
            this.user_id = user_id;

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Remains false when the network check fails, the reply is null or parsing throws.
            boolean isSuccess = false;
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    // Both ids go into one JSON object, which is URL-encoded into the value form
                    // field.
                    jsonHttpBody.put("user_id", user_id);
                    jsonHttpBody.put("article_id", article_id);

                    SharedPreferences settings = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = settings.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/report_user_interact_comic", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (strResult == null) {
                        return false;
                    } else {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // True only for status true with result true; status false stores
                        // error.params in errorMsg instead.
                        if (jsonObject.getBoolean("status")) {
                            isSuccess = jsonObject.getBoolean("result");
                        } else {
                            errorMsg = jsonObject.getJSONObject("error").getString("params");
                        }
                    }
                } catch (JSONException e) {
                    // A reply without the expected keys or with malformed JSON lands here and
                    // leaves the earlier isSuccess value.
                    e.printStackTrace();
                }
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread with the value returned by doInBackground.
            mResponseListener.OnResponse(result);
        }

    }

    public void setOnResponseListener(OnResponseListener mResponseListener) {
        this.mResponseListener = mResponseListener;
    }

    public interface OnResponseListener {
        void OnResponse(boolean result);

        void OnError(String errorMsg);
    }
}
