// Stand-in for com.gif.show.imageviewex.ImageViewNext (not served): an ImageView that shows the picture at a URL, GIFs animated.
package com.gif.show.imageviewex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.gif.show.remote.RemoteHelper;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageViewNext extends ImageView {

    /** Where a picture came from. */
    public enum CacheLevel { MEMORY, NETWORK }

    public interface ImageLoadCompletionListener {
        void onLoadStarted(ImageViewNext view, CacheLevel level);

        void onLoadCompleted(ImageViewNext view, CacheLevel level);

        void onLoadError(ImageViewNext view, CacheLevel level);
    }

    private static final ThreadPoolExecutor POOL =
            new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, byte[]> CACHE = new LruCache<String, byte[]>(8 << 20) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    private ImageLoadCompletionListener mCallbacks;
    private String mUrl;
    private byte[] mBytes;
    private Movie mMovie;
    private long mMovieStart;

    public ImageViewNext(Context context) {
        super(context);
    }

    public ImageViewNext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setMaximumNumberOfThreads(int n) {
        if (n > POOL.getMaximumPoolSize()) {
            POOL.setMaximumPoolSize(n);
            POOL.setCorePoolSize(n);
        } else {
            POOL.setCorePoolSize(n);
            POOL.setMaximumPoolSize(n);
        }
    }

    public void setImageLoadCallbacks(ImageLoadCompletionListener callbacks) {
        mCallbacks = callbacks;
    }

    /** The bytes of the picture shown, as downloaded; null before one has loaded. */
    public byte[] getImageByte() {
        return mBytes;
    }

    public void setUrl(final String url) {
        mUrl = url;
        byte[] cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            if (mCallbacks != null) mCallbacks.onLoadStarted(this, CacheLevel.MEMORY);
            show(cached, CacheLevel.MEMORY);
            return;
        }
        if (mCallbacks != null) mCallbacks.onLoadStarted(this, CacheLevel.NETWORK);
        POOL.execute(new Runnable() {
            public void run() {
                byte[] data = null;
                try {
                    data = RemoteHelper.download(url);
                    CACHE.put(url, data);
                } catch (IOException | RuntimeException e) {
                    android.util.Log.w("ImageViewNext", "load failed: " + url, e);
                }
                final byte[] result = data;
                MAIN.post(new Runnable() {
                    public void run() {
                        if (!java.util.Objects.equals(url, mUrl)) return;
                        if (result != null) show(result, CacheLevel.NETWORK);
                        else if (mCallbacks != null) mCallbacks.onLoadError(ImageViewNext.this, CacheLevel.NETWORK);
                    }
                });
            }
        });
    }

    private void show(byte[] data, CacheLevel level) {
        mBytes = data;
        mMovie = Movie.decodeByteArray(data, 0, data.length);
        if (mMovie != null && mMovie.duration() <= 0) mMovie = null;
        mMovieStart = 0;
        setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        if (mCallbacks != null) mCallbacks.onLoadCompleted(this, level);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }
        // Draws the GIF's current frame where the first-frame bitmap would be drawn.
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) mMovieStart = now;
        mMovie.setTime((int) ((now - mMovieStart) % mMovie.duration()));
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        mMovie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
        postInvalidateOnAnimation();
    }
}
