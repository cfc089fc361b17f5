// Plain stand-in for the TuSDK multiple-edit fragment (a renderer, not rebuilt): shows the picture and hands it back untouched.
package org.lasque.tusdk.impl.components.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuEditMultipleFragment extends TuFragment {
    private TuSdkResult input;
    private TuSdkComponent.TuSdkComponentDelegate delegate;
    private boolean autoDismiss;
    private View completeButton;

    /** Set by the component that shows this fragment. */
    public void setComponentInput(TuSdkResult input, TuSdkComponent.TuSdkComponentDelegate delegate, boolean autoDismiss) {
        this.input = input;
        this.delegate = delegate;
        this.autoDismiss = autoDismiss;
    }

    @Override
    protected void loadView(ViewGroup view) {
        ImageView imageView = pictureView();
        if (imageView != null && input != null) imageView.setImageBitmap(input.image);
        completeButton = actionButton("lsq_completeButton", "完成");
    }

    @Override
    protected void dispatcherViewClick(View v) {
        if (!equalViewIds(v, completeButton)) return;
        if (delegate != null) delegate.onComponentFinished(input, null, this);
        if (autoDismiss) dismissActivityWithAnim();
    }
}
