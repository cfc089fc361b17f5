// Plain stand-in for the TalkingData analytics SDK (a service, not rebuilt): calls record nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
    public static void init(Context context, String appId, String channel) {}
    public static void setReportUncaughtExceptions(boolean report) {}
    public static void onResume(Context context) {}
    public static void onPause(Context context) {}
    public static void onEvent(Context context, String eventId) {}
    public static void onEvent(Context context, String eventId, String label) {}
}
