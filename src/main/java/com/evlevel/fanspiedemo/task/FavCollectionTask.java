/*
 * Sends a favourite or unfavourite request for a group to the app server and reports the outcome.
 * The worker builds a JSON object with group_id and fav and URL-encodes it into a form field named
 * value. It POSTs that to the root URL plus TASK_URL with the saved login cookie and reads status
 * from the JSON reply. On the UI thread the listener first gets OnResponse with that flag; on
 * false a toast shows the server's error text and OnError follows.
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

public class FavCollectionTask {
	private static final String TASK_URL = "/app/fav_group";
	private MainTask mTask;
	private OnResponseListener mResponseListener;

	public FavCollectionTask(Context mContext, int collection_id,int isFav) {
		mTask = new MainTask(mContext, collection_id,isFav);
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
		private int collection_id;
		private int isFav;
		private float avg_score = 0;

		public MainTask(Context context, int collection_id,int isFav) {
			mContext = context;
			this.collection_id = collection_id;
			this.isFav = isFav;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = false;

			// Without a connection nothing is sent; the result is false and errorMsg stays null.
			if (Helper.checkConnection(mContext)) {

				try {
					JSONObject jsonHttpBody = new JSONObject();

					jsonHttpBody.put("group_id", collection_id);
					jsonHttpBody.put("fav", isFav);

					// http
					SharedPreferences login_info = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = login_info.getString("cookie", null);
					// A Cookie header is set here only when one was stored under login_info.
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
						isSuccess = jsonObject.getBoolean("status");

						if (!isSuccess) {
							errorMsg = jsonObject.getJSONObject("error").getString("params");
						} else {
							jsonObject.getInt("result");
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

			mResponseListener.OnResponse(result);

			// OnResponse has already run by now, so on failure the listener is called twice:
			// OnResponse(false), then OnError.
			if (!result) {

				Toast.makeText(mContext, mContext.getString(R.string.fav_failed) + ":" + errorMsg, Toast.LENGTH_SHORT).show();

				mResponseListener.OnError(errorMsg);
			}
		}

	}

}
