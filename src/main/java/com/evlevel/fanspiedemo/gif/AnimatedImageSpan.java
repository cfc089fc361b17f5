/*
 * Draws an animated image inline in text and advances its frames on the main thread. Drawing the
 * span starts a repeating task that moves to the next frame, asks the listener to redraw and
 * reschedules itself. Each draw sets mDrawn, and a tick that finds no draw since the last one
 * stops the loop until the next draw restarts it.
 */
package com.evlevel.fanspiedemo.gif;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;

import com.ixdetec.bqmmsdk.widget.UpdateListener;

/**
 * 文字里的动态表情：startDraw 之后按帧的间隔换帧，并通知 UpdateListener 重绘所在的控件。
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {

	private final AnimatedGifDrawable mGifDrawable;
	private final UpdateListener mUpdateListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * True while the frame task is scheduled; it keeps startDraw from posting a second loop.
	 */
	private boolean mDrawing;
	/** 上次换帧后是否画过：控件关闭或换了文字就不再画，换帧随之停下，再画时继续 */
	private boolean mDrawn;

	public AnimatedImageSpan(AnimatedGifDrawable gifDrawable, UpdateListener updateListener) {
		super(ALIGN_BOTTOM);
		this.mGifDrawable = gifDrawable;
		this.mUpdateListener = updateListener;
	}

	public void startDraw() {
		// An image with fewer than two frames never starts the loop.
		if (mDrawing || mGifDrawable.getNumberOfFrames() < 2) {
			return;
		}
		mDrawing = true;
		mDrawn = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDrawn) {
					mDrawing = false;
					return;
				}
				mDrawn = false;
				mGifDrawable.nextFrame();
				mUpdateListener.update();
				// The delay is at least 100 ms: a frame duration of 20 gives 100, and one of 150
				// gives 150.
				mHandler.postDelayed(this, Math.max(mGifDrawable.getFrameDuration(), 100));
			}
		});
	}

	@Override
	public Drawable getDrawable() {
		return mGifDrawable.getDrawable();
	}

	/** 每次都画当前帧（父类会缓存第一次取到的 Drawable） */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		mDrawn = true;
		startDraw();
		Drawable frame = getDrawable();
		canvas.save();
		// The frame's bottom is placed on the line's bottom, matching ALIGN_BOTTOM.
		canvas.translate(x, bottom - frame.getBounds().bottom);
		frame.draw(canvas);
		canvas.restore();
	}
}
