// Stand-in for com.subscaleview.SubsamplingScaleImageView (not served): shows a whole picture that can be dragged, pinched and double-tapped to zoom.
package com.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;

public class SubsamplingScaleImageView extends ImageView {

    /** Minimum scale type that fills the view (crops); any other fits the picture inside. */
    private static final int SCALE_TYPE_CENTER_CROP = 2;

    /**
     * Only onImageLoadError is ever called here, since nothing is tiled or previewed; the library
     * also reports failed previews and tiles.
     */
    public interface OnImageEventListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);
    }

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mPinch;
    private OnImageEventListener mListener;
    private int mMinimumScaleType;
    private boolean mLong;
    private float mMinScale = 1f, mMaxScale = 2f, mDoubleTapScale = 1f;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() > mMinScale * 1.01f ? mMinScale : Math.min(mDoubleTapScale, mMaxScale);
                // The scale jumps at once, unlike the library, which animates the double-tap zoom
                // by default.
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        mPinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomTo(getScale() * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        mListener = listener;
    }

    public void setImage(ImageSource source) {
        if (source.bitmap != null) show(source.bitmap);
        else setImageUrl(source.uri);
    }

    /** Loads the picture at an http:// or file:// URL in the background. */
    public void setImageUrl(String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // Universal Image Loader throws if ImageLoader was never initialised, so that set-up must
        // come first; the library decodes pictures itself and needs no such set-up.
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                show(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                if (mListener != null) mListener.onImageLoadError(new IOException(imageUri + ": " + reason.getType()));
            }
        });
    }

    /** Long pictures start at their top instead of their middle. */
    public void setIsLong(boolean isLong) {
        mLong = isLong;
    }

    public void setMinimumScaleType(int scaleType) {
        mMinimumScaleType = scaleType;
        reset();
    }

    /** Caps zooming where the picture would show at fewer than dpi pixels per inch. */
    public void setMinimumDpi(int dpi) {
        DisplayMetrics m = getResources().getDisplayMetrics();
        setMaxScale((m.xdpi + m.ydpi) / 2 / dpi);
    }

    /** The picture is decoded whole, so there are no tiles to size. */
    public void setMinimumTileDpi(int dpi) {
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void setDoubleTapZoomScale(float scale) {
        mDoubleTapScale = scale;
    }

    /** Screen pixels per picture pixel; 0 until a picture is laid out. */
    public float getScale() {
        if (getDrawable() == null || getWidth() == 0) return 0;
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void show(Bitmap bitmap) {
        setImageBitmap(bitmap);
        reset();
        // Told after the caller's current work, so a listener set just after setImage hears it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mListener == null) return;
                // onReady comes even if the view has no size yet, unlike the library, which waits
                // until the sizes of both view and picture are known.
                mListener.onReady();
                mListener.onImageLoaded();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        mPinch.onTouchEvent(e);
        if (!mPinch.isInProgress()) mGestures.onTouchEvent(e);
        return true;
    }

    private void reset() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        float sx = getWidth() / (float) d.getIntrinsicWidth(), sy = getHeight() / (float) d.getIntrinsicHeight();
        mMinScale = mMinimumScaleType == SCALE_TYPE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        mMatrix.setScale(mMinScale, mMinScale);
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mMinScale) / 2,
                mLong ? 0 : (getHeight() - d.getIntrinsicHeight() * mMinScale) / 2);
        apply();
    }

    private void zoomTo(float scale, float x, float y) {
        float s = getScale();
        if (s == 0) return;
        scale = Math.max(mMinScale, Math.min(scale, Math.max(mMaxScale, mMinScale)));
        mMatrix.postScale(scale / s, scale / s, x, y);
        apply();
    }

    /** Keeps the picture covering the view where it is larger than it, centred where smaller. */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        mMatrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) return (size - end - start) / 2;
        if (start > 0) return -start;
        return end < size ? size - end : 0;
    }
}
