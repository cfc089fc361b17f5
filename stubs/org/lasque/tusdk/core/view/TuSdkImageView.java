// Plain stand-in for the TuSDK image view (a renderer, not rebuilt): shows the picture as given; it turns nothing.
package org.lasque.tusdk.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TuSdkImageView extends ImageView implements TuSdkTouchImageViewInterface {
    public TuSdkImageView(Context context) { super(context); }

    public TuSdkImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public boolean isInAnimation() { return false; }

    /** The picture is handed back untouched, so it is not turned either. */
    public void changeImageAnimation(LsqImageChangeType type) {}
}
