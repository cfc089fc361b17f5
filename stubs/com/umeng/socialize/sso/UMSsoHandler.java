// Plain stand-in for the Umeng social SDK's platform handler (sign-in/share service, not rebuilt): the platform is not there.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
    /** Registers the platform with the share service; no platform app is there to register. */
    public void addToSocialSDK() {}

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
