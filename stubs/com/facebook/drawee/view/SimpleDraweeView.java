// Stand-in for Fresco's SimpleDraweeView (not served): an ImageView that shows the picture at its URI, rounded as its hierarchy says.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleDraweeView extends ImageView {

    private GenericDraweeHierarchy mHierarchy;
    private final Path mClip = new Path();

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        mHierarchy = hierarchy;
        invalidate();
    }

    /** Loads the picture in the background through universal-image-loader and shows it. */
    @Override
    public void setImageURI(Uri uri) {
        // Loads with the options given to Fresco.initialize through universal-image-loader, not
        // through Fresco's image pipeline and controller.
        ImageLoader.getInstance().displayImage(uri == null ? null : uri.toString(), this, Fresco.getOptions());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RoundingParams r = mHierarchy == null ? null : mHierarchy.getRoundingParams();
        if (r == null) {
            super.onDraw(canvas);
            return;
        }
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        mClip.reset();
        if (r.getRoundAsCircle()) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            mClip.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
        } else {
            mClip.addRoundRect(bounds, r.getCornersRadii(), Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
