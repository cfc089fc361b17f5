// Stand-in for com.bitmapfun.util.newUtil.ImageCacheManager (not served): loads and caches pictures through universal-image-loader.
package com.bitmapfun.util.newUtil;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageCacheManager {

    /** Message what sent to a listener's handler when its picture is shown; arg1 is the position given. */
    public static final int IMAGE_SHOWN = -1;

    private static final DisplayImageOptions OPTIONS =
            new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    /** Loads url in the background (memory and disk cached) and reports to the listener on the main thread. */
    public static void loadImage(String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, OPTIONS, listener);
    }

    /**
     * A listener that shows defaultImage while loading, then the picture (errorImage on failure),
     * unless the view's tag has been set to another URL meanwhile (a recycled row).
     */
    public static ImageLoadingListener getImageListener(ImageView view, Drawable defaultImage, Drawable errorImage, String url) {
        return getImageListener(view, defaultImage, errorImage, url, null, 0);
    }

    /** As above; once the picture is shown or has failed, handler gets IMAGE_SHOWN with arg1 = position. */
    public static ImageLoadingListener getImageListener(final ImageView view, final Drawable defaultImage,
            final Drawable errorImage, final String url, final Handler handler, final int position) {
        return new SimpleImageLoadingListener() {
            private boolean current() {
                Object tag = view.getTag();
                return !(tag instanceof String) || tag.equals(url);
            }

            @Override
            public void onLoadingStarted(String imageUri, View v) {
                if (defaultImage != null && current()) view.setImageDrawable(defaultImage);
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                if (!current()) return;
                if (bitmap == null) view.setImageDrawable(errorImage);
                else view.setImageBitmap(bitmap);
                if (handler != null) handler.obtainMessage(IMAGE_SHOWN, position, 0).sendToTarget();
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason reason) {
                if (errorImage != null && current()) view.setImageDrawable(errorImage);
                if (handler != null && current()) handler.obtainMessage(IMAGE_SHOWN, position, 0).sendToTarget();
            }
        };
    }
}
