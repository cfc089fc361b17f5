// Plain stand-in for the Weibo SDK's answer to the Weibo app's request (share service, not rebuilt).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class ProvideMessageForWeiboResponse extends BaseResponse {
    public WeiboMessage message;
}
