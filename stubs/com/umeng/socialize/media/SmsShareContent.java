// Plain stand-in for the Umeng social SDK's SmsShareContent (sharing service, not rebuilt).
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
