/*
 * Logs the device in anonymously and caches the resulting session and profile. doInBackground
 * POSTs the device token and takes the cookie from HttpUtil. On a true "status" it commits the
 * cookie and uid to "login_info", then nickname, avatar, gender, class and privilege to
 * "user_info". The cookie in "login_info" is the one other tasks read for their Cookie header.
 * onPostExecute sets the MyApplication login flag and user level, forces the series-update push
 * setting off, and then notifies the listener.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.LoginInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginAsVisitorTask {

	private static final String TAG = "GetLoginAsVisitorTask";
	/**
	 * Called with POST; the body is "value=" followed by the raw JSON text.
	 */
	private static final String LOGIN_ANONYMOUS_URL = "/app/login_anonymous";
	private LoginAsVisitorTask mTask;
	private OnResponseListener mResponseListener;

	public GetLoginAsVisitorTask(Context context, MyApplication myApplication) {
		mTask = new LoginAsVisitorTask(context, myApplication);
	}

	public void taskExecute() {
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask.execute();
		}
	}

	public void setOnResponseListener(OnResponseListener listener) {
		this.mResponseListener = listener;
	}

	private class LoginAsVisitorTask extends AsyncTask<String, Integer, Boolean> {
		// Member variables
		private Context mContext;
		/**
		 * Receives the server's error.params text when "status" is false.
		 */
		private String errorMsg;
		/**
		 * Set on the background thread and read in onPostExecute; AsyncTask makes background
		 * writes visible to onPostExecute.
		 */
		private int user_level;
		private SharedPreferences.Editor loginEditor;
		private SharedPreferences.Editor userEditor;
		private final MyApplication myApplication;

		public LoginAsVisitorTask(Context context, MyApplication myApplication) {
			super();
			this.mContext = context;
			this.myApplication = myApplication;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The return value comes from this object's status, which is set only when a response
			// parses.
			LoginInfo loginInfo = new LoginInfo();
			if (Helper.checkConnection(mContext)) {
				HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
				JSONObject jsonHttpBody = new JSONObject();
				String deviceToken = Helper.getDeviceToken(mContext);
				try {
					// If getDeviceToken returns null, org.json's put removes the key and the body
					// becomes value={}.
					jsonHttpBody.put("token", deviceToken);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String response = HttpUtil.getStringFromUrl(Base.getRootUrl() + LOGIN_ANONYMOUS_URL, "value="
						+ jsonHttpBody.toString(), "POST");

				// get cookie and save it to sharedpreferences
				String cookie = HttpUtil.getCookie();
				SharedPreferences localLoginSharedPreferences = mContext.getSharedPreferences("login_info",
						Context.MODE_PRIVATE);
				SharedPreferences localUserSharedPreferences = mContext.getSharedPreferences("user_info",
						Context.MODE_PRIVATE);

				loginEditor = localLoginSharedPreferences.edit();
				userEditor = localUserSharedPreferences.edit();
				// cookie为空就要删除所有本地保存的用户信息
				if (!localLoginSharedPreferences.contains("uid")
						|| !localLoginSharedPreferences.contains("cookie")) {
					// clear() only queues on the editor; it takes effect at commit, which happens
					// only on success. A failed login therefore leaves "login_info" untouched.
					loginEditor.clear();
				}
				if (!localUserSharedPreferences.contains("nickname")
						|| !localUserSharedPreferences.contains("avatar_path")
						|| !localUserSharedPreferences.contains("avatar")
						|| !localUserSharedPreferences.contains("gender")
						|| !localUserSharedPreferences.contains("class")
						|| !localUserSharedPreferences.contains("privilege")) {
					// Same rule as above: the queued clear of "user_info" applies only if the
					// success branch commits.
					userEditor.clear();
				}

				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						loginInfo.setStatus(jsonObject.getBoolean("status"));
						if (jsonObject.getBoolean("status")) {
							// getString returns the text of a nested object too, so this parses
							// "result" whether it is sent as an object or as a JSON string.
							JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
							loginInfo.setUid(jsonResult.getString("uid"));
							user_level = jsonResult.getInt("privilege");
							// When HttpUtil gives no cookie, the stored one is kept unless the
							// clear above was queued.
							if (cookie != null) {
								loginEditor.putString("cookie", cookie);
							}
							loginEditor.putString("uid", loginInfo.getUid());
							// Committed before the profile fields are read. If a later key such as
							// "gender" is missing, uid and cookie stay saved while "user_info" is
							// not written.
							loginEditor.commit();
							userEditor.putString("nickname", jsonResult.getString("nickname"));
							userEditor.putInt("avatar", jsonResult.getInt("avatar"));
							userEditor.putInt("gender", jsonResult.getInt("gender"));
							userEditor.putInt("class", jsonResult.getInt("class"));
							userEditor.putInt("privilege", jsonResult.getInt("privilege"));
							// Always stored as empty for a visitor, whatever the response holds.
							userEditor.putString("avatar_path", "");
							userEditor.commit();
						} else {
							errorMsg = jsonObject.getJSONObject("error").getString("params");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return loginInfo.isStatus();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				myApplication.setLogin(true);
				myApplication.setUserLevel(user_level);
			} else {
				myApplication.setLogin(false);
			}
			SharedPreferences localAppSettingsSharedPreferences = mContext.getSharedPreferences("app_settings",
					Context.MODE_PRIVATE);
			// Runs for both outcomes, so any anonymous login attempt turns series update push off.
			localAppSettingsSharedPreferences.edit().putBoolean("series_update_push_open", false).commit();
			if (null != mResponseListener) {
				// Fired on success and on failure alike; callers must read the login flag from
				// MyApplication to tell them apart.
				mResponseListener.OnResponse();
			}
		}
	}

	public interface OnResponseListener {
		public void OnResponse();

		public void OnError(String errorMsg);
	}
}
