// Plain stand-in for the Weibo SDK's multi-part message (share service, not rebuilt).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
