/*
 * Draws a rounded grey track and, over it, a rounded bar whose length and end colour follow a
 * percentage value. updateProgress starts a stepped animation: a worker thread sleeps 8 ms and
 * posts to refreshHandler, which advances the value by one step, redraws through
 * internalUpdateProgress and starts the next worker until all frames are done. isAnimation,
 * repeatCount, frameNum and the delta are shared between these calls, and new targets are ignored
 * while an animation runs.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GradientProgressBar extends ImageView {
	private Context mContext;
	private Paint mPaint;
	private RectF mRectF;
	private LinearGradient mLinearGradient;
	private int mProgressLength; // progress的长度

	private int mDeltaProgressValue; // 间隔值
	/**
	 * Percentage drawn now; it moves toward the target one step per frame.
	 */
	private int mCurrentProgressValue = 0; // 当前值
	private int frameNum; // 帧数
	private int repeatCount; // 重复次数
	private int startR = 135;
	private int startG = 169;
	private int startB = 255;
	private int endR = 71;
	private int endG = 255;
	private int endB = 175;
	private boolean isAnimation = false;

	private final Long sleepTime = 8L;

	public GradientProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GradientProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GradientProgressBar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mPaint = new Paint();
		mRectF = new RectF();

	}

	public void updateProgress(int value) {
		if (!isAnimation) {
			mDeltaProgressValue = value - mCurrentProgressValue;
			// Two percent per frame: going from 0 to 50 gives frameNum 25 and a step of 50 / 25 =
			// 2. A delta of 0 or ±1 gives 0 frames, so the handler ends at once without dividing.
			frameNum = Math.abs(mDeltaProgressValue / 2);
			repeatCount = 0;
			// 开启线程更新
			Thread mUpdateThread = new Thread(refreshRunnable);
			mUpdateThread.start();
			isAnimation = true;
		}
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created this view; the worker threads only post here.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 执行刷新事件
			if (msg.what == 1) {
				if (repeatCount < frameNum) {
					internalUpdateProgress(mDeltaProgressValue / frameNum);
					repeatCount++;
					Thread mUpdateThread = new Thread(refreshRunnable);
					mUpdateThread.start();
				} else {
					repeatCount = 0;
					isAnimation = false;
				}
			}
		}

	};

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(sleepTime); // 延迟执行一次更新UI
				Message msg = new Message();
				msg.what = 1;
				refreshHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	private void internalUpdateProgress(int detleValue) {
		mCurrentProgressValue += detleValue;
		// At 50 percent, red is round(135 + 0.5 × (71 − 135)) = 103; results outside 0..255 are
		// clamped by checkRGB.
		int targetR = Math.round(startR + (float) mCurrentProgressValue / 100
				* (endR - startR));// 根据百分比算出颜色
		int targetG = Math.round(startG + (float) mCurrentProgressValue / 100
				* (endG - startG));
		int targetB = Math.round(startB + (float) mCurrentProgressValue / 100
				* (endB - startB));
		targetR = checkRGB(targetR);
		targetG = checkRGB(targetG);
		targetB = checkRGB(targetB);
		int width = this.getWidth();
		int height = this.getHeight();

		// The bar length is the same percentage of the width; for example, 50 percent of 400 px
		// gives 200 px.
		mProgressLength = Math.round((float) mCurrentProgressValue / 100
				* width);
		// The gradient spans the whole view diagonally, but the bar clips it, so only its part
		// under the bar is visible.
		mLinearGradient = new LinearGradient(0, 0, width, height, Color.rgb(
				startR, startG, startB), Color.rgb(targetR, targetG, targetB),
				Shader.TileMode.CLAMP);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.rgb(186, 186, 186));
		// The shader is cleared so the track is drawn in plain grey; the same Paint carries the
		// gradient afterwards.
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.FILL);
		mRectF.left = 0;
		mRectF.top = 0;
		mRectF.right = this.getWidth();
		mRectF.bottom = this.getHeight();
		// A corner radius of half the height gives fully rounded ends.
		canvas.drawRoundRect(mRectF, this.getHeight() / 2f, this.getHeight() / 2f, mPaint);

		// Null until the first animation frame, so a fresh bar shows only the track.
		if (mLinearGradient != null) {
			mPaint.setAntiAlias(true);
			mPaint.setShader(mLinearGradient);
			mPaint.setStyle(Paint.Style.FILL);
			mRectF.left = 0;
			mRectF.top = 0;
			mRectF.right = mProgressLength;
			mRectF.bottom = this.getHeight();
			canvas.drawRoundRect(mRectF, this.getHeight() / 2f, this.getHeight() / 2f, mPaint);
		}
	}

	/**
	 * Clamps one colour channel to 0..255 before it is passed to Color.rgb.
	 */
	private int checkRGB(int RGB) {
		int temp = RGB;
		if (temp < 0) {
			temp = 0;
		} else if (temp > 255) {
			temp = 255;
		}
		return temp;
	}
}
