/*
 * Fetches one page of expression categories from the server on a background thread and turns the
 * JSON reply into a list of ExpressionsDataInfo rows, which is handed to the listener on the UI
 * thread. The constructor fixes the page type, kind and page number and builds the single
 * MainTask. taskExecute starts that task, and onPostExecute passes its list to OnResponse. Page
 * type 0 yields an optional row of user expressions followed by category rows. Page type 1 yields
 * an optional banner row followed by mall rows with sample images. When a reply has any rows, its
 * result object is written to ACache, and analyticalJsonFile parses an object of that shape
 * without a network call.
 */
package com.evlevel.fanspiedemo.expmall.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.ACache;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取表情列表数据
 */
public class ExpMallGetExpTask {

    /**
     * Read only by analyticalJsonFile for its cache. MainTask keeps its own copy of the same
     * Context for connectivity, preferences and caching.
     */
    private Context mContext;
    private MainTask mTask;
    private OnResponseListener mResponseListener;
    /**
     * Selects the parsing branch (0 or 1) and is sent as "view". Any other value leaves the result
     * list empty even when the server reports success.
     */
    private int mPageType;
    private int mExpKind;
    private int mPage;
    private int mPullType;

    public ExpMallGetExpTask(Context mContext, int mPageType, int mExpKind, int mPage, int mPullType) {
        super();
        this.mContext = mContext;
        this.mPageType = mPageType;
        this.mExpKind = mExpKind;
        this.mPage = mPage;
        this.mPullType = mPullType;
        // The one MainTask is built here and reused by every taskExecute call. An AsyncTask
        // instance can run only once, so each fetch needs a new ExpMallGetExpTask.
        mTask = new MainTask(mContext);
    }

