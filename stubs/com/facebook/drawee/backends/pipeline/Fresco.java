// Stand-in for Fresco's entry point (not served): keeps the caching options the drawee views load with.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Drawee views load through universal-image-loader, which the app initialises itself. */
public class Fresco {

    private static DisplayImageOptions sOptions = new DisplayImageOptions.Builder().build();

    /**
     * Only stores the options, unlike Fresco, whose initialize builds its image pipeline.
     */
    public static void initialize(Context context, DisplayImageOptions pipelineConfig) {
        sOptions = pipelineConfig;
    }

    public static DisplayImageOptions getOptions() {
        return sOptions;
    }
}
