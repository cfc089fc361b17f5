/*
 * Collects feedback text and an optional contact and posts them to the feedback endpoint. Before
 * starting a FeedBackTask, the submit button checks the content, the connection and that no
 * earlier task is still running. The task's result either thanks the user and closes the screen,
 * or shows the server's error text.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evlevel.fanspiedemo.data.FansPieApiInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈：填写反馈内容和联系方式，提交到服务器。
 */
public class FansPieFeedBackActivity extends Activity {
	private Context mContext;
	private EditText report_content;
	private EditText report_contact_manner;
	private FeedBackTask mFeedBackTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_feedback);
		mContext = this;
		report_content = (EditText) findViewById(R.id.report_content);
		report_contact_manner = (EditText) findViewById(R.id.report_contact_manner);
		findViewById(R.id.setting_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.report_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content is trimmed, so input of only spaces counts as empty and is refused; the
				// contact may be empty.
				String content = report_content.getText().toString().trim();
				if (content.length() == 0) {
					Toast.makeText(mContext, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				} else if (Helper.checkConnectionAndTips(mContext)
						&& (mFeedBackTask == null || mFeedBackTask.getStatus() != AsyncTask.Status.RUNNING)) {
					mFeedBackTask = new FeedBackTask(content, report_contact_manner.getText().toString().trim());
					mFeedBackTask.execute();
				}
			}
		});
	}

	private class FeedBackTask extends AsyncTask<String, Integer, Boolean> {
		private String content;
		private String contact;
		private String mErrorMsg;

		public FeedBackTask(String content, String contact) {
			this.content = content;
			this.contact = contact;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			try {
				JSONObject jsonHttpBody = new JSONObject();
				jsonHttpBody.put("content", content);
				jsonHttpBody.put("contact", contact);
				SharedPreferences sp = mContext.getSharedPreferences("login_info", MODE_PRIVATE);
				String cookie = sp.getString("cookie", null);
				if (cookie != null) {
					HttpUtil.setHttpHead("Cookie", cookie);
				}
				HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
				// Unlike the list requests, the encoded JSON goes in the POST body as value=...,
				// with the cookie header added when a login is stored.
				String json = HttpUtil.getStringFromUrl(Base.getRootUrl() + FansPieApiInfo.POST_FEEDBACK_URL,
						"value=" + Uri.encode(jsonHttpBody.toString()), "POST");
				if (json != null) {
					JSONObject obj = new JSONObject(json);
					isSuccess = obj.getBoolean("status");
					// On a false status the shown message comes from error.params; it is left
					// unset when no reply arrives.
					if (!isSuccess) {
						mErrorMsg = obj.getJSONObject("error").getString("params");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(mContext, "感谢您的反馈", Toast.LENGTH_SHORT).show();
				// The screen closes only after success, so after a failure the text stays in the
				// fields for another try.
				finish();
			} else {
				Toast.makeText(mContext, "提交失败:" + mErrorMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
