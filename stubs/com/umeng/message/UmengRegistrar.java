// Plain stand-in for the Umeng push SDK's registrar (a service, not rebuilt): the device is never registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) { return ""; }
}
