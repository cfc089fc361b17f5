// Stand-in for the BQMM emoji SDK's BQMMBitmapCache (not served): decoded emoji drawables by file path.
package com.ixdetec.bqmmsdk.utils;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

public class BQMMBitmapCache {

    private static final BQMMBitmapCache INSTANCE = new BQMMBitmapCache();
    private final LruCache<String, Drawable> mCache = new LruCache<>(64);

    public static BQMMBitmapCache getInstance() {
        return INSTANCE;
    }

    public Drawable getDrawable(String path) {
        return mCache.get(path);
    }

    public void putDrawable(String path, Drawable drawable) {
        mCache.put(path, drawable);
    }
}
