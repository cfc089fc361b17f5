// Plain stand-in for the TuSDK camera/filter SDK's component entry (a renderer, not rebuilt).
package org.lasque.tusdk;

import android.support.v4.app.FragmentActivity;

import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuSdkGeeV1 {
    public static TuEditMultipleComponent editMultipleCommponent(FragmentActivity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        return TuEditMultipleComponent.component(activity, delegate);
    }
}
