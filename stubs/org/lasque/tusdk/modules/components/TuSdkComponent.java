// Plain stand-in for the TuSDK component base (not rebuilt): shows its fragment over the activity.
package org.lasque.tusdk.modules.components;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {
    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }

    /** Told when a fragment of a component fails. */
    public interface TuSdkComponentErrorListener {
        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }

    protected final FragmentActivity activity;
    protected boolean autoDismissWhenCompleted;

    protected TuSdkComponent(FragmentActivity activity) { this.activity = activity; }

    public TuSdkComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        autoDismissWhenCompleted = autoDismiss;
        return this;
    }

    public abstract void showComponent();

    /** Shows the fragment over the activity's content; back closes it. Showing it again does nothing. */
    protected void present(TuFragment fragment) {
        if (fragment.isAdded()) return;
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
        manager.executePendingTransactions();
    }
}
