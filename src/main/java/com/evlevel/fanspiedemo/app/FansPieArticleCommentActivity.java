/*
 * Lets the user write a comment on an article and posts it to the server in a background task
 * while a progress dialog is showing. A successful post returns RESULT_OK to the caller with the
 * comment text, a timestamp and the user's stored profile fields. Leaving any other way returns
 * RESULT_CANCELED with the same fields and a null comment. Back and home ask for confirmation only
 * when the box has text. All exits go through the overridden finish, which hides the keyboard.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FansPieArticleCommentActivity extends Activity {

	private static final String ADD_ARTICLE_COMMENT_URL = "/app/add_comment";
	
	/**
	 * Measured after trimming, so "   " trims to length 0 and is rejected with a toast.
	 */
	private static final int textMinLength = 1;
	
	private OptionsMenuFontShadow optionsMenuFontShadow;
	
	private EditText comment_content;
	
	private int article_id;
	
	private int parent_activity;

	private CommentTask commentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_article_comment);	
		init();
	}
	
	private void init(){	
		
		MyApplication myApplication = (MyApplication) this.getApplication();
		CheckApplication checkApplication = new CheckApplication(this);
		checkApplication.restartApp(myApplication.isNormal());
		
		optionsMenuFontShadow = new OptionsMenuFontShadow(this);
		ActionBar actionbar = getActionBar();
		if (actionbar!=null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
			optionsMenuFontShadow.setActionBarTitleShadow();
		}
	
		comment_content = (EditText)findViewById(R.id.comment_content);
		

			// 取得从上一个Activity当中传递过来的Intent对象
			Intent intent = getIntent();
			// 从Intent当中根据key取得value
			Bundle bundle = intent.getExtras();
			article_id = bundle.getInt("article_id");
			parent_activity = bundle.getInt("parent_activity");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
		getMenuInflater().inflate(R.menu.fans_pie_article_comment, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Untrimmed length is used here, so a box holding only spaces still counts as edited
			// and brings up the confirm dialog.
			if (comment_content.getText().toString().length() > 0) {
				quit_edited();
			} else {
				quit_non_edited();
			}
			
			break;
			
		case R.id.action_commit:

			if (comment_content.getText().toString().trim().length() < textMinLength) {
				Toast.makeText(this, "评论内容太短了哦", Toast.LENGTH_SHORT).show();	
			} else {
				commentTask = new CommentTask(article_id, comment_content.getText().toString().trim(), this);
				commentTask.execute();
			}
			break;
		default:
			
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

	private void quit_edited() {
		new AlertDialog.Builder(this)
		.setMessage("是否" + getString(R.string.quit_edited) + "?")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming quit cancels a running post before setting a cancelled result; the
				// "否" button just closes the dialog and keeps the text.
				if (commentTask!=null&&commentTask.getStatus()==AsyncTask.Status.RUNNING) {
					commentTask.cancel(true);
				}
				FansPieArticleCommentActivity.this.setCommentStatus(false, null);
				FansPieArticleCommentActivity.this.finish();
			}
		})
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		})
		.show();
	}
	
	private void quit_non_edited() {
		setCommentStatus(false,  null);
		finish();
	}
	/**
	 * Handles back itself and returns false for every key without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (comment_content.getText().toString().length() > 0) {
				quit_edited();
			} else {
				quit_non_edited();
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * setResult must come before finish for the caller to receive these extras. The timestamp uses
	 * "yyyy-MM-dd HH:mm:ss" in the device's default time zone, and missing profile values default
	 * to "" or 0.
	 */
	private void setCommentStatus(boolean succeeded, String comment){
		
		Intent returnIntent = new Intent();
		
		Bundle bundle = new Bundle();
		
		bundle.putBoolean("comment_succeeded", succeeded);
		bundle.putString("comment", comment);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateAndTime = sdf.format(new Date());
		bundle.putString("datetime", currentDateAndTime);
		
		SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		bundle.putString("nickname", userInfo.getString("nickname", ""));
		bundle.putInt("avatar", userInfo.getInt("avatar", 0));
		bundle.putInt("gender", userInfo.getInt("gender", 0));
		bundle.putInt("class", userInfo.getInt("class", 0));
		bundle.putInt("privilege", userInfo.getInt("privilege", 0));
		bundle.putString("avatar_path", userInfo.getString("avatar_path", ""));	
			
		returnIntent.putExtras(bundle);
		
		if (succeeded) {
			setResult(RESULT_OK, returnIntent);
		}else{
			setResult(RESULT_CANCELED, returnIntent);
		}
	}

	/**
	 * Built on the UI thread; the constructor shows the progress dialog at once, so the dialog is
	 * up before execute starts the request.
	 */
	private class CommentTask extends AsyncTask<String, Integer, Boolean> {

		private final ProgressDialog progressDialog;
		private int article_id;
		private String content;
		private Context mContext;

		public CommentTask(int article_id, String content, Context context) {
			mContext = context;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("评论发送中...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			this.article_id = article_id;
			this.content = content;
		}

		protected Boolean doInBackground(String... strings) {

			Boolean result = false;
			String json = null;
			if (Helper.checkConnection(mContext)) {
				
				try {
					
					JSONObject jsonHttpBody = new JSONObject();	
					jsonHttpBody.put("article_id", article_id);
					jsonHttpBody.put("content", content);
					
					SharedPreferences loginSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = loginSharedPreferences.getString("cookie", null);
					if (cookie!=null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");						
					// The form body is value= followed by the URL-encoded JSON text. The cookie header is
					// added only when a login cookie is stored.
					json = HttpUtil.getStringFromUrl(Base.getRootUrl()+ADD_ARTICLE_COMMENT_URL, "value="+Uri.encode(jsonHttpBody.toString()), "POST");
					if (json != null) {
						
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getBoolean("status") == true) {
							
							// Success is recorded before the returned comment is parsed, so a
							// JSONException in the lines below still reports success.
							result = true;
							
							// The server sends "result" as a JSON string, so it is parsed a second
							// time into an object.
							JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
							CommentsInfo diyCommentItem = new CommentsInfo();
							diyCommentItem.setComment_id(jsonResult.getString("comment_id"));
							diyCommentItem.setComments_author(jsonResult.getString("author"));
							diyCommentItem.setComments_avatar(jsonResult.getInt("avatar_id"));
							diyCommentItem.setComments_datetime(jsonResult.getString("datetime"));
							diyCommentItem.setComments_content(jsonResult.getString("content"));
							
						}
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}			
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			progressDialog.dismiss();
			// On success the analytics event is logged and the trimmed text goes back to the
			// caller; on failure the screen stays open with the text so the user can try again.
			if (result) {
				TCAgent.onEvent(mContext, "EVT_USER_COMMENT");
				MobclickAgent.onEvent(mContext, "EVT_USER_COMMENT");
				Toast.makeText(mContext, getString(R.string.comment_successed), Toast.LENGTH_SHORT).show();
				setCommentStatus(true, content);
				finish();
			} else {
				Toast.makeText(mContext, getString(R.string.comment_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void finish() 
	{
	    // The EditText's window token is used so the keyboard closes on every exit path before the
	    // activity ends.
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(comment_content.getWindowToken(), 0);
	    super.finish();
	}

}
