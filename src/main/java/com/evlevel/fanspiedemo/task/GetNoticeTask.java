/*
 * Fetches one notice by id and delivers it as a NoticeInfo. doInBackground GETs get_notice with
 * URL-encoded {"id":n}. On a true "status" it reads the id, and when the id is non-zero it also
 * reads the picture and the "jumpto" object's data_id, type and data. onPostExecute calls the
 * listener only for a non-null result.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.NoticeInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeTask {

	private MainTask mTask;
	private OnResponseListener mResponseListener;

	public GetNoticeTask(Context context,int topicId) {
		// The int topicId is boxed to the Integer parameter and unboxed into mId.
		mTask = new MainTask(context,topicId);
	}

	public void taskExecute() {
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask.execute();
		}
	}

	public void setOnResponseListener(OnResponseListener listener) {
		this.mResponseListener = listener;
	}

	private class MainTask extends AsyncTask<String, Integer, NoticeInfo> {

		// member variables
		private Context mContext;
		/**
		 * Holds error.params when the server returns "status" false.
		 */
		private String errorMsg;
		private int mId;

		// 构造函数
		private MainTask(Context context, Integer id) {
			mContext = context;
			mId=id;
		}


		// 必须要复写，从网络上获取公告 ,运行在子线程中
		@Override
		protected NoticeInfo doInBackground(String... params) {
			// With no connection this blank NoticeInfo is returned as it is and still delivered.
			NoticeInfo noticeInfo = new NoticeInfo();
			boolean isNetworkAvailable = Helper.checkConnection(mContext);
			if (isNetworkAvailable) {
				try {

					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("id", mId);
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					String response = HttpUtil.getStringFromUrl(Base
							.getRootUrl()
							+ "/app/get_notice?value="
							+ Uri.encode(jsonHttpBody.toString()), null, "GET");
					JSONObject jsonObject;
					if (response == null) {
						// A null response makes the result null, so onPostExecute skips the
						// listener.
						noticeInfo=null;
					} else {
						jsonObject = new JSONObject(response);
						if (jsonObject.getBoolean("status")) {
							JSONObject jsonResult = jsonObject.getJSONObject("result");						
							// A missing or null "id" gives 0, which means "no notice", so the
							// remaining fields are left unset.
							noticeInfo.setNotice_id(jsonResult.isNull("id") ? 0: jsonResult.getInt("id") );
							if(noticeInfo.getNotice_id()!=0){
								noticeInfo.setPic_path(jsonResult.isNull("picture") ? "" : jsonResult.getString("picture") );
								// The "jumpto" text is parsed again. If the key is missing it
								// throws after pic_path is set, and that partly filled notice is
								// still delivered.
								JSONObject actionObj = new JSONObject(jsonResult.getString("jumpto"));
								noticeInfo.setAction_id(actionObj.isNull("data_id") ? 0 : actionObj.getInt("data_id") );
								noticeInfo.setAction_type(actionObj.isNull("type") ? 0 : actionObj.getInt("type") );
								noticeInfo.setAction_data(actionObj.isNull("data") ? "" : actionObj.getString("data") );
							}
						}else{
							// A failed status still returns the non-null, empty NoticeInfo to the
							// listener.
							errorMsg = jsonObject.getJSONObject("error").getString("params");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return noticeInfo;
		}

		@Override
		protected void onPostExecute(NoticeInfo result) {
			if (null != result) {
				// The listener must be set by now; it is called without a null check.
				mResponseListener.OnResponse(result);
			}
		}
	}

	public interface OnResponseListener {
		public void OnResponse(NoticeInfo noticeInfo);

		public void OnError(String errorMsg);

	}

}
