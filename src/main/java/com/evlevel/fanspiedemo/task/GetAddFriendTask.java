/*
 * Follows or unfollows a user through a background request, asking the user to confirm first when
 * type is 0. taskExecute either shows a yes/no dialog whose positive button starts the inner task,
 * or starts it at once. doInBackground posts the user id, the type and an optional content id. It
 * then reduces the reply to one Boolean, and onPostExecute passes that Boolean to OnResponse. The
 * OnError method of the listener is not called anywhere here.
 */
package com.evlevel.fanspiedemo.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAddFriendTask {
	
    /**
     * Used only to build the confirmation dialog, so it has to be a context that can show a
     * dialog, such as an Activity.
     */
    private Context mContext;
	private AddFriendTask mTask;
	private int type;
	
	public GetAddFriendTask(Context context, int user_id, int type, int item_id) {
		this.type = type;
		mContext = context;
		mTask = new AddFriendTask(context, user_id, type, item_id);
	}
	
	public void taskExecute() {
		// For type 0 the request waits for the "是的" (yes) button of the "是否取消关注？" (unfollow?)
		// dialog. Choosing "否" (no) leaves the task pending, so a later taskExecute can ask again.
		if(type==0){
			new AlertDialog.Builder(mContext)
			.setMessage("是否取消关注？")
			.setPositiveButton("是的", new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(mTask != null && mTask.getStatus() != Status.RUNNING)
								mTask.execute();
						}
					}).setNegativeButton("否", new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();
		}else{
			if(mTask != null && mTask.getStatus() != Status.RUNNING)
				mTask.execute();
		}		
	}
	
	public void setOnResponseListener(OnResponseListener lis) {
		this.mResponseListener = lis;
	}
	
	public interface OnResponseListener {
		void OnError(String errorMsg);
		void OnResponse(Boolean result);
	}
	
	private OnResponseListener mResponseListener;
	
	private class AddFriendTask extends AsyncTask<String, Integer, Boolean> {

		private Context mContext;
		private int mUserID;
		private int mType;
		private int mReasonID;
		
		public AddFriendTask(Context context, int userID, int type, int reasonID) {
			mContext = context;
			mUserID = userID;
			mType = type;
			mReasonID = reasonID;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			Boolean isSuccess = false;
			
			if(Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("user_id", mUserID);
					// The type goes to the server unchanged as the "add" field.
					jsonHttpBody.put("add", mType);
					// The content id is sent only when positive; 0 or a negative item_id omits the
					// field.
					if(mReasonID > 0)
						jsonHttpBody.put("content_id", mReasonID);
					
					SharedPreferences loginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = loginSP.getString("cookie", null);
					if(cookie != null)
						HttpUtil.setHttpHead("Cookie", cookie);
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/add_friend", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
					if(strResult == null) {
						isSuccess = false;
					} else {
						// A reply without "status" throws here and the result stays false.
						Boolean status = new JSONObject(strResult).getBoolean("status");
						
						if(status == false) {
							isSuccess = false;
						}
						
						// With status true, the outcome is the server's "result" flag. For
						// example, {"status":true,"result":false} yields false, and a missing
						// "result" yields false through the caught exception.
						if(status == true) {
							isSuccess = new JSONObject(strResult).getBoolean("result");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			// Called with false for no connection, a null reply, a parse error or a rejected
			// request alike.
			mResponseListener.OnResponse(success);
		}
		
	}
	
}
