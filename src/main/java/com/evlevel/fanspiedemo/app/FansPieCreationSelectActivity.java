/*
 * Shows a screen with two entry buttons, and sizes its grid of icons and labels from the screen
 * width in pixels. onCreate stores the activity in the static instance field and then calls init.
 * init sets up the action bar, runs the application restart check, resizes the views, and attaches
 * the two click listeners. Both listeners apply the same gate: a user who is not logged in goes to
 * the login screen, a logged-in user with unfinished registration goes to the registration detail
 * screen, and only a fully registered user reaches the button's own target. onResume and onPause
 * forward each lifecycle change to both analytics agents.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tucaoapp.MainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

@Deprecated
public class FansPieCreationSelectActivity extends Activity {

	private RelativeLayout create_btn;
	private RelativeLayout tucao_btn;//吐槽按钮

	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private LinearLayout home_creation_column1;
	private LinearLayout home_creation_column2;
	
	private MyApplication myApplication;
	
	/**
	 * Assigned in onCreate to the most recently created instance so other code can reach the
	 * activity; nothing in this class resets it.
	 */
	public static FansPieCreationSelectActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_creation_select);
		
		instance = this;
		
		init();
	}

	private void init() {
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
			actionbar.setTitle("创作");
		}

		// The application's isNormal flag is handed to CheckApplication.restartApp before any view
		// is looked up or resized.
		myApplication = (MyApplication) getApplication();
		CheckApplication checkApplication = new CheckApplication(this);
		checkApplication.restartApp(myApplication.isNormal());
		
		create_btn = (RelativeLayout) findViewById(R.id.create_btn);
		iv1 = (ImageView) findViewById(R.id.imageView1);
		iv2 = (ImageView) findViewById(R.id.imageView2);
		iv3 = (ImageView) findViewById(R.id.imageView3);
		iv4 = (ImageView) findViewById(R.id.imageView4);
		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		// Every size set below is derived from this pixel width. For example, with 1080 px the
		// columns become 540 tall, the icons 270 square, and the icon margins 135.
		int screen_width=Base.getScreenWidthPx(this);
		
		//设置column长宽
		home_creation_column1=(LinearLayout)findViewById(R.id.home_creation_column1);
		home_creation_column2=(LinearLayout)findViewById(R.id.home_creation_column2);
		ViewGroup.LayoutParams params1=home_creation_column1.getLayoutParams();
		ViewGroup.LayoutParams params2=home_creation_column2.getLayoutParams();
		
		// Each column is half the screen width tall, which is exactly what an icon needs: a
		// quarter of the width plus an eighth above and an eighth below. For 1080 px that is 270 +
		// 135 + 135 = 540.
		params1.height=screen_width/2;
		home_creation_column1.setLayoutParams(params1);
		
		params2.height=screen_width/2;
		home_creation_column2.setLayoutParams(params2);
		
		//调整图片1-4的长宽和边距		
		RelativeLayout.LayoutParams params_iv1=(RelativeLayout.LayoutParams)iv1.getLayoutParams();
		// Integer division truncates. At 1081 px the icon is 270 and the margins are 135, so
		// together they still equal the column height of 1081/2 = 540.
		params_iv1.width=screen_width/4;
		params_iv1.height=screen_width/4;
		params_iv1.topMargin=screen_width/8;
		params_iv1.bottomMargin=screen_width/8;
		iv1.setLayoutParams(params_iv1);
		
		RelativeLayout.LayoutParams params_iv2=(RelativeLayout.LayoutParams)iv2.getLayoutParams();
		params_iv2.width=screen_width/4;
		params_iv2.height=screen_width/4;
		params_iv2.topMargin=screen_width/8;
		params_iv2.bottomMargin=screen_width/8;
		iv2.setLayoutParams(params_iv2);
		
		RelativeLayout.LayoutParams params_iv3=(RelativeLayout.LayoutParams)iv3.getLayoutParams();
		params_iv3.width=screen_width/4;
		params_iv3.height=screen_width/4;
		params_iv3.topMargin=screen_width/8;
		params_iv3.bottomMargin=screen_width/8;
		iv3.setLayoutParams(params_iv3);
		
		RelativeLayout.LayoutParams params_iv4=(RelativeLayout.LayoutParams)iv4.getLayoutParams();
		params_iv4.width=screen_width/4;
		params_iv4.height=screen_width/4;
		params_iv4.topMargin=screen_width/8;
		params_iv4.bottomMargin=screen_width/8;
		iv4.setLayoutParams(params_iv4);
		
		
		//调整文字1-4的长宽
		RelativeLayout.LayoutParams params_tv1=(RelativeLayout.LayoutParams)tv1.getLayoutParams();
		params_tv1.width=screen_width/4;
		// The label's bottom margin is an eighth of the width less whatever Helper.dip2px returns
		// for 40. It goes below zero whenever that value exceeds the eighth.
		params_tv1.bottomMargin=screen_width/8-Helper.dip2px(this, 40);
		tv1.setLayoutParams(params_tv1);
		
		RelativeLayout.LayoutParams params_tv2=(RelativeLayout.LayoutParams)tv2.getLayoutParams();
		params_tv2.width=screen_width/4;
		params_tv2.bottomMargin=screen_width/8-Helper.dip2px(this, 40);
		tv2.setLayoutParams(params_tv2);
		
		RelativeLayout.LayoutParams params_tv3=(RelativeLayout.LayoutParams)tv3.getLayoutParams();
		params_tv3.width=screen_width/4;
		params_tv3.bottomMargin=screen_width/8-Helper.dip2px(this, 40);
		tv3.setLayoutParams(params_tv3);
		
		RelativeLayout.LayoutParams params_tv4=(RelativeLayout.LayoutParams)tv4.getLayoutParams();
		params_tv4.width=screen_width/4;
		params_tv4.bottomMargin=screen_width/8-Helper.dip2px(this, 40);
		tv4.setLayoutParams(params_tv4);
		
		tucao_btn = (RelativeLayout) findViewById(R.id.tucao_btn);
		// The gate checks login first and registration second, and it shows a toast before
		// starting the redirect. This activity is not finished, so it stays underneath whichever
		// screen opens.
		tucao_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 用户未登录
				if (!myApplication.isLogin()) {
					Toast.makeText(FansPieCreationSelectActivity.this,
							getResources().getString(R.string.first_to_login),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(
							FansPieCreationSelectActivity.this,
							FansPieLoginActivity.class);
					startActivity(intent);
				} else {
					// 用户登陆但是还没有创建角色
					if (!myApplication.isFinishedRegister()) {
						Toast.makeText(
								FansPieCreationSelectActivity.this,
								getResources().getString(
										R.string.first_to_create_role),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(
								FansPieCreationSelectActivity.this,
								FansPieRegisterDetailActivity.class);
						startActivity(intent);
					} else {
						// 登陆且创建了角色才能允许创作
						Intent intent = new Intent(
								FansPieCreationSelectActivity.this, MainActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		// Same gate as the tucao button, except that the final branch opens
		// FansPieCreationActivity instead of MainActivity. A change to the gate has to be made in
		// both listeners.
		create_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 用户未登录
				if (!myApplication.isLogin()) {
					Toast.makeText(FansPieCreationSelectActivity.this,
							getResources().getString(R.string.first_to_login),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(
							FansPieCreationSelectActivity.this,
							FansPieLoginActivity.class);
					startActivity(intent);
				} else {
					// 用户登陆但是还没有创建角色
					if (!myApplication.isFinishedRegister()) {
						Toast.makeText(
								FansPieCreationSelectActivity.this,
								getResources().getString(
										R.string.first_to_create_role),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(
								FansPieCreationSelectActivity.this,
								FansPieRegisterDetailActivity.class);
						startActivity(intent);
					} else {
						// 登陆且创建了角色才能允许创作
						Intent intent = new Intent(
								FansPieCreationSelectActivity.this, FansPieCreationActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fans_pie_creation_select, menu);
		// The menu is inflated, but returning false tells Android not to display it, so no items
		// appear in the action bar.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
		// The Up arrow finishes the screen. The event then still falls through to super for every
		// id, because no branch returns early.
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics agents receive resume here and pause in onPause, keeping their session
		// timing paired.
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
