// Plain stand-in for the TuSDK camera check (a device, not rebuilt): the stand-in camera is always there.
package org.lasque.tusdk.core.utils.hardware;

import android.content.Context;

public class CameraHelper {
    /** Returns true (after telling the user) when there is no camera; the stand-in always has one. */
    public static boolean showAlertIfNotSupportCamera(Context context) { return false; }
}
