// Plain stand-in for the Umeng push SDK (a service, not rebuilt): keeps the handlers; no messages arrive from outside.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    /**
     * Registers nothing here, unlike the SDK, which registers the device for push.
     */
    public void enable() {}

    public void setMessageChannel(String channel) {}

    public void setMessageHandler(UmengMessageHandler handler) { messageHandler = handler; }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) { notificationClickHandler = handler; }
}
