/*
 * Likes an article optimistically: the listener is told the item is liked before the request is
 * sent, and told to undo it if the server does not confirm. doInBackground always returns a
 * JSONObject with a "status" key. onPostExecute reads that status, reverts the like state through
 * OnChangeToIsLike(false, ...) on failure, and shows a toast. Of the listener's three methods,
 * only OnChangeToIsLike is called here, so success produces no further callback.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAddLikeTask {
	
	private static final String ADD_LIKE_URL = "/app/add_like";
	private AddLikeTask mTask;
	
	public GetAddLikeTask(Context context, int article_id) {
		mTask = new AddLikeTask(context, article_id);
	}
	
	/**
	 * Use this constructor when the liked item has a list position that the listener needs back.
	 */
	public GetAddLikeTask(Context context, int article_id, int position) {
		mTask = new AddLikeTask(context, article_id, position);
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
		void OnChangeToIsLike(boolean isLike, int position);
	}
	
	private OnResponseListener mResponseListener;
	
    private class AddLikeTask extends AsyncTask<String, Integer, JSONObject>{
    	
    	private Context mContext;
    	private int article_id;
    	/**
    	 * Stays -1 when the two-argument constructor is used, and that -1 is what the listener
    	 * receives before the request.
    	 */
    	private int mPosition = -1;
    	
    	public AddLikeTask(Context context, int article_id) {
    		mContext = context;
    		this.article_id = article_id;
    	}
    	
    	public AddLikeTask(Context context, int article_id, int position) {
    		mContext = context;
    		this.article_id = article_id;
    		this.mPosition = position;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		// Runs on the UI thread before doInBackground, so the like appears immediately; the
    		// listener has to be set before taskExecute.
    		mResponseListener.OnChangeToIsLike(true, mPosition);
    	}
    	
		@Override
		protected JSONObject doInBackground(String... param) {
			
			JSONObject jsonObject = null;
			if(Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("article_id", article_id);
					SharedPreferences loginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = loginSP.getString("cookie", null);
					if(cookie != null)
						HttpUtil.setHttpHead("Cookie", cookie);
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + ADD_LIKE_URL, "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
					// A null reply is turned into {"status":false}; that single key later selects
					// the generic failure toast.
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
				// With no connection, the error object carries the noNetwork string under
				// "params", the same place where server errors put their message.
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
					// Positions 0 and below are all reported as 0. For example, an item built
					// without a position gets -1 before the request and 0 when the like is undone.
					if(mPosition > 0)
						mResponseListener.OnChangeToIsLike(false, mPosition);
					else
						mResponseListener.OnChangeToIsLike(false, 0);
					
					// One key means no error detail: this covers a null reply, a parse failure, or
					// a server reply with only "status". In that case the fixed text "点赞失败" (like
					// failed) is shown; otherwise the message comes from error.params.
					if(result.length() == 1){
						Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
					}else{
						// getString returns the nested object's JSON text, which is parsed back
						// into an object. A failing reply with extra keys but no "error" throws
						// here, and no toast appears.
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
