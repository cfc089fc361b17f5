// Plain stand-in for the Weibo share SDK (share service, not rebuilt): the Weibo app is not installed.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

/**
 * Every call reports failure or no Weibo app, unlike the real SDK, which checks the device for the
 * Weibo app and works through it.
 */
public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean isWeiboAppInstalled() { return false; }

            public boolean isWeiboAppSupportAPI() { return false; }

            public int getWeiboAppSupportAPI() { return -1; }

            public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {}

            public boolean registerApp() { return false; }

            /** Only the Weibo app sends requests and answers; none can arrive. */
            public boolean handleWeiboRequest(Intent intent, IWeiboHandler.Request handler) { return false; }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) { return false; }

            public boolean sendRequest(BaseRequest request) { return false; }

            public boolean sendResponse(BaseResponse response) { return false; }
        };
    }
}
