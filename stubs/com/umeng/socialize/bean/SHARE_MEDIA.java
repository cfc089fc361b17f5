// Plain stand-in for the Umeng social SDK's platform list (sharing service, not rebuilt).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, RENREN, DOUBAN, EMAIL, SMS
}