    // PUBLIC METHODS
    /** 执行任务 */
    public void taskExecute() {
        // Skips only a RUNNING task. PENDING starts the request, and the status of a FINISHED task
        // is not checked here.
        if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask.execute();
        }
    }

    /** 设置监听器 */
    public void setOnResponseListener(OnResponseListener listener) {
        // Set this before the task finishes, because onPostExecute calls the listener without
        // checking it.
        mResponseListener = listener;
    }

    /** 获取任务的状态 */
    public AsyncTask.Status getTaskStatus() {
        // Lets callers see PENDING, RUNNING or FINISHED before deciding whether to call
        // taskExecute.
        return mTask.getStatus();
    }

    // INNER CLASSES
    /**
     * 监听器接口
     */
    public interface OnResponseListener {
        /** 通讯成功返回时执行 */
        void OnResponse(List<ExpressionsDataInfo> result);

        /** 通讯异常 */
        void OnError(String status);
    }

    /**
     * 异步后台任务
     */
    private class MainTask extends AsyncTask<String, Integer, List<ExpressionsDataInfo>> {
        private Context mContext;

        private MainTask(Context c) {
            mContext = c;
        }

        /**
         * Runs off the UI thread and ignores params. The list comes back empty when there is no
         * connection, when the reply is null, when "status" is false, or when mPageType is neither
         * 0 nor 1. A JSONException stops parsing, and the rows added up to that point are
         * returned.
         */
        @Override
        protected List<ExpressionsDataInfo> doInBackground(String... params) {
            List<ExpressionsDataInfo> resultList = new LinkedList<ExpressionsDataInfo>();
            boolean isNetWork = Helper.checkConnection(mContext);
            try {
                if (isNetWork) {
                    // The parameters travel as one JSON object, for example
                    // {"view":1,"kind_id":3,"page":2}. It is URI-encoded into the value query
                    // parameter of a GET request.
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("view", mPageType);
                    jsonHttpBody.put("kind_id", mExpKind);
                    jsonHttpBody.put("page", mPage);
                    SharedPreferences mSharedPreferences = mContext.getSharedPreferences("login_info",
                            Context.MODE_PRIVATE);
                    // The Cookie header is set only when a login cookie is stored under "cookie"
                    // in "login_info". Otherwise the request is sent without one.
                    String cookie = mSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(
                            Base.getRootUrl() + "/app/list_expression_cat?value=" + Uri.encode(jsonHttpBody.toString()),
                            null, "GET");
                    // A null reply skips all parsing and leaves the list empty.
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // If "status" is missing, getBoolean throws a JSONException, which is
                        // caught below and yields an empty list.
                        if (jsonObject.getBoolean("status")) {
                            JSONObject jsonResult = null;
                            if (mPageType == 0) {
                                // Records that a user row was added, so that only the first
                                // category row after it is marked isFirst.
                                boolean isNotNull = false;
                                jsonResult = jsonObject.getJSONObject("result");
                                // "result" must hold "user_list". If it does not, a JSONException
                                // ends parsing with nothing added.
                                JSONArray userJsonArray = jsonObject.getJSONObject("result").getJSONArray("user_list");
                                if (userJsonArray.length() > 0) {
                                    isNotNull = true;
                                    // All user expressions go into a single row of type 0 that
                                    // holds them as sub data. The row is added only when user_list
                                    // is non-empty.
                                    ExpressionsDataInfo dict = new ExpressionsDataInfo();
                                    dict.setExpType(0);
                                    List<ExpSubData> exps = new LinkedList<ExpSubData>();
                                    for (int i = 0; i < userJsonArray.length(); i++) {
                                        JSONObject jsonO = userJsonArray.getJSONObject(i);
                                        ExpSubData subData = new ExpSubData();
                                        // Each missing or null field falls back to 0 or "", so the
                                        // sub data never carries a null value.
                                        subData.setId(jsonO.isNull("exp_id") ? 0 : jsonO.getInt("exp_id"));
                                        subData.setCat_id(jsonO.isNull("exp_cat_id") ? 0 : jsonO.getInt("exp_cat_id"));
                                        subData.setPath(jsonO.isNull("path") ? "" : jsonO.getString("path"));
                                        subData.setPath_thumb(jsonO.isNull("path_t") ? "" : jsonO.getString("path_t"));
                                        subData.setPath_big(jsonO.isNull("path_url") ? "" : jsonO.getString("path_url"));
                                        subData.setPath_thumb_url(
                                                jsonO.isNull("path_t_url") ? "" : jsonO.getString("path_t_url"));
                                        exps.add(subData);
                                    }
                                    dict.setSubData(exps);
                                    resultList.add(dict);
                                }
                                // Example: 2 user entries and 3 list entries give [type-0 row with
                                // 2 sub items, type-1 isFirst true, type-1 false, type-1 false].
                                // With an empty user_list, every type-1 row has isFirst false.
                                JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ExpressionsDataInfo dict = new ExpressionsDataInfo();
                                    if (isNotNull) {
                                        dict.setIsFirst(true);
                                        isNotNull = false;
                                    } else {
                                        dict.setIsFirst(false);
                                    }
                                    dict.setExpType(1);
                                    JSONObject jsonO = jsonArray.getJSONObject(i);
                                    dict.setExpCatId(jsonO.isNull("exp_cat_id") ? 0 : jsonO.getInt("exp_cat_id"));
                                    dict.setExpName(jsonO.isNull("name") ? "" : jsonO.getString("name"));
                                    dict.setExpIcoPath(jsonO.isNull("icon_path") ? "" : jsonO.getString("icon_path"));
                                    dict.setExpDesc(jsonO.isNull("description") ? "" : jsonO.getString("description"));
                                    resultList.add(dict);
                                }
                                // Caches only when some rows were produced. The stored value is
                                // the raw "result" object, not the parsed list, with a lifetime
                                // argument of 5 * 60 = 300.
                                if (userJsonArray.length() > 0 || jsonArray.length() > 0) {
                                    // A missing "uid" falls back to "0", giving a key that starts
                                    // with "User_0".
                                    int userID = Integer.parseInt(mSharedPreferences.getString("uid", "0"));
                                    ACache cache = ACache.get(mContext, Base.downloadDir(11));
                                    // Example key for uid "7", view 0, kind 3 and page 2:
                                    // "User_7&View_0Kind_3Page_2".
                                    cache.put("User_" + userID + "&View_" + mPageType + "Kind_" + mExpKind + "Page_"
                                            + mPage, jsonResult, 5 * 60);
                                }
                            } else if (mPageType == 1) {
                                JSONObject jsonResultMall = null;
                                jsonResultMall = jsonObject.getJSONObject("result");
                                JSONArray userJsonArray = jsonObject.getJSONObject("result")
                                        .getJSONArray("banner_list");
                                // The banner row is always built but is added only when
                                // banner_list is non-empty, so the first row may be a mall row.
                                ExpressionsDataInfo dict = new ExpressionsDataInfo();
                                dict.setExpType(0);
                                List<DataDict> banner = new LinkedList<DataDict>();
                                if (userJsonArray.length() > 0) {
                                    for (int i = 0; i < userJsonArray.length(); i++) {
                                        JSONObject jsonO = userJsonArray.getJSONObject(i);
                                        DataDict subData = new DataDict();
                                        // Each banner maps exp_cat_id to the key and banner_path
                                        // to the value.
                                        subData.setKey(jsonO.isNull("exp_cat_id") ? 0 : jsonO.getInt("exp_cat_id"));
                                        subData.setValue(
                                                jsonO.isNull("banner_path") ? "" : jsonO.getString("banner_path"));
                                        banner.add(subData);
                                    }
                                    dict.setExpBanner(banner);
                                    resultList.add(dict);
                                }
                                JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ExpressionsDataInfo mallDict = new ExpressionsDataInfo();
                                    mallDict.setExpType(1);
                                    JSONObject jsonO = jsonArray.getJSONObject(i);
                                    mallDict.setExpCatId(jsonO.isNull("exp_cat_id") ? 0 : jsonO.getInt("exp_cat_id"));
                                    mallDict.setExpName(jsonO.isNull("name") ? "" : jsonO.getString("name"));
                                    mallDict.setExpIcoPath(jsonO.isNull("icon_path") ? "" : jsonO.getString("icon_path"));
                                    mallDict.setDescription(
                                            jsonO.isNull("description") ? "" : jsonO.getString("description"));
                                    mallDict.setAct_type(jsonO.isNull("act") ? 0 : jsonO.getInt("act"));
                                    mallDict.setTips(jsonO.isNull("tips") ? "" : jsonO.getString("tips"));
                                    // A missing or null "sample" gives an empty image list rather
                                    // than null.
                                    JSONArray jsonImg = jsonO.isNull("sample") ? null
                                            : jsonO.getJSONArray("sample");
                                    List<DataDict> exps = new LinkedList<DataDict>();
                                    if (jsonImg != null) {
                                        for (int j = 0; j < jsonImg.length(); j++) {
                                            JSONObject jsonOImg = jsonImg.getJSONObject(j);
                                            DataDict subDataImg = new DataDict();
                                            subDataImg
                                                    .setKey(jsonOImg.isNull("exp_id") ? 0 : jsonOImg.getInt("exp_id"));
                                            subDataImg.setValue(
                                                    jsonOImg.isNull("path") ? "" : jsonOImg.getString("path"));
                                            exps.add(subDataImg);
                                        }
                                    }
                                    mallDict.setExpImg(exps);
                                    resultList.add(mallDict);
                                }
                                if (userJsonArray.length() > 0 || jsonArray.length() > 0) {
                                    ACache cache = ACache.get(mContext, Base.downloadDir(11));
                                    // This key has no user id, so the entry is the same for every
                                    // login. Example: "View_1Kind_3Page_2".
                                    cache.put("View_" + mPageType + "Kind_" + mExpKind + "Page_" + mPage, jsonResultMall,
                                            5 * 60);
                                }

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // After this, the partly filled list is still returned and delivered as a normal
                // response.
                e.printStackTrace();
            }

            return resultList;
        }

        /**
         * Runs on the UI thread. Every outcome, including an empty list, reaches OnResponse, and
         * OnError is never called by this task.
         */
        @Override
        protected void onPostExecute(List<ExpressionsDataInfo> result) {
            mResponseListener.OnResponse(result);
        }
    }

    /**
     * 解析返回数据
     * 
     * @param jsonObject
     *            : json数据
     */
    public List<ExpressionsDataInfo> analyticalJsonFile(JSONObject jsonObject) {
        // Null input returns null, not an empty list, so callers must tell the two apart.
        if (jsonObject == null) {
            return null;
        }
        List<ExpressionsDataInfo> resultList = new LinkedList<ExpressionsDataInfo>();
        try {
            // Expects the shape of the "result" object cached by MainTask: user_list and list for
            // type 0, banner_list and list for type 1. The same isFirst rule applies.
            if (mPageType == 0) {
                boolean isNotNull = false;
                JSONArray userJsonArray;
                userJsonArray = jsonObject.getJSONArray("user_list");
                if (userJsonArray.length() > 0) {
                    isNotNull = true;
                    ExpressionsDataInfo dict = new ExpressionsDataInfo();
                    dict.setExpType(0);
                    List<ExpSubData> exps = new LinkedList<ExpSubData>();
                    for (int i = 0; i < userJsonArray.length(); i++) {
                        JSONObject jsonO = userJsonArray.getJSONObject(i);
                        ExpSubData subData = new ExpSubData();
                        subData.setId(jsonO.isNull("exp_id") ? 0 : jsonO.getInt("exp_id"));
                        subData.setCat_id(jsonO.isNull("exp_cat_id") ? 0 : jsonO.getInt("exp_cat_id"));
                        subData.setPath(jsonO.isNull("path") ? "" : jsonO.getString("path"));
                        subData.setPath_thumb(jsonO.isNull("path_t") ? "" : jsonO.getString("path_t"));
                        subData.setPath_big(jsonO.isNull("path_url") ? "" : jsonO.getString("path_url"));
                        subData.setPath_thumb_url(jsonO.isNull("path_t_url") ? "" : jsonO.getString("path_t_url"));
                        exps.add(subData);
                    }
                    dict.setSubData(exps);
                    resultList.add(dict);
                }
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ExpressionsDataInfo dict = new ExpressionsDataInfo();
                    if (isNotNull) {
                        dict.setIsFirst(true);
                        isNotNull = false;
                    } else {
                        dict.setIsFirst(false);
                    }
                    dict.setExpType(1);
                    JSONObject jsonO = jsonArray.getJSONObject(i);
                    dict.setExpCatId(jsonO.isNull("exp_cat_id") ? 0 : jsonO.getInt("exp_cat_id"));
                    dict.setExpName(jsonO.isNull("name") ? "" : jsonO.getString("name"));
                    dict.setExpIcoPath(jsonO.isNull("icon_path") ? "" : jsonO.getString("icon_path"));
                    dict.setExpDesc(jsonO.isNull("description") ? "" : jsonO.getString("description"));
                    resultList.add(dict);
                }
                if (userJsonArray.length() > 0 || jsonArray.length() > 0) {
                    // Writes to the default ACache location under "Kind_<pageType>_<kind>", with
                    // no page or user, and a lifetime argument of 1 * 60 = 60. Example:
                    // "Kind_0_3".
                    ACache cache = ACache.get(mContext);
                    cache.put("Kind_" + mPageType + "_" + mExpKind, jsonObject, 1 * 60);
                }
            } else if (mPageType == 1) {
                JSONArray userJsonArray;
                userJsonArray = jsonObject.getJSONArray("banner_list");
                ExpressionsDataInfo dict = new ExpressionsDataInfo();
                dict.setExpType(0);
                List<DataDict> banner = new LinkedList<DataDict>();
                if (userJsonArray.length() > 0) {
                    for (int i = 0; i < userJsonArray.length(); i++) {
                        JSONObject jsonO = userJsonArray.getJSONObject(i);
                        DataDict subData = new DataDict();
                        subData.setKey(jsonO.isNull("exp_cat_id") ? 0 : jsonO.getInt("exp_cat_id"));
                        subData.setValue(jsonO.isNull("banner_path") ? "" : jsonO.getString("banner_path"));
                        banner.add(subData);
                    }
                    dict.setExpBanner(banner);
                    resultList.add(dict);
                }
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ExpressionsDataInfo mallDict = new ExpressionsDataInfo();
                    mallDict.setExpType(1);
                    JSONObject jsonO = jsonArray.getJSONObject(i);
                    mallDict.setExpCatId(jsonO.isNull("exp_cat_id") ? 0 : jsonO.getInt("exp_cat_id"));
                    mallDict.setExpName(jsonO.isNull("name") ? "" : jsonO.getString("name"));
                    mallDict.setExpIcoPath(jsonO.isNull("icon_path") ? "" : jsonO.getString("icon_path"));
                    mallDict.setDescription(jsonO.isNull("description") ? "" : jsonO.getString("description"));
                    mallDict.setAct_type(jsonO.isNull("act") ? 0 : jsonO.getInt("act"));
                    mallDict.setTips(jsonO.isNull("tips") ? "" : jsonO.getString("tips"));
                    JSONArray jsonImg = jsonO.isNull("sample") ? null : jsonO.getJSONArray("sample");
                    List<DataDict> exps = new LinkedList<DataDict>();
                    if (jsonImg != null) {
                        for (int j = 0; j < jsonImg.length(); j++) {
                            JSONObject jsonOImg = jsonImg.getJSONObject(j);
                            DataDict subDataImg = new DataDict();
                            subDataImg.setKey(jsonOImg.isNull("exp_id") ? 0 : jsonOImg.getInt("exp_id"));
                            // Here the sample value is read from "path_t", whereas the network
                            // branch reads "path".
                            subDataImg.setValue(jsonOImg.isNull("path_t") ? "" : jsonOImg.getString("path_t"));
                            exps.add(subDataImg);
                        }
                    }
                    mallDict.setExpImg(exps);
                    resultList.add(mallDict);
                }
                if (userJsonArray.length() > 0 || jsonArray.length() > 0) {
                    ACache cache = ACache.get(mContext);
                    cache.put("Kind_" + mPageType + "_" + mExpKind, jsonObject, 1 * 60);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException, the rows parsed before the failure are returned and nothing is
        // cached.
        return resultList;
    }
}
