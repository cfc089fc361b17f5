/*
 * Sends one album score to the server on a background thread and passes the returned average back
 * on the UI thread. The outer class wraps a single MainTask built from the album id and the score.
 * Callers set a listener and then call taskExecute. doInBackground posts the JSON as a form field
 * and parses status and result; onPostExecute reports the outcome to the listener and shows a
 * toast on failure.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.widget.Toast;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给专辑打分，服务器返回新的平均分
 */
public class RateSerialTask {

	private static final String TASK_URL = "/app/rate_album";
	private MainTask mTask;
	private OnResponseListener mResponseListener;

	public RateSerialTask(Context context, int serial_id, int score) {
		mTask = new MainTask(context, serial_id, score);
	}

	public void taskExecute() {
		// Only the RUNNING state is guarded; an AsyncTask runs once, so each rating needs a new
		// RateSerialTask.
		if(mTask.getStatus() != Status.RUNNING)
			mTask.execute();
	}

	public void cancel(boolean b) {
		mTask.cancel(b);
	}

	public Status getStatus() {
		return mTask.getStatus();
	}

	public void setOnResponseListener(OnResponseListener lis) {
		this.mResponseListener = lis;
	}

	public interface OnResponseListener {
		void OnError(String errorMsg);
		void OnResponse(Boolean result, float score);
	}

	private class MainTask extends AsyncTask<String, Integer, Boolean> {

		private Context mContext;
		private float avg_score = 0;
		private String errorMsg;
		private int serial_id;
		private int score;

		public MainTask(Context context, int serial_id, int score) {
			mContext = context;
			this.serial_id = serial_id;
			this.score = score;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			Boolean isSuccess = false;
			// Without a connection nothing is sent, the result is false and errorMsg stays null.
			if(Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("album_id", serial_id);
					jsonHttpBody.put("score", score);
					SharedPreferences loginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = loginSP.getString("cookie", null);
					if(cookie != null)
						HttpUtil.setHttpHead("Cookie", cookie);
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// The JSON {"album_id":..,"score":..} is URL-encoded into a single value= form
					// field.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_URL, "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
					if(strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						isSuccess = jsonObject.getBoolean("status");
						if(!isSuccess) {
							errorMsg = jsonObject.getJSONObject("error").getString("params");
						} else {
							// On success, result is the new average, cast from double to float; on
							// any failure avg_score keeps its initial 0.
							avg_score = (float) jsonObject.getDouble("result");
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
			// The listener is called without a null check, so it must be set before execution. It
			// receives OnResponse even on failure, and then OnError after the toast.
			mResponseListener.OnResponse(result, avg_score);
			if(!result) {
				Toast.makeText(mContext, "评分失败:" + errorMsg, Toast.LENGTH_SHORT).show();
				mResponseListener.OnError(errorMsg);
			}
		}
	}
}
