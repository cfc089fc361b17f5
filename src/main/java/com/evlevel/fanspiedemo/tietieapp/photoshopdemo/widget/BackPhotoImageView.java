/*
 * An ImageView that keeps the bitmap passed to setBitmap, so getImageBitmap can return it later.
 * Images set through the plain ImageView setters are not recorded.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 编辑页的前景照片，记住所显示的原图
 */
public class BackPhotoImageView extends ImageView {

	private Bitmap mBitmap;

	public BackPhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
	}

	public Bitmap getImageBitmap() {
		return mBitmap;
	}
}
