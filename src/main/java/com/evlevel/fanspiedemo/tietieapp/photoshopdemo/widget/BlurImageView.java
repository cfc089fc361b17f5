/*
 * Shrinks the given bitmap to a sixteenth of each side and shows that small copy, so stretching it
 * to the view's size blurs it.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 编辑页照片后面的模糊背景：先缩得很小再放大显示，得到模糊的效果
 */
public class BlurImageView extends ImageView {

	public BlurImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		if (bitmap == null) return;
		// Math.max keeps at least one pixel per side, so a 10x40 bitmap becomes 1x2.
		int w = Math.max(1, bitmap.getWidth() / 16), h = Math.max(1, bitmap.getHeight() / 16);
		setImageBitmap(Bitmap.createScaledBitmap(bitmap, w, h, true));
	}
}
