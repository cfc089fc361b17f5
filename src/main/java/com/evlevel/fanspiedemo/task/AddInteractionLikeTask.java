/*
 * Sends a like on a comic article, addressed to a user, and reports success to a listener. The
 * worker returns the whole reply JSON instead of a Boolean. Failures detected locally are built in
 * the same shape the server uses, {"status":false} or {"status":false,"error":{"params":...}}, so
 * onPostExecute handles every case with one set of checks.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInteractionLikeTask {
    private OnResponseListener mResponseListener;
    private AddLikeTask mTask;
    public AddInteractionLikeTask(Context mContext, int comic_id, int article_id, int to_UserId){
        mTask = new AddLikeTask(mContext, comic_id, article_id, to_UserId);
    }

    /**
     * Execute works only once per AsyncTask instance, so each like needs a new wrapper.
     */
    public void taskExecute() {
        if(mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask.execute();
        }
    }

    private class AddLikeTask extends AsyncTask<String, Integer, JSONObject>{
        private Context mContext;
        private int comic_id;
        private int article_id;
        private int to_UserId;
        public AddLikeTask(Context mContext, int comic_id, int article_id, int to_UserId){
            this.mContext = mContext;
            this.comic_id = comic_id;
            this.article_id = article_id;
            this.to_UserId = to_UserId;
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            // Stays null only when a JSONException escapes the network branch, such as an
            // unparsable reply; onPostExecute treats null as a plain failure.
            JSONObject response = null;
            boolean netcheck = Helper.checkConnection(mContext);

            if (netcheck) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("comic_id", comic_id);
                    jsonHttpBody.put("article_id", article_id);
                    jsonHttpBody.put("to_user_id", to_UserId);


                    //获取cookie
                    SharedPreferences loginInfo = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = loginInfo.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String jsonResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/add_interact_comic_like",
                    "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (jsonResult == null) {
                        // A missing reply becomes {"status":false}, a one-key object that
                        // onPostExecute reads as a failure with no server message.
                        response = new JSONObject();
                        response.put("status", false);
                    } else {
                        response = new JSONObject(jsonResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no connection, an error object in the server's shape carries the no-network
                // string, so onPostExecute toasts that text.
                response = new JSONObject();
                try {
                    response.put("status", false);
                    JSONObject errorObj = new JSONObject();
                    errorObj.put("params", mContext.getResources().getString(R.string.noNetwork));
                    response.put("error", errorObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if(result == null){
                Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
                mResponseListener.OnResponse(false);
                return;
            }
            try{
                if(!result.getBoolean("status")){
                    // A length of 1 means the object holds only status, as built for a null reply.
                    // Anything longer is expected to carry error.params.
                    if(result.length()==1) {
                        Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
                        mResponseListener.OnResponse(false);
                    }else{
                        // getString returns the nested object's JSON text, which is parsed again
                        // to read params. This branch only toasts the message and makes no
                        // listener call.
                        JSONObject errorObj = new JSONObject(result.getString("error"));
                        Toast.makeText(mContext, errorObj.getString("params"), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The listener hears true only when the reply's status is true.
                    mResponseListener.OnResponse(true);
                }
            }catch (JSONException e){
                // A reply without a boolean status, or an error without params, ends here with no
                // toast and no listener call.
                e.printStackTrace();
            }
        }
    }

    public interface OnResponseListener{
        void OnResponse(Boolean isSuccess);
        void OnError(String msg);
    }

    public void setOnResponseListener(OnResponseListener listener){
        mResponseListener = listener;
    }
}
