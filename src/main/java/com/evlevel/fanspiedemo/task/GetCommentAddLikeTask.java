/*
 * Likes a comment optimistically, in the same pattern as the article like. The listener first gets
 * OnChangeToIsLike(true, position, view) so it can update the given ImageView at once. A
 * background POST then sends the comment id. On a failed status, the listener is called again with
 * false and the same view, and a toast explains the failure. Only OnChangeToIsLike is invoked
 * here; OnResponse and OnError are never called.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentAddLikeTask {
	
	private AddLikeTask mTask;
	
	/**
	 * The ImageView is kept only to be handed back to the listener in both callbacks; this class
	 * never changes it.
	 */
	public GetCommentAddLikeTask(Context context,int comment_id, int position, ImageView view) {
		mTask = new AddLikeTask(context, comment_id, position, view);
	}
	
	public void taskExecute() {
		if(mTask.getStatus() != Status.RUNNING)
			mTask.execute();
	}
	
	public void setOnResponseListener(OnResponseListener lis) {
		this.mResponseListener = lis;
	}
	
	public interface OnResponseListener {
		void OnError(String errorMsg);
		void OnResponse(ArrayList<CategoryDataInfo> categories);
		void OnChangeToIsLike(boolean isLike, int position, ImageView view);
	}
	
	private OnResponseListener mResponseListener;
	
    private class AddLikeTask extends AsyncTask<String, Integer, JSONObject>{
    	
    	private Context mContext;
    	private int comment_id;
    	/**
    	 * Always overwritten by the constructor, so the -1 default has no effect here.
    	 */
    	private int mPosition = -1;
    	private ImageView imageLike;
    	
    	public AddLikeTask(Context context, int comment_id, int position, ImageView view) {
    		mContext = context;
    		this.comment_id = comment_id;
    		this.mPosition = position;
    		this.imageLike = view;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		// Runs on the UI thread before the network call, so the listener has to be set before
    		// taskExecute.
    		mResponseListener.OnChangeToIsLike(true, mPosition, imageLike);
    	}
    	
		@Override
		protected JSONObject doInBackground(String... param) {
			
			JSONObject jsonObject = null;
			if(Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("comment_id", comment_id);
					SharedPreferences loginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = loginSP.getString("cookie", null);
					if(cookie != null)
						HttpUtil.setHttpHead("Cookie", cookie);
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// Sends "value=" plus the percent-encoded text of {"comment_id":N} to the
					// comment-like endpoint.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/add_comment_like", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
					// A null reply and a parse failure both become {"status":false}, so
					// onPostExecute can always read "status".
					if(strResult == null) {
						jsonObject = new JSONObject();
						jsonObject.put("status", false);
					} else {
						jsonObject = new JSONObject(strResult) ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					jsonObject = new JSONObject();
					try {
						jsonObject.put("status", false);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			} else {
				// With no connection, the reply is built locally with the noNetwork string under
				// error.params, so the toast shows that text.
				jsonObject = new JSONObject();
				try {
					jsonObject.put("status", false);
					JSONObject jsonError = new JSONObject();
					jsonError.put("params", mContext.getResources().getString(R.string.noNetwork));
					jsonObject.put("error", jsonError);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				if(!result.getBoolean("status")){//点赞失败
					// Position 0 and negative positions are both reverted as position 0. A
					// position of 5 is reverted as 5, with the same ImageView.
					if(mPosition > 0)
						mResponseListener.OnChangeToIsLike(false, mPosition, imageLike);
					else
						mResponseListener.OnChangeToIsLike(false, 0, imageLike);
					
					// A single key means there is no error detail, so the fixed "点赞失败" (like
					// failed) toast is shown. Otherwise the message comes from error.params.
					if(result.length() == 1){
						Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
					}else{
						JSONObject errorObject = new JSONObject(result.getString("error"));
						Toast.makeText(mContext, errorObject.getString("params"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	
    }
	
}
