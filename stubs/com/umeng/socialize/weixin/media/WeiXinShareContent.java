// Plain stand-in for the Umeng social SDK's WeiXinShareContent (sharing service, not rebuilt).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
