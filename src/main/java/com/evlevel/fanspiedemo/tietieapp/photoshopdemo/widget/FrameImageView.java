/*
 * An ImageView for the frame laid over the photo. It keeps the frame bitmap so getFrameBitmap can
 * return it. clearBitmap empties both the field and the displayed drawable, after which
 * getFrameBitmap returns null.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 盖在照片上的边框
 */
public class FrameImageView extends ImageView {

	private Bitmap mFrameBitmap;

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		mFrameBitmap = bitmap;
		setImageBitmap(bitmap);
	}

	public void clearBitmap() {
		mFrameBitmap = null;
		setImageDrawable(null);
	}

	public Bitmap getFrameBitmap() {
		return mFrameBitmap;
	}
}
