// Plain stand-in for the TuSDK component helper (not rebuilt): presents a fragment over the activity.
package org.lasque.tusdk.modules.components;

import android.support.v4.app.FragmentActivity;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkHelperComponent extends TuSdkComponent {
    public TuSdkHelperComponent(FragmentActivity activity) { super(activity); }

    public void presentModalNavigationActivity(TuFragment fragment) { present(fragment); }

    public void presentModalNavigationActivity(TuFragment fragment, boolean filpAction) { present(fragment); }

    /** The fragment is shown once presented. */
    @Override
    public void showComponent() {}
}
