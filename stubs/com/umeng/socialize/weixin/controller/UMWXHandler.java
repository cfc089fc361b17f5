// Plain stand-in for the Umeng social SDK's WeChat handler (sign-in/share service, not rebuilt).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public UMWXHandler(Context context, String appId) {}

    public void setToCircle(boolean toCircle) {}
}
