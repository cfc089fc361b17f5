// Plain stand-in for the Umeng social SDK's SmsHandler (sign-in/share service, not rebuilt).
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
