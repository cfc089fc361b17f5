/*
 * Posts a comment for a comic and article to the add_interact_comic_comment endpoint, optionally
 * addressed to another comment and user, and returns the comment that the server created to a
 * listener. The public class wraps one private AsyncTask. The constructor captures the values and
 * taskExecute starts the task. doInBackground posts and parses on a worker thread, and
 * onPostExecute toasts and notifies on the UI thread. The listener has to be set before a
 * successful post completes.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInteractionCommentTask {
    private MainTask mTask;
    private OnResponseListener mResponseListener;

    public AddInteractionCommentTask(Context mContext, int comic_id,int article_id, int comment_id, int author_id, String content){
        mTask = new MainTask(mContext, comic_id, article_id, comment_id, author_id, content);
    }

    /**
     * Execute works only once per AsyncTask instance; the guard skips only the RUNNING state, so
     * each new comment needs a new wrapper.
     */
    public void taskExecute() {
        if(mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask.execute();
        }
    }
    private class MainTask extends AsyncTask<String, Integer, Boolean>{
        private Context mContext;
        private int comic_id;
        private int article_id;
        private int comment_id;
        private int author_id;
        private String content;
        private String author_name;
        private CommentsInfo commentsInfo;
        private String errorMsg;
        private float avg_score = 0.0f;
        public MainTask(Context mContext, int comic_id, int article_id, int comment_id, int author_id, String content){
            this.mContext = mContext;
            this.comic_id = comic_id;
            this.article_id = article_id;
            this.comment_id = comment_id;
            this.author_id = author_id;
            this.content = content;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // If reading result throws after status was true, the method returns true with
            // commentsInfo null, so the success toast appears without a listener call.
            Boolean isSuccess = false;
            boolean netcheck = Helper.checkConnection(mContext);

            try {
                if (netcheck) {
                    JSONObject jsonHttpBody = new JSONObject();
                    // For example,
                    // {"comic_id":3,"article_id":5,"to_comment_id":12,"to_user_id":9,"content":"hi"}
                    // is sent URL-encoded as the form field value.
                    jsonHttpBody.put("comic_id", comic_id);
                    jsonHttpBody.put("article_id", article_id);
                    jsonHttpBody.put("to_comment_id", comment_id);
                    jsonHttpBody.put("to_user_id", author_id);
                    jsonHttpBody.put("content", content);

                    //获取cookie
                    SharedPreferences loginInfo = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    // The cookie stored under login_info is attached only when present.
                    String cookie = loginInfo.getString("cookie", null);
                    if(cookie != null){
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The request is a POST with a single form field whose value is the
                    // URL-encoded JSON.
                    String jsonResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/add_interact_comic_comment",
                            "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (jsonResult == null) {
                        isSuccess = false;
                    } else {
                        JSONObject tempObj = new JSONObject(jsonResult);
                        // A reply without a boolean status throws here, leaving isSuccess false.
                        isSuccess = tempObj.getBoolean("status");
                        if (isSuccess) {
                            JSONObject commentObj = tempObj.getJSONObject("result");
                            commentsInfo = new CommentsInfo();
                            // isNull covers both missing and JSON-null keys, so each field falls
                            // back to an empty string or 0.
                            commentsInfo.setComment_id(commentObj.isNull("comment_id") ? "" : commentObj.getString("comment_id"));
                            commentsInfo.setAuthor_id(commentObj.isNull("user_id") ? 0 : commentObj.getInt("user_id"));
                            commentsInfo.setComments_author(commentObj.isNull("nickname") ? "" : commentObj.getString("nickname"));
                            commentsInfo.setComments_avatar_path(commentObj.isNull("path_square") ? "" : commentObj.getString("path_square"));
                            commentsInfo.setComments_content(commentObj.isNull("content") ? "" : commentObj.getString("content"));
                            commentsInfo.setComments_datetime(commentObj.isNull("createtime") ? "" : commentObj.getString("createtime"));
                            // This path records the addressed user through to_user_id and
                            // to_nickname. Unlike AddArticleCommentTask, it reads no replied-to
                            // comment id or text.
                            commentsInfo.setTo_UserId(commentObj.isNull("to_user_id") ? 0 : commentObj.getInt("to_user_id"));
                            commentsInfo.setTo_UserName(commentObj.isNull("to_nickname") ? "" : commentObj.getString("to_nickname"));
                        }else{
                            // The server's error.params text is shown in the failure toast.
                            errorMsg = tempObj.getJSONObject("error").getString("params");
                        }
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // result is false for no connection, a null reply, status false, or a parse error
            // before status was read.
            if(result){
                Toast.makeText(mContext, mContext.getString(R.string.comment_successed), Toast.LENGTH_SHORT).show();
                if(commentsInfo != null)
                    mResponseListener.OnResponse(commentsInfo);
            }else{
                Toast.makeText(mContext, mContext.getString(R.string.comment_failed) + ":" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Interface definition for a callback to be invoked when the request has finished.
     */
    public interface OnResponseListener {
        /**
         * Receives the comment parsed from the server reply after a successful post.
         */
        public void OnResponse(CommentsInfo result);
        public void OnError(String errorMsg);
    }

    /**
     * Sets the OnResponseListener.
     */
    public void setOnResponseListener(OnResponseListener OnResponseListener) {
        this.mResponseListener = OnResponseListener;
    }

    /**
     * A task cancelled before completion skips onPostExecute, so no toast or listener call
     * follows.
     */
    public void cancel(boolean b) {
        mTask.cancel(b);
    }

    /**
     * Exposes the single inner task's state.
     */
    public AsyncTask.Status getStatus(){
        return mTask.getStatus();

    }

}
