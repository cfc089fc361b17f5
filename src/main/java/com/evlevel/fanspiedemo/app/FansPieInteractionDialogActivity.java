/*
 * Shows a screen of up to four stacked comic images taken from an InteractionInfo passed in the
 * starting intent, and scales each image to the screen width. The first image loads at once; the
 * others load one second later through Handler callbacks on the main thread. Images marked as a
 * model become clickable and call startIntent. That opens JoshinMainActivity, or the login screen
 * when the user is not logged in or is a visitor. A bouncing arrow stays until the scroll view
 * reports its bottom, and both the close button and the Back key finish the screen.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.InteractionImage;
import com.evlevel.fanspiedemo.data.InteractionInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.CheckInteractionComicTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.widget.BorderScrollView;

/**
 * @description 扩圈接龙首页
 * 
 */
@Deprecated
public class FansPieInteractionDialogActivity extends Activity {
	private boolean isScrollToBottom = false;
	private int currentY = 0;
	/**
	 * Arrow hint that is animated in init and hidden once the scroll view reaches its bottom edge;
	 * the hiding is done on the LinearLayout container, not on the arrow itself.
	 */
	private ImageView fp_interaction_dialog_arrow;
	private LinearLayout fp_interaction_dialog_arrow_ll;
	
	private BorderScrollView fp_interaction_dialog_scrollview;

	private ImageView fp_interaction_dialog_img_a;
	private ImageView fp_interaction_dialog_img_b;
	private ImageView fp_interaction_dialog_img_c;
	private ImageView fp_interaction_dialog_img_d;
	/** 关闭按钮 */
	private RelativeLayout fp_interaction_dialog_close_btn;
	/** 接龙图片片段加载互动漫画Info */
	private InteractionInfo mInteractInfo;

	/** 接龙图片的屏幕宽度 */
	private int screenWidth;
	/** 默认图片 */
	private Drawable mDefaultDrawable;
	/** MyApplication */
	private MyApplication myApplication;
	private int mMargin;
	
	/**
	 * Static handle to the most recently created instance, assigned in onCreate; nothing in this
	 * class clears it.
	 */
	public static FansPieInteractionDialogActivity instance;
	
	/**扩圈接龙首页加载页*/
	private RelativeLayout interaction_dialog_loading_layout;

	/** 上下文 */
	private Context mContext;

	/**
	 * The layout is set before init so that every findViewById lookup there finds its view;
	 * mContext and instance are assigned first because init and later callbacks use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_interaction_dialog);

		mContext = this;
		instance = this;

		init();
	}

	/**
	 * @description 初始化
	 */
	private void init() {
		myApplication = (MyApplication) getApplication();
		screenWidth = Base.getScreenWidthPx(mContext);
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

		// Extras may be absent, in which case mInteractInfo stays null and
		// initInteractionComicInfo sets no image, leaving only the layout defaults.
		Bundle mbundle = getIntent().getExtras();
		if (mbundle != null) {
			mInteractInfo = (InteractionInfo) mbundle
					.getSerializable("interact_info");
		}
		
		fp_interaction_dialog_arrow = (ImageView) this
				.findViewById(R.id.fp_interaction_dialog_arrow);
		fp_interaction_dialog_arrow_ll = (LinearLayout) this
				.findViewById(R.id.fp_interaction_dialog_arrow_ll);
		fp_interaction_dialog_close_btn = (RelativeLayout) this
				.findViewById(R.id.fp_interaction_dialog_close_btn);
		
		interaction_dialog_loading_layout = (RelativeLayout)this.findViewById(R.id.interaction_dialog_loading_layout);
		
		fp_interaction_dialog_scrollview = (BorderScrollView) this
				.findViewById(R.id.fp_interaction_dialog_scrollview);

		fp_interaction_dialog_img_a = (ImageView) this
				.findViewById(R.id.fp_interaction_dialog_img_a);
		fp_interaction_dialog_img_b = (ImageView) this
				.findViewById(R.id.fp_interaction_dialog_img_b);
		fp_interaction_dialog_img_c = (ImageView) this
				.findViewById(R.id.fp_interaction_dialog_img_c);
		fp_interaction_dialog_img_d = (ImageView) this
				.findViewById(R.id.fp_interaction_dialog_img_d);

		// Runs after all views are looked up because it sets their layout params and listeners.
		initInteractionComicInfo(mInteractInfo);
		initButtonOnClickListener();

		Animation shake = AnimationUtils.loadAnimation(this,
				R.anim.home_interaction_arrow);// 加载动画资源文件
		fp_interaction_dialog_arrow.startAnimation(shake);
	}
	
