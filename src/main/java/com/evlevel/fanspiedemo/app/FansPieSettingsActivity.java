/*
 * Builds the settings screen, with entries for logout, about, feedback, push settings, clearing
 * downloaded templates and checking for an app update, and gives each entry a click handler.
 * onCreate inflates the layout and calls init, which looks up the views and the three preference
 * files and then calls initBtnClick, so every handler is attached only after the view fields are
 * set. Logout and clearing each ask for confirmation in a dialog first. The update check runs
 * CheckAppUpdateTask and, when the server reports a higher version code, shows UpdateAppDialog,
 * which can start DownloadAppService. onResume and onPause report the screen to two analytics
 * agents.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.service.DownloadAppService;
import com.evlevel.fanspiedemo.task.CheckAppUpdateTask;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.LogoutTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.widget.UpdateAppDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FansPieSettingsActivity extends Activity {
	/**
	 * Set to this in onCreate before init; the inner listeners use it for dialogs, toasts, tasks
	 * and the service start.
	 */
	private Context mContext;
	
	private MyApplication myApplication;
	
	/**
	 * All three are opened in init; the logout handler shows its dialog only when all three are
	 * non-null.
	 */
	private SharedPreferences localLoginSharedPreferences = null;
    private SharedPreferences localUserSharedPreferences = null;
    private SharedPreferences localAppSettingsSharedPreferences = null;
    
    private RelativeLayout setting_back_btn;
	private LinearLayout setting_check_update;
	private LinearLayout setting_aboutfanspie;
	private LinearLayout setting_callus;
	private LinearLayout setting_push;
	private LinearLayout setting_clear_template;
	private TextView person_quit_login;
	
	private static final String NC_FLAG = "nc_";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_settings);
		
		mContext = this;
		
		init();
	}

	/**
	 * Runs once from onCreate after setContentView, since findViewById needs the inflated layout;
	 * it ends with initBtnClick, which relies on the view fields assigned here.
	 */
	private void init() {
		ActionBar actionbar = getActionBar();
		if(actionbar!=null){
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
			actionbar.setIcon(R.drawable.actionbar_logo);
		}
		
		myApplication  = (MyApplication)getApplication();
		
		CheckApplication checkApplication = new CheckApplication(this);
		// Passes the application's isNormal flag to CheckApplication.restartApp before any view
		// setup.
		checkApplication.restartApp(myApplication.isNormal());
		
		// These file names must match the ones other screens read;
		// FansPieSettingsPushActivity uses "app_settings".
		localLoginSharedPreferences = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        localUserSharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        localAppSettingsSharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        
		setting_aboutfanspie = (LinearLayout) findViewById(R.id.setting_aboutfanspie);
		setting_callus = (LinearLayout) findViewById(R.id.setting_callus);
		setting_push = (LinearLayout) findViewById(R.id.setting_push);
		setting_clear_template = (LinearLayout) findViewById(R.id.setting_clear_template);
		setting_back_btn = (RelativeLayout) findViewById(R.id.setting_back_btn);
		setting_check_update = (LinearLayout) findViewById(R.id.setting_check_update);
		person_quit_login = (TextView) findViewById(R.id.person_quit_login);
		// Paints the layout's own action_bar view with the same drawable given to the system
		// ActionBar above.
		findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(this));
		
		// The logout entry is shown only to a logged-in user who is not a visitor; INVISIBLE
		// rather than GONE keeps its space in the layout.
		if(myApplication.isLogin() && !myApplication.isVisitor()){
			person_quit_login.setVisibility(View.VISIBLE);
		}
		else{
			person_quit_login.setVisibility(View.INVISIBLE);
		}
		
		initBtnClick();
	}
	
	private void initBtnClick() {
		person_quit_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(localLoginSharedPreferences != null && localUserSharedPreferences != null
						&& localAppSettingsSharedPreferences != null){
					new AlertDialog.Builder(FansPieSettingsActivity.this)
						.setTitle(R.string.log_out)
						.setMessage("是否"+getString(R.string.log_out)+"?")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Re-reads login_info here instead of using the field; getString
								// returns null when no cookie was stored, and that null goes to
								// LogoutTask unchanged.
								SharedPreferences localLoginSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
								String cookie = localLoginSharedPreferences.getString("cookie", null);
								
								LogoutTask logoutTask = new LogoutTask(mContext,cookie);
								// This screen registers no result handler on the task, so it reads
								// nothing back from the logout.
								logoutTask.taskExecute();
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								
							}
						})
						.show();
				}
			}
		});
		
		
		// Both this layout button and the ActionBar up item (see onOptionsItemSelected) simply
		// finish the activity.
		setting_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setting_aboutfanspie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FansPieSettingsActivity.this,FansPieAboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		setting_callus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FansPieSettingsActivity.this,FansPieFeedBackActivity.class);
				startActivity(intent);
			}
		});
		
		setting_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FansPieSettingsActivity.this,FansPieSettingsPushActivity.class);
				startActivity(intent);
			}
		});
		
		setting_clear_template.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
					.setMessage("是否"+getString(R.string.delete_memory)+"?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							// Runs only after the user confirms; the negative button adds nothing
							// to the dialog's own dismissal.
							clearTemplate();
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							
						}
					})
					.show();
			}
		});
		
		setting_check_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAppUpdate();
			}
		});
	}

	/**
	 * Deletes the direct entries of the download directory named by Base.downloadDir(1) under
	 * external storage; subdirectories are not walked. The toast appears only when that directory
	 * exists, and any exception is printed and swallowed, so a missing directory or a failure
	 * shows no message.
	 */
	private void clearTemplate() {
		try {
			File rootDir = Environment.getExternalStorageDirectory();
			  
			// Joins the root's path string with whatever Base.downloadDir(1) returns, so that
			// value needs a leading separator for the result to sit under the root.
			File fileDir = new File(rootDir + Base.downloadDir(1));
			
			if(fileDir.exists()){
				File[] files = fileDir.listFiles();
				for(int i=0; i<files.length; i++){
					files[i].delete();
				}
				Toast.makeText(mContext, "清理完成", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers the response listener before calling taskExecute, so the listener is in place
	 * before any response can be delivered.
	 */
	private void checkAppUpdate(){
		CheckAppUpdateTask checkAppUpdateTask = new CheckAppUpdateTask(mContext,true);
	    checkAppUpdateTask.setOnResponseListener(new CheckAppUpdateTask.OnResponseListener() {
	    	
			@Override
			public void OnResponse(int version_code, String description, String pic, final String picPath, int interval) {
				// The dialog appears only when the server's version_code is greater than the
				// installed BuildConfig.VERSION_CODE; for example, installed 5 against server 6
				// shows it, while 6 against 6 shows the up-to-date toast.
				if(BuildConfig.VERSION_CODE < version_code){
					Toast.makeText(mContext, "发现新版本", Toast.LENGTH_SHORT).show();
					// split takes a regex, so the pipe must be escaped; "a|b" gives ["a", "b"],
					// one list entry per segment.
					String[] desc = description.split("\\|");
					final List<String> descList = new ArrayList<String>();
					for(int i=0; i<desc.length;i++){
						descList.add(desc[i]);
					}
					
					// Each ';'-separated name gets picPath prefixed; with picPath "/p/" and pic
					// "x.png;y.png", the list is "/p/x.png" and "/p/y.png". An empty pic yields
					// one entry equal to picPath.
					String[] picArr = pic.split(";");
					final List<String> picList = new ArrayList<String>();

					for(int j=0; j<picArr.length;j++){
						picList.add(picPath + picArr[j]);
					}
	    		
					final UpdateAppDialog updateAppDialog = new UpdateAppDialog(mContext,picList,descList, interval);
					updateAppDialog.showDialog();
					
					// Any button dismisses the dialog, and only position 1 also starts
					// DownloadAppService.
					updateAppDialog.setOnResponseListener(new UpdateAppDialog.OnResponseListener() {
						@Override
						public void OnBtnClick(int position) {
							if(position == 1){						
								Intent intent = new Intent(mContext,DownloadAppService.class);
								mContext.startService(intent);
							}
							updateAppDialog.dialogDismiss();
						}
					});
				}else{
					Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnError(String strErr) {
				
			}
		});
	    checkAppUpdateTask.taskExecute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fans_pie_settings, menu);
		return true;
	}

	/**
	 * The home/up item enabled in init by setDisplayHomeAsUpEnabled finishes the screen and
	 * reports the event as handled; every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if (item.getItemId() == android.R.id.home){
			finish();
			ret = true;
		}else
			ret = super.onOptionsItemSelected(item);
		return ret;
	}
	
	/**
	 * Each agent's onResume here is paired with its onPause below, so both agents see when the
	 * screen starts and stops being shown.
	 */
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
}
