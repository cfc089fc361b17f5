/*
 * Adds a user to the current user's blacklist after a confirmation dialog, and reports the outcome
 * and a message to a listener. taskExecute only shows the dialog, and its confirm button starts
 * the private AsyncTask. That task posts the user id, reads the two-level status in the reply and
 * picks the tips text. onPostExecute then passes the result and tips to the listener on the UI
 * thread. The listener must be set before the user confirms, because onPostExecute always calls
 * it.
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

public class AddBlackUserTask {
    private MainTask mTask;
    /**
     * Selects the dialog wording: 0 picks one confirmation message and any other value picks the
     * other.
     */
    private int friendShip;
    private OnResponseListener mResponseListener;

    /**
     * Used to build the AlertDialog, so it must be a context that can show a dialog, such as an
     * Activity.
     */
    private Context mContext;

    public AddBlackUserTask(Context mContext, int userId, int friendShip){
        this.mContext = mContext;
        this.friendShip = friendShip;
        mTask = new MainTask(mContext, userId);
    }

    public void taskExecute() {
        // The two branches differ only in their message. Confirming runs the task unless it is
        // already running, and the empty negative handler just lets the dialog close.
        if(this.friendShip == 0) {
            new AlertDialog.Builder(mContext).setMessage("相逢即是缘，真的要拉黑我，不看我动态了嘛").setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
                        mTask.execute();
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {}
                }).show();
        }else{
            new AlertDialog.Builder(mContext).setMessage("你正在关注此用户哦，确定要拉黑吗？").setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
                                mTask.execute();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {}
            }).show();
        }
    }


    private class MainTask extends AsyncTask<String, Integer, Boolean>{
        private Context mContext;
        private int user_id;
        private String errorMsg;
        private String tips;
        public MainTask(Context mContext, int user_id){
            this.mContext = mContext;
            this.user_id = user_id;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isSuccess = false;
            int status = 0;
            boolean netcheck = Helper.checkConnection(mContext);

            if (netcheck) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    // The body is {"user_id":n}, URL-encoded into the form field value.
                    jsonHttpBody.put("user_id", user_id);
                    //获取cookie
                    SharedPreferences loginInfo = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = loginInfo.getString("cookie", null);
                    if(cookie != null){
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String jsonResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/add_user_blacklist",
                            "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (jsonResult == null) {
                        isSuccess = false;
                    } else {
                        JSONObject tempObj = new JSONObject(jsonResult);
                        isSuccess = tempObj.getBoolean("status");
                        if (isSuccess) {
                            JSONObject resultObj = tempObj.getJSONObject("result");
                            status = resultObj.isNull("status") ? 0 : resultObj.getInt("status");
                            tips = resultObj.isNull("tips") ? "": resultObj.getString("tips");

                            // Success needs both the outer status true and result.status equal to
                            // 1. For example, {"status":true,"result":{"status":2,"tips":"x"}}
                            // returns false with tips "x".
                            if(status==1){
                                isSuccess = true;
                            }else{
                                isSuccess = false;

                            }

                        } else {
                            isSuccess = false;
                            // error.params goes only into errorMsg; the listener receives tips,
                            // not this text.
                            errorMsg = tempObj.getJSONObject("error").getString("params");
                        }

                        // The fallback text replaces tips when tips is empty or status is 0. That
                        // covers every reply whose outer status is false, because status is then
                        // never read. The check sits in the non-null branch, so a null reply
                        // leaves tips null.
                        if(tips == null || tips.isEmpty() || status == 0){
                            tips = "添加失败";
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            } else {
                // Without a connection no request is sent, and the no-network string becomes tips.
                tips = mContext.getString(R.string.noNetwork);
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Called on every outcome with the tips chosen in doInBackground.
            mResponseListener.OnResponse(result, tips);
            
        }
    }

    /**
     * Interface definition for a callback to be invoked when the request has finished.
     */
    public interface OnResponseListener {
        /**
         * isSuccess is true only when the reply had status true and result.status 1.
         */
        public void OnResponse(boolean isSuccess, String tips);
        public void OnError(String errorMsg);
    }

    /**
     * Sets the OnResponseListener.
     */
    public void setOnResponseListener(OnResponseListener OnResponseListener) {
        this.mResponseListener = OnResponseListener;
    }
}