	/**
	 * Fetches info through CheckInteractionComicTask with a second argument of 0, and redraws the
	 * images only when the response status is 1; mInteractInfo is not replaced, so startIntent
	 * still hands over the info from the intent.
	 */
	private void checkInteractionInfo(){
		CheckInteractionComicTask checkInteractionComicTask = new CheckInteractionComicTask(this, 0);
		checkInteractionComicTask.setOnResponseListener(new CheckInteractionComicTask.OnResponseListener(){
			@Override
			public void OnResponse(InteractionInfo mInteractInfo) {
				if(mInteractInfo.getStatus() == 1){
					initInteractionComicInfo(mInteractInfo);
				}
			}
			
			@Override
			public void OnError(String e) {
				
			}
		});
		checkInteractionComicTask.taskExecute();
	}

	/**
	 * @description 加载互动漫画Info
	 * @param interactionInfo
	 */
	private void initInteractionComicInfo(final InteractionInfo interactionInfo) {
		// Only the first four entries are mapped to views by their index; any further entries fall
		// to the default branch and are ignored.
		if (interactionInfo != null && interactionInfo.getImages() != null) {
			for (int i = 0; i < interactionInfo.getImages().size(); i++) {
				final InteractionImage image = interactionInfo.getImages()
						.get(i);
				// Scales each image to fill the screen width while keeping its aspect ratio; for
				// example, a 540x300 image on a 1080 px screen gives a factor of 2.0, so realWidth
				// is 1080 and realHegith is 600.
				float mImgFactor = ((screenWidth * 1f / image.getWidth()));
				int realHegith = Math.round(image.getHeight() * mImgFactor);
				int realWidth = Math.round(image.getWidth() * mImgFactor);
				LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
						realWidth, realHegith);

				switch (i) {
				// For the first image, the size, tag, load and click listener are all set
				// immediately; the tag holds the same path that is passed to the image listener.
				case 0:
					fp_interaction_dialog_img_a.setLayoutParams(mParam);
					if (image != null) {
						fp_interaction_dialog_img_a
								.setTag(image.getPath());
						ImageCacheManager.loadImage(image.getPath(),
								ImageCacheManager.getImageListener(fp_interaction_dialog_img_a,
										mDefaultDrawable, mDefaultDrawable,
										image.getPath()));
						if (image.isModel()) {
							fp_interaction_dialog_img_a
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startIntent();
										}
									});
						}
					}
				break;
				// The layout size is applied now so the space is reserved, while the load and
				// listener are posted 1000 ms later on a Handler tied to the calling thread's
				// looper.
				case 1:
					fp_interaction_dialog_img_b.setLayoutParams(mParam);
					if (image != null) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								fp_interaction_dialog_img_b
										.setTag(image.getPath());
								ImageCacheManager.loadImage(image.getPath(),
										ImageCacheManager.getImageListener(fp_interaction_dialog_img_b,
												mDefaultDrawable, mDefaultDrawable,
												image.getPath()));
								if (image.isModel()) {
									fp_interaction_dialog_img_b
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													startIntent();
												}
											});
								}
							}
						}
						, 1000);
						
					}
					break;
				// Both branches for the third image do the same work: they set the size now and
				// post the load and listener for 1000 ms later.
				case 2:
					if(interactionInfo.getCount() != 0) {
						fp_interaction_dialog_img_c.setLayoutParams(mParam);
						if (image != null) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									fp_interaction_dialog_img_c
									.setTag(image.getPath());
									ImageCacheManager.loadImage(image.getPath(),
											ImageCacheManager.getImageListener(fp_interaction_dialog_img_c, mDefaultDrawable, mDefaultDrawable,
													image.getPath()));
									if (image.isModel()) {
										fp_interaction_dialog_img_c
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												startIntent();
											}
										});
									}
								}
							}, 1000);
							
						}
					}else{
						fp_interaction_dialog_img_c.setLayoutParams(mParam);
						if (image != null) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									fp_interaction_dialog_img_c
									.setTag(image.getPath());
									ImageCacheManager.loadImage(image.getPath(),
											ImageCacheManager.getImageListener(fp_interaction_dialog_img_c, mDefaultDrawable, mDefaultDrawable,
													image.getPath()));
									if (image.isModel()) {
										fp_interaction_dialog_img_c
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												startIntent();
											}
										});
									}
								}
							}, 1000);
						}
					}
					break;
				case 3:
					// With a count of 0, the fourth view is made visible and sized with
					// FrameLayout params; otherwise it gets the same LinearLayout params as the
					// others and keeps whatever visibility the layout gives it.
					if (interactionInfo.getCount() == 0) {
						fp_interaction_dialog_img_d.setVisibility(View.VISIBLE);
						FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
								realWidth, realHegith);
						fp_interaction_dialog_img_d.setLayoutParams(param);
						if (image != null) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									fp_interaction_dialog_img_d
											.setTag(image.getPath());
									ImageCacheManager.loadImage(
											image.getPath(),
											ImageCacheManager.getImageListener(fp_interaction_dialog_img_d,
													mDefaultDrawable,
													mDefaultDrawable, image
															.getPath()));
									if (image.isModel()) {
										fp_interaction_dialog_img_d
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														startIntent();
													}
												});
									}
								}
							}, 1000);

						}
					} else {
						fp_interaction_dialog_img_d.setLayoutParams(mParam);
						if (image != null) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									fp_interaction_dialog_img_d
											.setTag(image.getPath());
									ImageCacheManager.loadImage(image.getPath(),
											ImageCacheManager.getImageListener(fp_interaction_dialog_img_d,
											 mDefaultDrawable, mDefaultDrawable,
											 image.getPath()));
									 if(image.isModel()){
										 fp_interaction_dialog_img_d.setOnClickListener(new View.OnClickListener() {
											 @Override
											 public void onClick(View v) {
												 startIntent();
											 }
										 });
									 }
								}
							}, 1000);

						}
					}

					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * @description 点击事件初始化
	 */
	private void initButtonOnClickListener() {
		// Only the bottom edge triggers anything: once the user scrolls to the end, the arrow
		// container is hidden, while top and scroll events do nothing.
		fp_interaction_dialog_scrollview
				.setOnBorderListener(new BorderScrollView.OnBorderListener() {

					@Override
					public void onTop() {
					}

					@Override
					public void onScroll(int y) {
					}

					@Override
					public void onBottom() {
						fp_interaction_dialog_arrow_ll
								.setVisibility(View.GONE);
					}
				});

		// Closing just finishes this activity without setting a result.
		fp_interaction_dialog_close_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * @description 跳转，未登录时进入登录页
	 */
	private void startIntent() {
		// Every model image leads here, and the info handed on is mInteractInfo rather than the
		// clicked image; from_activity is set to 0 before the info is stored on the application
		// object.
		mInteractInfo.setFrom_activity(0);
		myApplication.setInteractionInfo(mInteractInfo);
		// Only a logged-in user who is not a visitor goes straight to JoshinMainActivity, which
		// slides in from the bottom with no exit animation for this screen.
		if (myApplication.isLogin() && !myApplication.isVisitor()) {
			Intent intent = new Intent(mContext, JoshinMainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.lsq_push_bottom_in,
					0);
		} else {
			// Otherwise a short toast shows the not-logged-in message, and the login screen is
			// opened with a to_activity extra in its bundle.
			Toast toast = Toast.makeText(
					mContext,
					R.string.tips_not_login, Toast.LENGTH_SHORT);
			toast.show();
			Intent intent = new Intent(mContext,
					FansPieLoginActivity.class);
			Bundle mbundle = new Bundle();
			// TIETIE_CAMERA_ACTIVITY_FLAG is passed as to_activity to the login screen.
			mbundle.putInt("to_activity", ToActivityInfo.TIETIE_CAMERA_ACTIVITY_FLAG);
			intent.putExtras(mbundle);
			startActivity(intent);
		}
	}

	/**
	 * Back finishes the activity; every key returns false, so this method never reports an event
	 * as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
