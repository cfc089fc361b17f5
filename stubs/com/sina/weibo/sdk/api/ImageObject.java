// Plain stand-in for the Weibo SDK's picture message (share service, not rebuilt): keeps the picture as bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) { imageData = toBytes(bitmap); }
}
