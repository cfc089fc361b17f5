/*
 * Shows a themed dialog that stacks up to four comic images in a scroll view, each sized to the
 * screen width and loaded through ImageCacheManager. The constructor builds the dialog, then
 * inflates and wires the view once. showDialog shows the dialog, installs that view, keeps the
 * given InteractionInfo and fills the images from it. Tapping an image marked as a model counts
 * the click, stores the info on the application object and opens JoshinMainActivity, or the login
 * screen when the user is not logged in or is a visitor. The close button and taps outside the
 * dialog dismiss it.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.InteractionImage;
import com.evlevel.fanspiedemo.data.InteractionInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.CountInteractComicTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.util.Base;

/**
 * interaction comic dialog display class.<br>
 * Especially, mContext must be Activity 
 * because of AlertDialog.Builder(mContext)!<br>
 * 
 * invoke method is
 * new InteractionComicDialog(mActivity).showDialog(info);
 * */
public class InteractionComicDialog {
	private Context mContext;
	private AlertDialog mDialog;
	private MyApplication myApplication;
	private InteractionInfo mInteractInfo;
	private View dialogView;
	private int screenWidth;
	private Drawable mDefaultDrawable;
	private LinearLayout fp_interaction_dialog_actionbar;
	private ImageView fp_interaction_dialog_arrow;
	private LinearLayout fp_interaction_dialog_arrow_ll;
	private RelativeLayout fp_interaction_dialog_close_btn;
	private RelativeLayout interaction_dialog_loading_layout;
	private BorderScrollView fp_interaction_dialog_scrollview;
	private ImageView fp_interaction_dialog_img_a,fp_interaction_dialog_img_b,fp_interaction_dialog_img_c,fp_interaction_dialog_img_d;
	
	public InteractionComicDialog(Context context) {
		mContext = context;
		// The builder needs the activity context and the custom theme; the builder's
		// non-cancelable setting does not last, because setCanceledOnTouchOutside(true) below also
		// marks a Dialog as cancelable.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.InteractComicDialogTheme);
		builder.setCancelable(false);
		mDialog = builder.create();
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(mDialog.getWindow().getAttributes());
		lp.width = Base.getScreenWidthPx(mContext);  //设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //设置高度
		lp.alpha = 0.97f; //透明度
		lp.dimAmount = 0.7f; //黑暗度
        // The window animation is set before the first show, so it applies to the entry
        // transition.
        mDialog.getWindow().setWindowAnimations(R.style.popupAnimation);   // 添加动画
        mDialog.setCanceledOnTouchOutside(true);   //点击window之外是否可以取消dialog
        
        // Views are looked up and listeners attached here only once, so repeated showDialog calls
        // reuse the same image views and handlers.
        initDialogView();
	}
	
	private void initDialogView() {
        // Inflated with no parent because the view is attached later, through the window's
        // setContentView in showDialog.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.activity_fans_pie_interaction_dialog, null);
        myApplication = (MyApplication)mContext.getApplicationContext();
        screenWidth = Base.getScreenWidthPx(mContext);
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        
        fp_interaction_dialog_actionbar = (LinearLayout) dialogView.findViewById(R.id.fp_interaction_dialog_actionbar);
        fp_interaction_dialog_arrow = (ImageView) dialogView.findViewById(R.id.fp_interaction_dialog_arrow);
        fp_interaction_dialog_arrow_ll = (LinearLayout) dialogView.findViewById(R.id.fp_interaction_dialog_arrow_ll);
        fp_interaction_dialog_close_btn = (RelativeLayout) dialogView.findViewById(R.id.fp_interaction_dialog_close_btn);
        interaction_dialog_loading_layout = (RelativeLayout) dialogView.findViewById(R.id.interaction_dialog_loading_layout);
        fp_interaction_dialog_scrollview = (BorderScrollView) dialogView.findViewById(R.id.fp_interaction_dialog_scrollview);
        fp_interaction_dialog_img_a = (ImageView) dialogView.findViewById(R.id.fp_interaction_dialog_img_a);
        fp_interaction_dialog_img_b = (ImageView) dialogView.findViewById(R.id.fp_interaction_dialog_img_b);
        fp_interaction_dialog_img_c = (ImageView) dialogView.findViewById(R.id.fp_interaction_dialog_img_c);
        fp_interaction_dialog_img_d = (ImageView) dialogView.findViewById(R.id.fp_interaction_dialog_img_d);
        
		initButtonOnClickListener();
		
    	// The arrow hint starts animating here, before the dialog is shown.
    	Animation topAnimation = AnimationUtils.loadAnimation(mContext, R.anim.home_interaction_arrow);
    	fp_interaction_dialog_arrow.startAnimation(topAnimation);
	}
	
