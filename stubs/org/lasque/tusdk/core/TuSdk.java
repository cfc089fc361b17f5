// Plain stand-in for the TuSDK camera/filter SDK (a device and a renderer, not rebuilt): its filters are ready at once.
package org.lasque.tusdk.core;

import android.content.Context;

import org.lasque.tusdk.core.seles.tusdk.FilterManager;

public class TuSdk {
    private static final FilterManager filterManager = new FilterManager();

    public static void enableDebugLog(boolean enable) {}

    public static void init(Context context, String appKey) {
        TuSdkContext.context = context.getApplicationContext();
    }

    public static void checkFilterManager(FilterManager.FilterManagerDelegate delegate) {
        delegate.onFilterManagerInited(filterManager);
    }
}
