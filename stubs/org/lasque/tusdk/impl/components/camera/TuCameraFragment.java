// Plain stand-in for the TuSDK camera fragment (a device, not rebuilt): its lens sees nothing, so a capture is a black frame the size of the preview.
package org.lasque.tusdk.impl.components.camera;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import org.lasque.tusdk.core.ImageSqlInfo;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TuCameraFragment extends TuFragment {
    public interface TuCameraFragmentDelegate extends TuSdkComponent.TuSdkComponentErrorListener {
        void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

        boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);

        void onTuAlbumDemand(TuCameraFragment fragment);
    }

    private TuCameraFragmentDelegate delegate;
    private View captureButton;

    public void setDelegate(TuCameraFragmentDelegate delegate) { this.delegate = delegate; }

    @Override
    protected void loadView(ViewGroup view) {
        captureButton = actionButton("lsq_captureButton", "拍照");
    }

    @Override
    protected void dispatcherViewClick(View v) {
        if (equalViewIds(v, captureButton)) capture();
    }

    private void capture() {
        if (delegate == null) return;
        View preview = getView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, preview.getWidth()), Math.max(1, preview.getHeight()), Bitmap.Config.RGB_565);
        File file = new File(getActivity().getCacheDir(), "lsq_capture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            delegate.onComponentError(this, null, new Error(e));
            return;
        }
        TuSdkResult result = new TuSdkResult();
        result.imageFile = file;
        result.imageSqlInfo = new ImageSqlInfo();
        result.imageSqlInfo.path = file.getPath();
        delegate.onTuCameraFragmentCaptured(this, result);
    }
}
