/*
 * Revokes the current Weibo OAuth2 authorisation by POSTing to the revoke endpoint through the
 * parent's asynchronous request helper.
 */
package com.evlevel.fanspiedemo.app.wxapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 这个类提供了撤销授权到 openapi， 实现退出当前用户的功能
 */
public class WBLogoutAPI extends WBAbsOpenAPI {
    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";

    public WBLogoutAPI(Oauth2AccessToken accesstoken) {
        super(accesstoken);
    }

    public void logout(RequestListener listener) {
        // Sends an empty parameter set; the outcome arrives on the given listener.
        requestAsync(REVOKE_OAUTH_URL, new WeiboParameters(), "POST", listener);
    }
}
