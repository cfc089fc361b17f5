/*
 * Posts an article id and a privilege value to the interaction privilege endpoint and passes the
 * server's boolean answer to a listener. The constructor creates the single MainTask, and
 * taskExecute starts it unless it is already running. The background step builds a form-encoded
 * JSON body, attaches the stored cookie, sends a POST and parses the reply. onPostExecute hands
 * the Boolean to OnResponse on the UI thread.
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

public class ChangeInteractionPrivilegeTask {
    private OnResponseListener mResponseListener;
    private MainTask mTask;

    public ChangeInteractionPrivilegeTask(Context context, int articleId, int privilege) {
        mTask = new MainTask(context, articleId, privilege);
    }

    public void taskExecute() {
        if (mTask.getStatus() != AsyncTask.Status.RUNNING)
            mTask.execute();
    }

    public void setOnResponseListener(OnResponseListener listener) {
        mResponseListener = listener;
    }

    public interface OnResponseListener {
        void OnResponse(Boolean status);

        void OnError(String errorMessage);
    }

    private class MainTask extends AsyncTask<String, Integer, Boolean> {
        private Context context;
        private int mArticleId, mPrivilege;
        /**
         * mStatus starts as false, so no connection or a parse failure yields false rather than
         * null.
         */
        private Boolean mStatus;

        private MainTask(Context context, int articleId, int privilege) {
            this.context = context;
            mArticleId = articleId;
            mPrivilege = privilege;
            mStatus = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            if (Helper.checkConnection(context)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("article_id", mArticleId);
                    jsonHttpBody.put("privilege", mPrivilege);

                    // The login cookie is read from the login_info preferences. Headers are set
                    // before getStringFromUrl, so they apply to this request.
                    SharedPreferences localSharedPreferences = context.getSharedPreferences("login_info",
                            Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The body is the JSON URI-encoded after value=. For example, article_id 5 and
                    // privilege 1 give value=%7B%22article_id%22%3A5%2C%22privilege%22%3A1%7D.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/change_interact_comic_singlepic_privilege", "value=" + Uri.encode((jsonHttpBody.toString())), "POST");
                    if (strResult == null) {
                        return false;
                    }

                    JSONObject jsonObject = new JSONObject(strResult);
                    // The result is true only when both the top-level status and result are true.
                    // A null result gives false, and a top-level status of false returns false at
                    // once.
                    if (jsonObject.getBoolean("status")) {
                        mStatus = !jsonObject.isNull("result") ? jsonObject.getBoolean("result") : false;
                    } else {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return mStatus;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // The listener must be set before this point, because it is called without a check.
            mResponseListener.OnResponse(status);
        }
    }
}
