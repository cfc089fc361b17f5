// Plain stand-in for the WeChat SDK's API (sign-in/share service, not rebuilt).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a WeChat answer carried by the intent to the handler; returns false when there is none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
