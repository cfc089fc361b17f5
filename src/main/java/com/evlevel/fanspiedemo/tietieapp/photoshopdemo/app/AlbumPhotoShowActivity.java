/*
 * Shows a photo, loaded from the path in the launching intent, inside a square as wide as the
 * screen. The user can rotate it and switch between two fit modes, then confirm to render that
 * framing into a fixed-size square bitmap, save it as a JPEG and return the file path. init binds
 * the views, sizes the square, decodes the photo, then wires the listeners, the one-time tip
 * overlay and the optional comic frame overlay. On confirm, the handler copies the view's image
 * matrix, shifts it up by 48dp, divides out the view's scale and maps it onto the output size
 * before drawing on a white background. The rendered bitmap is also stored on the application
 * object before it is saved.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.InteractionInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.PhotoFromFlag;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ManualRotateImageView;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class AlbumPhotoShowActivity extends Activity {

	private ManualRotateImageView album_image;
	private FrameLayout album_image_front;
	private ImageView album_interact_comic_frame;
	private ImageView album_rotate;
	private ImageView album_center;
	private ImageView confirm_btn;
	private RelativeLayout action_bar;
	private RelativeLayout album_show_back_btn;
	private RelativeLayout album_image_bottom;
	
	private FrameLayout album_photo_show_parent_frame;
	/**
	 * The first tap sets this to true and calls centerInsideBitmap; the next tap sets it back to
	 * false and calls centerCorpBitmap, so true means the image is currently in the center-inside
	 * mode.
	 */
	private boolean centerCorpFlag = false;
	private MyApplication myApp;
	private Drawable mDefaultDrawable;
	private int screenWidth;//屏幕宽度
	private int reqCode;
	/**
	 * Makes the confirm action run at most once, because it is cleared before rendering starts and
	 * is never set back.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_photo_show);
		//在方傲方法里面写初始化函数即可
		init();
	}
	
	//初始化所有数据
	private void init(){
		myApp = (MyApplication) getApplication();
		mDefaultDrawable = Base.getDefaultImageDrawable(this);
		CheckApplication checkApplication = new CheckApplication(this);
		checkApplication.restartApp(myApp.isNormal());
		screenWidth = Base.getScreenWidthPx(this);
		album_interact_comic_frame = (ImageView) findViewById(R.id.album_interact_comic_frame);
		album_photo_show_parent_frame = (FrameLayout) findViewById(R.id.album_photo_show_parent_frame);
		album_image = (ManualRotateImageView) findViewById(R.id.album_image);
		album_image_front = (FrameLayout) findViewById(R.id.album_image_front);
		album_rotate = (ImageView) findViewById(R.id.album_rotate);
		album_center = (ImageView) findViewById(R.id.album_center);
		confirm_btn = (ImageView) findViewById(R.id.confirm_btn);
		album_show_back_btn = (RelativeLayout) findViewById(R.id.album_show_back_btn);
		album_image_bottom = (RelativeLayout) findViewById(R.id.album_image_bottom);
		action_bar = (RelativeLayout) findViewById(R.id.action_bar);
		
		/*
		 * 初始化ImageView的大小
		 * */
		RelativeLayout.LayoutParams image_view_params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
		image_view_params.addRule(RelativeLayout.BELOW, R.id.action_bar);
		album_image_front.setLayoutParams(image_view_params);
		Bundle bundle = getIntent().getExtras(); //获取外部传入数据
		if(bundle != null){
			String photo_path = bundle.getString("path");
			reqCode = bundle.getInt("requestCode", -1);
			// Both bounds come from Base.getEditPhotoZoomWidth(), the same size the confirm step
			// renders to; with no extras, no bitmap is set.
			Bitmap bitmap = ImageResizer.decodeBitmapFromFileByReqSize(photo_path, Base.getEditPhotoZoomWidth(), Base.getEditPhotoZoomWidth());
			album_image.setBitmap(bitmap);
		}
		//初始化点击事件；
		initClickListener();
		//展示 提示页面  仅仅展示一次
		showTipsView();
		
		showInteractComicFrame();
	}
	
	//初始化所有的监听器
	private void initClickListener(){
		album_show_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving frees both the displayed bitmap and the bitmap held by the application
				// before closing.
				album_image.getImageBitmap().recycle();
				myApp.recycleIntentBitmap();
				finish();
			}
		});
		
		album_rotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				album_image.rotateRight90();
			}
		});
		
		album_center.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps during an animation are ignored, so the flag, the icon and the image's
				// actual mode stay in step.
				if(!album_image.isImageAnimating()){
					if(centerCorpFlag){
						album_image.centerCorpBitmap();
						centerCorpFlag = false;
						album_center.setImageResource(R.drawable.photo_centerinside);
					}else{
						album_image.centerInsideBitmap();
						centerCorpFlag = true;
						album_center.setImageResource(R.drawable.photo_centercorp);
					}
				}
			}
		});
		
		//把Image的图片进行重绘，重绘之后保存并返回结果
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isFirst){
					if(!album_image.isImageAnimating()){
						isFirst = false;
						Bitmap srcBitmap = album_image.getImageBitmap();//需要处理的位图
						Matrix matrix = new Matrix();
						// Works on a copy so that the post-operations below do not change the
						// matrix of the displayed image.
						matrix.set(album_image.getImageMatrix());
						//缩放
						float scale = album_image.getImageScale();
						int dx = 0;
						// Worked example at 3x density: dy is -144 px, so a point the view puts at
						// (300, 444) moves to (300, 300), and with a view scale of 2 the next line
						// moves it to (150, 150).
						int dy = -Helper.dip2px(AlbumPhotoShowActivity.this, 48); 
						matrix.postTranslate(dx, dy);
						matrix.postScale(1/scale,1/scale);
						
						int editPhotoZoomWidth = Base.getEditPhotoZoomWidth();
						// Both values come from the width getter, so the output bitmap is square.
						int editPhotoZoomHeight = Base.getEditPhotoZoomWidth();
						
						// Scales so that the longer side of the source fills the output; for
						// example, a 2000x1000 source with an output of 1080 gives s = 0.54.
						if(srcBitmap.getWidth()>srcBitmap.getHeight()){
							float s = Base.getEditPhotoZoomWidth() * 1.0f / srcBitmap.getWidth();
							matrix.postScale(s,s);
						}else{
							float s = Base.getEditPhotoZoomWidth() * 1.0f / srcBitmap.getHeight();
							matrix.postScale(s, s);
						}
						
						Paint paint;	
						// Every pixel starts white, so any output area the photo does not cover
						// comes out white, since RGB_565 has no alpha.
						int colors[] = new int[editPhotoZoomWidth * editPhotoZoomHeight];
						for ( int i = 0 ; i < colors.length ; i ++){
							colors[i] = Color.WHITE;
						}
						try{
							Bitmap bmp = Bitmap.createBitmap(editPhotoZoomWidth, editPhotoZoomHeight, Bitmap.Config.RGB_565);
							Canvas canvas = new Canvas(bmp);
							Bitmap backgroundColorBitmap =     
									    Bitmap.createBitmap(colors, editPhotoZoomWidth, editPhotoZoomHeight, Bitmap.Config.RGB_565);     
									canvas.drawBitmap(backgroundColorBitmap, 0, 0, null);
							paint = new Paint();
							// Filtering smooths the photo while it is drawn scaled through the
							// matrix.
							paint.setFilterBitmap(true);
							canvas.drawBitmap(srcBitmap, matrix, paint);
							canvas.save(Canvas.ALL_SAVE_FLAG);
							canvas.restore();
							myApp.setIntentBitmap(bmp);
							
							String path = null;
							
							// If the external files directory is null, nothing is written, no
							// result is set and the screen stays open.
							File userSelectFileDir = AlbumPhotoShowActivity.this.getExternalFilesDir(Base.downloadDir(4));
							if(userSelectFileDir != null){
								// The file is named after the current time to the second, inside
								// the app's external files directory.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
								String dateStr = sdf.format(new Date());
								path = userSelectFileDir.getPath()+"/"+dateStr + ".jpg";
							
								File file = new File(path);
								BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
								// Encoded as JPEG at quality 70 before the bitmap is recycled.
								bmp.compress(Bitmap.CompressFormat.JPEG, 70, bos);
								bos.flush();
								bos.close(); 
								bmp.recycle();
								
								//返回结果给调用方
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("path", path);
								bundle.putInt("from", PhotoFromFlag.FROM_ALBUM);
								intent.putExtras(bundle);
								// The caller receives result code 102 with the saved path and the
								// FROM_ALBUM source flag.
								setResult(102, intent);
								finish();
							}
						}catch(OutOfMemoryError e){
							e.printStackTrace();
							Toast.makeText(AlbumPhotoShowActivity.this, "内存不足！", Toast.LENGTH_SHORT).show();
							finish();
						}catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		// Returning true makes the bottom bar consume every touch it receives, so the touch does
		// not pass to views behind it.
		album_image_bottom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// The action bar also consumes every touch it receives.
		action_bar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * Runs only when the application holds an InteractionInfo. The frame is scaled to screen width
	 * while keeping its aspect ratio; for example, 600x800 on a 1080 px screen gives 1.8 and
	 * 1080x1440. Its image loads through ImageCacheManager, with the default drawable used for
	 * both of the listener's drawable arguments.
	 */
	private void showInteractComicFrame(){
		if (myApp.getInteractionInfo() != null) {
			InteractionInfo interactionInfo = myApp.getInteractionInfo();
			float img_scale = screenWidth * 1f / interactionInfo.getWidth();
			int width = Math.round(interactionInfo.getWidth() * img_scale);
			int height = Math.round(interactionInfo.getHeight() * img_scale);
			FrameLayout.LayoutParams params_interaction_frame = new FrameLayout.LayoutParams(
					width, height);
			
			album_interact_comic_frame.setVisibility(View.VISIBLE);
			album_interact_comic_frame.setLayoutParams(params_interaction_frame);
			album_interact_comic_frame.setTag(interactionInfo.getFrame());
			ImageCacheManager.loadImage(interactionInfo
					.getFrame(), ImageCacheManager.getImageListener(album_interact_comic_frame,
					mDefaultDrawable,mDefaultDrawable, interactionInfo.getFrame()));
		}
	}
	
	/**
	 * The preference defaults to true, so the tip shows on first use. Tapping it commits false and
	 * removes it. The overlay is added 500 ms after init, its image is 60% of the screen width and
	 * it sits 60dp from the top.
	 */
	private void showTipsView(){
		Boolean user_first = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE).getBoolean("is_first_tietie_album_start", true);
		if(user_first){
			final View tipView = LayoutInflater.from(this).inflate(R.layout.tietie_album_photo_tip_layout, null);
			FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tipView.setLayoutParams(params);
			ImageView album_photo_tip_img = (ImageView) tipView.findViewById(R.id.album_photo_tip_img);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(Math.round(Base.getScreenWidthPx(AlbumPhotoShowActivity.this) * 0.6f), LayoutParams.WRAP_CONTENT);
			imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imgParams.topMargin = Helper.dip2px(this, 60);
			album_photo_tip_img.setLayoutParams(imgParams);
			tipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences setting = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
					setting.edit().putBoolean("is_first_tietie_album_start", false).commit();
					album_photo_show_parent_frame.removeView(tipView);
				}
			});
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					album_photo_show_parent_frame.addView(tipView);
				}
			}, 500);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.album_photo_show, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The selected item's id is ignored and handling falls through to the default.
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics agents are resumed here and paused in onPause.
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
