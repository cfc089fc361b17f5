// Plain stand-in for the Weibo SDK's web page message (share service, not rebuilt).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public byte[] thumbData;

    /** The bytes are taken at once: callers may recycle the bitmap right after. */
    public void setThumbImage(Bitmap bitmap) { thumbData = toBytes(bitmap); }
}
