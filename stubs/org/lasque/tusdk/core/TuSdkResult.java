// Plain stand-in for the TuSDK camera/filter SDK's result (not rebuilt): the picture handed back.
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.seles.tusdk.FilterWrap;

import java.io.File;

public class TuSdkResult {
    public Bitmap image;
    public File imageFile;
    public ImageSqlInfo imageSqlInfo;
    /** The filter applied; the stand-in renderer applies none. */
    public FilterWrap filterWrap;
}
