// Plain stand-in for the WeChat SDK's request (sign-in/share service, not rebuilt).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
