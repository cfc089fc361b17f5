/*
 * Abstract FrameLayout base whose three constructors forward to FrameLayout for creation from code
 * or from XML; each concrete subclass must implement setBitmapUnselected.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class SuperEditFrameLayout extends FrameLayout {

    public SuperEditFrameLayout(Context context) {
        super(context);
    }

    public SuperEditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperEditFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setBitmapUnselected();
}
