/*
 * Shows one game-code message passed in through the intent extras, putting its tip text and its
 * code into two text views. Tapping the content area copies the code to the clipboard and shows a
 * toast. The game button opens FansPieManACGGameActivity with the stored URL and a flag marking
 * this screen as the source, using a slide animation.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.data.FromActivityInfo;

public class FansPiePersonMsgDetailActivity extends Activity {

	private RelativeLayout person_msg_detail_back_btn,person_msg_detail_game_btn;
	private LinearLayout person_msg_detail_content_layout;
	private TextView person_msg_detail_game_tips,person_msg_detail_game_cdk;
	private String gameTips,gameCDK,gameUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_person_msg_detail);

		init();
	}

	private void init(){
		Bundle bundle = getIntent().getExtras();
		// With no extras, the three strings stay null; with a bundle, any missing key reads as an
		// empty string.
		if(bundle != null){
			gameTips = bundle.getString("game_tips","");
			gameCDK = bundle.getString("game_cdk","");
			gameUrl = bundle.getString("game_url","");
		}

		person_msg_detail_back_btn = (RelativeLayout)findViewById(R.id.person_msg_detail_back_btn);
		person_msg_detail_content_layout = (LinearLayout)findViewById(R.id.person_msg_detail_content_layout);
		person_msg_detail_game_tips = (TextView)findViewById(R.id.person_msg_detail_game_tips);
		person_msg_detail_game_cdk = (TextView)findViewById(R.id.person_msg_detail_game_cdk);
		person_msg_detail_game_btn = (RelativeLayout)findViewById(R.id.person_msg_detail_game_btn);

		person_msg_detail_game_tips.setText(gameTips);
		person_msg_detail_game_cdk.setText(gameCDK);

		person_msg_detail_back_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		person_msg_detail_content_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			    // The clip holds the code taken from the extras, which is empty or null if none
			    // was passed; the label is only a description of the clip.
			    ClipData cdkClip = ClipData.newPlainText("manacg_cdk", gameCDK);
			    // set it to clipboard
			    clipboard.setPrimaryClip(cdkClip);
			    Toast.makeText(FansPiePersonMsgDetailActivity.this,
			    		"复制成功！赶紧进入游戏激活吧。",Toast.LENGTH_SHORT).show();
			}

		});

		person_msg_detail_game_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(FansPiePersonMsgDetailActivity.this,FansPieManACGGameActivity.class);
				Bundle gBundle = new Bundle();
				// The source flag and the game URL are the only values put in the bundle for the
				// game screen.
				gBundle.putInt("from_activity", FromActivityInfo.MSG_DETAIL_TO_MANFENG_GAME_ACTIVITY_FLAG);
				gBundle.putString("game_url", gameUrl);
				it.putExtras(gBundle);
				startActivity(it);
				// Called right after startActivity so this transition uses the slide-in and
				// slide-out animations.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}

		});
	}
}
