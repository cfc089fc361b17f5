// Plain stand-in for the Umeng social SDK's QZoneShareContent (sharing service, not rebuilt).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
