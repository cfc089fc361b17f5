// Plain stand-in for the TuSDK thread helper (not rebuilt): runs on the main thread.
package org.lasque.tusdk.core.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) { mainHandler.post(runnable); }
}
