// Plain stand-in for the Weibo SDK's response (share service, not rebuilt).
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    /** 0 success, 1 cancelled, 2 failed. */
    public int errCode;
    public String errMsg;
    public String transaction;
    public String reqPackageName;
}
