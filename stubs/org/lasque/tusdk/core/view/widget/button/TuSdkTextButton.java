// Plain stand-in for the TuSDK text button (not rebuilt).
package org.lasque.tusdk.core.view.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TuSdkTextButton extends TextView {
    public TuSdkTextButton(Context context, AttributeSet attrs) { super(context, attrs); }
}
