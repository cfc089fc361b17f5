/*
 * Reports which pasters were used in an article by posting one record to the server in the
 * background. The constructor snapshots the paster identifiers; doInBackground splits them by
 * prefix into five arrays (expressions, expression categories, text areas, frames, filters), adds
 * the article id, attaches the saved login cookie and posts the JSON as a URL-encoded form field.
 * The reply's status flag becomes the task result, which onPostExecute ignores, so callers only
 * start the task through taskExecute and may cancel it or poll its status.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountPasterTask {
    private OnResponseListener mResponseListener;
    private MainTask mTask;
    private static final String TASK_URL = "/app/post_exp_record";
    
    public interface OnResponseListener {
        void OnResponse(Boolean result);
        void OnError(String error);
    }
    
    public CountPasterTask(Context context, int article_id, ArrayList<String> listPasters) {
        mTask = new MainTask(context, article_id, listPasters);
    }
    
    public void taskExecute() {
        // One run per instance: the check only skips a task that is running, and executing a
        // finished AsyncTask throws IllegalStateException.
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
        private int article_id;
        private ArrayList<String> mListPasters;
        private String errorMsg;
        
        /**
         * Copies the list so later changes by the caller do not alter what is sent; a null list
         * throws NullPointerException here.
         */
        public MainTask(Context context, int article_id, ArrayList<String> listPasters){
            this.mContext = context;
            this.article_id = article_id;
            mListPasters = new ArrayList<String>();
            for (String p : listPasters) {
                mListPasters.add(p);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isSuccess = false;
            if(Helper.checkConnection(mContext)){
                try{
                    JSONObject jsonHttpBody = new JSONObject();
                    JSONArray jsonArrayExp = new JSONArray();
                    JSONArray jsonArrayExpCat = new JSONArray();
                    JSONArray jsonArrayText = new JSONArray();
                    JSONArray jsonArrayFrame = new JSONArray();
                    JSONArray jsonArrayFilter = new JSONArray();
                    // Sort pasters by prefix: f = frame, t = text, _filter_ = filter, e = expression category
                    for (String p : mListPasters) {
                        // The checks run in this order, so an id beginning with f, t or e never
                        // reaches exp_id_arr; for example f12 gives frame "12", t3 gives text "3",
                        // _filter_7 gives filter "7" after the eight prefix characters are
                        // stripped, e4 gives category "4", and a plain 15 goes whole into the
                        // expression array.
                        if (p.startsWith("f")) {
                            jsonArrayFrame.put(p.substring(1));
                        } else if (p.startsWith("t")) {
                            jsonArrayText.put(p.substring(1));
                        } else if (p.startsWith("_filter_")) {
                            jsonArrayFilter.put(p.substring(8));
                        } else if (p.startsWith("e")) {
                            jsonArrayExpCat.put(p.substring(1));
                        } else {
                            // Anything without a known prefix, including an empty string, is kept
                            // unchanged.
                            jsonArrayExp.put(p);
                        }
                    }
                    // All five arrays are sent, empty ones as [], so the server receives every key
                    // even when no paster of that kind was used.
                    jsonHttpBody.put("article_id", article_id);
                    jsonHttpBody.put("ostype", 2);
                    jsonHttpBody.put("exp_id_arr", jsonArrayExp);
                    jsonHttpBody.put("exp_cat_id_arr", jsonArrayExpCat);
                    jsonHttpBody.put("textarea_id_arr", jsonArrayText);
                    jsonHttpBody.put("frame_id_arr", jsonArrayFrame);
                    jsonHttpBody.put("filter_id_arr", jsonArrayFilter);
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The body is the single form field value holding the percent-encoded JSON.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/post_sticker_record", "value="+Uri.encode(jsonHttpBody.toString()), "POST");
                    // A null reply gives false; a malformed reply or one without a boolean status
                    // throws JSONException, which is caught and leaves the result false, as does a
                    // failed connection check.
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
