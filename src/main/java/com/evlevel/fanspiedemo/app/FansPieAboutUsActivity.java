/*
 * An about screen that styles the action bar and calls CheckApplication.restartApp with the
 * application's isNormal() state. It shows the build's version name and finishes from either the
 * back row or the action bar home item. Two rows copy a fixed account string and a fixed group
 * number to the clipboard and confirm with a toast. onResume and onPause forward the lifecycle to
 * both analytics agents so they can pair session start and end.
 */
package com.evlevel.fanspiedemo.app;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class FansPieAboutUsActivity extends Activity {

	private RelativeLayout attention_wx_btn,attention_qq_btn;
	private MyApplication myApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_settings_aboutus);

		init();
	}

	private void init() {

		// getActionBar returns null when the window has no action bar, so the styling is skipped
		// in that case.
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(FansPieAboutUsActivity.this));
			actionbar.setTitle("关于");
		}

		myApplication = (MyApplication) getApplication();
		CheckApplication checkApplication = new CheckApplication(FansPieAboutUsActivity.this);
		checkApplication.restartApp(myApplication.isNormal());

		TextView version_text = (TextView) findViewById(R.id.version_text);
		RelativeLayout setting_back_btn = (RelativeLayout) findViewById(R.id.setting_back_btn);

		attention_wx_btn = (RelativeLayout) findViewById(R.id.attention_wx_btn);
		attention_qq_btn = (RelativeLayout) findViewById(R.id.attention_qq_btn);
		// The layout's own action_bar view gets the same drawable as the system action bar.
		findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(FansPieAboutUsActivity.this));
		
		// Inserts BuildConfig.VERSION_NAME into the version_label format string.
		version_text.setText(String.format(getResources().getString(R.string.version_label),BuildConfig.VERSION_NAME));

		setting_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FansPieAboutUsActivity.this.finish();
			}

		});
		
		attention_wx_btn.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v){
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The first argument is the clip's label and the second is the text that is placed
				// on the clipboard.
				ClipData wxnumCd = ClipData.newPlainText("weixin_number", "demo_wechat_account");
				clipboard.setPrimaryClip(wxnumCd);
				Toast.makeText(FansPieAboutUsActivity.this, "公众账号已复制到粘贴板", Toast.LENGTH_SHORT).show();
			}

		});
		
		attention_qq_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData qqnumCd = ClipData.newPlainText("qq_number", "12345678");
				clipboard.setPrimaryClip(qqnumCd);
				Toast.makeText(FansPieAboutUsActivity.this, "Q群帐号已复制到粘贴板", Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fans_pie_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home (up) item closes the screen and reports the event as handled; every other item
		// falls through to the default handling.
		boolean result = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each onResume call here is matched by the onPause call below.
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
