// Plain stand-in for the Umeng social SDK's shareable media (sharing service, not rebuilt).
package com.umeng.socialize.media;

public interface UMediaObject {
}
