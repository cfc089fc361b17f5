// Stand-in for com.bitmapfun.util.ImageFetcher (not served): loads pictures from URLs into views, through universal-image-loader.
package com.bitmapfun.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class ImageFetcher extends ImageResizer {

    private static final DisplayImageOptions OPTIONS =
            new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private boolean mExitTasksEarly;

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    /** While set, new loads are not started. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /** Shows the picture at url in the view, sized to this fetcher's image size and cached. */
    public void loadImage(String url, ImageView imageView) {
        if (mExitTasksEarly) return;
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), OPTIONS,
                new ImageSize(mImageSize, mImageSize), null, null);
    }
}
