/*
 * Drives a slide-out user menu hosted by FansPiePersonActivity. It shows the stored nickname,
 * avatar, role icon and phone-binding state, and turns each menu row into a navigation to another
 * screen, an update check or a logout. Setup depends on lifecycle order: onAttach keeps the host,
 * onCreate publishes the static instance, onCreateView inflates the layout once, and
 * onActivityCreated sets mContext before init wires the views and registers a nickname-refresh
 * receiver. That receiver is unregistered in onDestroy. Profile data is read from the "user_info"
 * and "login_info" SharedPreferences files.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieAboutUsActivity;
import com.evlevel.fanspiedemo.app.FansPieAddressActivity;
import com.evlevel.fanspiedemo.app.FansPieBlackUserListActivity;
import com.evlevel.fanspiedemo.app.FansPieFeedBackActivity;
import com.evlevel.fanspiedemo.app.FansPieMyCollectionActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieRegisterDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieRegisterNumberActivity;
import com.evlevel.fanspiedemo.app.FansPieSettingsPushActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.expmall.app.ExpMallMyExpActivity;
import com.evlevel.fanspiedemo.service.DownloadAppService;
import com.evlevel.fanspiedemo.task.CheckAppUpdateTask;
import com.evlevel.fanspiedemo.task.LogoutTask;
import com.evlevel.fanspiedemo.widget.UpdateAppDialog;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenuNewFragment extends Fragment
{	
	private View rootView;
	private Context mContext;
	private MyApplication myApplication;
	private ImageView slide_portrait;
	private ImageView slide_user_manager_icon;
	private TextView slide_user_name;
	private TextView bind_number_txt;
	private RelativeLayout slide_logout_view;
	/**
	 * Becomes true once a phone number is known, either from "user_info" in init or through
	 * bindNumber; while true, tapping the bind row does nothing.
	 */
	private boolean isBindNumber = false;
	/**
	 * Cast in onAttach, so attaching this fragment to any other activity type throws
	 * ClassCastException there.
	 */
	private FansPiePersonActivity mActivity;
	
	private RefreshNickNameBroadcastReceiver refreshNickNameBR;
	
	/**
	 * Assigned in onCreate, so it refers to the most recently created fragment and is never
	 * cleared here.
	 */
	public static SlidingMenuNewFragment instance;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (FansPiePersonActivity)activity;
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The inflated view is cached in rootView and returned again on later calls, so the view
		// tree and the listeners wired in init survive view recreation.
		if(rootView == null)
		{
			rootView = inflater.inflate(R.layout.slidingmenu_new_fragment_layout, null);
		}
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        // mContext is first set here, and init, setPortrait(String) and the receiver all depend on
        // it, so none of them may run before this point.
        mContext = getActivity();
		myApplication = (MyApplication)getActivity().getApplication();
        init();
        
	}

	private void init()
	{	
		refreshNickNameBR = new RefreshNickNameBroadcastReceiver();
		
		IntentFilter refreshIntentFilter = new IntentFilter();
		refreshIntentFilter.addAction("com.evlevel.fanspiedemo.app.slidingmenu.nickname");		
		// Registered on the activity context and paired with the unregister in onDestroy; each
		// broadcast with this action re-reads the nickname.
		mContext.registerReceiver(refreshNickNameBR, refreshIntentFilter);
		
		slide_portrait = (ImageView)rootView.findViewById(R.id.slide_portrait_img);
		slide_logout_view = (RelativeLayout)rootView.findViewById(R.id.slide_logout_view);
		slide_user_name = (TextView)rootView.findViewById(R.id.slide_user_name);
		slide_user_manager_icon = (ImageView)rootView.findViewById(R.id.slide_user_manager_icon);
		
		TextView slide_log_out_btn = (TextView)rootView.findViewById(R.id.slide_log_out_btn);
		RelativeLayout slide_my_fav_btn = (RelativeLayout)rootView.findViewById(R.id.slide_my_fav_btn);
		RelativeLayout slide_exp_manage_btn = (RelativeLayout)rootView.findViewById(R.id.slide_exp_manage_btn);
		RelativeLayout slide_push_setting_btn = (RelativeLayout)rootView.findViewById(R.id.slide_push_setting_btn);
		RelativeLayout slide_check_update_btn = (RelativeLayout)rootView.findViewById(R.id.slide_check_update_btn);
		RelativeLayout slide_feedback_btn = (RelativeLayout)rootView.findViewById(R.id.slide_feedback_btn);
		RelativeLayout slide_about_us_btn = (RelativeLayout)rootView.findViewById(R.id.slide_about_us_btn);
		RelativeLayout slide_agreement_btn = (RelativeLayout)rootView.findViewById(R.id.slide_agreement_btn);
		RelativeLayout slide_generalize_btn = (RelativeLayout)rootView.findViewById(R.id.slide_generalize_btn);
		
		TextView edit_person_info = (TextView) rootView.findViewById(R.id.edit_person_info);
		RelativeLayout slide_black_user_btn = (RelativeLayout) rootView.findViewById(R.id.slide_black_user_btn);
		RelativeLayout slide_bind_number_btn = (RelativeLayout) rootView.findViewById(R.id.slide_bind_number_btn);
		bind_number_txt = (TextView) rootView.findViewById(R.id.bind_number_txt); 
		RelativeLayout slide_address_btn = (RelativeLayout) rootView.findViewById(R.id.slide_address_btn);
		
		SharedPreferences userInfoSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Third-party logins hide the bind row entirely. Otherwise a non-empty stored phone marks
		// the number as bound and shows it in the label. With no phone stored, the label keeps its
		// layout text.
		if (userInfoSP.getBoolean("isThirdLogin", false)) {
			slide_bind_number_btn.setVisibility(View.GONE);
		} else if (userInfoSP.getString("phone", "") != null && !userInfoSP.getString("phone", "").isEmpty()) {
			isBindNumber = true;
			bind_number_txt.setText("已绑定(" + userInfoSP.getString("phone", "") + ")");
		}
		// Setting even an empty listener makes this view clickable, so taps on it are consumed and
		// do not reach views underneath.
		slide_logout_view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		slide_log_out_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The menu hides 500 ms later, so the new screen or the logout dialog starts while
				// the menu is still closing.
				hideSlideMenuFromParent();
				logout();
			}
		});
		slide_my_fav_btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				hideSlideMenuFromParent();
				Intent intent = new Intent(mContext, FansPieMyCollectionActivity.class);
				startActivity(intent);
			}
		});
		
		slide_exp_manage_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideSlideMenuFromParent();
				Intent it=new Intent(mContext, ExpMallMyExpActivity.class);
				startActivity(it);
			}
		});
		
		// Unlike most rows, the black-list, bind and address rows do not hide the menu before
		// opening their screen.
		slide_black_user_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, FansPieBlackUserListActivity.class);
				startActivity(intent);
			}
		});
		
		slide_bind_number_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The registration screen opens only while no number is bound, and it receives a
				// "type" extra of 3.
				if (!isBindNumber) {
					Bundle bd = new Bundle();
					bd.putInt("type", 3);
					Intent intent = new Intent(mContext, FansPieRegisterNumberActivity.class);
					intent.putExtras(bd);
					startActivity(intent);
				}
			}
		});
		
		slide_address_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it = new Intent(mContext, FansPieAddressActivity.class);
				startActivity(it);
			}
		});
		
		
		slide_about_us_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideSlideMenuFromParent();
				Intent intent = new Intent(mContext, FansPieAboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		slide_feedback_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideSlideMenuFromParent();
				Intent intent = new Intent(mContext, FansPieFeedBackActivity.class);
				startActivity(intent);
			}
		});
		
		slide_push_setting_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideSlideMenuFromParent();
				Intent intent = new Intent(mContext, FansPieSettingsPushActivity.class);
				startActivity(intent);				
			}
		});
		slide_check_update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				checkAppUpdate();
			}
		});
		
		edit_person_info.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideSlideMenuFromParent();
				editPersonInfo();
			}
		});

		SharedPreferences localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);		
		// If no nickname is stored, the literal "0" is shown.
		String ori_nickname = localUserSP.getString("nickname","0");
		slide_user_name.setText(ori_nickname);
		
	}

	/**
	 * The three setPortrait overloads let the host set the avatar from a bitmap, a path loaded
	 * through ImageCacheManager, or a drawable resource.
	 */
	public void setPortrait(Bitmap portrait)
	{
		slide_portrait.setImageBitmap(portrait);
	}
	
	public void setPortrait(String path)
	{		
		// The path is stored as the view tag alongside the listener; avatar_default serves as both
		// the placeholder and the error image.
		slide_portrait.setTag(path);
		ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(slide_portrait, mContext.getResources().getDrawable(R.drawable.avatar_default), mContext.getResources().getDrawable(R.drawable.avatar_default),path));
		ImageCacheManager.getImageListener(slide_portrait, mContext.getResources().getDrawable(R.drawable.avatar_default), mContext.getResources().getDrawable(R.drawable.avatar_default),path);
	}
	
	public void setManagerIcon(int manager)
	{		
		// Only values 2 and 3 choose an icon; any other value leaves the current icon unchanged.
		if(manager == 2)
			slide_user_manager_icon.setImageResource(R.drawable.manager_icon);
		else if(manager == 3)
			slide_user_manager_icon.setImageResource(R.drawable.assistant_icon);
	}
	
	public void setPortrait(int resId)
	{
		slide_portrait.setImageResource(resId);
	}
	
	
	/**
	 * Copies the stored profile into extras for the registration-detail screen, with
	 * "from_activity" set to 0. Missing keys fall back to 0 for gender and avatar, "0" for uid and
	 * nickname, and null for avatar_path.
	 */
	private void editPersonInfo()
	{
		SharedPreferences localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);	
		SharedPreferences localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		
		int ori_sex = localUserSP.getInt("gender",0);
		int ori_avatar_id = localUserSP.getInt("avatar",0);
		String ori_user_id = localLoginSP.getString("uid","0");
		String ori_nickname = localUserSP.getString("nickname","0");
		String ori_avatar_path = localUserSP.getString("avatar_path", null);
		
		Intent intent = new Intent(mContext, FansPieRegisterDetailActivity.class);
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
	private void checkAppUpdate()
	{
		// The listener must be attached before taskExecute runs, and the response is handled
		// through the callbacks below. An OnError callback shows nothing to the user.
		CheckAppUpdateTask checkAppUpdateTask = new CheckAppUpdateTask(mContext, true);
		checkAppUpdateTask.setOnResponseListener(new CheckAppUpdateTask.OnResponseListener() {	
			@Override
			public void OnError(String errorMsg) {}
			@Override
			public void OnResponse(int version_code, String description, String pic,
					String picPath, int interval) {
				// The dialog appears only when the server version exceeds 6100: 6101 opens it,
				// while 6100 or lower shows the up-to-date toast.
				if (6100 < version_code) {
					Toast.makeText(mContext, "发现新版本", Toast.LENGTH_SHORT).show();
					
					
					// The description is split on a literal '|' (escaped because split takes a
					// regex), so "a|b" becomes two lines in the dialog.
					String[] desc = description.split("\\|");
					List<String> descList = new ArrayList<String>();
					for (int i = 0; i < desc.length; i++) {
						descList.add(desc[i]);
					}
					
					// Each image name is prefixed with picPath. For example, pic "x.png;y.png"
					// with picPath "img/" gives "img/x.png" and "img/y.png".
					String[] picArr = pic.split(";");
					List<String> picList = new ArrayList<String>();
					for (int j = 0; j < picArr.length; j++) {
						picList.add(picPath + picArr[j]);
					}
					
					final UpdateAppDialog updateAppDialog = new UpdateAppDialog(mContext, picList,descList, interval);
					updateAppDialog.showDialog();
					updateAppDialog.setOnResponseListener(new UpdateAppDialog.OnResponseListener(){

						@Override
						public void OnBtnClick(int id) {
							// Only button id 1 starts the download service, and every button
							// dismisses the dialog.
							if (id == 1) {
								Intent intent = new Intent(mContext, DownloadAppService.class);
								mContext.startService(intent);
							}
							updateAppDialog.dialogDismiss();
						}
						
					});
				} else {
					Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
		checkAppUpdateTask.taskExecute();
	}
	
	/**
	 * Asks for confirmation first. Only the positive button reads the stored cookie, which is null
	 * if absent, and runs LogoutTask with it; the negative button just closes the dialog.
	 */
	private void logout()
	{
		SharedPreferences localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);	
		SharedPreferences localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences localAppSettingsSP = mContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		
		if(localLoginSP == null || localUserSP == null || localAppSettingsSP == null)
			return;
		
		new AlertDialog.Builder(mContext)
		.setMessage("是否" + getString(R.string.log_out) + "?")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				String cookie = mContext.getSharedPreferences("login_info",
						Context.MODE_PRIVATE).getString("cookie", null);
				LogoutTask logoutTask = new LogoutTask(mContext, cookie);
				logoutTask.taskExecute();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		}).show();

	}
	private void hideSlideMenuFromParent()
	{
		// The Handler binds to the calling thread's looper; when called from a click listener,
		// that is the main thread, so hideSlideMenu runs there.
		Handler h = new Handler();
		
		h.postDelayed(new Runnable(){
			@Override
			public void run()
			{
				mActivity.hideSlideMenu();
			}
			
		}, 500);
	}
@Override
public void onDestroy()
{
	super.onDestroy();
	// The null check skips unregistering when init never ran, for example when the fragment was
	// destroyed before onActivityCreated.
	if(refreshNickNameBR != null)
		mContext.unregisterReceiver(refreshNickNameBR);
}

	/**
	 * An inner class, so it reads prefs through mContext and writes to slide_user_name of the
	 * enclosing fragment. It is only valid after init has run.
	 */
	public class RefreshNickNameBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The action is checked again here, although the filter registers only this action.
			if ("com.evlevel.fanspiedemo.app.slidingmenu.nickname".equals(action))
			{
				String ori_nickname = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("nickname", "0");
				slide_user_name.setText(ori_nickname);
			}	
		}
		
	}

	/**
	 * Lets the host mark the number as bound after a successful binding. This disables the bind
	 * row's click and shows the number in the same format as init.
	 */
	public void bindNumber(String number) {
		isBindNumber = true;
		bind_number_txt.setText("已绑定(" + number + ")");
	}

}
