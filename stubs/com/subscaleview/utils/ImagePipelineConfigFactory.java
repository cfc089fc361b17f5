// Stand-in for com.subscaleview.utils.ImagePipelineConfigFactory (not served): the caching set-up handed to Fresco.initialize.
package com.subscaleview.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImagePipelineConfigFactory {

    /** Pictures shown by drawee views are kept in the memory and disk caches. */
    public static DisplayImageOptions getImagePipelineConfig(Context context) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }
}
