/*
 * Deletes one or several of the user's articles after a yes/no confirmation. taskExecute shows the
 * dialog and only its positive button starts the background task, which shows a progress dialog
 * and posts the article id and user id, plus the id list for a batch, with the saved login cookie.
 * It then reads the reply's status and result flags. onPostExecute dismisses the progress dialog,
 * reports the outcome to the listener and toasts the server's error text on failure.
 */
package com.evlevel.fanspiedemo.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMyTieTieTask {
    private OnResponseListener mResponseListener;
    private MainTask mTask;
    private Context mContext;
    
    public interface OnResponseListener {
        void OnResponse(boolean result);
        void OnError(String error);
    }
    
    /**
     * idList is kept by reference, so changes the caller makes to it before the request body is
     * built are sent.
     */
    public DeleteMyTieTieTask(Context context, int article_id, int user_id, List<Integer> idList) {
        mContext = context;
        mTask = new MainTask(context, article_id, user_id, idList);
    }
    
    public void taskExecute() {
        new AlertDialog.Builder(mContext).setMessage("是否删除?")
        .setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // One deletion per instance: executing the finished AsyncTask again throws
                // IllegalStateException.
                if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mTask.execute();
                }
            }
        }).
        setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
            }
        }).
        show();
    }
    
    /**
     * Required before the task completes, because onPostExecute calls the listener without
     * checking for null.
     */
    public void setOnResponseListener(OnResponseListener listener) {
        this.mResponseListener = listener;
    }
    
    private class MainTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private ProgressDialog progressDialog;
        private int article_id;
        private int user_id;
        private List<Integer> idList;
        private String errorMsg;
        
        public MainTask(Context context, int article_id, int user_id, List<Integer> ids){
            this.mContext = context;
            this.article_id = article_id;
            this.user_id = user_id;
            idList = ids;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("移除中...");
            progressDialog.setIndeterminate(false);
            // Back dismisses the dialog but leaves the task running, and the listener is still
            // called when the reply arrives.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = false;
            if(Helper.checkConnection(mContext)){
                try{
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("article_id", article_id);
                    jsonHttpBody.put("user_id", user_id);
                    // Batch delete: article_id 0 means the id list is sent instead
                    if (article_id == 0 && idList != null) {
                        JSONArray jaParams = new JSONArray();
                        for(int i = 0; i < idList.size(); i++){
                            jaParams.put(idList.get(i));
                        }
                        jsonHttpBody.put("article_list", jaParams);
                    }
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The JSON travels percent-encoded in the single form field value.
                    String response = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/drop_my_article", "value="+Uri.encode(jsonHttpBody.toString()), "POST");
                    if(response == null){
                        return false;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // On status true the result flag decides success; on status false error.params
                    // supplies the message shown in the toast, and a reply missing these keys
                    // throws JSONException and leaves the result false.
                    if(jsonObject.getBoolean("status")){
                        isSuccess = jsonObject.getBoolean("result");
                    } else {
                        JSONObject jsonError = jsonObject.getJSONObject("error");
                        errorMsg = jsonError.getString("params");
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            mResponseListener.OnResponse(result);
            // errorMsg stays null when no status-false reply was parsed, so the toast then ends in
            // the text null.
            if(!result){
                Toast.makeText(mContext, "删除失败:"+errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
