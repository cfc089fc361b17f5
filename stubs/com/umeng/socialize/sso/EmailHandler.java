// Plain stand-in for the Umeng social SDK's EmailHandler (sign-in/share service, not rebuilt).
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