	/**
	 * The image index picks the slot: 0 to 3 map to views a to d, and any later image is ignored.
	 * Only slot a loads at once; b, c and d post their load one second later on a Handler tied to
	 * the calling thread's looper, so this must run on the UI thread. A null info or a null image
	 * list leaves the views as inflated.
	 */
	private void initInteractionComicInfo(InteractionInfo interactionInfo) {
		if(interactionInfo != null && interactionInfo.getImages() != null) {
			for(int i=0;i<interactionInfo.getImages().size();i++) {
				final InteractionImage image = interactionInfo.getImages().get(i);
				
				// Fits every image to the full screen width and keeps its aspect ratio: on a 1080
				// px screen, a 540 x 800 image gives a scale of 2.0 and a 1080 x 1600 layout.
				float scale = screenWidth * 1.0f / image.getWidth();
	        	int width = Math.round(image.getWidth() * scale);
	        	int height = Math.round(image.getHeight() * scale);
	        	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
				
				switch(i) {
					case 0:
						fp_interaction_dialog_img_a.setLayoutParams(param);
						if(image != null) {
							// The same path is stored as the view tag and passed to the listener,
							// with the default drawable given for both drawable arguments.
							fp_interaction_dialog_img_a.setTag(image.getPath());
							
							ImageCacheManager.loadImage(image.getPath(), 
							ImageCacheManager.getImageListener(fp_interaction_dialog_img_a, mDefaultDrawable, mDefaultDrawable, image.getPath()));
							
							// Only model images get a click listener; the others ignore taps.
							if(image.isModel()) {
								fp_interaction_dialog_img_a.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startIntent();
									}
								});
							}
						}
						break;
					case 1:
						fp_interaction_dialog_img_b.setLayoutParams(param);
						if(image != null) {
							// The delayed loads for b, c and d are all posted in the same pass of
							// the loop, so they appear together about one second after a, not one
							// after another.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									fp_interaction_dialog_img_b.setTag(image.getPath());
									
									ImageCacheManager.loadImage(image.getPath(), 
									ImageCacheManager.getImageListener(fp_interaction_dialog_img_b, mDefaultDrawable, mDefaultDrawable, image.getPath()));
									
									if(image.isModel()) {
										fp_interaction_dialog_img_b.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												startIntent();
											}
										});
									}
								}
							}, 1000);
						}
						break;
					case 2:
						// Both branches of the count test set the same size and post the same
						// delayed load; count changes the outcome only for slot d.
						if(interactionInfo.getCount() == 0) {
							fp_interaction_dialog_img_c.setLayoutParams(param);
							if(image != null) {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										fp_interaction_dialog_img_c.setTag(image.getPath());
										
										ImageCacheManager.loadImage(image.getPath(), 
										ImageCacheManager.getImageListener(fp_interaction_dialog_img_c, mDefaultDrawable, mDefaultDrawable, image.getPath()));
										
										if(image.isModel()) {
											fp_interaction_dialog_img_c.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													startIntent();
												}
											});
										}
									}
								}, 1000);
							}
						} else {
							fp_interaction_dialog_img_c.setLayoutParams(param);
							if(image != null) {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										fp_interaction_dialog_img_c.setTag(image.getPath());
										
										ImageCacheManager.loadImage(image.getPath(),
										ImageCacheManager.getImageListener(fp_interaction_dialog_img_c, mDefaultDrawable, mDefaultDrawable, image.getPath()));
										
										if(image.isModel()) {
											fp_interaction_dialog_img_c.setOnClickListener(new View.OnClickListener() {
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
						if(interactionInfo.getCount() == 0) {
							// With a count of 0, the fourth view is made visible explicitly; with
							// any other count its visibility stays as the layout defines it.
							fp_interaction_dialog_img_d.setVisibility(View.VISIBLE);
							fp_interaction_dialog_img_d.setLayoutParams(param);
							if(image != null) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										fp_interaction_dialog_img_d.setTag(image.getPath());
										
										ImageCacheManager.loadImage(image.getPath(), 
										ImageCacheManager.getImageListener(fp_interaction_dialog_img_d, mDefaultDrawable, mDefaultDrawable, image.getPath()));
										
										if(image.isModel()) {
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
						} else {
							fp_interaction_dialog_img_d.setLayoutParams(param);
							if(image != null) {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										fp_interaction_dialog_img_d.setTag(image.getPath());
										
										ImageCacheManager.loadImage(image.getPath(), 
										ImageCacheManager.getImageListener(fp_interaction_dialog_img_d, mDefaultDrawable, mDefaultDrawable, image.getPath()));
										
										if(image.isModel()) {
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
	
	private void initButtonOnClickListener() {
		
		// Only reaching the bottom has an effect: it hides the scroll-down arrow row, and nothing
		// here shows that row again.
		fp_interaction_dialog_scrollview.setOnBorderListener(new BorderScrollView.OnBorderListener() {
			@Override
			public void onTop() { }
			@Override
			public void onScroll(int scrollY) { }
			@Override
			public void onBottom() {
				fp_interaction_dialog_arrow_ll.setVisibility(View.GONE);
			}
		});
        
		fp_interaction_dialog_close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDismiss();
			}
		});
	}
	
	/**
	 * Depends on mInteractInfo, which showDialog sets before any image listener is attached. The
	 * click is counted, and the info is stored with from_activity 0, whatever the login state,
	 * before the destination is chosen.
	 */
	private void startIntent() {
		CountInteractComicTask clickTask = new CountInteractComicTask(mContext, mInteractInfo.getComicId(), 0);
		clickTask.clickTaskExecute();
		
		mInteractInfo.setFrom_activity(0);
		myApplication.setInteractionInfo(mInteractInfo);
		// Only a logged-in user who is not a visitor goes straight to JoshinMainActivity; anyone
		// else sees the not-logged-in toast and reaches FansPieLoginActivity with the to_activity
		// extra set to TIETIE_CAMERA_ACTIVITY_FLAG.
		if(myApplication.isLogin() && !myApplication.isVisitor()) {
			Intent intent = new Intent(mContext, JoshinMainActivity.class);
			mContext.startActivity(intent);
		} else {
			Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mContext, FansPieLoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("to_activity", ToActivityInfo.TIETIE_CAMERA_ACTIVITY_FLAG);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
		
	}
	
	public void showDialog(InteractionInfo info) {
		if(mDialog != null) {
			// show() must come first, because AlertDialog builds its own content when first shown
			// and would replace a content view set earlier. The info is stored before the images
			// are filled, so the click handlers can find it.
			mDialog.show();
			mDialog.getWindow().setContentView(dialogView);
			
			mInteractInfo = info;
			initInteractionComicInfo(info);
		}
	}
	
	public void dialogDismiss() {
		if(mDialog != null) {
			mDialog.dismiss();
		}
	}
}
