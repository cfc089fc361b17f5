/*
 * An Android home-screen fragment that sizes a two-column grid of four icon-and-label tiles from
 * the screen width and sends two buttons to login, role setup or a feature screen depending on the
 * user's state. onCreateView inflates the layout once and caches it in rootView; onActivityCreated
 * then reads from that cached tree, so it relies on onCreateView having run first. The application
 * object, cast to MyApplication, is the shared state: both click handlers query its login and
 * registration flags at click time. onResume and onPause bracket the visible period with matching
 * analytics page calls.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.FansPieCreationActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieRegisterDetailActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tucaoapp.MainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.umeng.analytics.MobclickAgent;

@Deprecated
public class HomeCreationFragment extends Fragment {
	private RelativeLayout create_btn;
    private LinearLayout home_creation_column1;
	private LinearLayout home_creation_column2;
	private RelativeLayout pleasewate_btn;
	private View rootView;
	private Context mContext;
	private MyApplication myApplication;
	private RelativeLayout tucao_btn;
	private RelativeLayout holdplace_btn;
	/**
	 * Four icon/label pairs that onActivityCreated resizes identically from the screen width.
	 */
	private ImageView iv1,iv2,iv3,iv4;
	private TextView tv1,tv2,tv3,tv4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only when rootView is null means a later onCreateView on the same instance
		// returns the same view tree and the fields bound to it stay valid.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.home_creation_fragment, null);
	 }
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext is the host activity, and every toast and intent below is built from it.
		mContext = getActivity();
		myApplication = (MyApplication) getActivity().getApplication();
		CheckApplication checkApplication = new CheckApplication(mContext);
		// The application's isNormal flag is handed to CheckApplication before any view setup
		// happens.
		checkApplication.restartApp(myApplication.isNormal());
		create_btn = (RelativeLayout) rootView.findViewById(R.id.create_btn);
		iv1 = (ImageView)rootView.findViewById(R.id.imageView1);
		iv2 = (ImageView)rootView.findViewById(R.id.imageView2);
		iv3 = (ImageView)rootView.findViewById(R.id.imageView3);
		iv4 = (ImageView)rootView.findViewById(R.id.imageView4);
		tv1 = (TextView)rootView.findViewById(R.id.textView1);
		tv2 = (TextView)rootView.findViewById(R.id.textView2);
		tv3 = (TextView)rootView.findViewById(R.id.textView3);
		tv4 = (TextView)rootView.findViewById(R.id.textView4);
		// 初始化控件高度
		int screen_width = Base.getScreenWidthPx(mContext);
		home_creation_column1 = (LinearLayout) rootView
				.findViewById(R.id.home_creation_column1);
		home_creation_column2 = (LinearLayout) rootView
				.findViewById(R.id.home_creation_column2);
		ViewGroup.LayoutParams params1 = home_creation_column1.getLayoutParams();
 ViewGroup.LayoutParams params2 = home_creation_column2.getLayoutParams();
		// Each column's height is half the screen width, so 1080 gives 540 px.
		params1.height = screen_width / 2;
		home_creation_column1.setLayoutParams(params1);
		params2.height = screen_width / 2;
		home_creation_column2.setLayoutParams(params2);
		//初始化四个图片
		//初始化图片1参数
		RelativeLayout.LayoutParams params_iv1=(RelativeLayout.LayoutParams)iv1.getLayoutParams();
		// Each icon is a square a quarter of the width wide, with an eighth of the width above and
		// below: 270 px plus 135 + 135 px of margin, which adds up to the 540 px column height.
		params_iv1.width=screen_width/4;
		params_iv1.height=screen_width/4;
		params_iv1.topMargin = screen_width/8;
		params_iv1.bottomMargin= screen_width/8;
		iv1.setLayoutParams(params_iv1);
		//初始化图片2参数
		RelativeLayout.LayoutParams params_iv2=(RelativeLayout.LayoutParams)iv2.getLayoutParams();
		params_iv2.width=screen_width/4;
		params_iv2.height=screen_width/4;
		params_iv2.topMargin = screen_width/8;
		params_iv2.bottomMargin= screen_width/8;
		iv2.setLayoutParams(params_iv2);
		//初始化图片3参数
		RelativeLayout.LayoutParams params_iv3=(RelativeLayout.LayoutParams)iv3.getLayoutParams();
		params_iv3.width=screen_width/4;
		params_iv3.height=screen_width/4;
		params_iv3.topMargin = screen_width/8;
		params_iv3.bottomMargin= screen_width/8;
		iv3.setLayoutParams(params_iv3);
		//初始化图片4参数
		RelativeLayout.LayoutParams params_iv4=(RelativeLayout.LayoutParams)iv4.getLayoutParams();
		params_iv4.width=screen_width/4;
		params_iv4.height=screen_width/4;
		params_iv4.topMargin = screen_width/8;
		params_iv4.bottomMargin= screen_width/8;
		iv4.setLayoutParams(params_iv4);
		//初始化四个TextView参数
		RelativeLayout.LayoutParams params_tv1=(RelativeLayout.LayoutParams)tv1.getLayoutParams();
		params_tv1.width=screen_width/4;
		// The label's bottom margin is an eighth of the width minus 40dp; at density 3.0, 40dp is
		// 120 px, so 135 - 120 = 15 px, and on screens where width/8 is under 40dp the result is
		// negative.
		params_tv1.bottomMargin=screen_width/8-dip2px(mContext, 40);
		tv1.setLayoutParams(params_tv1);
		
		RelativeLayout.LayoutParams params_tv2=(RelativeLayout.LayoutParams)tv2.getLayoutParams();
		params_tv2.width=screen_width/4;
		params_tv2.bottomMargin=screen_width/8-dip2px(mContext, 40);
		tv2.setLayoutParams(params_tv2);
		
		RelativeLayout.LayoutParams params_tv3=(RelativeLayout.LayoutParams)tv3.getLayoutParams();
		params_tv3.width=screen_width/4;
		params_tv3.bottomMargin=screen_width/8-dip2px(mContext, 40);
		tv3.setLayoutParams(params_tv3);
		
		RelativeLayout.LayoutParams params_tv4=(RelativeLayout.LayoutParams)tv4.getLayoutParams();
		params_tv4.width=screen_width/4;
		params_tv4.bottomMargin=screen_width/8-dip2px(mContext, 40);
		tv4.setLayoutParams(params_tv4);
		//吐槽按钮
        tucao_btn = (RelativeLayout) rootView.findViewById(R.id.tucao_btn);
        tucao_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login is checked before registration, so a logged-out user always lands on the
				// login screen; only a logged-in user with finished registration reaches
				// MainActivity.
				if (!myApplication.isLogin()){
					Toast.makeText(mContext, getResources().getString(
					R.string.first_to_login), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, FansPieLoginActivity.class);
					startActivity(intent);
					
				}else if (!myApplication.isFinishedRegister()){
					Toast.makeText(mContext, getResources().getString(
							R.string.first_to_create_role), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, FansPieRegisterDetailActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(mContext, MainActivity.class);
					startActivity(intent);
				}
				
			}
		});
        //新建投稿按钮
		create_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same login-then-registration gate as the other button, but the final target is
				// FansPieCreationActivity.
				if (!myApplication.isLogin()){
					Toast.makeText(mContext, getResources().getString(
							R.string.first_to_login), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(mContext, FansPieLoginActivity.class);
							startActivity(intent);
					
				}else if (!myApplication.isFinishedRegister()) {
					Toast.makeText(mContext, getResources().getString(
							R.string.first_to_create_role), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, FansPieRegisterDetailActivity.class);
					startActivity(intent);
					
				}else{
				Intent intent = new Intent(mContext,
				FansPieCreationActivity.class);
				startActivity(intent);
				}
			}
		});
		
	}
	/**
	 * 根据手机的分辨率将密度dp单位转为px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
		// truncating: 15dp at density 1.5 is 22.5, plus 0.5 gives 23.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);  
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opening the "creation" page here and closing it under the same name in onPause makes
		// each resume-to-pause span count as one page view.
		MobclickAgent.onPageStart("creation");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("creation");
	}

}
