// Plain stand-in for the TuSDK cutter fragment (a renderer, not rebuilt): shows the picture and hands it back untouched.
package org.lasque.tusdk.impl.components.edit;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuEditCuterFragment extends TuFragment {
    public interface TuEditCuterFragmentDelegate extends TuSdkComponent.TuSdkComponentErrorListener {
        boolean onTuEditCuterFragmentEditedAsync(TuEditCuterFragment fragment, TuSdkResult result);

        void onTuEditCuterFragmentEdited(TuEditCuterFragment fragment, TuSdkResult result);
    }

    private Bitmap image;
    private TuEditCuterFragmentDelegate delegate;
    private ImageView imageView;
    private View completeButton;

    public void setImage(Bitmap image) { this.image = image; }

    public void setDelegate(TuEditCuterFragmentDelegate delegate) { this.delegate = delegate; }

    public boolean isShowResultPreview() { return false; }

    public ImageView getImageView() { return imageView; }

    @Override
    protected void loadView(ViewGroup view) {
        imageView = pictureView();
        if (imageView != null) imageView.setImageBitmap(image);
        completeButton = actionButton("lsq_completeButton", "完成");
    }

    @Override
    protected void dispatcherViewClick(View v) {
        if (delegate != null && equalViewIds(v, completeButton)) {
            TuSdkResult result = new TuSdkResult();
            result.image = image;
            delegate.onTuEditCuterFragmentEdited(this, result);
        }
    }
}
