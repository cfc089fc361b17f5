/*
 * Deletes one of the user's interactive comic single pictures after a yes/no confirmation.
 * taskExecute shows the dialog, and only the positive button starts the background task; the task
 * shows a progress dialog, posts the article id with the saved login cookie and reads the reply's
 * status and result flags. Back on the UI thread it dismisses the progress dialog, passes the
 * outcome to the registered listener and shows a toast with the server's error text when the
 * deletion did not succeed.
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

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMyInteractComicTask {
    private OnResponseListener mResponseListener;
    private MainTask mTask;
    /**
     * Kept for the confirmation dialog, which needs a context that can host a window, such as an
     * activity.
     */
    private Context mContext;
    
    public interface OnResponseListener {
        void OnResponse(boolean result);
        void OnError(String error);
    }
    
    public DeleteMyInteractComicTask(Context context, int article_id) {
        mContext = context;
        mTask = new MainTask(context, article_id);
    }
    
    public void taskExecute() {
        new AlertDialog.Builder(mContext).setMessage("是否删除?")
        .setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Tapping yes again after a finished run would execute the same AsyncTask twice,
                // which throws IllegalStateException, so a new instance is needed for each
                // deletion.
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
     * Must be called before the task finishes, because onPostExecute calls the listener without a
     * null check.
     */
    public void setOnResponseListener(OnResponseListener listener) {
        this.mResponseListener = listener;
    }
    
    private class MainTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private ProgressDialog progressDialog;
        private int article_id;
        private String errorMsg;
        
        public MainTask(Context context, int article_id){
            this.mContext = context;
            this.article_id = article_id;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("移除中...");
            progressDialog.setIndeterminate(false);
            // Back hides the dialog but does not cancel the task, so the request still completes
            // and the listener is still called.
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
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String response = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/drop_my_interact_comic_singlepic", "value="+Uri.encode(jsonHttpBody.toString()), "POST");
                    if(response == null){
                        return false;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // status true means the call was handled and result says whether the deletion
                    // happened; status false carries the reason in error.params, which becomes the
                    // toast text.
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
            // errorMsg is set only by a status-false reply; after a failed connection check, a
            // null reply or a JSON error it is still null, and string concatenation shows it as
            // null in the toast.
            if(!result){
                Toast.makeText(mContext, "删除失败:"+errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
