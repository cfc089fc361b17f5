// Plain stand-in for the Umeng analytics SDK's settings (a service, not rebuilt): keeps nothing.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void setChannel(String channel) {}
}
