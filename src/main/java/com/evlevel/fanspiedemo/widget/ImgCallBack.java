/*
 * Callback that receives a loaded bitmap together with its target ImageView.
 */
package com.evlevel.fanspiedemo.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Descrip:获取图片的回调接口
 * 
 */

public interface ImgCallBack {
	public void resultImgCall(ImageView mImageView,Bitmap mBitmap);
}
