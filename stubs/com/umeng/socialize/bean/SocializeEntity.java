// Plain stand-in for the Umeng social SDK's share entity (sharing service, not rebuilt): carries nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
