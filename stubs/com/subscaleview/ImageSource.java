// Stand-in for com.subscaleview.ImageSource (not served): where a SubsamplingScaleImageView takes its picture from.
package com.subscaleview;

import android.graphics.Bitmap;

public final class ImageSource {

    final String uri;
    final Bitmap bitmap;

    private ImageSource(String uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
    }

    /** A URI, or a plain file path, which is read as a file:// URI. */
    public static ImageSource uri(String uri) {
        return new ImageSource(uri.contains("://") ? uri : "file://" + uri, null);
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap);
    }
}
