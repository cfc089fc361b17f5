// Plain stand-in for the Umeng social SDK's CircleShareContent (sharing service, not rebuilt).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
