/*
 * Draws a small animated logo: a body image, an arm that swings back and forth about a pivot, and
 * an arrow beside them that cycles through three frames. The images are read from the logo_anim
 * assets folder and scaled once in init. startAnimation starts a loop in which a worker thread
 * sleeps 33 ms and then posts a message to refreshHandler. Each START message advances the arm and
 * arrow counters, redraws the view and starts the next thread. stopAnimation ends the loop by
 * making the next message carry STOP, which the handler ignores, so no further thread is started.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evlevel.fanspiedemo.util.Helper;

import java.io.IOException;
import java.io.InputStream;

public class LogoAnimImageView extends ImageView {
	
	private Context mContext;
	private Paint mPaint;
	private Matrix armMatrix;
	private Bitmap bodyBitmap,armBitmap,arrow_1_Bitmap,arrow_2_Bitmap,arrow_3_Bitmap;
	private int bodyWidth, bodyHeight,armWidth,armHeight,topMargin;
	private int _x,_y;
	/**
	 * Counts ticks for the arrow frame; onDraw wraps it back to 0 at 15.
	 */
	private int arrow_flag = 0;
	private int msg_flag = STOP_ANIMATION;
	/**
	 * Counts ticks within the arm's 20-tick swing cycle.
	 */
	private int repeatCount = 0;
	private static final String ASSETS_PATH = "logo_anim/";
	
    private static final Long SLEEP_TIME = 33L;
    private static final int START_ANIMATION = 1;
    private static final int STOP_ANIMATION = 0;
    /**
     * Ten ticks in each direction at 3 degrees per tick: one full swing out and back takes 20
     * ticks, about 0.66 s at 33 ms per tick.
     */
    private static final int TOTAL_COUNT = 10;
    
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
            case START_ANIMATION:
            	// Ticks 1 to 10 rotate the arm by +3 degrees each and ticks 11 to 20 by -3; at 20
            	// the counter resets, so the next tick acts as tick 1. Starting from the -12
            	// degree rest angle, the arm moves between -12 and +18 degrees.
            	repeatCount++;
            	arrow_flag++;
            		
        		if(repeatCount <= TOTAL_COUNT) {
            		armMatrix.postRotate(3, _x, _y);
        		} else {
            		armMatrix.postRotate(-3, _x, _y);
        		}
        		if(repeatCount == TOTAL_COUNT*2) {
        			repeatCount = 0;
        		}
        		
            	invalidate();
            	// A new thread for each tick keeps the 33 ms sleep off the UI thread; its message
            	// returns to this handler on the thread that created the view.
            	Thread refreshThread = new Thread(refreshRunnable);//动画线程为匿名内部类获得
            	refreshThread.start();  
            	
            	break;
            }
            return true;
        }
    });

    private Runnable refreshRunnable = new Runnable() {//线程
        public void run() {
            try {
                Thread.sleep(SLEEP_TIME);//线程休眠SLEEP_TIME毫秒
                Message msg = new Message();
                // msg_flag is read when the message is built, so stopAnimation takes effect at the
                // next tick.
                msg.what = msg_flag;
                refreshHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
	
	public LogoAnimImageView(Context context) {
		super(context);
		init(context);
	}

	public LogoAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LogoAnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		armMatrix = new Matrix();
		mPaint = new Paint();		
		// 防止位图失真和位图抖动
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		AssetManager manager = mContext.getAssets();
		Matrix scaleMatrix = new Matrix();
		try {
			InputStream istr = manager.open(ASSETS_PATH+"little_body.png");
			Bitmap temp_bodyBitmap = BitmapFactory.decodeStream(istr);
			
			int temp_height = temp_bodyBitmap.getHeight();
			// The scale makes the body's height equal to Helper.dip2px(mContext, 48f); the same
			// matrix is reused for the arm, so both keep their relative size.
			float scale = Helper.dip2px(mContext, 48f) * 1.0f / temp_height;
			scaleMatrix.postScale(scale, scale);
				 
			bodyBitmap = Bitmap.createBitmap(temp_bodyBitmap, 0, 0, temp_bodyBitmap.getWidth(),temp_bodyBitmap.getHeight(), scaleMatrix, true);
			bodyWidth = bodyBitmap.getWidth();
			bodyHeight = bodyBitmap.getHeight();
			// topMargin shifts the body and the arm down by a fixed fraction of the scaled body
			// height and is added to their vertical positions below.
			topMargin = Math.round(bodyHeight*0.18019801f);
			
			istr = manager.open(ASSETS_PATH+"little_arm.png");
			Bitmap temp_armBitmap = BitmapFactory.decodeStream(istr);
			armBitmap = Bitmap.createBitmap(temp_armBitmap, 0, 0, temp_armBitmap.getWidth(),temp_armBitmap.getHeight(), scaleMatrix, true);
			armWidth = armBitmap.getWidth();
			armHeight = armBitmap.getHeight();
			
			istr = manager.open(ASSETS_PATH+"arrow_1.png");
			Bitmap temp_arrow_1_Bitmap = BitmapFactory.decodeStream(istr);
			Matrix scaleMatrix_1 = new Matrix();
			// The arrows are sized to 60 percent of the scaled arm height, with the scale taken
			// from arrow_1 only: for an arm 50 px high and an arrow_1 100 px high, all three
			// arrows are scaled by 0.3.
			scale = (armHeight * 0.6f) / temp_arrow_1_Bitmap.getHeight();
			scaleMatrix_1.postScale(scale, scale);
			arrow_1_Bitmap = Bitmap.createBitmap(temp_arrow_1_Bitmap, 0, 0, temp_arrow_1_Bitmap.getWidth(),temp_arrow_1_Bitmap.getHeight(), scaleMatrix_1, true);
			
			istr = manager.open(ASSETS_PATH+"arrow_2.png");
			Bitmap temp_arrow_2_Bitmap = BitmapFactory.decodeStream(istr);
			arrow_2_Bitmap = Bitmap.createBitmap(temp_arrow_2_Bitmap, 0, 0, temp_arrow_2_Bitmap.getWidth(),temp_arrow_2_Bitmap.getHeight(), scaleMatrix_1, true);
			
			istr = manager.open(ASSETS_PATH+"arrow_3.png");
			Bitmap temp_arrow_3_Bitmap = BitmapFactory.decodeStream(istr);
			arrow_3_Bitmap = Bitmap.createBitmap(temp_arrow_3_Bitmap, 0, 0, temp_arrow_3_Bitmap.getWidth(),temp_arrow_3_Bitmap.getHeight(), scaleMatrix_1, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Places the arm so its right edge lines up with the body's right edge and 45 percent of
		// its height sits above the bottom of the body.
		int x = (bodyWidth - armWidth);
		int y = (bodyHeight - Math.round(armHeight * 0.45f));
		// The pivot sits at the arm's horizontal centre, a quarter of the arm's height above the
		// bottom of the body, shifted by topMargin like the arm itself.
		_x = (bodyWidth - (armWidth/2));
		_y = (bodyHeight - Math.round(armHeight/4f)) + topMargin;
		
		armMatrix.postTranslate(x, y+topMargin);
		armMatrix.postRotate(-12, _x, _y);
		
		// refresh view in the end of init
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bodyBitmap, 0, topMargin, mPaint);
		canvas.drawBitmap(armBitmap, armMatrix, mPaint);
		
		// pick the arrow frame
		switch(arrow_flag%15) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				canvas.drawBitmap(arrow_1_Bitmap, bodyWidth + 20, bodyHeight + 10, mPaint);
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				canvas.drawBitmap(arrow_2_Bitmap, bodyWidth + 20, bodyHeight + 10, mPaint);
				break;
			default:
				canvas.drawBitmap(arrow_3_Bitmap, bodyWidth + 20, bodyHeight + 10, mPaint);
				break;
		}
		if(arrow_flag >= 15) {
			arrow_flag = 0;
		}
		
	}
	
	public void startAnimation() {
		// A repeated call while msg_flag is START does nothing; otherwise the first tick arrives
		// about one second plus 33 ms after the call.
		if(msg_flag != START_ANIMATION) {
			msg_flag = START_ANIMATION;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Thread refreshThread = new Thread(refreshRunnable);
			    	refreshThread.start();
				}
			}, 1000);
		}
	}
	
	private void updateAnimation() {
	}
	
	public void stopAnimation() {
		// Only clears the flag; the arm and the arrow stay in their current pose.
		msg_flag = STOP_ANIMATION;
	}
}
