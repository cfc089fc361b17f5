// Plain stand-in for the Umeng social SDK's MailShareContent (sharing service, not rebuilt).
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {
}
