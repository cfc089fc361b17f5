/*
 * Builds a push notification settings screen with five switches, each backed by a boolean key in
 * the app_settings preferences. init looks up the views and calls updateStatus, which sets each
 * switch from its stored value. Only then does init attach the change listeners, so those first
 * setChecked calls write nothing back. Each listener re-reads its key, flips the stored value,
 * commits it, and for the article and collection switches logs an analytics event when the new
 * value is off. The collection switch is enabled and changeable only for a logged-in user who is
 * not a visitor.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.widget.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

public class FansPieSettingsPushActivity extends Activity {

	private MyApplication myApplication;
	
	private SwitchButton setting_push_article;  // 最新资讯
	private SwitchButton setting_push_fans; //新粉丝通知
	private SwitchButton setting_push_comment; //评论
	private SwitchButton setting_push_collection;  //喜欢的期刊更新
	private SwitchButton setting_push_like; //点赞
	
	private ImageView btnEnableSeriesUpdatePush; //喜欢的期刊更新推送 
	private ImageView btnEnableAppPush;  // 最新资讯
	
	private TextView seriesUpdatePushLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_settings_push);
		
		init();
	}

	/**
	 * Called once from onCreate after setContentView; the views are found first, then updateStatus
	 * applies the stored values, then the listeners are attached.
	 */
	private void init() {
		ActionBar actionbar = getActionBar();
		if(actionbar!=null){
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
			actionbar.setTitle("推送设置");
		}
		
		myApplication  = (MyApplication)getApplication();
		
		CheckApplication checkApplication = new CheckApplication(this);
		checkApplication.restartApp(myApplication.isNormal());
        
        	setting_push_article = (SwitchButton) findViewById(R.id.setting_push_article);
    		setting_push_collection = (SwitchButton) findViewById(R.id.setting_push_collection);
    		setting_push_like = (SwitchButton) findViewById(R.id.setting_push_like);
    		setting_push_comment = (SwitchButton) findViewById(R.id.setting_push_comment);
    		setting_push_fans = (SwitchButton) findViewById(R.id.setting_push_fans);
    		seriesUpdatePushLabel = (TextView) findViewById(R.id.seriesUpdatePushLabel);
    		
    		RelativeLayout setting_push_back_btn = (RelativeLayout) findViewById(R.id.setting_push_back_btn);
    		findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(this));
    		
    		// Must stay before the setOnCheckedChangeListener calls: no listeners exist yet, so
    		// setting the initial checked states cannot flip any stored value.
    		updateStatus();
        
    		setting_push_article.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The stored value is flipped rather than set from isChecked; with the key
					// absent the default true is read, so the first change stores false and logs
					// EVENT_APP_PUSH_CLOSE.
					SharedPreferences localAppSettingsSharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
					Boolean isAppPushOpen = localAppSettingsSharedPreferences.getBoolean("app_push_open", true);
					isAppPushOpen = !isAppPushOpen;
					// commit writes synchronously, so the new value is saved before the callback
					// returns and is what updateStatus reads on the next visit.
					localAppSettingsSharedPreferences.edit().putBoolean("app_push_open", isAppPushOpen).commit();
					
					if(!isAppPushOpen){
						MobclickAgent.onEvent(FansPieSettingsPushActivity.this, "EVENT_APP_PUSH_CLOSE");
					}
				}
			});
    		
    		setting_push_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					SharedPreferences localAppSettingsSharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
					// This key defaults to false, unlike the others. For a logged-in non-visitor
					// the value is flipped and committed; otherwise the callback stores nothing.
					Boolean isSeriesUpdatePushOpen = localAppSettingsSharedPreferences.getBoolean("series_update_push_open", false);
					
					if(myApplication.isLogin() && !myApplication.isVisitor()){
						isSeriesUpdatePushOpen = !isSeriesUpdatePushOpen;
						localAppSettingsSharedPreferences.edit().putBoolean("series_update_push_open", isSeriesUpdatePushOpen).commit();
						if(!isSeriesUpdatePushOpen){
							MobclickAgent.onEvent(FansPieSettingsPushActivity.this, "EVENT_SERIES_UPDATE_PUSH_CLOSE");
						}
					}
				}
    			
    		});
    		
    		setting_push_like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					SharedPreferences localAppSettingsSharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
					// Same flip-and-commit as the article switch, on new_liker_push_open with
					// default true, and no analytics event.
					Boolean isNewLikePushOpen = localAppSettingsSharedPreferences.getBoolean("new_liker_push_open", true);
					isNewLikePushOpen = !isNewLikePushOpen;
					localAppSettingsSharedPreferences.edit().putBoolean("new_liker_push_open", isNewLikePushOpen).commit();
				}
    			
    		});
    		
    		setting_push_comment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					SharedPreferences localAppSettingsSharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
					// Same pattern on new_comment_push_open, default true; updateStatus reads this
					// key for the comment switch.
					Boolean isNewCommentPushOpen = localAppSettingsSharedPreferences.getBoolean("new_comment_push_open", true);
					isNewCommentPushOpen = !isNewCommentPushOpen;
					localAppSettingsSharedPreferences.edit().putBoolean("new_comment_push_open", isNewCommentPushOpen).commit();
				}
    			
    		});
    		
    		setting_push_fans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					SharedPreferences localAppSettingsSharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
					// Same pattern on new_fans_push_open, default true.
					Boolean isNewFansPushOpen = localAppSettingsSharedPreferences.getBoolean("new_fans_push_open", true);
					isNewFansPushOpen = !isNewFansPushOpen;
					localAppSettingsSharedPreferences.edit().putBoolean("new_fans_push_open", isNewFansPushOpen).commit();
				}
    			
    		});
    		
    		// Only finishes; every listener has already committed its change, so nothing is left
    		// to save on exit.
    		setting_push_back_btn.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				finish();
    			}
    		});
	}
	
	/**
	 * Toggles by view id: reads three flags, then flips and commits only the one that matches v,
	 * and ids not listed write nothing. The collection case changes only for a logged-in
	 * non-visitor. The comment case writes reply_update_push_open (default false), not
	 * new_comment_push_open.
	 */
	private void switchPush(View v) {
		SharedPreferences localAppSettingsSharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		Boolean isAppPushOpen = localAppSettingsSharedPreferences.getBoolean("app_push_open", true);
		Boolean isSeriesUpdatePushOpen = localAppSettingsSharedPreferences.getBoolean("series_update_push_open", false);
		Boolean isCommentUpdatePushOpen = localAppSettingsSharedPreferences.getBoolean("reply_update_push_open", false);
		
		switch (v.getId()) {
		case R.id.setting_push_article:
			isAppPushOpen = !isAppPushOpen;
			
			localAppSettingsSharedPreferences.edit().putBoolean("app_push_open", isAppPushOpen).commit();
			
			if(!isAppPushOpen){
				MobclickAgent.onEvent(this, "EVENT_APP_PUSH_CLOSE");
			}
			break;
		case R.id.setting_push_collection:
			if(myApplication.isLogin() && !myApplication.isVisitor()){
				isSeriesUpdatePushOpen = !isSeriesUpdatePushOpen;
				localAppSettingsSharedPreferences.edit().putBoolean("series_update_push_open", isSeriesUpdatePushOpen).commit();
				if(!isSeriesUpdatePushOpen){
					MobclickAgent.onEvent(this, "EVENT_SERIES_UPDATE_PUSH_CLOSE");
				}
			}
			break;
		case R.id.setting_push_comment:
			isCommentUpdatePushOpen = !isCommentUpdatePushOpen;
			localAppSettingsSharedPreferences.edit().putBoolean("reply_update_push_open", isCommentUpdatePushOpen).commit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the five keys with the same defaults the listeners use and copies each onto its
	 * switch.
	 */
	private void updateStatus(){
		SharedPreferences localAppSettingsSharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		boolean isAppPushOpen = localAppSettingsSharedPreferences.getBoolean("app_push_open", true);
		boolean isSeriesUpdatePushOpen = localAppSettingsSharedPreferences.getBoolean("series_update_push_open", false);
		
		boolean isNewCommentPushOpen = localAppSettingsSharedPreferences.getBoolean("new_comment_push_open", true);
		boolean isNewLikePushOpen = localAppSettingsSharedPreferences.getBoolean("new_liker_push_open", true);
		boolean isNewFansPushOpen = localAppSettingsSharedPreferences.getBoolean("new_fans_push_open", true);
		
		
		if(isAppPushOpen){
			setting_push_article.setChecked(true);
		}else{
			setting_push_article.setChecked(false);
		}
		
		// A user who is not a logged-in non-visitor gets the collection switch disabled only, so
		// it keeps whatever checked state it already had rather than showing the stored value.
		if(myApplication.isLogin() && !myApplication.isVisitor()) {
			setting_push_collection.setEnabled(true);
			if(isSeriesUpdatePushOpen){
				setting_push_collection.setChecked(true);
			}else{
				setting_push_collection.setChecked(false);
			}
		}else{
			setting_push_collection.setEnabled(false);
		}
		
		if(isNewCommentPushOpen){
			setting_push_comment.setChecked(true);
		}else{
			setting_push_comment.setChecked(false);
		}
		
		if(isNewLikePushOpen){
			setting_push_like.setChecked(true);
		}else{
			setting_push_like.setChecked(false);
		}
		
		if(isNewFansPushOpen){
			setting_push_fans.setChecked(true);
		}else{
			setting_push_fans.setChecked(false);
		}
	}
}
