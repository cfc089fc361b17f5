/*
 * Asks the user whether to bind a phone number. OK opens the number-registration screen with type
 * LOGIN_BIND_PHONE and leaves this screen open under it. The header back button, cancel and the
 * hardware back key all leave through quitActivity.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evlevel.fanspiedemo.data.LoginRegisterInfo;

public class FansPieBindPhoneActivity extends Activity{
	
	/**
	 * Set in onCreate to the latest instance; this class never clears it.
	 */
	public static FansPieBindPhoneActivity instance;
	private Context mContext;
	private RelativeLayout bind_phone_back_btn;
	private Button cancel_btn, ok_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_bind_phone);
		
		instance = this;
		mContext = this;
		initView();
		initBtnClick();
	}
	
	private void initView(){
		bind_phone_back_btn = (RelativeLayout)findViewById(R.id.bind_phone_back_btn);
		cancel_btn = (Button)findViewById(R.id.cancel_btn);
		ok_btn = (Button)findViewById(R.id.ok_btn);
	}
	
	private void initBtnClick(){
		bind_phone_back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quitActivity();
			}
		});
		ok_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Bundle bd = new Bundle();
				bd.putInt("type", LoginRegisterInfo.LOGIN_BIND_PHONE);
				Intent intent = new Intent(mContext, FansPieRegisterNumberActivity.class);
				intent.putExtras(bd);
				startActivity(intent);
				
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				quitActivity();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			quitActivity();
			// Back leaves only through quitActivity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Before finishing, it calls loginToActivity on the login screen's instance when one is set,
	 * so every way out of this screen continues that screen's flow.
	 */
	private void quitActivity(){
		if (FansPieLoginActivity.instance!=null) {
			FansPieLoginActivity.instance.loginToActivity();
		}
		FansPieBindPhoneActivity.this.finish();
	}
	
}
