/*
 * Lets the user change their nickname, starting from the "nick_name" launch extra and remembering
 * its trimmed value. The commit button checks connectivity and then calls commitNickName, which
 * requires a changed name of 2 to 8 characters and asks for confirmation before running
 * EditNickNameTask. The task POSTs the name together with any stored cookie. On success it saves
 * the name to the "user_info" preferences, broadcasts a refresh, returns RESULT_OK carrying the
 * name, and finishes. On failure it shows the server message in the tip area. The back button
 * cancels a running task and hides the keyboard before finishing.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改类的页面
 *
 */
public class FansPieEditNickNameActivity extends Activity{
	/**
	 * 修改昵称接口
	 */
	private static final String EDIT_NICK_NAME_URL = "/app/modify_user_info";
	
	/**
	 * 返回按钮
	 */
	private RelativeLayout edit_nick_name_back;
	
	/**
	 * 编辑文本框
	 */
	private ClearEditText edit_nick_name_text;
	
	/**
	 * 确定按钮
	 */
	private RelativeLayout edit_nick_name_commit;
	
	/**
	 * 提示布局
	 */
	private RelativeLayout edit_nick_name_tip_layout;
	
	/**
	 * 提示内容
	 */
	private TextView edit_nick_name_tip_text;
	
	/**
	 * 输入法管理对象
	 */
	private InputMethodManager imm;
	
	/**
	 * 上下文
	 */
	private Context mContext;
	
	/**
	 * Null when there are no extras. In that case equals(null) is false, so any text counts as a
	 * change.
	 */
	private String oldNickName;
	
	private EditNickNameTask mEditNickNameTask;
	
