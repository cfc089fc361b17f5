// Plain stand-in for the Umeng social SDK's QZoneSsoHandler (sign-in/share service, not rebuilt).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {}
}
