/*
 * Reports two kinds of comic interaction to the server as background POST requests: a page click
 * on an interactive comic and a share of a comic article to a platform. Each constructor builds
 * just one of the two inner tasks, so an instance serves either clicks or shares, and only the
 * execute, cancel and status methods that match its constructor may be called. Each task reads the
 * saved login cookie, sets request headers through HttpUtil, posts a URL-encoded JSON payload and
 * reduces the reply to its status flag, which onPostExecute does not use.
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

public class CountInteractComicTask {
    private OnResponseListener mResponseListener;
    private ClickTask mClickTask;
    private ShareTask mShareTask;
    
    public interface OnResponseListener {
        void OnResponse(Boolean result);
        void OnError(String error);
    }
    
    /**
     * Builds only the click task; mShareTask stays null, so the share methods throw
     * NullPointerException on an instance made this way.
     */
    public CountInteractComicTask(Context context, int comic_id, final int page) {
        mClickTask = new ClickTask(context, comic_id, page);
    }

    /**
     * Builds only the share task; mClickTask stays null, so the click methods must not be used on
     * an instance made this way.
     */
    public CountInteractComicTask(Context context, int comic_id, int article_id, String platform) {
        mShareTask = new ShareTask(context, comic_id, article_id, platform);
    }
    
    public void clickTaskExecute() {
        // The guard only skips a run already in progress, but an AsyncTask executes once per
        // instance, so calling this after the task has finished throws IllegalStateException and a
        // new wrapper is needed for each report.
        if (mClickTask.getStatus() != AsyncTask.Status.RUNNING) {
            mClickTask.execute();
        }
    }
    
    public void clickTaskCancel(boolean mayInterrupt) {
        mClickTask.cancel(mayInterrupt);
    }
    
    public AsyncTask.Status getClickTaskStatus() {
        return mClickTask.getStatus();
    }
    
    public void shareTaskExecute() {
        // Same one-shot rule as the click task: a finished share task cannot be executed again.
        if (mShareTask.getStatus() != AsyncTask.Status.RUNNING) {
            mShareTask.execute();
        }
    }

    public AsyncTask.Status getShareTaskStatus() {
        return mShareTask.getStatus();
    }
    
    public void shareTaskCancel(boolean mayInterrupt) {
        mShareTask.cancel(mayInterrupt);
    }
    
    public void setOnResponseListener(OnResponseListener listener) {
        this.mResponseListener = listener;
    }
    
    /**
     * Posts one share record holding the comic id, the article id, a fixed ostype of 2 and the
     * platform string under the key "platfrom".
     */
    private class ShareTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private int comic_id;
        private int article_id;
        private String mPlatform;
        private String errorMsg;
        
        public ShareTask(Context context, int comic_id, int article_id, String platform){
            this.mContext = context;
            this.comic_id = comic_id;
            this.article_id = article_id;
            this.mPlatform = platform;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isSuccess = false;
            // Without a connection no request is sent and the task returns false.
            if(Helper.checkConnection(mContext)){
                try{
                    JSONObject jsonHttpBody = new JSONObject();
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    // With no saved cookie, no Cookie header is set here.
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    jsonHttpBody.put("comic_id", comic_id);
                    jsonHttpBody.put("article_id", article_id);
                    jsonHttpBody.put("ostype", 2);
                    jsonHttpBody.put("platfrom", mPlatform);
                    
                    // The JSON is sent as the single form field value, percent-encoded by
                    // Uri.encode so braces, quotes and commas survive form encoding; for example
                    // {"comic_id":5,... is sent as value=%7B%22comic_id%22%3A5%2C...
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/post_share_record", "value="+Uri.encode(jsonHttpBody.toString()), "POST");
                    // A null reply counts as failure; a reply that is not JSON or lacks a boolean
                    // status throws JSONException, which is caught and leaves isSuccess false.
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

    /**
     * Posts one click record holding the comic id, ostype 2 and the page number under the key
     * "active".
     */
    private class ClickTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private int mComicId;
        private int mPage;
        private String errorMsg;
        
        public ClickTask(Context context, int comic_id, int page){
            this.mContext = context;
            this.mComicId = comic_id;
            this.mPage = page;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isSuccess = false;
            // Same flow as ShareTask: a failed connection check, a null reply or unparsable JSON
            // all give false, otherwise the server's status flag is returned.
            if(Helper.checkConnection(mContext)){
                try{
                    JSONObject jsonHttpBody = new JSONObject();
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    jsonHttpBody.put("comic_id", mComicId);
                    jsonHttpBody.put("ostype", 2);
                    jsonHttpBody.put("active", mPage);
                    
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/post_interact_comic_click_record", "value="+Uri.encode(jsonHttpBody.toString()), "POST");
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
