// Stand-in for com.ixdetec.baseframe.bitmap.BitmapCreate (not served): reads a picture file at a given size.
package com.ixdetec.baseframe.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapCreate {

    /** The picture in the file scaled to width x height px, or null if it can't be read. */
    public static Bitmap bitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= width && o.outHeight / (o.inSampleSize * 2) >= height) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        return b == null ? null : Bitmap.createScaledBitmap(b, width, height, true);
    }
}
