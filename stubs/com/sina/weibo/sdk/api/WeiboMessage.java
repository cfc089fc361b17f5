// Plain stand-in for the Weibo SDK's single message (share service, not rebuilt).
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
