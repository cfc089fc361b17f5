/*
 * Queries the server for the latest app version and passes the version number, description,
 * picture fields and interval to a listener. The progress dialog is created, and shown when
 * requested, as soon as the wrapper is constructed, before taskExecute runs. doInBackground sends
 * a GET with a URI-encoded JSON query and copies the result fields into MainTask. onPostExecute
 * dismisses the dialog and reports those fields whatever the returned Boolean is.
 */
package com.evlevel.fanspiedemo.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppUpdateTask
{
    private OnResponseListener mResponseListener;
    private MainTask mTask;

    public CheckAppUpdateTask(Context context, boolean isShowProgress) {
        mTask = new MainTask(context, isShowProgress);
    }

    public void taskExecute() {
        if (mTask.getStatus() != AsyncTask.Status.RUNNING)
            mTask.execute();
    }

    public void setOnResponseListener(OnResponseListener listener) {
        mResponseListener = listener;
    }

    public interface OnResponseListener {
        void OnResponse(int versionCode, String versionContent, String pic, String picPath, int interval);
        void OnError(String errorMessage);
    }

    private class MainTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private String errorMsg, description, pic, picPath;
        private int versionCode, interval;
        private boolean isShowProgress;
        /**
         * The dialog is cancelable with the back key, so it may already be gone before
         * onPostExecute dismisses it.
         */
        private final ProgressDialog progressDialog;

        private MainTask(Context context, boolean isShowProgress) {
            this.mContext = context;
            this.isShowProgress = isShowProgress;
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("检查新版本中，请稍候...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true); //设置进度条是否可以按退回键取消
            progressDialog.setCanceledOnTouchOutside(false);	
            // Showing the dialog here ties it to construction, not to the start of the request.
            if (isShowProgress)
            	progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            boolean isUpdate = false;
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("os_type", 2);
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // With GET, the JSON goes in the query string and the body argument is null.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/check_update?value=" + Uri.encode((jsonHttpBody.toString())), null, "GET");
                    if (strResult == null)
                        return false;
                    JSONObject jsonObject = new JSONObject(strResult);
                    if (jsonObject.getBoolean("status")) {
                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        // Each null or missing field falls back to 0 or "", so a partial reply
                        // still fills every value.
                        versionCode = jsonResult.isNull("inner_version") ? 0 : jsonResult.getInt("inner_version");
                        description = jsonResult.isNull("version_desc") ? "" : jsonResult.getString("version_desc");
                        pic = jsonResult.isNull("picture") ? "" : jsonResult.getString("picture");
                        picPath = jsonResult.isNull("path") ? "" : jsonResult.getString("path");
                        // An absent interval gives 0.
                        interval = !jsonResult.isNull("interval") ? jsonResult.getInt("interval") : 0;
                    } else {
                        // On a server error, the version fields are not touched and keep their
                        // defaults.
                        JSONObject jsonError = jsonObject.getJSONObject("error");
                        errorMsg = jsonError.getString("params");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return isUpdate;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	// The dismiss call mirrors the conditional show in the constructor.
        	if (isShowProgress)
        		progressDialog.dismiss();
            // Without a connection or after an error, versionCode and interval are 0 and the three
            // strings are null, not "", because they are only set on a successful parse.
            mResponseListener.OnResponse(versionCode, description, pic, picPath, interval);
        }
    }

}
