// Stand-in for com.bitmapfun.util.ImageResizer (not served): decodes pictures sampled down to a requested size.
package com.bitmapfun.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageResizer {

    /** The edge in px that pictures this resizer fetches are sized to. */
    protected final int mImageSize;

    public ImageResizer(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, o);
        o.inSampleSize = sampleSize(o, reqWidth, reqHeight);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, o);
    }

    public static Bitmap decodeBitmapFromFileByReqSize(String path, int reqWidth, int reqHeight) {
        return decodeFile(path, reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
    }

    /** As decodeBitmapFromFileByReqSize, at 2 bytes a pixel. */
    public static Bitmap decodeSampledBitmapFromFileByRGB565(String path, int reqWidth, int reqHeight) {
        return decodeFile(path, reqWidth, reqHeight, Bitmap.Config.RGB_565);
    }

    private static Bitmap decodeFile(String path, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = sampleSize(o, reqWidth, reqHeight);
        o.inJustDecodeBounds = false;
        o.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, o);
    }

    /** The largest power of two that keeps both sides at least the requested size. */
    private static int sampleSize(BitmapFactory.Options o, int reqWidth, int reqHeight) {
        int sample = 1;
        while (o.outWidth / (sample * 2) >= reqWidth && o.outHeight / (sample * 2) >= reqHeight) sample *= 2;
        return sample;
    }
}
