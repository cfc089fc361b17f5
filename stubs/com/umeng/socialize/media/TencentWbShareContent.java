// Plain stand-in for the Umeng social SDK's TencentWbShareContent (sharing service, not rebuilt).
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
