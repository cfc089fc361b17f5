/*
 * Decodes an animated GIF stream with GifDecoder into the frames of an AnimationDrawable, scaling
 * each frame's bounds by a size factor. The class also keeps its own frame cursor. nextFrame
 * advances the cursor by wall-clock time, holding each frame for at least 100 ms, and getDrawable
 * returns the frame at the cursor, so a caller can poll the animation without starting the
 * drawable's own playback.
 */
package com.evlevel.fanspiedemo.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class AnimatedGifDrawable extends AnimationDrawable
{
	private int mCurrentIndex = 0;
	/**
	 * Starts at 0, so the first nextFrame call always advances past frame 0.
	 */
	private long lastShowTime;
	public AnimatedGifDrawable(InputStream source, String filepath, float pSize)
	{
		GifDecoder gifDecoder = new GifDecoder();
	    gifDecoder.read(source);
	    for (int i = 0; i < gifDecoder.getFrameCount(); i++) 
	    {
	        Bitmap bitmap = gifDecoder.getFrame(i);
	        BitmapDrawable drawable = new BitmapDrawable(bitmap);
	        // For example, a 200x100 frame with pSize 0.5 gets bounds 100x50. The int cast
	        // truncates fractional pixels.
	        drawable.setBounds(0, 0, (int)(bitmap.getWidth() * pSize), (int)(bitmap.getHeight() * pSize));
	        addFrame(drawable, gifDecoder.getDelay(i));
	        // The drawable's own bounds are taken from the first frame only.
	        if (i == 0)	setBounds(0, 0, (int)(bitmap.getWidth() * pSize), (int)(bitmap.getHeight() * pSize));
	    }
	}
	
	public AnimatedGifDrawable(InputStream source, String filepath)
	{
		this(source, filepath, 1.0f);
	}
	
	public void nextFrame()
	{
		long time = System.currentTimeMillis();
		// A frame delay of 40 ms is held for 100 ms, while a delay of 150 ms stays 150 ms.
		int duration = getFrameDuration() >= 100 ? getFrameDuration() : 100;
		if(time - lastShowTime > duration){
			// The modulo wraps the cursor back to frame 0 after the last frame.
			mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();	
			lastShowTime = time;
		}
	}
	
	public int getFrameDuration()
	{
		return getDuration(mCurrentIndex);
	}
	
	public Drawable getDrawable()
	{
		return getFrame(mCurrentIndex);
	}
}
