// Plain stand-in for the TuSDK image button (not rebuilt).
package org.lasque.tusdk.core.view.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TuSdkImageButton extends ImageView {
    public TuSdkImageButton(Context context, AttributeSet attrs) { super(context, attrs); }
}
