/*
 * Lets the user position and rotate a picture inside a screen-wide square, then crops that square
 * into a fixed-size bitmap. init sizes a top band and the square below it. It then decodes the
 * image named by the "uri" extra on a worker thread and hands it to the view through loadHandler
 * on the main thread. On confirm, getCropBitmap maps the view's current transform into the output
 * square, draws the image over a black background, and passes the result back through the
 * application object with RESULT_OK. Cancel clears that shared bitmap and returns RESULT_CANCELED.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.ImageResizer;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ManualRotateImageView;
import com.evlevel.fanspiedemo.util.Base;

public class FansPieImageCropActivity extends Activity {

	private ManualRotateImageView crop_back_image;
	private Bitmap mBitmap;
	/**
	 * marginTop is the height of the top band and therefore the y offset of the crop square; both
	 * the layout and getCropBitmap depend on it.
	 */
	private int screenWidth, screenHeight, marginTop;
	private MyApplication myApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_image_crop);

		this.init();
	}
	
	private void init(){
		myApp = (MyApplication)this.getApplication();
		CheckApplication checkApplication = new CheckApplication(FansPieImageCropActivity.this);
		checkApplication.restartApp(myApp.isNormal());
		
		crop_back_image = (ManualRotateImageView) findViewById(R.id.crop_back_image);
	    FrameLayout crop_image_top_view = (FrameLayout) findViewById(R.id.crop_image_top_view);
	    FrameLayout crop_image_middle_view = (FrameLayout) findViewById(R.id.crop_image_middle_view);
	    FrameLayout crop_image_bottom_view = (FrameLayout) findViewById(R.id.crop_image_bottom_view);
	    RelativeLayout crop_image_btn_view = (RelativeLayout) findViewById(R.id.crop_image_btn_view);
	    TextView confirm_btn = (TextView) findViewById(R.id.crop_confirm_btn);
	    TextView cancel_btn = (TextView) findViewById(R.id.crop_cancel_btn);
	    TextView rotate_btn = (TextView) findViewById(R.id.crop_rotate_btn);
	    

	    screenWidth = Base.getScreenWidthPx(FansPieImageCropActivity.this);
	    screenHeight = Base.getScreenHeightPx(FansPieImageCropActivity.this);
	    // Example: on a 1080x1920 screen, |1920 - 1080| = 840 and 840 / 2.5 = 336 px, so the
	    // square spans y = 336 to 1416.
	    marginTop = Math.round(Math.abs(screenHeight - screenWidth) / 2.5f);

	    RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(screenWidth, marginTop);
		
		crop_image_top_view.setLayoutParams(topParams);
		// The middle frame is a screenWidth-by-screenWidth square placed directly under the top
		// band, and this square is the crop area.
		RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
		middleParams.addRule(RelativeLayout.BELOW, R.id.crop_image_top_view);
		crop_image_middle_view.setLayoutParams(middleParams);
		
		// Gives the image view the same offset that getCropBitmap later subtracts from its matrix.
		crop_back_image.setBitmapMarginTop(marginTop);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Uri.parse throws on a null string, so a caller that sends any extras must include
			// "uri".
			String uri = b.getString("uri");
			final Uri imageUri = Uri.parse(uri);
			// imageUri为原图地址
			Thread loadThread = new Thread(new Runnable() {

				@Override
				public void run() {
					loadBitmapFromUri(imageUri);
				}
			});
			loadThread.start();
		}

		
		rotate_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				crop_back_image.rotateRight90();
			}
		});
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				myApp.recycleIntentBitmap();
				finish();	
			}
		});
		
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCropBitmap();
			}
		});
		
		// The top band, bottom band and button bar consume every touch, so touches there stop at
		// these views instead of passing on to views under them.
		crop_image_bottom_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		crop_image_btn_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		crop_image_top_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	

	/**
	 * There are two decoding paths. A file URI is decoded from its path, downsampled toward the
	 * edit-photo size. Any other URI is resolved to a file path through the MediaStore DATA column
	 * and decoded at full size. Only a non-null bitmap sends message 1; on any failure the view is
	 * left without a bitmap.
	 */
	private void loadBitmapFromUri(Uri i_imageUri) {
		if(i_imageUri.toString().startsWith("file")){
			
			mBitmap=ImageResizer.decodeBitmapFromFileByReqSize(
					i_imageUri.getPath(),
					Base.getEditPhotoZoomWidth(),
					Base.getEditPhotoZoomWidth());

			if (mBitmap != null) {
				Message msg = new Message();
				msg.what = 1;
				loadHandler.sendMessage(msg);
			}
		}
		else{
		ContentResolver resolver = getContentResolver();
		String name = null;
		String[] proj = { MediaStore.Images.Media.DATA, };
		Cursor cursor = null;
		if (i_imageUri != null) {
			cursor = resolver.query(i_imageUri, proj, null, null, null);
		}
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.MediaColumns.DATA);
			// A negative index means the provider returned no DATA column, and an empty cursor has
			// no first row; either case leaves name null.
			if (column_index >= 0 && cursor.moveToFirst()) {
				name = cursor.getString(column_index);
			}
			cursor.close();
		}
		if (name != null) {
			mBitmap = BitmapFactory.decodeFile(name);
		}
		if (mBitmap != null) {
			Message msg = new Message();
			msg.what = 1;
			loadHandler.sendMessage(msg);
		} 
		}
	}
	
	/**
	 * This handler is created while the activity is constructed on the main thread, so messages
	 * from loadThread are handled there. As a field, it already exists when init starts the
	 * thread.
	 */
	private Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
			
					crop_back_image.setBitmap(mBitmap);
				
			}
		}
	};
	
	/**
	 * Builds a cropPortraitSize-square output from what the view currently shows, and does nothing
	 * if the view has no bitmap.
	 */
	private void getCropBitmap(){
		
		Bitmap srcBitmap = crop_back_image.getImageBitmap();
		if(srcBitmap != null){
			Matrix mMatrix = new Matrix();
			// The matrix is built in steps. It starts from the view's bitmap-to-screen transform
			// and shifts up by marginTop so the square's top-left corner becomes the origin. It
			// then divides out the view scale and finally scales so the source bitmap's longer
			// side equals the output size.
			mMatrix.set(crop_back_image.getImageMatrix());
			float scale = crop_back_image.getImageScale();
			
			mMatrix.postTranslate(0, - marginTop);
			
			mMatrix.postScale(1/scale, 1/scale);
			
			int destWidth = Base.cropPortraitSize();
			int destHeight = Base.cropPortraitSize();
			
			// Example: for an 800x600 source and an output size of 400, the width is the longer
			// side, so tempScale = 400 / 800 = 0.5.
			if(srcBitmap.getWidth()>srcBitmap.getHeight()){
				float tempScale = ((float)destWidth)/((float)srcBitmap.getWidth()); 
				mMatrix.postScale(tempScale, tempScale);
			}else{
				float tempScale = ((float)destHeight)/((float)srcBitmap.getHeight()); 
				mMatrix.postScale(tempScale, tempScale);
			}
			
			Paint p = new Paint();
			p.setFilterBitmap(true);
			p.setAntiAlias(true);
			// Every pixel is opaque black and is drawn first, so any part of the square the image
			// does not cover comes out black.
			int[] pix = new int[destWidth * destHeight];
			for(int i = 0;i < pix.length;i++){
				pix[i] = 0xff000000;
			}
			
			Bitmap targetBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.RGB_565);
			Canvas cv = new Canvas(targetBitmap);
			Bitmap tempBitmap = Bitmap.createBitmap(pix, destWidth, destHeight, Bitmap.Config.RGB_565);
			cv.drawBitmap(tempBitmap, 0, 0, null);
			cv.drawBitmap(srcBitmap, mMatrix, p);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
			
			// The result travels through the application object rather than the Intent; cancel
			// clears this same slot through recycleIntentBitmap.
			myApp.setIntentBitmap(targetBitmap);
			setResult(RESULT_OK);
			finish();
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fans_pie_image_crop, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		return super.onOptionsItemSelected(item);	
	}
}
