/*
 * Shows a "liked" screen with three tab labels under a custom action bar, where clicking a label
 * shows its own underline and hides the other two. No content is loaded here: onCreate only sets
 * the action bar, runs the start-up check, binds views and attaches click listeners, and onResume
 * and onPause report to Umeng analytics.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.umeng.analytics.MobclickAgent;

@Deprecated
public class FansPieMyLikeActivity extends Activity {
	private TextView my_like_serial; // 我喜欢的剧集
	private TextView my_like_singel; // 我喜欢的散集
	private TextView my_like_nc; // 我喜欢的NC
	private View my_like_back_btn;
	private FrameLayout my_like_navigator_line;
	private FrameLayout my_like_navigator_line2;
	private FrameLayout my_like_navigator_line3;
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fans_pie_my_like);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(Base.getActionBarDrawable(this));
			actionBar.setTitle("我喜欢的");
		}
		myApplication = (MyApplication) getApplication();

		CheckApplication checkApplication = new CheckApplication(this);
		// Runs the same start-up check as the collection screen, passing the application's
		// isNormal flag, before any views are bound.
		checkApplication.restartApp(myApplication.isNormal());

		my_like_serial = (TextView) findViewById(R.id.my_like_serial);
		my_like_singel = (TextView) findViewById(R.id.my_like_singel);
		my_like_nc = (TextView) findViewById(R.id.my_like_nc);
		my_like_navigator_line = (FrameLayout) findViewById(R.id.my_like_navigator_line);
		my_like_navigator_line2 = (FrameLayout) findViewById(R.id.my_like_navigator_line2);
		my_like_navigator_line3 = (FrameLayout) findViewById(R.id.my_like_navigator_line3);
		my_like_back_btn = findViewById(R.id.my_like_back_btn);
		// Gives the layout's own bar the same background drawable as the system action bar.
		findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(this));
		my_like_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		my_like_serial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After each label click exactly one of the three underlines is visible; the other
				// two use GONE, so they take up no layout space.
				my_like_navigator_line.setVisibility(View.VISIBLE);
				my_like_navigator_line2.setVisibility(View.GONE);
				my_like_navigator_line3.setVisibility(View.GONE);
			}
		});
		my_like_singel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				my_like_navigator_line.setVisibility(View.GONE);
				my_like_navigator_line2.setVisibility(View.VISIBLE);
				my_like_navigator_line3.setVisibility(View.GONE);
			}
		});
		my_like_nc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				my_like_navigator_line.setVisibility(View.GONE);
				my_like_navigator_line2.setVisibility(View.GONE);
				my_like_navigator_line3.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session timing, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
