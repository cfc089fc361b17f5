/*
 * Holds one access token for the object's lifetime, and every request a subclass sends through
 * requestAsync carries that token.
 */
package com.evlevel.fanspiedemo.app.wxapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博 openapi 的基类：带上当前用户的 access_token 发出异步请求，结果通过 listener 返回
 */
public abstract class WBAbsOpenAPI {
    protected final Oauth2AccessToken mAccessToken;

    public WBAbsOpenAPI(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        // The token is written into the caller's params object itself; a null params or a null
        // mAccessToken throws NullPointerException here, before any request is queued.
        params.put("access_token", mAccessToken.getToken());
        AsyncWeiboRunner.requestAsync(url, params, httpMethod, listener);
    }
}
