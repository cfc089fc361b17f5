// Plain stand-in for the TuSDK multiple-edit component (a renderer, not rebuilt): hands back the picture it was given, or that of its file, untouched.
package org.lasque.tusdk.impl.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;

import org.lasque.tusdk.core.ImageSqlInfo;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

import java.io.File;

public class TuEditMultipleComponent extends TuSdkComponent {
    private final TuSdkComponentDelegate delegate;
    private final TuEditMultipleComponentOption option = new TuEditMultipleComponentOption();
    private final TuSdkResult input = new TuSdkResult();

    private TuEditMultipleComponent(FragmentActivity activity, TuSdkComponentDelegate delegate) {
        super(activity);
        this.delegate = delegate;
    }

    public static TuEditMultipleComponent component(FragmentActivity activity, TuSdkComponentDelegate delegate) {
        return new TuEditMultipleComponent(activity, delegate);
    }

    public TuEditMultipleComponentOption componentOption() { return option; }

    public TuEditMultipleComponent setImage(Bitmap image) { input.image = image; return this; }

    public TuEditMultipleComponent setImageSqlInfo(ImageSqlInfo info) { input.imageSqlInfo = info; return this; }

    public TuEditMultipleComponent setTempFilePath(File file) { input.imageFile = file; return this; }

    @Override
    public void showComponent() {
        if (input.image == null) {
            String path = input.imageFile != null ? input.imageFile.getPath()
                    : input.imageSqlInfo != null ? input.imageSqlInfo.path : null;
            if (path != null) input.image = BitmapFactory.decodeFile(path);
        }
        TuEditMultipleFragment fragment = option.editMultipleOption().fragment();
        fragment.setComponentInput(input, delegate, autoDismissWhenCompleted);
        present(fragment);
    }
}
