// Plain stand-in for the TuSDK camera/filter SDK's context (not rebuilt): its strings are the app's string resources.
package org.lasque.tusdk.core;

import android.content.Context;

public class TuSdkContext {
    static Context context;

    /** The app's string of that name; the name itself when there is none. */
    public static String getString(String name) {
        if (context == null) return name;
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
