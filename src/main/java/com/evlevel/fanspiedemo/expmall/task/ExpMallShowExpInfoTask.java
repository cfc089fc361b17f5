/*
 * Loads the details and item list of one sticker category from the server's show_expression_cat
 * endpoint on a background AsyncTask. The result goes to a listener. The request carries the
 * category id and, if one is stored, the login cookie. The category header is parsed into an
 * ExpressionsDataInfo, whose id and name are copied onto each ExpSubData item along with the page
 * number given at construction. When the list has items, the raw response object is also cached
 * with ACache for a short time. onPostExecute turns a null result into OnError and any list into
 * OnResponse.
 */
package com.evlevel.fanspiedemo.expmall.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.ACache;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpMallShowExpInfoTask {
    public interface OnResponseListener
    {
        public void OnResponse(List<ExpSubData> info);
        public void OnError(String msg);
    }

    private Context mContext;
    private OnResponseListener mResponseListener;
    private MainTask mTask;

    /**
     * exp_id and page are fixed here and passed to the single MainTask, so a different category or
     * page needs a new instance.
     */
    public ExpMallShowExpInfoTask(Context context, int exp_id, int page)
    {
        mContext = context;
        mTask = new MainTask(mContext, exp_id, page);
    }

    public void taskExecute()
    {
        if ( mTask.getStatus() != AsyncTask.Status.RUNNING )
        {
            mTask.execute();
        }
    }

    public void setOnResponseListener(OnResponseListener listener)
    {
        mResponseListener = listener;
    }

    public AsyncTask.Status getTaskStatus()
    {
        return mTask != null ? mTask.getStatus() : AsyncTask.Status.FINISHED;
    }

    private class MainTask extends AsyncTask <String, Integer, List<ExpSubData>>
    {
        private Context mContext;
        private int mExp_id;
        private int mPage;

        private MainTask(Context context, int id, int page)
        {
            mContext = context;
            mExp_id = id;
            mPage = page;
        }

        @Override
        protected List<ExpSubData> doInBackground(String... params)
        {
            // null is the failure marker checked in onPostExecute. A non-null empty list means the
            // server answered but the category has no items.
            List<ExpSubData> listExpressionsData = null;
            ExpressionsDataInfo expInfo = new ExpressionsDataInfo();
            if(Helper.checkConnection(mContext))
            {
                try
                {
                    //发送数据
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("exp_cat_id", mExp_id);

                    // The cookie is read from "login_info" and sent only when one is stored, so
                    // the server can fill per-user fields such as "collected".
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if(cookie != null) {
                        HttpUtil.setHttpHead("Cookie",cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded" );
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/show_expression_cat" + "?value="+ Uri.encode(jsonHttpBody.toString()), null, "GET");
                    // Returning null here, or on a false status, makes onPostExecute call OnError.
                    if (strResult == null)	return null;
                    JSONObject jsonObject = new JSONObject(strResult);
                    boolean status = jsonObject.getBoolean("status");
                    if(!status)	return null;

                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    expInfo.setId(mExp_id);
                    expInfo.setName(jsonResult.isNull("name") ? "" : jsonResult.getString("name"));
                    expInfo.setIcon_path(jsonResult.isNull("banner_path") ? "" : jsonResult.getString("banner_path"));
                    expInfo.setDescription(jsonResult.isNull("description") ? "" : jsonResult.getString("description"));
                    expInfo.setType(jsonResult.isNull("act") ? 0 : jsonResult.getInt("act"));
                    expInfo.setIsFav(jsonResult.isNull("collected") ? 0 : jsonResult.getInt("collected"));
                    expInfo.setKind_id(jsonResult.isNull("kind_id") ? 0 : jsonResult.getInt("kind_id"));
                    expInfo.setRelated_id(jsonResult.isNull("related_id") ? 0 : jsonResult.getInt("related_id"));
                    expInfo.setTips(jsonResult.isNull("tips") ? "" : jsonResult.getString("tips"));
                    // "data" and "user_data" are stored as the need and user times counts. A
                    // missing value becomes 0.
                    expInfo.setNeed_times(jsonResult.isNull("data") ? 0 : jsonResult.getInt("data"));
                    expInfo.setUser_times(jsonResult.isNull("user_data") ? 0 : jsonResult.getInt("user_data"));
                    expInfo.setTheme_id(jsonResult.isNull("theme_id") ? 0 : jsonResult.getInt("theme_id"));
                    expInfo.setTheme_name(jsonResult.isNull("theme_name") ? "" : jsonResult.getString("theme_name"));
                    expInfo.setBind_id(jsonResult.isNull("bind_id") ? 0 : jsonResult.getInt("bind_id"));

                    JSONArray jsonArrayPreview = jsonResult.getJSONArray("list");
                    listExpressionsData = new ArrayList<ExpSubData>();
                    for (int i = 0; i < jsonArrayPreview.length(); i++)
                    {
                        ExpSubData info = new ExpSubData();
                        JSONObject jsonItem = jsonArrayPreview.getJSONObject(i);

                        // Only the first item gets order 1. The other items are left without an
                        // order set here.
                        if(i == 0){
                            info.setOrder(1);
                        }

                        // Every item carries the page number and category id/name, so a consumer
                        // can group items without the header object.
                        info.setPage(mPage);
                        info.setCat_id(expInfo.getId());
                        info.setName(expInfo.getName());
                        info.setId(jsonItem.isNull("exp_id") ? 0 : jsonItem.getInt("exp_id"));
                        info.setPath_thumb(jsonItem.isNull("path_t") ? "" : jsonItem.getString("path_t"));
                        info.setPath_big(jsonItem.isNull("path") ? "" : jsonItem.getString("path"));
                        // The same "path_t" value fills both the thumbnail path and the thumbnail
                        // URL fields.
                        info.setPath_thumb_url(jsonItem.isNull("path_t") ? "" : jsonItem.getString("path_t"));

                        listExpressionsData.add(info);
                    }

                    if(listExpressionsData.size() > 0) {
                        //User_uid&View_pageCatId_catid
                        SharedPreferences settingSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                        // The uid is stored as a string. The default "0" gives user id 0 when
                        // nobody has logged in.
                        int userId = Integer.parseInt(settingSP.getString("uid", "0"));

                        ACache expCache = ACache.get(mContext, Base.downloadDir(11));
                        // For uid 42 and category 7, the key is "User_42&View_0CatId_7". The whole
                        // response JSON, not the parsed list, is stored with a lifetime of 5*60 =
                        // 300 seconds.
                        expCache.put("User_" + userId + "&View_" + 0 + "CatId_" + mExp_id, jsonObject, 5*60);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            return listExpressionsData;
        }

        @Override
        protected void onPostExecute(List<ExpSubData> result)
        {
            // A null result comes from no connection, an empty response, a false status, or a
            // JSONException thrown before the list was created.
            if(result == null)
            {
                mResponseListener.OnError("无法获取贴纸包");
            }
            else
            {
                mResponseListener.OnResponse(result);
            }
        }
    }
}
