// Plain stand-in for the Umeng analytics SDK (a service, not rebuilt): calls record nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static void onResume(Context context) {}
    public static void onPause(Context context) {}
    public static void onPageStart(String page) {}
    public static void onPageEnd(String page) {}
    public static void onEvent(Context context, String eventId) {}
    public static void onEvent(Context context, String eventId, Map<String, String> values) {}
    public static void onEventValue(Context context, String eventId, Map<String, String> values, int value) {}
    public static void onKillProcess(Context context) {}
    public static void setDebugMode(boolean debug) {}
    public static void openActivityDurationTrack(boolean track) {}
    /**
     * Empty here, so crashes are not caught; Umeng's SDK catches and reports them.
     */
    public static void setCatchUncaughtExceptions(boolean catchThem) {}
}
