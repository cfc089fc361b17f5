// Plain stand-in for the Umeng social SDK's TencentWBSsoHandler (sign-in/share service, not rebuilt).
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
