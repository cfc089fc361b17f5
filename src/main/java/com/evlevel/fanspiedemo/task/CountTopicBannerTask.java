/*
 * Records an entry through a theme banner by posting the theme id and ostype 2 to the TASK_URL
 * path in the background. The saved login cookie, if any, is sent as a header, the JSON goes out
 * as the percent-encoded form field value, and the reply's status flag becomes the task result,
 * which onPostExecute does not use.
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

public class CountTopicBannerTask {
    private OnResponseListener mResponseListener;
    private MainTask mTask;
    private static final String TASK_URL = "/app/enter_theme_banner";
    
    public interface OnResponseListener {
        void OnResponse(Boolean result);
        void OnError(String error);
    }
    
    public CountTopicBannerTask(Context context, int theme_id) {
        mTask = new MainTask(context, theme_id);
    }
    
    public void taskExecute() {
        // Skips a run already in progress; AsyncTask allows one execute per instance, so executing
        // a finished task again throws IllegalStateException.
        if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask.execute();
        }
    }
    
    public void cancel(boolean mayInterrupt) {
        mTask.cancel(mayInterrupt);
    }
    
    public AsyncTask.Status getStatus() {
        return mTask.getStatus();
    }
    
    public void setOnResponseListener(OnResponseListener listener) {
        this.mResponseListener = listener;
    }
    
    private class MainTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private int theme_id;
        private String errorMsg;
        
        public MainTask(Context context, int theme_id){
            this.mContext = context;
            this.theme_id = theme_id;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isSuccess = false;
            // Without a connection nothing is sent and false is returned.
            if(Helper.checkConnection(mContext)){
                try{
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("theme_id", theme_id);
                    jsonHttpBody.put("ostype", 2);
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // For example, theme 5 may be sent as
                    // value=%7B%22theme_id%22%3A5%2C%22ostype%22%3A2%7D.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+TASK_URL, "value="+Uri.encode(jsonHttpBody.toString()), "POST");
                    // A null reply is a failure; a body that is not JSON or lacks a boolean status
                    // throws JSONException, which is caught here so the result stays false.
                    if(strResult == null){
                        return false;
                    } else {
                        JSONObject jsonResponse = new JSONObject(strResult);
                        isSuccess = jsonResponse.getBoolean("status");
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
        }
    }
}
