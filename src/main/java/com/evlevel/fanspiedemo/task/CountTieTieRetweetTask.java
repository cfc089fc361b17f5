/*
 * Records that an article was shared to a platform and, when the server confirms it, tells each
 * open screen that shows share counts to refresh. The background step sends the article id, ostype
 * 2 and the numeric platform with the saved login cookie; onPostExecute then runs on the UI thread
 * and reaches the activities through their static instance fields. Each wrapper runs its request
 * once, since a finished AsyncTask cannot be executed again.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieImagePagerActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CountTieTieRetweetTask {
    private OnResponseListener mResponseListener;
    private MainTask mTask;
    
    public interface OnResponseListener {
        void OnResponse(Boolean result);
        void OnError(String error);
    }
    
    /**
     * platform is an int here and is sent as a JSON number.
     */
    public CountTieTieRetweetTask(Context context, int article_id, int platform) {
        mTask = new MainTask(context, article_id, platform);
    }
    
    public void taskExecute() {
        if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask.execute();
        }
    }
    
    /**
     * Cancelling before completion makes AsyncTask call onCancelled instead of onPostExecute, so
     * no screen refreshes its share count.
     */
    public void cancel(boolean mayInterrupt) {
        mTask.cancel(mayInterrupt);
    }
    
    public AsyncTask.Status getStatus() {
        return mTask.getStatus();
    }
    
    public void setOnResponseListener(OnResponseListener listener) {
        this.mResponseListener = listener;
    }
    
    /**
     * Holds the article id and platform for the request; article_id is reused by the refresh calls
     * after the reply.
     */
    private class MainTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private int article_id;
        private int platform;
        private String errorMsg;
        
        public MainTask(Context context, int article_id, int platform){
            this.mContext = context;
            this.article_id = article_id;
            this.platform = platform;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isSuccess = false;
            // No connection, a null reply or a JSONException all leave the result false, and false
            // skips every refresh.
            if(Helper.checkConnection(mContext)){
                try{
                    JSONObject jsonHttpBody = new JSONObject();
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    jsonHttpBody.put("article_id", article_id);
                    jsonHttpBody.put("ostype", 2);
                    jsonHttpBody.put("platfrom", platform);
                    // The JSON goes out as the form field value, percent-encoded by Uri.encode,
                    // for example value=%7B%22article_id%22%3A42%2C...
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/add_article_share", "value="+Uri.encode(jsonHttpBody.toString()), "POST");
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
            // Only a confirmed share triggers refreshes; each static instance is checked for null
            // so screens not currently referenced are skipped.
            if(result){
                if (FansPieNewTopicActivity.instance != null) {
                    FansPieNewTopicActivity.instance.refreshShareCount(article_id);
                }
                if (FansPieTTDetailActivity.instance != null) {
                    FansPieTTDetailActivity.instance.refreshShareCount(article_id);
                }
                if (FansPieUserCenterActivity.instance != null) {
                    FansPieUserCenterActivity.instance.refreshShareCount(article_id);
                }
                if (FansPiePersonActivity.instance != null) {
                    FansPiePersonActivity.instance.refreshShareCount(article_id);
                }
                if (FansPieHomeActivity.instance != null) {
                    FansPieHomeActivity.instance.refreshShareCount(article_id);
                }
                // The image pager's refresh is called without the article id, unlike the other
                // five screens.
                if (FansPieImagePagerActivity.instance != null) {
                    FansPieImagePagerActivity.instance.refreshShareCount();
                }
            }
        }
    }
}
