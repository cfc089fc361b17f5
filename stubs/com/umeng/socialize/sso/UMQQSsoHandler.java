// Plain stand-in for the Umeng social SDK's UMQQSsoHandler (sign-in/share service, not rebuilt).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {}
}
