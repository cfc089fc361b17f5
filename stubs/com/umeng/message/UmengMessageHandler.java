// Plain stand-in for the Umeng push SDK's message handler (a service, not rebuilt): shows nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithNotificationMessage(Context context, UMessage msg) {}
}
