// Plain stand-in for the Umeng social SDK's per-platform share content (sharing service, not rebuilt).
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {
    public void setShareContent(String text) {}

    public void setTitle(String title) {}

    public void setTargetUrl(String url) {}

    public void setShareImage(UMImage image) {}
}
