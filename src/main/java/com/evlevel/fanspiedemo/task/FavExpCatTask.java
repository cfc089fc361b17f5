/*
 * Posts a collect or uncollect request for an expression within an expression category and reports
 * the server's verdict. The worker puts exp_cat_id, exp_id and collect into a JSON object. It
 * sends that percent-encoded as the form field value to the root URL plus TASK_URL, attaching the
 * stored login cookie if there is one, and takes status from the JSON reply. The UI thread then
 * calls OnResponse with that flag and, on false, shows a toast with the server's error text and
 * calls OnError.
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

public class FavExpCatTask {
	private static final String TASK_URL = "/app/collect_expression_cat";
	private MainTask mTask;
	private OnResponseListener mResponseListener;

	/**
	 * serial_id becomes exp_cat_id in the request, exp_Id becomes exp_id, and isFav is sent as
	 * collect.
	 */
	public FavExpCatTask(Context mContext, int serial_id,int exp_Id,int isFav) {
		mTask = new MainTask(mContext, serial_id, exp_Id, isFav);
	}

	public void taskExecute() {
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask.execute();
		}
	}

	public void cancel(boolean mayInterruptIfRunning) {
		mTask.cancel(mayInterruptIfRunning);
	}

	public AsyncTask.Status getStatus() {
		return mTask.getStatus();
	}

	public interface OnResponseListener {
		void OnResponse(Boolean isFav);

		void OnError(String errorMsg);
	}

	public void setOnResponseListener(OnResponseListener favCallBack) {
		this.mResponseListener = favCallBack;
	}

	private class MainTask extends AsyncTask<String, Integer, Boolean> {

		private Context mContext;
		private String errorMsg;
		private int exp_cat_id;
		private int exp_id;
		private int isFav;

		public MainTask(Context context,int exp_cat_ID, int exp_ID,int isFav) {
			mContext = context;
			exp_cat_id = exp_cat_ID;
			exp_id = exp_ID;
			this.isFav = isFav;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = false;

			// Without a connection nothing is sent; the result is false and errorMsg stays null
			// for the toast and OnError.
			if (Helper.checkConnection(mContext)) {

				try {
					JSONObject jsonHttpBody = new JSONObject();

					jsonHttpBody.put("exp_cat_id", exp_cat_id);
					jsonHttpBody.put("exp_id", exp_id);
					jsonHttpBody.put("collect", isFav);

					// http
					SharedPreferences login_info = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = login_info.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

					// post http
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + TASK_URL, "value=" + Uri.encode(jsonHttpBody.toString()), "POST");

					if (strResult == null) {
						isSuccess = false;
					} else {
						// json
						JSONObject jsonObject = new JSONObject(strResult);
						// A reply without a boolean status throws JSONException, which is caught
						// below, so isSuccess stays false.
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

			// Always called first; on failure the toast and OnError follow.
			mResponseListener.OnResponse(result);

			if (!result) {

				Toast.makeText(mContext, mContext.getString(R.string.fav_failed) + ":" + errorMsg, Toast.LENGTH_SHORT).show();

				mResponseListener.OnError(errorMsg);
			}
		}

	}

}
