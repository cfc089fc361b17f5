// Plain stand-in for the Weibo SDK's request (share service, not rebuilt).
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
    public String packageName;
}
