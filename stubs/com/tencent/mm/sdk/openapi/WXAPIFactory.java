// Plain stand-in for the WeChat SDK's factory (sign-in/share service, not rebuilt): WeChat is not installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/**
 * Reports that WeChat is missing, unlike the SDK, which checks the device.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) { return false; }

            public boolean isWXAppInstalled() { return false; }

            /** No WeChat app is there to send an answer, so no intent carries one. */
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        };
    }
}
