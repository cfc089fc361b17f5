// Plain stand-in for the Weibo SDK's "install the Weibo app" prompt listener (share service, not rebuilt).
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
    void onCancel();
}
