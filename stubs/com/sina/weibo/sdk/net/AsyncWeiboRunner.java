// Plain stand-in for the Weibo SDK's open API client (a service, not rebuilt): the service is not there, every request fails.
package com.sina.weibo.sdk.net;

import java.io.IOException;

public class AsyncWeiboRunner {
    public static void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        // Fails synchronously; the real call is asynchronous.
        if (listener != null) listener.onError(new IOException("Weibo open API is not available: " + url));
    }
}
