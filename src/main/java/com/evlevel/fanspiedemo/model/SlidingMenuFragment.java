/*
 * Builds the side menu shown inside FansPiePersonActivity. It inflates its layout once and wires
 * each row to close the menu and open another screen, to run an update check, or to confirm and
 * start logout. The displayed nickname is read from the "user_info" preferences at setup, and
 * again whenever a broadcast with the nickname action reaches the inner receiver. That receiver is
 * registered in init and unregistered in onDestroy. Call order matters: onCreateView must produce
 * rootView before onActivityCreated sets mContext and runs init, which looks up every view inside
 * rootView.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.FansPieAboutUsActivity;
import com.evlevel.fanspiedemo.app.FansPieFeedBackActivity;
import com.evlevel.fanspiedemo.app.FansPieMyCollectionActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieRegisterDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieSettingsPushActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.expmall.app.ExpMallMyExpActivity;
import com.evlevel.fanspiedemo.task.CheckAppUpdateTask;
import com.evlevel.fanspiedemo.task.LogoutTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.widget.RoundImageView;
import com.evlevel.fanspiedemo.widget.ShowNewVersionDialog;

public class SlidingMenuFragment extends Fragment{

	/**
	 * Holds the host activity; it is assigned in onActivityCreated and used for preferences,
	 * intents, dialogs and receiver registration, so it is null before that callback.
	 */
	private Context mContext;

	private View rootView;

	private MyApplication myApplication;

	private RoundImageView slide_portrait;
	private TextView slide_user_name;
	private RelativeLayout slide_logout_view;

	private RefreshNickNameBroadcastReceiver refreshNickNameBR;

	/**
	 * Holds the host, cast in onAttach; every menu action that navigates calls its hideSlideMenu
	 * first.
	 */
	private FansPiePersonActivity mActivity;

	/**
	 * Points at the most recently created instance, since onCreate assigns it.
	 */
	public static SlidingMenuFragment instance = null;

	public SlidingMenuFragment() {
		super();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any activity other than
		// FansPiePersonActivity.
		mActivity = (FansPiePersonActivity) activity;
	}
	
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Caches the inflated view, so later onCreateView calls on the same instance return the
		// same tree. Inflating with a null parent means the layout root's params are not resolved
		// against the container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.slidingmenu_fragment_layout,null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = this.getActivity();
		
		myApplication = (MyApplication) getActivity().getApplication();
		
		// Runs only after mContext and rootView are both set, because init depends on each of
		// them.
		init();
	}

	private void init() {	
		refreshNickNameBR = new RefreshNickNameBroadcastReceiver();
		IntentFilter refreshIntentFilter = new IntentFilter();
		refreshIntentFilter.addAction("com.evlevel.fanspiedemo.app.slidingmenu.nickname");
		// Registered on the activity context; onDestroy unregisters it from the same context.
		mContext.registerReceiver(refreshNickNameBR, refreshIntentFilter);
		
		slide_portrait = (RoundImageView) rootView.findViewById(R.id.slide_portrait);
		slide_logout_view = (RelativeLayout) rootView.findViewById(R.id.slide_logout_view);
		slide_user_name = (TextView) rootView.findViewById(R.id.slide_user_name);

		TextView slide_log_out_btn = (TextView) rootView.findViewById(R.id.slide_log_out_btn);
		
		RelativeLayout slide_my_fav_btn = (RelativeLayout) rootView.findViewById(R.id.slide_my_fav_btn);
		RelativeLayout slide_exp_manage_btn =(RelativeLayout) rootView.findViewById(R.id.slide_exp_manage_btn);
		RelativeLayout slide_push_setting_btn = (RelativeLayout) rootView.findViewById(R.id.slide_push_setting_btn); 
		RelativeLayout slide_check_update_btn = (RelativeLayout) rootView.findViewById(R.id.slide_check_update_btn); 
		RelativeLayout slide_feedback_btn = (RelativeLayout) rootView.findViewById(R.id.slide_feedback_btn);
		RelativeLayout slide_about_us_btn = (RelativeLayout) rootView.findViewById(R.id.slide_about_us_btn);
		
		RelativeLayout slide_agreement_btn = (RelativeLayout) rootView.findViewById(R.id.slide_agreement_btn); 
		RelativeLayout slide_generalize_btn = (RelativeLayout) rootView.findViewById(R.id.slide_generalize_btn);
	
		TextView edit_person_info = (TextView) rootView.findViewById(R.id.edit_person_info);

		slide_logout_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		// Closes the menu before logout shows its confirmation dialog.
		slide_log_out_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSlideMenuFromParent();
				logout();
			}
		});
		
		slide_my_fav_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSlideMenuFromParent();
				Intent intent = new Intent(mContext,FansPieMyCollectionActivity.class);
				startActivity(intent);
			}
		});

		slide_exp_manage_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSlideMenuFromParent();
				Intent it = new Intent(mContext,ExpMallMyExpActivity.class);
				startActivity(it);
			}
		});
		
		slide_about_us_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSlideMenuFromParent();
				Intent intent = new Intent(mContext,FansPieAboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		slide_feedback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSlideMenuFromParent();
				Intent intent = new Intent(mContext,FansPieFeedBackActivity.class);
				startActivity(intent);
			}
		});
		
		slide_push_setting_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSlideMenuFromParent();
				Intent intent = new Intent(mContext,FansPieSettingsPushActivity.class);
				startActivity(intent);
			}
		});
		
		// Unlike the other rows, this does not close the menu, so the update dialog or toast
		// appears with the menu still open.
		slide_check_update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkAppUpdate();
			}
		});

		edit_person_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSlideMenuFromParent();
				editPersonInfo();
			}
		});

		// If no nickname has been stored, the default "0" is shown.
		SharedPreferences localUserSP = mContext.getSharedPreferences(
				"user_info",
				Context.MODE_PRIVATE);
		String ori_nickname = localUserSP.getString("nickname", "0");
		slide_user_name.setText(ori_nickname);

		
	}

	/**
	 * 显示头像
	 *
	 */
	public void setPortrait(Bitmap portrait) {
		slide_portrait.setImageBitmap(portrait);
	}

	/**
	 * 显示头像
	 *
	 */
	public void setPortrait(int resId) {
		slide_portrait.setImageResource(resId);
	}
	
	/**
	 * 编辑个人信息
	 */
	private void editPersonInfo() {
		// Collects the stored profile, using defaults when keys are absent: gender 0, avatar 0,
		// uid "0", nickname "0" and avatar_path null. It forwards them under the same keys to
		// FansPieRegisterDetailActivity.
		SharedPreferences localLoginSP = mContext.getSharedPreferences(
				"login_info", Context.MODE_PRIVATE);
		SharedPreferences localUserSP = mContext.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);

		int ori_sex = localUserSP.getInt("gender", 0);
		int ori_avatar_id = localUserSP.getInt("avatar", 0);
		String ori_user_id = localLoginSP.getString("uid", "0");
		String ori_nickname = localUserSP.getString("nickname", "0");
		String ori_avatar_path = localUserSP.getString("avatar_path", null);

		Intent intent = new Intent(mContext,
				FansPieRegisterDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("from_activity", 0);
		bundle.putString("uid", ori_user_id);
		bundle.putString("nickname", ori_nickname);
		bundle.putInt("avatar", ori_avatar_id);
		bundle.putInt("gender", ori_sex);
		bundle.putString("avatar_path", ori_avatar_path);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 检查app更新，1.获取最新版本号 2.本地版本号 3.执行下载
	 */
	private void checkAppUpdate() {
		// The response listener is attached before taskExecute so that the task's result reaches
		// it.
		CheckAppUpdateTask checkAppUpdateTask = new CheckAppUpdateTask(mContext,true);
		checkAppUpdateTask
				.setOnResponseListener(new CheckAppUpdateTask.OnResponseListener() {
					@Override
					public void OnResponse(final int version_code, final String description, String pic, String picPath, int interval) {

						// Compares the reported code with the fixed 5400. For example, 5401 opens
						// the new-version dialog, while 5400 or anything lower shows the
						// up-to-date toast. The pic, picPath and interval values are not used.
						if (5400 < version_code) {
							ShowNewVersionDialog showNewVersionDialog = new ShowNewVersionDialog(
									mContext, version_code, description
                            );
							showNewVersionDialog.setClickListener(new ShowNewVersionDialog.ClickListener() {
								@Override public void cancelEvent() {
									
								}					
								@Override public void confirmEvent() {
										// On confirm, the system DownloadManager fetches the APK
										// from a fixed URL that does not vary with version_code.
										// Its notification stays visible during the download and
										// after it completes.
										DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
										String fanspie_apk_url="http://cdn.example/app/yuan7dan_fb.apk";
										Uri uri = Uri.parse(fanspie_apk_url);
										DownloadManager.Request request = new DownloadManager.Request(uri);
										request.setTitle("元气弹.apk");
										request.setDescription("正在下载元气弹最新APP");
										request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
										String destinationInExternalPublicDir = Base.downloadDir(8);
										// Puts the version in the file name. For example,
										// version_code 5401 gives "yuanqidan-5401.apk", stored
										// under the public external directory returned by
										// Base.downloadDir(8).
										String apkName = "yuanqidan" +"-"+version_code+".apk";
										request.setDestinationInExternalPublicDir(destinationInExternalPublicDir, apkName);
										downloadManager.enqueue(request);
								}
							});
							showNewVersionDialog.showDialog();
						}else{
							Toast.makeText(mContext,"当前已是最新版本",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String errorMsg) {

					}
				});
		checkAppUpdateTask.taskExecute();
	}
	
	/**
	 * 客户退出
	 */
	private void logout() {
		SharedPreferences localLoginSP = mContext.getSharedPreferences(
				"login_info",
				Context.MODE_PRIVATE);
		SharedPreferences localUserSP = mContext.getSharedPreferences(
				"user_info",
				Context.MODE_PRIVATE);
		SharedPreferences localAppSettingsSP = mContext.getSharedPreferences(
				"app_settings",
				Context.MODE_PRIVATE);
		// Shows the confirmation only when all three preference objects are non-null; app_settings
		// is otherwise unused here.
		if ((localLoginSP != null) && (localUserSP != null)&&(localAppSettingsSP != null)) {
			new AlertDialog.Builder(mContext).setTitle(R.string.log_out)
					.setMessage("是否"+getString(R.string.log_out)+"?")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Reads the cookie when "是" is pressed rather than earlier, so
									// it gets the current value, or null if none is stored. It
									// then hands the cookie to LogoutTask.
									String cookie = mContext.getSharedPreferences(
											"login_info",
											Context.MODE_PRIVATE).getString("cookie", null);
									LogoutTask logoutTask = new LogoutTask(mContext,cookie);
									logoutTask.taskExecute();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
	}
	
	/**
	 * Depends on onAttach having set mActivity; before that, this throws a NullPointerException.
	 */
	private void hideSlideMenuFromParent(){
		mActivity.hideSlideMenu();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Skips unregistering when init never ran and the receiver was never created.
		if (refreshNickNameBR != null){
			mContext.unregisterReceiver(refreshNickNameBR);
		}
	}
	
	/***
	 * 更新昵称广播接收
	 */
	public class RefreshNickNameBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Matches the one action the filter registers. The new nickname is read from
			// preferences instead of the intent, so a sender must save "nickname" before
			// broadcasting or the old value is shown again.
			if ("com.evlevel.fanspiedemo.app.slidingmenu.nickname".equals(action)) {
				
				SharedPreferences localUserSP = mContext.getSharedPreferences(
						"user_info",
						Context.MODE_PRIVATE);
				String ori_nickname = localUserSP.getString("nickname", "0");
				slide_user_name.setText(ori_nickname);
			}
		}
	}	
	
}
