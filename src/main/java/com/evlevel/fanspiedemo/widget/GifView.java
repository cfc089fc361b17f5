package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays a GIF resource frame by frame; a picture that is no GIF is shown still.
 */
public class GifView extends ImageView {
    private Movie mMovie;
    private long mStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        mMovie = Movie.decodeStream(getResources().openRawResource(resId));
        mStart = 0;
        if (mMovie == null || mMovie.width() <= 0) {
            mMovie = null;
            setImageResource(resId);
        } else {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setImageDrawable(null);
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                    resolveSize(mMovie.height(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStart == 0) mStart = now;
        int duration = mMovie.duration();
        mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);
        canvas.save();
        canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
