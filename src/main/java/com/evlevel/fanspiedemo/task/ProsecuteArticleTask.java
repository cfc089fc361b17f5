/*
 * Asks the user to confirm, then posts an article id to the add_article_blacklist endpoint and
 * reports success together with a message text to show. The positive button of the dialog shown by
 * taskExecute starts the single MainTask built in the constructor. The server's result object
 * carries its own status and tips. MainTask turns these into the success flag and a tips string,
 * and substitutes fixed texts when the tips are missing, the status is not set or there is no
 * network. onPostExecute passes both values to the listener, which must be set before the task
 * ends.
 */
package com.evlevel.fanspiedemo.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProsecuteArticleTask {
    private OnResponseListener mResponseListener;

    private Context mContext;
    private MainTask mTask;

    public ProsecuteArticleTask(Context mContext, int article_id) {
        this.mContext = mContext;
        mTask = new MainTask(mContext, article_id);
    }

    public void taskExecute() {
        new AlertDialog.Builder(mContext)
                .setMessage("是否确认举报?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Avoids calling execute while the task is still running.
                        if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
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

        private int article_id;
        private String errorMsg;
        /**
         * Message handed to the listener along with the result; it stays null only when the
         * request returned no reply.
         */
        private String tips;

        public MainTask(Context mContext, int article_id) {
            this.mContext = mContext;
            this.article_id=article_id;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = false;
            // Defaults to 0, so a reply with top-level status false, where result is never read,
            // also gets the fallback tips.
            int status=0;
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("article_id", article_id);

                    SharedPreferences settings = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = settings.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/add_article_blacklist", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (strResult == null) {
                        return false;
                    } else {
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.getBoolean("status")) {
                            JSONObject result=jsonObject.getJSONObject("result");
                            // A missing or null status reads as 0 and a missing or null tips reads
                            // as empty, so neither throws here.
                            status=result.isNull("status")?0:result.getInt("status");
                            tips=result.isNull("tips")?"":result.getString("tips");
                            // Only status 1 counts as success: {"status":1,"tips":"ok"} gives true
                            // with tips "ok", while {"status":2,"tips":"x"} gives false but keeps
                            // "x".
                            if(status==1){
                                isSuccess=true;
                            }
                        } else {
                            errorMsg = jsonObject.getJSONObject("error").getString("params");
                        }

                        // Uses the fixed failure text when the server gave no tips or no status;
                        // this also covers a top-level status false.
                        if(tips==null||tips.isEmpty()||status==0)
                            tips="举报失败";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // With no network, tips come from the noNetwork string resource and the result
                // stays false.
                tips=mContext.getString(R.string.noNetwork);
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Delivers the flag and tips on the UI thread; errorMsg is not passed here.
            mResponseListener.OnResponse(result,tips);
        }

    }

    public void setOnResponseListener(OnResponseListener mResponseListener) {
        this.mResponseListener = mResponseListener;
    }

    public interface OnResponseListener {
        void OnResponse(boolean result,String tips);

        void OnError(String errorMsg);
    }
}
