/*
 * Submits the user's emoticon rating for an article and shows a toast saying whether the
 * submission went through. The constructor builds one MainTask holding the article and emoticon
 * ids, and taskExecute, cancel and getStatus all act on that task. In the background the ids are
 * posted with the login cookie to set_user_article_emoticon, and the top-level status in the reply
 * alone decides success. onPostExecute notifies the listener if one is set and then shows the
 * toast in either case.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RateArticleTask {
    private static final String TAG="RateArticleTask";
    private static final String TASK_URL = "/app/set_user_article_emoticon";
    private OnResponseListener mOnResponseListener;

    private MainTask mTask;

    public RateArticleTask(Context context, int articleId, int emotionId) {
        mTask= new MainTask(context, articleId, emotionId);
    }

    public void setOnResponseListener(OnResponseListener mOnResponseListener) {
        this.mOnResponseListener = mOnResponseListener;
    }

    /**
     * Execution happens only while the task is pending. The single AsyncTask can execute once,
     * so rating again needs a new instance.
     */
    public void taskExecute(){
        if (mTask.getStatus() == AsyncTask.Status.PENDING) {
            mTask.execute();
        }
    }

    public void cancel(boolean b) {
        // Forwards to AsyncTask.cancel; true lets a running background call be interrupted.
        mTask.cancel(b);
    }

    public AsyncTask.Status getStatus() {
        return mTask.getStatus();
    }

    private class MainTask extends AsyncTask<String, Integer, Boolean> {

        private Context mContext;

        /**
         * The ids are fixed at construction, so every run of this instance submits the same
         * rating.
         */
        private final int articleId;

        private final int emotionId;

        private String errorMsg;

        public MainTask(Context context, int articleId, int emotionId) {
            this.mContext = context;
            this.articleId = articleId;
            this.emotionId = emotionId;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Left false when there is no connection, the reply is null or parsing fails.
            Boolean isSuccess = false;
            if (Helper.checkConnection(mContext)) {

                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("article_id", articleId);
                    // The server field is named emoticon and receives emotionId unchanged.
                    jsonHttpBody.put("emoticon", emotionId);
                    SharedPreferences settings = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = settings.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_URL, "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (strResult == null) {
                        isSuccess = false;
                    } else {
                        JSONObject jsonObject = new JSONObject(strResult);
                        // {"status":true} is enough for success even without a result key;
                        // {"status":false,"error":{"params":"..."}} keeps params in errorMsg.
                        isSuccess = jsonObject.getBoolean("status");
                        if (!isSuccess) {
                            errorMsg = jsonObject.getJSONObject("error").getString("params");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The listener is optional; without one only the callback is skipped and the toast
            // still appears.
            if (mOnResponseListener != null) {
                mOnResponseListener.OnResponse(result);
            }
            // Failures of every kind show the same failure toast, without the server's error text.
            if (!result) {
                Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public interface OnResponseListener {
        void OnResponse(Boolean result);

        void OnError(String errorMsg);
    }
}
