// Plain stand-in for the Umeng social SDK's share image (sharing service, not rebuilt): holds the bitmap or its address.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {
    public UMImage(Context context, Bitmap bitmap) {}

    public UMImage(Context context, String url) {}
}
