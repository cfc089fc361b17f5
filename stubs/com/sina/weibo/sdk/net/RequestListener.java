// Plain stand-in for the Weibo SDK's open API callback (open API service, not rebuilt).
package com.sina.weibo.sdk.net;

public interface RequestListener {
    void onComplete(String response);

    void onError(Exception e);
}
