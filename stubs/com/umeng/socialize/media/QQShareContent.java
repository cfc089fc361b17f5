// Plain stand-in for the Umeng social SDK's QQShareContent (sharing service, not rebuilt).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