	/**
	 * Set in onCreate and used as the context for Helper.checkConnectionAndTips in the commit
	 * listener.
	 */
	public static FansPieEditNickNameActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans_pie_edit_nick_name);
		instance = this;
		init();
	}
	
	private void init(){
		mContext = this;
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		edit_nick_name_back = (RelativeLayout)findViewById(R.id.back_btn);
		edit_nick_name_text = (ClearEditText)findViewById(R.id.edit_nick_name_text_view);
		edit_nick_name_commit = (RelativeLayout)findViewById(R.id.edit_nick_name_commit_btn);
		edit_nick_name_tip_layout = (RelativeLayout)findViewById(R.id.edit_nick_name_tip_view);
		edit_nick_name_tip_text = (TextView)findViewById(R.id.edit_nick_name_tip_text_view);
		// The tip area stays hidden until showErrorTip makes it visible.
		edit_nick_name_tip_layout.setVisibility(View.INVISIBLE);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			edit_nick_name_text.setText(bundle.getString("nick_name"));
			oldNickName = edit_nick_name_text.getText().toString().trim();
		}
		// Places the cursor after the last character of the prefilled name.
		edit_nick_name_text.setSelection(edit_nick_name_text.getText().length());
		initBtnListener();
	}
	
	private void initBtnListener(){
		edit_nick_name_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a task in RUNNING state is cancelled. A cancelled AsyncTask skips
				// onPostExecute, so no success or error handling runs after the screen closes.
				if(mEditNickNameTask != null){
					if(mEditNickNameTask.getStatus() == AsyncTask.Status.RUNNING){
						mEditNickNameTask.cancel(true);
					}
				}
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(edit_nick_name_text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					edit_nick_name_text.clearFocus();
				}
				finish();
			}
		});
		
		edit_nick_name_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Connectivity is checked here and checked again inside commitNickName, which
				// shows its own toast when offline.
				if(Helper.checkConnectionAndTips(instance)){
					commitNickName();
				}
			}
		});
	}
	
	/**
	 * 提交修改昵称
	 */
	private void commitNickName(){
		if(!Helper.checkConnection(mContext)){
			Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
		}else{
			if(edit_nick_name_text.getText().toString().trim().equals(oldNickName)){
				Toast.makeText(mContext, "没有更改信息", Toast.LENGTH_SHORT).show();
			}else{
				// Length is measured on the trimmed string in UTF-16 units. For example, "ab"
				// passes, while "a" or a nine-character name fails, and a character outside the
				// BMP counts as two.
				if(edit_nick_name_text.getText().toString().trim().length() < 2 || edit_nick_name_text.getText().toString().trim().length() > 8){
					showErrorTip("请输入符合字数标准的昵称哦!");
				}else{
					new AlertDialog.Builder(mContext)
					.setMessage(getString(R.string.edit_nick_name_dialog))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Each confirmation creates a new task and replaces the reference that
							// the back button uses to cancel.
							mEditNickNameTask = new EditNickNameTask(edit_nick_name_text.getText().toString().trim());
							mEditNickNameTask.execute();
						}
					})
					.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// nothing
						}
					}).show();
				}
			}
		}
	}
	
	private class EditNickNameTask extends AsyncTask<String, String, Boolean>{
		
		private String nick_name;
		private String mErrorMsg;
	
		public EditNickNameTask(String nickName){
			nick_name = nickName;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Remains false when there is no connection, the response is null, the outer "status"
			// is false, the inner "status" is null, or JSON parsing throws.
			boolean isSuccess = false;
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("nickname", nick_name);
					// 获取cookie值
					SharedPreferences cookieSP = mContext
							.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = cookieSP.getString("cookie", null);
					if (cookie != null)
						HttpUtil.setHttpHead("Cookie", cookie);

					// The body is sent form-encoded as a single "value" field holding the JSON
					// text.
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// The body is form-encoded as "value=" followed by the URL-encoded JSON text.
					String postResultJson = HttpUtil.getStringFromUrl(
							Base.getRootUrl() + EDIT_NICK_NAME_URL, "value="
									+ Uri.encode(jsonHttpBody.toString()), "POST");
					if (postResultJson != null) {
						JSONObject resultJsonObject = new JSONObject(
								postResultJson);
						// The outer "status" must be true before "result" is read. Success then
						// depends on result's own "status", which counts as false when it is null.
						if (resultJsonObject.getBoolean("status")) {
							JSONObject result = resultJsonObject.getJSONObject("result");
							if(result.isNull("status")){
								isSuccess = false;
							}else{
								isSuccess = result.getBoolean("status");
							}
							// mErrorMsg is set only on this path. Otherwise it stays null, and
							// onPostExecute shows no tip.
							mErrorMsg = result.isNull("message") ? "" : result.getString("message");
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
			// doInBackground always returns a boxed primitive, so unboxing here cannot meet null.
			if(result){
				Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
				// 将昵称写入本地
				SharedPreferences localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor userEditor = localUserSP.edit();
				userEditor.putString("nickname", nick_name);
				// commit() writes synchronously on the main thread before the broadcast and the
				// result are sent.
				userEditor.commit();
				// 通知侧滑栏刷新昵称
				Intent refreshSlidingMenuNameIntent = new Intent("com.evlevel.fanspiedemo.app.slidingmenu.nickname");
				mContext.sendBroadcast(refreshSlidingMenuNameIntent);
				// 刷新结果之前的界面
				Intent intent = new Intent(FansPieEditNickNameActivity.this, FansPiePersonActivity.class);
				intent.putExtra("nickname", nick_name);
				// The result is set before finish() so the caller receives the new nickname in the
				// "nickname" extra.
				setResult(RESULT_OK, intent);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(edit_nick_name_text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					edit_nick_name_text.clearFocus();
				}
				finish();
			}else{
				// A failure with a null or empty message leaves the screen unchanged, with no tip
				// shown.
				if(mErrorMsg != null && mErrorMsg.length() > 0)
					showErrorTip(mErrorMsg);
			}
		}
	}
	
	/** 
	 * 显示提示消息
	 */
	private void showErrorTip(String errorMsg){
		// Nothing in this class hides the tip again, so it stays visible with the latest message.
		edit_nick_name_tip_text.setText(errorMsg);
		edit_nick_name_tip_layout.setVisibility(View.VISIBLE);
	}
}
